/*
 * Supplies search suggestions to the platform search UI, storing recent queries through
 * SearchRecentSuggestionsProvider. An empty query returns the recent searches; typed text returns
 * rows built from suggestions fetched through Facade, each of which starts a search for its title
 * when picked.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.ixlafen.android.dealchaat.models.SearchSuggestion;

import java.util.ArrayList;

public class DealsSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	static final String TAG =DealsSearchSuggestionProvider.class.getSimpleName();
	/**
	 * The order of these columns must match the values built by createRow.
	 */
	private static final String[] COLUMNS = {
	    "_id",                                                          // must include this column
	    SearchManager.SUGGEST_COLUMN_TEXT_1,
	    SearchManager.SUGGEST_COLUMN_TEXT_2,
	    SearchManager.SUGGEST_COLUMN_INTENT_DATA,
	    SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
	    SearchManager.SUGGEST_COLUMN_SHORTCUT_ID
	};
	
	private ArrayList<SearchSuggestion> searchSuggestions = new ArrayList<SearchSuggestion>() ;
	private Facade facade =null;
	
	public DealsSearchSuggestionProvider() {
    	
	    
		// Recent queries are stored under this authority, and the two-line mode keeps a second
		// line of text for each one.
		setupSuggestions("com.idefarms.android.dealslocator.searchProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);

	}
	
	

	//private method to generate Object for suggestion list 
    private Object[] createRow(Integer id, String text1, String text2, String intentData) {
        // Each row starts ACTION_SEARCH with the title as intent data and asks never to be kept as
        // a shortcut.
        return new Object[] {id, text1, text2, intentData, Intent.ACTION_SEARCH, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT };
    }
    
    @Override
	public boolean onCreate() {
	   // getContext() is usable only once the provider is attached, so the facade is built here
	   // rather than in the constructor.
	   facade  = new Facade(getContext());
	    return super.onCreate();
	}
    
    
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	   
		Cursor recentSearchCursor = super.query(uri, COLUMNS, selection, selectionArgs, sortOrder);
	    // The first selection argument holds the text typed so far.
	    String query = selectionArgs[0];
	    if (query == null || query.length() == 0) {
	    	searchSuggestions = facade.getSearchSuggestions(query);
	        return recentSearchCursor;
	    }
	    
	    // Typed text gets the fetched suggestions, so the recent-searches cursor is closed.
	    recentSearchCursor.close();
	    MatrixCursor cursor = new MatrixCursor(COLUMNS);
	    
	    try{
	    	//Make data call for search result
	    	searchSuggestions = facade.getSearchSuggestions(query);
	    	if (searchSuggestions !=null){
	    		int n =0;
	    		
	    		for (SearchSuggestion searchSuggestion: searchSuggestions){

	    			// The row index serves as the id, and the second line is left empty.
	    			cursor.addRow(createRow(new Integer(n),searchSuggestion.getTitle(), "" ,searchSuggestion.getTitle()));

	    			n++;	
	    		}
	    	}
	    	
	    }catch(Exception e){
	    	// On failure the cursor is returned with whatever rows were added before the error.
	    	Log.e(TAG, "Failed to lookup "+query,e);
	    }
	    
	    
	    return cursor;
    
	}
	
}
