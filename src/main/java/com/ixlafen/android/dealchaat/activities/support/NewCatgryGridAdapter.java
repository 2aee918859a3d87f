package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.models.Category;

import java.util.ArrayList;

/**
 * The home screen's category grid: the CategoryListAdapter cell, with no cell highlighted and
 * each category's deal count after its name once known (a count of -1 is not shown). The list
 * may be null; setDataSet replaces it.
 */
public class NewCatgryGridAdapter extends CategoryListAdapter {
	private final ArrayList<Category> shownCategories;

	public NewCatgryGridAdapter(Context context, ArrayList<Category> categories) {
		// The same list is given to the superclass and kept here. setDataSet therefore changes
		// what CategoryListAdapter shows without a new adapter.
		this(context, new ArrayList<Category>(), categories);
	}

	private NewCatgryGridAdapter(Context context, ArrayList<Category> shown, ArrayList<Category> categories) {
		super(context, shown);
		shownCategories = shown;
		// -1 highlights no cell.
		setSelectedcatId(-1);
		setDataSet(categories);
	}

	public void setDataSet(ArrayList<Category> categories) {
		// A null list empties the grid.
		shownCategories.clear();
		if (categories != null)
			shownCategories.addAll(categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		int totalDeals = ((Category) getItem(position)).getTotalDeals();
		// The count is appended to the name set by the superclass. A count of 0 shows as "(0)".
		if (totalDeals >= 0)
			((TextView) cell.findViewById(R.id.lblCategoryName)).append(" (" + totalDeals + ")");
		return cell;
	}
}
