/*
 * Holds one offer from the wall page's JSON: ten fixed fields read once in the constructor, plus a
 * mutable score flag and score id. JSinterface builds one per tapped offer, fills in its score id
 * and keeps it in Config.appRecords while the app is being timed.
 */
package com.velletec.hfsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecord {

	private final String appId, packageName, downloadUrl, signId, tip, mode;
	private final int recordId, signRecordId, signInterval, threshold;
	/**
	 * scoreFlag and scoreId are not read from the JSON; they start at "0" and -1 and are set
	 * afterwards. JSinterface copies scoreId from the database, where -1 means none is stored.
	 */
	private String scoreFlag = "0";
	private int scoreId = -1;

	/** 由页面传来的应用 json 生成 */
	public AppRecord(JSONObject json) throws JSONException {
		// Every key is required: a missing one makes getString or getInt throw JSONException,
		// which JSinterface.downloadApp catches and logs.
		appId = json.getString("appId");
		packageName = json.getString("packageName");
		downloadUrl = json.getString("downloadUrl");
		signId = json.getString("signId");
		tip = json.getString("tip");
		mode = json.getString("mode");
		recordId = json.getInt("recordId");
		signRecordId = json.getInt("signRecordId");
		signInterval = json.getInt("signInterval");
		threshold = json.getInt("threshold");
	}

	public String getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSignId() {
		return signId;
	}

	public String getTip() {
		return tip;
	}

	public String getMode() {
		return mode;
	}

	public int getRecordId() {
		return recordId;
	}

	public int getSignRecordId() {
		return signRecordId;
	}

	public int getSignInterval() {
		return signInterval;
	}

	public int getThreshold() {
		return threshold;
	}

	public String getScoreFlag() {
		return scoreFlag;
	}

	public void setScoreFlag(String scoreFlag) {
		this.scoreFlag = scoreFlag;
	}

	public int getScoreId() {
		return scoreId;
	}

	public void setScoreId(int scoreId) {
		this.scoreId = scoreId;
	}
}
