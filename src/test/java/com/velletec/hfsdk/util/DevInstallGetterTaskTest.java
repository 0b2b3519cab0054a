/*
 * Tests DevInstallGetterTask by setting its context and running flag directly. It covers
 * handleScoreResponse() on refused and granted answers, and the watch loop in run() and start(),
 * once with another app in front and once with a failing ActivityManager. It also covers the
 * failure path of ScoreCallback2. The results are read back from Config.appRecords, ScoreStore,
 * the shadow log and the latest toast.
 */
package com.velletec.hfsdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.mj.whois.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevInstallGetterTaskTest {

	@Test
	public void handleScoreResponseAddsOnlyOnStatusOne() {
		Context app = RuntimeEnvironment.getApplication();
		SdkInitializer.getInstance().init(app, "APP7", "c");
		DevInstallGetterTask task = new DevInstallGetterTask();
		task.context = app;
		task.running = true;
		Config.appRecords.put("com.demo.rule", null);
		// A status 0 answer and a blank body must both return false and change nothing: the task
		// keeps running, the record stays and the score stays 0.
		for (String refused : new String[] { "{\"status\":0,\"message\":\"已经领取过了\"}", " " }) {
			assertFalse(task.handleScoreResponse(refused, 0, "com.demo.rule"));
		}
		assertTrue(task.running);
		assertTrue(Config.appRecords.containsKey("com.demo.rule"));
		assertEquals(0, ScoreStore.getInstance(app).getScore(app));

		// Status 1 adds its egg value, 7, to the store, ends the task and drops the package's
		// record.
		assertTrue(task.handleScoreResponse("{\"status\":1,\"egg\":7}", 0, "com.demo.rule"));
		assertEquals(7, ScoreStore.getInstance(app).getScore(app));
		assertFalse(task.running);
		assertFalse(Config.appRecords.containsKey("com.demo.rule"));
	}

	@Test
	public void watchEndsCleanlyOnOtherAppAndWaitsAfterErrors() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppStart.foreground(app.getPackageName()); // not an offer's app
		DevInstallGetterTask task = new DevInstallGetterTask();
		task.context = app;
		task.running = true;
		task.run();
		assertTrue(ShadowLog.getLogsForTag("DevInstallGetterTask").isEmpty());

		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of()); // every turn throws
		task.running = true;
		task.start();
		Thread.sleep(1500);
		task.stopWatching();
		task.join();
		// Three or fewer error logs in 1.5 s means that failing turns wait before retrying instead
		// of looping at once.
		assertTrue(ShadowLog.getLogsForTag("DevInstallGetterTask").size() <= 3);
	}

	@Test
	public void failedSignWithoutMessageStopsAndTells() {
		DevInstallGetterTask task = new DevInstallGetterTask();
		task.context = RuntimeEnvironment.getApplication();
		task.running = true;
		new ScoreCallback2(task, null).processDataFail(null);
		// idle() runs what the callback posted to the main looper, so the toast is shown before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(task.running);
		assertEquals("获取积分失败", ShadowToast.getTextOfLatestToast());
	}
}
