/*
 * Sends the merchant dashboard's requests to the server's Android request endpoint. Most calls go
 * through the static post helpers, which send the fields as a UTF-8 form POST and parse the reply
 * body as a JSON object. The helpers take either alternating name/value varargs or a prebuilt
 * NameValuePair list. Success is signalled by a "status" of "true", and a "msg" usually comes with
 * it. toDeal maps reply entries into Deal, Category and DealLocation models, and dealPairs builds
 * the field set shared by posting and updating a deal. Image upload does not use the helpers: it
 * streams a file as the raw request body over HttpURLConnection.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server requests of the merchant dashboard: the merchant's subscription and deals, and posting,
 * updating and deleting a deal. Every call blocks, so it must run off the main thread.
 */
public class MerchantDao {

	/**
	 * Tag passed to ErrorLogger for every log line from this class.
	 */
	private static final String TAG = MerchantDao.class.getSimpleName();
	/**
	 * Each METHOD_ name is appended to SERVER_IP + ANDROID_REQUEST_URL to form the request URL.
	 */
	private String METHOD_GET_DASHBOARD = "getMerchantDashboard";
	private String METHOD_POST_DEAL = "postDeal";
	private String METHOD_UPDATE_DEAL = "updateDeal";
	private String METHOD_UPLOAD_DEAL_IMAGE = "uploadDealImage";
	private String METHOD_RENEW_SUBSCRIPTION = "renewSubscription";
	private String METHOD_DELETE_DEAL = "deleteDeal";

	/**
	 * Fetches the merchant's subscription and deals; a non-null organisation name subscribes a
	 * user who has no subscription yet. Keys: "status", "isAllowed" (Boolean), "subscription"
	 * and "deals" (dates as dd-MM-yyyy as the server keeps them, image
	 * URLs absolute).
	 */
	public HashMap<String, Object> getDashboardData(String deviceId, int sessionId, int userId, String orgName) throws Exception {
		// When orgName is null, the "orgName" field is not sent at all, because the varargs post
		// skips null values.
		JSONObject jsnObj = post(METHOD_GET_DASHBOARD, "deviceId", deviceId, "sessionId", sessionId, "userId", userId,
				"orgName", orgName);

		HashMap<String, Object> map = new HashMap<String, Object>();
		// "status" is compared case-insensitively with "true", so "TRUE" passes and "false" or "0"
		// fail. A reply without "status" throws from getString.
		boolean status = jsnObj.getString("status").equalsIgnoreCase("true");
		map.put("status", status);
		// On failure the map holds only "status", so callers must check it before reading the
		// other keys.
		if (!status) {
			ErrorLogger.logInfo(TAG, "getDashboardData", jsnObj.optString("msg"));
			return map;
		}
		map.put("isAllowed", jsnObj.getString("isAllowed").equalsIgnoreCase("true"));
		JSONObject sub = jsnObj.getJSONObject("subscription");
		Subscription subscription = new Subscription();
		subscription.setOrg_id(sub.getInt("orgId"));
		subscription.setSubscriptionId(sub.getInt("subscriptionId"));
		subscription.setOrganisationName(sub.getString("orgName"));
		subscription.setValidityStatus(sub.getString("validityStatus"));
		map.put("subscription", subscription);

		ArrayList<Deal> deals = new ArrayList<Deal>();
		// getJSONArray throws if "deals" is absent, so a successful reply must carry the array,
		// even if it is empty.
		JSONArray arr = jsnObj.getJSONArray("deals");
		for (int i = 0; i < arr.length(); i++) {
			deals.add(toDeal(arr.getJSONObject(i)));
		}
		map.put("deals", deals);
		return map;
	}

