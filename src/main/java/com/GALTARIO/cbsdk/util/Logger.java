/*
 * Thin wrapper over Android's Log for debug and error output.
 */
package com.GALTARIO.cbsdk.util;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, Object msg) {
		// String.valueOf lets a Throwable or null be logged; it prints the object's toString, or
		// "null".
		Log.e(tag, String.valueOf(msg));
	}

}
