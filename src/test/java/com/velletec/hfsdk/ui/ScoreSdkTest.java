/*
 * Exercises the offer-wall SDK inside the whois app against the StubServer's wall answers. Each
 * test opens MainActivity through AppStart and gets its ScoreSdk, and wall() reaches the
 * ScoreWallActivity by clicking the offers button. As a DevListener, the test stores scores as
 * Integer and failure messages as String, which until() checks. Offers are tapped, installed or
 * brought to the front through AppStart's helpers.
 */
package com.velletec.hfsdk.ui;

import static com.mj.whois.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;

import com.mj.whois.AppStart;
import com.mj.whois.R;
import com.mj.whois.activity.MainActivity;
import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.dao.util.DevListener;
import com.velletec.hfsdk.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ScoreSdkTest implements DevListener {
	private final Vector<Object> events = new Vector<>();
	private MainActivity main;
	private ScoreSdk sdk;

	@Before
	public void open() throws Exception {
		main = AppStart.open();
		sdk = ScoreSdk.getInstance(main);
	}

	@After
	public void close() {
		AppStart.close();
	}

	public void onDevSucceed(int score) {
		events.add(score);
	}

	public void onDevFailed(String message) {
		events.add(message);
	}

	public void onClose(Context wall) {
	}

	private ScoreWallActivity wall() throws Exception {
		main.findViewById(R.id.appOffersButton).performClick();
		settle();
		return (ScoreWallActivity) top();
	}

	@Test
	public void initRejectsBlankIds() {
		assertThrows(IllegalArgumentException.class, () -> sdk.init(" ", "c"));
		assertThrows(IllegalArgumentException.class, () -> sdk.init("APP7", null));
		sdk.setChannel(null);
		assertEquals("", Config.channelId);
	}

	@Test
	public void scoreDefaultOnceAddConsume() {
		assertThrows(IllegalArgumentException.class, () -> sdk.setDefaultScore(-1));
		sdk.setDefaultScore(5);
		// The score stays 100 after setDefaultScore(5). Then 100 + 20 = 120 and 120 - 70 = 50; 51
		// is more than 50, so that consume fails and the score stays 50.
		assertEquals(100, sdk.getScore());
		assertTrue(sdk.addScore(20));
		assertTrue(sdk.consumeScore(70));
		assertFalse(sdk.consumeScore(51));
		assertEquals(50, sdk.getScore());
	}

	@Test
	public void wallLoadsFallsBackAndCloses() throws Exception {
		ScoreWallActivity wall = wall();
		String url = shadowOf(wall.webView).getLastLoadedUrl();
		assertEquals("http://wall.hfsdk.net/wall/list?appid=YOUR_APP_ID&channel=" + Uri.encode("木蚂蚁"), url);
		assertTrue(ShadowDialog.getShownDialogs().contains(wall.progressDialog));
		assertFalse(wall.progressDialog.isShowing());
		// A load error must swap in the bundled asset page, and back must then return to
		// MainActivity.
		shadowOf(wall.webView).getWebViewClient().onReceivedError(wall.webView, -2, "down", url);
		assertEquals("file:///android_asset/index.html", shadowOf(wall.webView).getLastLoadedUrl());
		wall.onBackPressed();
		settle();
		assertSame(main, top());
	}

	@Test
	public void offerRefusedOrDownloadedThenRunAndScored() throws Exception {
		ScoreWallActivity wall = wall();
		String pkg = "com.demo.orchard";
		// Only the quoted appId changes to "100" (recordId is an unquoted number and signId has an
		// s prefix), so the stub's /wall/check finds no offer for it. The tap must still leave
		// exactly one app row with scoreFlag 'true'.
		tapOffer(offer(1).replace("\"101\"", "\"100\""));
		assertTrue(until(() -> DatabaseUtils.queryNumEntries(DataBaseProvider.getDatabase(main).getReadableDatabase(),
				"app", "scoreFlag='true'") == 1));
		tapOffer(offer(1));
		assertTrue(until(() -> installAsked != null));
		assertEquals(101, DataBaseProvider.getDatabase(main).queryScoreId(pkg));
		assertTrue(Config.downloadedApps.containsKey(pkg));
		assertEquals("恭喜您，本次下载运行可以获取积分", ShadowToast.getTextOfLatestToast());
		// After the real offer is tapped, JavaScript must set the wall's button to state 2, and
		// the install request must point at a 50000-byte apk in the public Downloads folder.
		assertEquals("javascript:setbuttonstate(101,2)", shadowOf(wall.webView).getLastLoadedUrl());
		assertEquals("application/vnd.android.package-archive", installAsked.getType());
		assertEquals(50000, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				installAsked.getData().getLastPathSegment()).length());

		install(pkg);
		tapOffer(offer(1));
		// Only after the package counts as installed does another tap bring the score to 130.
		assertTrue(until(() -> sdk.getScore() == 130));
	}

	@Test
	public void signScoredOnceThenRefusedOrExitWarned() throws Exception {
		sdk.setListener(this);
		install("com.demo.signin");
		wall();
		tapOffer(offer(2));
		assertTrue(until(() -> events.contains(12) && sdk.getScore() == 112));
		assertEquals("恭喜您获得 12 积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		String refused = "每日签到王 的积分已经领取过了";
		// The stub keys each sign claim by path, id and sign id, so the second tap gets status 0
		// and its message, which must reach both onDevFailed and a toast.
		tapOffer(offer(2));
		assertTrue(until(() -> events.contains(refused) && refused.equals(ShadowToast.getTextOfLatestToast())));

		tapOffer(offer(2));
		settle();
		// This app comes back to the front right after the third tap, which must end in the
		// run-time toast rather than a score.
		foreground("com.mj.whois");
		assertTrue(until(() -> "运行时间不足，本次不能获取积分".equals(ShadowToast.getTextOfLatestToast())));
	}
}
