/**
 * The replacement backend's calls for the deals and account data path (part of the small working
 * replacement in BackendServer): device registration, sessions and user actions, deals and store
 * locations around a point, search and suggestions, reviews, likes, e-mail accounts, and the
 * Google-shaped Places autocomplete/details and reverse geocoding answers.
 *
 * Paging follows the callers: pageNo 0 is the first page, later pages send the number of items
 * held + 1 (so the start is pageNo - 1), -1 means all; pages hold PAGE items. Category and
 * sub-category id 0 mean all. Entity types: 1 is a store location, 2 a deal.
 */
package backend;

import static backend.BackendServer.store;

import backend.BackendServer.Fail;
import backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsCalls {
	public static final int PAGE = 10;
	/** Fewer deals than this around a point count as "few" for the recommended radius. */
	static final int FEW_DEALS = 3;
	/** The radii the recommended radius is chosen from, in km. */
	static final int[] RADII = { 2, 5, 10, 20, 50 };
	static final int ENTITY_LOCATION = 1, ENTITY_DEAL = 2;

	static void register() {
		BackendServer.register("registerAndroidUser", DealsCalls::registerAndroidUser);
		BackendServer.register("updateDeviceLocation", DealsCalls::updateDeviceLocation);
		BackendServer.register("createUserSession", DealsCalls::createUserSession);
		BackendServer.register("saveUserAction", DealsCalls::saveUserAction);
		BackendServer.register("getDealsPerCategory", DealsCalls::getDealsPerCategory);
		BackendServer.register("getAllDeals", DealsCalls::getAllDeals);
		BackendServer.register("getStoreLocations", DealsCalls::getStoreLocations);
		BackendServer.register("getDealsBySearch", DealsCalls::getDealsBySearch);
		BackendServer.register("getDealsByLocation", DealsCalls::getDealsByLocation);
		BackendServer.register("getDealsByLocations", DealsCalls::getDealsByLocations);
		BackendServer.register("getSearchSuggestions", DealsCalls::getSearchSuggestions);
		BackendServer.register("getAllReviewsByLocId", DealsCalls::getAllReviewsByLocId);
		BackendServer.register("addReview", DealsCalls::addReview);
		BackendServer.register("saveLikeDislike", DealsCalls::saveLikeDislike);
		BackendServer.register("registerUser", DealsCalls::registerUser);
		BackendServer.register("loginUser", DealsCalls::loginUser);
		BackendServer.register("resetPassword", DealsCalls::resetPassword);
		BackendServer.register("/maps/api/place/autocomplete/json", DealsCalls::placesAutocomplete);
		BackendServer.register("/maps/api/place/details/json", DealsCalls::placeDetails);
		BackendServer.register("/maps/api/geocode/json", DealsCalls::reverseGeocode);
	}

	// ---- device, session, actions

	static Object registerAndroidUser(Request r) throws Exception {
		JSONObject device = device(r.require("deviceId"));
		for (String field : new String[] { "modelNumber", "androidVersion", "manufacturerName", "email",
				"source", "dealchaatVersion", "utm_source", "utmMedium", "utm_term", "utmContent", "utmCampaign" }) {
			if (r.params.containsKey(field)) {
				device.put(field, r.get(field));
			}
		}
		// A later call without a push id (sent as "" or "null") keeps the id already registered.
		String registrationId = r.get("registrationId");
		if (registrationId.length() > 0 && !registrationId.equals("null")) {
			device.put("registrationId", registrationId);
		}
		return new JSONObject().put("msg", "Device registered");
	}

	static JSONObject device(String deviceId) throws Exception {
		JSONObject device = store().findBy("devices", "deviceId", deviceId);
		return device != null ? device : store().insert("devices", new JSONObject().put("deviceId", deviceId));
	}

	static Object updateDeviceLocation(Request r) throws Exception {
		JSONObject device = device(r.require("deviceId"));
		device.put("lat", Double.parseDouble(r.require("lat"))).put("lng", Double.parseDouble(r.require("lng")));
		return new JSONObject().put("msg", "Location updated");
	}

	static Object createUserSession(Request r) throws Exception {
		String deviceId = r.require("deviceId");
		device(deviceId);
		JSONObject session = store().insert("sessions", new JSONObject().put("deviceId", deviceId)
				.put("lat", r.getDouble("lat", 0)).put("lng", r.getDouble("lng", 0))
				.put("started", System.currentTimeMillis()));
		return new JSONObject().put("sessionId", String.valueOf(session.getInt("id")));
	}

	/** The session named by the request, which must belong to its device. */
	static JSONObject session(Request r) throws Fail {
		JSONObject session = store().find("sessions", r.getInt("sessionId", 0));
		if (session == null || !session.optString("deviceId").equals(r.get("deviceId"))) {
			throw new Fail("Unknown session");
		}
		return session;
	}

	static Object saveUserAction(Request r) throws Exception {
		session(r);
		store().insert("actions", new JSONObject().put("deviceId", r.get("deviceId"))
				.put("sessionId", r.getInt("sessionId", 0)).put("dealId", r.getInt("dealId", 0))
				.put("locationId", r.getInt("locationId", 0)).put("action", r.require("action"))
				.put("shortUrl", r.get("shortUrl")));
		return new JSONObject().put("msg", "Action saved");
	}

	// ---- deals and locations

	/** The point and radius of a request; without lat/lng every place counts, at distance 0. */
	static class Around {
		final boolean known;
		final double lat, lng, radius;

		Around(Request r) {
			known = r.params.containsKey("lat") && r.params.containsKey("lng");
			lat = r.getDouble("lat", 0);
			lng = r.getDouble("lng", 0);
			radius = r.getDouble("radius", -1);
		}

		double km(JSONObject location) {
			return known ? Store.km(lat, lng, location.optDouble("lat"), location.optDouble("lng")) : 0;
		}

		boolean holds(JSONObject location) {
			return !known || radius < 0 || km(location) <= radius;
		}
	}

	static boolean inCategory(JSONObject row, int categoryId, int subCategoryId) {
		return (categoryId <= 0 || row.optInt("categoryId") == categoryId)
				&& (subCategoryId <= 0 || row.optInt("subCategoryId") == subCategoryId);
	}

	/** Deals whose store is within the area and that pass the category filter, nearest first. */
	static List<JSONObject> dealsAround(Around around, int categoryId, int subCategoryId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : store().table("deals")) {
			JSONObject location = store().find("locations", deal.optInt("locationId"));
			if (location != null && around.holds(location) && inCategory(deal, categoryId, subCategoryId)) {
				found.add(deal);
			}
		}
		sortByDistance(found, around, true);
		return found;
	}

	static void sortByDistance(List<JSONObject> rows, final Around around, final boolean deals) {
		Collections.sort(rows, (a, b) -> {
			int c = Double.compare(around.km(deals ? store().find("locations", a.optInt("locationId")) : a),
					around.km(deals ? store().find("locations", b.optInt("locationId")) : b));
			return c != 0 ? c : a.optInt("id") - b.optInt("id");
		});
	}

	/** One page as the callers count it, or a Fail with the message when it is empty. */
	static List<JSONObject> page(List<JSONObject> rows, int pageNo, String none) throws Fail {
		int start = pageNo < 0 ? 0 : Math.max(pageNo - 1, 0);
		int end = pageNo < 0 ? rows.size() : Math.min(rows.size(), start + PAGE);
		if (start >= end) {
			throw new Fail(none);
		}
		return rows.subList(start, end);
	}

	static String categoryName(int id) {
		JSONObject category = store().find("categories", id);
		return category == null ? "" : category.optString("name");
	}

	static int count(String table, String field, int value, int entityType, String extra, int extraValue) {
		int n = 0;
		for (JSONObject row : store().table(table)) {
			if (row.optInt(field) == value && (entityType == 0 || row.optInt("entityType") == entityType)
					&& (extra == null || row.optInt(extra) == extraValue)) {
				n++;
			}
		}
		return n;
	}

	static JSONObject locationJson(JSONObject l, Around around) throws Exception {
		JSONObject merchant = store().find("merchants", l.optInt("merchantId"));
		return new JSONObject().put("locationId", l.getInt("id"))
				.put("brandName", merchant == null ? "" : merchant.optString("name"))
				.put("locationName", l.optString("name")).put("locationAddress", l.optString("address"))
				.put("locality", l.optString("locality")).put("latitude", l.optDouble("lat"))
				.put("longitude", l.optDouble("lng")).put("distance", around.km(l))
				.put("contactPersonName", merchant == null ? "" : merchant.optString("contactPerson"))
				.put("contactNumber1", l.optString("phone")).put("contactNumber2", l.optString("phone2"))
				.put("locationImageUrl", l.optString("image"))
				.put("categoryId", l.optInt("categoryId")).put("categoryName", categoryName(l.optInt("categoryId")))
				.put("subCategoryId", l.optInt("subCategoryId"))
				.put("subCategoryName", categoryName(l.optInt("subCategoryId")))
				.put("dealCount", count("deals", "locationId", l.getInt("id"), 0, null, 0))
				.put("reviewCount", count("reviews", "entityId", l.getInt("id"), ENTITY_LOCATION, null, 0));
	}

	static JSONObject dealJson(JSONObject d, Around around, String deviceId) throws Exception {
		int id = d.getInt("id");
		JSONObject like = likeOf(ENTITY_DEAL, id, deviceId);
		return new JSONObject().put("dealId", id).put("dealDescription", d.optString("description"))
				.put("dealAvailableOn", d.optString("availableOn")).put("imageUrl", d.optString("image"))
				.put("imageUrl1", d.optString("image1")).put("imageUrl2", d.optString("image2"))
				.put("startDate", d.optString("startDate")).put("endDate", d.optString("endDate"))
				.put("likes", count("likes", "entityId", id, ENTITY_DEAL, "isLike", 1))
				.put("dislikes", count("likes", "entityId", id, ENTITY_DEAL, "isLike", 0))
				.put("likeState", like == null ? -1 : like.optInt("isLike"))
				.put("categoryId", d.optInt("categoryId")).put("categoryName", categoryName(d.optInt("categoryId")))
				.put("subCategoryId", d.optInt("subCategoryId"))
				.put("subCategoryName", categoryName(d.optInt("subCategoryId")))
				.put("dealLocation", locationJson(store().find("locations", d.optInt("locationId")), around));
	}

	static JSONObject deals(List<JSONObject> rows, Around around, Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject deal : rows) {
			list.put(dealJson(deal, around, r.get("deviceId")));
		}
		return new JSONObject().put("deals", list);
	}

	static Object getDealsPerCategory(Request r) throws Exception {
		Around around = new Around(r);
		JSONArray categories = new JSONArray();
		int total = 0;
		for (JSONObject c : store().table("categories")) {
			if (c.optInt("parentId") == 0) {
				int n = dealsAround(around, c.getInt("id"), 0).size();
				total += n;
				categories.put(new JSONObject().put("categoryId", c.getInt("id"))
						.put("categoryName", c.optString("name")).put("totalDeals", n));
			}
		}
		return new JSONObject().put("categories", categories).put("totalDeals", total)
				.put("recommendedRadius", recommendedRadius(around, total));
	}

	/**
	 * The radius itself when enough deals lie within it; else the smallest larger radius that holds
	 * enough; else 0, which tells the user to change the location.
	 */
	static double recommendedRadius(Around around, int total) {
		if (total >= FEW_DEALS || !around.known) {
			return around.radius;
		}
		for (int radius : RADII) {
			if (radius > around.radius) {
				int n = 0;
				for (JSONObject location : store().table("locations")) {
					if (Store.km(around.lat, around.lng, location.optDouble("lat"), location.optDouble("lng")) <= radius) {
						n += count("deals", "locationId", location.optInt("id"), 0, null, 0);
					}
				}
				if (n >= FEW_DEALS) {
					return radius;
				}
			}
		}
		return 0;
	}

	static Object getAllDeals(Request r) throws Exception {
		Around around = new Around(r);
		List<JSONObject> found = dealsAround(around, r.getInt("categoryId", 0), r.getInt("subCategoryId", 0));
		int pageNo = r.getInt("pageNo", 0);
		return deals(page(found, pageNo, pageNo > 0 ? "No more deals." : "No deals found in this area."), around, r);
	}

	static Object getStoreLocations(Request r) throws Exception {
		Around around = new Around(r);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject location : store().table("locations")) {
			if (around.holds(location) && inCategory(location, r.getInt("categoryId", 0), r.getInt("subCategoryId", 0))) {
				found.add(location);
			}
		}
		sortByDistance(found, around, false);
		int pageNo = r.getInt("pageNo", 0);
		JSONArray list = new JSONArray();
		for (JSONObject location : page(found, pageNo, pageNo > 0 ? "No more places." : "No places found in this area.")) {
			list.put(locationJson(location, around));
		}
		return new JSONObject().put("locations", list);
	}

	/** The text a keyword is matched against: the deal, its store, brand and categories. */
	static String searchText(JSONObject deal) {
		JSONObject location = store().find("locations", deal.optInt("locationId"));
		JSONObject merchant = store().find("merchants", location.optInt("merchantId"));
		return (deal.optString("description") + " " + location.optString("name") + " "
				+ location.optString("locality") + " " + (merchant == null ? "" : merchant.optString("name")) + " "
				+ categoryName(deal.optInt("categoryId")) + " " + categoryName(deal.optInt("subCategoryId")))
				.toLowerCase(Locale.US);
	}

	static Object getDealsBySearch(Request r) throws Exception {
		String keyword = r.require("keyword");
		Around around = new Around(r);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : dealsAround(around, 0, 0)) {
			boolean all = true;
			for (String word : keyword.toLowerCase(Locale.US).split("\\s+")) {
				all &= searchText(deal).contains(word);
			}
			if (all) {
				found.add(deal);
			}
		}
		int pageNo = r.getInt("pageNo", 0);
		return deals(page(found, pageNo, pageNo > 0 ? "No more deals for '" + keyword + "'."
				: "No deals found for '" + keyword + "'."), around, r);
	}

	static Object getDealsByLocation(Request r) throws Exception {
		return dealsAt(r, String.valueOf(r.getInt("locationId", 0)));
	}

	static Object getDealsByLocations(Request r) throws Exception {
		return dealsAt(r, r.get("locationIds"));
	}

	static Object dealsAt(Request r, String locationIds) throws Exception {
		Around around = new Around(r);
		List<String> ids = java.util.Arrays.asList(locationIds.split("\\s*,\\s*"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : store().table("deals")) {
			if (ids.contains(String.valueOf(deal.optInt("locationId")))
					&& inCategory(deal, r.getInt("categoryId", 0), r.getInt("subCategoryId", 0))) {
				found.add(deal);
			}
		}
		sortByDistance(found, around, true);
		int pageNo = r.getInt("pageNo", 0);
		return deals(page(found, pageNo, pageNo > 0 ? "No more deals at this place."
				: "No deals at this place right now."), around, r);
	}

	/**
	 * Brand, store and category names of the deals around, one word of which begins with the typed
	 * word, with the ids of their deals; at most PAGE, in alphabetical order.
	 */
	static Object getSearchSuggestions(Request r) throws Exception {
		String word = r.get("keyword").toLowerCase(Locale.US);
		TreeMap<String, JSONArray> titles = new TreeMap<String, JSONArray>(String.CASE_INSENSITIVE_ORDER);
		for (JSONObject deal : word.length() == 0 ? new ArrayList<JSONObject>() : dealsAround(new Around(r), 0, 0)) {
			JSONObject location = store().find("locations", deal.optInt("locationId"));
			JSONObject merchant = store().find("merchants", location.optInt("merchantId"));
			for (String title : new String[] { merchant == null ? "" : merchant.optString("name"),
					location.optString("name"), categoryName(deal.optInt("subCategoryId")),
					categoryName(deal.optInt("categoryId")) }) {
				if ((" " + title.toLowerCase(Locale.US)).contains(" " + word)) {
					if (!titles.containsKey(title)) {
						titles.put(title, new JSONArray());
					}
					titles.get(title).put(deal.getInt("id"));
				}
			}
		}
		JSONArray suggestions = new JSONArray();
		for (String title : titles.keySet()) {
			if (suggestions.length() < PAGE) {
				suggestions.put(new JSONObject().put("title", title).put("dealIds", titles.get(title)));
			}
		}
		return new JSONObject().put("suggestions", suggestions);
	}

	// ---- reviews and likes

	/** Newest first; the callers send 0 and then the index of the last review they hold. */
	static Object getAllReviewsByLocId(Request r) throws Exception {
		int locationId = r.getInt("locationId", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject review : store().table("reviews")) {
			if (review.optInt("entityType") == ENTITY_LOCATION && review.optInt("entityId") == locationId) {
				found.add(0, review);
			}
		}
		int pageNo = r.getInt("pageNo", 0);
		int start = pageNo <= 0 ? 0 : pageNo + 1;
		JSONArray list = new JSONArray();
		for (int i = start; i < Math.min(found.size(), start + PAGE); i++) {
			JSONObject review = found.get(i);
			list.put(new JSONObject().put("reviewId", review.getInt("id")).put("userId", review.optInt("userId"))
					.put("userName", review.optString("userName")).put("description", review.optString("description"))
					.put("date", review.optString("date")));
		}
		return new JSONObject().put("totalReviews", found.size()).put("reviews", list);
	}

	static Object addReview(Request r) throws Exception {
		int entityType = r.getInt("entityType", 0);
		int entityId = r.getInt("entityId", 0);
		if (store().find(entityType == ENTITY_DEAL ? "deals" : "locations", entityId) == null) {
			throw new Fail("Nothing to review");
		}
		store().insert("reviews", new JSONObject().put("entityId", entityId).put("entityType", entityType)
				.put("userId", r.getInt("userId", 0)).put("userName", r.get("userName"))
				.put("description", r.require("description")).put("deviceId", r.get("deviceId"))
				.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date())));
		return new JSONObject().put("msg", "Review added");
	}

	static JSONObject likeOf(int entityType, int entityId, String deviceId) {
		for (JSONObject like : store().table("likes")) {
			if (like.optInt("entityType") == entityType && like.optInt("entityId") == entityId
					&& like.optString("deviceId").equals(deviceId)) {
				return like;
			}
		}
		return null;
	}

	/** One vote per device and entity: a new vote replaces the device's earlier one. */
	static Object saveLikeDislike(Request r) throws Exception {
		int entityType = r.getInt("entityType", 0);
		int entityId = r.getInt("entityId", 0);
		String deviceId = r.require("deviceId");
		if (store().find(entityType == ENTITY_DEAL ? "deals" : "locations", entityId) == null) {
			throw new Fail("Nothing to like");
		}
		JSONObject like = likeOf(entityType, entityId, deviceId);
		if (like == null) {
			like = store().insert("likes", new JSONObject().put("entityType", entityType).put("entityId", entityId)
					.put("deviceId", deviceId).put("locationId", r.getInt("locationId", 0)));
		}
		like.put("isLike", r.getInt("isLike", 1) == 1 ? 1 : 0).put("userId", r.getInt("userId", 0));
		return new JSONObject().put("entityId", entityId).put("entityType", entityType)
				.put("likes", count("likes", "entityId", entityId, entityType, "isLike", 1))
				.put("dislikes", count("likes", "entityId", entityId, entityType, "isLike", 0))
				.put("likeState", like.getInt("isLike"));
	}

	// ---- accounts

	static JSONObject userJson(JSONObject user, String msg) throws Exception {
		return new JSONObject().put("msg", msg).put("userId", user.getInt("id"))
				.put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName"))
				.put("email", user.optString("email")).put("isSubscribed", user.optInt("isSubscribed"));
	}

	/**
	 * Signs up a new e-mail account; a registration through a social account (any mode other than
	 * e-mail sign-up) of an e-mail already known returns that account.
	 */
	static Object registerUser(Request r) throws Exception {
		String email = r.require("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("Please enter a valid e-mail address");
		}
		JSONObject user = store().findBy("users", "email", email);
		boolean signUp = r.getInt("registrationMode", 0)
				== com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants.REGISTRATION_MODE_THROUGH_SIGNUP;
		if (user != null && signUp) {
			throw new Fail("Email already registered");
		}
		if (user == null) {
			user = store().insert("users", new JSONObject().put("firstName", r.get("firstName"))
					.put("lastName", r.get("lastName")).put("email", email).put("password", r.require("password"))
					.put("isSubscribed", 0).put("registrationMode", r.getInt("registrationMode", 0))
					.put("deviceId", r.get("deviceId")));
		}
		return userJson(user, "Registered");
	}

	static Object loginUser(Request r) throws Exception {
		JSONObject user = store().findBy("users", "email", r.get("email"));
		if (user == null || !user.optString("password").equals(r.get("password"))) {
			throw new Fail("Invalid e-mail or password");
		}
		return userJson(user, "Logged in");
	}

	static Object resetPassword(Request r) throws Exception {
		JSONObject user = store().findBy("users", "email", r.get("email"));
		if (user == null) {
			throw new Fail("No account with this e-mail address");
		}
		user.put("password", r.require("password"));
		return userJson(user, "Password changed");
	}

	// ---- Google-shaped place search and reverse geocoding

	static Object placesAutocomplete(Request r) throws Exception {
		String input = r.get("input").toLowerCase(Locale.US);
		String[] at = r.get("location").split(",");
		double lat = at.length == 2 ? Double.parseDouble(at[0]) : 0;
		double lng = at.length == 2 ? Double.parseDouble(at[1]) : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject place : store().table("places")) {
			// Unlike the Google Places Autocomplete service, which searches Google's own place
			// data, this stub suggests only rows of its own "places" table in which some word of
			// the description begins with the input. For example, "mar" matches "Main Market,
			// Delhi" but not "Summary Road". When "location" holds two comma-separated numbers,
			// the matches are sorted nearest first; otherwise they keep table order.
			if (input.length() > 0 && (" " + place.optString("description").toLowerCase(Locale.US)).contains(" " + input)) {
				found.add(place);
			}
		}
		if (at.length == 2) {
			nearestFirst(found, lat, lng);
		}
		JSONArray predictions = new JSONArray();
		for (JSONObject place : found) {
			predictions.put(new JSONObject().put("description", place.optString("description"))
					.put("reference", place.optString("reference")).put("id", String.valueOf(place.optInt("id"))));
		}
		return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("predictions", predictions);
	}

	static void nearestFirst(List<JSONObject> places, double lat, double lng) {
		Collections.sort(places, (a, b) -> Double.compare(Store.km(lat, lng, a.optDouble("lat"), a.optDouble("lng")),
				Store.km(lat, lng, b.optDouble("lat"), b.optDouble("lng"))));
	}

	static JSONObject placeJson(JSONObject place) throws Exception {
		JSONArray components = new JSONArray();
		String[] parts = place.optString("description").split(",\\s*");
		String[] types = { "route", "sublocality", "locality", "country" };
		// Unlike Google, which types each address component from its own address data, this stub
		// splits the description at commas and types the parts by position, so the last part is
		// always "country". For "Sector 5, Noida", the offset is 4 - 2 = 2, giving the types
		// locality and country. With five parts the offset is 0, so the fifth part is clamped to
		// country as well.
		for (int i = 0; i < parts.length; i++) {
			components.put(new JSONObject().put("long_name", parts[i]).put("short_name", parts[i])
					.put("types", new JSONArray().put(types[Math.min(i + Math.max(0, types.length - parts.length), types.length - 1)])));
		}
		return new JSONObject().put("formatted_address", place.optString("description"))
				.put("id", String.valueOf(place.optInt("id"))).put("reference", place.optString("reference"))
				.put("address_components", components)
				.put("geometry", new JSONObject().put("location",
						new JSONObject().put("lat", place.optDouble("lat")).put("lng", place.optDouble("lng"))));
	}

	static Object placeDetails(Request r) throws Exception {
		JSONObject place = store().findBy("places", "reference", r.get("reference"));
		return place == null ? new JSONObject().put("status", "NOT_FOUND")
				: new JSONObject().put("status", "OK").put("result", placeJson(place));
	}

	/** The known places within 50 km of "latlng", nearest first. */
	static Object reverseGeocode(Request r) throws Exception {
		String[] at = r.get("latlng").split(",");
		double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject place : store().table("places")) {
			// Unlike the Google Geocoding API, which looks up addresses for the point itself, this
			// stub answers only with stored places within 50 km of the point. A point with no
			// stored place that near gets ZERO_RESULTS.
			if (Store.km(lat, lng, place.optDouble("lat"), place.optDouble("lng")) <= 50) {
				found.add(place);
			}
		}
		nearestFirst(found, lat, lng);
		JSONArray results = new JSONArray();
		for (JSONObject place : found) {
			results.put(placeJson(place));
		}
		return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
	}
}
