/*
 * Background thread that polls the foreground app once a second and times how long a package
 * listed in Config.appRecords stays on top. When it first sees such a package it shows the
 * record's tip, then counts seconds while the same package stays in front. At the record's
 * threshold it requests points through loadSignScore or loadRegularScore, depending on the
 * record's mode. The reply reaches handleScoreResponse through ScoreCallback2 or ScoreCallback;
 * that method adds the points to ScoreStore and stops the loop. Leaving early posts
 * ExitPackageTask, and staying past 1.5 times the threshold stops DetectionService. The callbacks
 * clear running from other threads, which is why it is volatile.
 */
package com.velletec.hfsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.DataBaseApi;
import com.velletec.hfsdk.business.WEBButtonStatc;
import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.business.data.DataRequestManager;
import com.velletec.hfsdk.ui.JSinterface;
import com.velletec.hfsdk.ui.ScoreSdk;

import org.json.JSONObject;

import java.util.List;

public class DevInstallGetterTask extends Thread {
	private String previousPackage;
	public static WEBButtonStatc webButtonStatc;
	public static JSinterface jsInterface;
	Context context;
	/**
	 * Must be true before start(), or run exits at once; the loop, stopWatching and the score
	 * callbacks clear it.
	 */
	volatile boolean running;
	/**
	 * seconds counts consecutive polls with the same listed package on top, and threshold is the
	 * record's required count.
	 */
	private int seconds;
	private int threshold;
	/**
	 * handled makes the tip show only once per session, watching enables the score request, and a
	 * true suspended blocks it.
	 */
	private boolean handled;
	private boolean watching;
	private boolean suspended;
	String currentPackage;

	/**
	 * Sign-mode request: posts the sign record id, do=1, the sign id and the sign interval to the
	 * sign endpoint; the reply goes to ScoreCallback2.
	 */
	private void loadSignScore(AppRecord record) {
		String url = UrlBuilder.getBaseUrl() + UrlBuilder.getSignPath();
		String[] names = new String[] { "did", "do", "signid", "signinterval" };
		String[] values = new String[4];
		values[0] = String.valueOf(record.getSignRecordId());
		values[1] = "1";
		values[2] = record.getSignId();
		values[3] = String.valueOf(record.getSignInterval());
		DataRequestManager.getInstance().loadData(this.getContext(), url, names, values, new ScoreCallback2(this, record));
	}
    final boolean handleScoreResponse(String data, int requestType, String packageName) {
    	SdkInitializer.getInstance().ensureStarted();
    	boolean result = false;
        try {
            // Empty, blank or literal "Null" replies are thrown into the catch, so they return
            // false like any parse error.
            if (data.equals("Null") || data.trim().length() <= 0 || data == null) {
            	throw new Exception("服务器返回数据为空 content:" + data);
            }
        	System.out.println("获取积分返回字符串："+data);
            JSONObject json = new JSONObject(data);
            // Status 1 means success and reads the points from "egg"; any other status passes
            // "message" to the score manager and shows it as a toast.
            switch (json.getInt("status")) {
            	case 1:
                	ScoreStore store = ScoreStore.getInstance(this.getContext());
                	Logger.debug("DevInstallGetterTask", "当前积分:" + store.getScore(this.getContext()));
                	int points = json.getInt("egg");
                	Logger.debug("DevInstallGetterTask", "要增加的积分:" + points);
                	// Only a successful add stops the loop and posts the dialog. The package is
                	// removed from Config.appRecords either way and true is returned, so it cannot
                	// be rewarded again while the map lacks it.
                	boolean added = store.addScore(this.getContext(), points);
                	if (added)
                		this.running = false;
                	Config.appRecords.remove(packageName);
                	result = true;
                	if (added) {
                		Logger.debug("DevInstallGetterTask", "增加积分后的积分:" + store.getScore(this.getContext()));
                		MainThreadHandler.getInstance(this.getContext()).post(new ScoreDialogTask(this, points));
                		break;
                	}
                	break;
			default:
				String message = json.getString("message");
				if (ScoreSdk.scoreManager!=null) {
					ScoreSdk.scoreManager.notifyMessage(message);
				}
				MainThreadHandler.getInstance(this.getContext()).post(new ToastTask(this, message));

				break;
            }
        } catch (Exception ex) {
        	Logger.error("DetectionService", ex);
        }
        return result;
    }
	/**
	 * Regular-mode request: posts the record id with do=1, and ScoreCallback also receives the
	 * database handle.
	 */
	private void loadRegularScore(AppRecord record) {
		DataBaseApi dataBase = DataBaseProvider.getDatabase(this.context);

		String recordId = String.valueOf(record.getRecordId());
		Logger.debug("DevInstallGetterTask", "正常获取积分id:" + recordId);

		String url = UrlBuilder.getBaseUrl() + UrlBuilder.getRegularPath();
		String[] names = new String[]{"did", "do"};
		String[] values = new String[]{recordId, "1"};

		DataRequestManager.getInstance().loadData(this.getContext(), url, names, values, new ScoreCallback(this, record, dataBase));
	}

