package com.study.mmy.downutil.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载任务的状态与各线程保存的下载位置
 */
public class DownloadDb extends SQLiteOpenHelper {

	public static final int DOWNLOADING = 1, DONE = 2, FAILED = 3;

	public DownloadDb(Context context) {
		super(context, "downutil.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE task (id TEXT, url TEXT, state INTEGER, PRIMARY KEY (id, url))");
		db.execSQL("CREATE TABLE pos (id TEXT, url TEXT, thread INTEGER, pos INTEGER, PRIMARY KEY (id, url, thread))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void updateState(int state, String id, String url) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("url", url);
		values.put("state", state);
		getWritableDatabase().insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (state == DONE) { // 已完成，不再续传
			getWritableDatabase().delete("pos", "id=? AND url=?", new String[] { id, url });
		}
	}

	public void saveThreadPosition(long pos, String id, String url, int threadId, DownloadThread thread) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("url", url);
		values.put("thread", threadId);
		values.put("pos", pos);
		getWritableDatabase().insertWithOnConflict("pos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 线程保存的下载位置，没有时为 -1 */
	public long getThreadPosition(String id, String url, int threadId) {
		return read("SELECT pos FROM pos WHERE id=? AND url=? AND thread=?", id, url, String.valueOf(threadId));
	}

	/** 任务的状态，没有时为 -1 */
	public int getState(String id, String url) {
		return (int) read("SELECT state FROM task WHERE id=? AND url=?", id, url);
	}

	private long read(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}
}
