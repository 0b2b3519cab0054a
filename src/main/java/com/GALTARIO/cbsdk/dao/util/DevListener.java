/*
 * Callback that reports the outcome of awarding points.
 */
package com.GALTARIO.cbsdk.dao.util;

/**
 * 积分回调
 */
public interface DevListener {

	void onDevSucceed(int points);

	void onDevFailed(String message);

}
