/*
 * Forwards score events to one DevListener: addScore goes to onDevSucceed, notifyMessage to
 * onDevFailed, and onClose to onClose. Every call does nothing while no listener is set.
 */
package com.velletec.hfsdk.business.score;

import android.content.Context;

import com.velletec.hfsdk.dao.util.DevListener;

public class ScoreManager {

	private DevListener listener;

	public void setListener(DevListener listener) {
		this.listener = listener;
	}

	public void addScore(int score) {
		if (listener != null) {
			listener.onDevSucceed(score);
		}
	}

	public void notifyMessage(String message) {
		if (listener != null) {
			listener.onDevFailed(message);
		}
	}

	public void onClose(Context wall) {
		if (listener != null) {
			listener.onClose(wall);
		}
	}
}
