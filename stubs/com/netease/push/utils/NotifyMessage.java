// Replacement for the push client's message (outside code that can't be had here): a push's title,
// text and ext, carried as the NOTIFICATION_* extras of an intent.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
	public static final String TITLE = "NOTIFICATION_TITLE";
	public static final String MESSAGE = "NOTIFICATION_MESSAGE";
	public static final String EXT = "NOTIFICATION_EXT";

	public String mTitle;
	public String mMsg;
	public String mExt;

	/**
	 * The message an intent carries, null when it carries none.
	 */
	public static NotifyMessage getFrom(Intent intent) {
		if (intent == null || !(intent.hasExtra(TITLE) || intent.hasExtra(MESSAGE))) {
			return null;
		}
		NotifyMessage msg = new NotifyMessage();
		msg.mTitle = text(intent.getStringExtra(TITLE));
		msg.mMsg = text(intent.getStringExtra(MESSAGE));
		msg.mExt = text(intent.getStringExtra(EXT));
		return msg;
	}

	public Intent putTo(Intent intent) {
		return intent.putExtra(TITLE, mTitle).putExtra(MESSAGE, mMsg).putExtra(EXT, mExt);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	@Override
	public String toString() {
		return "title=" + mTitle + " msg=" + mMsg + " ext=" + mExt;
	}
}
