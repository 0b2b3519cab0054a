package com.velletec.hfsdk.util;

import android.os.Environment;

import com.velletec.hfsdk.model.AppRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static state shared across the SDK. channelId is set by SdkInitializer.init, and
 * the two maps are keyed by package name. downloadDir is read once, when the class is first
 * loaded.
 */
public class Config {

	public static int defaultScore;
	public static String channelId = "";
	/** 可获取积分的下载，包名 -> 应用 */
	public static Map<String, AppRecord> downloadedApps = new HashMap<String, AppRecord>();
	/** 正在计时的应用，包名 -> 应用 */
	public static Map<String, AppRecord> appRecords = new HashMap<String, AppRecord>();
	public static String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
}
