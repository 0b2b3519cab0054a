/*
 * Runnable that shows a long toast saying the run time was too short for points. A Toast needs a
 * Looper thread, so it is meant to be posted to the main thread.
 */
package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ExitPackageTask implements Runnable {

	final DevInstallGetterTask owner;

	ExitPackageTask(DevInstallGetterTask task) {
		this.owner = task;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.getContext(), "运行时间不足，本次不能获取积分", Toast.LENGTH_LONG).show();
	}
}
