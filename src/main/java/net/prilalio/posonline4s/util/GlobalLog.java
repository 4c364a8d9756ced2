/*
 * Static debug and error logging under one tag, both gated by the isLogon switch, which starts on.
 */
package net.prilalio.posonline4s.util;

import android.util.Log;

public class GlobalLog {
	private static String TAG = "GlobalLog";
	private static boolean isLogon = true;

	public static void D(String msg) {
		if (isLogon) {
			Log.d(TAG, msg);
		}
	}

	public static void E(String msg) {
		if (isLogon) {
			Log.e(TAG, msg);
		}
	}
}
