/*
 * Runs one HttpURLConnection request per call. doGet and doPost send a string body through
 * doHttpReq and read the answer as UTF-8 text. doHttpReq itself takes an optional byte range and a
 * dealer that turns the response stream into any result type. Failures reach the string helpers as
 * IOException and come back as null.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.update.common.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

public class NetUtil {

    private static final String TAG = "UniSDK-NetUtil";

    /**
     * Turns the response stream into a result; a JSONException it throws becomes a null result in
     * doHttpReq.
     */
    public interface InputStreamDealer<T> {
        T process(InputStream is) throws IOException, JSONException;
    }

    /**
     * The body of a GET, null on any failure.
     */
    public static String doGet(String url) {
        return doStringReq(url, null, "GET");
    }

    /**
     * Posts data as JSON; the answer's body, null on any failure.
     */
    public static String doPost(String url, String data) {
        return doStringReq(url, data, "POST");
    }

    /**
     * A null data sends no body, which is how doGet differs from doPost.
     */
    private static String doStringReq(String url, String data, String method) {
        try {
            return doHttpReq(url, data, method, null, new InputStreamDealer<String>() {
                @Override
                public String process(InputStream is) throws IOException {
                    return FileUtil.read(is, "UTF-8");
                }
            });
        } catch (IOException e) {
            UniSdkUtils.e(TAG, method + " " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Sends the request and hands the answer's body to the dealer. The range map's
     * KEY_HEADER_RANGE_START (and END) become the Range header. A status of 400 or more throws;
     * a body the dealer can't read as JSON gives null.
     */
    public static <T> T doHttpReq(String url, String data, String method, Map<String, Long> range,
                                  InputStreamDealer<T> dealer) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            // Start 100 and end 199 give bytes=100-199; with no end the header is bytes=100-,
            // asking for everything from 100 on.
            if (range != null && range.containsKey(Const.KEY_HEADER_RANGE_START)) {
                Long end = range.get(Const.KEY_HEADER_RANGE_END);
                conn.setRequestProperty("Range", "bytes=" + range.get(Const.KEY_HEADER_RANGE_START) + "-"
                        + (end == null ? "" : end));
            }
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
            }
            // Asking for the code sends the request, so the headers and body must be set before
            // this line.
            int code = conn.getResponseCode();
            // Error statuses never reach the dealer; the string helpers log them and return null.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream is = conn.getInputStream();
            try {
                return dealer.process(is);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "not JSON: " + url + " " + e);
                return null;
            } finally {
                is.close();
            }
        } finally {
            // Runs on every path, including the thrown status error.
            conn.disconnect();
        }
    }
}