	private void updateCurrentPackage() {
        // getRunningTasks(1) returns only the front task, and its top activity's package becomes
        // currentPackage.
        List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        currentPackage = taskInfo.get(0).topActivity.getPackageName();
	}


	public Context getContext() {
		return this.context;
	}

	public void stopWatching() {
		this.running = false;
	}

	public void run() {
		while (this.running) {
			try {
				updateCurrentPackage();
				// First poll with a listed package in front: timing restarts from zero, the
				// record's threshold is loaded and its tip is shown once.
				if ((currentPackage != null) && (!currentPackage.equals("")) && (!this.handled) && (Config.appRecords.containsKey(currentPackage))) {
					this.handled = true;
					this.watching = true;
					this.seconds = 0;
					this.threshold = Integer.valueOf(Config.appRecords.get(currentPackage).getThreshold()).intValue();
					String tip = Config.appRecords.get(currentPackage).getTip();
					MainThreadHandler.getInstance(this.context).post(new ScoreToastTask(this, tip));
				} else if ((currentPackage != null) && (this.previousPackage != null) && (Config.appRecords.containsKey(currentPackage)) && (this.previousPackage.equals(currentPackage))) {
					this.seconds += 1;
					Logger.debug("DevInstallGetterTask", currentPackage + "已打开" + this.seconds + "秒");
				} else {
					if (!currentPackage.equals(this.previousPackage)) {
						if ((Config.appRecords.containsKey(this.previousPackage)) && (this.seconds < this.threshold)) {
							MainThreadHandler.getInstance(this.getContext()).post(new ExitPackageTask(this));
						}
					}
					this.seconds = 0;
					this.running = false;
					this.handled = false;
				}
				// This poll's package is kept for the comparison on the next poll.
				this.previousPackage = currentPackage;
				// The request fires only on the exact poll where seconds equals threshold, never
				// for this app's own package; mode "1" uses the sign request and any other mode
				// the regular one.
				if ((this.seconds == this.threshold)
						&& (currentPackage != null)
						&& (!currentPackage.equals(this.context.getPackageName()))
						&& (this.watching)
						&& (!this.suspended)) {
					AppRecord record = Config.appRecords.get(currentPackage);
					if (record.getMode().equals("1")) {
						this.loadSignScore(record);
					} else {
						this.loadRegularScore(record);
					}
				} else if ((currentPackage!=null) && (this.seconds > this.threshold * 1.5D)){
					// Watched far past the threshold: give up and stop the detection service
					this.seconds = 0;
					this.running = false;
					Logger.debug("DevInstallGetterTask", "TMD一分钟啦");
					this.context.stopService(new Intent(this.context, DetectionService.class));
				}
				Thread.sleep(1000L);
			} catch (Exception ex) {
				Logger.error("DevInstallGetterTask", ex);
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
				}
			}
		}
	}
}
