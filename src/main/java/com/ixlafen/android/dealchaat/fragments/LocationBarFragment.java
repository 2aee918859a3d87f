/*
 * Shows the preferred search area as "N Km around address" in a strip and lets the user change it
 * through a three-item dialog: use the device location, search for an address, or pick a radius.
 * An address search goes to LocationSearchActivity, whose result either starts LoadLocations for
 * suggestions shown in a "Did you mean" list or starts findGeoCodes directly. Picking a suggestion
 * also starts findGeoCodes, whose coordinates are stored with newLocationAddress as a custom
 * location through Facade. progressDialog is opened before each task and dismissed in that task's
 * onPostExecute. After a preference is saved, setLocationInfo rereads Facade to refresh the text.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.LocationSearchActivity;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationBarFragment extends Fragment {
	private Context mContext;
	private View layout;
	private Bundle saveState;
	private TextView mLocationText;
	private String locationInfo;
	private RelativeLayout mLocationInfoStrip;
	private Facade facade;
	private ProgressDialog progressDialog;
	/**
	 * Set before a findGeoCodes task starts and read in its onPostExecute, so a later search
	 * overwrites the description stored for an earlier one still running.
	 */
	private String newLocationAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		layout = inflater.inflate(R.layout.fragment_locationbar, container,
				false);
		mContext = getActivity();
		initUI(mContext, layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Only results for LOCATION_SEARCH_CODE are handled; the intent action picks between a
	 * suggestion search and a direct geocode lookup.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String locaionString = data.getStringExtra("address");
				final String action = data.getAction();
				if (action.equals("searchAddress")) {
					Log.e("LocationBarFragment", "searchAddress : " + locaionString);
					progressDialog = ProgressDialog.show(mContext,
							"Please wait", "Searching for location...", true);
					new LoadLocations().execute(locaionString);

				} else if (action.equals("findGeoLocation")) {
					progressDialog = ProgressDialog.show(mContext,
							"Please wait", "Updating location...", true);
					// The extra is split on ':' into a geocode key and a description; for example
					// "k1:Park Road" gives key "k1" and description "Park Road". Text after a
					// second colon is dropped.
					String[] searchData = locaionString.split(":");
					String searchString = searchData[0].trim();
					String locationDescription = searchData[1].trim();
					Log.i("LocationBarFragment", locationDescription);
					// The address description is stored with the coordinates once the geocode
					// finds them.
					newLocationAddress = locationDescription;
					new findGeoCodes().execute(searchString);
				}
			} else {
				Log.i("LocationBarFragment", "RESULT CODE IS NOT OK");
				// Backing out of the search shows the stored location again, for instance in place
				// of "Waiting for location".
				setLocationInfo();
			}
		}
	}
	@Override
    public void onSaveInstanceState(Bundle outState) {
        this.saveState = outState;
        super.onSaveInstanceState(outState);
    }

	private void initUI(Context context, View layout) {
		try {
			// The facade is created before setLocationInfo, which reads the stored address and
			// radius through it.
			facade = new Facade(context);
			mLocationText = (TextView) layout.findViewById(R.id.locationText);
			setLocationInfo();
			mLocationInfoStrip = (RelativeLayout) layout.findViewById(R.id.location_bar);
			mLocationInfoStrip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    createDialog();
					
				}
			});

		} catch (Exception e) {
			facade.logError("LocationBarFragment", "initUI",
					e.getMessage());
		}
	}

	protected void createDialog() {
		// Positions in location_options map to the switch cases: 0 uses the device location, 1
		// opens the address search, 2 opens the radius picker.
		final String[] items = mContext.getResources().getStringArray(R.array.location_options);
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
				default:
					break;
				}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shown when the device location comes back null; Yes opens the address search, while No or
	 * dismissing the dialog restores the stored location text.
	 */
	protected void locationSet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(
				"Your Current Location is not available ! Do you want to set the location ?")
				.setCancelable(true)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								Intent setLocChngeIntent = new Intent(
										mContext,
										LocationSearchActivity.class);
								startActivityForResult(setLocChngeIntent,
										DealsLocatorConstants.LOCATION_SEARCH_CODE);
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								setLocationInfo();
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
		alert.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(DialogInterface dialog)
            {
				setLocationInfo();				
            }
        });			
	}

	/**
	 * The radius is truncated to whole km, and a null or empty address reads as "current
	 * location"; for example 5.0 and "Park Road" give "5 Km around Park Road". Any exception is
	 * logged and the text is left as it was.
	 */
	private void setLocationInfo() {
		try {
			String address = facade.getPrefrredLocationAddress();
			float radius = facade.getPrefrredRadius(mContext);
			
			if(address != null && !address.equals("")){
				locationInfo = (int)radius +" Km around " + address;
			} else {
				locationInfo = (int)radius +" Km around " + "current location";
			}
			mLocationText.setText(locationInfo);
		} catch (Exception e) {
		    facade.logError("LocationBarFragment", "onResume()", e.getMessage());
		}
	}
	
	private void updateCurrentLocation() {
		// Placeholder text until one of the MyLocation callbacks replaces it.
		mLocationText.setText("Waiting for location");
		MyLocation my_location = new MyLocation(mContext);
		MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

			@Override
			public void gotLocation(Location location) {
				if(location == null){
					ErrorLogger.logInfo("LocationBarFragment", "gotLocation", "Location is null");
					locationSet();
				} else {		
					float radius = facade.getPrefrredRadius(mContext);
					String crntLocation = (int)radius +" Km around Current location";
					mLocationText.setText(crntLocation);
					// Storing the literal "current location" makes setLocationInfo show "...
					// around current location" until gotLocationAddress supplies a real address.
					facade.setPrefrredLocationAddress("current location");
					facade.setPrefrredLocationType("currentLocation");
					facade.setPrefrredLocation(mContext, location);
					setLocationInfo();
				}
			}

			@Override
			public void gotLocationAddress(Location location, String address) {
				//Got the location!
				if (location != null && (address != null && !address.equals(""))) {
					facade.setPrefrredLocationType("currentLocation");
					facade.setPrefrredLocation(mContext, location);
					facade.setPrefrredLocationAddress(address);
					setLocationInfo();
					
				} else {
					ErrorLogger.logInfo("LocationBarFragment", "gotLocationAddress", "Address is null");
				}
			}

			@Override
			public void locationNotAvailable() {
			}

			@Override
			public void locationFailed(ConnectionResult connectionResult) {
				
			}

			@Override
			public void locationSuspended(int cause) {
				
			}

		};
		my_location.initialize(locationResult);
	}
	private void changeLocationSearch() {
		Intent intent = new Intent(mContext, LocationSearchActivity.class);
		startActivityForResult(intent, DealsLocatorConstants.LOCATION_SEARCH_CODE);
	}

	protected void showLocationsList(final PlacesAutocompleteList placesAutocompleteList) {
		ArrayList<String> addresses = new ArrayList<String>();
		// Descriptions keep the order of predictions, so the tapped item index maps back to the
		// same prediction below.
		for(PlacesAutocompleteList.PlaceAutoComplete place: placesAutocompleteList.predictions) {
			addresses.add(place.description);
		}
		final CharSequence[] items = addresses
				.toArray(new String[addresses.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.dialog_location_32);
		builder.setTitle("Did you mean:");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The prediction's reference, not its description, is the key findGeoCodes
				// resolves to coordinates.
				String locationKey = placesAutocompleteList.predictions.get(item).reference;
				newLocationAddress = placesAutocompleteList.predictions.get(item).description;
				progressDialog = progressDialog.show(mContext,
						"Please wait", "Updating location...", true);
				new findGeoCodes().execute(locationKey);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class LoadLocations extends
			AsyncTask<String, Void, PlacesAutocompleteList> {

		@Override
		protected PlacesAutocompleteList doInBackground(String... addresses) {
			PlacesAutocompleteList result = null;

			if (isCancelled()) {
				result = null;
			} else {
				try {
					String address = addresses[0];
					result = facade.getLocationSearchSuggestions(address);
				} catch (Exception e) {
					facade.logError("LocationBarFragment",
							"AsyncTask:LoadLocations", e.getMessage());
				}

			}

			return result;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(PlacesAutocompleteList result) {
			super.onPostExecute(result);

			// The wait dialog is dismissed whatever the outcome; a null result shows no list and
			// changes nothing.
			progressDialog.cancel();
			if (result != null) {
				showLocationsList(result);
			}

		}

	}

	private class findGeoCodes extends AsyncTask<String, Void, GeoPoint> {

		@Override
		protected GeoPoint doInBackground(String... params) {
			GeoPoint result = null;
			if (isCancelled()) {
				result = null;
			} else {
				try {
					String referenceKey = params[0];
					result = facade.getGeolocationByReferenceKey(referenceKey);
				} catch (Exception e) {
					facade.logError("LocationBarFragment",
							"AsyncTask:LoadLocations", e.getMessage());
				}

			}

			return result;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(GeoPoint result) {
			super.onPostExecute(result);
			progressDialog.cancel();;
			if (result != null) {
				Location location = new Location("gps");
				location.setAccuracy(0);
				// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees; for example
				// 18520430 becomes 18.52043.
				location.setLatitude(result.getLatitudeE6() / 1E6);
				location.setLongitude(result.getLongitudeE6() / 1E6);
				facade.setPrefrredLocationAddress(newLocationAddress);
				// CUSTOM_LOCATION marks a searched location, where updateCurrentLocation stores
				// "currentLocation".
				facade.setPrefrredLocationType("CUSTOM_LOCATION");
				facade.setPrefrredLocation(mContext, location);
				setLocationInfo();
			}
		}

	}
	 protected void changeRadius() {
	    final String[] items = mContext.getResources().getStringArray(R.array.locationdistance_array);
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setTitle("Radius");
	    builder.setIcon(R.drawable.dialog_location_32);
	    // The dialog closes only through OK or Cancel.
	    builder.setCancelable(false);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            // The radius is read from the single-choice selection when OK is pressed. If
	            // nothing is checked, the position is -1 and OK is ignored.
	            int itemClicked = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
	            if (itemClicked < 0) return;
	            setRadius(items[itemClicked].toString());
	            setLocationInfo();
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    // getRadiusId preselects the entry matching the stored radius; with -1 nothing starts
	    // checked.
	    builder.setSingleChoiceItems(items,
	            getRadiusId(), 
	            new DialogInterface.OnClickListener() {
	        public void onClick(    DialogInterface dialog, 
	                final int item) {
	        }
	    });
	     AlertDialog alert = builder.create();
	     alert.show();
	}
	 
	/**
	 * Builds "<N km" from the stored radius and looks it up in locationdistance_array; a stored
	 * 10.0 looks for "<10 km". A missing entry gives -1 from indexOf, and an exception leaves 0.
	 */
	private int getRadiusId() {
		int index = 0;
		try
		{
			float radius = facade.getPrefrredRadius(mContext);
			int radInt =(int) radius;
			final String[] itemsArr = getResources().getStringArray(R.array.locationdistance_array);
			List<String> items = new ArrayList<String>(Arrays.asList(itemsArr));
			String radiusString = "<" + radInt +" km";
			
			index = items.indexOf(radiusString);
			
		} catch (Exception e) {
			facade.logError("LocationBarFragment", "getRadiusId",
					e.getMessage());
		}
		return index;
	}
	/**
	 * Parses the digits between '<' and the first space, so "<25 km" stores 25. Text lacking
	 * either character stores 0, and non-numeric digits throw, so no radius is saved.
	 */
	private void setRadius (String item) {
		float radius = 0;
		try {
			int startIndex = item.indexOf('<');
			int endIndex = item.indexOf(' ');
			
			if(startIndex == -1 || endIndex == -1)
				radius = 0;
			else
				radius = Integer.valueOf((item.substring(startIndex+1, endIndex)));
			
			facade.setPrefrredRadius(mContext, radius);
		} catch (Exception e) {
			e.getMessage();
		}
	}

}
