/*
 * Shows a paged list of deals followed by a titled list of deal locations in one merged list view,
 * loading each page on a background task. LoadDealsTask fetches deals by category, by a list of
 * locations or by keyword, depending on the mode. In mode 1, once deals run out, it hands over to
 * LoadLocationTask, which pages locations under a title row. Both tasks share the offset and
 * locOffset cursors and the deals and dealLocation lists behind the adapters. They read end of
 * data or an error from a first item whose id is -1 or -2. Tapping a row opens a deal or location
 * detail screen.
 */
package com.ixlafen.android.dealchaat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.DealsListAdapter;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.ListTitleAdapter;
import com.ixlafen.android.dealchaat.activities.support.LocationListAdapter;
import com.ixlafen.android.dealchaat.activities.support.MergeAdapter;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.widgets.IFListView;

import java.util.ArrayList;

public class ListView extends RelativeLayout {
	private Context mContext = null;
	private Facade facade = null;
	private String TAG = "ListView";
	private ArrayList<DealLocation> mDealLocations = null;
	private String mKeyword = null;
	public ArrayList<Deal> deals = null;
	private RelativeLayout progressView = null;
	private LocationListAdapter mLocListAdapter;
	private DealsListAdapter mListAdapter;
	private Category mSelectedSubCategory = null;
	private IFListView mListView;
	/**
	 * Deal page cursor passed to the facade: deals.size()+1 after each page, and -1 once
	 * onLoadMore should stop requesting pages.
	 */
	private int offset = 0;
	/**
	 * Load mode: 1 loads by subcategory and then locations, 2 by the given locations, 3 and 4 by
	 * keyword; in 4 the deal adapter also displays categories.
	 */
	private int SELECTED_MODE =1;
	private MergeAdapter mergeAdapter;
	ArrayList<DealLocation> dealLocation = null;
	/**
	 * Location page cursor; it stays 0 while deals are still paging, so onLoadMore keeps loading
	 * deals until the first location page sets it above zero.
	 */
	private int locOffset = 0;
	/**
	 * Static sort keys shared by every instance; when above zero, the merged deals are re-sorted
	 * by category or location id. initView resets the category key, and modes 1, 3 and 4 reset the
	 * location key before each load.
	 */
	public static int sortByCatId = 0;
	public static int sortByLocId = 0;
	private TextView msgBox;
	private ImageView imgLoader = null;
	private RelativeLayout refreshWrapper = null;
	private static int count =0;

	public ListView(Context context, Category selectedSubCategory,
			String keyword, ArrayList<DealLocation> dealLocations, int mode) {
		super(context);
		try {
			// Fields are set before initView because it reads the subcategory and mode and starts
			// the first load.
			SELECTED_MODE = mode;
			mDealLocations = dealLocations;
			mKeyword = keyword;
			mSelectedSubCategory = selectedSubCategory;
			View v = LayoutInflater.from(context).inflate(R.layout.listview,
					null);
			addView(v);
			mContext = context;
			facade = new Facade(mContext);
			initView();
		} catch (Exception e) {
			facade.logError(TAG, "ListView:onCreate", e.getMessage());
		}
	}

