/*
 * One Handler on the main looper, shared by every caller, so posted Runnables run on the main
 * thread; the Context argument is ignored.
 */
package com.velletec.hfsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static Handler getInstance(Context context) {
		return handler;
	}
}
