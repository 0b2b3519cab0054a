package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ToastTask implements Runnable {

	final DevInstallGetterTask owner;
	private final String message;

	ToastTask(DevInstallGetterTask scoreCore, String message) {
		this.owner = scoreCore;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.getContext(), message, 4).show();
	}
}
