/*
 * Plain holder for a suggestion title and a list of deal ids that starts empty.
 */
package com.ixlafen.android.dealchaat.models;

import java.util.ArrayList;

public class SearchSuggestion {
	
	ArrayList<Integer> dealIds = new ArrayList<Integer>();
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String title;

}
