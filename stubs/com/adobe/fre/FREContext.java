// Stand-in for the AIR runtime's Java API: an extension context. The host hands it the activity
// and a listener for status events with attach(); the runtime's event queue is not rebuilt, so a
// status event reaches that listener at once.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public void attach(Activity activity, StatusEventListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (listener != null) {
			listener.onStatusEvent(code, level);
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
