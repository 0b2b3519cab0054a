/*
 * Banner settings in which every field may be null to mean "use the default".
 */
package com.GALTARIO.cbsdk.vo;

/**
 * banner的宽、高、动画类型
 */
public class AdsParamsVo {

	/**
	 * Null means MATCH_PARENT in InteractiveAdsView; adsHeight null means WRAP_CONTENT.
	 */
	private Integer adsWidth;
	private Integer adsHeight;
	/**
	 * 2 selects slide animations in InteractiveAdsView; any other value, or null, selects fade.
	 */
	private Integer adsAnimType;

	public Integer getAdsWidth() {
		return adsWidth;
	}

	public void setAdsWidth(Integer width) {
		adsWidth = width;
	}

	public Integer getAdsHeight() {
		return adsHeight;
	}

	public void setAdsHeight(Integer height) {
		adsHeight = height;
	}

	public Integer getAdsAnimType() {
		return adsAnimType;
	}

	public void setAdsAnimType(Integer animType) {
		adsAnimType = animType;
	}

}
