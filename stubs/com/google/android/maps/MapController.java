// A plain stand-in for the maps library's MapController, which can't be had here: moves the
// centre and sets the zoom of its MapView at once (no animation).
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, mapView.zoom);
	}

	/** Keeps the zoom level within 1..21. */
	public void setZoom(int zoomLevel) {
		mapView.moveTo(mapView.center, Math.max(1, Math.min(21, zoomLevel)));
	}
}
