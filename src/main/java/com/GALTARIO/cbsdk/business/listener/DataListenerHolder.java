/*
 * Forwards points results to a listener that can be swapped in or removed, dropping events while
 * none is set.
 */
package com.GALTARIO.cbsdk.business.listener;

import com.GALTARIO.cbsdk.dao.util.DevListener;

/**
 * 把积分结果转给开发者的监听器
 */
public class DataListenerHolder implements DevListener {

	/**
	 * Null means no listener is attached; onDevSucceed and onDevFailed then do nothing.
	 */
	private DevListener listener = null;

	public void setListener(DevListener l) {
		// Passing null detaches the current listener, and a later call replaces the earlier one.
		listener = l;
	}

	public void onDevSucceed(int points) {
		// The null check lets results arrive before a listener is attached without failing.
		if (listener != null) {
			listener.onDevSucceed(points);
		}
	}

	public void onDevFailed(String message) {
		if (listener != null) {
			listener.onDevFailed(message);
		}
	}

}
