package com.ixlafen.android.dealchaat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Side-menu container: the first child is the menu, laid at the left edge with its own width
 * (four fifths of the holder when it has none), the second child is the content, which slides
 * right by the menu's width to show it. A horizontal drag opens or closes the menu while the
 * holder is enabled and allowed to intercept touches; toggle(), open() and close() work always.
 */
public class SlideHolder extends ViewGroup {
	private boolean mOpened = false;
	private boolean mAllowInterceptTouch = true;
	private boolean mDragging = false;
	private float mDownX, mDownY;
	private int mMenuWidth;
	private final int mTouchSlop;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A move must pass this many pixels before it counts as a drag rather than a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		mOpened = true;
		slideTo(mMenuWidth);
	}

	public void close() {
		mOpened = false;
		slideTo(0);
	}

	public void toggle() {
		if (mOpened)
			close();
		else
			open();
	}

	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	private boolean canDrag() {
		return isEnabled() && mAllowInterceptTouch && getChildCount() > 1;
	}

	private void slideTo(float offset) {
		if (getChildCount() < 2)
			return;
		// INVISIBLE when closed, so the menu is neither drawn nor touched but keeps its layout.
		getChildAt(0).setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		// Only the content moves, by translation, so a drag needs no layout pass.
		getChildAt(1).setTranslationX(offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			int menuWidth = getChildAt(0).getLayoutParams().width;
			// A width that is unset, match or wrap (≤ 0) gives four fifths: a 1080 px holder gets
			// an 864 px menu. A larger given width is cut to the holder's.
			mMenuWidth = menuWidth > 0 ? Math.min(menuWidth, width) : width * 4 / 5;
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), exactHeight);
		}
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// During a drag the finger sets the offset, so a layout pass must not snap it back.
		if (!mDragging)
			slideTo(mOpened ? mMenuWidth : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// a tap on the slid content of an open menu closes it
			return mOpened && mDownX >= mMenuWidth;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A move counts as a drag only when it is more sideways than vertical and points the
			// way the menu can go: right to open, left to close.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (mOpened ? dx < 0 : dx > 0))
				mDragging = true;
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag())
			return false;
		// Computed before DOWN resets mDownX; the DOWN branch doesn't use it.
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		// DOWN reaches here when no child took it. Returning true keeps the later moves coming to
		// this view.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(dx) > mTouchSlop)
				mDragging = true;
			if (mDragging)
				slideTo(Math.max(0, Math.min(mMenuWidth, (mOpened ? mMenuWidth : 0) + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging)
				mOpened = getChildAt(1).getTranslationX() > mMenuWidth / 2;
			else if (mOpened && mDownX >= mMenuWidth)
				mOpened = false;
			mDragging = false;
			slideTo(mOpened ? mMenuWidth : 0);
			return true;
		}
		return false;
	}
}
