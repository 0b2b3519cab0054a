/*
 * Thin wrappers over android.util.Log with a tag and a message.
 */
package com.velletec.hfsdk.util;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, Object error) {
		// Accepts any Object: the message is String.valueOf(error), and a stack trace is logged
		// only when error is a Throwable. For example, error("js", null) logs "null".
		Log.e(tag, String.valueOf(error), error instanceof Throwable ? (Throwable) error : null);
	}
}
