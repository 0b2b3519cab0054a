/*
 * Dialog key listener that reports the first Back key press as handled, so the dialog it is
 * attached to is not closed by Back; repeated Back events and all other keys pass through
 * unhandled.
 */
package com.velletec.hfsdk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	final ScoreWallActivity activity;

	BackKeyListener(ScoreWallActivity a) {
		this.activity = a;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
							   KeyEvent event) {
		return ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0);
	}
}
