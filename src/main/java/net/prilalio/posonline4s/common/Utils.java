/*
 * Shares one main-thread Handler so toasts can be raised from any thread. Strings and toasts come
 * from PosOnlineApp.pThis, which must be set before any of these is called.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.prilalio.posonline4s.PosOnlineApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers that need no screen: toasts, strings and the version name.
 */
public class Utils {

	/**
	 * Bound to the main looper when the class loads, so it works whatever thread first uses Utils.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when it is not set, so "" is returned instead.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up our own package should always succeed; "" covers the checked exception.
			return "";
		}
	}

	public static String getString(int resId) {
		return PosOnlineApp.pThis.getString(resId);
	}

	/** Shows a short toast; callable from any thread. */
	public static void showToast(final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PosOnlineApp.pThis, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) {
		showToast(PosOnlineApp.pThis.getString(resId));
	}

	/** The current time as yyyyMMddHHmmss, used to name files. */
	public static String getNow() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	static void runOnMain(Runnable r) {
		// On the main thread the runnable runs immediately, in order with the caller; from other
		// threads it is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sMainHandler.post(r);
		}
	}
}
