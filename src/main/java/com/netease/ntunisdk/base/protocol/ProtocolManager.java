/*
 * Drives the protocol flow from an Activity. init refreshes the locally cached protocol in the
 * background, and showProtocol decides whether a user must see it and then opens the dialog.
 * Network and file work run on new threads, while the listener callback and the dialog are posted
 * back to the Activity's UI thread. Both methods depend on the protocol id and version that
 * ProtocolProvider stores, so showProtocol only shows the newest text once init's fetch has
 * finished.
 */
package com.netease.ntunisdk.base.protocol;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;
import com.netease.ntunisdk.base.protocol.view.ProtocolDialog;

public class ProtocolManager {

    private static final String TAG = "UniSDK-protocol-manager";

    private Activity mActivity;

    public ProtocolManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * onFinish is called whether the fetch is skipped, fails or succeeds, so the listener must not
     * be null. With an empty gameId or no network it runs at once on the calling thread; otherwise
     * it runs on the UI thread after checkLatestProtocol returns.
     */
    public void init(final String gameId,final OnProtocolInitListener protocolInitListener) {
        UniSdkUtils.i(TAG, "begin init,gameId = " + gameId);
        if (TextUtils.isEmpty(gameId)) {
            UniSdkUtils.e(TAG, "gameId is empty,pls call setPropStr(ConstProp.PROTOCOL_GAMEID, \"xxx\") ");
            protocolInitListener.onFinish();
        } else {
            if (UniSdkUtils.isNetworkAvailable(mActivity)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProtocolProvider.checkLatestProtocol(mActivity,gameId);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                protocolInitListener.onFinish();
                            }
                        });
                    }
                }).start();
            } else {
                protocolInitListener.onFinish();
            }
        }
    }

    /**
     * With force true the per-uid check is skipped and force is passed on to the dialog. Otherwise
     * the check runs on the calling thread, and no dialog opens for a uid whose stored
     * confirmation matches the current protocol.
     */
    public void showProtocol(final String uid, final boolean force) {
        UniSdkUtils.i(TAG, "showProtocol >> uid = " + uid);
        final boolean showCompactView;
        if (force) {
            showCompactView = true;
        } else {
            //判断该用户是否已经同意了最新协议
            showCompactView = ProtocolProvider.checkNeedShowProtocolByUid(mActivity, uid);
        }
        if (!showCompactView) {
            UniSdkUtils.i(TAG, "no need showCompactView ");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取协议文本
                    final String text = ProtocolProvider.getProtocolText(mActivity);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //显示对话框
                            ProtocolDialog dialog = new ProtocolDialog(mActivity, uid);
                            dialog.show(text, force);
                        }
                    });
                }
            }).start();

        }
    }
}
