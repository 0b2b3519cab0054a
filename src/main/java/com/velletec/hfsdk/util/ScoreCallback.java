/*
 * Handles the server reply for awarding points to an installed app, on behalf of
 * DevInstallGetterTask. On success it passes the reply text to the owner's handleScoreResponse,
 * then sets the record's score flag to "true" and updates the database. On failure it clears the
 * owner's running flag and posts a ScoreFailToast to the main thread.
 */
package com.velletec.hfsdk.util;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.DataBaseApi;
import com.velletec.hfsdk.dao.DataCallback;

final class ScoreCallback implements DataCallback {

	final DevInstallGetterTask owner;
	private final AppRecord app;
	private final DataBaseApi database;

	ScoreCallback(DevInstallGetterTask task, AppRecord app, DataBaseApi database) {
		this.owner = task;
		this.app = app;
		this.database = database;
	}

	@Override
	public final void processDataSuccess(Object data) {
		if (data == null) {
			return;
		}
		// Both handlers cast the reply to String, so any other reply type throws
		// ClassCastException.
		String result = (String) data;
		Logger.info("DevInstallGetterTask", "结果 ： " + result);
		owner.handleScoreResponse(result, 0, app.getPackageName());
		app.setScoreFlag("true");
		database.update(app);
	}

	@Override
	public final void processDataFail(Object data) {
		String message = (String) data;
		owner.running = false;
		MainThreadHandler.getInstance(owner.getContext()).post(
				new ScoreFailToast(this, message, app, database));
	}
}
