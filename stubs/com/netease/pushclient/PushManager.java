// Replacement for the push client (outside code that can't be had here): registers this device
// once, keeps its id in the preferences "netease_push", and reports a new id to the app's push
// receiver.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		SharedPreferences sp = sContext.getSharedPreferences("netease_push", Context.MODE_PRIVATE);
		if (!sp.contains("devId")) {
			String devId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("devId", devId).commit();
			sContext.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEV_ID)
					.setPackage(sContext.getPackageName()).putExtra(PushClientReceiver.EXTRA_DEV_ID, devId));
		}
	}

	/**
	 * The id registered for this device, null before init.
	 */
	public static String getDevId() {
		if (sContext == null) {
			return null;
		}
		return sContext.getSharedPreferences("netease_push", Context.MODE_PRIVATE).getString("devId", null);
	}
}
