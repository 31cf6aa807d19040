package com.netease.ntunisdk.base.update.dex;

import android.content.Context;

import com.netease.ntunisdk.base.update.common.Const;
import com.netease.ntunisdk.base.update.common.UpdateCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Starts the dynamic jar update: each jar, named unisdk_dynamic_CHANNEL.jar, is checked against
 * dex.config under checkUrl and replaced from downloadUrl; the callback hears 0 (no update),
 * 1 (updated) or 2 (updated, must restart).
 */
public class DexUpdate {

    /**
     * @param jars each jar file with the version it was shipped with; that version is recorded
     *             only while no update has recorded a newer one
     */
    public static void start(Context context, String checkUrl, String downloadUrl,
                             Map<File, String> jars, UpdateCallback callback) {
        DexUpdater.initSp(context);
        DexUpdater.setSpString(Const.KEY_DOWNLOAD_URL, downloadUrl, false);
        for (Map.Entry<File, String> jar : jars.entrySet()) {
            String channel = DexUpdater.getChannelFromFileName(jar.getKey().getName());
            if (DexUpdater.getSpString(channel, Const.KEY_UNISDK_VER, null) == null) {
                DexUpdater.setSpString(channel, Const.KEY_UNISDK_VER, jar.getValue(), false);
            }
        }
        DexUpdater.setSpString(Const.KEY_CHECK_URL, checkUrl, true);
        DexUpdateThread.startDexThread(new ArrayList<File>(jars.keySet()), callback);
    }
}
