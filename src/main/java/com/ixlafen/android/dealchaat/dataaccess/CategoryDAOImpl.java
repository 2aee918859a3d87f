package com.ixlafen.android.dealchaat.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixlafen.android.dealchaat.models.Category;

import java.util.ArrayList;

/**
 * This Data AccessObject for Category.
 */
public class CategoryDAOImpl implements CategoryDAO{

	/**
	 * All three query methods share this database handle and the cursor field, so one instance
	 * must not run queries from several threads at once.
	 */
	private SQLiteDatabase dealslocatorDB;
	private Cursor cursor;
	private DatabaseHelper dbHelper;
	private Context context;
	private Category category;
	
	/**
	 * Constructor to initialise the context. 
	 * @param _context
	 */
	public CategoryDAOImpl(Context _context) {
		this.context = _context;
		// The helper is a process-wide singleton, so every DAO uses the same open database.
		this.dbHelper = DatabaseHelper.getInstance(context, "dealslocator");
		this.dealslocatorDB = this.dbHelper.getDatabase();
		cursor = null;
	}
	
	/**
	 * @description :: Method to fetch all the top-level categories
	 * select id, name from category where parent_id = 0
	 * @returns Arraylist of category object, or null on error.
	 */
	public ArrayList<Category> getAllCategory() {
		 ArrayList<Category> catgories = null , output = null;
		 String sql = "select id, name from category where parent_id = 0";
		 cursor = null;
		 
		 try {
			// Reopens from the helper when the handle was dropped; if the helper has none either,
			// rawQuery throws and the method logs and returns null.
			if(this.dealslocatorDB == null)
				dealslocatorDB = dbHelper.getDatabase();
			 cursor = this.dealslocatorDB.rawQuery(sql,null);
			 if(cursor!=null){
				 catgories = new ArrayList<Category>();
				 cursor.moveToFirst();
				 // moveToFirst on an empty result leaves the cursor after the last row, so the
				 // loop is skipped and an empty list comes back.
				 while (!cursor.isAfterLast()){
					 category = new Category();
					 category.setCategoryID(cursor.getInt(cursor.getColumnIndex("id")));
					 category.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
					 catgories.add(category);
					 cursor.moveToNext();
				 }
				 cursor.close();
			 }
			 output = catgories;
		} 
		catch (Exception e) {
			Log.e("Deals Locator :: CategoryDAOImpl - ","Error while fetching all categories :: "+e.getMessage());
			if(cursor != null)
				cursor.close();
		}
		return output;
	}
	
	
	/**
	 * @description :: Method to fetch all the sub categories of the given category id,
	 * sorted by name with "Others" moved to the end
	 * select id, name from category where parent_id = catid
	 * @returns Arraylist of category object, or null on error.
	 */
	public ArrayList<Category> getAllSubCategoryByCatID(int catid) {
		 ArrayList<Category> subcatgories = null , output = null;
		 // catid is an int, so building the SQL by concatenation cannot inject text.
		 String sql = "select id, name from category where parent_id = " +catid+ " order by name";
		 cursor = null;
		 
		 try {
			if(this.dealslocatorDB == null)
				dealslocatorDB = dbHelper.getDatabase();
			 cursor = this.dealslocatorDB.rawQuery(sql,null);
			 if(cursor!=null){
				 subcatgories = new ArrayList<Category>();
				 cursor.moveToFirst();
				 // Sentinel with id 0: "Others" is appended only if a row with that name and a
				 // non-zero id was found.
				 Category catOther = new Category();
				 while (!cursor.isAfterLast()){
					 category = new Category();
					 category.setCategoryID(cursor.getInt(cursor.getColumnIndex("id")));
					 category.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
					 Log.i("CategoryDAOImpl", category.getCategoryName());
					 // The match is exact and case-sensitive; "others" stays in its sorted place.
					 // A null name throws, so the whole call returns null.
					 if(category.getCategoryName().equals("Others"))
					 {
						 catOther = category;
					 }
					 else
					 {
						 subcatgories.add(category);
					 }
					 cursor.moveToNext();
				 }
				 
				 if(catOther.getCategoryId() != 0)
				 subcatgories.add(catOther);
				 
				 cursor.close();
			 }
			 output = subcatgories;
		} 
		catch (Exception e) {			
			Log.e("Deals Locator :: CategoryDAOImpl - ","Error while fetching all sub categories of category id :: "+catid+" :: "+e.getMessage());
			if(cursor != null)
				cursor.close();
		}
		return output;
	}
	
	
	/**
	 * @description :: Method to fetch category by pass category id
	 * select id, name from category where id = catid
	 * @returns category object not the arraylist, or null if not found or on error.
	 */
	public Category getCategoryById(int catId) {
		 Category category =null,output =null;
		 String sql = "select id, name from category where id = " + catId;
		 cursor = null;
		 
		 try {
			if(this.dealslocatorDB == null)
				dealslocatorDB = dbHelper.getDatabase();
			 cursor = this.dealslocatorDB.rawQuery(sql,null);
			 if(cursor!=null){
				 cursor.moveToFirst();
				 // If several rows match, the last one read wins.
				 while (!cursor.isAfterLast()){
					 category = new Category();
					 category.setCategoryID(cursor.getInt(cursor.getColumnIndex("id")));
					 category.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
					 cursor.moveToNext();
				 }
				 cursor.close();
			 }
			 output= category;
		} 
		catch (Exception e) {
			Log.e("Deals Locator :: CategoryDAOImpl - ","Error while fetching all categories :: "+e.getMessage());
			if(cursor != null)
				cursor.close();
		}
		return output;
	}
	
	

}
