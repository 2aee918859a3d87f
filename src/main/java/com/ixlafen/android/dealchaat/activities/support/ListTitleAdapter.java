/*
 * Supplies a single title row and reports zero rows while its parent adapter is empty.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;

public class ListTitleAdapter extends BaseAdapter
{
	Context context;
	String text;
	int mBackGroundColor = 0;
	BaseAdapter parentAdapter;

	public ListTitleAdapter(Context context, String item, int bgColor, BaseAdapter parentAdapter)
	{
		this.context = context;
		this.text = item;
		this.mBackGroundColor = bgColor;
		if (parentAdapter != null)
			this.parentAdapter = parentAdapter;
	}

	@Override
	public int getCount()
	{
		// hide the title when the list it belongs to is empty
		if (parentAdapter != null)
		{
			if (parentAdapter.getCount() == 0)
			{
				return 0;
			}
		}
		return 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, boxed as an Integer, because the adapter has no data items.
		return position; 
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout linearHolder = null;
		// Builds a new LinearLayout and TextView on every call and ignores convertView.
		linearHolder = new LinearLayout(context);
		linearHolder.setPadding(10,0,0,0);
		linearHolder.setBackgroundColor(mBackGroundColor);
		linearHolder.invalidate();
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		// If this style defines a text colour, it replaces the black set just above.
		textView.setTextAppearance(context,R.style.cat_dealstoretitle);
		textView.setText(text);
		linearHolder.addView(textView);
		return linearHolder;  
	}

}
