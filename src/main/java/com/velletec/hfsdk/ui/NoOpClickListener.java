/*
 * Dialog click listener that leaves every click unhandled; it only holds the activity passed to
 * its constructor.
 */
package com.velletec.hfsdk.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	final ScoreWallActivity activity;

	NoOpClickListener(ScoreWallActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
