// A plain stand-in for the maps library's MyLocationOverlay, which can't be had here: it follows
// the framework LocationManager (last known fix, then updates) and draws the user's position.
// There is no compass.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay {

	private final LocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location fix;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fix = location;
			mapView.postInvalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		paint.setColor(0xFF2060E0);
	}

	public void enableMyLocation() {
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission for this provider
			}
		}
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
	}

	public void disableCompass() {
	}

	/** The last fix, or null before the first one. */
	public GeoPoint getMyLocation() {
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint here = getMyLocation();
		if (!shadow && here != null) {
			Point p = mapView.getProjection().toPixels(here, null);
			// A fixed 10-pixel dot, with no accuracy circle as the maps library draws.
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
