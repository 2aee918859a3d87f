package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlafen.android.dealchaat.DealCalloutListView;

public class BalloonOverlayView<Item extends DealOverlayItem> extends FrameLayout {
	
	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context - The context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied when rendering this view.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// Each side gets 10 px of horizontal padding. The bottom padding lifts the balloon above
		// the marker's anchor point.
		setPadding(10, 0, 10, balloonBottomOffset);
	}
	
	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item - The overlay item containing the deal group to show. 
	 */
	public void setData(Item item) {		
		// Every call adds another callout child and keeps the ones already there, so a reused
		// balloon stacks its callouts.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		DealCalloutListView callout = new DealCalloutListView(getContext(), item.getDealGroup());
		addView(callout, params);
		
						
			callout.setVisibility(View.VISIBLE);
	}

}
