/*
 * Adapts a list of Category objects to grid cells that show an icon and a name, highlighting the
 * cell whose category id equals the selected id. getView reuses convertView when one is given,
 * fills it from the category at that position, and picks the icon through getCategoryMarker.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.models.Category;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Category> categoryList;
	private Facade facade = null;
	private LayoutInflater mInflater;
	private String TAG = "CategoryGridAdapter";
	
	/**
	 * Starts at 0, so a category with id 0 is highlighted until setSelectedcatId sets another id.
	 */
	private int selectedCatId = 0;
	
	
	public CategoryListAdapter(Context c, ArrayList<Category> _categoryList) {
		categoryList=_categoryList;
		facade = new Facade(c);
		mContext = c;	
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return categoryList.size();
	}
	
	public void setSelectedcatId(int id){
		this.selectedCatId = id;
	}

	public Object getItem(int position) {
		return categoryList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.categories_grid_view_cell, null);
		}
					
		try {
			RelativeLayout background = (RelativeLayout)vi.findViewById(R.id.cellContainer);
			// The background is set in both branches because a recycled cell may still carry the
			// highlight from another position.
			if (categoryList.get(position).getCategoryId()==selectedCatId)
				background.setBackgroundColor(mContext.getResources().getColor(R.color.grdcellSelectedBg));
			else
				background.setBackgroundColor(Color.TRANSPARENT);
			
			ImageView categoryImage = (ImageView) vi
					.findViewById(R.id.categoryImage);
			categoryImage.setImageResource(getCategoryMarker(categoryList.get(position).getCategoryId()));
			
			TextView categoryName = (TextView) vi.findViewById(R.id.lblCategoryName);
			categoryName.setText(categoryList.get(position).getCategoryName());

		} catch (Exception e) {
			// A failure while filling the cell is logged, and the cell is still returned, possibly
			// only partly filled.
			facade.logError(TAG, "getView",e.getMessage());
		}
		return vi;
	}
	
	/**
	 * Ids 0 through 8 map to cm_0 through cm_8; any other id falls through and returns 0.
	 */
	private int getCategoryMarker(int category) {
		int drawableResId = 0;
		switch (category) {
		case 0:
			drawableResId = R.drawable.cm_0;
			break;
		case 1:
			drawableResId = R.drawable.cm_1;
			break;
		case 2:
			drawableResId = R.drawable.cm_2;
			break;
		case 3:
			drawableResId = R.drawable.cm_3;
			break;
		case 4:
			drawableResId = R.drawable.cm_4;
			break;
		case 5:
			drawableResId = R.drawable.cm_5;
			break;
		case 6:
			drawableResId = R.drawable.cm_6;
			break;
		case 7: 
			drawableResId = R.drawable.cm_7;
			break;
		case 8: 
			drawableResId = R.drawable.cm_8;
			break;
		}
		return drawableResId;
	}
	

}
