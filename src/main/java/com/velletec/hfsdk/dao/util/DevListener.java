/*
 * Receives ScoreManager's events: score earned, failure message, and the wall's Context on close.
 */
package com.velletec.hfsdk.dao.util;

import android.content.Context;

public interface DevListener {

	void onDevSucceed(int score);

	void onDevFailed(String message);

	void onClose(Context context);
}
