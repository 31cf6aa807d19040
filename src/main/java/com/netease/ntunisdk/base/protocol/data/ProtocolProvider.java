/*
 * Keeps protocol text and per-user acceptance records in a private SharedPreferences file and the
 * app's files directory. checkLatestProtocol asks the server for the newest protocol id and
 * version, downloads the full text when they differ from the stored pair, writes it to a file
 * named after that pair and only then stores the pair. getProtocolText reads the file for the
 * stored pair, and the per-user methods compare or record that pair as "id-version" under the uid
 * key, so every reader follows whatever pair checkLatestProtocol last saved.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolConst;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProvider {

    private static final String TAG = "UniSDK-protocol-provider";

    private static final String PREFERENCES_NAME = "UniSDK_protocol";
    private static final String PREFERENCES_KEY_PROTOCOL_ID = "protocol_id";
    private static final String PREFERENCES_KEY_VERSION = "version";
    /** The protocol server's base url; ProtocolConst.DEFAULT_HOST when unset. */
    public static final String PREFERENCES_KEY_HOST = "host";

    /**
     * Asset read by getProtocolText when no downloaded file exists for the stored pair.
     */
    private static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default.txt";
    private static final String PROTOCOL_FILE_PREFIX = "unisdk_protocol_";

    /**
     * Makes blocking network calls, so it must run off the UI thread. An empty response or invalid
     * JSON leaves the stored state unchanged.
     */
    public static void checkLatestProtocol(Context context, String gameId) {
        String requestUrl = getRequestUrl(context, gameId);
        UniSdkUtils.i(TAG, "latest protocol requestUrl = " + requestUrl);
        String result = NetUtil.doGet(requestUrl);
        UniSdkUtils.i(TAG, "latest protocol result = " + result);
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
                return;
            }
            // The protocol id sits in the nested "VersionId" object, while the top-level "Id" is
            // read as the version; optInt yields 0 for either when it is missing.
            JSONObject protocolObject = jsonObject.optJSONObject("VersionId");
            if (protocolObject != null) {
                int protocolId = protocolObject.optInt("Id");
                UniSdkUtils.i(TAG, "server protocolId = " + protocolId);
                int version = jsonObject.optInt("Id");
                UniSdkUtils.i(TAG, "server version = " + version);
                SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                int localProtocolId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
                UniSdkUtils.i(TAG, "localProtocolId = " + localProtocolId);
                int localVersion = preferences.getInt(PREFERENCES_KEY_VERSION, 0);
                UniSdkUtils.i(TAG, "localVersion = " + localVersion);

                // A different protocol id forces an update whatever the version; with the same id
                // only a higher version does. Example: with local 3/5, server 3/4 gives no update,
                // server 3/6 updates and server 4/1 updates.
                boolean needUpdateProtocol = false;
                if (protocolId != localProtocolId) {
                    needUpdateProtocol = true;
                } else {
                    if (version > localVersion) {
                        needUpdateProtocol = true;
                    }
                }
                if (needUpdateProtocol) {
                    String fullTextUrl = jsonObject.optString("FullTextUrl");
                    UniSdkUtils.i(TAG, "fullTextUrl = " + fullTextUrl);
                    if (!TextUtils.isEmpty(fullTextUrl)) {
                        String text = NetUtil.doGet(fullTextUrl);
                        UniSdkUtils.i(TAG, "latest protocol text = " + text);
                        if (!TextUtils.isEmpty(text)) {
                            String latestPath = getProtocolTextSavePath(context, protocolId, version);
                            UniSdkUtils.i(TAG, "latest protocol path = " + latestPath);
                            // The pair is stored only after the file is written, so a failed
                            // download or write keeps the old pair and its file in use.
                            if (FileUtil.writeFile(latestPath, text, false)) {
                                UniSdkUtils.i(TAG, "save protocol info");
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putInt(PREFERENCES_KEY_PROTOCOL_ID, protocolId);
                                edit.putInt(PREFERENCES_KEY_VERSION, version);
                                edit.commit();
                            }
                        }
                    }
                }
            }
        }
    }

    private static String getHost(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(PREFERENCES_KEY_HOST, ProtocolConst.DEFAULT_HOST);
    }

    /**
     * gameId is appended as given, with no URL encoding.
     */
    private static String getRequestUrl(Context context, String gameId) {
        String host = getHost(context);

        StringBuilder sb = new StringBuilder();
        sb.append(host);
        sb.append(ProtocolConst.OAPI_PROTOCOLS_LATEST);
        sb.append(gameId);
        return sb.toString();
    }

    /**
     * Returns true when the uid has no record or its record differs from the current pair.
     * Example: a user who confirmed "3-5" sees the protocol again once the stored pair becomes
     * 3/6.
     */
    public static boolean checkNeedShowProtocolByUid(Context context, String uid) {
        boolean needShow = true;
        //根据uid判断该账号是否已经显示过 msg: protocolId-revisionId
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uInfo = preferences.getString(uid, null);
        if (uInfo != null) {
            UniSdkUtils.i(TAG, "checkProtocolByUid >> uInfo = " + uInfo);
            int pId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
            int ver = preferences.getInt(PREFERENCES_KEY_VERSION, 0);
            if (uInfo.equals(pId + "-" + ver)) {
                needShow = false;
            }
        }
        return needShow;
    }

    /**
     * The record is committed synchronously before the upload, so it is kept even when the network
     * call fails. The POST sends only the version as revisionId, without the protocol id, and its
     * result is ignored.
     */
    public static void saveConfirmByUid(final Context context, final String uid) {
        final int pId;
        final int ver;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        pId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
        ver = preferences.getInt(PREFERENCES_KEY_VERSION, 0);
        String uInfo = pId + "-" + ver;
        UniSdkUtils.i(TAG, "saveConfirmByUid >> uInfo = " + uInfo);
        preferences.edit().putString(uid, uInfo).commit();

        if(UniSdkUtils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String,Object> map=new HashMap<>();
                    map.put("userId",uid);
                    map.put("revisionId",ver);
                    JSONObject jsonObject=new JSONObject(map);
                    String postData = jsonObject.toString();
                    UniSdkUtils.i(TAG,"postData == " + postData);
                    NetUtil.doPost(getHost(context) + ProtocolConst.OAPI_PROTOCOLS_CONFIRM, postData);
                }
            }).start();

        }

    }

    /**
     * Example: before any successful download the stored pair is 0/0. A server reply of 0/0
     * matches those defaults and triggers no update, so no file for 0/0 is written by
     * checkLatestProtocol and the asset default is returned.
     */
    public static String getProtocolText(Context context) {
        String text;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        int pId = preferences.getInt(PREFERENCES_KEY_PROTOCOL_ID, 0);
        int ver = preferences.getInt(PREFERENCES_KEY_VERSION, 0);
        String textFilePath = getProtocolTextSavePath(context, pId, ver);
        UniSdkUtils.i(TAG, "textFilePath = " + textFilePath);
        File textFile = new File(textFilePath);
        if (textFile.exists()) {
            text = FileUtil.readFile(textFilePath, "UTF-8");
        } else {
            UniSdkUtils.i(TAG, "read default");
            text = FileUtil.readAssetsFileAsString(context, PROTOCOL_DEFAULT_FILE_NAME);
        }
        return text;
    }


    /**
     * Example: pId 3 and ver 5 give the files-directory path followed directly by
     * "unisdk_protocol_3_5".
     */
    private static String getProtocolTextSavePath(Context context, int pId, int ver) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath());
        sb.append(PROTOCOL_FILE_PREFIX);
        sb.append(pId).append("_").append(ver);
        return sb.toString();
    }

}
