/*
 * Callback for clicks and long presses on a promo at a list position.
 */
package com.ixlafen.android.dealchaat.components;

import com.ixlafen.android.dealchaat.models.Promo;

public interface NotifyNotificationItemListener {
	void onClickListener(Promo promo, int position);
	void onLongPressedListener(Promo promo, int position);
}
