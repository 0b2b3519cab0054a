/*
 * Wraps a download task and its URL so an executor can run them: run hands both to the manager's
 * handleRunTask on the calling thread.
 */
package com.study.mmy.downutil.download;

import com.study.mmy.downutil.bean.DownloadTask;

/**
 * download task run
 */
final class DownloadRunnable implements Runnable {

    final DownloadManager2 manager;
    private final DownloadTask task;
    private final String url;

    DownloadRunnable(final DownloadManager2 manager,
                     final DownloadTask task, final String url) {
        this.manager = manager;
        this.task = task;
        this.url = url;
    }

    @Override
    public final void run() {
        manager.handleRunTask(task, url);
    }
}
