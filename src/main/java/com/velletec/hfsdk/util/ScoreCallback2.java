/*
 * Callback for the sign-mode score request made by DevInstallGetterTask.loadSignScore. On success
 * a non-null reply and the record's package go to handleScoreResponse; on failure the watcher loop
 * is stopped and ScoreFailToastTask is posted to the main thread.
 */
package com.velletec.hfsdk.util;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.dao.DataCallback;

final class ScoreCallback2 implements DataCallback {
	final DevInstallGetterTask owner;
	private final AppRecord record;

	public final void processDataFail(Object data) {
		String str = (String) data;
		this.owner.running = false;
		MainThreadHandler.getInstance(this.owner.getContext()).post(new ScoreFailToastTask(this, str));
	}

	public final void processDataSuccess(Object data) {
		// A null success reply is dropped and the watcher keeps running.
		if (data != null) {
			String str = (String) data;
			this.owner.handleScoreResponse(str, 0, this.record.getPackageName());
		}
	}

	ScoreCallback2(DevInstallGetterTask watcher, AppRecord appRecord) {
		this.owner = watcher;
		this.record = appRecord;
	}
}
