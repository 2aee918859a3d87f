/*
 * Shows deals for the preferred category as swipeable sub-category tabs, and lets the user change
 * the category, the search location and the radius. Control enters through handleIntent. It reads
 * the intent action ("loadDeals", a search, or "loadDealByTag"), sets the static CURRENT_STATE,
 * fills subCategories from the Facade, and builds a ViewPager whose adapter creates one
 * ListViewSwipeTabFragment per sub-category. Each preference change is written through the Facade
 * and then applied by updateDeals, which finishes this activity and starts a fresh one with the
 * "loadDeals" action. Location searches run in two AsyncTasks: LoadLocations fetches suggestions,
 * and findGeoCodes turns a reference key into coordinates, each closing the shared progressDialog
 * when done.
 */
package com.ixlafen.android.dealchaat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.activities.support.CategoryListAdapter;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.ListViewSwipeTabFragment;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;
import com.ixlafen.android.dealchaat.widgets.SwipeyTabs;
import com.ixlafen.android.dealchaat.widgets.SwipeyTabsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListViewActivity extends FragmentActivity{

	/**
	 * Set by handleIntent to 1 for "loadDeals", 3 for "loadDealByTag" and 4 for a search. Being
	 * public and static, the value is shared by every instance and outlives the activity that set
	 * it.
	 */
	public static int CURRENT_STATE = 1;

	private Context mContext = null;
	private String TAG = "ListViewActivity";
	private Facade facade = null;

	private Category mSelectedCategory = null;
	private ActionBar mActionBar;
	private ArrayList<Category> mCategories = null;
	/**
	 * The tabs' data source: the adapter's getCount, getItem and getTab and the tab page-change
	 * listener all index into this list, so replacing it must be followed by a new adapter or
	 * notifyDataSetChanged.
	 */
	private ArrayList<Category> subCategories = null;
	private android.widget.ListView mCategoryListView;

	private SwipeyTabs mTabs;
	private SwipeyTabs mswipeyTabs;

	private ViewPager mViewPager;
	private int selectedTab = 0;
	/**
	 * Holds the last intent action, or "loadDealsBySearch" in search mode; the title click
	 * listener reads it to keep the category list shut while showing search results.
	 */
	private String mAction = "loadDeals";
	/**
	 * True while the category list panel is shown; toggleCategoryList flips it and onBackPressed
	 * reads it so that Back closes the list before leaving the screen.
	 */
	private boolean mCategoryPanelExpended;
	private CategoryListAdapter mCategoryListAdapter = null;

	private TextView mLocationText;
	private String locationInfo = "";
	/**
	 * The last search query, taken from either the intent data or the SearchManager.QUERY extra,
	 * and also saved through the Facade.
	 */
	public static String searchKeyword;
	private RelativeLayout mLocationInfoStrip;
	private ProgressDialog progressDialog;
	// The searched address, stored with the coordinates once the geocode finds them.
	private String newLocationAddress;

	/**
	 * The layout must be set before initActivity, which looks up its views, and initActivity must
	 * run before handleIntent, which uses the facade, action bar and tab strip that it creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			mContext = this;
			setContentView(R.layout.listview_activity);
			
			initActivity();

			handleIntent(getIntent());
			
			
		}catch (Exception e) {
			facade.logError(TAG, "Activity:onCreate", e.getMessage());
		}

	}

	/**
	 * Public with a single View parameter, the form Android uses for click handlers named in a
	 * layout; it opens the same radius dialog as the menu item.
	 */
	public void changeRadiusButtonClick(View v) {
		changeRadius();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A new search restarts the activity so that onCreate handles the ACTION_SEARCH intent
		// from scratch; other intents are applied in place, and setIntent makes later getIntent
		// calls return the new one.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			finish();
			startActivity(intent);
			
		} else {
			setIntent(intent);
            handleIntent(intent);
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.e(TAG, "Restore saved instance");
		super.onRestoreInstanceState(savedInstanceState);
		// When the system recreates the activity from saved state it is ended at once, so the tabs
		// are only ever built from an intent.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "saving instance state");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// LocationSearchActivity returns an "address" extra whose meaning depends on the result's
		// action: "searchAddress" carries free text to look up suggestions for, "findGeoLocation"
		// carries a reference key and a description.
		if (requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE) {
			if (resultCode == RESULT_OK) {
				String locaionString = data.getStringExtra("address");
				String action = data.getAction();

				if(action.equals("searchAddress")){
					Log.e(TAG, "searchAddress : "+locaionString);
					progressDialog = ProgressDialog.show(
							mContext, "Please wait", "Searching for location...", true);
					new LoadLocations().execute(locaionString);
				}else if(action.equals("findGeoLocation")) {
                    progressDialog = ProgressDialog.show(
                            mContext, "Please wait", "Updating location...", true);

                    // The extra must hold "key:description" with at least one colon. For example
                    // "abc : Main Street" gives key "abc" and description "Main Street"; any text
                    // after a second colon is dropped.
                    String[] searchData = locaionString.split(":");
                    String searchString = searchData[0].trim();
                    String locationDescription = searchData[1].trim();
                    Log.i(TAG ,locationDescription);
                    // Kept so that findGeoCodes.onPostExecute can store it as the preferred
                    // address once the coordinates arrive.
                    newLocationAddress = locationDescription;
                    new findGeoCodes().execute(searchString);
                }
			}else{
				Log.i(TAG, "Hello");
			}
		}
	}


	/**
	 * An intent without an action leaves the current state unchanged. The three checks are
	 * separate ifs, but since they test different action strings at most one branch runs. Any
	 * exception is logged through the facade.
	 */
	private void handleIntent(Intent intent) {
		try{
			if(intent.getAction() != null){
				mAction = intent.getAction();

				if("loadDeals".equals(intent.getAction())){
					CURRENT_STATE = 1;
					// Rebuilds the tabs for the saved category, selecting the tab whose name
					// matches the saved sub-category; when the category has no sub-categories the
					// pager is left as it was.
					mSelectedCategory = facade.getPrefrredCategory();
					subCategories = facade.getSubCategories(mSelectedCategory.getCategoryId());
					ErrorLogger.logInfo(TAG, "handleIntent", subCategories.size()+"");
					mActionBar.setTitle(mSelectedCategory.getCategoryName());
					mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
					mswipeyTabs.setBottomBarColor(getResources().getColor(setCategoryColor(mSelectedCategory.getCategoryId())));
					Category mSelectedSubCategory = facade.getPrefrredSubCategory(mContext);
					if(subCategories.size() > 0){
						ErrorLogger.logInfo(TAG, "handleIntent", subCategories.size()+"");
						selectedTab =  getIndexByCategory(subCategories,mSelectedSubCategory);
						ErrorLogger.logInfo(TAG, "handleIntent", selectedTab+"");
						initTabView( 1, null,null);
						mViewPager.getAdapter().notifyDataSetChanged(); 
					}
				}
				if(Intent.ACTION_SEARCH.equals(intent.getAction())){
					//If search is requested from search view Action Bar
					CURRENT_STATE = 4;
					mAction = "loadDealsBySearch";
					Category selectedCategory = new Category();
					selectedCategory.setCategoryID(0);
					Log.i("ListViewActivity",selectedCategory.getCategoryName()+"name");
					mActionBar.setTitleTapArrowVisibility(View.GONE);
					String query  = intent.getDataString();
					if (query == null) {
			             query = intent.getStringExtra(SearchManager.QUERY);
			             searchKeyword = query;
			             facade.logInfo(TAG, "handleIntent:Action_Search", "serach query on keywod entered: " +searchKeyword);
			             Log.i("ListViewActivity",searchKeyword+"ifCondition");
			        }else
					{
						facade.logInfo(TAG, "handleIntent:Action_Search", "serach query from suggestion list: " +query);
						searchKeyword = query;
						Log.i("ListViewActivity",searchKeyword+"elseCondition");
					}
					facade.setSearchKeyword(mContext, searchKeyword);
					subCategories = facade.getSubCategories(selectedCategory.getCategoryId());
					// Renames the first tab of category 0 to "Search Result". This runs before the
					// size check, so the Facade must return at least one sub-category here.
					subCategories.get(0).setCategoryName("Search Result");
					mActionBar.setTitle(selectedCategory.getCategoryName());
					mActionBar.setHomeLogo(getCategoryMarker(selectedCategory.getCategoryId()));
					mswipeyTabs.setBottomBarColor(getResources().getColor(setCategoryColor(selectedCategory.getCategoryId())));
					if(subCategories.size() > 0){
						initTabView( 4, query,null);
						mViewPager.getAdapter().notifyDataSetChanged(); 
					}

				}
				// Tag mode first resets the saved category and sub-category to id 0 and then reads
				// the category back, so the title, logo, colour and tabs all come from category 0.
				if("loadDealByTag".equals(intent.getAction())){
					CURRENT_STATE = 3;
					Category selectedSubCategory = new Category();
					selectedSubCategory.setCategoryID(0);
					Category selectedCategory = new Category();
					selectedCategory.setCategoryID(0);
					facade.setPrefrredSubCategory(mContext, selectedSubCategory);
					facade.setPrefrredCategory(mContext, selectedCategory);
					String query  = intent.getDataString();
					if (query == null) {
			             query = intent.getStringExtra(SearchManager.QUERY);
			             searchKeyword = query;
			             facade.logInfo(TAG, "handleIntent:Action_SearchByTag", "serach query on keywod entered: " +searchKeyword);
			        }else
					{
						facade.logInfo(TAG, "handleIntent:Action_SearchByTag", "serach query from suggestion list: " +query);
						searchKeyword = query;
					}
					mSelectedCategory = facade.getPrefrredCategory();
					subCategories = facade.getSubCategories(mSelectedCategory.getCategoryId());
					mActionBar.setTitle(mSelectedCategory.getCategoryName());
					mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
					int color = getResources().getColor(setCategoryColor(mSelectedCategory.getCategoryId()));
					mswipeyTabs.setBottomBarColor(color);
					if(subCategories.size() > 0){
						initTabView( 3, query,null);
						mViewPager.getAdapter().notifyDataSetChanged(); 
					}

				}
				
			}

		}catch (Exception e) {
			facade.logError(TAG, "handleIntent", e.getMessage());
		}
	}




	/**
	 * Refreshes the location strip each time the screen becomes visible, so a radius or location
	 * saved elsewhere is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			setLocationInfo();
		}catch(Exception e){
			facade.logError(TAG, "Activity:onResume", e.getMessage());
		}
	}

	/**
	 * Back closes the side panel first, then the category list, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed(){
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		if(mSlideHolder.isOpened()){
			mSlideHolder.close();
		}else if(mCategoryPanelExpended){
			Log.i(TAG, "toggleCategoryList");
			toggleCategoryList(); 
		}else{
			Log.i(TAG, "showing splash screen");
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Matches by category name, not id, and the first match wins. For names [All, Food, Travel]
	 * and a saved "Travel" it returns 2; with no match it returns 0, the first tab.
	 */
	private int getIndexByCategory(ArrayList<Category> categoryList,Category category){
		int result = 0;
		for(int i=0; i<categoryList.size();i++) {
			Log.i(TAG, categoryList.get(i).getCategoryName()+":"+category.getCategoryName());
			if(categoryList.get(i).getCategoryName().equals(category.getCategoryName())){
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * The radius is cut to an int, so a saved 7.9 shows as "7 Km around ..."; a null or empty
	 * address shows "current location" instead.
	 */
	private void setLocationInfo() {
		try{
			
			String address = facade.getPrefrredLocationAddress();
			float radius =  facade.getPrefrredRadius(mContext);
			if (address != null && !address.equals("")) {
				locationInfo = (int) radius + " Km around " + address;
			} else {
				locationInfo = (int) radius + " Km around " + "current location";
			}

			mLocationText.setText(locationInfo);

		}catch (Exception e) {
			facade.logError(TAG, "onResume()",
					e.getMessage());
		}

	}

	private void initActivity() {

		try{
			// Created first because every later step and listener calls into it.
			facade = new Facade(mContext);
			mswipeyTabs = (SwipeyTabs) findViewById(R.id.swipey_tabs_categories);

			mActionBar = (ActionBar) findViewById(R.id.act_bar);
			mActionBar.setTitleTapArrowVisibility(View.VISIBLE);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mCategories = facade.getAllCategories();
			mCategoryListAdapter = new CategoryListAdapter(mContext, mCategories);
			mCategoryListView = (android.widget.ListView) findViewById(R.id.list_category);
			mCategoryListView.setAdapter(mCategoryListAdapter);
			mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {

					// Picking a category saves it and resets the sub-category to id 0, then closes
					// the list and reloads the screen through updateDeals.
					CategoryListAdapter adapter = (CategoryListAdapter) parent
							.getAdapter();
					Category selectedCategory = (Category) adapter
							.getItem(position);
					Category subCategory = new Category();
					subCategory.setCategoryID(0);
					facade.setPrefrredCategory(mContext, selectedCategory);
					facade.setPrefrredSubCategory(mContext, subCategory);
					toggleCategoryList();
					updateDeals();

				}

			});

			mActionBar.setonBackClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					finish();
				}

			});

			mActionBar.addAction(activateSearch());
			mActionBar.addAction(toggleSidePanel());

			SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			mSlideHolder.setAllowInterceptTouch(false);

			mActionBar.setOnTitleClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The title toggles the category list except in search mode, where the tabs do
					// not come from a chosen category.
					if(!mAction.equals("loadDealsBySearch"))
					   toggleCategoryList();

				}
			});
			mLocationText = (TextView) findViewById(R.id.location_info);
			// Placeholder text; setLocationInfo replaces it in onResume.
			mLocationText.setText("Location accurate upto 500 meters");
			mLocationInfoStrip =(RelativeLayout) findViewById(R.id.loc_info);
			// Tapping the location strip opens the menu of location options.
			mLocationInfoStrip.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					createDialog();
				}
			});

		}catch (Exception e) {
			facade.logError(TAG, "initActivity",
					e.getMessage());
		}
	}

	/**
	 * Highlights the saved category in the adapter before showing the list.
	 */
	private void toggleCategoryList() {
		RelativeLayout categoryListView =  (RelativeLayout) findViewById(R.id.cat_container);

		int selectedCat = facade.getPrefrredCategory().getCategoryId();

		mCategoryListAdapter.setSelectedcatId(selectedCat);
		mCategoryListAdapter.notifyDataSetChanged();

		// Any state other than VISIBLE (INVISIBLE or GONE) becomes VISIBLE, and VISIBLE becomes
		// INVISIBLE.
		if (categoryListView.getVisibility() != View.VISIBLE)
			categoryListView.setVisibility(View.VISIBLE);
		else if (categoryListView.getVisibility() != View.INVISIBLE)
			categoryListView.setVisibility(View.INVISIBLE);

		// The flag is flipped rather than read from the view, so it only stays in step if the
		// panel is changed solely through this method.
		mCategoryPanelExpended = !mCategoryPanelExpended;

	}

	/**
	 * Opens the system search dialog; the query comes back as an ACTION_SEARCH intent through
	 * onNewIntent.
	 */
	private ActionBar.Action activateSearch() {
		ActionBar.Action searchAction = new ActionBar.Action() {

			public void performAction(View view) {

				onSearchRequested();
			}

			public int getDrawable() {

				return R.drawable.ic_search_white;
			}
		};

		return searchAction;
	}

	/**
	 * The mode (1, 3 or 4, matching CURRENT_STATE) is passed with the keyword and deal locations
	 * to every tab fragment. A new adapter is built on each call and the tab strip opens on
	 * selectedTab.
	 */
	private void initTabView(int mode, String keyword, ArrayList<DealLocation> dealLocations) {
		try{
			// Initialize the ViewPager and set an adapter
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mTabs = (SwipeyTabs) findViewById(R.id.swipey_tabs_categories);
			SwipeyTabsPagerAdapter adapter = new SwipeyTabsPagerAdapter(this,getSupportFragmentManager(),keyword,dealLocations,mode);
			mViewPager.setAdapter(adapter);
			mViewPager.setSoundEffectsEnabled(true);
			mTabs.setAdapter(adapter,selectedTab);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {

				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				public void onPageScrollStateChanged(int state) {

				}


			});

			// Swipes in the pager are reported to the tab strip so its indicator follows the
			// visible page.
			mViewPager.setOnPageChangeListener(mTabs);
			mViewPager.setCurrentItem(selectedTab);



			// Saves the sub-category of the newly shown tab, so the next "loadDeals" reopens on
			// that tab through getIndexByCategory.
			mTabs.setPageChangeListner(mTabs.new PageChangeListner(){

				public void PageChanged(int position){
					ErrorLogger.logInfo(TAG, "PageChanged", " pageChanged:"+position);
					facade.setPrefrredSubCategory(mContext,subCategories.get(position));

				}

			});
		}catch (Exception e) {
			facade.logError(TAG, "initTabView",
					e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Choices are handled by position in R.array.location_options_list: 0 uses the device
	 * location, 1 opens the location search, and 2 opens the radius dialog. The array's order must
	 * match these cases.
	 */
	protected void createDialog() {

		CharSequence items[] = mContext.getResources().getStringArray(R.array.location_options_list);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					updateCurrentLocation();
					break;
				case 1:
					changeLocationSearch();
					break;
				case 2:
					changeRadius();
					break;

				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The strip shows "Waiting for location" until a MyLocation callback replaces it or
	 * locationSet restores it.
	 */
	private void updateCurrentLocation() {
		mLocationText.setText("Waiting for location");
		MyLocation my_location = new MyLocation(getApplicationContext());
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
			@Override
			public void gotLocation(Location location){
				// Without a fix, the user is asked whether to pick a location by hand.
				if (location == null)
				{
					ErrorLogger.logInfo(TAG, "gotLocation", "Location is null");
					locationSet();
					

				} 
				else
				{

					// A fix alone stores the location with the text "current location" but does
					// not reload the deals.
					float radius =  facade.getPrefrredRadius(mContext);
					String crntLocation = (int) radius + " Km around " + "Current location";
					mLocationText.setText(crntLocation);
					facade.setPrefrredLocationAddress("current location");
					facade.setPrefrredLocationType("currentLocation");
					facade.setPrefrredLocation(mContext, location);

				}

			}

			public void gotLocationAddress(Location location,
					String address) {
				// Only a location with a non-empty address is saved and triggers a reload;
				// otherwise the event is just logged.
				if (location == null
						|| (address == null || address.equals("")))

				{

					ErrorLogger.logInfo(TAG, "gotLocationAddress", "Address is null");

				} 
				else
				{
					facade.setPrefrredLocationType("currentLocation");
					facade.setPrefrredLocation(mContext, location);
					facade.setPrefrredLocationAddress(address);
					updateDeals();
				}
			}

			public void locationNotAvailable() {

			}

			public void locationFailed(ConnectionResult connectionResult) {

			}

			@Override
			public void locationSuspended(int cause) {

			}

		};
		my_location.initialize(locationResult);
	}

	/**
	 * Reloads by finishing this activity and starting a new one with the "loadDeals" action, so
	 * handleIntent re-reads every saved preference. Preferences must be written before this is
	 * called.
	 */
	public void updateDeals(){
		finish();
		Intent intentList = new Intent(mContext, ListViewActivity.class);
		intentList.setAction("loadDeals");
		startActivity(intentList);
	}

	/**
	 * The result comes back in onActivityResult under LOCATION_SEARCH_CODE.
	 */
	private void changeLocationSearch() {
		Intent intentFilter = new Intent(mContext, LocationSearchActivity.class);
		startActivityForResult(intentFilter,DealsLocatorConstants.LOCATION_SEARCH_CODE);
	}

	protected void showLocationsList(final PlacesAutocompleteList placesAutocompleteList) {

		// Addresses are added in prediction order, so a clicked item's index is also its index in
		// predictions.
		ArrayList<String> addresses = new ArrayList<String>();

		for (PlacesAutocompleteList.PlaceAutoComplete place : placesAutocompleteList.predictions) {
			addresses.add(place.description);
		}
		final CharSequence addressList[] = addresses.toArray (new String[addresses.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.ic_learn_more);
		builder.setTitle("Did you mean:");
		
		
		builder.setItems(addressList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item ) {
				// The reference key is sent for geocoding while the description is kept for
				// display.
				String locationKey = placesAutocompleteList.predictions.get(item).reference;
				newLocationAddress = placesAutocompleteList.predictions.get(item).description;
				progressDialog = ProgressDialog.show(
						mContext, "Please wait", "Updating location...", true);
				new findGeoCodes().execute(locationKey);

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The current radius is pre-checked through getRadiusId. Tapping an item only moves the check;
	 * OK reads the checked position, which is -1 when nothing is checked, and then nothing is
	 * saved. The dialog cannot be cancelled by touching outside it, so only OK or Cancel close it.
	 */
	protected void changeRadius() {

		final CharSequence items[] = mContext.getResources().getStringArray(R.array.radius_list);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Radius");
		builder.setIcon(R.drawable.ic_learn_more);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int itemClicked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if(itemClicked >= 0) setRadius(items[itemClicked].toString());
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setSingleChoiceItems(items, getRadiusId(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Builds the label in the list's form, so a saved 5.0 becomes "<5 km". indexOf returns -1 when
	 * no label matches, which leaves no item checked.
	 */
	private int getRadiusId(){
		int indexOf = 0;
		try{
			float radius =  facade.getPrefrredRadius(mContext);
			int radInt = (int)radius;
			String[] array = getResources().getStringArray(R.array.radius_list);
			List<String> list = new ArrayList<String>(Arrays.asList(array));
			String radiusString = "<"+radInt+" km";  
			indexOf = list.indexOf(radiusString);
		}catch(Exception e){
			facade.logError(TAG, "getRadiusId", e.getMessage());
		}


		return indexOf;
	}

	private void setRadius(String item) {
		float radius = 0;
		try{
			// Radius items look like "<N km"; take the number between '<' and the first space
			int startIndex = item.indexOf('<');
			int endIndex = item.indexOf(' ');
			// If either mark is missing, the radius stays 0 and is still saved.
			if(startIndex != -1 && endIndex != -1){
			  radius = Integer.valueOf(item.substring(startIndex+1,endIndex));
			}
			
			facade.setPrefrredRadius(mContext, radius);
			updateDeals();
		}catch(Exception e){
			// A label whose number does not parse throws NumberFormatException and lands here, so
			// nothing is saved and there is no reload.
			e.getMessage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The menu is cleared first so the login or logout item is not added twice; its title
		// follows the current login state.
		menu.clear();
		if(SocializeUtils.isUserLoggedIn(mContext)){
			menu.add(getResources().getString(R.string.logout));
		}else{
			menu.add(getResources().getString(R.string.login));
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_deal_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		menu.clear();
		if(SocializeUtils.isUserLoggedIn(mContext)){
			menu.add(getResources().getString(R.string.logout));
		}else{
			menu.add(getResources().getString(R.string.login));
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_deal_list, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		boolean consume = true;
		if (id == R.id.action_show_filter) {
			changeRadius();
		}else if (id == R.id.action_show_location_filter) {
			changeLocationSearch();
		}else if(id == R.id.action_show_share_panel){
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_panel);
			sidePanelFragment.shareFunction();    	
		}else if(item.getTitle().equals(getResources().getString(R.string.login))){
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_panel);
			sidePanelFragment.triggerLogin();
		}else if(item.getTitle().equals(getResources().getString(R.string.logout))){
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_panel);
			sidePanelFragment.triggerLogout();
		}
		else{

			consume = super.onOptionsItemSelected(item);
		}

		return consume;
	}

	//SwipeyTabsAdapter Class  
	private class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter
	{
		private final Context mContext;
		private int mode = 1;
		private String keyword = null;
		private ArrayList<DealLocation> dealLocations=null;

		public SwipeyTabsPagerAdapter(Context context, final FragmentManager fm,String _keyword,ArrayList<DealLocation> _dealLocations,int _mode) {
			super(fm);
			mode = _mode;
			keyword = _keyword;
			dealLocations = _dealLocations;
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {

			return ListViewSwipeTabFragment.newInstance(mContext,
					subCategories.get(position),keyword,dealLocations,mode);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged
			// instead of keeping old fragments.
			return PagerAdapter.POSITION_NONE;
		}



		@Override
		public int getCount() {
			return subCategories.size();
		}


		/**
		 * Inflates a tab label showing the sub-category name; tapping it moves the pager to that
		 * page.
		 */
		public TextView getTab(final int position, SwipeyTabs root) {
			TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tabs_list, root, false);
			ErrorLogger.logInfo(TAG, "getTab", subCategories.get(position).getCategoryName());
			v.setText(subCategories.get(position).getCategoryName());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			return v;
		}


	}

	/**
	 * Fetches place suggestions for the search text off the main thread. The result is null when
	 * the task was cancelled or the lookup threw.
	 */
	private class LoadLocations extends AsyncTask<String, Void,  PlacesAutocompleteList> {

		@Override
		protected  PlacesAutocompleteList doInBackground(
				String... searchStrings) {
			 PlacesAutocompleteList result = null;
			if ( isCancelled() ) {
				result=null;
			} else {

				try{
					String address = searchStrings[0];
					result = facade.getLocationSearchSuggestions(address);

				}catch (Exception e) {
					facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute( PlacesAutocompleteList result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if(result != null){
				showLocationsList(result);
			}

		}

		@Override
		protected void onCancelled() {

		}

	}

    /**
     * Resolves a place reference key to a GeoPoint off the main thread, returning null on
     * cancellation or error.
     */
    private class findGeoCodes extends AsyncTask<String, Void,  GeoPoint> {
        @Override
        protected GeoPoint doInBackground(String... params) {
            GeoPoint result = null;
            if ( isCancelled() ) {
                result=null;
            } else {

                try{
                    String referenceKey = params[0];
                    result = facade.getGeolocationByReferenceKey(referenceKey);

                }catch (Exception e) {
                    facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(GeoPoint result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            if(result != null){
                Location location = new Location("gps");
                location.setAccuracy(0);
                // GeoPoint stores microdegrees, so a latitude of 12345678 becomes 12.345678
                // degrees.
                location.setLatitude(result.getLatitudeE6() / 1E6);
                location.setLongitude(result.getLongitudeE6() / 1E6);
                // Saves the address chosen before the task started, marks the type
                // "CUSTOM_LOCATION", and reloads the deals.
                facade.setPrefrredLocationAddress(newLocationAddress);
                facade.setPrefrredLocationType("CUSTOM_LOCATION");
                facade.setPrefrredLocation(mContext, location);
                updateDeals();

            }

        }

        @Override
        protected void onCancelled() {

        }

    }

	/**
	 * "Yes" opens the location search for a result; "No" or dismissing the dialog restores the
	 * strip text that updateCurrentLocation replaced.
	 */
	protected void locationSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Your Current Location is not available ! Do you want to set the location ?");
		builder.setCancelable(true);
		builder.setPositiveButton(
				"Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent setLocChngeIntent = new Intent(mContext, LocationSearchActivity.class);
						startActivityForResult(setLocChngeIntent,DealsLocatorConstants.LOCATION_SEARCH_CODE);
					}	
				});

		builder.setNegativeButton(
				"No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setLocationInfo();
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			public void onCancel(DialogInterface dialog)
			{
				setLocationInfo();
			}
		});

	}
	
	private ActionBar.Action toggleSidePanel(){

		ActionBar.Action sidePanelAction = new ActionBar.Action(){

			public void performAction(View view) {
				try{
					SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();

				}catch(Exception e){
					facade.logError(TAG, "Action:toggleSidePanel()", e.getMessage());

				}
			}


			public int getDrawable() {
				return R.drawable.ic_action_side_panel;
			}
		};

		return sidePanelAction;
	}
	
	/**
	 * Maps category ids 0 to 8 to a logo drawable; any other id returns 0, which is never a valid
	 * resource id.
	 */
	private int getCategoryMarker(int categoryId)
	{
		int resource = 0;
		switch(categoryId){
		case 0:
			resource = R.drawable.ic_category_all;
			break;
		case 1:
			resource = R.drawable.ic_category_automotive;
			break;
		case 2:
			resource = R.drawable.ic_category_beauty;
			break;
		case 3:
			resource = R.drawable.ic_category_electronics;
			break;
        case 4:
        	resource = R.drawable.ic_category_gems;
        	break;	
		case 5:
			resource = R.drawable.ic_category_home;
        	break;
		case 6:
			resource = R.drawable.ic_category_restaurants;
			break;
		case 7:
			resource = R.drawable.ic_category_travel;
			break;
		case 8:
			resource = R.drawable.ic_category_general;
        	break;
       }
		
		return resource;
    }
	
	/**
	 * Maps category ids 0 to 8 to a colour resource for the tab bar; any other id returns 0, so
	 * callers must pass an id in that range.
	 */
	private int setCategoryColor(int categoryId)
	{
		int resource = 0;
		switch(categoryId){
		case 0:
			resource = R.color.greenish_blue;
			break;
		case 1:
			resource = R.color.green_light_dark;
			break;
		case 2:
			resource = R.color.red_chocolate;
			break;
		case 3:
			resource = R.color.pink_red;
			break;
        case 4:
        	resource = R.color.bright_pink;
        	break;	
		case 5:
			resource = R.color.blue_dark;
        	break;
		case 6:
			resource = R.color.pink_dark;
			break;
		case 7:
			resource = R.color.sky_blue_light;
			break;
		case 8:
			resource = R.color.chatria_sky_blue;
        	break;
       }
		
		return resource;
    }

}
