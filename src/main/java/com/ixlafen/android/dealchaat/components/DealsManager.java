/*
 * Passes deal, category, store-location, review, like and user requests from callers to the
 * data-access layer. Most methods build a new DealsManagerDaoImpl for each call. They read the
 * device id and the stored session id from the context given at construction, pass them with the
 * caller's filters to the matching DAO method, and return its result unchanged. Category lookups
 * go through CategoryDAOImpl, which takes the context instead. Failures are rethrown to the
 * caller; getDealsBySearch and getAllCategories also log them first, and getSubCategories alone
 * swallows them and returns null.
 */
package com.ixlafen.android.dealchaat.components;

import android.content.Context;
import android.location.Location;

import com.ixlafen.android.dealchaat.dataaccess.CategoryDAO;
import com.ixlafen.android.dealchaat.dataaccess.CategoryDAOImpl;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDao;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDaoImpl;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.SearchSuggestion;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.ArrayList;

public class DealsManager {
	/**
	 * Passed to Utils.getDeviceId, UserPreferences.getSessionId and CategoryDAOImpl, so every
	 * method that needs the device, session or categories depends on the constructor argument.
	 */
	private Context currentContext = null;

	private String TAG = "DealsManager";

	public DealsManager(Context c) {
		currentContext = c;
	}

