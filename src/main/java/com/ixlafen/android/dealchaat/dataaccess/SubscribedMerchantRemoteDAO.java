/*
 * Wraps three server requests about the merchants a user follows, all sent through
 * MerchantDao.post. The two list requests share toMerchantList, which maps the reply's "data"
 * array into SubscribedMerchant objects and tags the response with an action name.
 * updateNonSyncedMerchants sends local changes as a JSON array and passes the server's per-change
 * array back unchanged.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server requests about the merchants a user follows. The lists come back as "responseCode"
 * ("1" with data, "0" without), "action", "message" and "data" (SubscribedMerchant list).
 */
public class SubscribedMerchantRemoteDAO {

	private static final String TAG = SubscribedMerchantRemoteDAO.class.getSimpleName();
	private String METHOD_GET_SUBSCRIBED_MERCHANTS = "getSubscribedMerchants";
	private String METHOD_SEARCH_MERCHANTS = "searchMerchants";
	private String METHOD_UPDATE_SUBSCRIBED_MERCHANTS = "updateSubscribedMerchants";

	/**
	 * limit is sent as text. A null email or limit leaves that field out.
	 */
	public HashMap<String, Object> getSubscribedMerchants(String email, String limit) throws Exception {
		// Each merchant is given the requesting email, because the reply items carry none.
		return toMerchantList(MerchantDao.post(METHOD_GET_SUBSCRIBED_MERCHANTS, "email", email, "limit", limit),
				"subscribedMerchantList", email);
	}

	public HashMap<String, Object> searchMerchants(String keyword) throws Exception {
		// Search results are given an empty email.
		return toMerchantList(MerchantDao.post(METHOD_SEARCH_MERCHANTS, "keyword", keyword), "searchMerchant", "");
	}

	/**
	 * Sends the local changes. "status" is "1" when the server took the request, and "data" is its
	 * JSONArray of {"status", "details": {"email", "code"}}, status "1" for each change it stored;
	 * null when the server cannot be reached.
	 */
	public HashMap<String, Object> updateNonSyncedMerchants(ArrayList<SubscribedMerchant> merchants) {
		try {
			JSONArray changes = new JSONArray();
			// Each change carries the email, org code, status and creation date exactly as the
			// merchant holds them.
			for (SubscribedMerchant merchant : merchants) {
				JSONObject change = new JSONObject();
				change.put("email", merchant.getEmail());
				change.put("code", merchant.getOrgCode());
				change.put("status", merchant.getStatus());
				change.put("creationDate", merchant.getCreationDate());
				changes.put(change);
			}
			// The whole array is sent as JSON text in a single "merchants" field.
			JSONObject jsnObj = MerchantDao.post(METHOD_UPDATE_SUBSCRIBED_MERCHANTS, "merchants", changes);
			HashMap<String, Object> response = new HashMap<String, Object>();
			// The status is "1" only when the reply's status is "true", compared
			// case-insensitively.
			response.put("status", jsnObj.getString("status").equalsIgnoreCase("true") ? "1" : "0");
			response.put("message", jsnObj.optString("msg"));
			response.put("data", jsnObj.optJSONArray("data"));
			return response;
		} catch (Exception e) {
			// Any failure, including a reply without "status", makes the method return null, so
			// callers must check for it.
			ErrorLogger.logError(TAG, "updateNonSyncedMerchants", e.toString());
		}
		return null;
	}

	private HashMap<String, Object> toMerchantList(JSONObject jsnObj, String action, String email) throws Exception {
		ArrayList<SubscribedMerchant> merchants = new ArrayList<SubscribedMerchant>();
		JSONArray arr = jsnObj.optJSONArray("data");
		// A reply without "data" gives an empty list.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			SubscribedMerchant merchant = new SubscribedMerchant();
			merchant.setEmail(email);
			// orgId, orgCode and orgName are required: one incomplete item throws, and the whole
			// call fails.
			merchant.setOrgId(obj.getInt("orgId"));
			merchant.setOrgCode(obj.getString("orgCode"));
			merchant.setOrgName(obj.getString("orgName"));
			merchant.setLogo(obj.optString("logo"));
			// A merchant's status defaults to 1 when the item has none.
			merchant.setStatus(obj.optInt("status", 1));
			merchants.add(merchant);
		}
		HashMap<String, Object> response = new HashMap<String, Object>();
		// For example, status "true" with an empty array gives "0", the same as a refusal.
		boolean found = jsnObj.getString("status").equalsIgnoreCase("true") && merchants.size() > 0;
		response.put("responseCode", found ? "1" : "0");
		response.put("action", action);
		response.put("message", jsnObj.optString("msg"));
		response.put("data", merchants);
		return response;
	}
}
