/*
 * SQLite table of per-package app records, one row per package name.
 */
package com.velletec.hfsdk.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velletec.hfsdk.model.AppRecord;

public class DataBaseApi extends SQLiteOpenHelper {

	public DataBaseApi(Context context) {
		super(context, "hfsdk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// packageName is the primary key, which is what lets replace overwrite rows below.
		db.execSQL("CREATE TABLE app (packageName TEXT PRIMARY KEY, appId TEXT, scoreId INTEGER, scoreFlag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 存入记录，同包名的旧记录被覆盖 */
	public void insertAd(AppRecord app) {
		ContentValues values = new ContentValues();
		values.put("packageName", app.getPackageName());
		values.put("appId", app.getAppId());
		values.put("scoreId", app.getScoreId());
		values.put("scoreFlag", app.getScoreFlag());
		// replace deletes any row with the same packageName and inserts this one.
		getWritableDatabase().replace("app", null, values);
	}

	/**
	 * Same as insertAd: an update writes a full replacement row.
	 */
	public void update(AppRecord app) {
		insertAd(app);
	}

	/** 该包已知的积分id，没有为 -1 */
	public int queryScoreId(String packageName) {
		// IFNULL over the subquery yields -1 when no row exists, so longForQuery always gets a
		// value; a package stored with scoreId 7 returns 7.
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT IFNULL((SELECT scoreId FROM app WHERE packageName=?), -1)", new String[] { packageName });
	}
}
