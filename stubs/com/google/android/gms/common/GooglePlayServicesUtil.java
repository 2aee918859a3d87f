// A plain stand-in for Play services' availability check that lets the app's code run: Play
// services always count as available on this host.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
