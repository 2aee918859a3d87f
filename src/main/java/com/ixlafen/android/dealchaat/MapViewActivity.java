/*
 * Shows deals as markers on a map and reloads them when the user pans or searches. The action of
 * the incoming intent, kept in mAction, picks the starting mode: center on one deal, mark one
 * location, load around the preferred location, or run a search. LoadDeals fetches deals for a
 * GeoPoint off the UI thread, and on success locateDealsOnMap clears the map and adds one marker
 * overlay per deal group. Place searches go through LoadLocationsSuggestions, a picker dialog and
 * then findGeoCodes, which centers the map and starts LoadDeals. A pan farther than half the
 * radius schedules a delayed reload through the scheduler and mHandler.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.ixlafen.android.dealchaat.activities.support.BalloonItemizedOverlay;
import com.ixlafen.android.dealchaat.activities.support.DealItemizedOverlay;
import com.ixlafen.android.dealchaat.activities.support.DealOverlayItem;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealGroup;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.utilities.DealGroupUtil;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MapViewActivity extends MapActivity implements OnClickListener {
	/**
	 * Set to this activity in onCreate and used for dialogs, toasts and the facade calls that take
	 * a context.
	 */
	private Context mContext = null;
	/**
	 * Source of deals, categories, preferences and logging. It is created in onCreate and again in
	 * initActivity.
	 */
	private Facade facade;
	/**
	 * Deal passed with a "locateDeal" intent. locateDealsOnMap marks the group that holds this
	 * deal's location as selected.
	 */
	private Deal mDeal;
	/**
	 * Location passed with a "locateLocation" intent. getDirection uses it as the destination.
	 */
	private DealLocation mLocation;

	private MyLocationOverlay mMyLocationOverlay = null;
	private MapController mMapController = null;
	private MapView mMapView = null;
	private String TAG = "MapViewActivity";
	private ArrayList<Category> mCategories = null;
	/**
	 * Holds the most recently built marker overlay. invokeloadLocations asks it whether map-move
	 * events should trigger a reload.
	 */
	private DealItemizedOverlay itemizedoverlay;
	private Button btnCurrentLocation;
	/**
	 * Center of the last load, in degrees. A value of -1 means no load point yet, and
	 * isFarEnoughFromLastLoadPoint then seeds it from the preferred location.
	 */
	private double lastLoadingLatitude = -1, lastLoadingLongitude = -1;
	private TextView mLocationText;
	private ActionBar mActionBar;
	private Category mSelectedCategory;
	private ProgressBar mapProgress;
	private ProgressDialog progressDialog;
	/**
	 * Action of the last handled intent. LoadDeals searches by keyword when it is
	 * "loadDealsBySearch", and mapEventListner skips pan reloads while it is "locateLocation".
	 */
	private String mAction = "loadDeals";
	/**
	 * Set to true just before a task cancels progressDialog itself, so the dialog's cancel
	 * listener can tell that from a user cancel. For example, LoadDeals.onPostExecute sets it,
	 * cancel() runs onCancel, which sees true, skips onBackPressed and resets the flag to false.
	 */
	private boolean isCanceled = false;
	/**
	 * Search radius in km, refreshed from preferences in onResume. It is static, so every instance
	 * shares it. It serves as the load radius and, halved, as the pan distance that triggers a
	 * reload.
	 */
	public static float radius = 3;
	LinearLayout getDirection;

	/**
	 * Single-thread scheduler that only delays pan reloads. The delayed work hands off to the UI
	 * thread through mHandler.
	 */
	final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	final Handler mHandler = new Handler();
	/**
	 * Posted to mHandler so invokeloadLocations runs on the UI thread, where it can touch views
	 * and start an AsyncTask.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			invokeloadLocations();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_layout);

		// An exception anywhere in setup, including the intent handling inside initActivity, is
		// logged instead of ending the activity.
		try {
			mContext = this;
			facade = new Facade(mContext);
			initActivity();

			// Typing while the map has focus starts a local search. Its result comes back through
			// onNewIntent as ACTION_SEARCH.
			setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		} catch (Exception e) {
			facade.logError(TAG, "onCreate", e.getMessage());
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Given to every DealItemizedOverlay this class builds, and called when a map movement ends.
	 */
	public DealItemizedOverlay.MapEventListner mapEventListner = new DealItemizedOverlay.MapEventListner() {

		public void mapMovingFinished() {
			// isFarEnoughFromLastLoadPoint is evaluated first. When it returns true it moves the
			// load point to the current center, even in "locateLocation" mode, where no reload
			// follows.
			if ((isFarEnoughFromLastLoadPoint() == true) && (!mAction.equals("locateLocation"))) {
				// Waits 1300 ms on the scheduler thread, then posts mUpdateResults so the reload
				// runs on the UI thread.
				scheduler.schedule(new Runnable() {
					@Override
					public void run() {
						mHandler.post(mUpdateResults);
					}
				}, 1300, TimeUnit.MILLISECONDS);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the location search screen. Its "address" extra holds either free text or a
		// "reference:description" pair, and the intent action says which.
		if (requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String locaionString = data.getStringExtra("address");
				String action = data.getAction();

				// Free text is turned into place suggestions, which are shown in a picker when
				// they arrive.
				if (action.equals("searchAddress")) {
					Log.e(TAG, "searchAddress : " + locaionString);
					progressDialog = ProgressDialog.show(mContext, "Please wait", "Searching for: " + locaionString, true);
					new LoadLocationsSuggestions().execute(locaionString);
				} else if (action.equals("findGeoLocation")) {
					// Only the text before the first colon is geocoded, and the piece after it
					// sets the zoom. For example, "abc:Main St, Springfield" geocodes "abc", and
					// the two comma parts of the description give zoom 10.
					String[] searchData = locaionString.split(":");
					String searchString = searchData[0].trim();
					String locationDescription = searchData[1].trim();
					progressDialog = ProgressDialog.show(mContext, "Please wait", "Locating on map...", true);
					mMapController.setZoom(getZoomFactorByAddress(locationDescription));
					new findGeoCodes().execute(searchString);
				}
			}
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		handleIntent(newIntent);
		return;
	}

	/**
	 * Dispatches on the intent action. Each map action sets the action bar and starts its own
	 * load, then the method returns unless the action is ACTION_SEARCH. An intent with no action
	 * is ignored and mAction keeps its value.
	 */
	private void handleIntent(Intent intent) {
		try {
			if (intent.getAction() == null) {
				return;
			}

			mAction = intent.getAction();

			mAction = intent.getAction();

			// The action bar first shows the preferred category. When extras are present, it is
			// overwritten with the deal's own category.
			if ("locateDeal".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				mSelectedCategory = facade.getPrefrredCategory();
				mActionBar.setTitle(mSelectedCategory.getCategoryName());
				mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
				mActionBar.setTitleTapArrowVisibility(View.GONE);
				if (extras != null) {
					mDeal = extras.getParcelable("Deal");
					mActionBar.setHomeLogo(getCategoryMarker(mDeal.getCategory().getCategoryId()));
					mActionBar.setTitle(mDeal.getCategory().getCategoryName());
					facade.logInfo(TAG, "handle intent", "deal recieved");
					mMapController.setZoom(15);
					// This dialog can be cancelled. A user cancel finishes the activity, while
					// LoadDeals' own cancel is screened out by isCanceled.
					progressDialog = ProgressDialog.show(mContext, "Please wait", "Locating on map...", true, true, new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (isCanceled == false) {
								onBackPressed();
							}
							isCanceled = false;
						}
					});
					DealLocation location = mDeal.getDealLocation();
					// GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated. For
					// example, 12.9716 becomes 12971600.
					Double latitude = location.getLatitude() * 1E6;
					Double longitude = location.getLongitude() * 1E6;
					int lat = latitude.intValue();
					int lng = longitude.intValue();
					GeoPoint initialPoint = new GeoPoint(lat, lng);
					mMapController.animateTo(initialPoint);
					// Records this point so that later pans are measured from where the deals were
					// loaded.
					lastLoadingLatitude = initialPoint.getLatitudeE6() / 1E6;
					lastLoadingLongitude = initialPoint.getLongitudeE6() / 1E6;

					// Call loadDeals
					new LoadDeals().execute(initialPoint);
				}
			}

			// Marks only the given location and loads no deals. Because mAction is
			// "locateLocation", pans do not reload either.
			if ("locateLocation".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				mSelectedCategory = facade.getPrefrredCategory();
				mActionBar.setTitle(mSelectedCategory.getCategoryName());
				mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
				mActionBar.setTitleTapArrowVisibility(View.GONE);
				if (extras != null) {
					mLocation = extras.getParcelable("DealLocation");
					mActionBar.setHomeLogo(getCategoryMarker(mLocation.getCategory().getCategoryId()));
					mActionBar.setTitle(mLocation.getCategory().getCategoryName());
					facade.logInfo(TAG, "handle intent", "location recieved");
					mMapController.setZoom(15);
					Double latitude = mLocation.getLatitude() * 1E6;
					Double longitude = mLocation.getLongitude() * 1E6;
					int lat = latitude.intValue();
					int lng = longitude.intValue();
					GeoPoint initialPoint = new GeoPoint(lat, lng);
					// The load point is recorded even though no load starts here.
					lastLoadingLatitude = initialPoint.getLatitudeE6() / 1E6;
					lastLoadingLongitude = initialPoint.getLongitudeE6() / 1E6;

					locateLocationOnMap(mLocation);
				}
			}

			// Same flow as "loadDeals": the preferred category in the action bar and deals around
			// the preferred location.
			if (("loadAllDeals").equals(intent.getAction())) {
				mSelectedCategory = facade.getPrefrredCategory();
				mActionBar.setTitle(mSelectedCategory.getCategoryName());
				mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
				loadDealsOnMap();
			}

			if (("loadDeals").equals(intent.getAction())) {
				mSelectedCategory = facade.getPrefrredCategory();
				mActionBar.setTitle(mSelectedCategory.getCategoryName());
				mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
				loadDealsOnMap();
			}

			// A fresh Category supplies the title and icon. Because mAction is
			// "loadDealsBySearch", LoadDeals searches by the stored keyword instead of by
			// position.
			if (("loadDealsBySearch").equals(intent.getAction())) {
				mSelectedCategory = new Category();
				mActionBar.setTitle(mSelectedCategory.getCategoryName());
				mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
				mActionBar.setTitleTapArrowVisibility(View.GONE);
				loadDealsOnMap();
			}

			// Only ACTION_SEARCH goes on to the query handling below. Every other action has
			// already started its work and returns here.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				facade.logInfo(TAG, "handleIntent", "MApViewActivity:ACTION_SEARCH");
			} else {
				return;
			}
		} catch (Exception e) {
			facade.logError(TAG, "handleIntent", e.getMessage());
			return;
		}

		try {

			// A data string means a suggestion was chosen, given as "reference:description".
			// Without it, the raw SearchManager.QUERY text is sent for suggestions. Any exception
			// in this block is ignored.
			String queryString = intent.getDataString();
			if (queryString == null) {
				queryString = intent.getStringExtra(SearchManager.QUERY);
				progressDialog = ProgressDialog.show(mContext, "Please wait", "Searching for: " + queryString, true);
				new LoadLocationsSuggestions().execute(queryString);
			} else {
				String[] searchData = queryString.split(":");
				String searchString = searchData[0].trim();
				String locationDescription = searchData[1].trim();
				progressDialog = ProgressDialog.show(mContext, "Please wait", "Locating on map...", true);
				mMapController.setZoom(getZoomFactorByAddress(locationDescription));
				new findGeoCodes().execute(searchString);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Centers on the preferred location at zoom 15 and loads deals around it. The cancelable
	 * progress dialog is closed by LoadDeals.onPostExecute.
	 */
	private void loadDealsOnMap() {
		mMapController.setZoom(15);
		progressDialog = ProgressDialog.show(mContext, "Please wait", "Locating on map...", true, true, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isCanceled == false) {
					onBackPressed();
				}
				isCanceled = false;
			}
		});
		progressDialog.setCancelable(true);

		Location location = facade.getPrefrredLocation(mContext);
		Double latitude = location.getLatitude() * 1E6;
		Double longitude = location.getLongitude() * 1E6;
		int lat = latitude.intValue();
		int lng = longitude.intValue();
		GeoPoint initialPoint = new GeoPoint(lat, lng);
		mMapController.animateTo(initialPoint);
		lastLoadingLatitude = initialPoint.getLatitudeE6() / 1E6;
		lastLoadingLongitude = initialPoint.getLongitudeE6() / 1E6;

		// Call loadDeals
		new LoadDeals().execute(initialPoint);
	}

	/**
	 * Refreshes the location text and radius, clears isCanceled, and restarts location updates
	 * that onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			setLocationInfo();
			isCanceled = false;
			radius = facade.getPrefrredRadius(mContext);
			mMyLocationOverlay.enableMyLocation();

		} catch (Exception e) {
			facade.logError(TAG, "onResume", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		// Stops compass and location updates while the activity is in the background. onResume
		// turns location updates back on.
		mMyLocationOverlay.disableCompass();
		mMyLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A reload still due from a pan is dropped with the scheduler's thread.
		scheduler.shutdownNow();
		// Also drops a reload that was already posted to the handler but has not run yet.
		mHandler.removeCallbacks(mUpdateResults);
		super.onDestroy();
	}

	/**
	 * Binds the views, loads the categories and adds the my-location overlay. handleIntent runs
	 * last because its branches use mMapController, mActionBar and the overlays set up above.
	 */
	private void initActivity() {
		try {
			facade = new Facade(mContext);
			mMapView = (MapView) findViewById(R.id.map_view);
			mMapController = mMapView.getController();
			mMapController.setZoom(12);
			mapProgress = (ProgressBar) findViewById(R.id.loadingDealsProgress);
			mActionBar = (ActionBar) findViewById(R.id.mainActionBar);
			mActionBar.setTitleTapArrowVisibility(View.VISIBLE);
			mActionBar.addAction(closeMapScreen());
			mLocationText = (TextView) findViewById(R.id.mapLocationText);


			btnCurrentLocation = (Button) findViewById(R.id.btnCurrentLocation);
			btnCurrentLocation.setOnClickListener(this);

			getDirection = (LinearLayout) findViewById(R.id.getDirectionLayout);
			getDirection.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDirection();
				}
			});

			mCategories = facade.getAllCategories();
			Category allCategory = new Category();
			allCategory.setCategoryID(0);
			// Inserts a synthetic "all" category with id 0 at the front; getCategoryMarker maps
			// id 0 to the all-categories icon.
			mCategories.add(0, allCategory);
			mMapView.setBuiltInZoomControls(true);

			// clearMap removes this overlay along with the deal markers. The current-location
			// button adds it back.
			mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
			mMapView.getOverlays().add(mMyLocationOverlay);
			handleIntent(getIntent());
		} catch (Exception e) {
			facade.logError(TAG, "initActivity", e.getMessage());
		}
	}

	/**
	 * Adds one marker for a single location without clearing existing overlays. The location is
	 * wrapped in a selected one-item DealGroup so the overlay treats it as the chosen entry.
	 * Nothing is added when either coordinate is null.
	 */
	private void locateLocationOnMap(DealLocation dealLoc) {
		List<Overlay> mapOverlays = mMapView.getOverlays();
		Double latitude = dealLoc.getLatitude();
		Double longitude = dealLoc.getLongitude();

		if (latitude != null && longitude != null) {
			latitude = latitude * 1E6;
			longitude = longitude * 1E6;
			GeoPoint point = new GeoPoint(latitude.intValue(), longitude.intValue());

			Drawable drawProp = setCategoryStrip(dealLoc.getCategory().getCategoryId());
			itemizedoverlay = new DealItemizedOverlay(drawProp, mMapView, dealLoc);



			DealOverlayItem overlayitem = new DealOverlayItem(point, dealLoc.getBrandName() + ":" + dealLoc.getLocationName(), dealLoc.getLocationAddress());
			overlayitem.setMarker(drawProp);
			DealGroup dealGroup = new DealGroup();
			dealGroup.setSelected(true);
			ArrayList<DealLocation> dealLocations = new ArrayList<DealLocation>();
			dealLocations.add(dealLoc);
			dealGroup.setDealLocations(dealLocations);
			overlayitem.setDealGroup(dealGroup);
			itemizedoverlay.addOverlay(overlayitem);
			itemizedoverlay.setMapEventListner(mapEventListner);
			mapOverlays.add(itemizedoverlay);
			mMapView.invalidate();
			// Centers on mLocation rather than dealLoc. In the only caller, handleIntent, they are
			// the same object.
			latitude = mLocation.getLatitude() * 1E6;
			longitude = mLocation.getLongitude() * 1E6;
			int lat = latitude.intValue();
			int lng = longitude.intValue();
			GeoPoint initialPoint = new GeoPoint(lat, lng);
			mMapController.animateTo(initialPoint);
		}
	}

	/**
	 * Linear scan that returns the index of the first location with the given id, or -1 when none
	 * matches or the list is empty.
	 */
	public int getExistedLocId(ArrayList<DealLocation> locationList, int locationId) {
		for (int i = 0; i < locationList.size(); i++) {
			if (locationList.get(i).getLocationId() == locationId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null or empty list leaves the map untouched. Otherwise the map is cleared, the deals are
	 * grouped by DealGroupUtil, and each group gets its own overlay holding one item at the first
	 * location of the group.
	 */
	private void locateDealsOnMap(ArrayList<Deal> deals) {

		try {
			List<Overlay> mapOverlays = mMapView.getOverlays();

			if (deals != null && deals.size() > 0) {
				clearMap();
				DealGroupUtil dealsUtility = new DealGroupUtil();
				ArrayList<DealGroup> dealGroups = dealsUtility.groupDeals(deals);

				if (dealGroups != null && dealGroups.size() > 0) {
					for (int count = 0; count < dealGroups.size(); count++) {
						DealGroup dealGroup = dealGroups.get(count);
						// Marks the group holding mDeal's location so its marker shows as
						// selected.
						if (mDeal != null) {
							if (getExistedLocId(dealGroup.getDealLocations(), mDeal.getDealLocation().getLocationId()) != -1) {
								dealGroup.setSelected(true);
								dealGroup.setSelectedDeal(mDeal);
							}
						}

						// A group with one category and several locations is titled
						// "brand:location name" and uses that category's strip.
						if (dealGroup.getTotalCategories() == 1 && dealGroup.getTotalDealLocation() > 1) {

							DealLocation dealLoc = dealGroup.getDealLocations().get(0);

							Double latitude = dealLoc.getLatitude();
							Double longitude = dealLoc.getLongitude();

							if (latitude != null && longitude != null) {
								latitude = latitude * 1E6;
								longitude = longitude * 1E6;
								GeoPoint point = new GeoPoint(latitude.intValue(), longitude.intValue());
								Drawable drawProp = null;
								if (dealGroup.isSelected()) {
									drawProp = setCategoryStrip(dealGroup.getCategories().get(0).getCategoryId());
								} else {
									drawProp = setCategoryStrip(dealGroup.getCategories().get(0).getCategoryId());
								}
								itemizedoverlay = new DealItemizedOverlay(drawProp, mMapView, dealLoc);

								DealOverlayItem overlayitem = new DealOverlayItem(point, dealLoc.getBrandName() + ":" + dealLoc.getLocationName(),
										dealLoc.getLocationAddress());
								overlayitem.setDealGroup(dealGroup);
								overlayitem.setMarker(drawProp);
								itemizedoverlay.addOverlay(overlayitem);
								itemizedoverlay.setMapEventListner(mapEventListner);
								mapOverlays.add(itemizedoverlay);
							}
						}
						else if (dealGroup.getTotalCategories() > 0) {
							DealLocation dealLoc = dealGroup.getDealLocations().get(0);
							Double latitude = dealLoc.getLatitude();
							Double longitude = dealLoc.getLongitude();

							if (latitude != null && longitude != null) {
								latitude = latitude * 1E6;
								longitude = longitude * 1E6;
								GeoPoint point = new GeoPoint(latitude.intValue(), longitude.intValue());

								Drawable drawProp = null;

								if (dealGroup.getTotalCategories() == 1) {
									drawProp = setCategoryStrip(dealGroup.getCategories().get(0).getCategoryId());
								} else {
									drawProp = setCategoryStrip(9);
								}
								itemizedoverlay = new DealItemizedOverlay(drawProp, mMapView, dealLoc);

								DealOverlayItem overlayitem = new DealOverlayItem(point, dealGroup.getCategories().get(0).getCategoryName() + ":"
										+ dealGroup.getCategoryDealCount(dealGroup.getCategories().get(0).getCategoryId()), dealLoc.getLocationAddress());
								overlayitem.setDealGroup(dealGroup);
								overlayitem.setMarker(drawProp);
								itemizedoverlay.addOverlay(overlayitem);
								itemizedoverlay.setMapEventListner(mapEventListner);
								mapOverlays.add(itemizedoverlay);
							}
						}
					}
				}
			}
			// Redraws even when the list was empty and nothing changed.
			mMapView.invalidate();
		} catch (Exception e) {
			facade.logError(TAG, "locateDealsOnMap", e.getMessage());
		}
	}

	/**
	 * Runs on the UI thread via mUpdateResults. It reloads only if the last built overlay says
	 * map-move events should be processed.
	 */
	public void invokeloadLocations() {
		Log.d("invokeLoadProperties", "inside invokeLoadProperties");
		if (itemizedoverlay.isProcessMapMoveEvent()) {
			loadLocationsAction();
		}
	}

	/**
	 * Reads the map center at run time, which is after the 1300 ms delay, not when the pan ended.
	 */
	public void loadLocationsAction() {
		GeoPoint mapCenter = mMapView.getMapCenter();

		mapProgress.setVisibility(View.VISIBLE);
		try {
			new LoadDeals().execute(mapCenter);
		} catch (Exception ex) {
		}
	}

	/**
	 * Fetches deals for one center point off the UI thread. doInBackground reads mAction and
	 * radius straight from the activity.
	 */
	private class LoadDeals extends AsyncTask<GeoPoint, Void, ArrayList<Deal>> {
		@Override
		protected ArrayList<Deal> doInBackground(GeoPoint... arg) {

			if (isCancelled()) {
				return null;
			}

			ArrayList<Deal> deals = null;
			try {

				GeoPoint mapCenter = arg[0];
				// A Location wraps the center so the facade can take it. The provider string only
				// labels the object.
				Location userLocation = new Location(LocationManager.NETWORK_PROVIDER);
				userLocation.setLatitude(mapCenter.getLatitudeE6() / 1E6);
				userLocation.setLongitude(mapCenter.getLongitudeE6() / 1E6);
				
				// Search mode ignores the center and uses the keyword stored in preferences.
				if (mAction.equals("loadDealsBySearch")) {
					String searchKeyword = facade.getSearchKeyword(mContext);
					deals = facade.loadDealsBySearch(searchKeyword, 0);
				}
				else {
					deals = facade.loadDeals(userLocation, radius, -1);
				}
			} catch (Exception ex) {
				facade.logError(TAG, "AsyncTask:LoadDeals", ex.getMessage());
			}
			return deals;
		}

		@Override
		protected void onPostExecute(ArrayList<Deal> result) {
			super.onPostExecute(result);
			// Set before cancel() so the dialog's cancel listener does not finish the activity.
			isCanceled = true;
			progressDialog.cancel();
			mapProgress.setVisibility(View.INVISIBLE);
			// A null or empty result, or a first deal with id -1 (no results) or -2 (no
			// connection), leaves the current markers in place.
			if (result == null || result.size() <= 0 || result.get(0).getDealId() < 0) {
			}
			else {
				locateDealsOnMap(result);
			}
		}

		protected void onCancelled() {

		}
	}

	/**
	 * Recenters on the last known fix. If there is no fix yet, the button does nothing. The
	 * overlay is added back because clearMap removes it.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btnCurrentLocation) {
			GeoPoint currentLocationpoint = mMyLocationOverlay.getMyLocation();
			if (currentLocationpoint != null) {
				mMapController.animateTo(currentLocationpoint);
				if (!mMapView.getOverlays().contains(mMyLocationOverlay))
					mMapView.getOverlays().add(mMyLocationOverlay);
			}
		}
	}

	/**
	 * Finishes at once. The progress dialogs' cancel listeners also call this when the user
	 * cancels.
	 */
	public void onBackPressed() {
		finish();
	}

	/**
	 * Hides any open balloon before removing all overlays, including the my-location overlay, so
	 * no balloon view stays visible after its overlay is gone.
	 */
	private void clearMap() {
		List<Overlay> mapOverlays = mMapView.getOverlays();
		for (Overlay balloon : mapOverlays) {
			if (balloon instanceof BalloonItemizedOverlay) {
				if (((BalloonItemizedOverlay) balloon).balloonView != null) {
					((BalloonItemizedOverlay) balloon).balloonView.setVisibility(View.GONE);
				}
			}
		}
		mapOverlays.clear();
		mMapView.invalidate();
	}

	/**
	 * Builds one row per prediction, in list order, so the clicked index maps back to the same
	 * prediction. Picking a row zooms by the row's description and geocodes its reference.
	 */
	protected void showLocationsList(final PlacesAutocompleteList placesAutocompleteList) {
		ArrayList<String> addresses = new ArrayList<String>();

		for (PlacesAutocompleteList.PlaceAutoComplete pred : placesAutocompleteList.predictions) {
			addresses.add(pred.description);
		}

		CharSequence addressList[] = addresses.toArray(new String[addresses.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(addressList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String locationKey = placesAutocompleteList.predictions.get(item).reference;
				String address = placesAutocompleteList.predictions.get(item).description;
				mMapController.setZoom(getZoomFactorByAddress(address));
				progressDialog = ProgressDialog.show(mContext, "Please wait", "Locating on map...", true);
				new findGeoCodes().execute(locationKey);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Resolves a place reference to a GeoPoint. On success the map centers there and loads deals
	 * around it. A null result only closes the dialog.
	 */
	private class findGeoCodes extends AsyncTask<String, Void, GeoPoint> {

		@Override
		protected GeoPoint doInBackground(String... params) {

			if (isCancelled()) {
				return null;
			}

			GeoPoint result = null;
			try {
				String referenceKey = params[0];
				result = facade.getGeolocationByReferenceKey(referenceKey);
			} catch (Exception ex) {
				facade.logError(TAG, "AsyncTask:LoadLocations", ex.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(GeoPoint result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (result != null) {

				mMapController.animateTo(result);
				mapProgress.setVisibility(View.VISIBLE);

				new LoadDeals().execute(result);
			}
		}

		protected void onCancelled() {

		}
	}

	/**
	 * Fetches place suggestions for free text. A null result shows a toast. A non-null result
	 * opens the picker, even when it has no predictions.
	 */
	private class LoadLocationsSuggestions extends AsyncTask<String, Void, PlacesAutocompleteList> {
		@Override
		protected PlacesAutocompleteList doInBackground(String... params) {
			if (isCancelled())
				return null;

			PlacesAutocompleteList result = null;
			try {
				String address = params[0];
				result = facade.getLocationSearchSuggestions(address);
			} catch (Exception ex) {
				facade.logError(TAG, "AsyncTask:LoadLocations", ex.getMessage());

			}
			return result;
		}

		@Override
		protected void onPostExecute(PlacesAutocompleteList result) {
			super.onPostExecute(result);
			isCanceled = true;
			progressDialog.cancel();
			if (result != null) {
				showLocationsList(result);
			} else {
				Toast.makeText(mContext, "No results founds", Toast.LENGTH_LONG).show();
			}
		}

		protected void onCancelled() {
		}
	}

	/**
	 * Maps category ids 1 to 8 to colored strip drawables. Any other id gets the grey strip, the
	 * same as 8. Returns null if loading the resource throws.
	 */
	private Drawable setCategoryStrip(int id) {

		Drawable result = null;
		try {
			switch (id) {
			case 1:
				result = getResources().getDrawable(R.drawable.map_red_bottom_strip);
				break;

			case 2:
				result = getResources().getDrawable(R.drawable.map_green_bottom_strip);
				break;

			case 3:
				result = getResources().getDrawable(R.drawable.map_violet_bottom_strip);
				break;

			case 4:
				result = getResources().getDrawable(R.drawable.map_blue_bottom_strip);
				break;

			case 5:
				result = getResources().getDrawable(R.drawable.map_orange_bottom_strip);
				break;

			case 6:
				result = getResources().getDrawable(R.drawable.map_brown_bottom_strip);
				break;

			case 7:
				result = getResources().getDrawable(R.drawable.map_purple_bottom_strip);
				break;

			case 8:
				result = getResources().getDrawable(R.drawable.map_grey_bottom_strip);
				break;

			default:
				result = getResources().getDrawable(R.drawable.map_grey_bottom_strip);
			}
		} catch (Exception e) {
			facade.logError("DealDetailActivity", "setCategoryStrip", e.getMessage());
		}

		return result;
	}

	/**
	 * More comma-separated parts means a more specific address and a closer zoom. For example,
	 * "Main St, Springfield, IL" has 3 parts and gives 12, and "a,b," has 2 parts because trailing
	 * empty parts are dropped, so it gives 10. Five or more parts give 13.
	 */
	private int getZoomFactorByAddress(String address) {
		String[] addressLines = address.split(",");
		int addressLingth = (addressLines.length);
		int zoomFactor = 0;

		switch (addressLingth) {
		case 1:
			zoomFactor = 5;
			break;

		case 2:
			zoomFactor = 10;
			break;

		case 3:
			zoomFactor = 12;
			break;

		case 4:
			zoomFactor = 14;
			break;

		default:
			zoomFactor = 13;
			break;
		}
		return zoomFactor;
	}

	/**
	 * Compares the current map center with the last load point. If they are more than radius/2 km
	 * apart, it returns true and moves the load point to the current center. For example, with
	 * radius 3 the threshold is 1.5 km, so a 2 km pan returns true.
	 */
	private boolean isFarEnoughFromLastLoadPoint() {
		float[] distance = new float[3];
		// distance[0] is the distance in meters between the given two points
		GeoPoint currentCenter = mMapView.getMapCenter();

		// -1 means no load has been recorded yet, so the preferred location becomes the reference
		// point.
		if (lastLoadingLatitude == -1 || lastLoadingLongitude == -1) {
			Log.d("isFarEnough", "initialized the last point for first time.");
			Location location = facade.getPrefrredLocation(mContext);
			lastLoadingLatitude = location.getLatitude();
			lastLoadingLongitude = location.getLongitude();
			Log.d("isFarEnough", "lat: " + lastLoadingLatitude + ", long: " + lastLoadingLongitude);
		}

		double currentLat = currentCenter.getLatitudeE6() / 1E6;
		double currentLong = currentCenter.getLongitudeE6() / 1E6;
		Log.d("isFarEnough", "current_lat: " + currentLat + ", current_long: " + currentLong);
		Location.distanceBetween(lastLoadingLatitude, lastLoadingLongitude, currentLat, currentLong, distance);
		Log.d("isFarEnough", "distance: " + (distance[0] / 1000f));
		Log.d("isFarEnough", "Radius halved: " + (radius));

		if (distance != null && distance[0] / 1000f > radius / 2) {
			Log.d("isFarEnough", "Distance matched!! Hurray!!");
			lastLoadingLatitude = currentLat;
			lastLoadingLongitude = currentLong;
			return true;
		}

		return false;
	}

	/**
	 * Action bar button that closes the map screen.
	 */
	private ActionBar.Action closeMapScreen() {
		ActionBar.Action closeAction = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				try {
					finish();
				} catch (Exception e) {
					facade.logError(TAG, "Action:closeMapScreen()", e.getMessage());
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.message_add_icon;
			}
		};
		return closeAction;
	}

	/**
	 * Icon resource for the action bar. 0 gives the all-categories icon and 1 to 8 give the
	 * colored icons. Any other id returns 0, which is not a resource.
	 */
	private int getCategoryMarker(int id) {

		int resourceId = 0;

		switch (id) {
		case 0:
			resourceId = R.drawable.main_all_icon;
			break;

		case 1:
			resourceId = R.drawable.map_red_icon;
			break;

		case 2:
			resourceId = R.drawable.map_green_icon;
			break;

		case 3:
			resourceId = R.drawable.map_violet_icon;
			break;

		case 4:
			resourceId = R.drawable.map_blue_icon;
			break;

		case 5:
			resourceId = R.drawable.map_orange_icon;
			break;

		case 6:
			resourceId = R.drawable.map_brown_icon;
			break;

		case 7:
			resourceId = R.drawable.map_purple_icon;
			break;

		case 8:
			resourceId = R.drawable.map_grey_icon;
			break;
		}
		return resourceId;
	}

	/**
	 * The text reads "N Km around address", with the radius truncated to an int: 2.7 becomes "2 Km
	 * around …". The local radius shadows the static field, which onResume refreshes separately.
	 */
	private void setLocationInfo() {
		try {
			String address = facade.getPrefrredLocationAddress();

			float radius = facade.getPrefrredRadius(mContext);
			String locationInfo = (int) radius + " Km around " + address;
			mLocationText.setText(locationInfo);
		} catch (Exception ex) {
			facade.logError(TAG, "onResume()", ex.getMessage());
		}
	}

	/**
	 * Opens a directions view through ACTION_VIEW, from the preferred location to mLocation, with
	 * both points as "lat,lng" in degrees. An exception while building or launching it is logged.
	 */
	private void getDirection() {

		Location loc = facade.getPrefrredLocation(mContext);

		String source = String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude());

		try {
			String destination = mLocation.getLatitude() + "," + mLocation.getLongitude();
			String url = "http://maps.google.com/maps?" + "saddr=" + source + "&daddr=" + destination;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			facade.logError(TAG, "getDirection", e.getMessage());
		}
	}
}