	private void initView() {
		try {
			facade.logInfo(TAG, "initView()", "initializing the view");
			deals = new ArrayList<Deal>();
			dealLocation = new ArrayList<DealLocation>();
			mListView = (IFListView) findViewById(R.id.gvDealList);
			sortByCatId =0;
			IFListView.NotifySort sortNotifier = new IFListView.NotifySort() {
				
			};
			this.imgLoader = (ImageView) this.findViewById(R.id.imgLoader);
			this.refreshWrapper = (RelativeLayout) findViewById(R.id.refreshWrapper);
			this.refreshWrapper.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The refresh tap only acts while the error icon shows, which the tasks set
					// after a failed load with nothing listed; it clears the deals and starts a
					// new deal load.
					if(imgLoader.getVisibility() ==View.VISIBLE){
						deals.clear();
						msgBox.setText("");
						progressView.setVisibility(View.VISIBLE);
						count++;
						imgLoader.setVisibility(View.GONE);
						LoadDealsTask task = new LoadDealsTask();
						task.execute();
					}
					
				}
			});
			// Row order is deals, then the title row, then locations; the title adapter is given
			// the location adapter.
			mergeAdapter = new MergeAdapter();
			mListAdapter = new DealsListAdapter(mContext, deals, sortNotifier);
			mLocListAdapter = new LocationListAdapter(mContext, dealLocation,
					sortNotifier);
			mergeAdapter.addAdapter(mListAdapter);
			Category mSelectedCategory = facade.getPrefrredCategory();
			// The header colour comes from the preferred top-level category, not the subcategory.
			int backColor = getResources().getColor(setCategoryColor(mSelectedCategory.getCategoryId()));
			String titleMsg = mSelectedSubCategory.getCategoryName() +" around me";
			// Subcategory id 0 stands for all categories, so the title changes.
			if(mSelectedSubCategory.getCategoryId() == 0)
				titleMsg = "All places around me";
			mergeAdapter.addAdapter(new ListTitleAdapter(mContext,titleMsg,backColor,mLocListAdapter));
			mergeAdapter.addAdapter(mLocListAdapter);
			progressView = (RelativeLayout) findViewById(R.id.progressWrapper);
			msgBox = (TextView) findViewById(R.id.msgBox);
			mListView.setAdapter(mergeAdapter);
			if(deals.size()< 1){
				facade.logInfo(TAG, "initView", deals.size()+" ");
				progressView.setVisibility(View.VISIBLE);
				count++;
				// The deals list was just created empty, so the first page is requested at once
				// with offset 0.
				LoadDealsTask task = new LoadDealsTask();
				task.execute();
				
			}else{
				facade.logInfo(TAG, "initView",
						"all result has been loaded no need to send load more request");
				facade.logInfo(TAG, "initView()", "count>0");
			}

			mListView.setOnLoadMoreListener(new IFListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// offset -1 ends paging. Once locOffset is positive the deals are finished and
					// further pages come from locations, which only mode 1 loads.
					if (offset != -1) {
						ErrorLogger.logInfo(TAG, "onLoadMore", "offset"
								+ offset);
						if(locOffset >0){
							if(SELECTED_MODE ==1){
								LoadLocationTask task = new LoadLocationTask();
								task.execute();
							}
						}else{
							LoadDealsTask task = new LoadDealsTask();
							task.execute();
						}
						facade.logInfo(TAG, "onLoadMore",
								"all result has been loaded no need to send load more request");
					} else {
						facade.logInfo(TAG, "onLoadMore",
								"all result has been loaded no need to send load more request");
					}
				}
			});
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "initActivity", e.getMessage());
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {

						// The merged adapter maps the position across its sections; the
						// placeholder deal with id -1 is not opened, and the title row matches
						// neither type.
						Object obj = mergeAdapter.getItem(position);
						if (obj instanceof Deal) {
							Deal d = (Deal) obj;
							if (d.getDealId() != -1)
								showDealDetails(d);
						}else if(obj instanceof DealLocation){
							DealLocation d = (DealLocation) obj;
							showLocationDetail(d);
						}
						
				} catch (Exception e) {
					facade.logError(TAG, "ListView:onItemClick",
							e.getMessage());

				}
			}
		});

	}

	void showDealDetails(Deal deal) {
		try {
			Intent myIntent = new Intent(mContext, DealDetailActivity.class);
			myIntent.putExtra("Deal", deal);
			myIntent.setAction("deal");
			mContext.startActivity(myIntent);
		} catch (Exception e) {
			facade.logError(TAG, "showDetails", e.getMessage());
		}
	}
	
	void showLocationDetail(DealLocation d) {
		try {
			Intent myIntent = new Intent(mContext, EstablishmentActivity.class);
			myIntent.putExtra("DealLocation", d);
			myIntent.setAction("location");
			mContext.startActivity(myIntent);
		} catch (Exception e) {
			facade.logError(TAG, "showLocationDetail", e.getMessage());
		}
	}

	private class LoadLocationTask extends
			AsyncTask<Void, Void, ArrayList<DealLocation>> {

		@Override
		protected ArrayList<DealLocation> doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			} else {
				try {
					// Requests a page of locations for the subcategory starting at locOffset; any
					// exception gives null, which is shown as a load error if nothing is listed.
					ArrayList<DealLocation> locations = facade
							.loadLocationList(
									mSelectedSubCategory.getCategoryId(),
									locOffset);
					return locations;
				} catch (Exception e) {
					facade.logError(TAG, "LoadLocationTask", e.getMessage());
					return null;
				}
			}
		}

		protected void onPostExecute(ArrayList<DealLocation> result) {
			progressView.setVisibility(View.INVISIBLE);
			mListView.onLoadMoreComplete();
			if (result != null) {
				// A first location with id -1 means there are no locations. If nothing at all is
				// listed, the message depends on the preferred radius, and a change-radius button
				// is added under 20. Both cursors go to -1 so onLoadMore stops.
				if(result.size()>0 && result.get(0).getLocationId()==-1){
					if(dealLocation.size()==0 && deals.size()==0){
						ListView.this.msgBox.setVisibility(View.VISIBLE);
						if(facade.getPrefrredRadius(mContext) <20){
							ListView.this.msgBox.setText(Html.fromHtml(mContext.getString(R.string.no_deals_short_radius)));
							Button changeRadius =(Button)findViewById(R.id.btnchangeradius);
							changeRadius.setVisibility(View.VISIBLE);
						}else
							ListView.this.msgBox.setText(Html.fromHtml(mContext.getString(R.string.no_deals_big_radius)));
					}
					offset = -1;
					locOffset = -1;
					mListView.disableLoadingMore();
				}
				else if(result.size()>0 && result.get(0).getLocationId()==-2){
					
					// Id -2 marks a load error; the refresh prompt is shown only when no deals are
					// listed.
					if(deals.size()<=0){
						msgBox.setVisibility(View.VISIBLE);
						imgLoader.setVisibility(View.VISIBLE);
						msgBox.setText("Error while loading locations. Tap to refresh.");
					}
				}
				else if (result.size()>0) {
					// When only locations came back, a placeholder deal with id -1 is put in the
					// deal section; row clicks skip it.
					if(deals.size()==0){
						Deal d = new Deal();
						d.setDealId(-1);
						deals.add(d);
						mListAdapter.notifyDataSetChanged();
					}
					facade.logError(TAG, "populating locations", "populating locations");
					
						// Pages hold up to 10 items, so a shorter page is the last one.
						if (result.size()< 10) {
							offset = -1;
							mListView.disableLoadingMore();
						}
						dealLocation.addAll(result);
						mLocListAdapter.notifyDataSetChanged();
						// Next location cursor: for example, 10 listed locations give 11.
						locOffset = dealLocation.size() + 1;
						
												
				} else {

					// An empty page with nothing listed is treated as a failed load and offers a
					// refresh.
					if (dealLocation.size() <=0 && deals.size()<=0) {
						msgBox.setVisibility(View.VISIBLE);
						msgBox.setText("Error while loading locations. Tap to refresh.");
						imgLoader.setVisibility(View.VISIBLE);
					}
					mListView.onLoadMoreComplete();

				}
				
			} else {
				if (dealLocation.size() <=0 &&  deals.size()<=0) {
					msgBox.setVisibility(View.VISIBLE);
					msgBox.setText("Error while loading locations. Tap to refresh.");
					imgLoader.setVisibility(View.VISIBLE);
				}

			}
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			mListView.onLoadMoreComplete();

		}
	}

	private class LoadDealsTask extends
			AsyncTask<Void, Void, ArrayList<Deal>> {

		@Override
		protected ArrayList<Deal> doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			} else {
				try {
					// wait until a session has been established
					while(UserPreferences.getSessionId(mContext)==0);
					ArrayList<Deal> deals = null;
					ErrorLogger.logError(TAG, "LoadDealsTask", "MODE : "+SELECTED_MODE);
					// A mode outside 1 to 4 leaves deals null, which onPostExecute handles as a
					// failed load.
					switch (SELECTED_MODE) {
					case 1:
						sortByLocId =0;
						deals = facade
								.loadDeals(mSelectedSubCategory.getCategoryId(), offset);
						ErrorLogger.logError(TAG, "LoadDealsTask", "MODE_LOAD_dEAL_BY_CATEGORY");
						break;
					case 2:
						deals = facade.loadDealsByLocations(mDealLocations,
								offset);
						break;
					case 3:
						sortByLocId =0;
						deals = facade.loadDealsBySearch(mKeyword,
								offset);
						ErrorLogger.logError(TAG, "LoadDealsTask", "MODE_LOAD_dEAL_BY_TAG");
						break;
					case 4:
						sortByLocId =0;
						deals = facade.loadDealsBySearch(mKeyword,
								offset);
						ErrorLogger.logError(TAG, "LoadDealsTask", "MODE_LOAD_dEAL_BY_SEARCH");
						break;
					}
					return deals;
				} catch (Exception e) {
					facade.logError(TAG, "LoadDealsTask", e.getMessage());
					return null;
				}
			}
		}

		protected void onPostExecute(ArrayList<Deal> result) {
			progressView.setVisibility(View.INVISIBLE);
			if (result != null) {
				if(SELECTED_MODE ==4){
					mListAdapter.displayCategory(true);
				}
				// A first deal with id -1 means no deals. Mode 1 moves on to locations and keeps
				// the spinner while the list is empty; other modes show the returned description.
				if(result.size() > 0 && result.get(0).getDealId()==-1){
					if(deals.size()==0){
						progressView.setVisibility(View.VISIBLE);
					}
					if(SELECTED_MODE ==1){
						LoadLocationTask task = new LoadLocationTask();
						task.execute();
					}else{
						if(deals.size() ==0){
							progressView.setVisibility(View.INVISIBLE);
							msgBox.setVisibility(View.VISIBLE);
							msgBox.setText(result.get(0).getDealDescription());
							
						}
						mListView.onLoadMoreComplete();
					}
				}
				else if(result.size() > 0 && result.get(0).getDealId()==-2){
					// Id -2 is an error: paging stops, and the description with a refresh hint is
					// shown if nothing is listed.
					mListView.disableLoadingMore();
					if(deals.size()==0){
						msgBox.setVisibility(View.VISIBLE);
						msgBox.setText(result.get(0).getDealDescription()+" Tap to refresh.");
						imgLoader.setVisibility(View.VISIBLE);
					}
					mListAdapter.notifyDataSetChanged();
					mListView.onLoadMoreComplete();
				}
				
				else if (result.size() > 0) {
					msgBox.setVisibility(View.INVISIBLE);
					if(deals.size()==0 && result.size()<10)
						progressView.setVisibility(View.INVISIBLE);
					deals.addAll(result);
					// Worked cursor: after a first page of 10 deals the offset becomes 11.
					offset = deals.size()+1;
					// The category sort takes precedence over the location sort.
					if(sortByCatId >0){
						deals = facade.sortCategories(deals,sortByCatId);
					}
					else if(sortByLocId >0){
						deals = facade.sortByLocId(deals,sortByLocId);
					}
					// A page under 10 ends the deal pages; in mode 1 the location pages follow,
					// otherwise loading is complete.
					if (result.size() < 10) {
						if(SELECTED_MODE ==1){
							mListAdapter.notifyDataSetChanged();
							LoadLocationTask task = new LoadLocationTask();
							task.execute();
						}else{
							mListView.onLoadMoreComplete();
							progressView.setVisibility(View.INVISIBLE);
							mListAdapter.notifyDataSetChanged();
						}
					}
					else{
						mListAdapter.notifyDataSetChanged();
						mListView.onLoadMoreComplete();
						
					}
					
				} else {
					// An empty page with no deals listed is treated as a failed load.
					if(deals.size() <=0){
						msgBox.setVisibility(View.VISIBLE);
						msgBox.setText("Error while loading deals. Tap to refresh.");
						imgLoader.setVisibility(View.VISIBLE);
					}
					mListView.onLoadMoreComplete();
				}
				
				
				
			} else {

				if(deals.size()<=0){
					imgLoader.setVisibility(View.VISIBLE);
					msgBox.setVisibility(View.VISIBLE);
					msgBox.setText("Error while loading deals. Tap to refresh.");
				}
			}
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			mListView.onLoadMoreComplete();

		}
	}
	
	/**
	 * Maps a category id to its colour resource id; an id outside 0 to 8 returns 0.
	 */
	private int setCategoryColor(int categoryId){
			int color =0;
			switch(categoryId){
			case 0:
				color = R.color.category_all;
				break;
			case 1:
				color = R.color.category_food;
				break;
			case 2:
				color = R.color.category_beverages;
				break;
			case 3:
				color = R.color.category_shopping;
				break;
			case 4:
				color = R.color.category_health;
				break;
			case 5:
				color = R.color.category_education;
				break;
			case 6:
				color = R.color.category_sports;
				break;
			case 7:
				color = R.color.category_bars;
				break;
			case 8:
				color = R.color.category_fashion;
				break;				
			
			}
		return color;
		}
}
