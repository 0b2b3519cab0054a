/*
 * Dialog that shows the first ad's preloaded image and starts that ad's download when the image is
 * tapped.
 */
package com.GALTARIO.cbsdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.GALTARIO.cbsdk.util.DevAdsHelper;
import com.GALTARIO.cbsdk.vo.DevAdsVo;

import java.util.List;

/**
 * 插屏广告: 显示第一条广告的图片, 点击下载
 */
public class PopAdsDialog extends Dialog implements View.OnClickListener {

	private final DevAdsVo ads;

	public PopAdsDialog(Activity activity, List list) {
		super(activity);
		// Only element 0 is used, so the list must be non-empty; get(0) on an empty list throws.
		ads = (DevAdsVo) list.get(0);
		ImageView image = new ImageView(activity);
		// If no bitmap was preloaded into the ad, the ImageView is left empty.
		image.setImageBitmap(ads.getSoftPopImages());
		image.setOnClickListener(this);
		setContentView(image);
		// Creating the dialog also shows it, so callers do not call show().
		show();
	}

	public void onClick(View v) {
		DevAdsHelper.getInstance(getContext()).download(getContext(), ads);
	}

}
