/*
 * Downloads an image synchronously from a URL and decodes it into a Bitmap, returning null instead
 * of throwing on any failure.
 */
package com.GALTARIO.cbsdk.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.GALTARIO.cbsdk.util.Logger;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片处理类
 */
public class AsyncImageApi {

	/**
	 * 在当前线程下载图片, 失败返回null
	 */
	public Bitmap loadImageSync(String url) {
		// The call blocks the calling thread on the network, and try-with-resources closes the
		// stream whether decoding succeeds or throws.
		try (InputStream in = new URL(url).openStream()) {
			// BitmapFactory returns null when the bytes are not a decodable image, so null can
			// mean either a failed download or bad data.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			// Every exception is caught here, including NetworkOnMainThreadException, so calling
			// this on Android's main thread yields null rather than a crash.
			Logger.error("AsyncImageApi", e);
			return null;
		}
	}

}
