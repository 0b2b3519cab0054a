/*
 * Public entry point of the score SDK: a lazily created singleton that keeps the first Context it
 * receives and a shared ScoreManager. It forwards setup, opening the wall and score operations to
 * SdkInitializer, Config and ScoreStore. getInstance must run before any instance method, since
 * they all use the static context, and setListener also needs the scoreManager that getInstance
 * creates. Instance methods that return this can be chained.
 */
package com.velletec.hfsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velletec.hfsdk.business.score.ScoreManager;
import com.velletec.hfsdk.dao.util.DevListener;
import com.velletec.hfsdk.util.Config;
import com.velletec.hfsdk.util.ScoreStore;
import com.velletec.hfsdk.util.SdkInitializer;

/**
 * scoreSDK的对外接口
 * 
 */
public class ScoreSdk {

	private static ScoreSdk instance;
	/**
	 * This is set only when the singleton is first created; later getInstance calls with another
	 * context do not replace it.
	 */
	private static Context context;
	/**
	 * Public so other code, such as ScoreDialogTask, can add awarded points through it.
	 */
	public static ScoreManager scoreManager;
	private static SdkInitializer initializer;

	/**
	 * 初始化， get实例
	 * 
	 * @param context
	 *            context
	 * @return 返回实例
	 */
	public static ScoreSdk getInstance(Context context) {
		if (null == instance) {
			ScoreSdk.context = context;
			instance = new ScoreSdk();
		}

		// This is checked apart from the instance, so a cleared scoreManager is recreated on the
		// next getInstance call.
		if (scoreManager == null) {
			scoreManager = new ScoreManager();
		}
		return instance;
	}

	/**
	 * 设置开发者一个可以继承DevListener的对象
	 * 
	 * @param listener
	 *            对象
	 * @return 返回实例
	 */
	public ScoreSdk setListener(DevListener listener) {
		scoreManager.setListener(listener);
		return this;
	}

	/**
	 * 初始化
	 * 
	 * @param userID
	 *            用户id
	 * @param channelID
	 *            渠道id
	 */
	public ScoreSdk init(final String userID, final String channelID) {
		// Blank strings such as "  " are rejected the same way as null.
		if (userID == null || userID.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"userID can not be initialized with null");
		}

		if (channelID == null || channelID.trim().length() <= 0) {
			throw new IllegalArgumentException(
					"channelID can not be initialized with null");
		}

		initializer = SdkInitializer.getInstance();
		initializer.init(context, userID, channelID);

		return this;
	}

	/**
	 * 打开积分墙
	 */
	public void openScoreWall() {
		Intent intent = new Intent();
		// Opens ScoreWallActivity using the stored context.
		intent.setClass(context, ScoreWallActivity.class);
		context.startActivity(intent);

	}

	/**
	 * 设置默认积分
	 * 
	 * @param score
	 *            默认积分
	 */
	public void setDefaultScore(int score) {
		if (score < 0) {// 不可小于0
			throw new IllegalArgumentException(
					"defaultScore can not be initialized smaller then 0");
		}

		// Config.defaultScore changes on every call, but the stored score is seeded only while
		// isFirstInit in the "spname" preferences is still true. For example, setDefaultScore(100)
		// then setDefaultScore(200) leaves the stored default at 100.
		Config.defaultScore = score;
		SharedPreferences sp = context.getSharedPreferences("spname",
				Context.MODE_PRIVATE);
		// 设置默认值
		if (sp.getBoolean("isFirstInit", true)) {
			ScoreStore.getInstance(context).setDefaultScore(context, score);
			// commit writes the flag at once, so the stored score is not seeded a second time.
			sp.edit().putBoolean("isFirstInit", false).commit();
		}
	}

	/**
	 * 设置渠道编号
	 * 
	 * @param channel
	 *            渠道号
	 */
	public void setChannel(String channel) {
		// A null channel is stored as an empty string, so Config.channelId never becomes null
		// here.
		if (channel == null) {
			Config.channelId = "";
		} else {
			Config.channelId = channel;
		}
	}

	/**
	 * 获取积分
	 * 
	 * @return 返回所有积分
	 */
	public int getScore() {
		return ScoreStore.getInstance(context).getScore(context);
	}

	/**
	 * 消费积分
	 * 
	 * @param score
	 *            消费积分的积分总数
	 */
	public Boolean consumeScore(int score) {
		return ScoreStore.getInstance(context).consumeScore(context, score);

	}

	/**
	 * 增加积分
	 * 
	 * @param score
	 *            增加积分的积分总数
	 */
	public Boolean addScore(int score) {
		return ScoreStore.getInstance(context).addScore(context, score);

	}

}
