/*
 * Process-wide background executor for network work, able to abandon every running task and keep
 * accepting new ones.
 */
package com.GALTARIO.cbsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class TaskRunner {

	private static TaskRunner instance = null;
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so tasks are not queued behind
	 * each other.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized TaskRunner getInstance() {
		if (instance == null) {
			instance = new TaskRunner();
		}
		return instance;
	}

	/**
	 * Synchronized with cancelAll, so a task is never handed to a pool that is mid-shutdown.
	 */
	public synchronized void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * 停止全部线程, 之后的任务进新的线程池
	 */
	public synchronized void cancelAll() {
		// shutdownNow interrupts running tasks and drops queued ones; tasks that ignore
		// interruption may still finish.
		pool.shutdownNow();
		// A fresh pool replaces the stopped one, so execute keeps working after a cancel.
		pool = Executors.newCachedThreadPool();
	}

}
