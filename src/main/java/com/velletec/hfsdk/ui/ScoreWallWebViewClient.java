/*
 * Web view client for the score wall. It ties the activity's progress dialog to page loads,
 * showing it when a page starts and dismissing it when the page finishes. When a page fails to
 * load, it shows the bundled index.html asset instead.
 */
package com.velletec.hfsdk.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ScoreWallWebViewClient extends WebViewClient {

	final ScoreWallActivity activity;

	ScoreWallWebViewClient(ScoreWallActivity a) {
		this.activity = a;
	}

	@Override
	public final void onPageFinished(WebView view, final String url) {
		activity.progressDialog.dismiss();
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressDialog.show();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Loading the local asset starts a new page load, so the progress dialog shows again until
		// the asset finishes.
		activity.webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The URL is loaded in the same web view, so followed links stay inside the wall.
		activity.webView.loadUrl(url);
		return super.shouldOverrideUrlLoading(view, url);
	}
}
