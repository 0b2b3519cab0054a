/*
 * Runnable that makes sure an app record has a score id. If the record already has one other than
 * -1, it stops. Otherwise it sends the app id as the appid parameter to the URL from UrlBuilder
 * through DataRequestManager, and ScoreIdCallback handles the reply with the same record and
 * database.
 */
package com.velletec.hfsdk.ui;

import android.content.Context;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.DataBaseApi;
import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.business.data.DataRequestManager;
import com.velletec.hfsdk.util.Logger;
import com.velletec.hfsdk.util.UrlBuilder;

final class ScoreIdTask implements Runnable {

	private final AppRecord app;
	final JSinterface jsInterface;

	ScoreIdTask(JSinterface js, AppRecord app) {
		this.jsInterface = js;
		this.app = app;
	}

	@Override
	public final void run() {
		// The database is fetched before the request so the callback can write into it.
		DataBaseApi database = DataBaseProvider.getDatabase(jsInterface.context);
		String appscoreId = String.valueOf(app.getScoreId());
		Logger.debug("DevInstallGetterTask", "appscoreId:" + appscoreId);
		// String.valueOf of an int is never blank, so only the -1 value goes on to the request;
		// for example, a score id of 57 returns here.
		if (appscoreId != null && appscoreId.trim().length() > 0
				&& !appscoreId.equals("-1")) {
			app.setScoreId(Integer.valueOf(appscoreId));
			return;
		}
		
		String[] params = { "appid" };
		String appid = String.valueOf(app.getAppId());

		String[] values = { appid };
		String url = UrlBuilder.getBaseUrl() + UrlBuilder.getPath();
		Context context = jsInterface.context;
		DataRequestManager.getInstance().loadData(
                context, url, params, values,
                new ScoreIdCallback(this, app, database));
	}
}
