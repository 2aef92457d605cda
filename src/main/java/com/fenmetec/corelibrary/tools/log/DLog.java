/*
 * Wraps android.util.Log so that nothing is logged unless the static loggable switch is true.
 */
package com.fenmetec.corelibrary.tools.log;

import android.util.Log;

/**
 * 日志工具，loggable为true时才输出
 */
public class DLog {
	public static boolean loggable = false;

	public static void v(String tag, String msg) {
		if (loggable) {
			// String.valueOf turns a null message into the text "null" instead of passing null to
			// Log.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (loggable) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (loggable) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, Throwable tr) {
		if (loggable) {
			// Logs the whole stack trace of the throwable as one message.
			Log.e(tag, Log.getStackTraceString(tr));
		}
	}
}
