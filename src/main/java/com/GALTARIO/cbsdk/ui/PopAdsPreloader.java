/*
 * Background task started by TableAdsCallback that downloads, in list order, the image of each
 * pop-up ad still lacking one and stores it on that ad, so showPopAds finds the images ready.
 */
package com.GALTARIO.cbsdk.ui;

import android.graphics.Bitmap;

import com.GALTARIO.cbsdk.util.Logger;
import com.GALTARIO.cbsdk.vo.DevAdsVo;

final class PopAdsPreloader implements Runnable {
	
	final TableAdsCallback owner;

	PopAdsPreloader(TableAdsCallback callback) {
		owner = callback;
	}

	public final void run() {
		Logger.debug("AdsManager", "开始预加载插屏广告图片");
		for (int i = 0; i < owner.manager.popAdsList.size(); i++) {
			DevAdsVo vo = (DevAdsVo) owner.manager.popAdsList.get(i);
			// Ads that already have an image are skipped, so running this again fetches only the
			// missing ones.
			if (vo.getSoftPopImages() == null) {
				Bitmap bitmap = AdsManager.imageApi.loadImageSync(vo.getSoftPopImageUrl());
				vo.setSoftPopImages(bitmap);
				Logger.debug("AdsManager", "插屏广告预加载成功:" + i);
			} else {
				Logger.debug("AdsManager", "插屏广告已加载:" + i);
			}
		}
	}

}