	/**
	 * Posts a new deal; returns its id, or 0 when the server refuses it or cannot be reached.
	 */
	public int postDealData(int orgId, int subscriptionId, int userId, Deal deal) {
		try {
			JSONObject jsnObj = post(METHOD_POST_DEAL, dealPairs(orgId, subscriptionId, userId, deal));
			// A successful reply without "dealId" throws from getInt, and the catch below turns
			// that into 0 as well.
			if (jsnObj.getString("status").equalsIgnoreCase("true"))
				return jsnObj.getInt("dealId");
			ErrorLogger.logInfo(TAG, "postDealData", jsnObj.optString("msg"));
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "postDealData", e.toString());
		}
		return 0;
	}

	/**
	 * Updates a deal; its image URL is relative, or "" to remove the image.
	 */
	public boolean updateDeal(int orgId, int subscriptionId, int userId, Deal deal) {
		try {
			ArrayList<NameValuePair> nameValuePairs = dealPairs(orgId, subscriptionId, userId, deal);
			// An update sends the same fields as a new deal, plus the ids of the deal and of its
			// location.
			nameValuePairs.add(new BasicNameValuePair("dealId", String.valueOf(deal.getDealId())));
			nameValuePairs.add(new BasicNameValuePair("locationId", String.valueOf(deal.getDealLocation().getLocationId())));
			// isTrue logs the server's status and message before returning the result.
			return isTrue(post(METHOD_UPDATE_DEAL, nameValuePairs), "updateDeal");
		} catch (Exception e) {
			ErrorLogger.logError(TAG, "updateDeal", e.toString());
		}
		return false;
	}

	/**
	 * Sends the image file as the request body; returns "code~message", code 200 on success
	 * and 400 or more when the server refuses it.
	 */
	public String uploadImage(String dealId, int orgId, String imagePath) throws Exception {
		// dealId is URL-encoded because it is free text. orgId is an int and needs no encoding.
		String url = DealsLocatorSettings.SERVER_IP + DealsLocatorSettings.ANDROID_REQUEST_URL + METHOD_UPLOAD_DEAL_IMAGE
				+ "?dealId=" + URLEncoder.encode(dealId, "UTF-8") + "&orgId=" + orgId;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
		connection.setReadTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		// The file's bytes are the only body content, so the deal and organisation ids travel only
		// in the query string.
		InputStream in = new FileInputStream(imagePath);
		OutputStream out = connection.getOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		// getResponseCode completes the request. For codes of 400 and above the body is read from
		// getErrorStream, because getInputStream throws for them.
		int code = connection.getResponseCode();
		InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// Reuses the upload buffer, which is safe because the upload has finished by this point.
		for (int n = body.read(buffer); n > 0; n = body.read(buffer)) {
			reply.write(buffer, 0, n);
		}
		body.close();
		// Both the success body and the error body must be JSON, otherwise the constructor throws.
		JSONObject jsnObj = new JSONObject(reply.toString("UTF-8"));
		// a refusal comes as status "false"; it is reported with an error code
		if (!jsnObj.optString("status").equalsIgnoreCase("true"))
			code = Math.max(code, 400);
		// For example, HTTP 200 with status "false" and msg "Too large" returns "400~Too large",
		// while a 500 stays "500~…".
		return code + "~" + jsnObj.optString("msg");
	}

	/**
	 * Returns true only when the server's status is "true". Transport and parsing failures
	 * propagate to the caller, unlike in postDealData and updateDeal.
	 */
	public boolean renewSubscription(int userId, int subscriptionId, int orgId) throws Exception {
		return isTrue(post(METHOD_RENEW_SUBSCRIPTION, "userId", userId, "subscriptionId", subscriptionId, "orgId", orgId),
				"renewSubscription");
	}

	/**
	 * Same contract as renewSubscription; both the deal id and its location id are sent.
	 */
	public boolean deletedeal(int dealId, int locationId, int userId, int subscriptionId) throws Exception {
		return isTrue(post(METHOD_DELETE_DEAL, "dealId", dealId, "locationId", locationId, "userId", userId,
				"subscriptionId", subscriptionId), "deletedeal");
	}

	/**
	 * The deal must have a category, a subcategory and a location set, or this throws
	 * NullPointerException. Dates are sent as the strings the Deal holds.
	 */
	private ArrayList<NameValuePair> dealPairs(int orgId, int subscriptionId, int userId, Deal deal) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		DealLocation location = deal.getDealLocation();
		nameValuePairs.add(new BasicNameValuePair("orgId", String.valueOf(orgId)));
		nameValuePairs.add(new BasicNameValuePair("subscriptionId", String.valueOf(subscriptionId)));
		nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("catId", String.valueOf(deal.getCategory().getCategoryId())));
		nameValuePairs.add(new BasicNameValuePair("subCatId", String.valueOf(deal.getSubCategory().getCategoryId())));
		nameValuePairs.add(new BasicNameValuePair("description", deal.getDealDescription()));
		nameValuePairs.add(new BasicNameValuePair("startDate", deal.getStartDate()));
		nameValuePairs.add(new BasicNameValuePair("endDate", deal.getEndDate()));
		// A null image URL is sent as "", which updateDeal treats as "no image".
		nameValuePairs.add(new BasicNameValuePair("imageUrl", deal.getImageUrl() == null ? "" : deal.getImageUrl()));
		nameValuePairs.add(new BasicNameValuePair("address", location.getLocationAddress()));
		nameValuePairs.add(new BasicNameValuePair("locality", location.getLocality()));
		nameValuePairs.add(new BasicNameValuePair("contactNumber", location.getContactNumber1()));
		// Coordinates use Java's double-to-string form, e.g. "12.9716".
		nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
		nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
		return nameValuePairs;
	}

	/**
	 * The keys read with get* (dealId, description, the dates, catId, subCatId, locationId) throw
	 * when absent, which fails the whole dashboard call. The other fields fall back to "", 0 or
	 * 0.0.
	 */
	private Deal toDeal(JSONObject obj) throws Exception {
		Deal deal = new Deal();
		deal.setDealId(obj.getInt("dealId"));
		deal.setDealDescription(obj.getString("description"));
		deal.setStartDate(obj.getString("startDate"));
		deal.setEndDate(obj.getString("endDate"));
		String image = obj.optString("imageUrl");
		// A relative path such as "/img/5.jpg" becomes SERVER_IP + "/img/5.jpg". An empty path
		// stays "", so callers can tell the deal has no image.
		deal.setImageUrl(image.length() == 0 ? "" : DealsLocatorSettings.SERVER_IP + image);
		Category category = new Category();
		category.setCategoryID(obj.getInt("catId"));
		category.setCategoryName(obj.optString("catName"));
		deal.setCategory(category);
		Category subCategory = new Category();
		subCategory.setCategoryID(obj.getInt("subCatId"));
		subCategory.setCategoryName(obj.optString("subCatName"));
		deal.setSubCategory(subCategory);
		deal.setLikes(obj.optInt("likes"));
		deal.setDislikes(obj.optInt("dislikes"));
		DealLocation location = new DealLocation();
		location.setLocationId(obj.getInt("locationId"));
		location.setLocality(obj.optString("locality"));
		location.setLocationAddress(obj.optString("address"));
		location.setContactNumber1(obj.optString("contactNumber"));
		location.setLatitude(obj.optDouble("lat", 0));
		location.setLongitude(obj.optDouble("lng", 0));
		// The location is given the same Category instance as the deal, not a copy.
		location.setCategory(category);
		deal.setDealLocation(location);
		return deal;
	}

	/**
	 * Logs every status at info level, success as well as failure. A reply without "status"
	 * throws.
	 */
	private boolean isTrue(JSONObject jsnObj, String caller) throws Exception {
		String status = jsnObj.getString("status");
		ErrorLogger.logInfo(TAG, caller, "server status: " + status + " " + jsnObj.optString("msg"));
		return status.equalsIgnoreCase("true");
	}

	/**
	 * POSTs the name/value fields (a null value is left out) to the method and returns the JSON
	 * reply; the requests of SubscribedMerchantRemoteDAO and NotificationDAOImpl go through it too.
	 */
	static JSONObject post(String method, Object... fields) throws Exception {
		// Fields alternate name and value, so ("userId", 7, "orgName", null) sends only userId=7.
		// Values go through String.valueOf, so a JSONArray is sent as its JSON text. A trailing
		// name without a value is ignored, because the loop requires i + 1 < length.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] != null)
				nameValuePairs.add(new BasicNameValuePair((String) fields[i], String.valueOf(fields[i + 1])));
		}
		return post(method, nameValuePairs);
	}

	private static JSONObject post(String method, ArrayList<NameValuePair> nameValuePairs) throws Exception {
		// Each request creates its own DefaultHttpClient. The method name forms the last part of
		// the URL.
		HttpPost post = new HttpPost(DealsLocatorSettings.SERVER_IP + DealsLocatorSettings.ANDROID_REQUEST_URL + method);
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(post);
		HttpEntity entity = response.getEntity();
		// The body is parsed whatever the HTTP status, so a reply that is not JSON throws.
		return new JSONObject(EntityUtils.toString(entity, "UTF-8"));
	}
}
