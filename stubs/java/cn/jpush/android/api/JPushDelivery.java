// Stand-in for the JPush service side: a message or notification pushed to this device arrives as the SDK's broadcasts.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class JPushDelivery {
	private static final String CHANNEL_ID = "jpush_standin";
	private static final AtomicInteger sNextId = new AtomicInteger(1);

	/**
	 * A custom (pass-through) message: ACTION_MESSAGE_RECEIVED. The alias (null: every device) must be
	 * the one this device set. False when it is not delivered.
	 */
	public static boolean deliverMessage(Context context, String alias, String title, String message,
			String extras) {
		if (!reaches(context, alias)) {
			return false;
		}
		Bundle bundle = new Bundle();
		bundle.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(sNextId.getAndIncrement()));
		bundle.putString(JPushInterface.EXTRA_TITLE, title);
		bundle.putString(JPushInterface.EXTRA_MESSAGE, message);
		bundle.putString(JPushInterface.EXTRA_EXTRA, extras == null ? "{}" : extras);
		JPushInterface.broadcast(context, JPushInterface.ACTION_MESSAGE_RECEIVED, bundle);
		return true;
	}

	/**
	 * A notification: shown in the status bar, then ACTION_NOTIFICATION_RECEIVED; tapping it sends
	 * ACTION_NOTIFICATION_OPENED. The alias is as for deliverMessage. Returns the notification id, or
	 * -1 when it is not delivered.
	 */
	@SuppressWarnings("deprecation")
	public static int deliverNotification(Context context, String alias, String title, String alert,
			String extras) {
		if (!reaches(context, alias)) {
			return -1;
		}
		Context app = context.getApplicationContext();
		int id = sNextId.getAndIncrement();
		if (title == null) {
			title = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
		}
		Bundle bundle = new Bundle();
		bundle.putString(JPushInterface.EXTRA_MSG_ID, String.valueOf(id));
		bundle.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		bundle.putString(JPushInterface.EXTRA_ALERT, alert);
		bundle.putString(JPushInterface.EXTRA_EXTRA, extras == null ? "{}" : extras);

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.setPackage(app.getPackageName());
		opened.putExtras(bundle);
		PendingIntent tap = PendingIntent.getBroadcast(app, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon
				: android.R.drawable.stat_notify_chat;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(app);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(alert)
				.setContentIntent(tap).setAutoCancel(true);
		nm.notify(id, builder.build());

		JPushInterface.broadcast(context, JPushInterface.ACTION_NOTIFICATION_RECEIVED, bundle);
		return id;
	}

	private static boolean reaches(Context context, String alias) {
		if (JPushInterface.isPushStopped(context)) {
			return false;
		}
		return alias == null || alias.equals(JPushInterface.getAlias(context));
	}
}
