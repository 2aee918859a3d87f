/*
 * Pages a ViewPager through an array of image paths, one full-screen page per entry.
 * instantiateItem inflates each page, loads its image through ImageLoader and attaches it, and
 * destroyItem removes it again. isViewFromObject and destroyItem cast every page object to
 * RelativeLayout, so the fullscreenimageview layout must have a RelativeLayout root.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.ImageLoader;

public class FullScreenImageAdapter extends PagerAdapter
{

	String[] _imagePaths;
	private Activity _activity;
	private LayoutInflater inflater;
	ImageLoader img_loader;

	// constructor
	public FullScreenImageAdapter(Activity activity, String[] imagePaths)
	{
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount()
	{
		// Logs at error level on every call; _imagePaths must not be null.
		Log.e("_imagePaths.toString()", "_imagePaths.toString()" + _imagePaths.toString());
		return this._imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// A new inflater lookup and a new ImageLoader are created for every page.
		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the page is added to the pager explicitly below.
		View viewLayout = inflater.inflate(R.layout.fullscreenimageview, container, false);
		ImageView imageScreen = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		imageScreen.setScaleType(ScaleType.CENTER_CROP);
		img_loader = new ImageLoader(_activity.getApplicationContext());
		// the page is only attached when there is a usable image path
		if (!(_imagePaths[position] == null || _imagePaths[position].equals("") || _imagePaths[position].equals("null")))
		{
			img_loader.DisplayImage(_imagePaths[position], imageScreen, false);
			((ViewPager) container).addView(viewLayout);
		}
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((RelativeLayout) object);

	}
}
