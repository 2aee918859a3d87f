/*
 * A map OverlayItem that also carries a DealGroup. The group is null until setDealGroup is called,
 * and the overlay and callout code read it through getDealGroup.
 */
package com.ixlafen.android.dealchaat.activities.support;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.ixlafen.android.dealchaat.models.DealGroup;

/**
 * Class derived from OverlayItem
 */
public class DealOverlayItem extends OverlayItem {
	private DealGroup dealGroup;

	public DealOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public DealGroup getDealGroup() {
		return dealGroup;
	}

	public void setDealGroup(DealGroup dealGroup) {
		this.dealGroup = dealGroup;
	}
}
