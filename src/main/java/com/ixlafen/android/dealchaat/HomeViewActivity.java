/*
 * Runs the app's home screen: a grid of deal categories behind a splash overlay, plus a strip that
 * shows the search radius and location. Startup goes from the terms dialog to a location fix or a
 * searched place (geocoded by reference key), stored through Facade, then to a server session, and
 * then to a deal-count load that fills the grid and closes the splash. Two flags, isSplashTimeOut
 * (set by a 3-second timer) and isDealCountLoaded (set by a good count load), must both be true
 * before the splash hides. Once both are true, location and radius changes reload counts directly
 * instead of starting a session. Background work runs in AsyncTasks whose results arrive on the
 * main thread and update views, preferences and the next task. Back press clears session, location
 * and cache state before finishing.
 */
package com.ixlafen.android.dealchaat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.NewCatgryGridAdapter;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantsLocalDAOImpl;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.notification.GCMRegistration;
import com.ixlafen.android.dealchaat.service.SubscribeMerchantService;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.utilities.Utils;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class HomeViewActivity extends FragmentActivity {

	/**
	 * Set to the activity itself in onCreate; it is used for dialogs, preferences and intents
	 * throughout, including inside the AsyncTask callbacks.
	 */
	private Context mContext = null;
	private ActionBar mActionBar = null;
	private Facade facade = null;
	private String TAG = "HomeView";
	private GridView mCategoryGridView = null;
	private NewCatgryGridAdapter mCategoryGridAdapter = null;
	private String mAction;
	private RelativeLayout mLocationInfoStrip;
	private TextView mLocationText;
	String[] locations = {};
	String[] locationKeys = {};
	/**
	 * Set true when the 3-second splash timer fires, or at once for a notification launch.
	 * Together with isDealCountLoaded it tells whether the home screen is showing. That decides
	 * whether dialogs can be cancelled and whether a location change reloads counts or starts a
	 * session.
	 */
	private boolean isSplashTimeOut = false;
	/**
	 * Set true when LoadDealCounts gets a result whose first category id is above zero, or at once
	 * for a notification launch.
	 */
	private boolean isDealCountLoaded = false;
	/**
	 * Strip text in the form "<radius> Km around <address>", with the radius truncated to an int.
	 */
	private String locationInfo = "";
	private SlideHolder mSlideHolder = null;
	/**
	 * Preferred radius read back from Facade after it is stored, so the strip shows the value that
	 * was actually saved.
	 */
	private float radius = 0;
	/**
	 * Set in onCreate and cleared after the first successful count load, so the recommended-radius
	 * dialog is offered at most once per activity creation.
	 */
	private boolean recommandRadiusFlag = false;
	/**
	 * Recommended radius taken from the first category of the last successful count result; the
	 * "Auto" button stores it as the preferred radius.
	 */
	private float recomandedRadius = 0;
	/**
	 * Static, and looked up again from the fragment manager before every use here.
	 */
	public static SidePanelFragment sidePanelFragment;
	/**
	 * Splash overlay. Its visibility is also tested to decide whether the options menu appears and
	 * what "Exit" does in askToSetLocation.
	 */
	private RelativeLayout mSplashView;
	
	/**
	 * The task references are kept so onBackPressed and onDestroy can cancel the ones still
	 * running.
	 */
	private findGeoCodes geoCoderTask = null;
	// The searched address, stored with the coordinates once the geocode finds them.
	private String newLocationAddress;
	private LoadDealCounts dealcountLoaderTask = null;
	private startNewSession createSessionTask = null;
	/**
	 * Shown before a LoadLocations or findGeoCodes task starts, and cancelled in that task's
	 * onPostExecute.
	 */
	protected ProgressDialog progressDialog;
	private RelativeLayout goLayout;
	/**
	 * Kept as fields so onDestroy can remove the pending splash timeout.
	 */
	Handler splashHandler = null;
	Runnable splashRunnable = null;

	/**
	 * The stored session id is reset to 0 so a new server session is started once a location is
	 * known. The method then builds the views, installs the HTTP cache, registers for GCM when no
	 * registration id is stored, and starts SubscribeMerchantService when any locally stored
	 * merchant subscription is not yet synced. Any exception is logged through Facade and ends the
	 * rest of the setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		try{
			mContext = this;
	        setContentView(R.layout.activity_home_view);
	        facade = new Facade(mContext);
			//clearing the Session preference
			UserPreferences.setSessionId(mContext, 0);
			// The radius recommendation is checked against the first successful deal-count result
			// of this activity.
			recommandRadiusFlag = true;
			
			Intent intent = getIntent();
			intent.getExtras();
						
			if (intent != null) {
				// mAction becomes "" when the intent has no action. The value "fromnotification"
				// skips the splash in onResume and suppresses the login prompt in closeSplash.
				mAction = intent.getAction() == null ? "" : intent.getAction();
			}
			initActivity();
			enableHttpCaching();
			
			String gcmRegistrationID = UserPreferences.getGCMRegistrationID(mContext);
			if (gcmRegistrationID.isEmpty()) {
				// GCMPreferences where not available, generate new & store into preferences
				GCMRegistration gcmRegistration = new GCMRegistration(mContext);
				gcmRegistration.register();				
			}
			
			SubscribedMerchantsLocalDAOImpl localDao = new SubscribedMerchantsLocalDAOImpl(mContext);
			ArrayList<SubscribedMerchant> nonSyncedMerchants = localDao.getNonSyncedMerchants();
			if (nonSyncedMerchants != null && nonSyncedMerchants.size() > 0) {
				// start service to sync
				Intent i = new Intent(mContext,  SubscribeMerchantService.class);
				startService(i);
			}			
		} catch (Exception e) {
			facade.logError(TAG, "HomeView:onCreate", e.getMessage());
		}
	}

	

	/**
	 * Runs on every return to the screen. It resets the category selection, refreshes the strip
	 * from stored preferences and, when the home screen is already visible, reloads the counts.
	 */
	@Override 
	protected void onResume(){
		super.onResume(); 
		
		try {
			// A start without an action leaves mAction empty, not null; Log.d with a null message
			// would throw.
			Log.d("Action", mAction);
			
			// A notification launch sets both flags, so closeSplash hides the splash at once.
			// Later location changes then reload counts directly.
			if (mAction.equalsIgnoreCase("fromnotification")) {
				this.isSplashTimeOut = true;
				this.isDealCountLoaded = true;
				closeSplash();
			}
			
			// Without Google Play services the user sees a toast and the activity finishes.
			// finish() does not return early, so the rest of this method still runs in this call.
			boolean status = Utils.isGooglePlayServiceAvailable(mContext);
			if(!status){
				Toast.makeText(mContext, R.string.play_service_install_msg, Toast.LENGTH_LONG).show();
				finish();
			}
			//publishing app install to facebook
			Settings.publishInstallAsync(mContext, DealsLocatorSettings.FACEBOOK_APP_ID);
			//intializng pref category to 0			
			Category selectedCategory = new Category();
			selectedCategory.setCategoryID(0);
			facade.setPrefrredSubCategory(mContext, selectedCategory);
			facade.setPrefrredCategory(mContext, selectedCategory);

			setLocationInfo();
			// Counts are reloaded here only when the splash is already hidden. While it is still
			// shown, the first load is started by startNewSession instead.
			if ((facade.isNetworkAvialable(mContext))&&
						UserPreferences.isPreferredLocationAvailable(mContext)) {
				if(mSplashView.getVisibility() != View.VISIBLE){
					dealcountLoaderTask = new LoadDealCounts();				
					dealcountLoaderTask.execute();
				}
			}
				
		} catch (Exception e) {
			facade.logError(TAG, "Activity:onResume",
					e.getMessage());
		}		
	
	}
	

	@Override
	protected void
		onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The "searchAddress" action sends free text to LoadLocations for suggestions. The
		// "findGeoLocation" action already carries a reference key and goes straight to the
		// geocoder. Both actions show a progress dialog that the task cancels.
		if(requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE){			

			if(resultCode == RESULT_OK){   

				String locaionString = data.getStringExtra("address");
				String action = data.getAction();
				if(action.equals("searchAddress")){
					Log.e(TAG, "searchAddress : "+locaionString);
					progressDialog = ProgressDialog.show(mContext, "Please wait","Searching for location...",true);
					new LoadLocations().execute(locaionString);
				} else if(action.equals("findGeoLocation")){
					
					progressDialog = ProgressDialog.show(mContext, "Please wait","Updating location...",true);
					// The "findGeoLocation" result is expected as "referenceKey:description". For
					// example, "abc:Main Street" gives key "abc" and description "Main Street".
					// The key goes to the geocoder and the description becomes the stored address
					// once the geocoder finds it.
					String[] searchData = locaionString.split(":");
					String searchString = searchData[0].trim();
					String locationDescription = searchData[1].trim();
					Log.e(TAG, locationDescription);
					newLocationAddress = locationDescription;
					geoCoderTask = new findGeoCodes();
					geoCoderTask.execute(searchString);
				}
			}else{
				// A cancelled search before the home screen is showing leaves no location to load
				// deals for, so the activity closes.
				if(!isDealCountLoaded || !isSplashTimeOut)
					finish();
			}
		} else if (requestCode == SignUpActivity.REQUEST_FOR_SIGNUP && resultCode == RESULT_OK) {
			// start Merchant Dashboard 
			Intent intent = new Intent(mContext, MerchantDashboard.class);
			startActivity(intent);
		} else if (requestCode == DealsLocatorConstants.NETWORK_SETTINGS_REQUESTCODE) {
			// Back from the network settings: go on as initActivity does.
			if(facade.isNetworkAvialable(mContext)){
				updateCurrentocation();
			} else {
				networkDialog();
			}
		}  
	}

	/**
	 * Wires up the splash, action bar, category grid, location strip and Go button. It then starts
	 * the startup chain, which depends on terms acceptance and network state.
	 */
	private void initActivity() {
		
		try{
			mSplashView = (RelativeLayout) findViewById(R.id.lay_splash);
			// Returning true consumes every touch so the grid under the splash cannot be tapped.
			// This listener is replaced with a tap-to-refresh one when loading fails.
			mSplashView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});			
			// Despite its name, this starts the 3-second timer; the splash stays visible until the
			// timer has run and the counts have loaded.
			hideSplash();
			
			mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			// The side panel stays disabled until the splash closes.
			mSlideHolder.setEnabled(false);
			
			mActionBar = (ActionBar) findViewById(R.id.action_bar);	
			
			mActionBar.addAction(activateNotification());
			mActionBar.addAction(activateSearch());
			mActionBar.addAction(toggleSidePanel());
			mActionBar.setHeaderText(R.string.main_title);

			mCategoryGridView = (GridView) findViewById(R.id.category_gridview);
			
			// adding data adaptor to grid view
			mCategoryGridAdapter = new NewCatgryGridAdapter(mContext, facade.getAllCategories() );
			mCategoryGridView.setAdapter(mCategoryGridAdapter);
			mCategoryGridView.invalidate();
			
			mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					NewCatgryGridAdapter adapter = (NewCatgryGridAdapter) parent.getAdapter();
					Category selectedCategory = (Category) adapter.getItem(position);
					showListView(selectedCategory);

				}
			});
			//location strip
			mLocationText = (TextView)findViewById(R.id.txt_location);
			mLocationText.setText(R.string.default_location);
			
			//creating and setting loaction
			mLocationInfoStrip = (RelativeLayout) findViewById(R.id.action_location);
			mLocationInfoStrip.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					createDialog();
				}
			});	
			
			goLayout = (RelativeLayout) findViewById(R.id.go_layout);
			// A logged-in user whose stored loginType is 1 goes straight to MerchantDashboard. Any
			// other user, including one with no stored type (default 0), goes to sign-in, and a
			// successful result opens the dashboard in onActivityResult.
			goLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isUserLoggedIn = SocializeUtils.isUserLoggedIn(mContext);					
					if (isUserLoggedIn) {
						int type = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("loginType", 0);
						
						if (type == 1) {
							Intent intent = new Intent(mContext, MerchantDashboard.class);
							startActivity(intent);
						} else {
							openSignUpActivity();
						}
					} else {
						openSignUpActivity();
					}
				}
			});
			// With terms accepted and a network, the location lookup starts now. With no network,
			// the splash progress wheel is hidden and the network dialog is shown; returning from
			// settings comes back through NETWORK_SETTINGS_REQUESTCODE. Without accepted terms,
			// the terms dialog runs first.
			if(UserPreferences.isTermsAccepted(mContext)){
				if(facade.isNetworkAvialable(mContext)){
					updateCurrentocation();			
				} else {
					
					ProgressBar mProgress = (ProgressBar) mSplashView.findViewById(R.id.progress_wheel);
					mProgress.setVisibility(View.INVISIBLE);
					networkDialog();
				}
			} else {
				openTermsDialog();				
			}
		} catch (Exception e) {
			facade.logError(TAG, "HomeView:onCreate", e.getMessage());
		}
		
	}

	private void openSignUpActivity() {
		Intent intent = new Intent(mContext, SignUpActivity.class);
		intent.setAction(SignUpActivity.ACTION_SIGNIN);
		startActivityForResult(intent, SignUpActivity.REQUEST_FOR_SIGNUP);		
	}



	/**
	 * Shown when MyLocation reports that no location is available. The dialog cannot be cancelled.
	 * The negative button, labelled Search, opens the location search. The positive button,
	 * labelled Exit, finishes the activity while the splash is visible and otherwise only
	 * dismisses the dialog.
	 */
	private void askToSetLocation() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {	    	
		        switch (which){
		        case DialogInterface.BUTTON_NEGATIVE:
		        	changeLocationSearch();
		        	break;

		        case DialogInterface.BUTTON_POSITIVE:
		        	if(mSplashView.getVisibility() == View.VISIBLE){
		        		finish();
		        	}else{
		        		dialog.dismiss();
		        	}
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("Location not found");
		builder.setMessage(getResources().getString(R.string.location_search_failure_message));
		builder.setPositiveButton(getResources().getString(R.string.exit), dialogClickListener);
		builder.setNegativeButton(getResources().getString(R.string.search), dialogClickListener);		
		builder.show();
}

	/**
	 * The result comes back to onActivityResult under NETWORK_SETTINGS_REQUESTCODE, which retries
	 * the location lookup or shows the network dialog again.
	 */
	protected void openNetworkSettings() {		
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		
		startActivityForResult(intent, DealsLocatorConstants.NETWORK_SETTINGS_REQUESTCODE);
		
	}	
	
	/**
	 * Installation info is sent only while its preference flag is unset; that task's onPostExecute
	 * then starts the location lookup. When the flag is already set, nothing further is started
	 * here.
	 */
	private void termsOfServiceAccepted() {
		
		if(!UserPreferences.isInstallationInfoToServer(mContext)){
			new updateInstallationInfoOnServer().execute();
		}		
	}	
	
	/**
	 * Requests a fix through MyLocation and handles its callbacks on the strip and in preferences.
	 * After initialize, it shows the location dialog when both location providers are off.
	 */
	private void updateCurrentocation() {
		mLocationText.setText("Waiting for location");
		MyLocation my_location = new MyLocation(getApplicationContext());
		MyLocation.LocationResult locationResult=new MyLocation.LocationResult(){
		    @Override
		    public void gotLocation(Location location){
		    	// A null fix asks whether the user wants to set a location by search.
		    	if (location == null){
		    		ErrorLogger.logInfo(TAG, "gotLocation", "Location is null");
		    		locationSet();
		    	} else {
		    		radius = facade.getPrefrredRadius(mContext);
		    		// The radius is truncated, so a stored 5.7 reads "5 Km around current
		    		// location".
		    		String crntLocation = (int) radius + " Km around current location";
		    		Log.e("crntLocation:", "crntLocation: "+crntLocation);
		    		mLocationText.setText(crntLocation);
		    		facade.setPrefrredLocationAddress("current location");
		    		facade.setPrefrredLocationType("currentLocation");
		    		facade.setPrefrredLocation(mContext, location);
		    		// Once the home screen is shown, the counts are reloaded for the new fix.
		    		if(isDealCountLoaded && isSplashTimeOut){
		    			dealcountLoaderTask = new LoadDealCounts();
		    			dealcountLoaderTask.execute();
		    		}
		    		// Before the home screen shows, the count load is started by startNewSession
		    		// on success, so a fix with no session id (0) leads to the first deal counts.
		    		// The device location is sent to the server until a send succeeds.
		    		if(UserPreferences.isTermsAccepted(mContext)){
			    		if(!UserPreferences.isLocationUpdated(mContext)){
			    			new updateDeviceLocationOnServer().execute();
			    		}
			    		if(UserPreferences.getSessionId(mContext) == 0){
			    			createSessionTask = new startNewSession();
			    			createSessionTask.execute();
			    		}
		    		}
		    	}
		    }

			@Override
			public void gotLocationAddress(Location location, String address) {
				if(location != null && (address != null || address != "")){
					facade.logInfo(TAG, "updateCurrentLocation", "found address: "+address);
					// Only a non-empty address replaces the strip text and the stored address; the
					// location type stays as gotLocation set it.
					if(address != null && !address.equals("")){
						radius = facade.getPrefrredRadius(mContext);
			    		locationInfo = (int) radius + " Km around " +address;
			    		mLocationText.setText(locationInfo);
			    		facade.setPrefrredLocationAddress(address);
					}
				} else {
					ErrorLogger.logInfo(TAG, "gotLocationAddress", "Address is null");
				}
			}

			@Override
			public void locationNotAvailable() {
				// The splash message is shown before the dialog so the overlay explains the wait.
				TextView textview = ((TextView)mSplashView.findViewById(R.id.txt_message));
				textview.setVisibility(View.VISIBLE);
				textview.setText("Waiting for location");
				askToSetLocation();
				
			}

			@Override
			public void locationFailed(ConnectionResult connectionResult) {
				
			}

			@Override
			public void locationSuspended(int reason) {
				
			}
		};
		my_location.initialize(locationResult);
		// isLocationEnable is false only when both the GPS and network providers are disabled.
		if(!isLocationEnable()){
			TextView textview = ((TextView)mSplashView.findViewById(R.id.txt_message));
			textview.setVisibility(View.VISIBLE);
			textview.setText("Waiting for location");
			locationDialog();
		}
	}
	
	
	/**
	 * The bell opens NotificationActivity with the action "other".
	 */
	private ActionBar.Action activateNotification() {
		ActionBar.Action notificationAction = new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {				
				//opening notification activity
				Intent i = new Intent(mContext, NotificationActivity.class);
				i.setAction("other");
				startActivity(i);
			}
			
			@Override
			public int getDrawable() {				
				return R.drawable.action_notification_bell;
			}
		};		
		return notificationAction;
	}
	
	
	private ActionBar.Action activateSearch() {
		ActionBar.Action searchAction = new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				//code for activating search
				onSearchRequested();
			}
			
			@Override
			public int getDrawable() {				
				return R.drawable.action_bar_search;
			}
		};
		return searchAction;
	}
	
	/**
	 * The SlideHolder is looked up again on each tap and toggled. Any failure is logged instead of
	 * crashing the tap.
	 */
	private ActionBar.Action toggleSidePanel() {
		ActionBar.Action sidePanelAction = new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				try{
					SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();
				} catch (Exception e) {
					facade.logError(TAG, "Action:toggleSidePanel()",
							e.getMessage());
				}
			}
			
			@Override
			public int getDrawable() {				
				return R.drawable.action_bar_location;
			}
		};
		return sidePanelAction;
	}
	
	/**
	 * Options are matched by their position in R.array.location_menu_option: 0 uses the current
	 * location, 1 opens the search and 2 changes the radius. Any other index does nothing.
	 */
	protected void createDialog() {
	    final CharSequence[] items = mContext.getResources().getStringArray(R.array.location_menu_option);
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int item) {
	            switch(item){
	            case 0:
	            	updateCurrentocation();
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
	 * The picked place comes back in onActivityResult under LOCATION_SEARCH_CODE.
	 */
	private void changeLocationSearch() {
		Intent intentFilter = new Intent(mContext, LocationSearchActivity.class);
		startActivityForResult(intentFilter, DealsLocatorConstants.LOCATION_SEARCH_CODE);
	}

	/**
	 * The labels are added in prediction order, so the clicked index maps straight to
	 * predictions.get(item). The list can be dismissed only on the home screen; on the splash the
	 * user must pick a place.
	 */
	protected void showLocationsList(final PlacesAutocompleteList placesAutocompleteList) {
		final ArrayList<String> locationsList = new ArrayList<String>();
				
		for (PlacesAutocompleteList.PlaceAutoComplete place: placesAutocompleteList.predictions) {
			locationsList.add(place.description);
		}
		final CharSequence[] items = locationsList.toArray(new String[locationsList.size()]);

	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setIcon(R.drawable.action_bar_radius);
	    builder.setTitle("Did you mean:");
	    if(isDealCountLoaded && isSplashTimeOut){
			builder.setCancelable(true);
		}else{
			builder.setCancelable(false);
		}
	    	    
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int item) {
	        	// The prediction's reference key, not its text, is passed to the geocoder. The
	        	// description is stored as the display address once the geocoder finds it.
	        	String locationKey = placesAutocompleteList.predictions.get(item).reference;
	        	newLocationAddress = placesAutocompleteList.predictions.get(item).description;
	        	radius = facade.getPrefrredRadius(mContext);
	        	locationInfo = (int) radius + " Km around ";
	        	// The strip shows the picked description at once. After the geocode,
	        	// setLocationInfo replaces it with the stored address, or with the old one when no
	        	// point is found.
	        	mLocationText.setText(locationInfo+placesAutocompleteList.predictions.get(item).description);
	        	
	        	//getting lat n longitude for searched location
	        	progressDialog = ProgressDialog.show(mContext, "Please wait","Updating location...",true);
				geoCoderTask = new findGeoCodes();
				geoCoderTask.execute(locationKey);
	    }
	    });
	    AlertDialog alert = builder.create();
	    alert.show(); 
	}	

	/**
	 * A single-choice radius picker, preselected by getRadiusId. When getRadiusId returns -1,
	 * nothing is checked.
	 */
	protected void changeRadius() {		
		final CharSequence[] items = mContext.getResources().getStringArray(R.array.radius_options);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Radius");
	    builder.setIcon(R.drawable.action_bar_radius); 
	    builder.setCancelable(false);
	    
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	      { 
	        @Override
			public void onClick(DialogInterface dialog, int which) 
	        { 
	    	  // OK with nothing checked returns without any change. Otherwise the chosen entry is
	    	  // parsed and stored, and the counts reload for the new radius.
	    	  int itemClicked = ((AlertDialog)dialog).getListView()
							  .getCheckedItemPosition();
	    	  if (itemClicked < 0) return;
	    	  setRadius(items[itemClicked].toString());
	    	  dealcountLoaderTask = new LoadDealCounts();
	    	  dealcountLoaderTask.execute();
	        } 
	      }); 

	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
	      
	      @Override
		public void onClick(DialogInterface dialog, int id) { 
	           dialog.cancel(); 
	      } 
	    });    
	    
	    builder.setSingleChoiceItems(items, getRadiusId(), new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int item) {
	    }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Builds "<N km" from the truncated preferred radius and finds it among
	 * R.array.radius_options. For example, 10.0 gives "<10 km". The result is -1 when no entry
	 * matches exactly.
	 */
	private int getRadiusId() {
		float radius = facade.getPrefrredRadius(mContext);
		int radInt = (int)radius;
		
		String[] array = getResources().getStringArray(R.array.radius_options);
		List<String> list = new ArrayList<String>(Arrays.asList(array));
		String radiusString = "<"+radInt+" km";
		int radiusId = list.indexOf(radiusString);
		return radiusId;
	}

	/**
	 * Takes the digits between '<' and the first space. For "<25 km", startIndex is 0 and endIndex
	 * is 3, so substring(1, 3) gives "25" and the radius becomes 25.0. When either character is
	 * missing, 0 is stored. A non-numeric part throws NumberFormatException.
	 */
	private void setRadius(String item) {
    	String radiusStr;
    	float radius = 0;
    	int startIndex = item.indexOf('<');
		int endIndex = item.indexOf(' ');
		if(startIndex != -1 && endIndex != -1){
			radiusStr = item.substring(startIndex+1, endIndex);
			radius = Integer.valueOf(radiusStr);
		}
    	
		facade.setPrefrredRadius(mContext, radius);
		String address = facade.getPrefrredLocationAddress();
		radius = facade.getPrefrredRadius(mContext);
		locationInfo = (int) radius + " Km around " +address;
		mLocationText.setText(locationInfo);	
    }
	
	/**
	 * The dialog cannot be cancelled and shows the EULA from the app assets. Accept saves the flag
	 * before termsOfServiceAccepted runs; Cancel closes the activity. show() sits outside the try,
	 * so the dialog appears even if part of its setup threw.
	 */
	public void openTermsDialog() {
		final Dialog dialog = new Dialog(HomeViewActivity.this);

		try{
			dialog.setContentView(R.layout.terms_popup);
			
			WebView contentView = (WebView) dialog.findViewById(R.id.content_view);
			Button btnAccept = (Button) dialog.findViewById(R.id.btn_accept);
			Button btnCancle = (Button) dialog.findViewById(R.id.btn_cancel);
			dialog.setCancelable(false);
			contentView.loadUrl("file:///android_asset/DealChaat_EULA.html");
			dialog.setTitle(getResources().getString(R.string.terms_title));
	
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserPreferences.setTermsAccepted(mContext, true);
					termsOfServiceAccepted();
					dialog.cancel();				 
				 }
			});
			
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();			 
				 }
			});
			
		} catch (Exception e) {
			Log.e(TAG,
					"openTermsDialog :: Method - openTermsDialog - "
							+ e.getMessage());
		}
		dialog.show();
	}
	
	
	/**
	 * While the splash is visible, returning false shows no menu. The login or logout item is
	 * added by title with no id, so onOptionsItemSelected matches it by title.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mSplashView.getVisibility() == View.VISIBLE){
			return false;
		}else{
			menu.clear();
					
			if(SocializeUtils.isUserLoggedIn(mContext)) {
				menu.add(getResources().getString(R.string.text_logout));
			} else {
				menu.add(getResources().getString(R.string.text_login));
			}
			getMenuInflater().inflate(R.menu.main_menu, menu);
			return true;
		}
	}

	
	/**
	 * The menu is rebuilt each time it is prepared, so a change in login state since the last
	 * showing is reflected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(mSplashView.getVisibility() == View.VISIBLE){
			return false;
		}else{
			menu.clear();		
			if(SocializeUtils.isUserLoggedIn(mContext)) {
				menu.add(getResources().getString(R.string.text_logout));
			} else {
				menu.add(getResources().getString(R.string.text_login));
			}
			getMenuInflater().inflate(R.menu.main_menu, menu);
			return true;
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if(id == R.id.action_radius){
			changeRadius();
			return true;
		}
		if(id == R.id.action_change_location){
			changeLocationSearch();
			return true;
		}
		if(id == R.id.action_share){
			sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu);
			sidePanelFragment.shareFunction();
			return true;
		}
		// Login and logout are told apart by comparing the item title with the string resources,
		// because those items carry no id.
		if(item.getTitle().equals(getResources().getString(R.string.text_login))) {
			sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu);
			sidePanelFragment.triggerLogin();
			return true;
		}
		if(item.getTitle().equals(getResources().getString(R.string.text_logout))) {
			sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu);
			sidePanelFragment.triggerLogout();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * The chosen category is passed to ListViewActivity through the Facade preferences, not intent
	 * extras.
	 */
	private void showListView(Category selectedCategory) {
		//changing the value of the sub category to 0 so that we can set it to proper sub category.
		Category selectedSubCategory = new Category();
		selectedSubCategory.setCategoryID(0);
		facade.setPrefrredSubCategory(mContext, selectedSubCategory);
		facade.setPrefrredCategory(mContext, selectedCategory);
		Intent intent = new Intent(mContext,ListViewActivity.class);
		intent.setAction("loadDeals");
		mContext.startActivity(intent);
	}
	
	/**
	 * The Handler is created on the main thread, so the runnable runs there 3000 ms later. If the
	 * counts are already loaded it hides the splash itself. Otherwise it only sets the timeout
	 * flag, and the later closeSplash from LoadDealCounts hides the splash.
	 */
	private void hideSplash() {
		  
        splashHandler = new Handler();        
        splashRunnable = new Runnable() {
            @Override
            public void run() {
            	if(isDealCountLoaded){
            		mSplashView.setVisibility(View.GONE);
					mSlideHolder.setEnabled(true);
				}
				isSplashTimeOut = true;
              }
        };
        splashHandler.postDelayed(splashRunnable, 3000);
    
	}
	
	/**
	 * An open side panel is closed first. Otherwise the category, session and location preferences
	 * and the HTTP cache are cleared, so the next launch resolves a fresh location and starts a
	 * new session. The cache is deleted through the built-in class on API 14 and up and through
	 * the backport on API 11 to 13, matching enableHttpCaching.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		if(mSlideHolder.isOpened()){
			mSlideHolder.close();
		} else {		
			super.onBackPressed();
			Category selectedCategory = new Category();
			selectedCategory.setCategoryID(0);
			facade.setPrefrredSubCategory(mContext, selectedCategory);
			facade.setPrefrredCategory(mContext, selectedCategory);
			UserPreferences.setSessionId(mContext, 0);
			//clearing location preferences so that it can be update during next login time.
			UserPreferences.clearLocationPreferences(mContext);
			//clear http cache
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				HttpResponseCache cache = HttpResponseCache.getInstalled();
				if (cache != null) {
					Log.i(TAG, "cache is not null");
					try {
						cache.delete();
					} catch (IOException e) {				
						e.printStackTrace();
					}
				}	
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				com.integralblue.httpresponsecache.HttpResponseCache cacheOlderVersion = com.integralblue.httpresponsecache.HttpResponseCache.getInstalled();
				if (cacheOlderVersion != null) {
				Log.i(TAG, "cache is not null");
				try {
					cacheOlderVersion.delete();
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}
			}			
			System.gc();
			finish();
			if (dealcountLoaderTask != null && dealcountLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
				dealcountLoaderTask.cancel(true);
			}
			if (createSessionTask != null && createSessionTask.getStatus() == AsyncTask.Status.RUNNING) {
				createSessionTask.cancel(true);
			}
			if (geoCoderTask != null && geoCoderTask.getStatus() == AsyncTask.Status.RUNNING) {
				geoCoderTask.cancel(true);
			}
		}
	}
	
	/**
	 * Removing the pending runnable stops the splash timeout from touching views after destroy.
	 * Only tasks in the RUNNING state are cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashHandler.removeCallbacks(splashRunnable);
		if (dealcountLoaderTask != null && dealcountLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
			dealcountLoaderTask.cancel(true);
		}
		if (createSessionTask != null && createSessionTask.getStatus() == AsyncTask.Status.RUNNING) {
			createSessionTask.cancel(true);
		}
		if (geoCoderTask != null && geoCoderTask.getStatus() == AsyncTask.Status.RUNNING) {
			geoCoderTask.cancel(true);
		}
	}
	
	/**
	 * Fetches per-category deal counts through Facade. An exception is logged and yields null,
	 * which onPostExecute ignores.
	 */
	private class LoadDealCounts extends AsyncTask<String, Void, ArrayList<Category>> {

		@Override
		protected ArrayList<Category> doInBackground(String... inputs) {
			
			ArrayList<Category> result = null;	
			
			if (isCancelled()) {
				return null;
			}
			
			try { 
				result = facade.getDealsCountPerCategory();
			} catch (Exception e) {
				facade.logError(TAG, "AsyncTask:LoadDealCounts", e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Category> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The first category id doubles as a status. Above 0 means success; -2 means the
				// connection was lost; any other value only hides the progress wheel and leaves
				// the splash up.
				if(result.get(0).getCategoryId() > 0){
					isDealCountLoaded = true;
					closeSplash();
					mCategoryGridAdapter.setDataSet(result);
					mCategoryGridAdapter.notifyDataSetChanged();
					//Checking for Recommended Radius
					if(recommandRadiusFlag){
						// Float.compare(recommended, preferred) picks the dialog. With 10
						// recommended and 5 preferred it is positive, so the user is offered a
						// larger radius. With 5 and 10 it is negative, so a location change is
						// suggested. Equal values show no dialog.
						int radiusValue = Float.compare(result.get(0).getRecommendedRadius(), facade.getPrefrredRadius(mContext));
						recomandedRadius = result.get(0).getRecommendedRadius();
						if(radiusValue > 0){
							recommandRadiusDialog("Ridiculously few deals found in this area! Maybe increasing your search radius will help find more deals.",true);
						} else if (radiusValue< 0){
							recommandRadiusDialog("Ridiculously few or no deals found in this area! Maybe changing your search location will help find more deals. ",false);
						}
					}
					recommandRadiusFlag = false;
				} else {
					ProgressBar mProgress = (ProgressBar) mSplashView.findViewById(R.id.progress_wheel);
					mProgress.setVisibility(View.INVISIBLE);
					if(result.get(0).getCategoryId() == -2){
						TextView textview = ((TextView)mSplashView.findViewById(R.id.txt_message));
						textview.setVisibility(View.VISIBLE);
						ImageView refreshIcon = ((ImageView)mSplashView.findViewById(R.id.img_refresh));
						textview.setVisibility(View.VISIBLE);
						textview.setText("Connection lost, tap to refresh.");
						refreshIcon.setVisibility(View.VISIBLE);
						// Any touch on the splash now finishes this activity and starts a new one
						// with ACTION_MAIN, which runs the whole startup again.
						mSplashView.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								finish();
								Intent intentList = new Intent(mContext,HomeViewActivity.class);
								intentList.setAction(Intent.ACTION_MAIN);
								startActivity(intentList);
								return true;
							}
						});
					} 
				}
			}
		}
		
		
	}
	
	/**
	 * Shown when the fix is null. On the home screen it can be cancelled and "No" cancels it;
	 * before that, "No" closes the activity. "Yes" opens the location search.
	 */
	protected void locationSet() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setMessage("Your Current Location is not available ! Do you want to set the location ?");
	    if(isDealCountLoaded && isSplashTimeOut){
	    	builder.setCancelable(true);
	    	ErrorLogger.logInfo(TAG, "locationSet", "homescreen");
	    } else {
	    	builder.setCancelable(false);
	    	ErrorLogger.logInfo(TAG, "locationSet", "loading screen");
	    }
	   
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent setLocChngeIntent = new Intent(mContext,
						LocationSearchActivity.class);
				
				startActivityForResult(setLocChngeIntent, DealsLocatorConstants.LOCATION_SEARCH_CODE);	
				
				
				}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if(isDealCountLoaded && isSplashTimeOut){
			    	dialog.cancel();
			    	ErrorLogger.logInfo(TAG, "locationSet", "homescreen");
			    } else {
			    	finish();
				}				
			}
		});
		AlertDialog alert = builder.create();
	    alert.show();
	    // Cancelling, including through "No", restores the strip from stored preferences,
	    // replacing the "Waiting for location" text.
	    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				setLocationInfo();
				
			}
		});
		
	}
	
	/**
	 * Cannot be cancelled. "Connect Now" opens the wireless settings, whose return is handled in
	 * onActivityResult; "Cancel" closes the activity.
	 */
	protected void networkDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Connection Error");
		builder.setMessage(getResources().getString(R.string.network_unavailable_message));
		builder.setPositiveButton("Connect Now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				openNetworkSettings();				
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();								
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
	    alert.show();
		
	}
	
	/**
	 * For example, radius 7.9 with address "Park" gives "7 Km around Park". A null or empty
	 * address shows "current location". The local variables hide the fields of the same names, so
	 * those fields stay unchanged.
	 */
	private void setLocationInfo() {
		try {
			String address = facade.getPrefrredLocationAddress();
			String locationInfo = null;
			float radius = facade.getPrefrredRadius(mContext);
			if(address != null && !address.equals("")){
	    		locationInfo = (int) radius + " Km around " +address;
			} else {
	    		
	    		locationInfo = (int) radius + " Km around " + "current location";
			}
			mLocationText.setText(locationInfo);
		} catch (Exception e) {
			facade.logError(TAG, "onResume()",
					e.getMessage());
		}
	}
	
	/**
	 * Installs a 10 MiB response cache in the "http" folder of the app cache directory. On API 14
	 * and up this is done through reflection; API 11 to 13 use the integralblue backport, and
	 * lower levels get no cache. Failures are printed or ignored, so startup goes on without a
	 * cache.
	 */
	@SuppressLint("NewApi")
	private void enableHttpCaching() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
		    try {
		        File httpCacheDir = new File(getApplicationContext().getCacheDir(), "http");
		        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
		        Class.forName("android.net.http.HttpResponseCache")
		            .getMethod("install", File.class, long.class)
		            .invoke(null, httpCacheDir, httpCacheSize);
		    } catch (IllegalArgumentException e) {			
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				
				e.printStackTrace();
			}
		}
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		try {
		    File httpCacheDir = new File(getApplicationContext().getCacheDir(), "http");
		    long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
		    com.integralblue.httpresponsecache.HttpResponseCache.install(httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			
		}		
		}
	}	
	
	/**
	 * Visibility is read before any change, so the login prompt depends on whether the splash was
	 * showing on entry. A later count reload with the splash already gone does not prompt again.
	 * The prompt is skipped for logged-in users and notification launches.
	 */
	private void closeSplash() {
		if(mSplashView!=null){
			int splashVisibility = mSplashView.getVisibility();
			if(isSplashTimeOut && isDealCountLoaded){
				mSplashView.setVisibility(View.GONE);
				mSlideHolder.setEnabled(true);
			}
			if (splashVisibility == View.VISIBLE && !SocializeUtils.isUserLoggedIn(mContext)) {
				sidePanelFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu);
				if(sidePanelFragment != null && !mAction.equalsIgnoreCase("fromnotification")) {
					sidePanelFragment.launchUserLogin();
				}
			}
		}
	}
	
	/**
	 * With dealFound true, the dialog cannot be cancelled. "Auto" stores recomandedRadius, updates
	 * the strip and reloads the counts; recommandRadiusFlag is already false by then, so no second
	 * dialog follows. "Change Radius" opens the picker. Otherwise the user can change the location
	 * or cancel.
	 */
	protected void recommandRadiusDialog(String msg,final boolean dealFound) {
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(msg);
		if(dealFound){
			builder.setPositiveButton("Auto", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String address = facade.getPrefrredLocationAddress();
					facade.setPrefrredRadius(mContext, recomandedRadius);
					radius = facade.getPrefrredRadius(mContext);
					locationInfo = (int) radius + " Km around " +address;
					mLocationText.setText(locationInfo);
					dealcountLoaderTask = new LoadDealCounts();
					dealcountLoaderTask.execute();
				}
			});
			builder.setNegativeButton("Change Radius", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					changeRadius();		
				}
			});
			builder.setCancelable(false);
		}
		else{
			builder.setPositiveButton("Change Location", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					changeLocationSearch();
					}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setCancelable(true);
		}
		AlertDialog alert = builder.create();
	    alert.show();
		
	}
	
	
	/**
	 * Resolves a place reference key to a GeoPoint through Facade. An exception is logged and
	 * yields null.
	 */
	private class findGeoCodes extends AsyncTask<String, Void, GeoPoint> {

		@Override
		protected GeoPoint doInBackground(String... params) {
			
			GeoPoint result  = null;
			
			if (isCancelled()) {
				return null;
			}
			
			try { 
				String referenceKey = params[0];
				facade.logInfo(TAG, "AsyncTask:findGeoCodes", "referenceKey :" + referenceKey);
				result = facade.getGeolocationByReferenceKey(referenceKey);
			} catch (Exception e) {
				facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
			}
			return result;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(GeoPoint result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (result != null) {
				//creating location object
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setAccuracy(0);
				location.setLatitude((double)result.getLatitudeE6()/1E6);
				location.setLongitude((double)result.getLongitudeE6()/1E6);
				//adding location in preferences
				facade.setPrefrredLocationAddress(newLocationAddress);
				facade.setPrefrredLocationType("CUSTOM_LOCATION");
				facade.setPrefrredLocation(mContext, location);
				//once the home screen is shown reload the deal counts,
				//otherwise update the device location and start a session
					if (isDealCountLoaded && isSplashTimeOut) {
						dealcountLoaderTask = new LoadDealCounts();
						dealcountLoaderTask.execute();
						Log.i("TAG", "ChangeLocation ");
					} else {
						if(!UserPreferences.isLocationUpdated(mContext)){
			    			new updateDeviceLocationOnServer().execute();
			    		}
			    		if(UserPreferences.getSessionId(mContext) == 0){
			    			createSessionTask = new startNewSession();
			    			createSessionTask.execute();
			    		}
					}				
			}
			// The strip shows the stored place: the new one, or the old one when none was found.
			setLocationInfo();
		}

		@Override
		protected void onCancelled() {
			
		}
		
		
	}	
	
	/**
	 * Fetches place suggestions for free text. A null result just closes the progress dialog with
	 * nothing shown.
	 */
	private class LoadLocations extends AsyncTask<String, Void, PlacesAutocompleteList> {

		@Override
		protected PlacesAutocompleteList doInBackground(String... addresses) {
			
			PlacesAutocompleteList result = null;	
			
			if (isCancelled()) {
				return null;
			}
			
			try { 
				String address = addresses[0];
				result = facade.getLocationSearchSuggestions(address);
			} catch (Exception e) {
				facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final PlacesAutocompleteList result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (result != null) {
				showLocationsList(result);
			}
		}
		
		
	}
	
/**
 * This method use to open phone setting and turn on location service.
*/

public void OpenLocationSetting() {
        
		// Started without a request code, so onActivityResult gets no callback on return from this
		// screen.
		Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(viewIntent);
}
	
/**
 * Checks location setting is enable or not 
 * return true  : if location setting is enable otherwise false 
 */
	
public boolean isLocationEnable() {
        boolean status = true;              
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {       
        	// notify user
            status = false;
        }   
        
        return status;
        
	 }

	/**
	 * Cannot be cancelled. "Turn On Now" opens the location source settings; "Cancel" closes the
	 * activity.
	 */
	protected void locationDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Location Error");
		builder.setMessage(getResources().getString(R.string.location_unavailable_message));
		builder.setPositiveButton("Turn On Now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				OpenLocationSetting();			
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();								
			}
		});
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
	    alert.show();
		
	}
	
	/**
	 * Asks Facade for a new session id, where 0 means failure, either returned or left by an
	 * exception. A non-zero id is stored and starts the deal-count load, which is how the first
	 * counts arrive during startup.
	 */
	private class startNewSession extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... inputs) {
			
			Integer result = 0;	
			
			try { 
				result = facade.startNewSession();
			} catch (Exception e) {
				facade.logError(TAG, "startNewSession", e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result != 0){
				ErrorLogger.logInfo(TAG, "startNewSession", "new session craeted. sessionId : "+result);
				UserPreferences.setSessionId(mContext, result);	
				dealcountLoaderTask = new LoadDealCounts();				
				dealcountLoaderTask.execute();
			} else{
				// On failure the splash switches to the same tap-to-refresh state as a -2 count
				// result.
				ProgressBar mProgress = (ProgressBar) mSplashView.findViewById(R.id.progress_wheel);
				mProgress.setVisibility(View.INVISIBLE);
				TextView textview = ((TextView)mSplashView.findViewById(R.id.txt_message));
				textview.setVisibility(View.VISIBLE);
				ImageView refreshIcon = ((ImageView)mSplashView.findViewById(R.id.img_refresh));
				textview.setVisibility(View.VISIBLE);
				textview.setText("Connection lost, tap to refresh.");
				refreshIcon.setVisibility(View.VISIBLE);
				mSplashView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						finish();
						Intent intentList = new Intent(mContext,HomeViewActivity.class);
						intentList.setAction(Intent.ACTION_MAIN);
						startActivity(intentList);
						return true;
					}
				});
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Sends the stored location to the server. The flag is set only after a true result, so a
	 * failed send is retried on the next fix.
	 */
	private class updateDeviceLocationOnServer extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... inputs) {
			
			boolean result = false;	
			
			try { 
				result = facade.updateUserLocationOnServer();
			} catch (Exception e) {
				facade.logError(TAG, "AsyncTask:updateInstallationInfoOnServer", e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				ErrorLogger.logInfo(TAG, "updateDeviceLocationOnServer", "location updated setting preferences to true");
				UserPreferences.setLocationUpdated(mContext, true);
			}
		}
		
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Sends device installation info. The flag is set only after a true result, so the next terms
	 * acceptance sends it again.
	 */
	private class updateInstallationInfoOnServer extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... inputs) {
			
			boolean result = false;	
			
			try { 
				result = facade.updateInstallationInfoOnServer();
			} catch (Exception e) {
				facade.logError(TAG, "AsyncTask:updateInstallationInfoOnServer", e.getMessage());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				ErrorLogger.logInfo(TAG, "updateInstallationInfoOnServer", "device information updated setting preferences to true");
				UserPreferences.setInstallationInfoSent(mContext, true);
			}
			// This is the path that first requests the device location after the terms are
			// accepted, whether or not the device information reached the server.
			updateCurrentocation();
		}
		
		
		@Override
		protected void onCancelled() {
		}
	}
	
}
