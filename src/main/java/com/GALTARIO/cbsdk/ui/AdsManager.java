/*
 * Single entry point of the ads SDK. getInstance stores the application context and the image
 * loader, and init checks the app and channel ids, starts the SDK core, starts the download
 * service on a background task and registers a package-install receiver. Banner and pop-up ads are
 * each fetched by passing a RequestVo to loadData; InteractiveAdsCallback or TableAdsCallback
 * handles the result and writes it back into this manager's fields. Much state is static and
 * shared with those helper classes, such as appContext, imageApi, downService and downConnection.
 * Call getInstance before init, and loadPopAds must succeed before showPopAds has anything to
 * show; release undoes the setup and drops the singleton.
 */
package com.GALTARIO.cbsdk.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.LinearLayout;

import com.GALTARIO.cbsdk.business.image.ImageApiProvider;
import com.GALTARIO.cbsdk.business.AsyncImageApi;
import com.GALTARIO.cbsdk.business.listener.DataListenerHolder;
import com.GALTARIO.cbsdk.dao.parser.DataParserFactory;
import com.GALTARIO.cbsdk.dao.util.DevListener;
import com.GALTARIO.cbsdk.ui.util.UiUtils;
import com.GALTARIO.cbsdk.ui.view.InteractiveAdsView;
import com.GALTARIO.cbsdk.ui.view.MiniAdsView;
import com.GALTARIO.cbsdk.ui.view.PopAdsDialog;
import com.GALTARIO.cbsdk.util.AdsConfig;
import com.GALTARIO.cbsdk.util.ConfigStore;
import com.GALTARIO.cbsdk.util.DevAdsHelper;
import com.GALTARIO.cbsdk.util.DevConstants;
import com.GALTARIO.cbsdk.util.DevInstallGetter;
import com.GALTARIO.cbsdk.util.DevJiFenService;
import com.GALTARIO.cbsdk.util.Logger;
import com.GALTARIO.cbsdk.util.MainHandler;
import com.GALTARIO.cbsdk.util.SdkCore;
import com.GALTARIO.cbsdk.util.TaskRunner;
import com.GALTARIO.cbsdk.util.UrlBuilder;
import com.GALTARIO.cbsdk.vo.AdsParamsVo;
import com.GALTARIO.cbsdk.vo.DevAdsVo;
import com.GALTARIO.cbsdk.vo.RequestVo;
import com.study.mmy.downutil.service.DownService;

import java.util.List;

/**
 * 对外提供接口
 */
public class AdsManager extends BaseAdsManager {
	
	/**
	 * Reset to zero by each init.
	 */
	public static int loadCount;
	public static String defaultTimeout = "10000";
	
	/**
	 * Set by DownServiceConnection when binding succeeds and cleared on disconnect or unbind; init
	 * starts the service only while this is null.
	 */
	public static DownService downService=null;
	
	private static SdkCore sdkCore = null;
	
	/**
	 * Created by ServiceStarter; unbindDownService can unbind only while this is non-null.
	 */
	public static ServiceConnection downConnection = null;
	
	public static boolean adsEnabled = true;
	
	public static boolean dialogShowing = false;
	
	public static boolean bannerShowing = false;
	
	public static boolean showAds = true;
	
	public static boolean animEnabled = true; // 开启动画
	
	public static boolean popEnabled = true; // 开启插屏广告
	
	public static int retryCount = 0;
	
	private final String tag = "AdsManager";
	
	/**
	 * 配置文件存储
	 */
	private static ConfigStore configStore = null;
	
	// 积分内部帮助类
	private DevAdsHelper pointsHelper = null;
	
	/** 侧边界面 */
	private MiniAdsView miniAdsView = null;
	
	/** 浮动/固定界面, banner*/
	InteractiveAdsView interactiveAdsView = null;
	
	// 安装监听器
	private DevInstallGetter installReceiver = null;
	
	/**
	 * Created lazily by getInstance and replaced again by init.
	 */
	public static DataListenerHolder dataListener = null;
	
	public static UiUtils uiUtils = null;	// UI相关方法类
	
	/**
	 * Context from the first getInstance call; the service, receiver and notification calls here
	 * and in ServiceStarter all go through it.
	 */
	static Context appContext = null;
	
