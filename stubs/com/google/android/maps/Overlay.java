// A plain stand-in for the maps library's Overlay, which can't be had here: something the
// MapView draws above the map and offers touches and taps to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the overlay consumed the event, so the map does not pan with it. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	/** Returns true when the overlay handled the tap, so overlays below it don't see it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
