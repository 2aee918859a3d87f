/*
 * Turns a push's merchant list into Promo objects. It posts the JSONArray of org ids through
 * MerchantDao.post and maps each entry of the reply's "promos" array with toPromo. Failures are
 * caught and reported in the returned map instead of being thrown, so a caller always gets all
 * three keys.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.Location;
import com.ixlafen.android.dealchaat.models.Promo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the promos that a push names. The push payload is a JSON array of the merchants (org
 * ids) that have new promos.
 */
public class NotificationDAOImpl {

	private static final String TAG = NotificationDAOImpl.class.getSimpleName();
	/**
	 * Server method name that MerchantDao.post appends to the request URL.
	 */
	private String METHOD_GET_PROMOS = "getPromoDetailsByMerchants";

	/**
	 * Returns "responseCode" ("1" with promos, "0" without or on failure), "message" and "data"
	 * (the Promo list, each new).
	 */
	public HashMap<String, Object> getPromoDetailsByMerchants(JSONArray merchants) {
		HashMap<String, Object> response = new HashMap<String, Object>();
		ArrayList<Promo> promos = new ArrayList<Promo>();
		String message = "";
		try {
			// The array is sent as its JSON text in the "merchants" form field. A null array
			// leaves that field out.
			JSONObject jsnObj = MerchantDao.post(METHOD_GET_PROMOS, "merchants", merchants);
			message = jsnObj.optString("msg");
			JSONArray arr = jsnObj.optJSONArray("promos");
			// A reply without a "promos" array gives no promos and responseCode "0", not an error.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				promos.add(toPromo(arr.getJSONObject(i)));
			}
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "getPromoDetailsByMerchants", e.toString());
			// Promos mapped before an exception are kept, so responseCode can still be "1". In
			// that case the message is the exception's message, or "null" when it has none.
			message = String.valueOf(e.getMessage());
		}
		// responseCode depends only on whether any promo was mapped, not on the server's status.
		response.put("responseCode", promos.isEmpty() ? "0" : "1");
		response.put("message", message);
		response.put("data", promos);
		return response;
	}

	/**
	 * Only promoId is required; every other field falls back to 0 or "" when absent.
	 */
	private Promo toPromo(JSONObject obj) throws Exception {
		Promo promo = new Promo();
		promo.setPromoID(obj.getInt("promoId"));
		promo.setPromoCategoryID(obj.optInt("catId"));
		promo.setPromoCategory(obj.optString("category"));
		promo.setPromoSubCategoryID(obj.optInt("subCatId"));
		promo.setPromoSubCategory(obj.optString("subCategory"));
		promo.setPromoStartDate(obj.optString("startDate"));
		promo.setPromoEndDate(obj.optString("endDate"));
		promo.setPromoDesc(obj.optString("description"));
		promo.setOrganisationID(obj.optInt("orgId"));
		promo.setOrganisationName(obj.optString("orgName"));
		promo.setOrganisationLogo(obj.optString("logo"));
		promo.setOrganisationCode(obj.optString("orgCode"));
		promo.setMerchantID(obj.optInt("merchantId"));
		promo.setMerchantFirstName(obj.optString("merchantFirstName"));
		promo.setMerchantLastName(obj.optString("merchantLastName"));
		promo.setSubscriptionID(obj.optInt("subscriptionId"));
		promo.setSubscriptionValidity(obj.optString("subscriptionValidity"));
		promo.setCreationDate(obj.optString("creationDate"));
		promo.setNumbersOfLikes(obj.optInt("likes"));
		promo.setNumbersOfDisLikes(obj.optInt("dislikes"));
		// Flags the promo as new (1); PromoDAO stores this value in is_new.
		promo.setPromoAsNew(1);
		JSONArray images = obj.optJSONArray("images");
		// An empty or missing images array leaves the promo's image list as Promo sets it by
		// default.
		if (images != null && images.length() > 0) {
			ArrayList<String> urls = new ArrayList<String>();
			for (int i = 0; i < images.length(); i++) {
				urls.add(images.getString(i));
			}
			promo.setPromoImageUrl(urls);
		}
		JSONArray locations = obj.optJSONArray("locations");
		for (int i = 0; locations != null && i < locations.length(); i++) {
			JSONObject loc = locations.getJSONObject(i);
			Location location = new Location();
			location.setLocationID(loc.optInt("locationId"));
			location.setLatitude(loc.optString("latitude"));
			location.setLongitude(loc.optString("longitude"));
			location.setLocality(loc.optString("locality"));
			location.setStoreName(loc.optString("storeName"));
			location.setStoreAddress(loc.optString("storeAddress"));
			location.setContactNumber1(loc.optString("contactNumber1"));
			location.setContactNumber2(loc.optString("contactNumber2"));
			// Locations are appended to the promo's own list in reply order, with their
			// coordinates kept as strings.
			promo.getPromoLocations().add(location);
		}
		return promo;
	}
}
