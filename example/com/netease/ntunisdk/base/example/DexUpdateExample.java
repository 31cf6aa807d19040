/*
 * Drives DexUpdate through three update rounds against a local UniSdkServer that serves a
 * temporary folder, rewriting dex.config and writing an offered jar there before each round. Each
 * round waits by idling the main looper until the callback stores a code or twenty seconds pass,
 * then prints the installed jar's text, the temporary file beside it and the stored preferences.
 * The rounds run in order on the same installed jar and preferences, so each round starts from the
 * state the one before left.
 */
package com.netease.ntunisdk.base.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.update.dex.DexUpdate;
import com.netease.ntunisdk.base.utils.HashUtil;
import com.netease.ntunisdk.server.UniSdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the dynamic jar update against the loopback update server: the app's files hold
 * unisdk_dynamic_demo.jar shipped as version 1.0(1); each case puts dex.config and the offered jar
 * in the server's folder, calls DexUpdate.start and prints the result, the jar and the kept
 * preferences. Cases: a right jar (1), a wrong hash (0, old jar kept), must=1 (2).
 */
@RunWith(RobolectricTestRunner.class)
public class DexUpdateExample {
    private Context context;
    private File folder;
    private String url;
    private File jar;

    @Test
    public void run() throws Exception {
        context = RuntimeEnvironment.getApplication();
        folder = Files.createTempDirectory("dex").toFile();
        UniSdkServer server = new UniSdkServer(folder);
        // The same URL is passed to DexUpdate.start for both of its address arguments.
        url = server.start() + "/dex";
        jar = new File(context.getFilesDir(), "unisdk_dynamic_demo.jar");
        // Known text in the installed jar shows in the printed output whether a round replaced it.
        Files.write(jar.toPath(), "old jar 1.0(1)".getBytes("UTF-8"));
        try {
            update("right jar", "1.0(1)", "1.0(2)", false, 0);
            update("wrong hash", "1.0(2)", "1.0(3)", true, 0);
            update("must update", "1.0(2)", "1.0(4)", false, 1);
        } finally {
            server.stop();
        }
    }

    /**
     * from is the version key of the config entry and to the version it maps to; must is written
     * to the entry as is.
     */
    private void update(String name, String from, String to, boolean wrongHash, int must) throws Exception {
        File offered = new File(folder, "demo_" + to + ".jar");
        Files.write(offered.toPath(), ("new jar " + to).getBytes("UTF-8"));
        // a wrong hash: the installed jar's
        String hash = HashUtil.calculateHash("MD5", (wrongHash ? jar : offered).getPath());
        // For the first round the entry is {"1.0(1)":"1.0(2)","size":14,...}, since "new jar
        // 1.0(2)" is 14 bytes in UTF-8.
        JSONObject entry = new JSONObject().put(from, to).put("size", offered.length()).put("must", must)
                .put("uni_sdk_name", "demo").put("hash_type", "MD5")
                .put("hash_value", hash);
        JSONObject config = new JSONObject().put("demo", new JSONArray().put(entry));
        Files.write(new File(folder, "dex.config").toPath(), config.toString().getBytes("UTF-8"));
        System.out.println("== " + name + ": dex.config " + config);
        // The jar path plus "_tmp" is checked before and after the round, so a file left there
        // shows in the output.
        File tmp = new File(jar.getPath() + "_tmp");
        System.out.println("tmp before: " + (tmp.exists() ? tmp.length() + " bytes" : "none"));

        Result result = new Result();
        // start returns before the result; the code arrives later through onReceiveResult.
        DexUpdate.start(context, url, url, Collections.singletonMap(jar, "1.0(1)"), result);
        long end = System.currentTimeMillis() + 20000;
        // Idling lets callbacks posted to the main looper run, and the 20 ms sleep gives other
        // threads time; if the deadline passes first, "result null" is printed.
        while (result.code == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("result " + result.code);
        System.out.println("jar: \"" + new String(Files.readAllBytes(jar.toPath()), "UTF-8") + "\" " + jar.length()
                + " bytes; tmp after: " + (tmp.exists() ? tmp.length() + " bytes" : "none"));
        // The TreeMap sorts the preference keys, so their printed order does not depend on the map
        // getAll returns.
        System.out.println("kept: " + new TreeMap<String, Object>(
                context.getSharedPreferences("unisdk_dynamic_info", Context.MODE_PRIVATE).getAll()));
    }

    /** Held here: DexUpdateThread keeps the callback only weakly. */
    private static class Result implements UpdateCallback {
        /**
         * volatile because the callback's thread may differ from the test thread polling this
         * field.
         */
        volatile Integer code;

        @Override
        public void onReceiveResult(int code, Bundle extra) {
            this.code = code;
        }
    }
}
