/*
 * Thin wrappers that put each call's fields into loopj RequestParams and send a GET to PATH2 +
 * "api/" + the call name; the handler's callbacks receive the reply text. Each request gets its
 * own client, set for no retries.
 */
package net.prilalio.posonline4s.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Asynchronous GETs to PATH2 + "api/" + the method name (loopj). The reply text reaches the
 * handler on the Looper of the thread that created it.
 */
public class OApiClient {

	public static void getUserInfo(Context context, String userId, String token, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("token", token);
		get(context, "getUserInfo", params, handler);
	}

	public static void getHomePageInfo(Context context, String objectId, String token,
			TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("objectid", objectId);
		params.put("token", token);
		get(context, "getHomePageInfo", params, handler);
	}

	public static void getWeather(Context context, String token, double lng, double lat, int type,
			TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Coordinates are sent as decimal text through String.valueOf; for example, 116.4 becomes
		// "116.4".
		params.put("lng", String.valueOf(lng));
		params.put("lat", String.valueOf(lat));
		// type is sent as an int, which RequestParams turns into its decimal text.
		params.put("type", type);
		get(context, "getWeather", params, handler);
	}

	/** Subscribes the user to server pushes; pwd is the plain password. */
	public static void regJPushSrvToServer(Context context, String userName, String pwd,
			TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("username", userName);
		params.put("pwd", pwd);
		get(context, "regJPushSrvToServer", params, handler);
	}

	private static void get(Context context, String name, RequestParams params, TextHttpResponseHandler handler) {
		// a client per call: one shared client sometimes hands a request a pooled connection already shut down
		AsyncHttpClient client = new AsyncHttpClient();
		// With zero retries, a failed request goes straight to the handler's failure callback.
		client.setMaxRetriesAndTimeout(0, 15000);
		client.get(context, Network.PATH2 + "api/" + name, params, handler);
	}
}
