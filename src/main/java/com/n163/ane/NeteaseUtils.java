package com.n163.ane;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NeteaseUtils {

	/**
	 * The stack trace of t, as every function's *_ERROR event carries it.
	 */
	public static String exception2String(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * True while the game runs: its extension context is there and its activity not finishing.
	 */
	public static boolean isRunning(Context context) {
		Activity activity = NeteaseExtension.context == null ? null : NeteaseExtension.context.getActivity();
		return activity != null && !activity.isFinishing();
	}
}
