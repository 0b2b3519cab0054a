package com.velletec.hfsdk.util;

import android.widget.Toast;

final class ToastTask implements Runnable {

	final ScoreCore owner;
	private final String message;

	ToastTask(ScoreCore scoreCore, String message) {
		this.owner = scoreCore;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(owner.getContext(), message, 4).show();
	}
}
