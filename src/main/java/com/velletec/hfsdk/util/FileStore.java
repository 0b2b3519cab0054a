/*
 * Stores byte arrays in files under external storage at hfsdk/<id>/<key>. save creates the parent
 * folders and writes through DevFileUtil, and read returns the bytes as an Object. The static
 * readAll drains any stream, and DataRequestManager uses it for HTTP bodies.
 */
package com.velletec.hfsdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 按 id、key 存取的文件 */
public class FileStore {

	private File file(String id, String key) {
		// For example, id "a" and key "b" give <external storage>/hfsdk/a/b.
		return new File(Environment.getExternalStorageDirectory(), "hfsdk/" + id + "/" + key);
	}

	boolean save(String id, String key, byte[] bytes) {
		File file = file(id, key);
		// The mkdirs result is ignored, so a failure shows up only when the write fails.
		file.getParentFile().mkdirs();
		try {
			return DevFileUtil.getInstance().writeFile(file, bytes);
		} catch (IOException e) {
			Logger.error("FileStore", e);
			return false;
		}
	}

	Object read(File file) {
		try {
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			Logger.error("FileStore", e);
			return null;
		}
	}

	Object read(String id, String key) {
		return read(file(id, key));
	}

	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1. An empty stream gives an empty
			// array.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails, so callers never close it themselves.
			in.close();
		}
	}
}
