/*
 * Callback that signals the protocol initialisation step has ended.
 */
package com.netease.ntunisdk.base.protocol;

public interface OnProtocolInitListener {
    void onFinish();
}
