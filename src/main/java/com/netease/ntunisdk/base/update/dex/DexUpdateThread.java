/*
 * Runs the dex update check on a background thread and hands the result code back through a
 * Handler. startDexThread queues each request on one shared single-thread executor, so checks run
 * one at a time in submission order. The result reaches the callback as the message's what value.
 */
package com.netease.ntunisdk.base.update.dex;

import android.os.Handler;
import android.os.Message;

import com.netease.ntunisdk.base.update.common.UpdateCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DexUpdateThread implements Runnable {

    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();

    private UpdateHandler mHandler;
    private List<File> mJarFilePath;

    static void startDexThread(List<File> jarFilePath, UpdateCallback callback) {
        EXECUTOR.execute(new DexUpdateThread(jarFilePath, callback));
    }

    private DexUpdateThread(List<File> jarFilePath, UpdateCallback callback) {
        // The Handler is built on the thread that calls startDexThread, so it binds to that
        // thread's Looper, and the callback later runs there.
        mHandler = new UpdateHandler(callback);
        mJarFilePath = jarFilePath;
    }

    @Override
    public void run() {
        int result = DexUpdater.checkAndDownload(mJarFilePath);
        mHandler.sendEmptyMessage(result);
    }

    private static class UpdateHandler extends Handler {

        private final WeakReference<UpdateCallback> ref;

        public UpdateHandler(UpdateCallback callback) {
            ref = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            int result = msg.what;
            // The callback is held weakly, so if it has been collected the result is dropped.
            UpdateCallback callback = ref.get();
            if (callback != null) {
                callback.onReceiveResult(result, null);
            }
        }

    }

}
