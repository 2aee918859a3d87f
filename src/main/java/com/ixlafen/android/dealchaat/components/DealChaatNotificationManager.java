/*
 * Stores the context passed at construction, alongside a notification id of 1.
 */
package com.ixlafen.android.dealchaat.components;

import android.content.Context;

public class DealChaatNotificationManager {
	private Context mContext;

	private int NOTIFICATION_ID = 1;

	public DealChaatNotificationManager(Context c) {
		this.mContext = c;
	}	
}
