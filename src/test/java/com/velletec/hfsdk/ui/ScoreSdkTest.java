package com.velletec.hfsdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.dao.util.DevListener;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.DetectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreSdkTest implements DevListener {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Activity host;
	private ScoreSdk sdk;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// 单例持有上一个测试的 context
		for (Field f : new Field[] { ScoreSdk.class.getDeclaredField("instance"),
				DataBaseProvider.class.getDeclaredField("database") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		host = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = ScoreSdk.getInstance(host).init("APP7", "wall-test");
		sdk.setListener(this);
	}

	public void onDevSucceed(int score) {
		events.add("succeed " + score);
	}

	public void onDevFailed(String message) {
		events.add("failed " + message);
	}

	public void onClose(Context context) {
		events.add("close " + context.getClass().getSimpleName());
	}

	@Test
	public void initRejectsBlankIdsAndNullChannelIsEmpty() {
		for (String[] ids : new String[][] { { " ", "c" }, { "APP7", null } }) {
			try {
				sdk.init(ids[0], ids[1]);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		sdk.setChannel(null);
		assertEquals("", Config.channelId);
	}

	@Test
	public void defaultScoreOnlyOnceThenAddAndConsume() {
		try {
			sdk.setDefaultScore(-1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		sdk.setDefaultScore(100);
		sdk.setDefaultScore(5);
		assertEquals(100, sdk.getScore());
		assertTrue(sdk.addScore(20));
		assertTrue(sdk.consumeScore(70));
		assertFalse(sdk.consumeScore(51));
		assertEquals(50, sdk.getScore());
	}

	@Test
	public void wallLoadsShowsProgressFallsBackAndClosesOnBack() {
		ScoreWallActivity wall = openWall();
		ShadowWebView web = shadowOf(wall.webView);
		String url = web.getLastLoadedUrl();
		assertEquals("http://wall.hfsdk.net/wall/list?appid=APP7&channel=wall-test", url);
		WebViewClient client = web.getWebViewClient();
		client.onPageStarted(wall.webView, url, null);
		assertTrue(wall.progressDialog.isShowing());
		client.onPageFinished(wall.webView, url);
		assertFalse(wall.progressDialog.isShowing());
		wall.onBackPressed();
		assertEquals("[close ScoreWallActivity]", events.toString());
		client.onReceivedError(wall.webView, -2, "down", url);
		assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
	}

	@Test
	public void grantedOfferDownloadsInstallsThenRunsAndScores() throws Exception {
		ScoreWallActivity wall = openWall();
		JSinterface js = jsOf(wall);
		String offer = offer(wall, "101");
		js.downloadApp(offer);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("恭喜您，本次下载运行可以获取积分", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:setbuttonstate(101,2)", shadowOf(wall.webView).getLastLoadedUrl());
		assertTrue(Config.downloadedApps.containsKey("com.demo.orchard"));
		Cursor c = ((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/apk/com.demo.orchard.apk"));
		host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
		c.close();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Download/com.demo.orchard.apk"));

		install("com.demo.orchard");
		js.downloadApp(offer);
		assertEquals("com.demo.orchard", shadowOf(host).getNextStartedActivity().getPackage());
		watch(shadowOf(host).getNextStartedService(), "com.demo.orchard", "succeed 30");
		assertEquals(30, sdk.getScore());
		assertEquals("恭喜您获得 30 积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void refusedOfferStoresScoreFlag() throws Exception {
		ScoreWallActivity wall = openWall();
		jsOf(wall).downloadApp(offer(wall, "101").replace("\"appId\":\"101\"", "\"appId\":\"100\""));
		waitFor(() -> DatabaseUtils.queryNumEntries(DataBaseProvider.getDatabase(host).getReadableDatabase(), "app",
				"packageName='com.demo.orchard' AND scoreId=-1 AND scoreFlag='true'") == 1);
		assertEquals(0, shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void installedSignOfferScoresOnceThenRefusesAndEarlyExitWarns() throws Exception {
		install("com.demo.signin");
		ScoreWallActivity wall = openWall();
		JSinterface js = jsOf(wall);
		String offer = offer(wall, "102");
		js.downloadApp(offer);
		waitFor(() -> shadowOf(host).peekNextStartedService() != null);
		watch(shadowOf(host).getNextStartedService(), "com.demo.signin", "succeed 12");
		assertEquals(12, sdk.getScore());
		assertEquals("恭喜您获得 12 积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		js.downloadApp(offer);
		Intent service = shadowOf(host).getNextStartedService();
		watch(service, "com.demo.signin", "failed 每日签到王 的积分已经领取过了");
		waitFor(() -> "每日签到王 的积分已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, sdk.getScore());

		int toasts = ShadowToast.shownToastCount();
		ServiceController<DetectionService> watcher = Robolectric.buildService(DetectionService.class, service).create().startCommand(0, 0);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		foreground("com.mj.whois");
		waitFor(() -> "运行时间不足，本次不能获取积分".equals(ShadowToast.getTextOfLatestToast()));
		watcher.destroy();
	}

	private ScoreWallActivity openWall() {
		sdk.openScoreWall();
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(ScoreWallActivity.class, intent).setup().get();
	}

	private static JSinterface jsOf(ScoreWallActivity wall) {
		return (JSinterface) shadowOf(wall.webView).getJavascriptInterface("hfsdk");
	}

	/** 页面上该应用按钮的 data-offer */
	private static String offer(ScoreWallActivity wall, String appId) throws Exception {
		try (InputStream in = new URL(shadowOf(wall.webView).getLastLoadedUrl()).openStream()) {
			Matcher m = Pattern.compile("data-offer='([^']*)'").matcher(new String(in.readAllBytes(), "UTF-8"));
			while (m.find()) {
				if (m.group(1).contains("\"appId\":\"" + appId + "\"")) {
					return m.group(1);
				}
			}
		}
		throw new AssertionError("no offer " + appId);
	}

	private void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private void foreground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** 前台为 pkg 时运行检测服务，直到监听收到 event */
	private void watch(Intent service, String pkg, String event) throws Exception {
		assertEquals(DetectionService.class.getName(), service.getComponent().getClassName());
		foreground(pkg);
		ServiceController<DetectionService> watcher = Robolectric.buildService(DetectionService.class, service).create().startCommand(0, 0);
		waitFor(() -> events.contains(event));
		watcher.destroy();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
