/*
 * Banner view that cycles through each ad's text every three seconds and starts a download for
 * whichever ad is showing when tapped.
 */
package com.GALTARIO.cbsdk.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.GALTARIO.cbsdk.util.AdsConfig;
import com.GALTARIO.cbsdk.util.DevAdsHelper;
import com.GALTARIO.cbsdk.vo.AdsParamsVo;
import com.GALTARIO.cbsdk.vo.DevAdsVo;

import java.util.List;

/**
 * banner: 轮流显示广告文字, 点击下载当前广告
 */
public class InteractiveAdsView extends ViewFlipper implements View.OnClickListener {

	/**
	 * Raw list whose elements are cast to DevAdsVo; its order matches the child views'.
	 */
	private final List list;

	public InteractiveAdsView(Context context, List list) {
		super(context);
		this.list = list;
		// AdsConfig.bannerParams must be set before construction, because its getters are called
		// here without a null check.
		AdsParamsVo params = AdsConfig.bannerParams;
		// A null width falls back to MATCH_PARENT and a null height to WRAP_CONTENT.
		setLayoutParams(new LinearLayout.LayoutParams(
				params.getAdsWidth() == null ? LayoutParams.MATCH_PARENT : params.getAdsWidth(),
				params.getAdsHeight() == null ? LayoutParams.WRAP_CONTENT : params.getAdsHeight()));
		// One TextView is added per ad in list order, so child index i shows list element i, which
		// onClick relies on.
		for (Object vo : list) {
			TextView text = new TextView(context);
			text.setText(((DevAdsVo) vo).getText());
			addView(text);
		}
		setAnimiType();
		setOnClickListener(this);
		// The flip interval is in milliseconds, so each ad stays on screen for three seconds.
		setFlipInterval(3000);
		startFlipping();
	}

	/**
	 * 重新读取动画类型: 2 滑动, 其余淡入淡出
	 */
	public void setAnimiType() {
		// Reads the shared config each time it is called, so calling it again applies a changed
		// animation type to this view.
		Integer type = AdsConfig.bannerParams.getAdsAnimType();
		// A null or any value other than 2 selects fade; for example, type 1 fades and type 2
		// slides.
		boolean slide = type != null && type == 2;
		setInAnimation(getContext(), slide ? android.R.anim.slide_in_left : android.R.anim.fade_in);
		setOutAnimation(getContext(), slide ? android.R.anim.slide_out_right : android.R.anim.fade_out);
	}

	public void onClick(View v) {
		// getDisplayedChild gives the index of the visible TextView, which is also that ad's index
		// in list.
		DevAdsHelper.getInstance(getContext()).download(getContext(), (DevAdsVo) list.get(getDisplayedChild()));
	}

}