	/**
	 * Cleared by release through clearData, so the next getInstance builds a new manager.
	 */
	private static AdsManager instance = null;
	
	// 图片处理类
	static AsyncImageApi imageApi = null;
	
	// 广告条宽度
	private int adsWidth = 0;
	private int animType = 0;
	// 广告显示条数
	private int displayCount = 0;
	private int adsPosition = 0;
	
	// 广告数据
	private AdsParamsVo adsParams = null;
	/**
	 * Published to AdsConfig.bannerParams; created lazily by showBannerAds or setAdsSize,
	 * whichever runs first.
	 */
	private AdsParamsVo bannerParams = null;
	
	// 插屏广告数据
	List popAdsList = null;
	// 插屏广告对话框
	private PopAdsDialog popDialog = null;
	
	/**
	 * Private so instances come only from getInstance.
	 */
	private AdsManager() {
	}
	
	/**
	 * Only the first call, or the first after release, records the context and image loader; later
	 * calls ignore con. The listener holder and the UiUtils singleton are recreated whenever they
	 * are missing.
	 */
	public static AdsManager getInstance(Context con) {
		if (instance == null) {
			imageApi = ImageApiProvider.getApi(con); // 图片处理类
			appContext = con;
			instance = new AdsManager();
		}
		if (dataListener == null) {
			dataListener = new DataListenerHolder();
		}
		if (UiUtils.instance == null) {
			UiUtils.instance = new UiUtils();
		}
		return instance;
	}
	
	/**
	 * 获取积分
	 */
	public int getPoints() {
		return DevAdsHelper.getInstance(appContext).queryPoints(appContext);
	}
	
	/**
	 * 积分接口回调
	 * @param listener
	 */
	public AdsManager setListener(DevListener listener) {
		dataListener.setListener(listener);
		return this;
	}
	
