/*
 * Each public method packs its arguments as name/value fields for post, which sends them and
 * parses the reply, and isTrue reads its status. The deal and location lists turn any failure into
 * a single entry with id -2 and an empty success into one with id -1, instead of throwing.
 * getDealsPerCategory does the same with categories, and getSearchSuggestions returns an empty
 * list. Account calls go through user, which reports failures inside the returned User.
 * getAllReviewsByLocId, addReview and saveLikeDislike let exceptions reach the caller. JSON fields
 * are read through text and image, so missing values become "" and server image paths become full
 * URLs.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.location.Location;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.SearchSuggestion;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server requests for deals, store locations, reviews, likes and user accounts. Each request is a
 * form POST to SERVER_IP + ANDROID_REQUEST_URL + method, answered with JSON holding "status" and,
 * when it is not "true", "msg". Like UserDaoImpl, it blocks, so it must run off the main thread.
 *
 * Lists never come back empty: a first deal (or location) with id -1 carries the server's "no
 * results" message, and one with id -2 an error.
 */
public class DealsManagerDaoImpl implements DealsManagerDao {

	private static final String TAG = DealsManagerDaoImpl.class.getSimpleName();
	/**
	 * The message put in the -2 entries and in the User of any failed account request.
	 */
	private static final String CONNECTION_LOST = "Connection lost.";
	/**
	 * Each METHOD_ value is appended to the request URL in post.
	 */
	private String METHOD_GET_ALL_DEALS = "getAllDeals";
	private String METHOD_GET_STORE_LOCATIONS = "getStoreLocations";
	private String METHOD_GET_DEALS_BY_SEARCH = "getDealsBySearch";
	private String METHOD_GET_DEALS_PER_CATEGORY = "getDealsPerCategory";
	private String METHOD_LOAD_DEALS_BY_LOCATION = "getDealsByLocation";
	private String METHOD_LOAD_DEALS_BY_LOCATIONS = "getDealsByLocations";
	private String METHOD_GET_REVIEWS = "getAllReviewsByLocId";
	private String METHOD_ADD_REVIEW = "addReview";
	private String METHOD_REGISTER_USER = "registerUser";
	private String METHOD_RESET_PASSWORD = "resetPassword";
	private String METHOD_LOGIN_USER = "loginUser";
	private String METHOD_GET_SEARCH_SUGGESTIONS = "getSearchSuggestions";
	private String METHOD_SAVE_LIKE_DISLIKE = "saveLikeDislike";

