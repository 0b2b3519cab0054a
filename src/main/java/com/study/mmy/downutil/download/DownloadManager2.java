/*
 * Accepts download tasks, runs each one through a DownloadController on a cached executor, and
 * tells the task's listener once it has finished. Tasks are kept by id, listeners by task object,
 * and running controllers in a list so stop can pause them all. The executor and DownloadDb are
 * package-visible because DownloadController submits its range threads to the same executor and
 * reads and writes the same database.
 */
package com.study.mmy.downutil.download;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.study.mmy.downutil.bean.DownloadTask;

/**
 * 下载管理：持有任务，每个任务在线程池中由 DownloadController 分段下载
 */
public class DownloadManager2 {

	/** Told once a task's download has ended, done (success) or failed. */
	public interface Listener {
		void onFinished(DownloadTask task, boolean success);
	}

	final ExecutorService executor = Executors.newCachedThreadPool();
	final DownloadDb downloadDb;
	/**
	 * Keyed by task id, so adding a task whose id already exists replaces the earlier entry.
	 */
	private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
	private final Map<DownloadTask, Listener> listeners = new ConcurrentHashMap<DownloadTask, Listener>();
	/**
	 * Copy-on-write so stop can iterate while other threads add or remove controllers.
	 */
	private final List<DownloadController> running = new CopyOnWriteArrayList<DownloadController>();

	public DownloadManager2(Context context) {
		downloadDb = new DownloadDb(context);
	}

	/** 加入任务并开始下载，结束时告诉 listener（可为 null） */
	public void addTask(DownloadTask task, Listener listener) {
		tasks.put(task.getId(), task);
		if (listener != null) {
			// A null listener is not stored, since ConcurrentHashMap rejects null values.
			listeners.put(task, listener);
		}
		executor.execute(new DownloadRunnable(this, task, task.getUrl()));
	}

	void handleRunTask(DownloadTask task, String url) {
		DownloadController controller = new DownloadController(this, task, url);
		running.add(controller);
		// Blocks the current thread until every range of this task has ended.
		boolean success = controller.run();
		running.remove(controller);
		// Removing before calling means each addTask call produces at most one notification.
		Listener listener = listeners.remove(task);
		if (listener != null) {
			listener.onFinished(task, success);
		}
	}

	/** 2：最终地址不是任务的文件（被劫持）；0：是 */
	int checkHijack(String realUrl) {
		// Returns 0 if any task, not just one in particular, has exactly this URL; for example,
		// with tasks for .../a.apk and .../b.apk, a final URL of .../b.apk gives 0 and .../c.apk
		// gives 2.
		for (DownloadTask task : tasks.values()) {
			if (task.getUrl().equals(realUrl)) {
				return 0;
			}
		}
		return 2;
	}

	int getTaskCount() {
		return tasks.size();
	}

	boolean isHijackAllowed(DownloadTask task) {
		return task.isHijackAllowed();
	}

	/** 停止正在运行的下载，各线程已保存的位置留作续传 */
	public void stop() {
		// Only controllers currently running are paused; tasks still waiting in the executor are
		// not affected.
		for (DownloadController controller : running) {
			controller.stop();
		}
	}
}