	/**
	 * 全局初始化接口
	 * 
	 * @param id  应用程序id
	 * @param ch 渠道id
	 */
	public AdsManager init(String id, String ch) {
		// trim() makes blank ids such as three spaces fail as well: their trimmed length is 0, so
		// this throws.
		if (id == null || id.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"userID can not be initialized with null");
		}
		if (ch == null || ch.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"channelID can not be initialized with null");
		}
		// The core is set up with the context stored by getInstance, so getInstance must have run
		// first.
		sdkCore = SdkCore.getInstance();
		sdkCore.init(appContext, id, ch);
		
		loadCount = 0;
		pointsHelper = DevAdsHelper.getInstance(appContext);
		// Any listener set before init is dropped here, so setListener must be called after init.
		dataListener = new DataListenerHolder();
		// Binding happens later on a TaskRunner thread, so downService can still be null right
		// after init returns.
		if (downService == null) {
			startDownService();
		}
		// Registering removes any receiver from an earlier init first, so calling init twice
		// leaves one receiver.
		registerInstallReceiver(); //注册安装监听
		return this;
	}
	
	/**
	 * 是否展示广告
	 */
	public AdsManager setShowAds(boolean b) {
		AdsManager.showAds = b;
		return this;
	}
	
	/**
	 * @param activity 当前的activity
	 * @param stayTime 停留时间.每个插屏窗口都有时间限制
	 */
	public void showPopAds(Activity activity, long stayTime) {
		// The first entry's image is checked because PopAdsPreloader fills images on a background
		// thread; if it is not loaded yet the call does nothing.
		if (popAdsList == null) {
			return;
		} else {
			if (((DevAdsVo)popAdsList.get(0)).getSoftPopImages() != null) {
				popDialog = new PopAdsDialog(activity, popAdsList);
				Logger.debug(tag, "开始展示插屏广告...");
				// A positive stayTime schedules PopAdsCloser on the main handler, e.g. 5000 closes
				// the dialog after 5 seconds; zero or a negative value leaves it open until
				// dismissPopAds.
				if (stayTime > 0) {
					Logger.debug(tag, "插屏广告展示时间:" + stayTime+ "毫秒");
					MainHandler.getInstance(appContext).postDelayed(new PopAdsCloser(this), stayTime);
				}
			} else {
				return;
			}
		}
	}
	
	/**
	 * @param con 上下文
	 * @param ln viewgroup，在上面加载广告banner
	 */
	public void showBannerAds(Context con, LinearLayout ln) {
		// A display count of 0 means setDisplayCount was never called, so 5 is the default.
		if (displayCount == 0) {
			displayCount = 5;
		}
		// showBannerAds and setAdsSize share this one object, so sizes set before showing are
		// kept.
		if (bannerParams == null) {
			bannerParams = new AdsParamsVo();
		}
		AdsConfig.bannerParams = bannerParams; // 创建全局变量
		requestAds(con, ln, displayCount, adsPosition, bannerParams);
	}
	
	/**
	 * Makes the layout visible first, then builds a banner request of ads type 7 with the banner
	 * parser and interactive URL; on success InteractiveAdsCallback replaces the layout's
	 * children.
	 */
	private void requestAds(Context con, LinearLayout linearLayout, int displayCount, int adsPosition, AdsParamsVo params) {
		linearLayout.setVisibility(View.VISIBLE);
		RequestVo vo = new RequestVo();
		vo.setContext(con);
		vo.setDataParser(DataParserFactory.createBannerParser());
		vo.setRequestUrl(UrlBuilder.baseUrl() + UrlBuilder.interactivePath());
		vo.setReturnedDataType(0);
		vo.setLinearLayout(linearLayout);
		vo.setAdsType(7);
		vo.setAdsParams(params);
		vo.setAdsCount(displayCount);
		loadData(vo, new InteractiveAdsCallback(this, vo));
	}
	
	/**
	 * 设置广告之尺寸、动画等属性
	 * @param width
	 * @param height
	 * @param animation
	 */
	public void setAdsSize(Integer width, Integer height, Integer animation) {
		// Writes into the shared banner params and asks an already built banner view to refresh
		// its animation.
		if (bannerParams == null) {
			bannerParams = new AdsParamsVo();
		}
		if (animation == null) {
			animType = 1;
		}
		bannerParams.setAdsWidth(width);
		bannerParams.setAdsHeight(height);
		bannerParams.setAdsAnimType(animation);
		AdsConfig.bannerParams = bannerParams; // 创建全局变量
		if (interactiveAdsView != null) {
			interactiveAdsView.setAnimiType();
		}
	}
	
	/**
	 * 设置玩家Id
	 */
	public void setPlayerId(String id) {
		// Null is stored as an empty string, so PLAYER_ID is never null after this call.
		if (id == null) {
			DevConstants.PLAYER_ID = "";
		} else {
			DevConstants.PLAYER_ID = id;
		}
	}
	
	/**
	 * 释放全部资源
	 */
	public void release() {
		releaseResources(appContext);
	}
	
	/**
	 * 释放各个资源
	 * @param con Context
	 */
	private void releaseResources(Context con) {
		// Steps run in order: download service, install receiver, points service, shared soft
		// data, then this manager's fields. An exception skips the remaining steps and is only
		// logged.
		try {
			Logger.debug(tag, "释放资源");
			unbindDownService(con);
			unregisterInstallReceiver(con);
			// 停止积分服务
			stopJiFenService();
			clearSoftData();
			clearData();
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}
	
	/**
	 * Nulling the field makes a second call do nothing, since Android throws when unregistering a
	 * receiver that is not registered.
	 */
	private void unregisterInstallReceiver(Context con) {
		if (installReceiver != null) {
			con.unregisterReceiver(installReceiver);
			installReceiver = null;
		}
	}

	/**
	 * 解绑下载服务
	 * @param con 
	 */
	private void unbindDownService(Context con) {
		try {
			// The service is released even when no connection exists; unbinding then clears both
			// static fields so a later init starts the service again.
			if (downService != null) {
				downService.release();
			}
			if (null != downConnection) {
				Logger.debug("GENotifiDownLoader", "unbindService");
				con.unbindService(downConnection);
				downConnection = null;
				downService = null;
			} else {
				Logger.debug("GENotifiDownLoader", "conn is null >>" + downConnection);
			}
		} catch (Exception ex) {
			Logger.error("GENotifiDownLoader", "conn is null >>" + downConnection);
		}
	}
	
	/**
	 * 开启下载服务
	 */
	private static void startDownService() {
		// Runs ServiceStarter on a TaskRunner thread, so the caller does not wait for the service
		// to start.
		Runnable runnable = new ServiceStarter();
		TaskRunner.getInstance().execute(runnable);
	}
	
	/**
	 * 注册安装广播
	 */
	private void registerInstallReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 优先级的级别，他会先收到广播优先处理
		// Drops the receiver from an earlier init before creating a new one.
		unregisterInstallReceiver(appContext);
		installReceiver = new DevInstallGetter();
		appContext.registerReceiver(installReceiver, filter);
	}
	
	/**
	 * 清空数据
	 */
	private void clearData() {
		// 停止线程
		TaskRunner.getInstance().cancelAll();
		// 清空引用的变量
		if (popAdsList != null) {
			popAdsList.clear();
			popAdsList = null;
		}
		//清空这个变量
		if (adsParams != null) {
			adsParams = null;
		}
		if (bannerParams != null) {
			bannerParams = null;
		}
		// With the singleton dropped, the next getInstance creates a fresh manager and takes the
		// context given then.
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * 停止积分服务
	 */
	private void stopJiFenService() {
		Intent mIntent = new Intent(appContext, DevJiFenService.class);
		appContext.stopService(mIntent);
	}
	/**
	 * 清空相关软件数据
	 */
	private void clearSoftData() {
		// Each shared collection is cleared and nulled only when it is non-empty; an empty one is
		// left in place.
		if (DevConstants.SOFT_DOWNLOADING != null
				&& DevConstants.SOFT_DOWNLOADING.size() > 0) {
			DevConstants.SOFT_DOWNLOADING.clear();
			DevConstants.SOFT_DOWNLOADING = null;
		}
		if (DevConstants.SOFT_INSTALLED_MAP != null
				&& DevConstants.SOFT_INSTALLED_MAP.size() > 0) {
			DevConstants.SOFT_INSTALLED_MAP.clear();
			DevConstants.SOFT_INSTALLED_MAP = null;
		}
		if (DevConstants.SOFT_CANT_GET_SCORE != null
				&& DevConstants.SOFT_CANT_GET_SCORE.size() > 0) {
			DevConstants.SOFT_CANT_GET_SCORE.clear();
			DevConstants.SOFT_CANT_GET_SCORE = null;
		}
		if (DevConstants.NOTIFY_ID_LIST != null
				&& DevConstants.NOTIFY_ID_LIST.size() > 0) {
			// Cancels every notification id recorded in NOTIFY_ID_LIST before dropping the list.
			NotificationManager manager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < DevConstants.NOTIFY_ID_LIST.size(); i++) { // 取消软件安装提示
				manager.cancel(DevConstants.NOTIFY_ID_LIST.get(i));
			}
			DevConstants.NOTIFY_ID_LIST.clear();
			DevConstants.NOTIFY_ID_LIST = null;
		}
	}
	
	/**
	 * 根据广告类型判断广告是否允许
	 * 
	 * 开发者进行手动控制广告显示
	 * @return boolean
	 */
	public boolean isAdsAllowed(int type) {
		return DevAdsHelper.getInstance(appContext).isAllowed(appContext, type);
	}
	
	/**
	 * 弹窗消失
	 */
	public void dismissPopAds() {
		// Called by PopAdsCloser once the stay time ends, or directly by the app; nulling
		// popDialog makes a later call do nothing.
		if (popDialog != null) {
			popDialog.dismiss();
			popDialog = null;
			Logger.debug(tag, "关闭插屏广告");
		}
	}
	
	/**
	 * 设置广告显示条数
	 * @param count
	 */
	public void setDisplayCount(int count) {
		// Clamps to the range 1 to 15: 20 becomes 15, while 0 or -3 becomes 1, so showBannerAds
		// never sees 0 after this call.
		if (count > 15) {
			count = 15;
		} else if (count <= 0) {
			count = 1;
		}
		displayCount = count;		
	}
	
	/**
	 * 加载插屏广告
	 * @param con
	 */
	public void loadPopAds(Context con) {
		// Requests pop-up ads of type 1 without touching any view; TableAdsCallback stores the
		// list and starts preloading its images, after which showPopAds can display them.
		RequestVo vo = new RequestVo();
		vo.setContext(con);
		vo.setDataParser(DataParserFactory.createPopParser());
		vo.setRequestUrl(UrlBuilder.baseUrl() + UrlBuilder.popPath());
		vo.setAdsType(1);
		vo.setReturnedDataType(0);
		loadData(vo, new TableAdsCallback(this));
	}
	
}