	public ArrayList<DealLocation> getStoreLocations(String deviceId, String sessionId, Location location,
			float radius, int categoryId, int subCategoryId, int pageNo) throws Exception {
		ArrayList<DealLocation> locations = new ArrayList<DealLocation>();
		try {
			JSONObject reply = post(METHOD_GET_STORE_LOCATIONS, location, "deviceId", deviceId, "sessionId", sessionId,
					"radius", radius, "categoryId", categoryId, "subCategoryId", subCategoryId, "pageNo", pageNo);
			// A reply whose status is not "true" adds nothing, so it falls through to the -1 entry
			// with the server's msg.
			if (isTrue(reply)) {
				JSONArray list = reply.getJSONArray("locations");
				for (int i = 0; i < list.length(); i++) {
					locations.add(toLocation(list.getJSONObject(i)));
				}
			}
			if (locations.isEmpty()) {
				// optString gives "" when the reply has no msg.
				locations.add(locationSentinel(-1, reply.optString("msg")));
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getStoreLocations", e.getMessage());
			// Cleared so locations parsed before the failure are dropped and the -2 entry stands
			// alone.
			locations.clear();
			locations.add(locationSentinel(-2, CONNECTION_LOST));
		}
		return locations;
	}

	public ArrayList<Deal> getDealsBySearch(String deviceId, String sessionId, String keyword, Location location,
			Float radius, int pageNo) throws Exception {
		// radius is a boxed Float; when it is null, post leaves the field out of the request.
		return deals(METHOD_GET_DEALS_BY_SEARCH, location, "deviceId", deviceId, "sessionId", sessionId,
				"keyword", keyword, "radius", radius, "pageNo", pageNo);
	}

	public ArrayList<Deal> getAllDeals(String deviceId, String sessionId, Location location, float radius,
			int categoryId, int subCategoryId, int pageNo) throws Exception {
		return deals(METHOD_GET_ALL_DEALS, location, "deviceId", deviceId, "sessionId", sessionId, "radius", radius,
				"categoryId", categoryId, "subCategoryId", subCategoryId, "pageNo", pageNo);
	}

	/**
	 * One Category per top-level category with its deal count; the first carries the recommended
	 * radius. A single Category with id -2 stands for a lost connection.
	 */
	public ArrayList<Category> getDealsPerCategory(Location location, float radius) throws Exception {
		ArrayList<Category> categories = new ArrayList<Category>();
		try {
			JSONObject reply = post(METHOD_GET_DEALS_PER_CATEGORY, location, "radius", radius);
			if (isTrue(reply)) {
				JSONArray list = reply.getJSONArray("categories");
				for (int i = 0; i < list.length(); i++) {
					Category category = toCategory(list.getJSONObject(i), "categoryId", "categoryName");
					category.setTotalDeals(list.getJSONObject(i).optInt("totalDeals"));
					categories.add(category);
				}
			}
			if (categories.isEmpty()) {
				// An id -1 entry with no name when the server lists no categories, so a first
				// entry exists to hold the recommended radius.
				categories.add(toCategory(new JSONObject().put("categoryId", -1), "categoryId", "categoryName"));
			}
			// Falls back to the requested radius when the reply has no recommendedRadius, e.g.
			// asking with 5 stores 5.
			categories.get(0).setRecommendedRadius((float) reply.optDouble("recommendedRadius", radius));
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getDealsPerCategory", e.getMessage());
			categories.clear();
			// Replaces any partly parsed categories with the single -2 entry.
			categories.add(toCategory(new JSONObject().put("categoryId", -2), "categoryId", "categoryName"));
		}
		return categories;
	}

	public ArrayList<Deal> loadDealsByLocation(String deviceId, String sessionId, int locationId, int catID,
			int subCatID, int pageNo) throws Exception {
		return deals(METHOD_LOAD_DEALS_BY_LOCATION, null, "deviceId", deviceId, "sessionId", sessionId,
				"locationId", locationId, "categoryId", catID, "subCategoryId", subCatID, "pageNo", pageNo);
	}

	public ArrayList<Deal> loadDealsByLocations(String deviceId, String sessionId,
			ArrayList<DealLocation> dealLocations, Location location, int catID, int subCatID, int pageNo)
			throws Exception {
		// Comma-separated ids, e.g. locations 4, 9 and 12 give "4,9,12"; an empty list sends "".
		StringBuilder ids = new StringBuilder();
		for (DealLocation dealLocation : dealLocations) {
			ids.append(ids.length() > 0 ? "," : "").append(dealLocation.getLocationId());
		}
		// post turns the StringBuilder into text through String.valueOf.
		return deals(METHOD_LOAD_DEALS_BY_LOCATIONS, location, "deviceId", deviceId, "sessionId", sessionId,
				"locationIds", ids, "categoryId", catID, "subCategoryId", subCatID, "pageNo", pageNo);
	}

	/**
	 * The page of reviews, each carrying the location's total; empty when there are none.
	 */
	public ArrayList<Review> getAllReviewsByLocId(String deviceId, String sessionId, int locationId, int pageNo)
			throws Exception {
		ArrayList<Review> reviews = new ArrayList<Review>();
		// Not inside a try, so a failed request or an unparsable reply throws to the caller
		// instead of giving a sentinel.
		JSONObject reply = post(METHOD_GET_REVIEWS, null, "deviceId", deviceId, "sessionId", sessionId,
				"locationId", locationId, "pageNo", pageNo);
		if (isTrue(reply)) {
			JSONArray list = reply.getJSONArray("reviews");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Review review = new Review();
				review.setUserName(text(item, "userName"));
				review.setDescription(text(item, "description"));
				review.setDate(text(item, "date"));
				// Read from the reply, not the item, so every review of the page carries the same
				// total.
				review.setTotalReviews(reply.optInt("totalReviews"));
				reviews.add(review);
			}
		}
		return reviews;
	}

	/**
	 * The callers pass the entity (a store location, type 1, or a deal, type 2), the user and the
	 * review text.
	 */
	public boolean addReview(String deviceId, String sessionId, int entityId, int entityType, int userId,
			String userName, String description) throws Exception {
		// Only the status comes back; the server's msg is dropped.
		return isTrue(post(METHOD_ADD_REVIEW, null, "deviceId", deviceId, "sessionId", sessionId,
				"entityId", entityId, "entityType", entityType, "userId", userId, "userName", userName,
				"description", description));
	}

	/**
	 * The callers pass the device and session ids first; name, e-mail and password come in the
	 * user.
	 */
	public User saveNewUsr(String deviceId, String sessionId, User user, int registrationMode) throws Exception {
		return user(METHOD_REGISTER_USER, "deviceId", deviceId, "sessionId", sessionId,
				"firstName", user.getFirstName(), "lastName", user.getLastName(), "email", user.getEmail(),
				"password", user.getPassword(), "registrationMode", registrationMode);
	}

