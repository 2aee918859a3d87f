/*
 * Target of JSON parsing by the Google HTTP client: each @Key field takes the value of the JSON
 * key with the same name.
 */
package com.ixlafen.android.dealchaat.models;

import com.google.api.client.util.Key;

import java.util.List;

public class PlacesAutocompleteList {

	@Key public List<PlaceAutoComplete> predictions;

	public static class PlaceAutoComplete {
		@Key public String description;

		@Key public String reference;

		@Override
		public String toString() {
			return description + " - " + reference;
		}
	}
}
