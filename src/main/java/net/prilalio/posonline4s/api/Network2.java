/*
 * Server lookups that return parsed results: getSoftVersion fetches the latest version record and
 * packs it into a Bundle keyed by "Result", and the address lookup uses
 * GetAdressFromLatLon.readText for its plain-text reply.
 */
package net.prilalio.posonline4s.api;

import android.os.Bundle;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;

/**
 * Version check and address lookup against the server.
 */
public class Network2 {

	/** The update channel of this app. */
	public static final String VersionType = "android";

	/**
	 * "Result" is "error:&lt;message&gt;" on a network or parse failure, "0" with "Reason" when the
	 * server has no version, otherwise "1" with "versionInfo" = {version, apk url, date, notes}.
	 */
	public static Bundle getSoftVersion(String type) {
		Bundle bundle = new Bundle();
		InputStream in = Network.getResponse(Network.PATH2 + "api/getSoftVersion?type=" + type);
		if (in == null) {
			bundle.putString("Result", "error:连接服务器失败");
			return bundle;
		}
		try {
			// A reply that is not a JSON object fails the cast, which the catch below reports as a
			// parse error.
			JSONObject reply = (JSONObject) new JSONTokener(ObjectList.inputStreamTOString(in, "UTF-8")).nextValue();
			// Any resultcode other than 200 is a refusal from the server, reported as "0" with the
			// server's reason.
			if (reply.getInt("resultcode") != 200) {
				bundle.putString("Result", "0");
				bundle.putString("Reason", reply.getString("reason"));
			} else {
				// Only the first element of result is read; an empty array throws and ends as the
				// parse-error result.
				JSONObject v = reply.getJSONArray("result").getJSONObject(0);
				bundle.putString("Result", "1");
				bundle.putStringArray("versionInfo", new String[] { v.getString("version"), v.getString("url"),
						v.getString("date"), v.getString("desc") });
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "error:解析失败");
		}
		return bundle;
	}

	/** Returns the address at the point, or "" when it is unknown or the request failed. */
	public static String getAddressByLatLngDB(double lat, double lon) {
		return GetAdressFromLatLon.readText(Network.PATH2 + "api/getAddressByLatLngDB?lat=" + lat + "&lon=" + lon);
	}
}
