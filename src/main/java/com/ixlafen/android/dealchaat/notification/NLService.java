/*
 * Receives callbacks for notifications posted and removed by any app once notification access is
 * granted. Each callback shows a toast and writes a log line, without inspecting the
 * StatusBarNotification.
 */
package com.ixlafen.android.dealchaat.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

public class NLService extends NotificationListenerService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Toast.makeText(getApplicationContext(), "Notification Posted", 1000)
				.show();
		Log.i("NLService", "Notification Posted");
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Toast.makeText(getApplicationContext(), "Notification Removed", 1000)
				.show();
		Log.i("NLService", "Notification Removed");

	}

}
