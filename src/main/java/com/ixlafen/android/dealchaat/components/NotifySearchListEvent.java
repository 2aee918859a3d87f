/*
 * Callback for taps and long presses on a merchant search row, passing the row, its position, the
 * whole merchant list and both subscribe and unsubscribe icons.
 */
package com.ixlafen.android.dealchaat.components;

import android.view.View;
import android.widget.ImageView;

import com.ixlafen.android.dealchaat.models.SubscribedMerchant;

import java.util.ArrayList;

public interface NotifySearchListEvent {
	
	void onTap(View row, int position, ArrayList<SubscribedMerchant> MerchantList, ImageView subscribeImage, ImageView unSubscribeImage);
	void onLongPress(View row, int position, ArrayList<SubscribedMerchant> MerchantList, ImageView subscribeImage, ImageView unSubscribeImage);
}
