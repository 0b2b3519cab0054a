/*
 * Main-thread runnable that shows a listed record's tip as a toast when DevInstallGetterTask first
 * sees its package in front. It looks up the mode with the watcher's currentPackage at the time it
 * runs.
 */
package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ScoreToastTask implements Runnable {
	final DevInstallGetterTask owner;
	private final String message;

	@Override
	public final void run() {
		// A bare "0" for a record in mode "0" is shown as the run-time hint instead
		if (message.trim().equals("0") && Config.appRecords.get(this.owner.currentPackage).getMode().equals("0"))
			Toast.makeText(this.owner.context, "本次运行 3 分钟，可获取积分", 2).show();
		else
			Toast.makeText(this.owner.context, message, 2).show();
	}

	ScoreToastTask(DevInstallGetterTask watcher, String message) {
		this.owner = watcher;
		this.message = message;
	}
}
