/*
 * Turns the ad server's JSON array text into a list of DevAdsVo, one per array element.
 */
package com.GALTARIO.cbsdk.dao.parser;

import com.GALTARIO.cbsdk.vo.DevAdsVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器的广告JSON数组 -> List<DevAdsVo>
 */
public class DevAdsParser {

	public List<DevAdsVo> parse(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON array, so callers must handle a failed
		// parse.
		JSONArray array = new JSONArray(json);
		List<DevAdsVo> list = new ArrayList<>();
		// An empty array "[]" yields an empty list rather than an error.
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// All six keys are required: getInt and getString throw when one is missing, which
			// abandons the whole list, not just that element.
			list.add(new DevAdsVo(o.getInt("id"), o.getString("name"), o.getString("text"),
					o.getString("packageName"), o.getString("downloadUrl"), o.getString("imageUrl")));
		}
		return list;
	}

}
