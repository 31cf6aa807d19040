// Replacement for the push client's per-app settings (outside code that can't be had here).
package com.netease.push.utils;

public class AppInfo {
	public String mPackageName;
	public boolean mbEnableSound = true;
	public boolean mbEnableVibrate = true;

	public AppInfo(String packageName) {
		mPackageName = packageName;
	}

	@Override
	public String toString() {
		return mPackageName + " sound=" + mbEnableSound + " vibrate=" + mbEnableVibrate;
	}
}
