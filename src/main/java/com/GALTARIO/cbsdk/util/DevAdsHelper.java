/*
 * Ties together the points balance, the ad on/off check, and the path from an ad tap to an install
 * prompt. download registers the ad in DevConstants.SOFT_DOWNLOADING and hands a task to the bound
 * download service. When the service reports success, a callback posts to the main thread, which
 * raises a notification that opens the package installer. The ad's id serves as the download task
 * id, the notification id and the PendingIntent request code, and it is recorded in
 * DevConstants.NOTIFY_ID_LIST so DevInstallGetter can later cancel that notification.
 */
package com.GALTARIO.cbsdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.GALTARIO.cbsdk.ui.AdsManager;
import com.GALTARIO.cbsdk.vo.DevAdsVo;
import com.study.mmy.downutil.bean.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分内部帮助类: 积分存取, 广告开关, 点击广告后的下载与安装提示
 */
public class DevAdsHelper {

	private static DevAdsHelper instance = null;

	/**
	 * Lazily created singleton; the context argument is ignored, so all callers share one
	 * instance.
	 */
	public static synchronized DevAdsHelper getInstance(Context con) {
		if (instance == null) {
			instance = new DevAdsHelper();
		}
		return instance;
	}

	private SharedPreferences prefs(Context con) {
		// The balance lives in private SharedPreferences and survives process restarts.
		return con.getSharedPreferences("cbsdk_points", Context.MODE_PRIVATE);
	}

	public int queryPoints(Context con) {
		// Returns 0 when no points have ever been stored.
		return prefs(con).getInt("points", 0);
	}

	public synchronized void addPoints(Context con, int points) {
		// Reads then writes, so the method is synchronized to stop two calls through this instance
		// from losing an increment; for example, a balance of 10 plus 5 stores 15.
		prefs(con).edit().putInt("points", queryPoints(con) + points).apply();
	}

	public boolean isAllowed(Context con, int type) {
		// The type argument is not consulted; the single global AdsManager.showAds flag decides
		// for every ad type.
		return AdsManager.showAds;
	}

	/**
	 * 点击广告: 用下载服务下载其apk, 完成后发安装提示
	 */
	public void download(Context con, final DevAdsVo vo) {
		// Without a bound download service the tap is only logged and nothing is queued.
		if (AdsManager.downService == null) {
			Logger.debug("DevAdsHelper", "下载服务未绑定");
			return;
		}
		// The map is re-created if it is null, because release clears the shared DevConstants
		// collections.
		if (DevConstants.SOFT_DOWNLOADING == null) {
			DevConstants.SOFT_DOWNLOADING = new HashMap<>();
		}
		// Keyed by package name so the install broadcast, which carries only the package, can find
		// this ad; tapping the same ad again overwrites its entry.
		DevConstants.SOFT_DOWNLOADING.put(vo.getPackageName(), vo);
		// The application context is kept for the callback, which may run long after the tapping
		// view is gone.
		final Context app = con.getApplicationContext();
		// Saved in the app's external files directory as <packageName>.apk, so a later download of
		// the same package reuses that path.
		final File file = new File(app.getExternalFilesDir(null), vo.getPackageName() + ".apk");
		Logger.debug("DevAdsHelper", "开始下载:" + vo.getDownloadUrl());
		AdsManager.downService.download(new DownloadTask(String.valueOf(vo.getId()), vo.getDownloadUrl(), file),
				(task, success) -> {
					if (success) {
						// The download listener runs on a worker thread, so the notification work
						// is posted to the main thread; failed downloads raise no notification.
						MainHandler.getInstance(app).post(() -> notifyInstall(app, vo, file));
					}
				});
	}

	private void notifyInstall(Context con, DevAdsVo vo, File file) {
		NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent opens the saved file with the APK MIME type, and NEW_TASK is required because
		// it starts an activity from outside an activity.
		Intent install = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Using the ad id as the request code gives each ad its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its data if that id is reused.
		Notification.Builder builder = new Notification.Builder(con).setAutoCancel(true)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(vo.getName()).setContentText("下载完成, 点击安装")
				.setContentIntent(PendingIntent.getActivity(con, vo.getId(), install,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// From API 26, a notification without a channel is not shown, so the channel is created
		// each time; re-creating the same id does not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("cbsdk", "cbsdk", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("cbsdk");
		}
		// The same ad id is used here so DevInstallGetter can cancel exactly this notification
		// once the package is installed.
		manager.notify(vo.getId(), builder.build());
		if (DevConstants.NOTIFY_ID_LIST == null) {
			DevConstants.NOTIFY_ID_LIST = new ArrayList<>();
		}
		DevConstants.NOTIFY_ID_LIST.add(vo.getId());
	}

}
