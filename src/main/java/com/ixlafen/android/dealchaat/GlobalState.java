/*
 * Application subclass holding a selected category, a selected sub-category and a deal list, each
 * created empty when the application object is built; onCreate runs no setup.
 */
package com.ixlafen.android.dealchaat;

import android.app.Application;

import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;

import java.util.ArrayList;

/**
 * The application
 */
public class GlobalState extends Application {
	private Category mSelectedCategory = new Category();
	private Category mSelectedSubCategory = new Category();
	private ArrayList<Deal> deals = new ArrayList<Deal>();

	@Override
	public void onCreate() {

	}

	/**
	 * Terminate application
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
