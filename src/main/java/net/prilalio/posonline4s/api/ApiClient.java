/*
 * Sends account requests through one lazily built Volley queue. Each public call builds an ordered
 * form map with params(). send() then appends the current token, sets a 15 s timeout with no
 * retries, turns off caching, tells the start listener and queues the request. Calls without
 * listener arguments use the shared listeners from setListeners(), so those must be set first for
 * their replies to be seen; the token is shared the same way through setToken(). FormRequest
 * decodes the body as a JSON object for the success listener, or turns it into a ParseError for
 * the error listener.
 */
package net.prilalio.posonline4s.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import net.prilalio.posonline4s.PosOnlineApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account calls (Volley). Each one POSTs a form to PATH2 + "api/" + its name, with the stored
 * token, and hands the JSON object reply to the given listeners on the main thread.
 */
public class ApiClient {

	/** Told just before a request is queued. */
	public interface onReqStartListener {
		void onReqStart();
	}

	private static RequestQueue sQueue;
	/**
	 * Starts empty, and setToken maps null to "", so send() never posts a null token.
	 */
	private static String sToken = "";
	private static onReqStartListener sReqStartListener;
	private static Response.Listener<JSONObject> sListener;
	private static Response.ErrorListener sErrorListener;

	/** Listeners used by the calls that take none. */
	public static void setListeners(onReqStartListener reqStartListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		sReqStartListener = reqStartListener;
		sListener = listener;
		sErrorListener = errorListener;
	}

	public static void setToken(String token) {
		sToken = token == null ? "" : token;
	}

	public static void login(String mobile, String pwd, String imei, String packageName, String versionName,
			String platform) {
		send("login", loginParams(mobile, pwd, imei, packageName, versionName, platform), sReqStartListener,
				sListener, sErrorListener);
	}

	public static void login(String mobile, String pwd) {
		// The short form sends only mobile and pwd, without the device and version fields.
		send("login", params("mobile", mobile, "pwd", pwd), sReqStartListener, sListener, sErrorListener);
	}

	public static void loginInternel(String mobile, String pwd, String imei, String packageName, String versionName,
			String platform, onReqStartListener reqStartListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send("loginInternel", loginParams(mobile, pwd, imei, packageName, versionName, platform), reqStartListener,
				listener, errorListener);
	}

	public static void userRegister(String mobile, String code, String pwd) {
		send("userRegister", params("mobile", mobile, "code", code, "pwd", pwd), sReqStartListener, sListener,
				sErrorListener);
	}

	/** type 0 asks a code for registering, 1 for resetting the password. */
	public static void reqVerifyCode(String mobile, int type) {
		send("reqVerifyCode", params("mobile", mobile, "type", type), sReqStartListener, sListener, sErrorListener);
	}

	public static void setNewPwd(int uid, String mobile, String code, String pwd) {
		send("setNewPwd", params("uid", uid, "mobile", mobile, "code", code, "pwd", pwd), sReqStartListener,
				sListener, sErrorListener);
	}

	public static void validateAccount(String mobile, onReqStartListener reqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send("validateAccount", params("mobile", mobile), reqStartListener, listener, errorListener);
	}

	/** The three questions the user uid has set. */
	public static void getPwdQuestionList(int uid, onReqStartListener reqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send("getPwdQuestionList", params("uid", uid), reqStartListener, listener, errorListener);
	}

	/** All the questions one can choose from. */
	public static void getPwdQuestionList(onReqStartListener reqStartListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send("getPwdQuestionList", params(), reqStartListener, listener, errorListener);
	}

	/** type 0 sets the answers, 1 checks them; answers are MD5 hex. */
	public static void submitPwdProtection(int type, int uid, int q1, String a1, int q2, String a2, int q3, String a3,
			onReqStartListener reqStartListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		send("submitPwdProtection", params("type", type, "uid", uid, "q1", q1, "a1", a1, "q2", q2, "a2", a2, "q3", q3,
				"a3", a3), reqStartListener, listener, errorListener);
	}

	public static void validateDevice(String imei, onReqStartListener reqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send("validateDevice", params("imei", imei), reqStartListener, listener, errorListener);
	}

	/** avatar may be null when it is unchanged; otherwise it is sent as Base64 PNG. */
	public static void submitUserInfo(String userId, Bitmap avatar, String nickName,
			onReqStartListener reqStartListener, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		Map<String, String> p = params("userid", userId, "alias", nickName);
		if (avatar != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value is ignored; Base64 NO_WRAP keeps line breaks
			// out of the form value.
			avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
			p.put("photo", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		}
		send("submitUserInfo", p, reqStartListener, listener, errorListener);
	}

	private static Map<String, String> loginParams(String mobile, String pwd, String imei, String packageName,
			String versionName, String platform) {
		return params("mobile", mobile, "pwd", pwd, "imei", imei, "package", packageName, "version", versionName,
				"platform", platform);
	}

	/**
	 * Takes alternating keys and values: even indexes are keys and odd indexes are values. Null
	 * values become "" and all others go through String.valueOf, so params("uid", 5, "a1", null)
	 * gives uid=5 and a1= with an empty value. An odd count throws ArrayIndexOutOfBoundsException
	 * at the last key. The LinkedHashMap keeps the given order and can be changed, so send() and
	 * submitUserInfo can add fields.
	 */
	private static Map<String, String> params(Object... keysAndValues) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			p.put((String) keysAndValues[i], v == null ? "" : String.valueOf(v));
		}
		return p;
	}

	/**
	 * Built on the first send from the application context; because the method is synchronized,
	 * concurrent first calls share one queue.
	 */
	private static synchronized RequestQueue queue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(PosOnlineApp.pThis);
		}
		return sQueue;
	}

	private static void send(String name, Map<String, String> params, onReqStartListener reqStartListener,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Added last, so it replaces any "token" key a caller put in params.
		params.put("token", sToken);
		// For example, name "login" posts to PATH2 + "api/login".
		FormRequest request = new FormRequest(Network.PATH2 + "api/" + name, params, listener, errorListener);
		// No retry: a repeated POST could register or bind twice.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		request.setShouldCache(false);
		// The start listener runs on the calling thread before the request is queued, so a
		// progress dialog can appear before any reply arrives.
		if (reqStartListener != null) {
			reqStartListener.onReqStart();
		}
		queue().add(request);
	}

	/** A form POST whose reply is a JSON object. */
	private static class FormRequest extends Request<JSONObject> {
		private final Map<String, String> mParams;
		private final Response.Listener<JSONObject> mListener;

		FormRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			// Only the error listener goes to the base Request; the success listener is kept here
			// and called in deliverResponse.
			super(Method.POST, url, errorListener);
			mParams = params;
			mListener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header, with UTF-8 when none is given. A
				// body that is not a JSON object, such as an array or HTML, fails the JSONObject
				// constructor and becomes a ParseError.
				String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
				return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// With a null listener the reply is simply dropped.
			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
	}
}
