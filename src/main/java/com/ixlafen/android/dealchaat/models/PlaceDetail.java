/*
 * JSON wrapper whose @Key result field holds the parsed Place.
 */
package com.ixlafen.android.dealchaat.models;

import com.google.api.client.util.Key;

public class PlaceDetail {
	@Key public Place result;

	@Override
	public String toString() {
		return result!=null?result.toString():super.toString();
	}

}
