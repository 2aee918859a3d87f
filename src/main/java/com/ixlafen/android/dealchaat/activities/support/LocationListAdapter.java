/*
 * Binds each DealLocation of the caller's list to a row. The list passes back a row view to reuse
 * when it has one, so every field of the row is set on each getView call, including the image
 * visibility. Positions double as item ids. Images load through ImageLoader at thumbnail size.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.widgets.IFListView;

import java.util.ArrayList;

/**
 * Rows of store locations: name (or brand when it has none), address (or locality), distance,
 * deal and review counts, and the location image when it has one.
 */
public class LocationListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list itself, read on every call, so changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<DealLocation> locations;
	private ImageLoader imageLoader;

	public LocationListAdapter(Context context, ArrayList<DealLocation> locationList, IFListView.NotifySort notifier) {
		mContext = context;
		locations = locationList;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(mContext).inflate(R.layout.location_list_item, parent, false);
		DealLocation location = locations.get(position);
		String name = location.getLocationName();
		((TextView) vi.findViewById(R.id.txtLocationName)).setText(
				isEmpty(name) ? location.getBrandName() : name);
		String address = location.getLocationAddress();
		((TextView) vi.findViewById(R.id.txtLocationAddress)).setText(
				isEmpty(address) ? (isEmpty(location.getLocality()) ? "" : location.getLocality()) : address);
		double distance = location.getDistance();
		((TextView) vi.findViewById(R.id.txtLocationDistance)).setText(distance < 1
				? Math.round(distance * 1000) + "mtr" : String.format("%.1fkm", distance));
		((TextView) vi.findViewById(R.id.txtLocationCounts)).setText(
				mContext.getString(R.string.location_counts, location.getDealCounts(), location.getReviewCounts()));
		ImageView image = (ImageView) vi.findViewById(R.id.imgLocation);
		if (isEmpty(location.getLocationImageUrl())) {
			// Hidden explicitly so a recycled row does not show another location's picture.
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(location.getLocationImageUrl(), image, true);
		}
		return vi;
	}

	/** The server sends a missing text as null, "" or "null". */
	private static boolean isEmpty(String text) {
		return text == null || text.equals("") || text.equals("null");
	}
}
