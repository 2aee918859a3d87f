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
	 /**
	  * Page numbers and category ids are passed through to the server; the meaning of 0 for
	  * category ids depends on the implementation.
	  */
	 ArrayList<DealLocation> getStoreLocations(String deviceId, String sessionId,  Location location,float radius, int categoryId,  int subCategoryId, int pageNo)  throws Exception;
	 ArrayList<Deal> getDealsBySearch(String keyword, String deviceId, String sessionId,     Location location, Float radius,   int categoryID)   throws JSONException , Exception;
	 ArrayList<Deal> getAllDeals(String deviceId, String sessionId, Location location, float radius,int categoryId, int subCategoryId, int pageNo) throws Exception;	 
	 ArrayList<Category> getDealsPerCategory(Location location, float radius)  throws Exception;
	 ArrayList<Deal> loadDealsByLocation(String deviceId, String sessionId, int locationId, int catID, int subCatID, int pageNo) throws JSONException, Exception;
	 /**
	  * Loads deals for several store locations at once, relative to the user's current location.
	  */
	 ArrayList<Deal> loadDealsByLocations(String deviceId, String sessionId, ArrayList<DealLocation> dealLocations, Location location, int catID, int subCatID, int pageNo)   throws JSONException , Exception;	 
	 ArrayList<Review> getAllReviewsByLocId(String deviceId, String sessionId, int locationId, int pageNo) throws Exception;
	 boolean addReview(String deviceId, String sessionId, int locationId, int dealId, int rating, String title, String comment) throws Exception;
	 /**
	  * isAnonymous is an int flag, not a boolean, as the server expects it.
	  */
	 User saveNewUsr(String name, String email, User user,  int isAnonymous)  throws Exception;
	 User resetPassword(String oldPassword, String newPassword) throws Exception;
	 User loginUser(String username, String password) throws Exception;
	 ArrayList<SearchSuggestion> getSearchSuggestions(Location location, float radius,String word) throws Exception;
	 /**
	  * selection carries the like or dislike choice as an int; reviewid names the review being
	  * rated.
	  */
	 LikeDislike saveLikeDislike(String deviceid, String sessionid, int userid, int locationid, int dealId, int reviewid, int selection) throws Exception;
	
	 
}
