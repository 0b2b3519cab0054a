/*
 * Writes bytes to a file on external storage with writeFile, overwrites them with writeBytes
 * (whose arguments come in the other order), and reads each back. It then stores and reads a value
 * by id and key with saveData and readData. External storage is set to mounted before any call.
 */
package com.velletec.hfsdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DevFileUtilTest {

	@Test
	public void writtenAndSavedBytesReadBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DevFileUtil util = DevFileUtil.getInstance();
		File file = new File(Environment.getExternalStorageDirectory(), "wall.bin");
		byte[] bytes = "果园大亨 +30".getBytes("UTF-8");
		assertTrue(util.writeFile(file, bytes));
		assertArrayEquals(bytes, util.readFile(file));
		byte[] other = { 1, 2, 3 };
		assertTrue(util.writeBytes(other, file));
		assertArrayEquals(other, util.readFile(file));
		assertTrue(util.saveData("101", "icon", bytes));
		assertArrayEquals(bytes, util.readData("101", "icon"));
	}
}
