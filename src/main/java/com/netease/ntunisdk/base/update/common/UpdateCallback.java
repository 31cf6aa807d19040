/*
 * Receives an update outcome as an int code, with extras in a Bundle.
 */
package com.netease.ntunisdk.base.update.common;

import android.os.Bundle;

/**
 * 升级后的回调接口
 */
public interface UpdateCallback {

    void onReceiveResult(int code, Bundle extra);
}
