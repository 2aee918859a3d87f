package com.ixlafen.android.dealchaat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

/**
 * Receives GCM registration and message broadcasts. It only logs them and records that the device
 * is registered when a registration succeeds.
 */
public class GCMReceiver_using_broadcast extends BroadcastReceiver {
	private static String TAG = GCMReceiver_using_broadcast.class
			.getSimpleName();
	private boolean isConnectingToServer = false;
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		Log.i(TAG, "Registration receiver is called.");

		try {
			if (DealsLocatorSettings.GCM_ACTION_REGISTER.equals(action)) {
				Log.i(TAG, "Registration action is same as received");
				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				// Marked registered only when the extras carry a registration id and no error.
				if (registrationId != null && error == null) {
					UserPreferences.setDeviceRegistered(mContext, true);
				}
				Log.d(TAG, "Registration Id = " + registrationId
						+ ", error = " + error);
				// The flag is per instance, and the system creates a new receiver for each
				// broadcast, so it starts false every time.
				if (!isConnectingToServer) {
					isConnectingToServer = true;

				}
			} else if (DealsLocatorSettings.GCM_ACTION_RECEIVER
					.equals(action)) {
				Log.i(TAG, "Receiver action is same as received");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
