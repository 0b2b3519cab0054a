/*
 * Runs one HTTP GET per loadData call on a new thread, for a URL plus encoded query pairs. It
 * reads the whole body as UTF-8 and hands it to the DataCallback on that same worker thread. The
 * single shared instance holds no state.
 */
package com.velletec.hfsdk.business.data;

import android.content.Context;

import com.velletec.hfsdk.dao.DataCallback;
import com.velletec.hfsdk.util.FileStore;
import com.velletec.hfsdk.util.Logger;
import com.velletec.hfsdk.util.UrlBuilder;

import java.net.HttpURLConnection;
import java.net.URL;

public class DataRequestManager {

	private static final DataRequestManager instance = new DataRequestManager();

	public static DataRequestManager getInstance() {
		return instance;
	}

	/** 在工作线程 GET url?name=value&...，返回内容交给 callback */
	public void loadData(Context context, final String url, final String[] names,
			final String[] values, final DataCallback callback) {
		// Both callbacks run on this worker thread, not the main thread, so a callback that
		// touches views must post back to the main thread.
		new Thread() {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UrlBuilder.withQuery(url, names, values)).openConnection();
					// An HTTP error status makes getInputStream throw an IOException, so it ends
					// up in the failure path below. FileStore.readAll closes the stream.
					body = new String(FileStore.readAll(conn.getInputStream()), "UTF-8");
				} catch (Exception e) {
					Logger.error("DataRequestManager", e);
					// The message passed on is the exception's own message, which may be null.
					callback.processDataFail(e.getMessage());
					return;
				}
				// Success is reported outside the try, so an exception thrown by the callback is
				// never reported as a request failure.
				callback.processDataSuccess(body);
			}
		}.start();
	}
}
