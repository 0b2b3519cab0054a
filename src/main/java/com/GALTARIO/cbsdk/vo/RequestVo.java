/*
 * Parameter holder describing one ad request for BaseAdsManager.loadData.
 */
package com.GALTARIO.cbsdk.vo;

import android.content.Context;
import android.widget.LinearLayout;

import com.GALTARIO.cbsdk.dao.parser.DevAdsParser;

/**
 * 一次广告请求
 */
public class RequestVo {

	/**
	 * Used for the isAllowed check in loadData.
	 */
	private Context context;
	/**
	 * Parses the response body; it must be set before loadData, which calls it without a null
	 * check.
	 */
	private DevAdsParser dataParser;
	/**
	 * Base URL to which SdkCore appends the fixed and per-request parameters.
	 */
	private String requestUrl;
	private int returnedDataType;
	private LinearLayout linearLayout;
	/**
	 * Sent as the type query parameter; isAllowed receives it but does not use it.
	 */
	private int adsType;
	private AdsParamsVo adsParams;
	// 广告条数, 默认5条
	private int adsCount = 5;

	public Context getContext() {
		return context;
	}

	public void setContext(Context con) {
		context = con;
	}

	public DevAdsParser getDataParser() {
		return dataParser;
	}

	public void setDataParser(DevAdsParser parser) {
		dataParser = parser;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String url) {
		requestUrl = url;
	}

	public void setReturnedDataType(int type) {
		returnedDataType = type;
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout layout) {
		linearLayout = layout;
	}

	public int getAdsType() {
		return adsType;
	}

	public void setAdsType(int type) {
		adsType = type;
	}

	public void setAdsParams(AdsParamsVo params) {
		adsParams = params;
	}

	public int getAdsCount() {
		return adsCount;
	}

	public void setAdsCount(int count) {
		adsCount = count;
	}

}
