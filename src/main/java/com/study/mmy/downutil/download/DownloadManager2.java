package com.study.mmy.downutil.download;

import com.study.mmy.downutil.bean.DownloadTask;

/**
 * CONTRACT SKELETON (issue 6 fills it in).
 */
public class DownloadManager2 {

	/** Told once a task's download has ended, done (success) or failed. */
	public interface Listener {
		void onFinished(DownloadTask task, boolean success);
	}
}
