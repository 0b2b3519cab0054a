/*
 * Downloads one task's file in parallel byte ranges and waits for all of them. run asks the server
 * for the content length, splits it into THREAD_COUNT ranges, and starts each range from the later
 * of its own start and the position saved in DownloadDb, which is how an interrupted download
 * resumes. A DownloadThread is created for each unfinished range, all are submitted to the
 * manager's executor, and run blocks until they end, then records DONE or FAILED. stop pauses
 * every thread, leaving saved positions in place for a later run.
 */
package com.study.mmy.downutil.download;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import com.study.mmy.downutil.bean.DownloadTask;

/**
 * 一个任务的分段下载：取文件大小，分成 getThreadCount() 段，每段一个 DownloadThread，从保存的位置续传
 */
public class DownloadController {

	private static final String TAG = "DownloadController";
	private static final int THREAD_COUNT = 3;

	final DownloadDb downloadDb;
	private final DownloadManager2 manager;
	private final DownloadTask task;
	private final String url;
	/**
	 * Copy-on-write so stop can iterate from another thread while run is still adding threads.
	 */
	private final List<DownloadThread> threads = new CopyOnWriteArrayList<DownloadThread>();
	/**
	 * Volatile because stop is called from a different thread than run.
	 */
	private volatile boolean stopped = false;

	DownloadController(DownloadManager2 manager, DownloadTask task, String url) {
		this.manager = manager;
		this.task = task;
		this.url = url;
		downloadDb = manager.downloadDb;
	}

	void log(String s) {
		LogUtil.d(TAG, s);
	}

	void logException(Throwable e) {
		LogUtil.e(TAG, Log.getStackTraceString(e));
	}

	public DownloadTask getTask() {
		return task;
	}

	public int getThreadCount() {
		return THREAD_COUNT;
	}

	/** 重定向后的地址仍是同一个文件（文件名相同）才可用 */
	boolean checkRedirectUrl(String redirectUrl) {
		// Compares only the last path segment; for example, .../a/app.apk redirected to
		// .../b/app.apk passes, while a redirect to .../b/other.apk does not.
		return Objects.equals(Uri.parse(redirectUrl).getLastPathSegment(), Uri.parse(url).getLastPathSegment());
	}

	/** 暂停各线程，已保存的位置留作续传 */
	void stop() {
		// Set before pausing, so threads that run creates after this point start paused too.
		stopped = true;
		for (DownloadThread thread : threads) {
			thread.setPause(true);
		}
	}

	/** 下载，并在数据库中标记完成或失败；各段都写完时返回 true */
	boolean run() {
		boolean success = false;
		task.setErrorCode(0);
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// A separate connection is used only to read the header, and getContentLengthLong
			// returns -1 when the server gives no length.
			long length = conn.getContentLengthLong();
			conn.disconnect();
			log(task.getId() + " 文件大小 " + length);
			if (length <= 0) {
				task.setErrorCode(2011);
				task.setErrorMessage("无法获取文件大小：" + url);
			} else {
				// Ceiling division; for example, length 10 gives block 4 and ranges 0-3, 4-7 and
				// 8-9.
				long block = (length + THREAD_COUNT - 1) / THREAD_COUNT;
				for (int i = 0; i < THREAD_COUNT; i++) {
					// getThreadPosition returns -1 when nothing is saved, so max falls back to the
					// range start; a saved 6 for range 1 (4-7) resumes at 6.
					long start = Math.max(i * block, downloadDb.getThreadPosition(task.getId(), task.getUrl(), i));
					// The last range is clipped to the file; for example, length 2 gives block 1,
					// and range 2 gets start 2 and end 1, so it is skipped.
					long end = Math.min((i + 1) * block, length) - 1;
					// 保存的位置已过段尾：这段已完成
					if (start <= end) {
						DownloadThread thread = new DownloadThread(this, manager, task, true, i, u, task.getFile(),
								start, end, start);
						threads.add(thread);
						// Covers a stop that arrives while threads are being created, which the
						// loop in stop would otherwise miss.
						if (stopped) {
							thread.setPause(true);
						}
					}
				}
				List<Future<?>> futures = new ArrayList<Future<?>>();
				for (DownloadThread thread : threads) {
					futures.add(manager.executor.submit(thread));
				}
				for (Future<?> future : futures) {
					// get blocks until each thread ends; an exception thrown inside a thread
					// arrives as ExecutionException, is caught below, and leaves success false.
					future.get();
				}
				success = true;
				for (DownloadThread thread : threads) {
					// A range counts as done only once its current position has passed its end
					// byte; ranges skipped above create no thread and are not checked.
					success &= thread.getCurLocation() > thread.getEndPosition();
				}
			}
		} catch (Exception e) {
			logException(e);
			task.setErrorMessage(String.valueOf(e));
		}
		// Runs after both success and failure, and DONE also clears the saved positions, so a
		// later run starts afresh.
		downloadDb.updateState(success ? DownloadDb.DONE : DownloadDb.FAILED, task.getId(), task.getUrl());
		log(task.getId() + (success ? " 下载完成" : " 下载失败 " + task.getErrorCode() + " " + task.getErrorMessage()));
		return success;
	}
}
