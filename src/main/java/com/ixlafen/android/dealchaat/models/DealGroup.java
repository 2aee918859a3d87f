/*
 * Keeps a deal listing's data in memory: lists of categories and deal locations, deal counts keyed
 * by category id and by location id, and a selected deal with a selected flag. It has no
 * parceling. Getters return the stored lists themselves and setters keep the caller's list, so
 * changes made on either side are shared.
 */
package com.ixlafen.android.dealchaat.models;

import java.util.ArrayList;
import java.util.HashMap;

public class DealGroup {
	private Deal selectedDeal;

	private ArrayList<Deal> deals = new ArrayList<Deal>();
	private ArrayList<Category> categories = new ArrayList<Category>();
	private ArrayList<DealLocation> dealLocations = new ArrayList<DealLocation>();
	HashMap<Integer, Integer> categoryDealCount = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> locationDealCount = new HashMap<Integer, Integer>();
	private boolean isSelected = false;

	public int getTotalCategories() {
		return categories.size();
	}

	public int getTotalDealLocation() {
		return dealLocations.size();
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<DealLocation> getDealLocations() {
		return dealLocations;
	}

	public void setDealLocations(ArrayList<DealLocation> dealLocations) {
		this.dealLocations = dealLocations;
	}

	/**
	 * A repeated category id replaces the earlier count.
	 */
	public void addCategoryDealCount(int categoryId, int totalDeals) {
		categoryDealCount.put(categoryId, totalDeals);
	}

	/**
	 * Works only for ids already added through addCategoryDealCount. For any other id the map
	 * returns null, and unboxing that to int throws NullPointerException.
	 */
	public int getCategoryDealCount(int categoryId) {
		return categoryDealCount.get(categoryId);
	}

	public void addLocationDealCount(int locationId, int totalDeals) {
		locationDealCount.put(locationId, totalDeals);
	}

	/**
	 * The same rule applies here, for ids added through addLocationDealCount.
	 */
	public int getLocationDealCount(int locationId) {
		return locationDealCount.get(locationId);
	}



	public Deal getSelectedDeal() {
		return selectedDeal;
	}

	public void setSelectedDeal(Deal selectedDeal) {
		this.selectedDeal = selectedDeal;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
