/*
 * Toasts go through Utils.runOnMain, which runs them at once on the main thread and posts them
 * from other threads. The application context lets a toast outlive the screen.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown on behalf of a screen; callable from worker threads.
 */
public class UIHelper {

	public static void ToastMessage(final Context context, final String msg) {
		Utils.runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ToastMessage(Context context, int resId) {
		ToastMessage(context, context.getString(resId));
	}
}
