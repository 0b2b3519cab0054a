/*
 * Runnable that calls the page's setbuttonstate JavaScript function in the activity's web view,
 * passing the stored script text followed by the value 2.
 */
package com.velletec.hfsdk.ui;

final class ButtonStateScript implements Runnable {

	final ScoreWallActivity activity;
	private final String script;

	ButtonStateScript(ScoreWallActivity a, String scriptArg) {
		this.activity = a;
		this.script = scriptArg;

	}

	@Override
	public final void run() {
		// The script text is inserted without quotes, so it must already be a valid JavaScript
		// expression.
		activity.webView.loadUrl("javascript:setbuttonstate(" + this.script
				+ ",2)");
	}
}
