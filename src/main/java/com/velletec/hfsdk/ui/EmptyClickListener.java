/*
 * Dialog click listener whose onClick ignores the click; it only holds the activity passed to its
 * constructor.
 */
package com.velletec.hfsdk.ui;

import android.content.DialogInterface;

final class EmptyClickListener implements android.content.DialogInterface.OnClickListener {

	final ScoreWallActivity activity;

	EmptyClickListener(ScoreWallActivity a) {
		this.activity = a;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
