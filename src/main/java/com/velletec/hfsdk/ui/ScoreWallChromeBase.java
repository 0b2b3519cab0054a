/*
 * Forwards only progress changes to the wrapped WebChromeClient; every other callback keeps
 * WebChromeClient's default behaviour.
 */
package com.velletec.hfsdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 把进度交给另一个 WebChromeClient */
class ScoreWallChromeBase extends WebChromeClient {

	private final WebChromeClient client;

	ScoreWallChromeBase(WebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		client.onProgressChanged(view, newProgress);
	}
}
