/*
 * Singleton helper for storing raw bytes. writeFile and writeBytes write a byte array to a given
 * File only when external storage is mounted, and return false otherwise. saveData, readFile and
 * readData forward to the FileStore built in the private constructor.
 */
package com.velletec.hfsdk.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class DevFileUtil {

	private static DevFileUtil instance = null;
	private static FileStore fileStore = null;
	private static DataStore dataStore = null;

	public static DevFileUtil getInstance() {
		if (null == instance) {
			instance = new DevFileUtil();
		}
		return instance;
	}

	private DevFileUtil() {
		fileStore = new FileStore();
		dataStore = new DataStore();
	}

	/**
	 * Synchronized on the singleton, so two callers of this method cannot write at the same time.
	 */
	public synchronized boolean writeFile(File file, byte[] bytes)
			throws IOException {
		// If storage is not mounted, this returns false before any file is opened.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		FileOutputStream foutput = null;
		boolean is = false;
		try {
			foutput = new FileOutputStream(file);
			foutput.write(bytes);
			foutput.flush();
			is = true;
		} catch (Exception e) {
			// On a write error the file is deleted and false is returned; an IOException from
			// close in the finally block still reaches the caller.
			Logger.error(DevFileUtil.class.getName(), e.toString());
			file.delete();
		} finally {
			if (foutput != null) {
				foutput.close();
			}
		}

		return is;
	}

	public boolean saveData(String id, String key, byte[] bytes) {
		return fileStore.save(id, key, bytes);
	}

	public boolean writeBytes(byte[] bytes, File file) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		boolean isDown = false;
		try {
			// Opening a FileWriter and writing an empty string truncates the file before the bytes
			// are written.
			FileWriter filerWriter = new FileWriter(file);
			filerWriter.write("");
			filerWriter.close();

			FileOutputStream fos = new FileOutputStream(file);
			// Writes go through a 20480-byte buffer, and both streams are closed even if the write
			// fails.
			BufferedOutputStream bos = new BufferedOutputStream(fos, 20480);
			try {
				// A null array fails here and is caught by the outer catch, so the method returns
				// false rather than throwing.
				bos.write(bytes, 0, bytes.length);
				bos.flush();
			} finally {
				bos.close();
				fos.close();
			}
			isDown = true;
		} catch (Exception e) {
			Logger.error("GEFileUtil", e.toString());
		}

		return isDown;
	}

	public byte[] readFile(File file) {
		// The stored object is cast to byte[], so any other stored type throws ClassCastException.
		return (byte[]) fileStore.read(file);
	}

	public byte[] readData(String id, String key) {
		return (byte[]) fileStore.read(id, key);
	}
}
