/*
 * Blocking HTTP layer over HttpURLConnection. Every public call goes through fetch(), which
 * percent-encodes the URL, sends an optional body and reads a 2xx reply fully into a byte array;
 * any other status or exception is logged and gives null. request() wraps those bytes in a
 * ByteArrayInputStream. Each call waits for the reply, so none may run on the Android main thread.
 */
package net.prilalio.posonline4s.api;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP helpers. Each call reads the whole reply into memory and returns it as a stream,
 * or null on any failure (connection, timeout, non-2xx status), so nothing needs releasing later.
 */
public class Network {

	private static final String TAG = "Network";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Timeouts are in milliseconds: 10 s to connect, 20 s to read, and 120 s to read for
	 * getLongResponse.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final int LONG_READ_TIMEOUT = 120000;

	/** The server address, from the System property "posonline.server". */
	public static String BASE = withSlash(System.getProperty("posonline.server", "http://127.0.0.1:8088/"));
	/**
	 * PATH and PATH2 are computed once when the class loads, so later changes to the property or
	 * to BASE do not reach them; withSlash makes "host:8088" and "host:8088/" give the same paths.
	 */
	public static String PATH = BASE + "v1/";
	public static String PATH2 = BASE + "v2/";

	private static String withSlash(String s) {
		return s.endsWith("/") ? s : s + "/";
	}

	public static InputStream getResponse(String url) {
		return request(url, "GET", null, null, READ_TIMEOUT);
	}

	public static InputStream getLongResponse(String url) {
		return request(url, "GET", null, null, LONG_READ_TIMEOUT);
	}

	public static InputStream postResponse(String url, Map<String, Object> params) {
		return request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8",
				formBody(params), READ_TIMEOUT);
	}

	public static InputStream postRequestCommitByXML(String url, String xml) {
		return request(url, "POST", "text/xml; charset=UTF-8", utf8(xml), READ_TIMEOUT);
	}

	/** Posts the share-position form; returns the reply body, or null on failure. */
	public static String testPost(String url, String username, String pwd, String logintype, String objectid,
			String VehPosFlag, String VehConditionFlag, String VehExamineFlag) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("username", username);
		params.put("passwd", pwd);
		params.put("logintype", logintype);
		params.put("objectid", objectid);
		params.put("action", "share");
		params.put("opt", "1");
		params.put("VehPosFlag", VehPosFlag);
		params.put("VehConditionFlag", VehConditionFlag);
		params.put("VehExamineFlag", VehExamineFlag);
		byte[] reply = fetch(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", formBody(params),
				READ_TIMEOUT);
		return reply == null ? null : new String(reply, UTF8);
	}

	/** Replies are read completely by each call, so there is nothing left to release. */
	public static void clean() {
	}

	/**
	 * Joins URL-encoded key=value pairs with '&' in the map's iteration order. Null values become
	 * the text "null" through String.valueOf, and spaces become '+'. For example, {a:"x y", b:1}
	 * gives a=x+y&b=1.
	 */
	static byte[] formBody(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return utf8(sb.toString());
	}

	private static byte[] utf8(String s) {
		return s.getBytes(UTF8);
	}

	/**
	 * Percent-encodes spaces, control and non-ASCII characters (as UTF-8) and characters not
	 * allowed in a URL (the query has no fragment); existing %XX escapes are kept.
	 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, so each byte of a non-ASCII character gets its own escape: "é" (C3
		// A9) becomes %C3%A9, and a space becomes %20.
		byte[] bytes = utf8(url);
		boolean inQuery = false;
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// From the first '?' on, the rest counts as query, where '[' and ']' are escaped too;
			// before it they are kept, so IPv6 host brackets survive.
			inQuery |= b == '?';
			// A '%' followed by two hex digits is an existing escape and is copied unchanged, so
			// "%20" stays "%20" while a lone "%" becomes "%25".
			if (b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
				sb.append('%');
			} else if (b <= 0x20 || b >= 0x7f || "%\"<>\\^`{|}#".indexOf(b) >= 0
					|| (inQuery && (b == '[' || b == ']'))) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(byte b) {
		return Character.digit(b, 16) >= 0;
	}

	private static InputStream request(String url, String method, String contentType, byte[] body, int readTimeout) {
		byte[] reply = fetch(url, method, contentType, body, readTimeout);
		return reply == null ? null : new ByteArrayInputStream(reply);
	}

	private static byte[] fetch(String url, String method, String contentType, byte[] body, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(readTimeout);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// The body length is known, so it is streamed with a fixed Content-Length instead
				// of being buffered or chunked.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// getResponseCode sends the request and waits for the status; anything outside 200–299
			// gives null without reading the body.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				// Only the part before '?' is logged, so query parameters stay out of the log.
				Log.w(TAG, method + " " + url.split("\\?", 2)[0] + " -> HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} catch (Exception e) {
			Log.w(TAG, method + " " + url.split("\\?", 2)[0] + " failed: " + e);
			return null;
		} finally {
			// The connection is released on every path, which is why callers have nothing to
			// close.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
