/*
 * Declares lookups of categories by a single id, as the full list, and as sub-categories under a
 * parent id.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import com.ixlafen.android.dealchaat.models.Category;

import java.util.ArrayList;

public interface CategoryDAO {

	public Category getCategoryById(int catId);
	
	public ArrayList<Category> getAllCategory();
	
	public ArrayList<Category> getAllSubCategoryByCatID(int catid);
	
}
