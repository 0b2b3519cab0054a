/*
 * Runnable that starts an app download from the score wall. It shows a toast saying whether this
 * download can earn points, reports the download start for the app id to JSinterface's shared
 * button-state listener, and hands the record to DownloadUtil to enqueue.
 */
package com.velletec.hfsdk.ui;

import android.widget.Toast;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.DownloadUtil;
import com.velletec.hfsdk.util.Logger;

final class DownloadStartTask implements Runnable {

	private final AppRecord app;
	final JSinterface jsInterface;

	DownloadStartTask(JSinterface js, AppRecord app) {
		this.jsInterface = js;
		this.app = app;
	}

	@Override
	public final void run() {
		// Points are announced only when the package is already in Config.downloadedApps and its
		// score flag is exactly "0"; both branches start the same download, and only the toast
		// text differs.
		if (Config.downloadedApps.containsKey(app.getPackageName())&&app.getScoreFlag().equals("0")) {
			Toast.makeText(jsInterface.context,
					"恭喜您，本次下载运行可以获取积分", Toast.LENGTH_LONG).show();
			JSinterface.webButtonStatc.onDownStart(app.getAppId());
			// 开启内部下载
			DownloadUtil du = new DownloadUtil(jsInterface.context);
			du.download(app, "/DownFile");
			Logger.info("js", "下载该APP" + app.getPackageName());
		} else {
			Toast.makeText(jsInterface.context, "本次下载不可获取积分", Toast.LENGTH_LONG).show();
			JSinterface.webButtonStatc.onDownStart(app.getAppId());
			// 开启内部下载
			DownloadUtil du = new DownloadUtil(jsInterface.context);
			du.download(app, "/DownFile");
			Logger.info("js", "下载该APP" + app.getPackageName());
		}
	}
}
