/*
 * Runnable that shows the given message as a toast, using the context of its DevInstallGetterTask
 * owner.
 */
package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ToastTask implements Runnable {

	final DevInstallGetterTask owner;
	private final String message;

	ToastTask(DevInstallGetterTask task, String message) {
		this.owner = task;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.getContext(), message, 4).show();
	}
}
