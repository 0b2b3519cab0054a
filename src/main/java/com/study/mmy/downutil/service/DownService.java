/*
 * Android service that owns a DownloadManager2 and exposes itself through a static field, so code
 * in the same process calls download directly.
 */
package com.study.mmy.downutil.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.study.mmy.downutil.bean.DownloadTask;
import com.study.mmy.downutil.download.DownloadManager2;

/**
 * 下载服务：绑定后通过 instance 使用，下载交给 DownloadManager2
 */
public class DownService extends Service {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	public static DownService instance;

	private DownloadManager2 manager;

	@Override
	public void onCreate() {
		super.onCreate();
		manager = new DownloadManager2(this);
		instance = this;
	}

	/** Downloads the task's url into its file; the listener is told on a worker thread when it ends. */
	public void download(DownloadTask task, DownloadManager2.Listener listener) {
		manager.addTask(task, listener);
	}

	/** Stops the running downloads. */
	public void release() {
		manager.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A plain Binder carries no interface; binding only keeps the service alive, and calls go
		// through instance.
		return new Binder();
	}

	@Override
	public void onDestroy() {
		// Pauses running downloads before the reference is cleared, which leaves their saved
		// positions for a later resume.
		release();
		instance = null;
		super.onDestroy();
	}
}
