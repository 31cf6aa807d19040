/*
 * Static helpers for updates: getVersion fetches a URL and parses the body as JSON, and download
 * writes a response body to a file, optionally resuming it. For resuming, the written byte count
 * and last-write time of each path are kept in a private SharedPreferences store, which initSp
 * must open first; without it, download does a full download. The resume offset is passed to
 * NetUtil under KEY_HEADER_RANGE_START, and the same offset positions the file. A record older
 * than VALUE_MAX_DOWNLOAD_INTERVAL is ignored, so both restart at zero.
 */
package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级时的一些工具方法
 *
 */
public class CommonUpdater {
	
	private static final String TAG = "CommonUpdater";
	
	/**
	 * Shared by download and CommonDownloadDealer, and null until initSp runs.
	 */
	private static SharedPreferences sSharedPreferences;
	private static final String SP_NAME = "download_cont_info";
	private static SharedPreferences.Editor sEditor;
	
	public static void initSp(Context ctx) {
		sSharedPreferences = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sEditor = sSharedPreferences.edit();
	}
	
	/**
	 * 请求url并将返回内容解析为JSON
	 */
	public static JSONObject getVersion(String url) throws IOException {
		// Each line is appended with "\n", so the body keeps its line breaks; a read failure is
		// logged and rethrown, and a body that is not valid JSON makes the JSONObject constructor
		// throw JSONException.
		return NetUtil.doHttpReq(url, null, "GET", null, new NetUtil.InputStreamDealer<JSONObject>() {

			@Override
			public JSONObject process(InputStream is) throws IOException, JSONException {				
				String ret = null;
				try {						
					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = null;
					
					while ((line = rd.readLine()) != null) {
						sb.append(line).append("\n");					
					}
					rd.close();
					ret = sb.toString();
				} catch (IOException e) {
					Log.w(TAG, "" + e);
					throw e;
				}
				return new JSONObject(ret);
			}
		});
	}
	
	/**
	 * 直接下载数据到指定文件中
	 */
	public static boolean download(String url, String path) throws IOException {
		return download(url, path, false);
	}
	
	/**
	 * 直接下载数据到指定文件中
	 * @param isCont 是否是断点续传
	 */
	public static boolean download(String url, String path, boolean isCont) throws IOException {
		Map<String, Long> rMap = null;
		// Resuming needs the store opened by initSp; without it, the request falls back to a full
		// download.
		isCont = isCont && sSharedPreferences != null;
		
		if (isCont) {
			rMap = new HashMap<String, Long>();
			// Keys are the file path with KEY_TIME or KEY_SIZE appended, so each target file has
			// its own progress record.
			long loadTime = sSharedPreferences.getLong(path + Const.KEY_TIME, 0);
			long size = sSharedPreferences.getLong(path + Const.KEY_SIZE, 0);
			// A record last updated more than 86400000 ms (24 hours) ago is discarded, and the
			// range starts at byte 0.
			if (Const.VALUE_MAX_DOWNLOAD_INTERVAL < System.currentTimeMillis() - loadTime) {
				size = 0;
			}
			rMap.put(Const.KEY_HEADER_RANGE_START, size);
		}
		
		NetUtil.InputStreamDealer<Boolean> dealer = new CommonDownloadDealer(path, isCont);
		
		return NetUtil.doHttpReq(url, null, "GET", rMap, dealer);
	}
	
	static class CommonDownloadDealer implements NetUtil.InputStreamDealer<Boolean> {
		
		private String mPath;
		
		private boolean mIsCont;
		
		public CommonDownloadDealer(String path, boolean isCont) {
			mPath = path;
			mIsCont = isCont;
		}
		
		@Override
		public Boolean process(InputStream stream) throws IOException, JSONException {
			boolean ret = false;
			byte[] buffer = new byte[4096];
			int count;
			// Repeats the offset calculation from download, so the file position matches the range
			// start that was requested.
			if (mIsCont) {
				long loadTime = sSharedPreferences.getLong(mPath + Const.KEY_TIME, 0);
				long size = sSharedPreferences.getLong(mPath + Const.KEY_SIZE, 0);
				if (Const.VALUE_MAX_DOWNLOAD_INTERVAL < System.currentTimeMillis() - loadTime) {
					size = 0;
				}
				RandomAccessFile file = new RandomAccessFile(mPath, "rwd");
				try {
					// seek followed by setLength truncates any bytes past the resume point, so new
					// data is appended right after the bytes already recorded.
					file.seek(size);
					file.setLength(size);
					while ((count = stream.read(buffer)) != -1) {
						file.write(buffer, 0, count);
						
						size += count;
						
						// Progress is committed after every buffer, so an interrupted download can
						// resume from the last chunk written; the "rwd" mode writes file content
						// synchronously to storage.
						sEditor.putLong(mPath + Const.KEY_TIME, System.currentTimeMillis());
						sEditor.putLong(mPath + Const.KEY_SIZE, size);
						
						sEditor.commit();
					}
				} finally {
					file.close();
				}
				
				ret = true;
				
				// After the stream ends, the size is reset to 0, so the next resumed download of
				// this path starts from the beginning.
				sEditor.putLong(mPath + Const.KEY_SIZE, 0);
				sEditor.commit();
			} else {
				// In the non-resume mode, the file is overwritten from the start; open and write
				// errors are logged and return false, while in resume mode they propagate to the
				// caller.
				try {
					FileOutputStream fos = new FileOutputStream(mPath);
					try {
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
			}
			return ret;		
		}		
	}
}
