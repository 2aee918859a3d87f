// A plain stand-in for the maps library's Projection, which can't be had here: turns points into
// screen pixels of the map view and back.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
