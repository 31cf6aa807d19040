package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    private static final String TAG = "UniSDK-FileUtil";

    /**
     * Writes text as UTF-8, appending or replacing; false when it can't be written.
     */
    public static boolean writeFile(String path, String text, boolean append) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, append);
            fos.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "writeFile " + path + ": " + e);
            return false;
        } finally {
            close(fos);
        }
    }

    /**
     * The file's text in the given charset, null when it can't be read.
     */
    public static String readFile(String path, String charset) {
        try {
            return read(new FileInputStream(path), charset);
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "readFile " + path + ": " + e);
            return null;
        }
    }

    /**
     * The asset's text as UTF-8, null when it can't be read.
     */
    public static String readAssetsFileAsString(Context context, String name) {
        try {
            return read(context.getAssets().open(name), "UTF-8");
        } catch (IOException e) {
            UniSdkUtils.e(TAG, "readAssetsFileAsString " + name + ": " + e);
            return null;
        }
    }

    /**
     * The stream's whole text in the given charset; the stream is closed.
     */
    static String read(InputStream is, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(charset);
        } finally {
            close(is);
        }
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                UniSdkUtils.e(TAG, "close: " + e);
            }
        }
    }
}
