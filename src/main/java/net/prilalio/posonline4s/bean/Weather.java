/*
 * Turns the weather service reply into a Bundle. pearse reads resultcode with org.json and, only
 * on 200, hands the "result" object to Gson, which fills Today through its field names. Today's
 * fields start as "", so a key missing from the reply stays an empty string rather than null.
 */
package net.prilalio.posonline4s.bean;

import android.os.Bundle;

import com.google.gson.Gson;

import java.io.Serializable;

import net.prilalio.posonline4s.AppException;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 天气: the reply {"resultcode":200,"reason":"…","result":{"today":{…}}}.
 */
public class Weather implements Serializable {

	private static final long serialVersionUID = 5723580217466914096L;

	/**
	 * Starts non-null, so getToday still returns an object when the result has no "today" key.
	 */
	private Today today = new Today();

	public Today getToday() {
		return today;
	}

	/**
	 * Puts "resultcode" in the bundle, then "entity" (a Weather) when it is 200 and "reason"
	 * otherwise. A null reply gives an empty bundle; a reply that is not such JSON throws.
	 */
	public static Bundle pearse(String jsonStr) throws AppException {
		Bundle bundle = new Bundle();
		if (jsonStr == null) {
			return bundle;
		}
		try {
			// The cast throws ClassCastException when the text is a JSON array or a plain value.
			// The catch below turns that, like a missing resultcode, into AppException.json.
			JSONObject jsonObject = (JSONObject) new JSONTokener(jsonStr).nextValue();
			int resultcode = jsonObject.getInt("resultcode");
			bundle.putInt("resultcode", resultcode);
			if (resultcode == 200) {
				// Gson is given only the inner "result" text, not the whole reply, so Weather's
				// field today lines up with result.today.
				Weather weather = new Gson().fromJson(
						jsonObject.getJSONObject("result").toString(), Weather.class);
				bundle.putSerializable("entity", weather);
			} else {
				// optString gives "" when the reply carries no reason.
				bundle.putString("reason", jsonObject.optString("reason"));
			}
		} catch (Exception e) {
			throw AppException.json(e);
		}
		return bundle;
	}

	/**
	 * 今日天气 (Gson: the field names are the JSON keys).
	 */
	public static class Today implements Serializable {

		private static final long serialVersionUID = -1032568093212873390L;

		private String weather_id = "";// 天气图标编号, e.g. "00"
		private String temperature = "";// 温度
		private String city = "";
		private String weather = "";// 天气
		private String date_y = "";// 日期
		private String week = "";// 星期
		private String wash_index = "";// 洗车指数
		private String dressing_advice = "";// 穿衣建议
		private String pm25 = "";

		public String getWeather_id() {
			return weather_id;
		}

		public String getTemperature() {
			return temperature;
		}

		public String getCity() {
			return city;
		}

		public String getWeather() {
			return weather;
		}

		public String getDate_y() {
			return date_y;
		}

		public String getWeek() {
			return week;
		}

		public String getWash_index() {
			return wash_index;
		}

		public String getDressing_advice() {
			return dressing_advice;
		}

		public String getPm25() {
			return pm25;
		}
	}
}
