/*
 * Runs DownloadManager2 against the local StubServer. run() queues one DownloadTask for a
 * localhost path, blocks up to 60 s on the completion callback through a CompletableFuture and
 * checks the success flag. The tests compare the written files with StubServer.content(), read the
 * state kept in downloadDb, and seed thread positions before a run to test resuming.
 */
package com.study.mmy.downutil.download;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.study.mmy.downutil.bean.DownloadTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

	private Context context;
	private DownloadManager2 manager;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		context = RuntimeEnvironment.getApplication();
		manager = new DownloadManager2(context);
	}

	private DownloadTask run(String id, String path, boolean hijackAllowed, boolean expected) throws Exception {
		DownloadTask task = new DownloadTask(id, "http://localhost" + path, new File(context.getFilesDir(), id));
		task.setHijackAllowed(hijackAllowed);
		CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
		manager.addTask(task, (t, success) -> done.complete(success));
		assertEquals(expected, done.get(60, TimeUnit.SECONDS));
		return task;
	}

	@Test
	public void segmentedDownloadWritesTheWholeFile() throws Exception {
		DownloadTask task = run("big", "/apk/big.apk", false, true);
		assertArrayEquals(StubServer.content("big.apk", 1500000), Files.readAllBytes(task.getFile().toPath()));
		assertEquals(DownloadDb.DONE, manager.downloadDb.getState("big", task.getUrl()));
	}

	/** Run one after another: the fourth task finds getTaskCount() >= getThreadCount(). */
	@Test
	public void threadErrorPaths() throws Exception {
		// Each failing path expects its own error code: a file the stub has no entry for, a server
		// that ignores Range and answers 200 with the whole file, and a 302 redirect while
		// hijacking is not allowed. The same kind of redirect with hijacking allowed must deliver
		// the target's bytes.
		assertEquals(208, run("missing", "/apk/x", false, false).getErrorCode());
		assertEquals(2010, run("norange", "/norange/big.apk", false, false).getErrorCode());
		assertEquals(207, run("hijacked", "/redirect/big.apk", false, false).getErrorCode());
		DownloadTask allowed = run("allowed", "/redirect/com.demo.music.apk", true, true);
		assertArrayEquals(StubServer.content("com.demo.music.apk", 44000), Files.readAllBytes(allowed.getFile().toPath()));
		assertEquals(DownloadDb.FAILED, manager.downloadDb.getState("hijacked", "http://localhost/redirect/big.apk"));
	}

	/** A saved position at a range's last byte (a read that ended there) still fetches that byte. */
	@Test
	public void positionSavedAtRangeEndFetchesTheLastByte() throws Exception {
		String url = "http://localhost/apk/com.demo.skyrun.apk";
		for (int i = 0; i < 3; i++) {
			// 48000 bytes over three threads gives 16000-byte ranges, so positions 15999, 31999
			// and 47999 are each range's last byte.
			manager.downloadDb.saveThreadPosition(i * 16000 + 15999, "skyrun", url, i, null);
		}
		byte[] file = Files.readAllBytes(run("skyrun", "/apk/com.demo.skyrun.apk", false, true).getFile().toPath());
		byte[] served = StubServer.content("com.demo.skyrun.apk", 48000);
		assertEquals(48000, file.length);
		for (int i = 0; i < 3; i++) {
			// Those last bytes must match what the stub serves, so a resumed range re-reads its
			// final byte instead of treating it as done.
			assertEquals(served[i * 16000 + 15999], file[i * 16000 + 15999]);
		}
	}
}
