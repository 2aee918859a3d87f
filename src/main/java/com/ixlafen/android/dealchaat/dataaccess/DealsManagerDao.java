/*
 * Declares the operations for fetching deals, store locations, per-category lists, reviews and
 * search suggestions, and for saving reviews, users, likes or dislikes, password resets and
 * logins. Most list queries take a device id and session id as strings, filters such as category
 * and sub-category ids, and a page number. Every method declares checked exceptions, so each
 * caller must handle failure.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.location.Location;

import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.SearchSuggestion;
import com.ixlafen.android.dealchaat.models.User;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * To manages the all the server requests for fetching new set of deals and inserting/updating user
 * like or dislike review.
 *          
 * 
 */
public interface DealsManagerDao {
	 ArrayList<DealLocation> getStoreLocations(String deviceId, String sessionId,  Location location,float radius, int categoryId,  int subCategoryId, int pageNo)  throws Exception;
	 /**
	  * The radius here is a boxed Float, unlike the primitive float of the sibling queries, so a
	  * caller can pass null.
	  */
	 ArrayList<Deal> getDealsBySearch(String deviceId, String sessionId, String keyword,     Location location, Float radius,   int pageNo)   throws JSONException , Exception;
	 ArrayList<Deal> getAllDeals(String deviceId, String sessionId, Location location, float radius,int categoryId, int subCategoryId, int pageNo) throws Exception;	 
	 /**
	  * Takes no device id, session id or page number, so the whole list comes back from one call.
	  */
	 ArrayList<Category> getDealsPerCategory(Location location, float radius)  throws Exception;
	 ArrayList<Deal> loadDealsByLocation(String deviceId, String sessionId, int locationId, int catID, int subCatID, int pageNo) throws JSONException, Exception;
	 /**
	  * Takes a list of DealLocation plus a Location, where loadDealsByLocation takes one location
	  * id.
	  */
	 ArrayList<Deal> loadDealsByLocations(String deviceId, String sessionId, ArrayList<DealLocation> dealLocations, Location location, int catID, int subCatID, int pageNo)   throws JSONException , Exception;	 
	 ArrayList<Review> getAllReviewsByLocId(String deviceId, String sessionId, int locationId, int pageNo) throws Exception;
	 /**
	  * The boolean result reports whether the review was added; entityType tells what entityId
	  * names.
	  */
	 boolean addReview(String deviceId, String sessionId, int entityId, int entityType, int userId, String userName, String description) throws Exception;
	 /**
	  * registrationMode is one of DealsLocatorConstants.REGISTRATION_MODE_THROUGH_*.
	  */
	 User saveNewUsr(String deviceId, String sessionId, User user,  int registrationMode)  throws Exception;
	 /**
	  * Neither this method nor loginUser takes a device or session id.
	  */
	 User resetPassword(String email, String newPassword) throws Exception;
	 User loginUser(String username, String password) throws Exception;
	 ArrayList<SearchSuggestion> getSearchSuggestions(Location location, float radius,String word) throws Exception;
	 /**
	  * isLike carries the like (1) or dislike (0) choice as an int; entityType tells what entityId
	  * names.
	  */
	 LikeDislike saveLikeDislike(String deviceid, String sessionid, int entityId, int locationid, int entityType, int userId, int isLike) throws Exception;
	
	 
}
