/*
 * Handles the server reply to the score check started by ScoreIdTask. A non-blank reply is parsed
 * by the JS interface into a score id. A non-zero id marks the app as able to earn points, records
 * it in Config.downloadedApps and the database, and launches it from the web page. Zero instead
 * sets the record's score flag to "true" and updates it.
 */
package com.velletec.hfsdk.ui;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.DataBaseApi;
import com.velletec.hfsdk.dao.DataCallback;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.Logger;

final class ScoreIdCallback implements DataCallback {

    final ScoreIdTask task;
    private final AppRecord app;
    private final DataBaseApi database;

    ScoreIdCallback(ScoreIdTask t, AppRecord app, DataBaseApi database) {
        this.task = t;
        this.app = app;
        this.database = database;
    }

    @Override
    public final void processDataSuccess(Object data) {
        if (data == null) {
            return;
        }
        String result = data.toString();
        // A blank reply, such as only spaces, is ignored, which leaves the record unchanged.
        if (result != null && result.trim().length() > 0) {
            Logger.debug("DevLoder", "检测软件下载权限:" + result);
            int id = task.jsInterface.analysisCheckJson(result);
            if (id != 0) {
            	app.setScoreId(id);
                // The entry is keyed by package name, so a later record for the same package
                // replaces this one.
                Config.downloadedApps.put(app.getPackageName(), app);
                task.jsInterface.canGetScore = true;
                database.insertAd(app);
                Logger.info("DB", "insert");
                task.jsInterface.runAppFromWeb(app);
                Logger.info("DownloadUtil", app.getPackageName() + "可以获取积分"
						+ id);
            } else {
            	// For example, if the parsed id is 0, only the flag changes and the stored score
            	// id stays as it was.
            	app.setScoreFlag("true");
                database.update(app);
                Logger.info("DB", "updata");
                Logger.info("DownloadUtil", app.getPackageName() + "不可获取积分");
            }
        }
    }

    @Override
    public final void processDataFail(Object data) {

    }
}
