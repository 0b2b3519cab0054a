/*
 * Bridge the wall page calls as "hfsdk". downloadApp turns an offer's JSON into an AppRecord and
 * looks up a stored score id. With an id, runAppFromWeb runs the app; without one, ScoreIdTask is
 * started on a new thread. runAppFromWeb launches an installed app, records it in
 * Config.appRecords and starts DetectionService for timing; for an app that isn't installed it
 * posts DownloadStartTask to the main thread. The constructor registers this instance in
 * DevInstallGetterTask's static field, so the most recently created wall's bridge wins.
 */
package com.velletec.hfsdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.velletec.hfsdk.business.WEBButtonStatc;
import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.DetectionService;
import com.velletec.hfsdk.util.DevInstallGetterTask;
import com.velletec.hfsdk.util.Logger;
import com.velletec.hfsdk.util.MainThreadHandler;

import org.json.JSONException;
import org.json.JSONObject;

/** 积分墙页面调用的 js 接口（名为 hfsdk） */
public class JSinterface {

	/**
	 * Always the ScoreWallActivity passed to the constructor, which is why getScoreDialog can cast
	 * it.
	 */
	final Context context;
	/**
	 * Static, and set by ScoreWallActivity.onCreate, so it points at the latest wall.
	 */
	static WEBButtonStatc webButtonStatc;
	boolean canGetScore;

	JSinterface(ScoreWallActivity wall) {
		this.context = wall;
		DevInstallGetterTask.jsInterface = this;
	}

	/** 页面上点了一个应用：已有积分id则运行，否则先向服务器要积分id */
	@JavascriptInterface
	public void downloadApp(String json) {
		try {
			AppRecord app = new AppRecord(new JSONObject(json));
			// The database answer replaces the record's initial -1; -1 again means no id is stored
			// for this package.
			app.setScoreId(DataBaseProvider.getDatabase(context).queryScoreId(app.getPackageName()));
			if (app.getScoreId() != -1) {
				runAppFromWeb(app);
			} else {
				// The lookup runs on its own thread so the page's JavaScript call returns at once.
				new Thread(new ScoreIdTask(this, app)).start();
			}
		} catch (JSONException e) {
			// A malformed offer is only logged: nothing runs and the page gets no answer.
			Logger.error("js", e);
		}
	}

	/** 服务器返回的积分id，0 为不可获取 */
	int analysisCheckJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// {"status":1,"scoreid":42} gives 42, and a status of 0 gives 0. A status of 1 without
			// scoreid throws and also gives 0.
			return obj.getInt("status") == 1 ? obj.getInt("scoreid") : 0;
		} catch (JSONException e) {
			Logger.error("js", e);
			return 0;
		}
	}

	/** 已安装则运行并开始计时，否则下载 */
	void runAppFromWeb(AppRecord app) {
		// Null when the package isn't installed or has no launcher activity, which leads to the
		// download path.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			// Posted to the main looper because this method runs off the main thread, either from
			// the JavaScript bridge or from ScoreIdTask's thread.
			MainThreadHandler.getInstance(context).post(new DownloadStartTask(this, app));
			return;
		}
		// Stored before launch so the watcher started below finds the record. Keyed by package, so
		// a repeat tap replaces the earlier record.
		Config.appRecords.put(app.getPackageName(), app);
		context.startActivity(launch);
		// Each start makes DetectionService replace its watcher task with a new one.
		context.startService(new Intent(context, DetectionService.class));
	}

	public void getScoreDialog(String score) {
		new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("恭喜您获得 " + score + " 积分")
				.setPositiveButton("确定", new NoOpClickListener((ScoreWallActivity) context)).show();
	}
}
