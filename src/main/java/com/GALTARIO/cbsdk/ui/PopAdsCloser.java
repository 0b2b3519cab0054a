/*
 * Delayed task from showPopAds that closes the pop-up dialog when its stay time ends.
 */
package com.GALTARIO.cbsdk.ui;

final class PopAdsCloser implements Runnable {
	
	final AdsManager manager;
	
	PopAdsCloser(AdsManager manager) {
		this.manager = manager;
	}

	public final void run() {
		manager.dismissPopAds();
	}

}
