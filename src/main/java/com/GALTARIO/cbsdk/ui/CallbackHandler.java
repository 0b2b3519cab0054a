/*
 * Handler that turns a loader message into a DataCallback call. A message with what 0, or with
 * what 1 and a null obj, becomes processDataFail. A message with what 1 and an object passes that
 * object to processDataSuccess.
 */
package com.GALTARIO.cbsdk.ui;

import android.os.Handler;
import android.os.Message;

import com.GALTARIO.cbsdk.dao.DataCallback;

final class CallbackHandler extends Handler {
	
	final BaseAdsManager manager;
	public DataCallback callback;

	public CallbackHandler(BaseAdsManager manager, DataCallback callback) {
		// super() binds to the creating thread's Looper, so callbacks run on that thread.
		super();
		this.manager = manager;
		this.callback = callback;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0: // 请求失败
				callback.processDataFail("request error");
				break;
	
			case 1: // 请求成功，可能没有数据
				Object req = msg.obj;
				if (req == null) {
					callback.processDataFail("request error");
				} else {
					callback.processDataSuccess(req);
				}
				break;
			default:
				super.handleMessage(msg);
		}
	}

}
