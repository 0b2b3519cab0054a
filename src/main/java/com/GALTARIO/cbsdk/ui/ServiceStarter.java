/*
 * Background task from AdsManager.startDownService. It starts DownService so the service outlives
 * the binding, then binds to it through a new DownServiceConnection kept in
 * AdsManager.downConnection for unbinding later.
 */
package com.GALTARIO.cbsdk.ui;

import android.content.Context;
import android.content.Intent;

import com.study.mmy.downutil.service.DownService;

final class ServiceStarter implements Runnable {
	
	public final void run() {
		Intent intent = new Intent(AdsManager.appContext, DownService.class);
		AdsManager.appContext.startService(intent);
		AdsManager.downConnection = new DownServiceConnection(this);
		AdsManager.appContext.bindService(intent, AdsManager.downConnection, Context.BIND_AUTO_CREATE);
	}

}
