/*
 * Checks a server config for newer dynamic jar files per channel, downloads them, verifies them
 * and records per-channel state in a private SharedPreferences file. initSp must run first because
 * it creates the preferences and the single shared editor that every getter and setter uses.
 * checkAndDownload drives the flow for each jar: it derives the channel from the file name,
 * fetches the config through getVersion and picks the matching entry. It then downloads through
 * download into a temporary file, checks size and hash, stores the metadata and renames the file
 * into place. Each jar's outcome is saved under its channel, and the highest code is returned.
 */
package com.netease.ntunisdk.base.update.dex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.Const;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DexUpdater {

    private static final String TAG = "DexUpdater";

    private static final String SP_NAME = "unisdk_dynamic_info";
    /**
     * Both stay null until initSp runs; the first call sets them, and later calls with another
     * Context change nothing.
     */
    private static SharedPreferences sPreferences;
    private static SharedPreferences.Editor sEditor;

    private static final String DEFAULT_DOWNLOAD_URL = "https://download.example/";
    private static final String DEFAULT_GET_VERSION_URL = "https://update.example/";

    static synchronized void initSp(Context context) {
        if (null == sPreferences) {
            sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sEditor = sPreferences.edit();
            CommonUpdater.initSp(context);
        }

    }

    /**
     * Writes go into the shared editor; with isCommit false they are only buffered, and they are
     * saved by the next call that commits, since commit saves every pending edit of that editor.
     */
    static void setSpInt(String key, int value, boolean isCommit) {
        sEditor.putInt(key, value);
        if (isCommit) {
            sEditor.commit();
        }
    }

    /**
     * Channel-scoped variant: the key becomes sub + "_" + key, so channel abc and key status give
     * abc_status; the scoped getters build keys the same way.
     */
    static void setSpInt(String sub, String key, int value, boolean isCommit) {
        setSpInt(sub + "_" + key, value, isCommit);
    }

    static void setSpLong(String key, long value, boolean isCommit) {
        sEditor.putLong(key, value);
        if (isCommit) {
            sEditor.commit();
        }
    }

    static void setSpLong(String sub, String key, long value, boolean isCommit) {
        setSpLong(sub + "_" + key, value, isCommit);
    }

    static void setSpString(String key, String value, boolean isCommit) {
        sEditor.putString(key, value);
        if (isCommit) {
            sEditor.commit();
        }
    }

    static void setSpString(String sub, String key, String value, boolean isCommit) {
        setSpString(sub + "_" + key, value, isCommit);
    }

    static int getSpInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    static long getSpLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    static long getSpLong(String sub, String key, long defValue) {
        return getSpLong(sub + "_" + key, defValue);
    }

    static String getSpString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    static String getSpString(String sub, String key, String defValue) {
        return getSpString(sub + "_" + key, defValue);
    }

    /**
     * Builds the jar URL from the saved download base, or the default when none is saved, adds a
     * slash if it is missing, then appends channel_version and the jar suffix. For channel abc and
     * version 1.2 the name is abc_1.2 followed by the suffix; the boolean comes from
     * CommonUpdater.download.
     */
    static boolean download(String channel, String version, String filePath) throws IOException {
        StringBuilder url = new StringBuilder();
        String baseUrl = sPreferences.getString(Const.KEY_DOWNLOAD_URL, null);
        baseUrl = baseUrl == null ? DEFAULT_DOWNLOAD_URL : baseUrl;
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }
        String fileName = channel + "_" + version + Const.JAR_FILE_NAME_SUF;
        url.append(fileName);
        return CommonUpdater.download(url.toString(), filePath, true);
    }

    /**
     * 返回的是一个json对象，包含所有渠道动态文件的更新信息
     */
    static JSONObject getVersion() throws IOException {
        // Follows the same base-plus-slash rule as download, using the saved check URL or the
        // default, and appends the fixed name dex.config.
        StringBuilder url = new StringBuilder();
        String baseUrl = sPreferences.getString(Const.KEY_CHECK_URL, null);
        baseUrl = baseUrl == null ? DEFAULT_GET_VERSION_URL : baseUrl;
        url.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            url.append("/");
        }
        url.append("dex.config");
        return CommonUpdater.getVersion(url.toString());
    }

    /**
     * Each file is handled on its own: any failure records CODE_NO_DOWNLOAD for its channel and
     * moves on to the next file, so one bad channel does not stop the rest. The config is fetched
     * again for every file.
     */
    static int checkAndDownload(List<File> jarFilePathList) {
        int globalResult = 0;
        for (File jarFile : jarFilePathList) {
            // The download lands next to the jar under the jar's name plus _tmp, and it replaces
            // the jar only after it passes the checks below.
            File tmpFile = new File(jarFile.getParent(), jarFile.getName() + "_tmp");
            String channel = getChannelFromFileName(jarFile.getName());
            // 从服务端获取更新配置
            JSONObject jsonObject;
            try {
                jsonObject = getVersion();
            } catch (IOException e) {
                Log.w(TAG, e + "");
                setSpInt(channel, Const.KEY_STATUS, Const.CODE_NO_DOWNLOAD, true);
                globalResult = getResultCode(globalResult, Const.CODE_NO_DOWNLOAD);
                continue;
            }

            if (jsonObject == null) {
                setSpInt(channel, Const.KEY_STATUS, Const.CODE_NO_DOWNLOAD, true);
                globalResult = getResultCode(globalResult, Const.CODE_NO_DOWNLOAD);
                continue;
            }

            long size = 0;
            int must = 0;
            String uniSdkName = "";
            String hashValue = "";
            String hashType = "";
            String uniSdkVer = "";
            boolean needUpgrade = false;
            try {
                // getJSONArray throws when the channel key is absent, and the catch below then
                // records no download for this channel.
                JSONArray jsonArray = jsonObject.getJSONArray(channel);
                boolean isJsonArrayEmpty = jsonArray == null || jsonArray.length() == 0;
                // 如果存在可更新的版本，获取服务端给出的新版本号
                String unisdkVerTmp = getSpString(channel, Const.KEY_UNISDK_VER, "");
                for (int i = 0; !isJsonArrayEmpty && i != jsonArray.length(); ++i) {
                    JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
                    // The entry is looked up using the version already saved for this channel as
                    // the key. The first entry that gives a non-empty value supplies the new
                    // version and its size, must flag, name and hash fields. If no entry does,
                    // those fields keep their defaults and needUpgrade stays false.
                    uniSdkVer = tmpJsonObject.optString(unisdkVerTmp);
                    if (TextUtils.isEmpty(uniSdkVer)) {
                        continue;
                    } else {
                        size = tmpJsonObject.getLong(Const.KEY_SIZE);
                        must = tmpJsonObject.getInt(Const.KEY_MUST);
                        uniSdkName = tmpJsonObject.getString(Const.KEY_UNI_SDK_NAME);
                        hashValue = tmpJsonObject.getString(Const.KEY_HASH_VALUE);
                        hashType = tmpJsonObject.getString(Const.KEY_HASH_TYPE);

                        // An upgrade needs a saved version, a different server version and the
                        // same text before any parenthesis. So 1.2(3) to 1.2(5) upgrades, but 1.2
                        // to 1.3 does not, and with nothing saved yet no upgrade is made.
                        if (!TextUtils.isEmpty(uniSdkVer) && !TextUtils.isEmpty(unisdkVerTmp)
                                && !uniSdkVer.equals(unisdkVerTmp)
                                && hasSamePrefix(uniSdkVer , unisdkVerTmp)) {
                            needUpgrade = true;
                        } else {
                            needUpgrade = false;
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e + "");
                setSpInt(channel, Const.KEY_STATUS, Const.CODE_NO_DOWNLOAD, true);
                globalResult = getResultCode(globalResult, Const.CODE_NO_DOWNLOAD);
                continue;
            }


            // 如果可以去更新，并且下载成功了一个文件的话，校验完文件，然后写入文件名并保存
            boolean downloadResult = false;
            if (needUpgrade) {
                try {
                    downloadResult = download(channel, uniSdkVer, tmpFile.getPath());
                } catch (IOException e) {
                    Log.e(TAG, e + "");
                    setSpInt(channel, Const.KEY_STATUS, Const.CODE_NO_DOWNLOAD, true);
                    globalResult = getResultCode(globalResult, Const.CODE_NO_DOWNLOAD);
                    continue;
                }
            }

            String hashValueTmp = HashUtil.calculateHash(hashType.toUpperCase(), tmpFile.getPath());

            // 校验文件大小和哈希值
            if (!downloadResult || 0 == tmpFile.length() || tmpFile.length() != size
                || !hashValue.equalsIgnoreCase(hashValueTmp)) {
                // Any failed check, including an unsuccessful download or an empty file, leaves
                // the saved metadata and the existing jar as they were.
                downloadResult = false;
            }

            if (downloadResult) {
                // The first five writes are only buffered; the commit on the hash type write saves
                // all six together.
                setSpLong(channel, Const.KEY_SIZE, size, false);
                setSpString(channel, Const.KEY_UNISDK_VER, uniSdkVer, false);
                setSpInt(channel, Const.KEY_MUST, must, false);
                setSpString(channel, Const.KEY_UNI_SDK_NAME, uniSdkName, false);
                setSpString(channel, Const.KEY_HASH_VALUE, hashValue, false);
                setSpString(channel, Const.KEY_HASH_TYPE, hashType, true);
                // If the rename fails, the channel reports CODE_NO_DOWNLOAD, while the metadata
                // written above stays saved.
                downloadResult = tmpFile.renameTo(jarFile);
            }

            // 0: 无更新, 1: 更新成功且非强制, 2: 更新成功且强制
            int result = Const.CODE_NO_DOWNLOAD;
            if (needUpgrade && downloadResult) {
                // A must value of 0 gives CODE_NORMAL_UPDATE, and any other value gives
                // CODE_MUST_UPDATE.
                result = (must == 0) ? Const.CODE_NORMAL_UPDATE : Const.CODE_MUST_UPDATE;
            }
            setSpInt(channel, Const.KEY_STATUS, result, true);
            globalResult = getResultCode(globalResult, result);
        }
        return globalResult;
    }

    /**
     * 取两个结果码中较大的一个
     **/
    private static int getResultCode(int globalResult, int result) {
        // Keeps the higher code, so per-file results 0, 2 and 1 give 2, and one forced update
        // outranks a normal one.
        return (result > globalResult) ? result : globalResult;
    }

    static String getChannelFromFileName(String fileName) {
        // The extra character skips one separator after the prefix, and the channel runs up to the
        // last suffix, so prefix + "_abc" + suffix yields abc.
        int prefixLen = Const.JAR_FILE_NAME_PRE.length() + 1;
        String channel = fileName.substring(
                fileName.indexOf(Const.JAR_FILE_NAME_PRE) + prefixLen,
                fileName.lastIndexOf(Const.JAR_FILE_NAME_SUF)
        );
        return channel;
    }

    static boolean hasSamePrefix(String versionTmp, String versionGlobal) {
        int idx = versionTmp.indexOf("(");
        // Only the text before the first parenthesis is compared, and a version without one is
        // compared whole.
        String verTmpSimple = -1 == idx ? versionTmp : versionTmp.substring(0, idx);
        idx = versionGlobal.indexOf("(");
        String verGlbSimple = -1 == idx ? versionGlobal : versionGlobal.substring(0, idx);
        if (!verTmpSimple.equals(verGlbSimple)) {
            return false;
        } else {
            return true;
        }
    }
}
