/*
 * Receives the parsed banner ads for one requestAds call. On success it replaces the request's
 * layout contents with a new InteractiveAdsView built from the list, and stores that view in the
 * manager so setAdsSize can update its animation. Failure is only logged and leaves the layout
 * visible but unchanged.
 */
package com.GALTARIO.cbsdk.ui;

import com.GALTARIO.cbsdk.dao.DataCallback;
import com.GALTARIO.cbsdk.ui.view.InteractiveAdsView;
import com.GALTARIO.cbsdk.util.Logger;
import com.GALTARIO.cbsdk.vo.RequestVo;

import java.util.List;

final class InteractiveAdsCallback implements DataCallback {
	
	final AdsManager manager;
	private final RequestVo request;

	InteractiveAdsCallback(AdsManager manager, RequestVo vo) {
		this.manager = manager;
		request = vo;
	}

	public final void processDataFail(Object obj) {
		Logger.debug("AdsManager", "loadInteractiveAds fail");
	}

	public final void processDataSuccess(Object obj) {
		List list = (List) obj;
		Logger.debug("AdsManager", "交互广告加载成功");
		request.getLinearLayout().removeAllViews();
		manager.interactiveAdsView = new InteractiveAdsView(request.getContext(), list);
		request.getLinearLayout().addView(manager.interactiveAdsView);
	}

}
