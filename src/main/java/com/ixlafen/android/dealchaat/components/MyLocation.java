/*
 * Gets the device location from the fused location provider through a GoogleApiClient and hands
 * it, then its street address, to a LocationResult callback. initialize stores the callback and
 * connects, and onConnected requests high-accuracy updates every minute. Each location delivered
 * is reported and reverse-geocoded, and then the client is disconnected. The address comes from
 * the platform Geocoder or, when that returns nothing or fails, from GeocoderDAO on an AsyncTask
 * that reports on completion. On a connection failure or suspension, the cause is reported first,
 * then locationNotAvailable.
 */
package com.ixlafen.android.dealchaat.components;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixlafen.android.dealchaat.dataaccess.GeocoderDAO;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocation implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final String TAG = MyLocation.class.getSimpleName();

	/**
	 * locationFailed and locationSuspended are each followed by locationNotAvailable; gotLocation
	 * comes before any gotLocationAddress for the same location.
	 */
	public static interface LocationResult {

		void gotLocation(Location location);

		/*
		 * @Delivers the location together with its address line.
		 */
		void gotLocationAddress(Location location, String address);

		void locationFailed(ConnectionResult connectionResult);

		void locationSuspended(int cause);

		void locationNotAvailable();
	}

	/**
	 * Kept so that the later async lookup reports the same location it geocoded.
	 */
	private Location bestLocaton = null;
	/**
	 * Last geocoding result, overwritten by each lookup that returns a list.
	 */
	List<Address> addresses = null;
	public Context mContext;
	/**
	 * Set only by initialize; the callbacks below use it without a null check, so initialize
	 * rather than start must begin the connection.
	 */
	private LocationResult locationResult;

	/*
	 * @Get lat long to address.
	 */
	private GetLocationAddress mGetLocationAddress;

	/*
	 * @Location functionality.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	/**
	 * The client is built but not connected; nothing happens until start runs.
	 */
	public MyLocation(Context context) {
		mContext = context;

		mGoogleApiClient = new GoogleApiClient.Builder(this.mContext)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	public void start() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	public void stop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		locationResult.locationFailed(connectionResult);
		locationResult.locationNotAvailable();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();

		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// Set the update interval to one minute
		mLocationRequest.setInterval(1 * 60 * 1000);

		// This object receives the updates through onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		locationResult.locationSuspended(cause);
		locationResult.locationNotAvailable();
	}

	@Override
	public void onLocationChanged(Location location) {
		bestLocaton = location;
		locationResult.gotLocation(location);

		// TODO location fetching and address lookup should be separate;
		// currently the location is reported first and the address follows.

		Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
		Double lat = location.getLatitude();
		Double lng = location.getLongitude();

		try {
			// Asks for at most one address.
			addresses = geocoder.getFromLocation(lat, lng, 1);

			if (addresses != null && !addresses.isEmpty()) {
				// Reports address line index 1, the second line; Address gives null for an address
				// with fewer lines.
				String address = addresses.get(0).getAddressLine(1);
				locationResult.gotLocationAddress(bestLocaton, address);
			} else {
				Log.i(TAG, "Address is null");
				// The task takes strings, latitude, longitude and the result count, such as
				// {"12.97", "77.59", "1"}, and parses them back in doInBackground.
				String[] param = { String.valueOf(lat), String.valueOf(lng),
						String.valueOf(1) };
				// The address is reported once the lookup task finishes.
				mGetLocationAddress = new GetLocationAddress();
				mGetLocationAddress.execute(param);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The platform geocoder failed: the address is looked up as when it finds none.
			mGetLocationAddress = new GetLocationAddress();
			mGetLocationAddress.execute(String.valueOf(lat), String.valueOf(lng), String.valueOf(1));
		}

		// Disconnects right after the first location, whether or not the async address lookup has
		// finished.
		stop();
	}

	/**
	 * Reverse-geocodes in the background through GeocoderDAO; any exception leaves the result
	 * null.
	 */
	private class GetLocationAddress extends
			AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... params) {
			GeocoderDAO geocoderDAO = new GeocoderDAO();

			double lat = Double.parseDouble(params[0]);
			double lng = Double.parseDouble(params[1]);
			int maxResult = Integer.parseInt(params[2]);
			List<Address> _addresses = null;

			try {
				_addresses = geocoderDAO.getFromLocation(lat, lng,
						maxResult);
			} catch (Exception e) {
				// if invalid response returned, consider call failure.
			}
			return _addresses;
		}

		@Override
		protected void onPostExecute(List<Address> _response) {
			// A null or empty result reports nothing, so gotLocationAddress never fires for that
			// location.
			if (_response != null && _response.size() > 0) {
				addresses = _response;
				String address = addresses.get(0).getAddressLine(1);
				locationResult.gotLocationAddress(bestLocaton, address);
			}
		}
	}

	/**
	 * Stores the callback, then connects; it returns false in every case.
	 */
	public boolean initialize(LocationResult _locationResult) {
		locationResult = _locationResult;

		start();

		return false;
	}
}
