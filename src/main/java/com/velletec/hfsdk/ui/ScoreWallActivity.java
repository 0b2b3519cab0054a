/*
 * Hosts the score wall in a full-screen WebView with JavaScript on. It attaches JSinterface as
 * "hfsdk", sets its own WebView and Chrome clients, then loads the wall list page with the app id
 * and channel. It also serves as the static WEBButtonStatc, so download starts reported elsewhere
 * are turned into a page script on the UI thread. Back steps through the page history first, and
 * only then hands closing to ScoreSdk's score manager.
 */
package com.velletec.hfsdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velletec.hfsdk.business.WEBButtonStatc;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.SdkInitializer;
import com.velletec.hfsdk.util.UrlBuilder;

public class ScoreWallActivity extends Activity implements WEBButtonStatc {

	WebView webView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setOnKeyListener(new BackKeyListener(this));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Added before loadUrl so the page's script finds "hfsdk" on its first load.
		webView.addJavascriptInterface(new JSinterface(this), "hfsdk");
		webView.setWebViewClient(new ScoreWallWebViewClient(this));
		webView.setWebChromeClient(new ScoreWallChromeClient(this, new WebChromeClient()));
		// Static, so the most recently created wall receives onDownStart calls.
		JSinterface.webButtonStatc = this;
		setContentView(webView);
		// For app id abc and channel c1 this loads the wall list path with ?appid=abc&channel=c1.
		// The app id comes from SdkInitializer.init.
		webView.loadUrl(UrlBuilder.withQuery(UrlBuilder.getBaseUrl() + UrlBuilder.getWallPath(),
				new String[] { "appid", "channel" },
				new String[] { SdkInitializer.getInstance().getAppId(), Config.channelId }));
	}

	@Override
	public void onDownStart(String appId) {
		// May be called off the main thread, so the script runs through runOnUiThread.
		runOnUiThread(new ButtonStateScript(this, appId));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// super.onBackPressed is not called, so the activity stays open unless the
			// DevListener's onClose ends it.
			ScoreSdk.scoreManager.onClose(this);
		}
	}
}
