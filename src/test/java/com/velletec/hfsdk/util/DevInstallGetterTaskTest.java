package com.velletec.hfsdk.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		for (String refused : new String[] { "{\"status\":0,\"message\":\"已经领取过了\"}", " " }) {
			assertFalse(task.handleScoreResponse(refused, 0, "com.demo.rule"));
		}
		assertTrue(task.running);
		assertTrue(Config.appRecords.containsKey("com.demo.rule"));
		assertEquals(0, ScoreStore.getInstance(app).getScore(app));

		assertTrue(task.handleScoreResponse("{\"status\":1,\"egg\":7}", 0, "com.demo.rule"));
		assertEquals(7, ScoreStore.getInstance(app).getScore(app));
		assertFalse(task.running);
		assertFalse(Config.appRecords.containsKey("com.demo.rule"));
	}
}
