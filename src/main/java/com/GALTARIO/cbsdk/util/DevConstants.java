/*
 * Static collections shared between the download, install and points-report steps; callers must
 * null-check and re-create them before adding.
 */
package com.GALTARIO.cbsdk.util;

import com.GALTARIO.cbsdk.vo.DevAdsVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分流程的共享数据; AdsManager.release会把它们置null, 添加前需重建
 */
public class DevConstants {

	/**
	 * Sent by SdkCore as the player query parameter on every request.
	 */
	public static String PLAYER_ID = "";
	// 包名 -> 正在下载的广告
	public static HashMap<String, DevAdsVo> SOFT_DOWNLOADING = null;
	// 包名 -> 已安装待上报的广告
	public static HashMap<String, DevAdsVo> SOFT_INSTALLED_MAP = null;
	// 服务器拒绝给积分的包名
	public static ArrayList<String> SOFT_CANT_GET_SCORE = null;
	// 安装提示通知的id
	public static ArrayList<Integer> NOTIFY_ID_LIST = null;

}
