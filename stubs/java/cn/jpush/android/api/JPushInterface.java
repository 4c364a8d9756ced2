// Stand-in for the JPush SDK's JPushInterface: push on/off, alias and tags kept on the device, the intent constants.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "cn.jpush.android.standin";
	private static final String KEY_STOPPED = "stopped";
	private static final String KEY_REG_ID = "registration_id";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Does nothing in this stub, unlike the JPush SDK, whose setDebugMode turns its debug logging
	 * on or off.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/** Registers the device once; the registration id reaches the app's receiver as a broadcast. */
	public static void init(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_REG_ID, null) == null) {
			// The id is made here from a random UUID and no server is contacted, unlike the JPush
			// SDK, which gets the registration id from its servers.
			String regId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString(KEY_REG_ID, regId).commit();
			Bundle extras = new Bundle();
			extras.putString(EXTRA_REGISTRATION_ID, regId);
			broadcast(context, ACTION_REGISTRATION_ID, extras);
		}
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void stopPush(Context context) {
		// This stub only stores a flag, which JPushDelivery reads; the JPush SDK stops its push
		// service.
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, null, tags, callback);
	}

	/** Stores the alias and tags (null leaves one unchanged) and reports the result on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code;
		if (alias == null && tags == null) {
			code = 6001;
		} else {
			SharedPreferences.Editor editor = prefs(context).edit();
			if (alias != null) {
				editor.putString(KEY_ALIAS, alias);
			}
			if (tags != null) {
				editor.putStringSet(KEY_TAGS, new LinkedHashSet<String>(tags));
			}
			editor.commit();
			code = 0;
		}
		Log.d(TAG, "setAliasAndTags code=" + code + " alias=" + alias + " tags=" + tags);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	static String getAlias(Context context) {
		return prefs(context).getString(KEY_ALIAS, null);
	}

	/** Sends a JPush intent to the receivers of this app that listen for the action. */
	static void broadcast(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.getApplicationContext().sendBroadcast(intent);
	}
}
