/*
 * Reports an installed ad package to the server and applies the reply. onStartCommand reads the ad
 * recorded by DevInstallGetter and sends the request on a TaskRunner thread. The parsed reply is
 * posted to the main thread, where handleReport either adds the awarded points and reports
 * success, or records the package as refused and reports the server's message.
 */
package com.GALTARIO.cbsdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.GALTARIO.cbsdk.ui.AdsManager;
import com.GALTARIO.cbsdk.vo.DevAdsVo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 积分服务: 向服务器上报安装, 加上得到的积分
 */
public class DevJiFenService extends Service {

	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		final String pkg = intent.getStringExtra("package");
		// Depends on DevInstallGetter having stored the ad under this package before starting the
		// service.
		final DevAdsVo vo = DevConstants.SOFT_INSTALLED_MAP.get(pkg);
		TaskRunner.getInstance().execute(() -> {
			try {
				JSONObject json = new JSONObject(SdkCore.getInstance().request(UrlBuilder.baseUrl() + UrlBuilder.reportPath(),
						"package", pkg, "id", String.valueOf(vo.getId())));
				// The reply is handled on the main thread, so balance updates and listener calls
				// never run on the worker thread.
				MainHandler.getInstance(this).post(() -> handleReport(pkg, json));
			} catch (Exception e) {
				// A network or JSON failure is only logged: no points are added and no listener is
				// told.
				Logger.error("DevJiFenService", e);
			}
		});
		// START_NOT_STICKY keeps the system from restarting the service after it is killed, so a
		// report that is in flight at that moment is not retried.
		return START_NOT_STICKY;
	}

	private void handleReport(String pkg, JSONObject json) {
		// optInt returns 0 for a missing status, so a reply without one counts as a refusal.
		if (json.optInt("status") == 1) {
			int points = json.optInt("points");
			Logger.debug("DevJiFenService", "获得积分:" + points);
			// For example, a reply with status 1 and points 20 adds 20 to the stored balance and
			// passes 20 to the listener.
			DevAdsHelper.getInstance(this).addPoints(this, points);
			AdsManager.dataListener.onDevSucceed(points);
		} else {
			if (DevConstants.SOFT_CANT_GET_SCORE == null) {
				DevConstants.SOFT_CANT_GET_SCORE = new ArrayList<>();
			}
			// A refused package is recorded even if it is already in the list, so it can appear
			// more than once.
			DevConstants.SOFT_CANT_GET_SCORE.add(pkg);
			AdsManager.dataListener.onDevFailed(json.optString("message"));
		}
	}

}
