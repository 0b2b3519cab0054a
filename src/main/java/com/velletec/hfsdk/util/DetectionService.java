/*
 * Each start stops any running DevInstallGetterTask and starts a new one, with this service as its
 * context and running set first so the thread sees both. onDestroy stops the current task. The
 * service cannot be bound, and START_NOT_STICKY means the system does not restart it after the
 * process is killed.
 */
package com.velletec.hfsdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** 每次启动换上一个新的 DevInstallGetterTask，检测前台应用的运行时间 */
public class DetectionService extends Service {

	private DevInstallGetterTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (task != null) {
			// Stopping first keeps only one watcher alive, even when runAppFromWeb starts the
			// service again.
			task.stopWatching();
		}
		task = new DevInstallGetterTask();
		task.context = this;
		task.running = true;
		task.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (task != null) {
			task.stopWatching();
		}
		super.onDestroy();
	}
}
