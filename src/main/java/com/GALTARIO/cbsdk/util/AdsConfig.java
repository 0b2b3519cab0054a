/*
 * Holds banner display settings shared through a static field.
 */
package com.GALTARIO.cbsdk.util;

import com.GALTARIO.cbsdk.vo.AdsParamsVo;

public class AdsConfig {

	// banner的参数, banner界面从这里读取
	public static AdsParamsVo bannerParams = null;

}
