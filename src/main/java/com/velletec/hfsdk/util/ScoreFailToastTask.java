/*
 * Main-thread runnable posted by ScoreCallback2 on failure; it shows the failure text as a long
 * toast, or a fixed failure message when the text is null, using the watcher's context reached
 * through owner.owner.
 */
package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ScoreFailToastTask implements Runnable {
	final ScoreCallback2 owner;
	private final String message;

	public final void run() {
		if (this.message != null)
			Toast.makeText(this.owner.owner.getContext(), this.message, Toast.LENGTH_LONG).show();

		else
			Toast.makeText(this.owner.owner.getContext(), "获取积分失败", Toast.LENGTH_LONG).show();
	}

	ScoreFailToastTask(ScoreCallback2 callback, String message) {
		this.owner = callback;
		this.message = message;
	}
}