	/** The callers pass the account's e-mail and the new password. */
	public User resetPassword(String email, String newPassword) throws Exception {
		return user(METHOD_RESET_PASSWORD, "email", email, "password", newPassword);
	}

	public User loginUser(String username, String password) throws Exception {
		// The user name is sent in the "email" field.
		return user(METHOD_LOGIN_USER, "email", username, "password", password);
	}

	/** Empty when nothing matches or the request fails. */
	public ArrayList<SearchSuggestion> getSearchSuggestions(Location location, float radius, String word)
			throws Exception {
		ArrayList<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
		try {
			JSONObject reply = post(METHOD_GET_SEARCH_SUGGESTIONS, location, "radius", radius, "keyword", word);
			// A refused request gives an empty array, so the result is no suggestions rather than
			// a sentinel.
			JSONArray list = isTrue(reply) ? reply.getJSONArray("suggestions") : new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				SearchSuggestion suggestion = new SearchSuggestion();
				suggestion.setTitle(text(list.getJSONObject(i), "title"));
				suggestions.add(suggestion);
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getSearchSuggestions", e.getMessage());
		}
		return suggestions;
	}

	/**
	 * The callers pass the entity, its store location, the entity type (1 a store location, 2 a
	 * deal), the user and 1 for like or 0 for dislike.
	 */
	public LikeDislike saveLikeDislike(String deviceId, String sessionId, int entityId, int locationId,
			int entityType, int userId, int isLike) throws Exception {
		JSONObject reply = post(METHOD_SAVE_LIKE_DISLIKE, null, "deviceId", deviceId, "sessionId", sessionId,
				"entityId", entityId, "locationId", locationId, "entityType", entityType, "userId", userId,
				"isLike", isLike);
		// A refusal throws with the server's message, unlike the list methods.
		if (!isTrue(reply)) {
			throw new Exception(reply.optString("msg"));
		}
		LikeDislike likeDislike = new LikeDislike();
		return likeDislike;
	}

	/**
	 * A page of deals; a first deal with id -1 holds the server's message when there are none, one
	 * with id -2 an error.
	 */
	private ArrayList<Deal> deals(String method, Location location, Object... fields) {
		ArrayList<Deal> deals = new ArrayList<Deal>();
		try {
			// A null location sends no lat/lng.
			JSONObject reply = post(method, location, fields);
			if (isTrue(reply)) {
				JSONArray list = reply.getJSONArray("deals");
				for (int i = 0; i < list.length(); i++) {
					deals.add(toDeal(list.getJSONObject(i)));
				}
			}
			if (deals.isEmpty()) {
				deals.add(dealSentinel(-1, reply.optString("msg")));
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, method, e.getMessage());
			// Drops deals parsed before the failure so the -2 entry stands alone.
			deals.clear();
			deals.add(dealSentinel(-2, CONNECTION_LOST));
		}
		return deals;
	}

	/**
	 * The account from the reply with the status set. On a refusal the server's message is put in
	 * the first name, which the screens show; a failed request gives user id -2 with the message.
	 */
	private User user(String method, Object... fields) {
		User user = new User();
		try {
			JSONObject reply = post(method, null, fields);
			// getString throws when the reply has no status, which leads to the catch and the -2
			// user.
			user.setStatus(reply.getString("status"));
			if (isTrue(reply)) {
				// getInt makes userId required on success; without it the catch applies.
				user.setUserId(reply.getInt("userId"));
				user.setFirstName(text(reply, "firstName"));
				user.setLastName(text(reply, "lastName"));
				user.setEmail(text(reply, "email"));
				// 0 when the field is missing.
				user.setIsSubscribed(reply.optInt("isSubscribed"));
			} else {
				user.setFirstName(reply.optString("msg"));
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, method, e.getMessage());
			user.setStatus("false");
			user.setUserId(-2);
			user.setFirstName(CONNECTION_LOST);
		}
		return user;
	}

