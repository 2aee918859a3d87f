/*
 * Shows a paged list of deals for the locations passed in by a "loadDeals" intent, and lets the
 * user change the search location or radius by tapping the location strip. onCreate wires up the
 * views through initActivity, then handleIntent reads the extras and starts the first
 * LoadDealsTask; later pages load through the list's load-more callback, with offset as the shared
 * paging cursor. Location changes run either as a chain of background tasks (LoadLocations, then
 * findGeoCodes) or through MyLocation callbacks. Each path that saves a new location ends in
 * updateDeals, which restarts ListViewActivity and finishes this screen.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.activities.support.DealsListAdapter;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.IFListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreLocationDealsActivity extends Activity {

    public static ArrayList<Integer> dealIds = new ArrayList<Integer>();
    private Context mContext = null;
    private String TAG = "StoreLocationDeals";
    private Facade facade = null;
    private Category mSelectedCategory = null;
    private ArrayList<Category> subCategories = null;
    private ArrayList<Deal> deals = new ArrayList<Deal>();
    private IFListView mListView;
    private DealsListAdapter mListAdapter;
    /**
     * Category id used to sort loaded deals; zero means no category sort, and a nonzero value
     * takes precedence over sortByLocId in LoadDealsTask.
     */
    private int sortByCatId = 0;
    private RelativeLayout progressView = null;
    private TextView msgBox;
    private int count = 0;
    /**
     * Paging cursor passed to loadDealsByLocations: 0 for the first page, deals.size() + 1 after
     * each page, and -1 once the server reports no more results, which stops further load-more
     * requests.
     */
    private int offset = 0;
    /**
     * Shared by every location flow: each flow shows a new dialog here before starting its task,
     * and that task's onPostExecute cancels whatever dialog this field holds at that moment.
     */
    private ProgressDialog progressDialog;
    // The searched address, stored with the coordinates once the geocode finds them.
    private String newLocationAddress;
    private ActionBar mActionBar;
    private TextView mLocationText;
    private RelativeLayout mLocationInfoStrip;
    /**
     * Location id taken from the selected location in handleIntent; LoadDealsTask sorts by it only
     * when sortByCatId is zero.
     */
    int sortByLocId = 0;
    /**
     * Locations from the "DealLocationList" extra; LoadDealsTask sends this list to the facade for
     * every page.
     */
    private ArrayList<DealLocation> mSelectedLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before initActivity, because findViewById looks only in the
            // current content view.
            setContentView(R.layout.store_location_deals);

            mContext = this;
            // initActivity creates facade and finds mActionBar and mLocationText, all of which
            // handleIntent uses, so it must run first.
            initActivity();

            handleIntent(getIntent());
        } catch (Exception e) {
            facade.logError(TAG, "Activity:onCreate", e.getMessage());
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both changeLocationSearch and the Yes button in locationSet use LOCATION_SEARCH_CODE, so
        // both searches return here.
        if ((requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE) && (resultCode == Activity.RESULT_OK)) {
            String locationString = data.getStringExtra("address");
            String action = data.getAction();
            // searchAddress is the two-step path: LoadLocations fetches suggestions,
            // showLocationsList lets the user pick one, and the pick goes to findGeoCodes.
            if (action.equals("searchAddress")) {
                Log.e(TAG, "searchAddress : " + locationString);
                progressDialog = ProgressDialog.show(mContext, "Please wait", "Searching for location...", true);
                new LoadLocations().execute(locationString);
            } else if (action.equals("findGeoLocation")) {
                progressDialog = ProgressDialog.show(mContext, "Please wait", "Updating location...", true);
                // findGeoLocation expects the address extra as key:description; for example "ref1
                // : Park Road" gives the key "ref1" and the description "Park Road" after
                // trimming.
                String[] searchData = locationString.split(":");
                String searchString = searchData[0].trim();
                String locationDescription = searchData[1].trim();
                Log.i(TAG, locationDescription);
                // The description is stored with the coordinates once the geocode finds them.
                newLocationAddress = locationDescription;
                new findGeoCodes().execute(searchString);
            }
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Keeps getIntent in step with the intent being handled, so later reads of getIntent see
        // the new one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        try {
            // Intents with no action are ignored; any action resets the sort ids and the paging
            // cursor, but only "loadDeals" reloads the list.
            if (intent.getAction() != null) {
                sortByCatId = 0;
                sortByLocId = 0;
                offset = 0;
                if ("loadDeals".equals(intent.getAction())) {
                    mSelectedCategory = this.facade.getPrefrredCategory();
                    // subCategories holds one Category with id 0, so the size check further down
                    // always passes in this method.
                    subCategories = new ArrayList<Category>();
                    Category allCat = new Category();
                    allCat.setCategoryID(0);
                    subCategories.add(allCat);
                    mActionBar.setTitle(mSelectedCategory.getCategoryName());
                    mActionBar.setHomeLogo(getCategoryMarker(mSelectedCategory.getCategoryId()));
                    final Bundle extras = intent.getExtras();
                    Log.e("locationAddress", "recieved extras");
                    if (extras != null) {
                        mSelectedLocations = extras.getParcelableArrayList("DealLocationList");
                        int selectedLocIndex = extras.getInt("selectedLocIndex");
                        // Any index except -1 and 3 uses that location's id and address. Index 3
                        // is the only value that can reach the else branch; it uses the first
                        // location and drops the text up to the first comma. Index -1 sets
                        // nothing.
                        if ((selectedLocIndex != -1) && (selectedLocIndex != 3)) {
                            sortByLocId = mSelectedLocations.get(selectedLocIndex).getLocationId();
                            mLocationText.setText(mSelectedLocations.get(selectedLocIndex).getLocationAddress());
                        } else if ((selectedLocIndex != -1) && selectedLocIndex > 2) {
                            sortByLocId = mSelectedLocations.get(0).getLocationId();
                            String address = mSelectedLocations.get(0).getLocationAddress();
                            int index = address.indexOf(",");

                            // Example: "Store, 12 Park Road" becomes " 12 Park Road"; with no
                            // comma, indexOf gives -1 and substring(0) keeps the whole address.
                            address = address.substring(index+1);
                            mLocationText.setText(address);
                        }
                        // getInt returns 0 when the key is absent, which leaves category sorting
                        // off.
                        sortByCatId = extras.getInt("selectedCatId");
                        if (subCategories.size() > 0) {
                            // This text replaces whatever the index branches above set. A single
                            // location shows name:address; more than one shows the saved preferred
                            // address.
                            if (mSelectedLocations.size() == 1) {
                                mLocationText.setText(mSelectedLocations.get(0).getLocationName() + ":" + mSelectedLocations.get(0).getLocationAddress());
                            } else {
                                String address = this.facade.getPrefrredLocationAddress();
                                address = "Current Location: " + address;
                                mLocationText.setText(address);
                            }
                            // The list is built, and the first page requested, only inside this
                            // extras branch.
                            initListView();
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.facade.logError(TAG, "handleIntent", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs after handleIntent during startup, so the radius text set here replaces
            // the location text that handleIntent wrote.
            setLocationInfo();
        } catch (Exception e) {
            facade.logError(TAG, "Activity:onResume", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish before super makes the back key always close this screen.
        this.finish();
        super.onBackPressed();
    }

    private void updateDeals() {
        // restart the deals list so that its data is updated, and finish this one
        Intent intentList = new Intent(mContext, ListViewActivity.class);

        // ListViewActivity is started with the same "loadDeals" action, and finish() then drops
        // this screen, so pressing back from the new list does not return here.
        intentList.setAction("loadDeals");
        startActivity(intentList);
        finish();
    }

    private void setLocationInfo() {
        try {
            String address = this.facade.getPrefrredLocationAddress();
            float radius = this.facade.getPrefrredRadius(mContext);
            String locationInfo = "";
            // A null or empty address falls back to "current location". The radius is truncated to
            // an int; for example, 7.9 gives "7 Km around ...".
            if (address != null && !address.equals(""))
                locationInfo = (int) radius + " Km around " + address;
            else
                locationInfo = (int) radius + " Km around " + "current location";

            mLocationText.setText(locationInfo);
        } catch (Exception e) {
            this.facade.logError(TAG, "onResume()", e.getMessage());
        }
    }

    private void initActivity() {
        try {
            // facade must exist before anything else in this method, because the catch block and
            // later methods log through it.
            facade = new Facade(mContext);
            mActionBar = (ActionBar) findViewById(R.id.store_id_dealslatest_top_opt_bar);
            mActionBar.addAction(this.openMapView());
            mActionBar.addAction(this.activateSearch());
            mLocationText = (TextView) findViewById(R.id.store_id_location_info_text);
            mLocationInfoStrip = (RelativeLayout) findViewById(R.id.store_id_location_info_strip);
            // Tapping the location strip opens createDialog, the entry point for every location
            // and radius change.
            mLocationInfoStrip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    createDialog();
                }
            });
        } catch (Exception e) {
            this.facade.logError(TAG, "initActivity", e.getMessage());
        }
    }

    @SuppressWarnings("unused")
    private void initListView() {

        // An empty NotifySort is handed to the adapter, so sort notifications do nothing.
        IFListView.NotifySort notifySort = new IFListView.NotifySort() {
        };

        // Each call makes a fresh list, so a second loadDeals intent starts over rather than
        // appending to old deals; the adapter is bound to this same list object.
        deals = new ArrayList<Deal>();
        mListAdapter = new DealsListAdapter(mContext, deals, notifySort);
        mListView = (IFListView) findViewById(R.id.ifbuttonlistView);
        progressView = (RelativeLayout) findViewById(R.id.deal_list_progress_bar_layout);
        msgBox = (TextView) findViewById(R.id.ifbuttonmsgBox);

        mListView.setAdapter(mListAdapter);

       
        // deals was just emptied, so the first page is always requested here, with the progress
        // view visible.
        if (deals.size() < 1) {
            progressView.setVisibility(View.VISIBLE);
            count++;
            new  LoadDealsTask().execute();
            
        } else {
            this.facade.logInfo(TAG, "initView()", "count>0");
        }
        
        mListView.setOnLoadMoreListener(new IFListView.OnLoadMoreListener() {
            public void onLoadMore() {

                // LoadDealsTask sets offset to -1 when the server says there are no more results.
                if (offset != -1) {
                    new LoadDealsTask().execute();
                } else {
                    facade.logInfo(TAG, "onLoadMore", "all result has been loaded no need to send load more request");
                }
            }
        });
       

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                try {
                    // The clicked row index is used directly as an index into deals.
                    showDetails(deals.get(index));
                } catch (Exception e) {
                    facade.logError(TAG, "ListView:onItemClick", e.getMessage());
                }
            }
        });

    }

    private ActionBar.Action openMapView() {
        ActionBar.Action mapAction = new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                try {
                    // The map action only closes this screen, returning to the activity that
                    // started it.
                    finish();
                } catch (Exception e) {
                    facade.logError(TAG, "Action:openMapView()", e.getMessage());
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.store_map_action;
            }

        };

        return mapAction;
    }

    private ActionBar.Action activateSearch() {
        ActionBar.Action searchAction = new ActionBar.Action() {
            public void performAction(View view) {
                // Opens the system search UI for this activity.
                StoreLocationDealsActivity.this.onSearchRequested();
            }

            public int getDrawable() {
                return R.drawable.store_search_action;
            }

        };

        return searchAction;
    }

    protected void showLocationsList(final PlacesAutocompleteList placesAutocompleteList) {
        final ArrayList<String> addresses = new ArrayList<String>();
        // Dialog rows follow the order of predictions, so the clicked item index maps back to the
        // same prediction in the click handler.
        for (PlacesAutocompleteList.PlaceAutoComplete place : placesAutocompleteList.predictions) {
            addresses.add(place.description);
        }
        final CharSequence[] items = addresses.toArray(new String[addresses.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setIcon(R.drawable.store_dialog_icon);
        builder.setTitle("Did you mean:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The prediction's reference goes to findGeoCodes, and its description is kept so
                // it can be saved once coordinates come back.
                String locationKey = placesAutocompleteList.predictions.get(item).reference;
                newLocationAddress = placesAutocompleteList.predictions.get(item).description;
                progressDialog = ProgressDialog.show(mContext, "Please wait", "Updating location...", true);
                new findGeoCodes().execute(locationKey);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private class findGeoCodes extends AsyncTask<String, Void, GeoPoint> {

        @Override
        protected GeoPoint doInBackground(String... params) {
            // isCancelled is checked only before the request starts; the geocode call itself is
            // not interrupted.
            if (this.isCancelled()) {
                return null;
            }
            GeoPoint result = null;
            try {
                String referenceKey = params[0];
                // Any exception leaves result null, which onPostExecute treats as no result, so
                // nothing is saved.
                result = facade.getGeolocationByReferenceKey(referenceKey);
            } catch (Exception e) {
                facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(GeoPoint result) {
            super.onPostExecute(result);
            // The dialog closes on both success and failure; a null result leaves preferences and
            // this screen unchanged.
            progressDialog.cancel();
            if (result != null) {
                Location location = new Location("gps");
                location.setAccuracy(0);
                // GeoPoint stores microdegrees; for example, 12345678 / 1E6 = 12.345678 degrees.
                location.setLatitude(result.getLatitudeE6() / 1E6);
                location.setLongitude(result.getLongitudeE6() / 1E6);
                // The address and type are stored before the location itself.
                facade.setPrefrredLocationAddress(newLocationAddress);
                facade.setPrefrredLocationType("CUSTOM_LOCATION");
                facade.setPrefrredLocation(mContext, location);
                // Once the new location is saved, the deals list is restarted and this screen
                // finishes.
                updateDeals();
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    private class LoadLocations extends AsyncTask<String, Void, PlacesAutocompleteList> {

        @Override
        protected PlacesAutocompleteList doInBackground(String... addresses) {
            if (this.isCancelled()) {
                return null;
            }
            PlacesAutocompleteList result = null;
            try {
                String address = addresses[0];
                // A null result, for example after an exception, makes onPostExecute skip the
                // suggestions dialog.
                result = facade.getLocationSearchSuggestions(address);
            } catch (Exception e) {
                facade.logError(TAG, "AsyncTask:LoadLocations", e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(PlacesAutocompleteList result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            if (result != null) {
                // Only a non-null result opens the "Did you mean" list; the user's pick continues
                // in findGeoCodes.
                showLocationsList(result);
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    private void updateCurrentLocation() {
        // This placeholder text stays until a callback replaces it or the screen restarts.
        mLocationText.setText("Searching for location...");
        MyLocation myLocation = new MyLocation(getApplicationContext());
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            public void locationNotAvailable() {
            }

            @Override
            public void locationSuspended(int cause) {

            }

            @Override
            public void locationFailed(ConnectionResult connectionResult) {
            }

            // This is the only callback that saves an address. It saves the location type,
            // location and address, then restarts the deals list.
            @Override
            public void gotLocationAddress(Location location, String address) {

                // A location without a usable address is only logged; nothing is saved.
                if (location != null && address != null && !address.equals("")) {
                    facade.setPrefrredLocationType("currentLocation");

                    facade.setPrefrredLocation(mContext, location);
                    facade.setPrefrredLocationAddress(address);
                    updateDeals();

                } else {
                    ErrorLogger.logInfo(TAG, "gotLocationAddress", "Address is null");
                }
            }

            @Override
            public void gotLocation(Location location) {
                // A null location falls back to asking the user to pick one by hand through
                // locationSet.
                if (location == null) {
                    ErrorLogger.logInfo(TAG, "gotLocation", "Location is null");
                    // ask the user to set the location manually
                    locationSet();
                } else {
                    // This path saves the location without an address and does not restart the
                    // deals list.
                    mLocationText.setText("Near current location");
                    facade.setPrefrredLocationType("currentLocation");
                    facade.setPrefrredLocation(mContext, location);
                }

            }
        };

        // No callback fires until initialize is called with them.
        myLocation.initialize(locationResult);
    }

    protected void createDialog() {
        final CharSequence[] items = mContext.getResources().getStringArray(R.array.store_location_options);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Positions follow the store_location_options array; any position beyond 2 does
                // nothing.
                switch (item) {
                case 0:// Current Location
                    updateCurrentLocation();
                    break;

                case 1:// Change Search Address
                    changeLocationSearch();
                    break;

                case 2:// Change Search Radius
                    changeRadius();
                    break;
                
                default:
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void changeLocationSearch() {
        Intent intentFilter = new Intent(mContext, LocationSearchActivity.class);
        // The chosen address comes back through onActivityResult under LOCATION_SEARCH_CODE.
        startActivityForResult(intentFilter, DealsLocatorConstants.LOCATION_SEARCH_CODE);
    }

    protected void changeRadius() {
        // getRadiusId and setRadius parse entries of this same array, and they expect each entry
        // to look like "<10 km".
        final CharSequence[] items = mContext.getResources().getStringArray(R.array.store_radius_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Radius");
        builder.setIcon(R.drawable.store_dialog_icon);
        // The dialog is not cancelable, so it closes only through Ok or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A single-choice list with no checked row returns -1; that OK is ignored.
                // getRadiusId supplies the initial checked row.
                int itemClicked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                if (itemClicked >= 0) setRadius(items[itemClicked].toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The row click listener is empty; the choice is read only when Ok is pressed.
        builder.setSingleChoiceItems(items, getRadiusId(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the index of the preferred radius in store_radius_list, or 0 if anything throws.
     */
    private int getRadiusId() {
        int indexOf=0;
        try {
            float radius = this.facade.getPrefrredRadius(mContext);
            int radInt = (int) radius;
            String[] array = Arrays.asList(mContext.getResources().getStringArray(R.array.store_radius_list)).toArray(
                    new String[] {});
            
            List<String> list =  new ArrayList<String>(Arrays.asList(array));
            
            // Example: a radius of 10.0 gives "<10 km". A value missing from the list makes
            // indexOf return -1, so no row starts checked.
            String radiusString ="<" + radInt + " km";
            
            indexOf = list.indexOf(radiusString);
            
        } catch (Exception e) {
        	 facade.logError(TAG, "getRadiusId", e.getMessage());
        }
        
       
        return indexOf;
    }

    private void setRadius(final String item) {
        float radius = 0;
        try {
            // Parses the number between '<' and the first space; for example, "<25 km" gives 25.
            int startIndex = item.indexOf('<');
            int endIndex = item.indexOf(' ');
           // If either marker is missing, radius stays 0 and 0 is saved.
           if (startIndex != -1 && endIndex != -1) {
                // A non-numeric substring throws before saving, so preferences stay unchanged and
                // updateDeals is not called.
                radius = Integer.valueOf(item.substring(startIndex + 1, endIndex));
            }
            
            this.facade.setPrefrredRadius(mContext, radius);
            updateDeals();
        } catch (Exception e) {
           e.getMessage();
        }
    }
    
    /**
     * Maps category ids 0 to 8 to drawables; any other id returns 0.
     */
    private int getCategoryMarker(final int categoryId) {
    	int resourceId=0;
    	
        switch (categoryId) {
        case 0:
        	resourceId =  R.drawable.main_all_icon;
        	break;
        	
        case 1:
        	resourceId =  R.drawable.map_red_icon;
        	break;

        case 2:
        	resourceId =  R.drawable.map_green_icon;
        	break;

        case 3:
        	resourceId =  R.drawable.map_violet_icon;
        	break;  
    	
        	
        case 4:
        	resourceId =  R.drawable.map_blue_icon;
        	break;

        case 5:
        	resourceId =  R.drawable.map_orange_icon;
        	break;

        	
        case 6:
        	resourceId =  R.drawable.map_brown_icon;
        	break;

        case 7:
        	resourceId =  R.drawable.map_purple_icon;
        	break;

        	
        case 8:
        	resourceId =  R.drawable.map_grey_icon;
        	break;
        }
        
        return resourceId;
    }

    /**
     * Loads one page of deals starting at offset. onPostExecute reads the id of result.get(0) as a
     * signal: -1 means no more results, -2 stops load-more but keeps the cursor, and any other id
     * means the page holds real deals.
     */
    private class LoadDealsTask extends AsyncTask<Void, Void, ArrayList<Deal>> {

        @Override
        protected ArrayList<Deal> doInBackground(final Void... params) {
            if (this.isCancelled()) {
                return null;
            }
            ArrayList<Deal> result = null;
            try {
                // offset is read when the task runs, so it reflects whatever the previous page
                // set.
                result = facade.loadDealsByLocations(mSelectedLocations,offset);
            } catch (Exception e) {
                facade.logError(TAG, "LoadDealsTask", e.getMessage());

            }
            return result;
        }

        @Override
        protected void onPostExecute(final ArrayList<Deal> result) {
            progressView.setVisibility(View.INVISIBLE);

            if(result != null){
                // With id -1, offset becomes -1 so onLoadMore stops sending requests. The signal
                // entry's description is shown only if nothing has been loaded yet.
                if (result.get(0).getDealId() == -1) {
                    offset = -1;
                    mListView.disableLoadingMore();
                    if (deals.size() == 0) {
                        msgBox.setVisibility(View.VISIBLE);
                        msgBox.setText(result.get(0).getDealDescription());
                    }
                    mListAdapter.notifyDataSetChanged();
                    mListView.onLoadMoreComplete();

                } else if (result.get(0).getDealId() == -2) {
                    mListView.disableLoadingMore();
                    if (deals.size() == 0) {
                        msgBox.setVisibility(View.VISIBLE);
                        msgBox.setText(result.get(0).getDealDescription());
                    }
                    mListAdapter.notifyDataSetChanged();
                    mListView.onLoadMoreComplete();

                } else if (result.size() > 0) {
                    msgBox.setVisibility(View.INVISIBLE);

                    // New deals are appended first, then the whole list is re-sorted; category
                    // sorting takes precedence over location sorting.
                    deals.addAll(result);
                    if (sortByCatId > 0) {
                        deals = facade.sortCategories(deals, sortByCatId);

                    }else if(sortByLocId > 0)
                    {
                        deals = facade.sortByLocId(deals,sortByLocId);
                    }
                    // Example: after two pages of 10 deals, deals.size() is 20, so the next
                    // request uses offset 21.
                    offset = deals.size() + 1;
                    mListAdapter.notifyDataSetChanged();
                    mListView.onLoadMoreComplete();
                } else {
                    msgBox.setVisibility(View.VISIBLE);
                    msgBox.setText("Error while loading deals.");
                }

                // Runs for every non-null result, including the case that shows the error text.
                mListView.onLoadMoreComplete();
            }else{
                
                msgBox.setVisibility(View.VISIBLE);
                msgBox.setText("Error while loading deals.");
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Releases the list's loading state when a task is cancelled.
            mListView.onLoadMoreComplete();

        }
    }

    void showDetails(Deal deal) {
        try {

            Intent myIntent = new Intent(mContext, DealDetailActivity.class);
            myIntent.putExtra("Deal", deal);
            myIntent.setAction("deal");
            // The deal is passed as the "Deal" extra, with the action "deal".
            mContext.startActivity(myIntent);
           
        } catch (Exception e) {
            this.facade.logError(TAG, "showDetails", e.getMessage());
        }
    }

    protected void locationSet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Your Current Location is not available ! Do you want to set the location ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Yes reuses the search screen; its result arrives in onActivityResult under the
                // same request code.
                Intent setLocChngeIntent = new Intent(mContext, LocationSearchActivity.class);
                startActivityForResult(setLocChngeIntent, DealsLocatorConstants.LOCATION_SEARCH_CODE);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No restores the radius and address text that updateCurrentLocation replaced.
                setLocationInfo();
                dialog.cancel();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();

        // Because the dialog is cancelable, back or outside taps also restore the location text.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setLocationInfo();
            }
        });
    }

}
