/*
 * Receives the parsed pop-up ads requested by loadPopAds. On success it stores the list in the
 * manager, replacing any earlier list, and hands image loading to PopAdsPreloader on TaskRunner so
 * this callback returns without waiting for downloads. Failure is only logged.
 */
package com.GALTARIO.cbsdk.ui;

import com.GALTARIO.cbsdk.dao.DataCallback;
import com.GALTARIO.cbsdk.util.Logger;
import com.GALTARIO.cbsdk.util.TaskRunner;

import java.util.List;

final class TableAdsCallback implements DataCallback {
	
	final AdsManager manager;

	TableAdsCallback(AdsManager manager) {
		this.manager = manager;
	}

	public final void processDataFail(Object obj) {
		Logger.debug("AdsManager", "loadTableScreenAds fail");
	}

	public final void processDataSuccess(Object obj) {
		List list = (List) obj;
		Logger.debug("AdsManager", "插屏广告加载成功");
		manager.popAdsList = list;
		// 预加载广告图片
		Runnable runnable = new PopAdsPreloader(this);
		TaskRunner.getInstance().execute(runnable);
	}

}
