/*
 * Broadcast receiver that matches an installed package against ads downloaded through DevAdsHelper
 * and moves a matched ad on to the points report. Packages that were not downloaded from an ad are
 * ignored. A matched ad is moved from the downloading map to the installed map, its install
 * notification is cleared, and DevJiFenService is started with the package name.
 */
package com.GALTARIO.cbsdk.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.GALTARIO.cbsdk.vo.DevAdsVo;

import java.util.HashMap;

/**
 * 安装监听: 下载过的广告软件装好后, 启动积分服务上报
 */
public class DevInstallGetter extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		// A package broadcast's data URI has the form package:<name>, so the scheme-specific part
		// is the bare package name.
		String pkg = intent.getData().getSchemeSpecificPart();
		// Removing rather than reading means a second broadcast for the same package finds nothing
		// and is ignored.
		DevAdsVo vo = DevConstants.SOFT_DOWNLOADING == null ? null : DevConstants.SOFT_DOWNLOADING.remove(pkg);
		if (vo == null) {
			return;
		}
		Logger.debug("DevInstallGetter", "广告软件已安装:" + pkg);
		if (DevConstants.SOFT_INSTALLED_MAP == null) {
			DevConstants.SOFT_INSTALLED_MAP = new HashMap<>();
		}
		// DevJiFenService looks the ad up here by the package extra, so this put must happen
		// before the service is started.
		DevConstants.SOFT_INSTALLED_MAP.put(pkg, vo);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(vo.getId());
		if (DevConstants.NOTIFY_ID_LIST != null) {
			// Integer.valueOf makes this call remove(Object) and drop the id value; passing an int
			// would call remove(int) and drop by position instead.
			DevConstants.NOTIFY_ID_LIST.remove(Integer.valueOf(vo.getId()));
		}
		context.startService(new Intent(context, DevJiFenService.class).putExtra("package", pkg));
	}

}
