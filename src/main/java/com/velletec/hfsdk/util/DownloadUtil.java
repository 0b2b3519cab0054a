/*
 * Starts APK downloads through the system DownloadManager. download registers a
 * DownloadCompleteReceiver for completion broadcasts, enqueues the app's download URL into the
 * public Downloads directory as the package name plus .apk, and records the download id against
 * the APK path and app id. The receiver, path and id fields are static, so every instance shares
 * them and each download overwrites them. createInstallIntent builds a view intent for an APK
 * file.
 */
package com.velletec.hfsdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.velletec.hfsdk.model.AppRecord;
import com.velletec.hfsdk.business.WEBButtonStatc;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DownloadUtil {

	public Context context;
	public static WEBButtonStatc buttonCallback;

	public DownloadUtil(Context context) {
		this.context = context;
	}

	private static DownloadManager downloadManager;
	
	/**
	 * Raw map from the boxed Long download id to a two-element array holding the APK path and the
	 * app id.
	 */
	static Map downloadMap = new HashMap();
	
	static BroadcastReceiver receiver;
	
	static String apkPath;
	
	private static long downloadId;

	public Intent createInstallIntent(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	public void download(AppRecord app, String path) {
		// A new receiver is registered on every call, and the static field keeps only the latest
		// one.
		receiver = new DownloadCompleteReceiver(this);
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		File dir = new File(Config.downloadDir);
		if (!dir.exists()) {
			// mkdir creates only the last folder, so the parent of Config.downloadDir must already
			// exist.
			dir.mkdir();
		}
		// Percent escapes in the name are decoded, and a plus sign becomes a space; for example,
		// com.a%2Eb becomes com.a.b.apk.
		String fileName = URLDecoder.decode(app.getPackageName() + ".apk");
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.getDownloadUrl()));
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		apkPath = Config.downloadDir + "/" + fileName;
		downloadId = downloadManager.enqueue(request);
		// 下载id -> {apk路径, appId}
		String[] item = { apkPath, app.getAppId() };
		downloadMap.put(downloadId, item);
	}
	
}
