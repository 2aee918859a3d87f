/*
 * Queries the Google Places web service over HTTP. performAutoComplete fetches predictions for
 * typed text near an optional point, and performDetails turns a place reference into a GeoPoint.
 * Both build a GET request from a factory that sets an application-name header and a Jackson JSON
 * parser, add query parameters, and parse the JSON into model classes. One static Apache transport
 * serves every request. HTTP error responses are printed and rethrown.
 */
package com.ixlafen.android.dealchaat.components;

import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.json.JsonHttpParser;
import com.google.api.client.json.jackson.JacksonFactory;
import com.ixlafen.android.dealchaat.models.Place;
import com.ixlafen.android.dealchaat.models.PlaceDetail;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

public class IFGeoCoder {
	/** Global instance of the HTTP transport. */
	private static final HttpTransport transport = new ApacheHttpTransport();

	/**
	 * Every request made by the returned factory gets the Google headers and a JSON parser, so
	 * parseAs can map the response body onto the model classes.
	 */
	public static HttpRequestFactory createRequestFactory(
			final HttpTransport transport) {
		return transport.createRequestFactory(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) {
				GoogleHeaders headers = new GoogleHeaders();
				headers.setApplicationName("Google-Places-DemoApp");
				request.setHeaders(headers);
				JsonHttpParser parser = new JsonHttpParser(new JacksonFactory());
				request.addParser(parser);
			}
		});
	}

	/**
	 * keyword becomes the input parameter; radius and sensor are sent in every case.
	 */
	public PlacesAutocompleteList performAutoComplete(String keyword, Location centerpoint, float radius) throws Exception {
		try {
			System.out.println("Perform Autocomplete ....");
			System.out.println("-------------------------");
			String placeAutoCompleteUrl = DealsLocatorSettings.PLACES_AUTOCOMPLETE_URL;
			HttpRequestFactory httpRequestFactory = createRequestFactory(transport);
			HttpRequest request = httpRequestFactory.buildGetRequest(new GenericUrl(placeAutoCompleteUrl));
			String placesApiKey = "YOUR_PLACES_API_KEY";
			request.getUrl().put("key", placesApiKey);
			request.getUrl().put("input", keyword);
			// The location parameter is added only for a non-null centerpoint, as "lat,lng": a
			// point at 40.5, -73.25 gives location=40.5,-73.25.
			if(centerpoint != null) {
				request.getUrl().put("location", centerpoint.getLatitude() + "," + centerpoint.getLongitude());
			}
			request.getUrl().put("radius", radius);
			request.getUrl().put("sensor", "true");
			Log.i("IFGeoCOder", "" + request.getUrl());

			// The block below sends the request again, then prints the raw body and each
			// prediction.
			PlacesAutocompleteList places = request.execute().parseAs(
					PlacesAutocompleteList.class);

			boolean PRINT_AS_STRING = true;
			if (PRINT_AS_STRING) {
				System.out.println(request.execute().parseAsString());
				for (PlacesAutocompleteList.PlaceAutoComplete place : places.predictions) {
					System.out.println(place);
				}
			}

			return places;
		} catch (HttpResponseException e) {
			System.err.println(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the place's coordinates in microdegrees, the integer form GeoPoint takes.
	 */
	public GeoPoint performDetails(String referenceKey) throws Exception {
		try
		{
			ErrorLogger.logInfo("IFGeocoder", "performDetails", "referenceKey :" + referenceKey);
			System.out.println("Perform Place Detail....");
			System.out.println("-------------------");
			HttpRequestFactory httpRequestFactory = createRequestFactory(transport);
			HttpRequest request = httpRequestFactory
					.buildGetRequest(new GenericUrl(
							DealsLocatorSettings.PLACES_DETAILS_URL));
			Log.i("IFGeoCOder", "" + request);
			String placesApiKey = "YOUR_PLACES_API_KEY";
			request.getUrl().put("key", placesApiKey);
			request.getUrl().put("reference", referenceKey);
			request.getUrl().put("sensor", "true");
			Log.i("IFGeoCOder", "" + request);
			Log.i("IFGeoCOder", "" + request.getUrl());

			// Sends the request once to print the raw body; the parse below sends it again.
			boolean PRINT_AS_STRING = true;
			if (PRINT_AS_STRING) {
				System.out.println(request.execute().parseAsString());
			}

			ErrorLogger.logInfo("IFGeocoder", "performDetails", "Before place");
			PlaceDetail place = request.execute().parseAs(PlaceDetail.class);
			ErrorLogger.logInfo("IFGeocoder", "performDetails", "After place");
			// An error status, such as for an expired or unknown reference, comes without a result.
			if (place.result == null)
				throw new Exception("No place details for reference " + referenceKey);
			Place.Geometry g = place.result.geometry;

			System.out.println(g.toString());

			// Degrees are scaled by 1E6 and truncated by intValue, so 12.9715987 becomes
			// 12971598.7 and then 12971598.
			Double lat = place.result.geometry.location.lat * 1E6;
			ErrorLogger.logInfo("IFGeocoder", "performDetails",
					"lat long found and returning");
			Double lng = place.result.geometry.location.lng * 1E6;
			GeoPoint geopoint = new GeoPoint(lat.intValue(), lng.intValue());

			ErrorLogger.logInfo("IFGeocoder", "performDetails",
					"lat long found and returning");

			return geopoint;
		}
		catch (HttpResponseException e) {
			ErrorLogger.logError("IFGeocoder", "Error:performDetails", e.getMessage());
			System.err.println(e.getMessage());
			Log.i("IFGeoCOder", e.getMessage());
			throw e;
		}

	}
}
