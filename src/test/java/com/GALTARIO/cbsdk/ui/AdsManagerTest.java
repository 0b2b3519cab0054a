/*
 * Robolectric tests of AdsManager, run through AppStart's helpers. open starts a fresh app against
 * StubServer, until and waitFor advance the host and the main looper, and install broadcasts a
 * package as added. The test object is itself the DevListener and DataCallback, so every score,
 * message and data result lands in got in arrival order, and a test compares the whole list.
 * tearDown closes every screen and puts the static showAds flag back, because static state
 * outlives a test.
 */
package com.GALTARIO.cbsdk.ui;

import static com.GALTARIO.cbsdk.util.DevConstants.*;
import static com.mj.whois.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Message;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.GALTARIO.cbsdk.dao.DataCallback;
import com.GALTARIO.cbsdk.dao.util.DevListener;
import com.GALTARIO.cbsdk.ui.view.*;
import com.GALTARIO.cbsdk.util.*;
import com.GALTARIO.cbsdk.vo.*;
import com.mj.whois.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.*;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest implements DevListener, DataCallback {
	/**
	 * Tests note its size before an action and wait for it to grow, since callbacks arrive after
	 * the action returns.
	 */
	private final List<Object> got = new ArrayList<>();
	private Activity main;
	private AdsManager ads;
	private LinearLayout layout;
	private NotificationManager nm;

	public void onDevSucceed(int p) { got.add(p); }
	public void onDevFailed(String m) { got.add(m); }
	public void processDataSuccess(Object o) { got.add(o); }
	public void processDataFail(Object o) { got.add(o); }

	@Before
	public void setUp() throws Exception {
		main = open();
		// setListener returns the manager, so one call both keeps it and wires this test in.
		ads = AdsManager.getInstance(main).setListener(this);
		layout = main.findViewById(R.id.miniAdLinearLayout);
		nm = main.getSystemService(NotificationManager.class);
	}

	@After
	public void tearDown() {
		close();
		// Needed because hiddenAdsAreNotRequested turns ads off and the flag is static.
		AdsManager.showAds = true;
	}

	private int banner() {
		// Counts the entries inside the first child of the banner layout, the flipping ad view.
		// For example, a display count of 3 is expected to give 3.
		return ((ViewGroup) layout.getChildAt(0)).getChildCount();
	}

	private void tap() throws Exception {
		layout.getChildAt(0).performClick(); // com.demo.skyrun, id 1, 10 points
		// The tap is expected to post notification 1.
		assertTrue(until(() -> shadowOf(nm).getNotification(1) != null));
	}

	@Test
	public void initRejectsBlankIds() {
		// An app id of only blanks and a null channel are both expected to be refused.
		assertThrows(IllegalArgumentException.class, () -> ads.init(" ", "ch1"));
		assertThrows(IllegalArgumentException.class, () -> ads.init("app1", null));
	}

	@Test
	public void bannerShowsCountedAdsFlipping() throws Exception {
		ads.setDisplayCount(3);
		// The third value picks the flip animation: 2 is expected to give an AnimationSet here,
		// and 1 an AlphaAnimation below.
		ads.setAdsSize(300, 60, 2);
		ads.showBannerAds(main, layout);
		// Ads load asynchronously, so the count is polled rather than checked at once.
		assertTrue(until(() -> banner() == 3));
		var view = (InteractiveAdsView) layout.getChildAt(0);
		assertEquals("星空跑酷：下载试玩送积分", "" + ((TextView) view.getChildAt(0)).getText());
		assertEquals(300, view.getLayoutParams().width);
		assertTrue(view.isFlipping() && view.getInAnimation() instanceof AnimationSet);
		// A later size change is expected to swap the animation on the view already shown, without
		// calling showBannerAds again.
		ads.setAdsSize(300, 60, 1);
		assertTrue(view.getInAnimation() instanceof AlphaAnimation);
	}

	@Test
	public void countIsFiveByDefaultAtLeastOne() throws Exception {
		// No setDisplayCount call yet, so the banner the app puts up on open is expected to hold 5
		// ads.
		assertTrue(until(() -> banner() == 5));
		// A negative count is expected to be raised to 1.
		ads.setDisplayCount(-3);
		ads.showBannerAds(main, layout);
		assertTrue(until(() -> banner() == 1));
	}

	@Test
	public void popAdShowsForStayTime() throws Exception {
		assertNull(ShadowDialog.getLatestDialog()); // asked before loading
		// Waits until the pop list is loaded and every entry has its images, so the dialog can be
		// checked for a drawable.
		assertTrue(until(() -> ads.popAdsList != null && ads.popAdsList.stream().allMatch(v -> ((DevAdsVo) v).getSoftPopImages() != null)));
		// A stay time of 500 is expected to close the dialog on its own, which waitFor(0.5) checks
		// below.
		ads.showPopAds(main, 500);
		var dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PopAdsDialog && dialog.isShowing());
		var image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());
		// Clicking the image is expected to start the offer's download, registered in
		// SOFT_DOWNLOADING by package.
		image.performClick();
		assertTrue(SOFT_DOWNLOADING.containsKey("com.demo.skyrun"));
		waitFor(0.5);
		assertFalse(dialog.isShowing());
		// With a stay time of 0, closing is left to dismissPopAds.
		ads.showPopAds(main, 0);
		ads.dismissPopAds();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tappedAdsInstallEarnsPoints() throws Exception {
		// A new player id each run, because a second award to the same player is refused, as
		// repeatIsRefusedForSamePlayerOnly shows.
		ads.setPlayerId("tap-" + System.nanoTime());
		tap();
		// The file in the app's external files dir must match StubServer.content byte for byte.
		assertArrayEquals(StubServer.content("com.demo.skyrun.apk", 48000),
				Files.readAllBytes(main.getExternalFilesDir(null).toPath().resolve("com.demo.skyrun.apk")));
		install("com.demo.skyrun");
		// Installing is expected to award 10 points exactly once through onDevSucceed, then clear
		// the download notification.
		assertTrue(until(() -> got.equals(List.of(10))));
		assertEquals(10, ads.getPoints());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void repeatIsRefusedForSamePlayerOnly() throws Exception {
		String player = "repeat" + System.nanoTime(), pkg = "com.demo.ledger";
		// Replaces the static map with an empty one, so downloads left by other tests don't count.
		SOFT_DOWNLOADING = new HashMap<>();
		// The same player twice, then a different player.
		for (String p : new String[] {player, player, player + "b"}) {
			ads.setPlayerId(p);
			SOFT_DOWNLOADING.put(pkg, new DevAdsVo(2, null, null, null, null, null)); // the tap's part
			int n = got.size();
			install(pkg);
			// Each round waits for a new callback before the next player, so the order in got
			// follows the rounds.
			assertTrue(until(() -> got.size() > n));
		}
		assertEquals(List.of(15, "天天记账 的积分已经领取过了", 15), got);
		// After the refusal, the package is also listed in SOFT_CANT_GET_SCORE.
		assertTrue(SOFT_CANT_GET_SCORE.contains(pkg));
	}

	@Test
	public void hiddenAdsAreNotRequested() throws Exception {
		// Kept so the check below can show that no new pop list replaced it.
		var before = ads.popAdsList;
		ads.setShowAds(false);
		// isAdsAllowed(7) is expected to say no while ads are hidden.
		assertFalse(ads.isAdsAllowed(7));
		var other = new LinearLayout(main);
		ads.showBannerAds(main, other);
		ads.loadPopAds(main);
		// settle gives any request time to finish, so an empty layout is not just a slow load.
		settle();
		assertEquals(0, other.getChildCount());
		assertSame(before, ads.popAdsList);
	}

	@Test
	public void failuresReachProcessDataFail() throws Exception {
		ads.loadData(new RequestVo(), this); // no URL: the request throws
		assertTrue(until(() -> got.size() == 1));
		// A message with what 1, given straight to a CallbackHandler, is expected to report the
		// same failure text as the failed request.
		new CallbackHandler(ads, this).handleMessage(Message.obtain(null, 1));
		assertEquals(List.of("request error", "request error"), got);
	}

	@Test
	public void releaseUndoesInitAndInitAgainBinds() throws Exception {
		// The connection bound before release, so the check below can show it was unbound.
		var conn = AdsManager.downConnection;
		tap();
		ads.init("YOUR_APP_ID", "c"); // a second init keeps one install receiver
		// Closing the activities is expected to release the manager. The checks below expect the
		// connection unbound, the DevInstallGetter receiver gone, DevJiFenService stopped, the
		// notification and NOTIFY_ID_LIST cleared, and the singleton replaced.
		close();
		var app = shadowOf(main.getApplication());
		assertTrue(app.getUnboundServiceConnections().contains(conn));
		assertFalse(app.getRegisteredReceivers().stream().anyMatch(w -> w.getBroadcastReceiver() instanceof DevInstallGetter));
		assertEquals(DevJiFenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(nm).getNotification(1));
		assertNull(NOTIFY_ID_LIST);
		assertNotSame(ads, AdsManager.getInstance(main));

		// An init after release is expected to bind a new downConnection; the release at the end
		// leaves nothing bound for later tests.
		AdsManager.getInstance(main).init("YOUR_APP_ID", "c");
		assertTrue(until(() -> app.getBoundServiceConnections().contains(AdsManager.downConnection)));
		AdsManager.getInstance(main).release();
	}
}