	/**
	 * Fetches deals within radius of location, filtered by category and subcategory; offset is
	 * passed straight through to the DAO.
	 */
	public ArrayList<Deal> getAllDeals(Location location, int catId,
			int subCategoryId, float radius, int offset) throws Exception {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			// The session id is an int and is sent as its decimal string, so 42 becomes "42".
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));

			deals = dealsManagerDao.getAllDeals(deviceId, sessionId, location,
					radius, catId, subCategoryId, offset);
		} catch (Exception e) {
			throw e;
		}
		return deals;
	}

	/**
	 * Unlike the deal queries, this sends no device or session id; only location and radius reach
	 * the DAO.
	 */
	public ArrayList<Category> getDealCountPerCategory(Location location,
			float radius) throws Exception {
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			categories = dealsManagerDao
					.getDealsPerCategory(location, radius);
		} catch (Exception e) {
			throw e;
		}
		return categories;
	}

	/**
	 * Sends the chosen store locations and the user's own location together, with the category
	 * filters and offset, after the device and session ids.
	 */
	public ArrayList<Deal> loadDealsByLocations(
			ArrayList<DealLocation> filterLocs,
			Location userLocation, int catId,
			int subCatId, int offset) throws Exception {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			deals = dealsManagerDao.loadDealsByLocations(deviceId, sessionId,
					filterLocs, userLocation, catId, subCatId, offset);
		} catch (Exception e) {
			throw e;
		}
		return deals;
	}

	/**
	 * Same as loadDealsByLocations, but for a single location id.
	 */
	public ArrayList<Deal> loadDealsByLocation(int _locationId, int catId,
			int subCatId, int offset) throws Exception {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			deals = dealsManagerDao.loadDealsByLocation(deviceId, sessionId,
					_locationId,
					catId, subCatId, offset);
		} catch (Exception e) {
			throw e;
		}
		return deals;
	}

	/**
	 * Failures are logged through ErrorLogger before being rethrown.
	 */
	public ArrayList<Deal> getDealsBySearch(String keyword, Location userLocation,
			float radius, int offset) throws Exception {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			
			deals = dealsManagerDao.getDealsBySearch(deviceId, sessionId, keyword,
					userLocation, radius, offset);

		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getDealsByTag", e.getMessage());
			throw e;
		}
		return deals;
	}
	
	/**
	 * No device or session id is sent, and keyword comes last here, unlike in getDealsBySearch.
	 */
	public ArrayList<SearchSuggestion> getSearchSuggestions(Location location,
			float radius, String keyword) throws Exception {
		
		ArrayList<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			suggestions = dealsManagerDao
							.getSearchSuggestions(location, radius, keyword);
		} catch (Exception e) {
			throw e;
		}
		return suggestions;
	}

	/**
	 * Reads categories through a CategoryDAOImpl built with the context; failures are logged, then
	 * rethrown.
	 */
	public ArrayList<Category> getAllCategories() throws Exception {
		ArrayList<Category> categories = new ArrayList<Category>();
		CategoryDAO categoryDao = null;
		try {
			categoryDao = new CategoryDAOImpl(currentContext);
			categories = categoryDao.getAllCategory();
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getAllCategories", e.getMessage());
			throw e;
		}

		return categories;
	}

	/**
	 * Puts an extra Category with id 0 at index 0, so for category 5 with subcategories 11 and 12
	 * the ids are [0, 11, 12]. For selectedCategoryId 0 the list holds only that entry. Any
	 * exception is logged and turns into a null return instead of a throw. This includes the
	 * NullPointerException raised when the DAO returns a null list.
	 */
	public ArrayList<Category> getSubCategories(int selectedCategoryId) {
		ArrayList<Category> subCategories = null;

		CategoryDAO categoryDao = null;
		try {
			if (selectedCategoryId != 0) {
				categoryDao = new CategoryDAOImpl(currentContext);
				subCategories = categoryDao
						.getAllSubCategoryByCatID(selectedCategoryId);

				Category category = new Category();
				category.setCategoryID(0);

				subCategories.add(0, category);
			} else {
				Category category = new Category();
				category.setCategoryID(0);

				subCategories = new ArrayList<Category>();
				subCategories.add(category);
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getSubCategories", e.getMessage());
			subCategories = null;
		}

		return subCategories;
	}

	/**
	 * locOffset is the DAO's offset argument; note that the DAO takes radius before the category
	 * ids.
	 */
	public ArrayList<DealLocation> getStoreLocations(Location location,
			int catId, int subCategoryId, float radius,
			int locOffset) throws Exception {

		ArrayList<DealLocation> storeLocations = new ArrayList<DealLocation>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));

			storeLocations = dealsManagerDao.getStoreLocations(deviceId, sessionId, location,
					radius, catId, subCategoryId, locOffset);
		} catch (Exception e) {
			throw e;
		}

		return storeLocations;
	}

	/**
	 * Returns the User the DAO gives back, not the one passed in; registrationMode is forwarded
	 * unchanged.
	 */
	public User saveNewUsr(User usr, int registrationMode)
			throws Exception {
		User user = new User();
		try {
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences.
					getSessionId(currentContext));
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			user = dealsManagerDao.saveNewUsr(deviceId, sessionId,
					usr,
					registrationMode);

		} catch (Exception e) {
			throw e;
		}
		return user;
	}

	/**
	 * The four ids and isLike go to the DAO in this order after the device and session ids; the
	 * LikeDislike it returns replaces the empty one created first.
	 */
	public LikeDislike saveLikeDislike(int entityId,
			int locationId, int entityType, int userId, int isLike)
			throws Exception {
		LikeDislike likeDislike = new LikeDislike();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			likeDislike = dealsManagerDao.saveLikeDislike(deviceId, sessionId,
					entityId, locationId, entityType,
					userId, isLike);
		} catch (Exception e) {
			throw e;
		}

		return likeDislike;
	}

	/**
	 * Returns the DAO's boolean directly.
	 */
	public boolean addReview(int entityId, int entityType, int userId, String userName,
			String description) throws Exception {
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			return dealsManagerDao.addReview(deviceId, sessionId, entityId, entityType,
					userId, userName, description);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * locationOffset is the DAO's offset argument.
	 */
	public ArrayList<Review> getAllReviewsByLocId(int locationId,
			int locationOffset) throws Exception {
		ArrayList<Review> reviews = new ArrayList<Review>();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String sessionId = String.valueOf(UserPreferences
					.getSessionId(currentContext));
			reviews = dealsManagerDao.getAllReviewsByLocId(deviceId,
					sessionId, locationId,
					locationOffset);
		} catch (Exception e) {
			throw e;
		}
		return reviews;
	}

	/**
	 * Only the credentials are sent; no device or session id.
	 */
	public User loginUser(String userName, String password) throws Exception {
		User user = new User();
		try {
			DealsManagerDao dealsManagerDao = new DealsManagerDaoImpl();
			user = dealsManagerDao.loginUser(userName, password);
		} catch (Exception ex) {
			throw ex;
		}
		return user;
	}
}
