/*
 * Binds each Review of the caller's list to a row. It reuses the row view the list passes back and
 * sets all three texts on every call, so a recycled row shows only the current review. Positions
 * serve as item ids.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.models.Review;

import java.util.ArrayList;

/**
 * Rows of store reviews: who wrote it, when, and the text.
 */
public class ReviewAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself, read on each call, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<Review> reviews;

	public ReviewAdapter(Context context, ArrayList<Review> reviewList) {
		mContext = context;
		reviews = reviewList;
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(mContext).inflate(R.layout.review_list_item, parent, false);
		Review review = reviews.get(position);
		((TextView) vi.findViewById(R.id.txtReviewUser)).setText(review.getUserName());
		((TextView) vi.findViewById(R.id.txtReviewDate)).setText(review.getDate());
		((TextView) vi.findViewById(R.id.txtReviewDescription)).setText(review.getDescription());
		return vi;
	}
}
