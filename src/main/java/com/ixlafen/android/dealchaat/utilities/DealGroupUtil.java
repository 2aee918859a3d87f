package com.ixlafen.android.dealchaat.utilities;

import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealGroup;
import com.ixlafen.android.dealchaat.models.DealLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups the deals shown on the map by place: deals whose locations lie at the same point
 * (coordinates equal to about 10 m) make one group, that is one marker. A group lists its
 * distinct locations (the first one gives the marker position) and distinct categories, with
 * the number of its deals per category and per location. Groups keep the order of the deals.
 */
public class DealGroupUtil {

	public ArrayList<DealGroup> groupDeals(ArrayList<Deal> deals) {
		LinkedHashMap<String, DealGroup> groups = new LinkedHashMap<String, DealGroup>();
		for (Deal deal : deals) {
			DealLocation location = deal.getDealLocation();
			Category category = deal.getCategory();
			// Deals without a location or category are dropped, not put in a group of their own.
			if (location == null || category == null)
				continue;
			// Rounding to 4 decimals: latitudes 12.97156 and 12.97164 both give 129716, so one
			// group. Points either side of a rounding edge split, even when close.
			String place = Math.round(location.getLatitude() * 1E4) + ","
					+ Math.round(location.getLongitude() * 1E4);
			DealGroup group = groups.get(place);
			if (group == null) {
				group = new DealGroup();
				groups.put(place, group);
			}
			// The first deal at a location lists it with count 1. Later deals read the count back
			// and store it plus 1.
			if (!hasLocation(group, location.getLocationId())) {
				group.getDealLocations().add(location);
				group.addLocationDealCount(location.getLocationId(), 1);
			} else {
				group.addLocationDealCount(location.getLocationId(),
						group.getLocationDealCount(location.getLocationId()) + 1);
			}
			// Categories follow the same rule: one entry each, with a running count of the group's
			// deals.
			if (!hasCategory(group, category.getCategoryId())) {
				group.getCategories().add(category);
				group.addCategoryDealCount(category.getCategoryId(), 1);
			} else {
				group.addCategoryDealCount(category.getCategoryId(),
						group.getCategoryDealCount(category.getCategoryId()) + 1);
			}
		}
		return new ArrayList<DealGroup>(groups.values());
	}

	private boolean hasLocation(DealGroup group, int locationId) {
		for (DealLocation location : group.getDealLocations())
			if (location.getLocationId() == locationId)
				return true;
		return false;
	}

	private boolean hasCategory(DealGroup group, int categoryId) {
		for (Category category : group.getCategories())
			if (category.getCategoryId() == categoryId)
				return true;
		return false;
	}
}
