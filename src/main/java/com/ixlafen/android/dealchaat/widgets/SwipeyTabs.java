/*
 * Keeps a row of tab views, one per adapter position, in a horizontal scroller and mirrors a
 * ViewPager's selection onto it. setAdapter builds the tabs, and both it and onPageSelected go
 * through select. select stores mCurrent, marks the matching child selected and posts a scroll
 * that centres it. dispatchDraw then paints a bottom bar across the view and a taller band under
 * the tab at mCurrent, so invalidate has to follow any change to mCurrent or to the paint colour.
 */
package com.ixlafen.android.dealchaat.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Scrollable tab strip for a ViewPager: one tab per adapter position, the current tab
 * selected, centred and underlined, and a bottom bar in the colour given.
 */
public class SwipeyTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** Told the position of each page the user moves to. */
	public class PageChangeListner {
		public void PageChanged(int position) {
		}
	}

	private final LinearLayout mTabs;
	private final Paint mBarPaint = new Paint();
	private final int mBarHeight;
	private int mCurrent = 0;
	private PageChangeListner mPageChangeListner;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Three dp rounded down to whole pixels, e.g. 3 × 1.5 = 4.5 gives 4 px at density 1.5; the
		// band under the selected tab is twice this height.
		mBarHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mBarPaint.setColor(Color.GRAY);
	}

	public void setBottomBarColor(int color) {
		mBarPaint.setColor(color);
		invalidate();
	}

	public void setAdapter(SwipeyTabsAdapter adapter, int selectedPosition) {
		mTabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			mTabs.addView(adapter.getTab(i, this));
		select(selectedPosition);
	}

	public void setPageChangeListner(PageChangeListner listener) {
		mPageChangeListner = listener;
	}

	private void select(int position) {
		mCurrent = position;
		for (int i = 0; i < mTabs.getChildCount(); i++)
			mTabs.getChildAt(i).setSelected(i == position);
		// The scroll is posted so it runs after the new tabs are laid out with real bounds.
		// mCurrent is read when the runnable runs, so only the latest selection is scrolled to. A
		// 100 px tab at left 300 in a 400 px view scrolls to 300 - 150 = 150, which puts it
		// mid-view.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mTabs.getChildAt(mCurrent);
				if (tab != null)
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int bottom = getHeight();
		// Drawing is in scrolled content coordinates, so offsetting by getScrollX keeps the bar
		// across the visible width.
		canvas.drawRect(getScrollX(), bottom - mBarHeight, getScrollX() + getWidth(), bottom, mBarPaint);
		View tab = mTabs.getChildAt(mCurrent);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), bottom - 2 * mBarHeight, tab.getRight(), bottom, mBarPaint);
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (mPageChangeListner != null)
			mPageChangeListner.PageChanged(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
