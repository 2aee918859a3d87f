/*
 * Shows one callout balloon for whichever marker item is tapped or focused, anchors it to the
 * item's point on the map, and pans the map when the balloon would fall off screen. Both onTap and
 * setFocus lead to createAndDisplayBalloonOverlay. That method creates the balloon view on first
 * use, adds it to the MapView once, and afterwards only moves it with new layout params. Before a
 * balloon is shown, balloons owned by other balloon overlays on the same map are hidden.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public abstract class BalloonItemizedOverlay<Item extends DealOverlayItem> extends ItemizedOverlay<Item> {
	
	private MapView mapView;
	/**
	 * Null until the first balloon is displayed; after that the same view is reused for every
	 * item.
	 */
	public BalloonOverlayView<Item> balloonView;
	private int viewOffset;
 	final MapController mc;
	private Item currentFocussedItem;
	
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView){
		super(defaultMarker);
		this.mapView = mapView;
		this.viewOffset = 0; //Default offset for balloon to anchor at base of marker.
		
		mc = mapView.getController();
	}
	
	public int getBalloonBottomOffset() {
		return viewOffset;
	}
	
	@Override
	protected final boolean onTap(int index) {
		currentFocussedItem = createItem(index);
		createAndDisplayBalloonOverlay(currentFocussedItem);
		
		// Returning true tells the map that this overlay consumed the tap.
		return true;
	}
	
	protected BalloonOverlayView<Item> createBalloonOverlayView(){
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}
	
	protected MapView getMapView() {
		return mapView;
	}

	protected void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
	
	private void hideOtherBalloons(List<Overlay> overlays) {
		// Iterate through all other Overlays and call hideBalloon on any BalloonItemizedOverlay object found.
		for (Overlay overlay : overlays) {
			// Excluding this overlay keeps the balloon that is about to be shown from being hidden
			// by its own overlay.
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}	
	}

	@Override
	public Item getFocus() {
		return currentFocussedItem;
	}

	@Override
	public void setFocus(Item item) {
		 currentFocussedItem = item;
		 
		 // A null item clears the focus and only hides the balloon, leaving the view attached to
		 // the map for reuse.
		 if (currentFocussedItem == null) {
			 hideBalloon();
		 } else {
			 createAndDisplayBalloonOverlay(currentFocussedItem);
		 }
	}
	
	public boolean createAndDisplayBalloonOverlay(Item _currentFocussedItem) {
		
		boolean isRecycled;
		
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			isRecycled = false;
		} else {
			isRecycled = true;
		}
		
		balloonView.setVisibility(View.GONE);
		List<Overlay> mapOverlays = mapView.getOverlays();
		// With only one overlay on the map there is nothing else to hide, so the scan is skipped.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		if (_currentFocussedItem != null)
			balloonView.setData(_currentFocussedItem);

		balloonView.setVisibility(View.VISIBLE);
		
		GeoPoint point = _currentFocussedItem.getPoint();
		// BOTTOM_CENTER with MODE_MAP anchors the balloon's bottom middle to the item's geographic
		// point, so the balloon stays pinned there as the map pans.
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;
		
		balloonView.setVisibility(View.VISIBLE);
		// A recycled view is already a child of the MapView and only gets new params; a new view
		// is added to the map exactly once, here.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			balloonView.setLayoutParams(params);
			mapView.addView(balloonView, params);
		}

		
		// MOVE THE MAP IN PLACES SO THAT BALLOON CAN BE DISPLAYED PROPERLY
		Rect currentMapBoundsRect = new Rect();

		mapView.getDrawingRect(currentMapBoundsRect);
		GeoPoint geoPoint = _currentFocussedItem.getPoint();
		Point screenPts = new Point();
		mapView.getProjection().toPixels(geoPoint, screenPts);
		
		// area of 300 x 90 pixels above the marker that the balloon should fit into.
		Rect screenBounds = new Rect(
				screenPts.x - 150, 
				screenPts.y - 90, 
				screenPts.x + 150, 
				screenPts.y);
		
		// Example: a marker at pixel (100, 50) in a 480x800 view gives bounds (-50,-40)-(250,50).
		// Left and top fall outside, so moveright is -50 and moveDown is -40. The center (240,400)
		// shifts to (190,360), and animating there brings the balloon area into view.
		if (!currentMapBoundsRect.contains(screenBounds)) {
			Log.i("DealsLocator", "Balloon is outside the screen, moving the map");
			mapView.getProjection().toPixels(mapView.getMapCenter(),
					screenPts);
			
			int moveright = 0;
			int moveDown = 0;
			
			// do we have to move the map right?
			if (screenBounds.right > currentMapBoundsRect.right) {
				moveright = screenBounds.right - currentMapBoundsRect.right;
			} else if (screenBounds.left < currentMapBoundsRect.left) {
				moveright = screenBounds.left - currentMapBoundsRect.left;
			}
			// do we have to move the map up/down?
			if (screenBounds.top < currentMapBoundsRect.top) {
				moveDown = screenBounds.top - currentMapBoundsRect.top;
			} else if (screenBounds.bottom > currentMapBoundsRect.bottom) {
				moveDown = screenBounds.bottom - currentMapBoundsRect.bottom;
			}
			screenPts.x += moveright;
			screenPts.y += moveDown;
			
			// use the shifted center point as the new map center.
			geoPoint = mapView.getProjection().fromPixels(screenPts.x, screenPts.y);			
			mc.animateTo(geoPoint);
		}
		// True means an existing balloon view was reused rather than created.
		return isRecycled;
	}

}
