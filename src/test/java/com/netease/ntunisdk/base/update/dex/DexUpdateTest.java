/*
 * Tests DexUpdate and DexUpdater's helpers against a UniSdkServer that serves a dex folder. offer
 * installs a jar holding "old" for a channel and writes the offered jar holding "new" plus its
 * version. It also adds that channel's entry to the config JSON, keyed by installed version. start
 * serves the config as dex.config and runs DexUpdate.start. It then polls until onReceiveResult
 * stores a result code.
 */
package com.netease.ntunisdk.base.update.dex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.utils.HashUtil;
import com.netease.ntunisdk.server.UniSdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexUpdateTest implements UpdateCallback {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps each installed jar to its installed version; insertion order is kept.
     */
    private final Map<File, String> jars = new LinkedHashMap<File, String>();
    private JSONObject config = new JSONObject();
    private File folder;
    /**
     * start polls this field while the callback may set it from another thread; -1 means no result
     * yet.
     */
    private volatile int code;

    @Override
    public void onReceiveResult(int result, Bundle extra) {
        code = result;
    }

    /** Offers channel's jar "to" (content "new"+to) for installed "from"; size and hash right unless given. */
    private File offer(String channel, String from, String to, int must, String hashType, Long size, String hash)
            throws Exception {
        // The installed jar's name is unisdk_dynamic_ plus the channel, the form
        // getChannelFromFileName parses.
        File jar = new File(context.getFilesDir(), "unisdk_dynamic_" + channel + ".jar");
        Files.write(jar.toPath(), "old".getBytes());
        jars.put(jar, from);
        File offered = new File(folder, channel + "_" + to + ".jar");
        Files.write(offered.toPath(), ("new" + to).getBytes());
        // Each entry maps the installed version to the offered one. size and hash_value default to
        // the offered file's true length and its hash; the hash uses the upper-cased hash type.
        config.put(channel, new JSONArray().put(new JSONObject().put(from, to).put("must", must)
                .put("size", size != null ? size : offered.length()).put("uni_sdk_name", channel)
                .put("hash_type", hashType).put("hash_value", hash != null ? hash
                        : HashUtil.calculateHash(hashType.toUpperCase(), offered.getPath()))));
        return jar;
    }

    private int start(String body) throws Exception {
        Files.write(new File(folder, "dex.config").toPath(), (body != null ? body : config.toString()).getBytes());
        UniSdkServer server = new UniSdkServer(folder);
        String url = server.start() + "/dex";
        // Reset so a result left from an earlier start is not taken as this one's.
        code = -1;
        DexUpdate.start(context, url, url, jars, this);
        // Polls up to 500 rounds of 20 ms, about ten seconds. On timeout it returns -1.
        for (int i = 0; code < 0 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
        return code;
    }

    @Test
    public void startReplacesJarAndKeepsNewVersion() throws Exception {
        folder = Files.createTempDirectory("dex").toFile();
        File jar = offer("a", "1.0(1)", "1.0(2)", 0, "SHA1", null, null);
        // A replaced jar gives result 1 and stores the new version under "unisdk_ver" for the
        // channel.
        assertEquals(1, start(null));
        assertEquals("new1.0(2)", new String(Files.readAllBytes(jar.toPath())));
        assertEquals("1.0(2)", DexUpdater.getSpString("a", "unisdk_ver", null));
        // a later start keeps the updated version rather than the shipped one
        assertEquals(0, start(null));
        assertEquals("1.0(2)", DexUpdater.getSpString("a", "unisdk_ver", null));
    }

    @Test
    public void resultIsHighestAndBadJarsAreKept() throws Exception {
        folder = Files.createTempDirectory("dex").toFile();
        File badHash = offer("h", "1.0(1)", "1.0(2)", 0, "MD5", null, "00");
        File badSize = offer("s", "1.0(1)", "1.0(2)", 0, "MD5", 99L, null);
        File otherPrefix = offer("p", "1.0(1)", "1.1(2)", 0, "MD5", null, null);
        File must = offer("m", "1.0(1)", "1.0(2)", 1, "sha256", null, null);
        File second = offer("e", "1.0(1)", "1.0(2)", 0, "MD5", null, null);
        // the entry for the installed version comes after one for another version
        config.put("e", new JSONArray().put(new JSONObject().put("0.9(1)", "0.9(2)")).put(config.getJSONArray("e").get(0)));
        assertEquals(2, start(null));
        assertEquals("new1.0(2)", new String(Files.readAllBytes(second.toPath())));
        for (File kept : new File[] {badHash, badSize, otherPrefix}) {
            assertEquals("old", new String(Files.readAllBytes(kept.toPath())));
        }
        assertEquals("new1.0(2)", new String(Files.readAllBytes(must.toPath())));
        assertEquals(0, DexUpdater.getSpInt("h_status", -1));
        assertEquals("1.0(1)", DexUpdater.getSpString("s", "unisdk_ver", null));
        assertEquals(2, DexUpdater.getSpInt("m_status", -1));

        jars.clear();
        File notJson = offer("n", "1.0(1)", "1.0(2)", 0, "MD5", null, null);
        // A config that is not JSON gives 0, sets no status above 0 and changes no jar.
        assertEquals(0, start("not json"));
        assertEquals(0, DexUpdater.getSpInt("n_status", -1));
        assertEquals("old", new String(Files.readAllBytes(notJson.toPath())));
    }

    @Test
    public void namesAndVersionPrefixes() {
        // Only the prefix and the .jar suffix are stripped, so underscores in the channel stay.
        assertEquals("ch_1", DexUpdater.getChannelFromFileName("unisdk_dynamic_ch_1.jar"));
        // Versions are compared on the part before the parenthesis: "1.0" matches "1.0(1)", but
        // "1.1(2)" does not.
        assertTrue(DexUpdater.hasSamePrefix("1.0(2)", "1.0(1)"));
        assertTrue(DexUpdater.hasSamePrefix("1.0", "1.0(1)"));
        assertFalse(DexUpdater.hasSamePrefix("1.1(2)", "1.0(1)"));
    }
}
