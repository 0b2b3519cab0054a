/*
 * Holds the app id passed to init as userId and writes the channel into Config.channelId.
 * ensureStarted throws while init has never been called, and getAppId returns null until then.
 */
package com.velletec.hfsdk.util;

import android.content.Context;

public class SdkInitializer {

	private static final SdkInitializer instance = new SdkInitializer();
	private String appId;

	public static SdkInitializer getInstance() {
		return instance;
	}

	public void init(Context context, String userId, String channelId) {
		appId = userId;
		Config.channelId = channelId;
	}

	public String getAppId() {
		return appId;
	}

	public void ensureStarted() {
		if (appId == null) {
			throw new IllegalStateException("ScoreSdk.init() was never called");
		}
	}
}
