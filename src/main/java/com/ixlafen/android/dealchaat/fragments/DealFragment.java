/*
 * Shows the deals for one location id as a paged list, fetching each page off the main thread
 * through Facade and appending it to the list the adapter displays. The list's load-more callback
 * starts another LoadDealsByLocation task while dealsOffset is not -1. Each task's onPostExecute
 * appends the page, moves dealsOffset past it and reports a count to the optional DealCallback.
 * mDeals, dealsOffset and previousDealCount are shared between the fragment and its tasks. Tapping
 * a row whose deal id is not -1 opens DealDetailActivity with that Deal as an extra.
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
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.ixlafen.android.dealchaat.DealDetailActivity;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.EstablishmentDealAdapter;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.widgets.IFListViewOld;

import java.util.ArrayList;

public class DealFragment extends Fragment {
	private Activity mContext;
	private View layout;
	private IFListViewOld mDealListView;
	/**
	 * Passed to the adapter in initUi; later pages are added to this list before
	 * notifyDataSetChanged, so the rows grow in place.
	 */
	private ArrayList<Deal> mDeals = null;
	private EstablishmentDealAdapter dealAdapter;
	private Facade facade = null;
	/**
	 * Start offset for the next fetch: 0 for the first page, then mDeals.size() + 1 after each
	 * non-empty page; a value of -1 stops load-more from starting tasks.
	 */
	private int dealsOffset = 0;
	private ProgressBar prograssBar;
	private int locationId = 0;
	private int previousDealCount = 0; 
    private DealCallback dealCallBack;
	 Bundle saveState = null;
	 LoadDealsByLocation loadAsyncTask = null;
	 boolean checkStatus = false;
	 
	 /**
	  * The framework recreates the fragment through this constructor; the location id then comes
	  * back from the arguments in onCreate.
	  */
	 public DealFragment() {}

	 /**
	  * The id is also put in the arguments so that a fragment recreated through the empty
	  * constructor gets it back in onCreate.
	  */
	 public DealFragment(int locId) {
		 locationId = locId;
		 Bundle args = new Bundle();
		 args.putInt("locationId", locId);
		 setArguments(args);
	}
	 
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				locationId = getArguments().getInt("locationId");
			}
		}	
		
		@Override
		public void onInflate(Activity activity, AttributeSet attrs,
				Bundle savedInstanceState) {
			super.onInflate(activity, attrs, savedInstanceState);
			mContext = activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			layout = inflater.inflate(R.layout.fragment_dealslist, container,
					false);
			mContext = getActivity();
			// Paging restarts with each new view, because initUi below replaces mDeals with an
			// empty list.
			checkStatus = true;
			dealsOffset = 0;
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
			loadAsyncTask.cancel(true);
		}
		
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	 }
		
		 @Override
		    public void onSaveInstanceState(Bundle outState) {
		        this.saveState = outState;
		        super.onSaveInstanceState(outState);
		    }
		 
		 private void initUi(View layout) {
				mDeals = new ArrayList<Deal>();
				facade = new Facade(mContext);
				dealAdapter = new EstablishmentDealAdapter(mContext, mDeals);
				prograssBar = (ProgressBar) layout.findViewById(R.id.progress_indicator);
				mDealListView = (IFListViewOld) layout.findViewById(R.id.dealslist);
				mDealListView.setAdapter(dealAdapter);
		        mDealListView.setOnLoadMoreListener(new IFListViewOld.OnLoadMoreListener() {
		            @Override
		            public void onLoadMore() {
		                // Do the work to load more items at the end of list
		                // here
		            	if(dealsOffset != -1){
		            		(loadAsyncTask = new LoadDealsByLocation()).execute(locationId);
		            	}
		            	
		            }
		        });
				// initUi has just created mDeals empty, so this holds on each call and the first
				// page is always requested here.
				if (mDeals.size() < 1) {
					prograssBar.setVisibility(View.VISIBLE);
					(loadAsyncTask = new LoadDealsByLocation()).execute(locationId);
				}
				
				mDealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						Object obj = dealAdapter.getItem(index);
						if (obj instanceof Deal) {
							Deal deal = (Deal) obj;
							// Rows with id -1 are shown but do nothing when tapped.
							if(deal.getDealId() != -1 ){
								showDealDetails(deal);	
							}
						}
					}
				});
			}
		 void showDealDetails(Deal deal) {		
				// Any exception while building or starting the intent is logged through facade and
				// does not end the fragment.
				try {
					ErrorLogger.logInfo("DealFragment", "showDealDetails", deal.getImageUrl());
					ErrorLogger.logInfo("DealFragment", "showDealDetails", deal.getDealLocation().getLocationImageUrl());
					Intent myIntent = new Intent(mContext, DealDetailActivity.class);
					myIntent.putExtra("Deal", deal);
					myIntent.setAction("deal");
					// An existing DealDetailActivity in the task is brought forward rather than a
					// new one stacked on top.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    mContext.startActivity(myIntent);
				} catch (Exception e) {
					facade.logError("DealListFragment", "showDealDetails",
							e.getMessage());
				}
			}
		 private class LoadDealsByLocation extends AsyncTask<Integer, Void, ArrayList<Deal>> {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected ArrayList<Deal> doInBackground(Integer... params) {
					ArrayList<Deal> result = null;
					int locationId = params[0];
				

					try {
					    // Runs on the background thread and records the offset of the page being
					    // requested.
					    previousDealCount = dealsOffset;
						// A failing fetch leaves result null, which onPostExecute treats like an
						// empty page: nothing is appended and dealsOffset is unchanged.
						result = facade.loadDealsByLocation(locationId,0,0, dealsOffset);
					} catch (Exception e) {
						facade.logError("LoadReviewByUserTask",
								"doInBackground", e.getMessage());
					}

					return result;
				}

				@Override
				protected void onCancelled() {
					
				}

				@Override
				protected void onPostExecute(ArrayList<Deal> result) {
					// The spinner and the list's load-more state are cleared for every result,
					// including null or empty ones.
					prograssBar.setVisibility(View.GONE);
					mDealListView.onLoadMoreComplete();
					if(result != null && result.size()>0) {
						// A page of fewer than 10 deals is taken as the last one; for example, 7
						// results disable further load-more calls.
						if(result.size() < 10){
							mDealListView.disableLoadingMore();
						}
						mDealListView.setVisibility(View.VISIBLE);
						mDeals.addAll(result);	
						if(dealCallBack != null) {
							// A message page (first id of 0 or less) reports the deals held before
							// it, so a first page that is only a message counts as no deals.
							if(result.get(0).getDealId() > 0)
								dealCallBack.dealsLoaded(mDeals.size());
							else
								dealCallBack.dealsLoaded(mDeals.size() - result.size());
						}
		                // With 10 deals held this gives 11, the offset the next load-more request
		                // uses.
		                dealsOffset = mDeals.size() +1 ;
		                previousDealCount = dealsOffset;
						dealAdapter.notifyDataSetChanged();
					}					
					super.onPostExecute(result);
				}
			}
		 public void setDealCallBack(DealCallback callBack) {
			 dealCallBack = callBack;
		}
			public interface DealCallback{
				void dealsLoaded(int size);
			}
		

}
