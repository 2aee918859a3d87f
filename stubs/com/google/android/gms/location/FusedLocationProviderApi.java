// A plain stand-in for Play services' fused location provider that lets the app's code run: it
// hands on to the framework's LocationManager. A request delivers the newest last known fix of the
// GPS and network providers (posted to the main thread), then the providers' updates, until the
// client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		final android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				if (client.updates.contains(this)) {
					listener.onLocationChanged(location);
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		client.updates.add(forward);
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
				// Both providers run at the request's interval whatever its priority; the fused
				// provider picks its sources by priority.
				manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// a provider this device lacks or may not use
			}
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					forward.onLocationChanged(fix);
				}
			});
		}
	}
}
