// Replacement for the push client's settings store (outside code that can't be had here): the
// app's push settings, kept in the preferences "netease_push_setting".
package com.netease.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PushSetting {
	static final String PREFERENCES_NAME = "netease_push_setting";

	/**
	 * The app's stored settings, null when none are stored.
	 */
	public static AppInfo getAppInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (!sp.contains("sound")) {
			return null;
		}
		AppInfo info = new AppInfo(context.getPackageName());
		info.mbEnableSound = sp.getBoolean("sound", true);
		info.mbEnableVibrate = sp.getBoolean("vibrate", true);
		return info;
	}

	/**
	 * Whether the user lets the app's pushes show.
	 */
	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("enable", true);
	}
}
