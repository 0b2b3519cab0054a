/*
 * Loads ad data off the calling thread and hands the result back through a CallbackHandler.
 */
package com.GALTARIO.cbsdk.ui;

import android.os.Message;

import com.GALTARIO.cbsdk.dao.DataCallback;
import com.GALTARIO.cbsdk.util.DevAdsHelper;
import com.GALTARIO.cbsdk.util.Logger;
import com.GALTARIO.cbsdk.util.SdkCore;
import com.GALTARIO.cbsdk.util.TaskRunner;
import com.GALTARIO.cbsdk.vo.RequestVo;

public class BaseAdsManager {

	/**
	 * 后台请求广告数据, 结果经CallbackHandler交回调用线程: what=1 广告列表, what=0 失败或不允许
	 */
	protected void loadData(final RequestVo vo, DataCallback callback) {
		// The handler is built before the task is queued, so the background task posts to a
		// handler that already exists.
		final CallbackHandler handler = new CallbackHandler(this, callback);
		TaskRunner.getInstance().execute(() -> {
			// The message starts as what=0 with no obj, so every path that does not succeed,
			// whether ads are not allowed or an exception occurs, still sends a failure.
			Message msg = handler.obtainMessage(0);
			try {
				if (DevAdsHelper.getInstance(vo.getContext()).isAllowed(vo.getContext(), vo.getAdsType())) {
					// The server is sent the ad type and count as query parameters, and the
					// parser's list becomes the message payload.
					msg.obj = vo.getDataParser().parse(SdkCore.getInstance().request(vo.getRequestUrl(),
							"type", String.valueOf(vo.getAdsType()), "count", String.valueOf(vo.getAdsCount())));
					msg.what = 1;
				}
			} catch (Exception e) {
				Logger.error("BaseAdsManager", e);
			}
			// Exactly one message is sent per load, whatever the outcome.
			handler.sendMessage(msg);
		});
	}

}
