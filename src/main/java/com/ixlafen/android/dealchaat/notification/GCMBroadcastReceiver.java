package com.ixlafen.android.dealchaat.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages that GCM delivers and hands each one, with a wake lock held, to
 * GCMNotificationIntentService, which releases the lock when it is done.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the message only to the service in this package.
		ComponentName service = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		// The wake lock is taken before the service starts. It is released only when the service
		// completes this wakeful intent.
		startWakefulService(context, intent.setComponent(service));
	}
}
