/*
 * Fetches a URL's body as text and turns every failure into null plus a log line.
 */
package com.mj.whois.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	private static final String TAG = HttpHelper.class.getSimpleName();

	/**
	 * GETs url and returns the body as text, or null on any failure.
	 */
	public static String fetch(String domain, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read timeouts, given in milliseconds.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any status other than 200, including redirect or empty-body statuses, returns null
			// before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, domain + ": " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at end of stream, copying only the n bytes filled in
			// each pass.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, domain + ": " + e);
			return null;
		} finally {
			// conn is still null if the URL or connection could not be created, hence the check.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
