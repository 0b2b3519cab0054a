/*
 * Keeps one score balance under "score" in the private "hfsdk_score" preferences. Every method
 * synchronizes on the single instance, so the read-then-write in addScore and consumeScore cannot
 * interleave within the process. commit writes synchronously and returns whether it succeeded.
 */
package com.velletec.hfsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ScoreStore {

	private static final ScoreStore instance = new ScoreStore();

	public static ScoreStore getInstance(Context context) {
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("hfsdk_score", Context.MODE_PRIVATE);
	}

	public synchronized void setDefaultScore(Context context, int score) {
		// Overwrites the whole balance, not just an initial value.
		prefs(context).edit().putInt("score", score).commit();
	}

	public synchronized int getScore(Context context) {
		// 0 until a score has been written.
		return prefs(context).getInt("score", 0);
	}

	public synchronized boolean addScore(Context context, int score) {
		return prefs(context).edit().putInt("score", getScore(context) + score).commit();
	}

	/** 积分不足时返回 false，积分不变 */
	public synchronized boolean consumeScore(Context context, int score) {
		int now = getScore(context);
		// With a balance of 30, consuming 50 returns false and writes nothing, while consuming 20
		// leaves 10. The && skips the write when the balance is short.
		return now >= score && prefs(context).edit().putInt("score", now - score).commit();
	}
}
