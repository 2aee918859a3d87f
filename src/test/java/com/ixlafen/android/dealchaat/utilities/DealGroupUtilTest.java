/*
 * Checks DealGroupUtil.groupDeals on four deals at three locations: deals whose coordinates lie
 * very close together must share one group, which counts deals per category and per location.
 */
package com.ixlafen.android.dealchaat.utilities;

import static org.junit.Assert.assertEquals;

import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The map's grouping: one group per spot, with its locations, categories and deal counts. */
@RunWith(RobolectricTestRunner.class)
public class DealGroupUtilTest {

	/**
	 * Fills only the location id, coordinates and category id on the Deal's nested location and
	 * category objects.
	 */
	private static Deal deal(int locationId, double lat, double lng, int categoryId) {
		Deal deal = new Deal();
		deal.getDealLocation().setLocationId(locationId);
		deal.getDealLocation().setLatitude(lat);
		deal.getDealLocation().setLongitude(lng);
		deal.getCategory().setCategoryID(categoryId);
		return deal;
	}

	@Test
	public void dealsAtOneSpotMakeOneGroup() {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		deals.add(deal(1, 12.9716, 77.5946, 1));
		deals.add(deal(3, 13.0500, 77.6200, 1));
		deals.add(deal(1, 12.9716, 77.5946, 2));
		// Location 2 lies 0.00001° north and 0.00002° east of location 1 and must join its group,
		// while location 3, about 0.08° away, forms its own.
		deals.add(deal(2, 12.97161, 77.59462, 1));

		ArrayList<DealGroup> groups = new DealGroupUtil().groupDeals(deals);

		// Traced: group 0 holds locations 1 and 2, with category 1 counted twice (the first and
		// fourth deals) and category 2 once, and location 1 counted twice; group 1 holds only
		// location 3.
		assertEquals(2, groups.size());
		DealGroup spot = groups.get(0);
		assertEquals(2, spot.getTotalDealLocation());
		assertEquals(1, spot.getDealLocations().get(0).getLocationId());
		assertEquals(2, spot.getTotalCategories());
		assertEquals(2, spot.getCategoryDealCount(1));
		assertEquals(1, spot.getCategoryDealCount(2));
		assertEquals(2, spot.getLocationDealCount(1));
		assertEquals(1, spot.getLocationDealCount(2));
		DealGroup other = groups.get(1);
		assertEquals(3, other.getDealLocations().get(0).getLocationId());
		assertEquals(1, other.getCategoryDealCount(1));
	}
}
