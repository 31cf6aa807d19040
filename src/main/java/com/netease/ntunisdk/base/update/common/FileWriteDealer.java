/*
 * Writes a response stream to filePath, overwriting any existing file, and returns true on
 * success. Open and write errors are logged under the CommonUpdater tag and return false instead
 * of propagating.
 */
package com.netease.ntunisdk.base.update.common;

import android.util.Log;

import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 只是将返回的数据记录到文件中
 *
 */
final class FileWriteDealer implements NetUtil.InputStreamDealer<Boolean> {

	/**
	 * Uses the same log tag as CommonUpdater.
	 */
	private static final String TAG = "CommonUpdater";

	final String filePath;

	FileWriteDealer(String path) {
		this.filePath = path;
	}

	@Override
	public Boolean process(InputStream stream) throws IOException, JSONException {
		boolean ret = false;
		FileOutputStream fos;
		int count;
		try {
			fos = new FileOutputStream(filePath);
			try {
				byte[] buffer = new byte[4096];
				while ((count = stream.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
			} finally {
				fos.close();
			}
			ret = true;
		} catch (FileNotFoundException e) {
			Log.w(TAG, "" + e);
		} catch (IOException e) {
			Log.w(TAG, "" + e);
		}

		return ret;
	}

}
