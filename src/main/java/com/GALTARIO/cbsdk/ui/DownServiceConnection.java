/*
 * Connection that ServiceStarter passes to bindService. On connect it ignores the binder and
 * publishes DownService's static instance into AdsManager.downService; on disconnect it clears
 * that field, so a later init starts the service again.
 */
package com.GALTARIO.cbsdk.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.GALTARIO.cbsdk.util.Logger;
import com.study.mmy.downutil.service.DownService;

final class DownServiceConnection implements ServiceConnection {
	
	final ServiceStarter starter;

	DownServiceConnection(ServiceStarter serviceStarter) {
		starter = serviceStarter;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug("DevLoader", "绑定下载服务成功");
		AdsManager.downService = DownService.instance;
	}

	public final void onServiceDisconnected(ComponentName name) {
		Logger.debug("DevLoader", "绑定下载服务失败");
		AdsManager.downService = null;
	}

}
