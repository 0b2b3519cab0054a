/*
 * Main-thread runnable posted by ScoreCallback when a score request fails. With a server message,
 * it shows that message and sets the record's score flag to "true" in the database, the same state
 * a successful award leaves. Without a message, it shows a generic failure toast and leaves the
 * record unchanged.
 */
package com.velletec.hfsdk.util;

import android.widget.Toast;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.DataBaseApi;

final class ScoreFailToast implements Runnable {

	final ScoreCallback callback;
	private final String message;
	private final AppRecord app;
	private final DataBaseApi database;

	ScoreFailToast(ScoreCallback callback, String message, AppRecord app, DataBaseApi database) {
		this.callback = callback;
		this.message = message;
		this.app = app;
		this.database = database;
	}

	@Override
	public final void run() {
		if (message != null) {
			Toast.makeText(callback.owner.getContext(), message,
					Toast.LENGTH_LONG).show();
			app.setScoreFlag("true");
			database.update(app);
		} else {
			Toast.makeText(callback.owner.getContext(),
					"获取积分失败", Toast.LENGTH_LONG).show();
		}
	}
}
