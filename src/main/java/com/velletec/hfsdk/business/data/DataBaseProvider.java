/*
 * Lazily creates one DataBaseApi shared by the whole process.
 */
package com.velletec.hfsdk.business.data;

import android.content.Context;

import com.velletec.hfsdk.business.DataBaseApi;

public class DataBaseProvider {

	private static DataBaseApi database;

	public static synchronized DataBaseApi getDatabase(Context context) {
		if (database == null) {
			// The application context is used so the shared helper does not keep a caller's
			// activity alive.
			database = new DataBaseApi(context.getApplicationContext());
		}
		return database;
	}
}
