package com.study.mmy.downutil.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.study.mmy.downutil.bean.DownloadTask;
import com.study.mmy.downutil.download.DownloadManager2;

/**
 * CONTRACT SKELETON (issue 6 fills it in): the public members below are what the ad library uses.
 */
public class DownService extends Service {

	public static DownService instance;

	/** Downloads the task's url into its file; the listener is told on a worker thread when it ends. */
	public void download(DownloadTask task, DownloadManager2.Listener listener) {
	}

	/** Stops the running downloads. */
	public void release() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
