/*
 * Callback a subscription list implements to report taps and long presses on a row, with its
 * position, resource name and id, and both subscription icons.
 */
package com.ixlafen.android.dealchaat.components;

import android.view.View;
import android.widget.ImageView;

public interface NotifyManageSubscriptionListEvent {

	void onTap(View row, int position, String resourceName, String resourceId, ImageView subscribeImage, ImageView unSubscribeImage);
	void onLongPress(View row, int position, String resourceName, String resourceId, ImageView subscribeImage, ImageView unSubscribeImage);
}
