/*
 * Chrome client for the score wall web view. It wraps a given WebChromeClient through
 * ScoreWallChromeBase, keeps the owning activity, and passes progress updates to the base class
 * unchanged.
 */
package com.velletec.hfsdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ScoreWallChromeClient extends ScoreWallChromeBase {

	final ScoreWallActivity activity;

	ScoreWallChromeClient(ScoreWallActivity a, WebChromeClient client) {
		super(client);
		activity = a;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}
