/*
 * Supplies the ad server's base address and the request paths appended to it.
 */
package com.GALTARIO.cbsdk.util;

public class UrlBuilder {

	public static String baseUrl() {
		return "http://ads.cbsdk.net";
	}

	public static String interactivePath() {
		return "/ads/interactive";
	}

	public static String popPath() {
		return "/ads/pop";
	}

	// 安装积分上报
	public static String reportPath() {
		// Joined to baseUrl by DevJiFenService to build the install-report URL.
		return "/ads/report";
	}

}
