/*
 * Lists the reviews of one deal location page by page and lets the user add a review. initUi
 * resets the list, attaches a ReviewAdapter to the IFListViewOld and loads the first page with
 * LoadReviewByUserTask through the Facade. The list's load-more listener then requests further
 * pages from the current offset. Each loaded page is appended to mReviews, shown through the
 * adapter and reported to an optional ReviewCallback with the total review count. A review added
 * in AddReview with RESULT_OK makes initUi reload from the start.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.AddReview;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.ReviewAdapter;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.widgets.IFListViewOld;

import java.util.ArrayList;

public class ReviewFragment extends Fragment {

	private ArrayList<Review> mReviews = null;
	private View layout = null;
	private Activity mContext = null;
	private Facade facade = null;
	private ReviewAdapter reviewAdapter;
	private IFListViewOld mReviewList;
	private ProgressBar reviewPrograssBar = null;
	/**
	 * Reset to 0 by initUi and sent with each request; loading more is skipped while it equals -1.
	 */
	private int reviewsOffset = 0;
	private DealLocation dealLocation = null;
	
	private RelativeLayout btnAddReview =null;
	ReviewCallback reviewCallBack =null;
	/**
	 * The latest load task, kept so onDestroyView can cancel it.
	 */
	private LoadReviewByUserTask loadTask = null;

	/**
	 * The framework recreates the fragment through this constructor; the location then comes back
	 * from the arguments in onCreate.
	 */
	public ReviewFragment() {}

	/**
	 * A null location disables loading and sends a null extra to AddReview.
	 */
	public ReviewFragment(DealLocation location) {
		dealLocation = location;
		Bundle args = new Bundle();
		args.putParcelable("DealLocation", location);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			dealLocation = getArguments().getParcelable("DealLocation");
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.frag_review_layout, container, false);
		mContext = getActivity();
		initUi(layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A page still loading is dropped with the view; onCreateView loads from the start.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AddReview.ADD_REVIEW_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			// Rebuilds the list and loads again from offset 0.
			initUi(layout);
		}

	}

	private void initUi(View layout) {
		reviewsOffset = 0;
		// A fresh list and adapter on each call drop any reviews shown before.
		mReviews = new ArrayList<Review>();
		facade = new Facade(mContext);
		btnAddReview = (RelativeLayout) layout.findViewById(R.id.rlyAddReviewWrapper);
		btnAddReview.setVisibility(View.VISIBLE);
		reviewAdapter = new ReviewAdapter(mContext, mReviews);
		reviewPrograssBar = (ProgressBar) layout.findViewById(R.id.reviewPrograssBar);
		mReviewList = (IFListViewOld) layout.findViewById(R.id.lstReviews);
		mReviewList.setAdapter(reviewAdapter);
		mReviewList.setOnLoadMoreListener(new IFListViewOld.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more call starts a new task and stores it in loadTask, so only the
                // latest one is reachable for cancelling.
                if (reviewsOffset != -1 && dealLocation!=null) {
                    (loadTask = new LoadReviewByUserTask()).execute(dealLocation.getLocationId());
                }
            }
        });
		
		// With a location, the first page loads at once and the progress bar shows until
		// onPostExecute hides it; without one, the list stays empty.
		if (mReviews.size() < 1&&dealLocation!=null) {
			reviewPrograssBar.setVisibility(View.VISIBLE);
			(loadTask = new LoadReviewByUserTask()).execute(dealLocation.getLocationId());
		}
		
		
		
		btnAddReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reviewIntent = new Intent(mContext, AddReview.class);
				reviewIntent.putExtra("DealLocation", dealLocation);
				reviewIntent.putExtra(AddReview.ENTITY_TYPE, 1);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(reviewIntent, AddReview.ADD_REVIEW_REQUESTCODE);
            }
        });
	}

	private class LoadReviewByUserTask extends AsyncTask<Integer, Void, ArrayList<Review>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Review> doInBackground(Integer... params) {
			ArrayList<Review> result = null;
			int locationId = params[0];
			try {
				// Runs on a background thread with the Facade built in initUi; an exception is
				// logged and the null result reaches onPostExecute.
				result = facade.getAllReviewsByLocId(locationId, reviewsOffset);
			} catch (Exception e) {
				facade.logError("LoadReviewByUserTask", "doInBackground", e.getMessage());
			}

			return result;

		}

		@Override
		protected void onPostExecute(ArrayList<Review> result) {
			// The spinner and the list's loading state end before the result is checked, so a
			// failed page also ends them.
			reviewPrograssBar.setVisibility(View.GONE);
			mReviewList.onLoadMoreComplete();
			if (result == null) {
				// A failed request is told, so it does not pass for a location without reviews.
				Toast.makeText(mContext, "Connection lost.", Toast.LENGTH_LONG).show();
			}
			// A page shorter than the server's 10 is the last one.
			int rec_result = result != null ? result.size() : 0;
			if (result != null && result.size() > 0) {
				if(result.size()<10){
					mReviewList.disableLoadingMore();
				}
				if(reviewCallBack!=null)
				reviewCallBack.reviewLoaded(result, result.get(0).getTotalReviews());
				
				mReviewList.setVisibility(View.VISIBLE);
				mReviews.addAll(result);
				// After 10 reviews the offset becomes 9, and after 20 it becomes 19.
				reviewsOffset = mReviews.size()-1;
				reviewAdapter.notifyDataSetChanged();

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
		}
		
	}
	
	/**
	 * Lets a host receive each loaded page together with the location's total review count.
	 */
	public interface ReviewCallback{
		
		public void reviewLoaded(ArrayList<Review> _review,int _totalReviews);
		
	}
	
	/**
	 * Only pages that finish after this call are reported; passing null stops the reports.
	 */
	public void setReviewCallBack(ReviewCallback _callBack){
		
		this.reviewCallBack=_callBack;
		
	}

}
