/*
 * Turns a latitude/longitude pair into Address objects by querying the remote geocoding service.
 * The whole JSON reply is read into memory, and entries of its "results" array are mapped in order
 * until maxResult is reached. Each Address gets the default locale and its address lines, and no
 * other Address field is set.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.location.Address;

import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse geocoding over the geocoding web service (GEOCODE_URL), for when the platform Geocoder
 * finds nothing. Each result's formatted address is split at its commas into address lines.
 */
public class GeocoderDAO {

	/**
	 * A maxResult of zero or less still makes the request but returns an empty list. Network, HTTP
	 * and JSON failures propagate to the caller as exceptions.
	 */
	public List<Address> getFromLocation(double lat, double lng, int maxResult) throws Exception {
		// The coordinates use Java's double-to-string form, so 12.97 and 77.59 give
		// "latlng=12.97,77.59". GEOCODE_URL is used as the prefix of the query string.
		String url = DealsLocatorSettings.GEOCODE_URL + "latlng=" + lat + "," + lng + "&sensor=true";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
		connection.setReadTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the reply in 4096-byte chunks until read reports end of stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		JSONArray results = reply.optJSONArray("results");
		List<Address> addresses = new ArrayList<Address>();
		// A reply without a "results" array gives an empty list, not an exception.
		for (int i = 0; results != null && i < results.length() && addresses.size() < maxResult; i++) {
			JSONObject result = results.getJSONObject(i);
			Address address = new Address(Locale.getDefault());
			String[] lines = result.optString("formatted_address").split(",\\s*");
			for (int line = 0; line < lines.length; line++) {
				address.setAddressLine(line, lines[line]);
			}
			addresses.add(address);
		}
		return addresses;
	}
}
