/*
 * Starts DownService through Robolectric and downloads from the StubServer with download(), which
 * waits up to 60 s for the callback's success flag. One test checks binding and a whole download.
 * The other stops a download part way and checks that the second run keeps what the first one
 * wrote.
 */
package com.study.mmy.downutil.service;

import static org.junit.Assert.*;

import android.content.Intent;

import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.study.mmy.downutil.bean.DownloadTask;
import com.study.mmy.downutil.download.DownloadDb;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

	private DownService service;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		service = Robolectric.buildService(DownService.class).create().get();
	}

	private boolean download(DownloadTask task) throws Exception {
		CompletableFuture<Boolean> done = new CompletableFuture<Boolean>();
		service.download(task, (t, success) -> done.complete(success));
		return done.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void boundServiceDownloadsTheFile() throws Exception {
		assertSame(service, DownService.instance);
		assertNotNull(service.onBind(new Intent()));
		File file = new File(service.getFilesDir(), "chess.apk");
		assertTrue(download(new DownloadTask("chess", "http://localhost/apk/com.demo.chess.apk", file)));
		assertArrayEquals(StubServer.content("com.demo.chess.apk", 60000), Files.readAllBytes(file.toPath()));
	}

	/** release() when a thread logs its first saved position (part way); the second run goes on from there. */
	@Test
	public void releasedDownloadResumesFromSavedPositions() throws Exception {
		String url = "http://localhost/apk/big.apk";
		File file = new File(service.getFilesDir(), "big.apk");
		PrintStream out = ShadowLog.stream;
		// Robolectric prints log lines to ShadowLog.stream. This stream prints nothing and calls
		// release() on each line the test waits for, so the stop comes from inside the running
		// download. The old stream is put back in finally.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String s) {
				if (s.contains("记录线程下载位置")) {
					service.release();
				}
			}
		};
		try {
			assertFalse(download(new DownloadTask("big", url, file)));
		} finally {
			ShadowLog.stream = out;
		}
		byte[] expected = StubServer.content("big.apk", 1500000);
		DownloadDb db = new DownloadDb(service);
		int resumed = 0;
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			for (int i = 0; i < 3; i++) {
				// With 1500000 bytes over three threads, each range starts at i * 500000; a saved
				// position past that start means the thread had written part of its range.
				if (db.getThreadPosition("big", url, i) > i * 500000) {
					// a mark in the saved part of the range: a thread starting over would overwrite it
					expected[i * 500000] ^= 1;
					raf.seek(i * 500000);
					raf.write(expected[i * 500000]);
					resumed++;
				}
			}
		}
		assertTrue(resumed > 0);
		// For example, if thread 1 saved 612000, byte 500000 was flipped after the first run; a
		// thread resuming at 612000 leaves it flipped, so the file matches expected only if it
		// resumed.
		assertTrue(download(new DownloadTask("big", url, file)));
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
	}
}
