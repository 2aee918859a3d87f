/*
 * Gives the app's screens one entry point to the deal, user, geocoding and preference components.
 * Each call that reaches the server builds a fresh DealsManager, UserManager or IFGeoCoder. Many
 * of these calls first read the stored category, subcategory, location and radius from
 * UserPreferences, so those values should be set before deals, store locations or suggestions are
 * loaded. Most methods catch any Exception, report it and return a fallback: null, false, 0, an
 * empty string or a new empty model. The two sort methods reorder the caller's own deal list in
 * place.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.components.DealsManager;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.IFGeoCoder;
import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.SearchSuggestion;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.ArrayList;

public class Facade
{
	/**
	 * Context handed to every component this class builds. Several methods also take a Context
	 * argument, but getPrefrredLocation and setPrefrredLocation read and write through this field
	 * instead.
	 */
	private Context mContext = null;
	/**
	 * Class label passed as the first argument of each error logged here.
	 */
	private String TAG = "Facade";

	public Facade(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * The two log methods and isNetworkAvialable have no try/catch, so anything ErrorLogger or
	 * Utils throws reaches the caller.
	 */
	public void logInfo(String className, String method, String message)
	{
		ErrorLogger.logInfo(className, method, message);
	}

	public void logError(String className, String method, String error)
	{
		ErrorLogger.logError(className, method, error);
	}

	public boolean isNetworkAvialable(Context context)
	{
		return Utils.isNetworkAvailable(context);
	}

	/**
	 * Returns null when DealsManager throws, so callers must handle null as well as an empty list.
	 */
	public ArrayList<Category> getAllCategories()
	{
		ArrayList<Category> categories = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			categories = dealsManager.getAllCategories();
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getAllCategories", e.getMessage());
		}
		return categories;

	}

	public ArrayList<Category> getSubCategories(int categoryId)
	{
		ArrayList<Category> categories = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			categories = dealsManager.getSubCategories(categoryId);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getSubCategories", e.getMessage());
		}
		return categories;
	}

	/**
	 * Combines the caller's subcategory with the stored category, location and radius. If
	 * getPrefrredCategory returns null, cat.getCategoryId() throws a NullPointerException, which
	 * is caught below, and the method returns null.
	 */
	public ArrayList<Deal> loadDeals(int subCatId, int offset)
	{
		ArrayList<Deal> deals = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			Category cat;
			Location loc;
			Float radius;
			cat = getPrefrredCategory();
			loc = getPrefrredLocation(mContext);
			radius = getPrefrredRadius(mContext);
			deals = dealsManager.getAllDeals(loc, cat.getCategoryId(), subCatId, radius, offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getAllDeals", e.getMessage());
		}
		return deals;
	}

	/**
	 * Uses the caller's location and radius but the stored category and subcategory; both stored
	 * values must be non-null, or the result is null.
	 */
	public ArrayList<Deal> loadDeals(Location loc, float rad, int offset)
	{
		ArrayList<Deal> deals = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			Category subCat = getPrefrredSubCategory(mContext);
			Category cat = getPrefrredCategory();
			deals = dealsManager.getAllDeals(loc, cat.getCategoryId(), subCat.getCategoryId(), rad, offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getAllDeals", e.getMessage());
		}
		return deals;
	}

	/**
	 * Filters by the given store locations plus the stored category, subcategory and location; no
	 * radius is passed on this path.
	 */
	public ArrayList<Deal> loadDealsByLocations(ArrayList<DealLocation> locationList, int offset)
	{
		ArrayList<Deal> deals = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			Category cat, subCat;
			Location loc;

			cat = getPrefrredCategory();
			subCat = getPrefrredSubCategory(mContext);
			loc = getPrefrredLocation(mContext);
			deals = dealsManager.loadDealsByLocations(locationList, loc, cat.getCategoryId(), subCat.getCategoryId(),
					offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "loadDealsByLocation", e.getMessage());
		}
		return deals;
	}

	/**
	 * Reads nothing from preferences: every filter comes from the caller.
	 */
	public ArrayList<Deal> loadDealsByLocation(int locId, int catId, int subCatId, int offset)
	{
		ArrayList<Deal> deals = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			deals = dealsManager.loadDealsByLocation(locId, catId, subCatId, offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "loadDealsByLocation", e.getMessage());
		}
		return deals;
	}

	/**
	 * Keyword search within the stored location and radius; failures are logged under the label
	 * "loadDealsByTag".
	 */
	public ArrayList<Deal> loadDealsBySearch(String keyword, int offset)
	{
		ArrayList<Deal> deals = null;
		try
		{
			Location loc = getPrefrredLocation(mContext);
			Float radius = getPrefrredRadius(mContext);
			DealsManager dealsManager = new DealsManager(mContext);
			deals = dealsManager.getDealsBySearch(keyword, loc, radius, offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "loadDealsByTag", e.getMessage());
		}
		return deals;
	}

	public ArrayList<SearchSuggestion> getSearchSuggestions(String keyword)
	{
		// Starts as an empty list, so a failure before the assignment returns an empty list, not
		// null.
		ArrayList<SearchSuggestion> suggestionList = new ArrayList<SearchSuggestion>();
		try
		{
			Location loc = getPrefrredLocation(mContext);
			Float radius = getPrefrredRadius(mContext);
			DealsManager dealsManager = new DealsManager(mContext);
			suggestionList = dealsManager.getSearchSuggestions(loc, radius, keyword);
		}
		catch (Exception e)
		{
			logError(TAG, "getSearchSuggestions", e.getMessage());
		}
		return suggestionList;
	}

	/**
	 * Returns false unless sendDeviceInfoToServer returns true; that call always receives null as
	 * its only argument here.
	 */
	public boolean updateInstallationInfoOnServer()
	{
		boolean isSucess = false;
		try
		{
			UserManager userManager = new UserManager(mContext);
			isSucess = userManager.sendDeviceInfoToServer(null);
		}
		catch (Exception e)
		{
			logError(TAG, "updateInstallationInfoOnServer", e.getMessage());
		}
		return isSucess;
	}

	/**
	 * Sends the stored location; a null stored location is passed through as it is.
	 */
	public boolean updateUserLocationOnServer()
	{
		boolean isSucess = false;
		try
		{
			UserManager userManager = new UserManager(mContext);
			Location loc = getPrefrredLocation(mContext);
			isSucess = userManager.updateDeviceLocationOnServer(loc);
		}
		catch (Exception e)
		{
			logError(TAG, "updateUserLocationOnServer", e.getMessage());
		}
		return isSucess;
	}

	/**
	 * Returns 0 when anything throws; on success the new session id is also logged at info level.
	 */
	public int startNewSession()
	{
		int sessionId = 0;
		try
		{
			UserManager userManager = new UserManager(mContext);
			Location loc = getPrefrredLocation(mContext);
			sessionId = userManager.startNewSession(loc);
			logInfo(TAG, "startNewSession", sessionId + "");
		}
		catch (Exception e)
		{
			logError(TAG, "startNewSession", e.getMessage());
		}
		return sessionId;
	}

	/**
	 * Counts deals per category inside the stored location and radius; failures are logged under
	 * the label "saveUserDealAction on server".
	 */
	public ArrayList<Category> getDealsCountPerCategory()
	{
		ArrayList<Category> categoryList = null;
		try
		{
			Location loc = getPrefrredLocation(mContext);
			Float radius = getPrefrredRadius(mContext);
			DealsManager dealManager = new DealsManager(mContext);
			categoryList = dealManager.getDealCountPerCategory(loc, radius);
		}
		catch (Exception e)
		{
			logError(TAG, "saveUserDealAction on server", e.getMessage());
		}
		return categoryList;
	}

	public void setPrefrredRadius(Context mContext, float radius)
	{
		try
		{
			UserPreferences.setRadius(mContext, radius);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefredRadius", e.getMessage());
		}
	}

	/**
	 * Returns null, not a number, when the read throws, and loaders pass that value straight on to
	 * DealsManager.
	 */
	public Float getPrefrredRadius(Context mContext)
	{
		Float prefRadius = null;
		try
		{
			// 2.0F goes to UserPreferences.getRadius as its second argument.
			prefRadius = UserPreferences.getRadius(mContext, 2.0F);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredRadius", e.getMessage());
		}
		return prefRadius;
	}

	/**
	 * The mContext parameter is not used; the location is written through the field.
	 */
	public void setPrefrredLocation(Context mContext, Location loc)
	{
		try
		{
			UserPreferences.setLocation(this.mContext, loc);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredLocation", e.getMessage());
		}
	}

	public void setPrefrredLocationType(String locationType)
	{
		try
		{
			UserPreferences.setPreferedLocationType(mContext, locationType);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredLocationType", e.getMessage());
		}
	}

	public void setPrefrredLocationAddress(String locationAddress)
	{
		try
		{
			UserPreferences.setLocationAddress(mContext, locationAddress);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredLocationAddress", e.getMessage());
		}
	}

	/**
	 * Falls back to an empty string when the read throws.
	 */
	public String getPrefrredLocationAddress()
	{
		String prefAddress = "";
		try
		{
			prefAddress = UserPreferences.getLocationAddress(mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredLocationAddress", e.getMessage());
		}
		return prefAddress;
	}

	public void setSearchKeyword(Context mContext, String searchKeyword)
	{
		try
		{
			UserPreferences.setSearchKeyWord(mContext, searchKeyword);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setSearchKeyword", e.getMessage());
		}
	}

	public String getSearchKeyword(Context mContext)
	{
		String prefKeyword = "";
		try
		{
			prefKeyword = UserPreferences.getSearchKeyword(mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getSearchKeyword", e.getMessage());
		}
		return prefKeyword;
	}

	/**
	 * The mContext parameter is not used; the location is read through the field. Most loaders
	 * pass this result on unchecked, so null here reaches DealsManager.
	 */
	public Location getPrefrredLocation(Context mContext)
	{
		Location loc = null;
		try
		{
			loc = UserPreferences.getLocation(this.mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredLocation", e.getMessage());
		}
		return loc;
	}

	/**
	 * The loaders call getCategoryId() on this result without a null check.
	 */
	public Category getPrefrredCategory()
	{
		Category cat = null;
		try
		{
			cat = UserPreferences.getCategory(mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredCategory", e.getMessage());
		}
		return cat;
	}

	public void setPrefrredCategory(Context mContext, Category cat)
	{
		try
		{
			UserPreferences.setCategory(mContext, cat);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredCategory", e.getMessage());
		}
	}

	public Category getPrefrredSubCategory(Context mContext)
	{
		Category cat = null;
		try
		{
			cat = UserPreferences.getSubCategory(mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredSubCategory", e.getMessage());
		}
		return cat;
	}

	public void setPrefrredSubCategory(Context mContext, Category cat)
	{
		try
		{
			UserPreferences.setSubCategory(mContext, cat);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredCategory", e.getMessage());
		}
	}

	/**
	 * Autocompletes around the stored location and radius. On failure the stack trace is printed
	 * instead of going to ErrorLogger, and null is returned.
	 */
	public PlacesAutocompleteList getLocationSearchSuggestions(String query)
	{
		PlacesAutocompleteList pal = null;
		try
		{
			IFGeoCoder geoCoder = new IFGeoCoder();
			Location loc = getPrefrredLocation(mContext);
			Float radius = getPrefrredRadius(mContext);
			pal = geoCoder.performAutoComplete(query, loc, radius);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pal;
	}

	/**
	 * Resolves a place reference key to a GeoPoint, or returns null if the lookup throws.
	 */
	public GeoPoint getGeolocationByReferenceKey(String referenceKey)
	{
		GeoPoint point = null;
		try
		{
			IFGeoCoder geoCoder = new IFGeoCoder();
			point = geoCoder.performDetails(referenceKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Stable partition: deals at locId move to the front and the others follow, each group in its
	 * original order. Example with locId 5: deal locations [5, 3, 5, none] become [5, 5, 3, none].
	 * dealList must not be null, because the clone runs before the try.
	 */
	public ArrayList<Deal> sortByLocId(ArrayList<Deal> dealList, int locId)
	{
		// The shallow clone keeps the same Deal objects and is the snapshot read from after
		// dealList is cleared; without it the loop would have nothing to read.
		ArrayList<Deal> dealCopyList = (ArrayList<Deal>) dealList.clone();
		ArrayList<Deal> restList = new ArrayList<Deal>();
		int itemCount = dealCopyList.size();
		try
		{
			// A deal without a location is not at locId, so it goes with the rest.
			dealList.clear();
			for (int i = 0; i < itemCount; i++)
			{
				if (dealCopyList.get(i).getDealLocation() != null && dealCopyList.get(i).getDealLocation().getLocationId() == locId)
					dealList.add(dealCopyList.get(i));
				else
					restList.add(dealCopyList.get(i));
			}
			// Non-matching deals are appended after every match.
			dealList.addAll(restList);
		}
		catch (Exception e)
		{
			logError(TAG, "sortByLocId", e.getMessage());
		}
		return dealList;
	}

	/**
	 * Same stable partition as sortByLocId, keyed on category id. Example with catId 2: categories
	 * [1, 2, none, 2] become [2, 2, 1, none]. A null dealList throws to the caller.
	 */
	public ArrayList<Deal> sortCategories(ArrayList<Deal> dealList, int catId)
	{
		ArrayList<Deal> dealCopyList = (ArrayList<Deal>) dealList.clone();
		ArrayList<Deal> restList = new ArrayList<Deal>();
		int itemCount = dealCopyList.size();
		try
		{
			dealList.clear();
			for (int i = 0; i < itemCount; i++)
			{
				// A deal without a category matches no catId, so it goes with the rest.
				Category category = dealCopyList.get(i).getCategory();
				// Writes one info line per deal, plus a "matched" line for each hit, so long lists
				// produce many log entries.
				logInfo(TAG, "sortCategories",
						(category == null ? "none" : category.getCategoryId()) + ":" + catId);
				if (category != null && category.getCategoryId() == catId)
				{
					logInfo(TAG, "sortCategories", "matched");
					dealList.add(dealCopyList.get(i));
				}
				else
					restList.add(dealCopyList.get(i));
			}
			dealList.addAll(restList);
		}
		catch (Exception e)
		{
			logError(TAG, "sortCategories", e.getMessage());
		}
		return dealList;
	}

	/**
	 * Returns false if UserManager throws; otherwise it returns the server call's own result.
	 */
	public boolean saveUserDealAction(int dealId, int locationId, String action, String shortUrl)
	{
		boolean result = false;
		try
		{
			UserManager userManager = new UserManager(mContext);
			result = userManager.saveUserDealAction(dealId, locationId, action, shortUrl);
		}
		catch (Exception e)
		{
			logError(TAG, "saveUserDealAction on server", e.getMessage());
		}
		return result;
	}

	/**
	 * Store locations for the caller's subcategory within the stored category, location and
	 * radius. Failures are logged under the label "getAllDeals" and return null.
	 */
	public ArrayList<DealLocation> loadLocationList(int subCatId, int locOffset)
	{
		ArrayList<DealLocation> locationList = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			Category cat = getPrefrredCategory();
			Location loc = getPrefrredLocation(mContext);
			Float radius = this.getPrefrredRadius(mContext);
			locationList = dealsManager.getStoreLocations(loc, cat.getCategoryId(), subCatId, radius, locOffset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getAllDeals", e.getMessage());
		}
		return locationList;

	}

	/**
	 * Starts from a new empty User, so a failure returns that blank object rather than null;
	 * callers must check its fields to detect failure.
	 */
	public User saveNewUsr(User usr, int registerVia)
	{
		User newUser = new User();
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			newUser = dealsManager.saveNewUsr(usr, registerVia);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "saveNewUsr", e.getMessage());
		}
		return newUser;

	}

	/**
	 * Same fallback as saveNewUsr: a new empty LikeDislike is returned if the call throws.
	 */
	public LikeDislike saveLikeDislike(int entityId, int locationId, int entityType, int userId, int isLike)
	{
		LikeDislike likeDislike = new LikeDislike();
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			likeDislike = dealsManager.saveLikeDislike(entityId, locationId, entityType, userId, isLike);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "saveLikeDislike", e.getMessage());
		}
		return likeDislike;

	}

	/**
	 * Returns false if the call throws; otherwise it returns addReview's result.
	 */
	public boolean addStoreReview(int entityId, int entityType, int userId, String userName, String description)
	{
		boolean isSuccess = false;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			isSuccess = dealsManager.addReview(entityId, entityType, userId, userName, description);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "addStoreReview", e.getMessage());
		}
		return isSuccess;

	}

	/**
	 * Returns null if the call throws.
	 */
	public ArrayList<Review> getAllReviewsByLocId(int storeId, int offset)
	{
		ArrayList<Review> list = null;
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			list = dealsManager.getAllReviewsByLocId(storeId, offset);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getAllReviewsByLocId", e.getMessage());
		}
		return list;
	}

	/**
	 * Returns a new empty User if login throws, so a failed call cannot be told apart by a null
	 * check.
	 */
	public User loginUser(String email, String password)
	{
		User usr = new User();
		try
		{
			DealsManager dealsManager = new DealsManager(mContext);
			usr = dealsManager.loginUser(email, password);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "loginUser", e.getMessage());
		}
		return usr;
	}

	public void setPrefrredEmailAddress(String emailAdd)
	{
		try
		{
			UserPreferences.setEmailAddress(mContext, emailAdd);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "setPrefrredEmailAddress", e.getMessage());
		}

	}
	/**
	 * Falls back to an empty string when the read throws.
	 */
	public String getPrefrredEmailAddress()
	{
		String prefEmailAdd = "";
		try
		{
			prefEmailAdd= UserPreferences.getEmailAddress(mContext);
		}
		catch (Exception e)
		{
			ErrorLogger.logError(TAG, "getPrefrredEmailAddress", e.getMessage());
		}
		return prefEmailAdd;

	}

}
