// Replacement for the push client's receiver base (outside code that can't be had here): turns the
// push client's broadcasts into onGetNewDevId and onReceiveNotifyMessage.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushSetting;

public abstract class PushClientReceiver extends BroadcastReceiver {
	public static final String ACTION_NEW_DEV_ID = "com.netease.pushclient.NEW_DEV_ID";
	public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";
	public static final String EXTRA_DEV_ID = "devId";

	/** Show messages while the app is in the foreground too. */
	protected boolean forceShowMsgOnFront = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NEW_DEV_ID.equals(intent.getAction())) {
			onGetNewDevId(context, intent.getStringExtra(EXTRA_DEV_ID));
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			NotifyMessage msg = NotifyMessage.getFrom(intent);
			if (msg != null) {
				onReceiveNotifyMessage(context, msg);
			}
		}
	}

	public abstract void onGetNewDevId(Context context, String devId);

	public abstract void onReceiveNotifyMessage(Context context, NotifyMessage msg);

	/**
	 * A message shows when the app's settings allow it and the app is in the background.
	 */
	protected boolean canMsgShow(Context context) {
		return PushSetting.isEnabled(context) && isBackground(context);
	}

	protected boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
