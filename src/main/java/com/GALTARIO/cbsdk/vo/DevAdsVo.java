/*
 * One ad from the server: fixed identity and download details plus an image slot that is filled in
 * later.
 */
package com.GALTARIO.cbsdk.vo;

import android.graphics.Bitmap;

/**
 * 一条广告
 */
public class DevAdsVo {

	/**
	 * Used as the download task id, the notification id and the PendingIntent request code.
	 */
	private final int id;
	private final String name;
	private final String text;
	/**
	 * Keys the shared downloading and installed maps and names the saved APK file.
	 */
	private final String packageName;
	private final String downloadUrl;
	/**
	 * Filled from the JSON imageUrl key.
	 */
	private final String softPopImageUrl;
	// 预加载的插屏图片
	private Bitmap softPopImages = null;

	public DevAdsVo(int id, String name, String text, String packageName, String downloadUrl, String imageUrl) {
		this.id = id;
		this.name = name;
		this.text = text;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.softPopImageUrl = imageUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSoftPopImageUrl() {
		return softPopImageUrl;
	}

	public Bitmap getSoftPopImages() {
		return softPopImages;
	}

	public void setSoftPopImages(Bitmap bitmap) {
		softPopImages = bitmap;
	}

}
