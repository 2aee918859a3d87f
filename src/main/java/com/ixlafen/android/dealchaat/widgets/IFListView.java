package com.ixlafen.android.dealchaat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its OnLoadMoreListener for the next page when it is longer than the screen
 * and scrolled to its last row; it asks once until onLoadMoreComplete(), and never again after
 * disableLoadingMore().
 */
public class IFListView extends ListView implements AbsListView.OnScrollListener {

	/** Handed to the list adapters by the screens that sort their rows. */
	public interface NotifySort {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoading = false;
	private boolean mLoadingDisabled = false;

	public IFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list is its own scroll listener. Another setOnScrollListener call would replace it
		// and stop load-more.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		// Call this after every page, even a failed one, or the list never asks again.
		mLoading = false;
	}

	public void disableLoadingMore() {
		mLoadingDisabled = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A list that fits on screen never asks for more: with 10 rows and 10 visible, nothing
		// loads.
		if (mOnLoadMoreListener != null && !mLoading && !mLoadingDisabled && visibleItemCount < totalItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the call, so scroll events during a synchronous load can't ask a second
			// time.
			mLoading = true;
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
