/*
 * Tests CommonUpdater's resumable download and its version fetch. The download test serves a
 * ten-byte file from a UniSdkServer and seeds the offset and time that download reads from the
 * "download_cont_info" preferences. The version test uses a raw socket that sends a cut-off
 * chunked body.
 */
package com.netease.ntunisdk.base.update.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.server.UniSdkServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUpdaterTest {

    /**
     * A saved offset resumes with a Range start; one older than a day starts again at 0. Either
     * way nothing of a longer leftover file stays behind the new data.
     */
    @Test
    public void resumesFreshOffsetOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CommonUpdater.initSp(context);
        SharedPreferences sp = context.getSharedPreferences("download_cont_info", Context.MODE_PRIVATE);
        File folder = Files.createTempDirectory("dex").toFile();
        Files.write(new File(folder, "f.jar").toPath(), "0123456789".getBytes());
        UniSdkServer server = new UniSdkServer(folder);
        String url = server.start() + "/dex/f.jar";
        String path = new File(context.getFilesDir(), "f.jar_tmp").getPath();
        long now = System.currentTimeMillis();
        try {
            // The first pass uses a fresh time; the second uses one a minute past the longest
            // allowed interval.
            for (long time : new long[] {now, now - Const.VALUE_MAX_DOWNLOAD_INTERVAL - 60000}) {
                // The leftover file is 16 bytes, longer than the 10-byte remote file, so any tail
                // left behind would show.
                Files.write(new File(path).toPath(), "abcdefghijklmnop".getBytes());
                // With a saved size of 3, a fresh resume asks from byte 3 and gets "3456789".
                // Added to the kept "abc", this gives "abc3456789" and drops "defghijklmnop". A
                // stale time starts again at 0 and gives "0123456789".
                sp.edit().putLong(path + Const.KEY_TIME, time).putLong(path + Const.KEY_SIZE, 3).commit();
                assertTrue(CommonUpdater.download(url, path, true));
                assertEquals(time == now ? "abc3456789" : "0123456789", new String(Files.readAllBytes(new File(path).toPath())));
                // After a finished download the saved size is expected to be 0.
                assertEquals(0, sp.getLong(path + Const.KEY_SIZE, -1));
            }
        } finally {
            server.stop();
        }
    }

    /** A version answer cut off mid-body fails with the read error. */
    @Test
    public void versionReadErrorIsThrown() throws Exception {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            @Override
            public void run() {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    // The chunk header declares 0x40 = 64 bytes, but only five follow before the
                    // socket closes, so reading the body must fail.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "40\r\n{\"a\":").getBytes());
                } catch (IOException e) {
                    // the test fails on its own
                }
            }
        }.start();
        try {
            CommonUpdater.getVersion("http://127.0.0.1:" + socket.getLocalPort() + "/dex.config");
            // fail() throws an AssertionError, which the IOException catch does not take, so a
            // getVersion that returns fails the test.
            fail();
        } catch (IOException e) {
            // expected
        } finally {
            socket.close();
        }
    }
}
