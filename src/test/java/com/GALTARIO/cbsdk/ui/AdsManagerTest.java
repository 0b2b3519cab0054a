package com.GALTARIO.cbsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.GALTARIO.cbsdk.dao.DataCallback;
import com.GALTARIO.cbsdk.dao.parser.DataParserFactory;
import com.GALTARIO.cbsdk.dao.util.DevListener;
import com.GALTARIO.cbsdk.ui.view.InteractiveAdsView;
import com.GALTARIO.cbsdk.ui.view.PopAdsDialog;
import com.GALTARIO.cbsdk.util.DevConstants;
import com.GALTARIO.cbsdk.util.DevInstallGetter;
import com.GALTARIO.cbsdk.util.DevJiFenService;
import com.GALTARIO.cbsdk.util.UrlBuilder;
import com.GALTARIO.cbsdk.vo.DevAdsVo;
import com.GALTARIO.cbsdk.vo.RequestVo;
import com.study.mmy.downutil.service.DownService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object> results = new ArrayList<>(); // points or refusal messages, as the listener got them
	private AdsManager manager;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		AdsManager.downService = null;
		manager = AdsManager.getInstance(app).init("app1", "ch1");
		manager.setListener(new DevListener() {
			public void onDevSucceed(int points) {
				results.add(points);
			}

			public void onDevFailed(String message) {
				results.add(message);
			}
		});
		// the host's part: create the started DownService and let the binding connect
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Robolectric.buildService(DownService.class, shadowOf(app).getNextStartedService()).create();
		await(() -> AdsManager.downService != null);
		shadowOf(app).clearStartedServices(); // the bind's intent
	}

	@After
	public void tearDown() {
		manager.release();
		AdsManager.showAds = true;
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The host's part of an install: PACKAGE_ADDED, then the DevJiFenService it starts; waits for the listener. */
	private void install(String pkg) throws InterruptedException {
		int n = results.size();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DevJiFenService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(DevJiFenService.class, intent).create().startCommand(0, 0);
		await(() -> results.size() > n);
	}

	private boolean receiverRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.getBroadcastReceiver() instanceof DevInstallGetter);
	}

	@Test
	public void initRejectsBlankIdsBindsDownServiceAndRegistersReceiver() {
		assertThrows(IllegalArgumentException.class, () -> manager.init(" ", "ch1"));
		assertThrows(IllegalArgumentException.class, () -> manager.init("app1", null));
		assertSame(DownService.instance, AdsManager.downService);
		assertTrue(receiverRegistered());
	}

	@Test
	public void bannerShowsCountedAdsFlippingWithSetAnimationAndIsReplaced() throws Exception {
		LinearLayout layout = new LinearLayout(app);
		manager.setDisplayCount(3);
		manager.setAdsSize(300, 60, 2);
		manager.showBannerAds(app, layout);
		await(() -> manager.interactiveAdsView != null);
		InteractiveAdsView view = manager.interactiveAdsView;
		assertSame(view, layout.getChildAt(0));
		assertEquals(3, view.getChildCount());
		assertEquals("星空跑酷：下载试玩送积分", ((TextView) view.getChildAt(0)).getText().toString());
		assertEquals(300, view.getLayoutParams().width);
		assertTrue(view.isFlipping());
		assertTrue(view.getInAnimation() instanceof AnimationSet);
		manager.setAdsSize(300, 60, 1);
		assertTrue(view.getInAnimation() instanceof AlphaAnimation);
		manager.showBannerAds(app, layout);
		await(() -> manager.interactiveAdsView != view);
		assertEquals(1, layout.getChildCount());
		assertSame(manager.interactiveAdsView, layout.getChildAt(0));
	}

	@Test
	public void displayCountDefaultsToFiveAndIsAtLeastOne() throws Exception {
		LinearLayout layout = new LinearLayout(app);
		manager.showBannerAds(app, layout);
		await(() -> manager.interactiveAdsView != null);
		assertEquals(5, manager.interactiveAdsView.getChildCount());
		manager.setDisplayCount(-3);
		manager.showBannerAds(app, layout);
		await(() -> manager.interactiveAdsView.getChildCount() == 1);
	}

	@Test
	public void popAdShowsPreloadedImageAfterLoadingAndClosesAfterStayTime() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager.showPopAds(activity, 500);
		assertNull(ShadowDialog.getLatestDialog());
		manager.loadPopAds(activity);
		// all preloaded, so release meets no preloader still at work
		await(() -> manager.popAdsList != null && manager.popAdsList.stream().allMatch(vo -> ((DevAdsVo) vo).getSoftPopImages() != null));
		manager.showPopAds(activity, 500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PopAdsDialog && dialog.isShowing());
		ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertTrue(DevConstants.SOFT_DOWNLOADING.containsKey("com.demo.skyrun"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(dialog.isShowing());
		manager.showPopAds(activity, 0);
		manager.dismissPopAds();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tappedAdIsDownloadedAndItsInstallEarnsPoints() throws Exception {
		manager.setPlayerId("tap-" + System.nanoTime());
		LinearLayout layout = new LinearLayout(app);
		manager.showBannerAds(app, layout);
		await(() -> manager.interactiveAdsView != null);
		int before = manager.getPoints();
		manager.interactiveAdsView.performClick(); // the first ad: com.demo.skyrun, id 1, 10 points
		await(() -> DevConstants.NOTIFY_ID_LIST != null && DevConstants.NOTIFY_ID_LIST.contains(1));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(nm).getNotification(1));
		assertArrayEquals(StubServer.content("com.demo.skyrun.apk", 48000),
				Files.readAllBytes(new File(app.getExternalFilesDir(null), "com.demo.skyrun.apk").toPath()));
		install("com.demo.skyrun");
		assertEquals(List.of(10), results);
		assertEquals(before + 10, manager.getPoints());
		assertNull(shadowOf(nm).getNotification(1));
	}

	/** The stand-in grants an ad's points once per player: a repeat is refused, another player is granted. */
	@Test
	public void repeatedInstallIsRefusedForTheSamePlayerOnly() throws Exception {
		String player = "repeat-" + System.nanoTime();
		DevAdsVo ad = new DevAdsVo(2, "天天记账", "", "com.demo.ledger", "", "");
		for (String p : new String[] {player, player, player + "b"}) {
			manager.setPlayerId(p);
			DevConstants.SOFT_DOWNLOADING = new HashMap<>(); // the tap's part, done by hand
			DevConstants.SOFT_DOWNLOADING.put(ad.getPackageName(), ad);
			install(ad.getPackageName());
		}
		assertEquals(List.of(15, "天天记账 的积分已经领取过了", 15), results);
		assertTrue(DevConstants.SOFT_CANT_GET_SCORE.contains("com.demo.ledger"));
	}

	private final List<Object> fails = new ArrayList<>();
	private final DataCallback recorder = new DataCallback() {
		public void processDataSuccess(Object obj) {
			fail("success " + obj);
		}

		public void processDataFail(Object obj) {
			fails.add(obj);
		}
	};

	private RequestVo request(String path) {
		RequestVo vo = new RequestVo();
		vo.setContext(app);
		vo.setDataParser(DataParserFactory.createBannerParser());
		vo.setRequestUrl(UrlBuilder.baseUrl() + path);
		return vo;
	}

	@Test
	public void hiddenAdsAreNeitherRequestedNorShown() throws Exception {
		manager.setShowAds(false);
		assertFalse(manager.isAdsAllowed(7));
		LinearLayout layout = new LinearLayout(app);
		manager.showBannerAds(app, layout);
		manager.loadPopAds(app);
		manager.loadData(request(UrlBuilder.interactivePath()), recorder); // would succeed if requested
		await(() -> fails.size() == 1);
		assertEquals(0, layout.getChildCount());
		assertNull(manager.popAdsList);
	}

	@Test
	public void serverErrorAndEmptySuccessReachProcessDataFail() throws Exception {
		manager.loadData(request("/ads/none"), recorder);
		await(() -> fails.size() == 1);
		new CallbackHandler(manager, recorder).handleMessage(Message.obtain(null, 1));
		assertEquals(List.of("request error", "request error"), fails);
	}

	@Test
	public void releaseUnbindsUnregistersStopsCancelsAndClears() {
		ServiceConnection connection = AdsManager.downConnection;
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		nm.notify(7, new Notification());
		DevConstants.NOTIFY_ID_LIST = new ArrayList<>(List.of(7));
		manager.release();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
		assertFalse(receiverRegistered());
		assertEquals(DevJiFenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(nm).getNotification(7));
		assertNull(DevConstants.NOTIFY_ID_LIST);
		assertNotSame(manager, manager = AdsManager.getInstance(app));
	}
}
