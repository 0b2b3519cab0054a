/*
 * Runs an app under Robolectric step by step, doing by hand what a device would do on its own, and
 * offers the same steps as static helpers to other tests. The start test reads the actions
 * property, runs each action on the top activity, then settles and prints the screen. hostStep is
 * the core: it turns started activities into screens or foreground changes, runs started and
 * stopped services, completes downloads, loads the WebView's page and pops finishing activities,
 * reporting whether it did anything. until, settle and waitFor repeat hostStep together with the
 * main looper. open resets all static state, so every run begins with it.
 */
package com.mj.whois;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.GALTARIO.cbsdk.ui.AdsManager;
import com.mj.whois.activity.MainActivity;
import com.velletec.hfsdk.business.data.DataBaseProvider;
import com.velletec.hfsdk.ui.ScoreSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

/**
 * The app's start: runs the whois app under Robolectric (the Android host here) against the stand-in
 * server of stubs/, performs the actions of -Dactions (separated by ';') and after each prints the
 * screen's texts and any toast. It does the host's part and no more: it creates started services,
 * finishes DownloadManager downloads, installs packages, sets the foreground app and makes the wall
 * page's JavaScript call. Actions: query [domain] | offers | back | wait SECONDS | network on|off |
 * ad | offer N | install PACKAGE | open PACKAGE SECONDS.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** The activities on screen, the top one first. */
	public static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * One controller per service class name: a second start of a running service only delivers
	 * another startCommand.
	 */
	private static final Map<String, ServiceController<?>> services = new HashMap<>();
	/**
	 * Download ids already served. DownloadManager.query returns every entry on each step, and
	 * each must be fetched and broadcast only once.
	 */
	private static final Set<Long> downloads = new HashSet<>();
	/**
	 * Toasts already printed, so print reports each toast once.
	 */
	private static int toasts;
	/** The last install the app asked the host for. */
	public static Intent installAsked;
	/**
	 * The URL last loaded by hand. hostStep reloads only when the WebView's last URL differs from
	 * it, and print and offer fetch this page again.
	 */
	private static String page;

	@Test
	public void start() throws Exception {
		System.out.println("== start ==");
		open();
		print();
		// Actions split on ';' and then on whitespace, so "offers; offer 2" gives [offers] and
		// [offer, 2]. An empty property gives one empty action, which is skipped.
		for (String action : System.getProperty("actions", "").split(";")) {
			String[] a = action.trim().split("\\s+");
			// Once every screen is gone the app has finished, so the remaining actions are
			// skipped.
			if (a[0].isEmpty() || screens.isEmpty()) {
				continue;
			}
			Activity top = top();
			System.out.println("== " + action.trim() + " ==");
			switch (a[0]) {
				case "query":
					((TextView) top.findViewById(R.id.whois_domainname_edt)).setText(a.length > 1 ? a[1] : "");
					top.findViewById(R.id.whois_query_btn).performClick();
					break;
				case "offers":
					top.findViewById(R.id.appOffersButton).performClick();
					break;
				case "back":
					top.onBackPressed();
					break;
				case "wait":
					waitFor(Double.parseDouble(a[1]));
					break;
				case "network":
					// Only "on" connects Wi-Fi; any other word removes the active network.
					shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
							.setActiveNetworkInfo(a[1].equals("on") ? shadowNetwork() : null);
					break;
				case "ad":
					((ViewGroup) top.findViewById(R.id.miniAdLinearLayout)).getChildAt(0).performClick();
					break;
				case "offer":
					tapOffer(offer(Integer.parseInt(a[1])));
					break;
				case "install":
					install(a[1]);
					break;
				case "open":
					// The package stays in front for the given seconds of real and looper time,
					// and then the app is back in front. A watcher that polls running tasks sees
					// exactly that run time.
					foreground(a[1]);
					waitFor(Double.parseDouble(a[2]));
					foreground(app().getPackageName());
					break;
				default:
					System.out.println("unknown action: " + action);
			}
			// settle runs before print, so the printed screen reflects everything the action set
			// off.
			settle();
			print();
		}
		close();
	}

	/** The activity on top of the screen. */
	public static Activity top() {
		// push adds at the head, so peek gives the top. On an empty stack peek returns null, so
		// callers check screens first.
		return screens.peek().get();
	}

	/** Leaves the app: every activity on screen is destroyed. */
	public static void close() {
		while (!screens.isEmpty()) {
			screens.pop().destroy();
		}
	}

	/** Starts the stand-in, then the app as a new process would: the libraries' singletons empty, then MainActivity. */
	public static MainActivity open() throws Exception {
		// Started before the activity, so requests the app makes on startup find the server.
		StubServer.start();
		for (Field f : new Field[] {ScoreSdk.class.getDeclaredField("instance"),
				DataBaseProvider.class.getDeclaredField("database"), AdsManager.class.getDeclaredField("downService")}) {
			// Clearing these static fields by reflection makes each open behave like a new
			// process. A renamed field makes getDeclaredField throw NoSuchFieldException.
			f.setAccessible(true);
			f.set(null, null);
		}
		screens.clear();
		services.clear();
		downloads.clear();
		toasts = 0;
		installAsked = null;
		page = null;
		// The app itself is the foreground task until an open action or a launch of another
		// package changes it.
		foreground(app().getPackageName());
		// setup takes the activity to resumed and visible, and settle then lets its first requests
		// and posts finish.
		screens.push(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
		return (MainActivity) top();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static android.net.NetworkInfo shadowNetwork() {
		return org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
	}

	/** The host's part until the condition holds (at most 15 s); tells whether it holds. */
	public static boolean until(BooleanSupplier done) throws Exception {
		// Each round does one host step, runs the posted main-looper tasks, and sleeps 50 ms so
		// worker threads can progress. The condition is read once more after the loop, so its
		// final state decides.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			hostStep();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/** The host's part until the app has nothing left to do (at most 10 s). */
	public static void settle() throws Exception {
		// quiet counts consecutive rounds with no host work and no pending main-looper task. Eight
		// such rounds, about 400 ms, end the loop and give worker threads time to post results;
		// otherwise 200 rounds stop it.
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 8; i++) {
			boolean busy = hostStep();
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** Real time and the main looper's clock go on together. */
	public static void waitFor(double seconds) throws Exception {
		// Works in 100 ms steps, rounding up: 0.5 s gives 5 steps, and 0.25 s gives 250, 150 and
		// 50, so 3 steps. The looper clock advances with each step, so postDelayed tasks fire on
		// time.
		for (long ms = (long) (seconds * 1000); ms > 0; ms -= 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			hostStep();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static boolean hostStep() throws Exception {
		boolean busy = false;
		Intent intent;
		// An activity of this app becomes a new screen. A component in another package means that
		// app was launched and is put in front. An intent without a component is taken as an
		// install request and kept in installAsked.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			busy = true;
			ComponentName c = intent.getComponent();
			if (c != null && c.getPackageName().equals(app().getPackageName())) {
				screens.push(Robolectric.buildActivity((Class<Activity>) Class.forName(c.getClassName()), intent).setup());
			} else if (c != null) {
				foreground(c.getPackageName());
				System.out.println("(host) opened " + c.getPackageName());
			} else {
				installAsked = intent;
				System.out.println("(host) install asked for " + intent.getData());
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> c = services.get(name);
			if (c == null) {
				// The first start creates the service, and then every bound connection is told it
				// connected, with a null binder.
				c = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				services.put(name, c);
				for (ServiceConnection conn : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
					conn.onServiceConnected(intent.getComponent(), null);
				}
			}
			// Every start, first or not, delivers onStartCommand with flags and start id 0.
			c.withIntent(intent).startCommand(0, 0);
			busy = true;
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			// Stopping a service that was never started here is ignored.
			ServiceController<?> c = services.remove(intent.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
			busy = true;
		}
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = dm.query(new DownloadManager.Query());
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			// Each new download is copied from its request URI to its destination, then
			// ACTION_DOWNLOAD_COMPLETE is sent with its id, which is what DownloadCompleteReceiver
			// listens for.
			if (downloads.add(id)) {
				DownloadManager.Request r = shadowOf(dm).getRequest(id);
				java.io.File to = new java.io.File(shadowOf(r).getDestination().getPath());
				to.getParentFile().mkdirs();
				try (InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
					Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
				busy = true;
			}
		}
		cursor.close();
		// Uses the first WebView in the top screen's view tree. javascript: URLs and the page
		// already loaded are ignored.
		WebView web = screens.isEmpty() ? null : find(top().getWindow().getDecorView(), WebView.class);
		String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
		if (url != null && !url.startsWith("javascript:") && !url.equals(page)) {
			page = url;
			// Calls onPageStarted, then onPageFinished if the page could be fetched, or
			// onReceivedError with the exception text if not.
			shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
			try {
				fetch(url);
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			} catch (Exception e) {
				shadowOf(web).getWebViewClient().onReceivedError(web, -2, e.toString(), url);
			}
			busy = true;
		}
		// Only finishing activities on top are popped; a finishing one below a live screen stays
		// until it reaches the top.
		while (!screens.isEmpty() && top().isFinishing()) {
			screens.pop().destroy();
			busy = true;
		}
		return busy;
	}

	/** The host installs a package: PACKAGE_ADDED goes out. */
	public static void install(String pkg) {
		// The launcher activity pkg.Main is registered before the broadcast, so
		// getLaunchIntentForPackage finds the package as soon as PACKAGE_ADDED arrives.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** The host's foreground app, as getRunningTasks tells it. */
	public static void foreground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// getRunningTasks then reports a single task whose top activity is pkg.Main.
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The JSON of the n-th offer on the wall page. */
	public static String offer(int n) throws Exception {
		// The page is fetched again, and n counts from 1. If the page has fewer than n offers the
		// last find fails, and group throws IllegalStateException.
		Matcher m = Pattern.compile("data-offer='([^']*)'").matcher(fetch(page));
		for (int i = 0; i < n; i++) {
			m.find();
		}
		return m.group(1);
	}

	/** The wall page's JavaScript call: an offer's button hands its JSON to the app. */
	public static void tapOffer(String json) throws Exception {
		WebView web = find(top().getWindow().getDecorView(), WebView.class);
		Object js = shadowOf(web).getJavascriptInterface("hfsdk");
		// Invoked by reflection on the calling thread, not on a WebView bridge thread.
		js.getClass().getMethod("downloadApp", String.class).invoke(js, json);
	}

	/** A page as the WebView gets it: from the app's assets or the network. */
	private static String fetch(String url) throws Exception {
		String asset = "file:///android_asset/";
		// Asset URLs read the app's asset at the remaining path, other URLs go to the network, and
		// the text is decoded as UTF-8.
		try (InputStream in = url.startsWith(asset) ? app().getAssets().open(url.substring(asset.length())) : new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Depth-first search that checks v itself first and returns the first match in child order, or
	 * null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** What the screen shows: the top activity's texts, an open dialog and a new toast. */
	public static void print() throws Exception {
		StringBuilder b = new StringBuilder();
		if (screens.isEmpty()) {
			b.append("(the app has finished)\n");
		} else {
			b.append("[").append(top().getClass().getSimpleName()).append("]\n");
			texts(top().getWindow().getDecorView(), b);
		}
		// Only the latest dialog is checked, and only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			b.append("[dialog]\n");
			texts(d.getWindow().getDecorView(), b);
		}
		for (android.service.notification.StatusBarNotification n : ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			b.append("notification: ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
					.append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		// ShadowToast keeps a running count; only a toast newer than the last print is shown, and
		// only the latest of several.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			b.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(b);
	}

	private static void texts(View v, StringBuilder b) throws Exception {
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView) {
			b.append("  web: ").append(page).append('\n');
			// The page is fetched again and shown as text: scripts removed, p and br turned into
			// line breaks, other tags dropped and blank lines skipped.
			for (String line : fetch(page).replaceAll("<script.*?</script>", "").replaceAll("<(p|br)>", "\n").replaceAll("<[^>]*>", "").split("\n")) {
				if (!line.isBlank()) {
					b.append("    ").append(line.trim()).append('\n');
				}
			}
		} else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null)) {
			// A TextView prints its text with continuation lines indented, or its hint in
			// parentheses when the text is empty.
			TextView t = (TextView) v;
			b.append("  ").append(t.getClass().getSimpleName()).append(": ")
					.append(t.getText().length() > 0 ? t.getText().toString().replace("\n", "\n    ") : "(" + t.getHint() + ")").append('\n');
		} else if (v instanceof android.widget.ProgressBar) {
			b.append("  (loading...)\n");
		} else if (v instanceof android.widget.ImageView) {
			b.append("  [image]\n");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), b);
		}
	}
}
