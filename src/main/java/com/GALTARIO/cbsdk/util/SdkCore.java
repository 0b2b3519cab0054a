/*
 * Stores the app and channel ids and builds GET requests that carry them along with the player id.
 * init must run before request, because request encodes both ids. The body is read whole and
 * returned as UTF-8 text, and the timeout comes from AdsManager.defaultTimeout.
 */
package com.GALTARIO.cbsdk.util;

import android.content.Context;

import com.GALTARIO.cbsdk.ui.AdsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 保存应用id、渠道id, 发出带它们的请求
 */
public class SdkCore {

	private static SdkCore instance = null;
	private String appId;
	private String channelId;

	public static synchronized SdkCore getInstance() {
		if (instance == null) {
			instance = new SdkCore();
		}
		return instance;
	}

	/**
	 * Only the two ids are kept; the context is not used.
	 */
	public void init(Context con, String id, String ch) {
		appId = id;
		channelId = ch;
	}

	/**
	 * GET url?appid=&channel=&player=&名=值..., 返回内容
	 */
	public String request(String url, String... query) throws IOException {
		// The three fixed parameters come first, for example url?appid=A&channel=C&player=P,
		// before any caller pairs.
		StringBuilder b = new StringBuilder(url).append("?appid=").append(URLEncoder.encode(appId, "UTF-8"))
				.append("&channel=").append(URLEncoder.encode(channelId, "UTF-8"))
				.append("&player=").append(URLEncoder.encode(DevConstants.PLAYER_ID, "UTF-8"));
		// query holds name/value pairs, so its length must be even; values are URL-encoded and
		// names are appended as they are.
		for (int i = 0; i < query.length; i += 2) {
			b.append('&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(b.toString()).openConnection();
		// The setting is a string parsed on every call and used in milliseconds for both
		// connecting and reading; non-numeric text makes parseInt throw.
		int timeout = Integer.parseInt(AdsManager.defaultTimeout);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		// getInputStream throws IOException on an HTTP error status, so callers only ever receive
		// the body of a successful reply.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			// The whole body is buffered in memory and then decoded as UTF-8.
			return out.toString("UTF-8");
		} finally {
			// disconnect runs even when reading fails, which releases the connection.
			conn.disconnect();
		}
	}

}
