package com.ixlafen.android.dealchaat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlafen.android.dealchaat.activities.support.DealsCalloutListAdapter;
import com.ixlafen.android.dealchaat.models.DealGroup;

/**
 * Body of a map balloon: the rows DealsCalloutListAdapter makes for a deal group. A row opens the
 * group's deals in StoreLocationDealsActivity, led by the tapped location (row index, or 3 for
 * the "more" row) or the tapped category.
 */
public class DealCalloutListView extends LinearLayout {

	public DealCalloutListView(Context context, final DealGroup dealGroup) {
		super(context);
		setOrientation(VERTICAL);
		DealsCalloutListAdapter adapter = new DealsCalloutListAdapter(context, dealGroup);
		// The adapter lists categories, except for one category at several locations.
		final boolean isCategory = !(dealGroup.getTotalCategories() == 1 && dealGroup.getTotalDealLocation() > 1);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Rows are built once here and never recycled, so the balloon shows the adapter's rows
			// as they were at construction.
			View row = adapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int locIndex = position;
					int catId = 0;
					// With a selected deal, the tapped row keeps its index as the location, and
					// the category is that deal's (0 when there is none).
					if (dealGroup.isSelected()) {
						if (dealGroup.getSelectedDeal() != null)
							catId = dealGroup.getSelectedDeal().getCategory().getCategoryId();
					} else if (isCategory && position < 3) {
						locIndex = -1;
						catId = dealGroup.getCategories().get(position).getCategoryId();
					}
					Intent intent = new Intent(getContext(), StoreLocationDealsActivity.class);
					intent.setAction("loadDeals");
					intent.putParcelableArrayListExtra("DealLocationList", dealGroup.getDealLocations());
					intent.putExtra("selectedLocIndex", locIndex);
					intent.putExtra("selectedCatId", catId);
					getContext().startActivity(intent);
				}
			});
			addView(row);
		}
	}
}
