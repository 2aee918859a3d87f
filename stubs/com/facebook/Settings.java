// A plain stand-in for the Facebook SDK's Settings, which can't be had here (a sign-in service):
// install reporting does nothing.
package com.facebook;

import android.content.Context;

public class Settings {

	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
