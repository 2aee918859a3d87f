package com.ixlafen.android.dealchaat.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the store page fragments use for IFListView; it adds nothing to it.
 */
public class IFListViewOld extends IFListView {

	/**
	 * The inflation constructor, so layouts can name this class.
	 */
	public IFListViewOld(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
