/*
 * Turns pushed IM messages into system notifications. It uses the application context saved by
 * initialize, which must run first; until then showMessage drops messages. On API 26 and later,
 * notifications go through the one "push" channel created in initialize. Each message gets a new
 * id, so earlier notifications stay instead of being replaced, and tapping one opens the app's
 * launch activity.
 */
package com.ixrorex.shouxiner.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ixrorex.shouxiner.R;

import org.jivesoftware.smack.packet.Message;

/**
 * Shows messages pushed over IM as system notifications (one per message; a tap opens the app).
 */
public class NotificationManager {
	private static final String CHANNEL_ID = "push";
	private static Context sContext;
	/**
	 * Incremented for each shown message, starting at 1, so no two notifications in one process
	 * share an id.
	 */
	private static int sNextId = 1;

	public static synchronized void initialize(Context context) {
		sContext = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 26) {
			system().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					sContext.getString(R.string.push_channel), android.app.NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized void showMessage(Message msg) {
		if (sContext == null) {
			return;
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(sContext, CHANNEL_ID) : new Notification.Builder(sContext);
		// A message with an empty or missing subject is titled with the app name.
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(TextUtils.isEmpty(msg.getSubject()) ? sContext.getString(R.string.app_name) : msg.getSubject())
				.setContentText(msg.getBody())
				.setAutoCancel(true);
		Intent launch = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
		if (launch != null) {
			// Android 12 and later require a mutability flag on PendingIntents.
			builder.setContentIntent(PendingIntent.getActivity(sContext, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		system().notify(sNextId++, builder.build());
	}

	private static android.app.NotificationManager system() {
		return (android.app.NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
