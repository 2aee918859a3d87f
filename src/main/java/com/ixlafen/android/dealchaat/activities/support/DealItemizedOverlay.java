/*
 * Holds deal marker items for one DealLocation and draws them in one of three ways. A selected
 * location gets a highlight image under its marker, a multi-category group gets the marker with
 * its category count written on it, and any other case uses the default ItemizedOverlay drawing.
 * Items are added through addOverlay, which also sets these flags and may open the balloon.
 * onTouchEvent and draw work together to detect when a pan has ended, and then notify the
 * MapEventListner.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.models.DealLocation;

import java.util.ArrayList;

public class DealItemizedOverlay extends BalloonItemizedOverlay<DealOverlayItem> {

	private ArrayList<DealOverlayItem> mOverlays = new ArrayList<DealOverlayItem>();

	private boolean isGroup = false;
	private boolean isSelected=false;
	private int totalCat = 0;
	private Drawable marker;
	private DealLocation dealLocation;
	private Context mContext;
	String mAction="";
	private MapEventListner mapEventListner;
	private boolean processMapMoveEvent=false;
	private boolean didMapMove;
	private Object lastLatLon;
	private GeoPoint currLatLon;
	
	public DealItemizedOverlay(Drawable defaultMarker, MapView mapView, DealLocation _dealLocation) {
		// The bounded default marker goes to the superclass for standard drawing, while the raw
		// drawable is kept for the bitmap drawing in draw.
		super(boundCenter(defaultMarker), mapView);
		
		marker=defaultMarker;
		dealLocation=_dealLocation;
		mContext=mapView.getContext();
		
	}
	
	public boolean isProcessMapMoveEvent() {
		return processMapMoveEvent;
	}
	
	

	public void addOverlay(DealOverlayItem overlay) {
		
		if(overlay.getDealGroup().isSelected()){
			isSelected = true;
			super.createAndDisplayBalloonOverlay(overlay);
		}
		// This is overwritten by every added item, so the count drawn is that of the most recently
		// added one.
		totalCat = overlay.getDealGroup().getTotalCategories();
		if(totalCat > 1 && !overlay.getDealGroup().isSelected()){
			isGroup = true;
		}
		
	    mOverlays.add(overlay);
	    // populate must follow each add so the base overlay re-reads size and createItem.
	    populate();
	}
	
	@Override
	protected DealOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	
	@Override
	public void hideBalloon () {
		super.hideBalloon();
	}
	
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {

		if(event.getAction() == MotionEvent.ACTION_UP) {
			didMapMove = true;
			processMapMoveEvent=true;
			Log.d("ontouch"," Action up");
			hideBalloon();
		}
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			processMapMoveEvent=false;
			didMapMove = false;
		}
		
		// Returning false leaves the event for the map to handle, so panning still works.
		return false;
	}
	
	public void setMapEventListner (MapEventListner _mapEventListner) {
		mapEventListner = _mapEventListner;
	}

	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			if(isSelected)
			{ 
				// Degrees scaled by 1E6 and truncated to int give GeoPoint's microdegrees; for
				// example, 12.3456789 becomes 12345678.
				Double lat1=dealLocation.getLatitude()*1E6;
				Double lng1=dealLocation.getLongitude()*1E6;
				GeoPoint gPoint=new GeoPoint(lat1.intValue(),lng1.intValue());
				Point screenPts=new Point();
				mapView.getProjection().toPixels(gPoint, screenPts);
				// translate the point back, verify.
				mapView.getProjection().fromPixels(screenPts.x, screenPts.y);
				// get bitmap of the drawable.
				Bitmap b = ((BitmapDrawable) marker).getBitmap();
				
				Drawable selectedMarker = mContext.getResources().getDrawable(R.drawable.markerselected);
				Bitmap bitmapSelected= ((BitmapDrawable)selectedMarker).getBitmap();
				// The highlight's vertical centre lands on the marker's bottom edge. With a 40px
				// marker and a 20px highlight, the highlight spans y+10 to y+30. The marker is
				// drawn afterwards, so it sits on top.
				canvas.drawBitmap(bitmapSelected, screenPts.x - bitmapSelected.getWidth()/2, 
						screenPts.y+ (b.getHeight()/2 - bitmapSelected.getHeight()/2), null);
				
				canvas.drawBitmap(b, screenPts.x - b.getWidth()/2, 
					screenPts.y - b.getHeight()/2, null);
			}
			else if(isGroup){
				Double lat1=dealLocation.getLatitude()*1E6;
				Double lng1=dealLocation.getLongitude()*1E6;
				GeoPoint gPoint=new GeoPoint(lat1.intValue(),lng1.intValue());
				Point screenPts=new Point();
				mapView.getProjection().toPixels(gPoint, screenPts);
				
				// translate the point back, verify.
				mapView.getProjection().fromPixels(screenPts.x, screenPts.y);
				// get bitmap of the drawable.
				Bitmap b = ((BitmapDrawable) marker).getBitmap();
				// draw the bitmap centred on the point, then the category count on top of it.
				canvas.drawBitmap(b, screenPts.x - b.getWidth()/2, 
					screenPts.y - b.getHeight()/2, null);
				Paint textPaint =new Paint();
				textPaint.setColor(Color.WHITE);
					float textSize = mContext.getResources().getDimension(R.dimen.detailsCatSpecialsTextSize);
					textPaint.setTextSize(textSize);
					textPaint.setAntiAlias(true);
					textPaint.setTypeface(Typeface.DEFAULT_BOLD);
					float x_val = mContext.getResources().getDimension(R.dimen.detailsCatSpecialsTextSize_x);
					float y_val = mContext.getResources().getDimension(R.dimen.detailsCatSpecialsTextSize_y);
					canvas.drawText(String.valueOf(totalCat), screenPts.x-x_val, screenPts.y-y_val, textPaint);
				
			}else{
				// draw the default markers
				super.draw(canvas, mapView, shadow);
			}
	
			// did the map move?
			if (didMapMove) {
				Log.d("draw", "Map has moved");
				
								
				// The geo point under the view's top-left pixel represents the current map
				// position.
				currLatLon = mapView.getProjection().fromPixels(0, 0);
				
				// has it stopped since the last draw?
				if (currLatLon.equals(lastLatLon)) {
					didMapMove = false;
					if (mapEventListner != null) {
						Log.d("draw", "Now calling Map Moving Finished.");
						mapEventListner.mapMovingFinished();
					}
				} else {
					lastLatLon = currLatLon;					
				}
			}
		}
	}
	
	/**
	 * A callback set through setMapEventListner and called from draw once a map pan has settled.
	 */
	public static abstract class MapEventListner {
		public abstract void mapMovingFinished ();
	}

}
