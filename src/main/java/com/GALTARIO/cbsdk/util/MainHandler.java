/*
 * Handler bound to the main looper, so anything posted to it runs on the UI thread.
 */
package com.GALTARIO.cbsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler extends Handler {

	private static MainHandler instance = null;

	private MainHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * Lazily created singleton; the context argument is ignored.
	 */
	public static synchronized MainHandler getInstance(Context con) {
		if (instance == null) {
			instance = new MainHandler();
		}
		return instance;
	}

}