	/**
	 * Posts the name/value fields (and lat/lng when a location is given) and returns the JSON
	 * reply.
	 */
	private JSONObject post(String method, Location location, Object... fields) throws Exception {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (location != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
		}
		// Fields alternate name and value, and the i + 1 bound drops an odd trailing name. Null
		// values are skipped, so the server sees the field as absent rather than receiving the
		// text "null".
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				nameValuePairs.add(new BasicNameValuePair((String) fields[i], String.valueOf(fields[i + 1])));
			}
		}
		HttpPost httppost = new HttpPost(DealsLocatorSettings.SERVER_IP + DealsLocatorSettings.ANDROID_REQUEST_URL
				+ method);
		// UTF-8 keeps non-ASCII names and review text intact in the form body.
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		// The connect and read timeouts both use CONNECTION_TIME_OUT, and a timeout throws to the
		// caller of post.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DealsLocatorSettings.CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, DealsLocatorSettings.CONNECTION_TIME_OUT);
		// A new client is built for each request, so calls share no connection state.
		HttpResponse httpResponce = new DefaultHttpClient(params).execute(httppost);
		String result = EntityUtils.toString(httpResponce.getEntity(), "UTF-8");
		// The full reply text goes to logInfo before parsing.
		ErrorLogger.logInfo(TAG, method, result);
		// Throws when the body is not a JSON object; deals, user and the other catching methods
		// handle this like any other failure.
		return new JSONObject(result);
	}

	private static boolean isTrue(JSONObject reply) {
		// The comparison ignores case, so "TRUE" passes, while a missing status gives "" and
		// fails.
		return reply.optString("status").equalsIgnoreCase("true");
	}

	/** The field's text, with a missing field or JSON null as "". */
	private static String text(JSONObject item, String name) {
		// isNull covers both a missing key and JSON null, which optString would otherwise turn
		// into the text "null".
		return item.isNull(name) ? "" : item.optString(name);
	}

	/** A server path gets SERVER_IP in front; full URLs and "" stay as they are. */
	private static String image(JSONObject item, String name) {
		String path = text(item, name);
		// E.g. "uploads/a.jpg" becomes SERVER_IP + "uploads/a.jpg", while any value starting with
		// "http", including "https", is kept.
		return path.length() == 0 || path.startsWith("http") ? path : DealsLocatorSettings.SERVER_IP + path;
	}

	private static Category toCategory(JSONObject item, String id, String name) {
		Category category = new Category();
		// optInt gives 0 when the id field is missing.
		category.setCategoryID(item.optInt(id));
		// The name is set only when present, so an absent name leaves the Category's initial name
		// untouched.
		if (text(item, name).length() > 0) {
			category.setCategoryName(text(item, name));
		}
		return category;
	}

	private static Deal dealSentinel(int id, String message) {
		Deal deal = new Deal();
		deal.setDealId(id);
		deal.setDealDescription(message);
		return deal;
	}

	private static DealLocation locationSentinel(int id, String message) {
		DealLocation location = new DealLocation();
		location.setLocationId(id);
		location.setLocationName(message);
		// The sentinel gets an empty Category rather than none.
		location.setCategory(new Category());
		return location;
	}

	private static Deal toDeal(JSONObject item) throws Exception {
		Deal deal = new Deal();
		// getInt makes dealId required; a deal without one throws, and the whole page becomes the
		// -2 entry.
		deal.setDealId(item.getInt("dealId"));
		deal.setDealDescription(text(item, "dealDescription"));
		deal.setDealAvailableOn(text(item, "dealAvailableOn"));
		deal.setImageUrl(image(item, "imageUrl"));
		deal.setImageUrl1(image(item, "imageUrl1"));
		deal.setImageUrl2(image(item, "imageUrl2"));
		deal.setStartDate(text(item, "startDate"));
		deal.setEndDate(text(item, "endDate"));
		deal.setLikes(item.optInt("likes"));
		deal.setDislikes(item.optInt("dislikes"));
		// Defaults to -1 rather than 0 when the reply has no likeState.
		deal.setLikeState(item.optInt("likeState", -1));
		// The category and subcategory are read from the deal's own fields under different keys.
		deal.setCategory(toCategory(item, "categoryId", "categoryName"));
		deal.setSubCategory(toCategory(item, "subCategoryId", "subCategoryName"));
		// dealLocation is optional; without it the deal gets no location.
		if (item.optJSONObject("dealLocation") != null) {
			deal.setDealLocation(toLocation(item.getJSONObject("dealLocation")));
		}
		return deal;
	}

	private static DealLocation toLocation(JSONObject item) throws Exception {
		DealLocation location = new DealLocation();
		// locationId is required like dealId, so one bad location turns the whole list into the -2
		// entry.
		location.setLocationId(item.getInt("locationId"));
		location.setBrandName(text(item, "brandName"));
		location.setLocationName(text(item, "locationName"));
		location.setLocationAddress(text(item, "locationAddress"));
		location.setLocality(text(item, "locality"));
		// Missing coordinates and distance become 0.
		location.setLatitude(item.optDouble("latitude", 0));
		location.setLongitude(item.optDouble("longitude", 0));
		location.setDistance(item.optDouble("distance", 0));
		location.setContactPersonName(text(item, "contactPersonName"));
		location.setContactNumber1(text(item, "contactNumber1"));
		location.setContactNumber2(text(item, "contactNumber2"));
		location.setLocationImageUrl(image(item, "locationImageUrl"));
		location.setDealCounts(item.optInt("dealCount"));
		location.setReviewCounts(item.optInt("reviewCount"));
		location.setCategory(toCategory(item, "categoryId", "categoryName"));
		return location;
	}
}
