/*
 * Supplies the fixed base address and wall paths, and builds URLs with query pairs added in order.
 */
package com.velletec.hfsdk.util;

import android.net.Uri;

public class UrlBuilder {

	public static String getBaseUrl() {
		return "http://wall.hfsdk.net";
	}

	/** 积分id检测 */
	public static String getPath() {
		return "/wall/check";
	}

	public static String getRegularPath() {
		return "/wall/score";
	}

	public static String getSignPath() {
		return "/wall/sign";
	}

	public static String getWallPath() {
		return "/wall/list";
	}

	/** url?name=value&...（值已编码） */
	public static String withQuery(String url, String[] names, String[] values) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Pairs are taken by index up to names.length, so values needs at least as many entries.
		// appendQueryParameter encodes both sides and keeps any query already in url. For example,
		// ("/x", {a, b}, {"1 2", "3"}) gives /x?a=1%202&b=3.
		for (int i = 0; i < names.length; i++) {
			builder.appendQueryParameter(names[i], values[i]);
		}
		return builder.build().toString();
	}
}
