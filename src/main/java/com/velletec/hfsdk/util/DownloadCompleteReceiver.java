package com.velletec.hfsdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * On a DownloadManager completion broadcast, removes the download id from
 * DownloadUtil.downloadMap. For a known id it opens the install intent for the file at the entry's
 * first element. Unknown ids are ignored, and because the entry is removed, a repeated broadcast
 * for the same id starts nothing.
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {

	private final DownloadUtil util;

	DownloadCompleteReceiver(DownloadUtil util) {
		this.util = util;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		String[] item = (String[]) DownloadUtil.downloadMap.remove(id);
		if (item != null) {
			// Started through util.context, not the receiving context.
			util.context.startActivity(util.createInstallIntent(new File(item[0])));
		}
	}
}
