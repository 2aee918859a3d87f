/**
 * The replacement backend's merchant calls (part of the small working replacement in
 * BackendServer): a merchant's subscription and deals, the merchants a user follows, and the
 * promos that a push names.
 *
 * Tables: "merchants" are the organisations (code "ORG" + id unless the seed gives one; logo the
 * seed's, else the first store's image); "subscriptions" {userId, orgId, validUntil yyyy-MM-dd,
 * allowed} are merchant subscriptions; "followers" {email, merchantId, status 1/0, creationDate}
 * are the users following merchants. A merchant's deals are the deals at its locations; deal dates
 * are kept as dd-MM-yyyy like the other deals.
 */
package backend;

import static backend.BackendServer.store;

import backend.BackendServer.Fail;
import backend.BackendServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantCalls {

	static void register() {
		BackendServer.register("getMerchantDashboard", MerchantCalls::getMerchantDashboard);
		BackendServer.register("renewSubscription", MerchantCalls::renewSubscription);
		BackendServer.register("postDeal", MerchantCalls::postDeal);
		BackendServer.register("updateDeal", MerchantCalls::updateDeal);
		BackendServer.register("uploadDealImage", MerchantCalls::uploadDealImage);
		BackendServer.register("deleteDeal", MerchantCalls::deleteDeal);
		BackendServer.register("getSubscribedMerchants", MerchantCalls::getSubscribedMerchants);
		BackendServer.register("searchMerchants", MerchantCalls::searchMerchants);
		BackendServer.register("updateSubscribedMerchants", MerchantCalls::updateSubscribedMerchants);
		BackendServer.register("getPromoDetailsByMerchants", MerchantCalls::getPromoDetailsByMerchants);
	}

	static String day(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	static Date parse(String date, String pattern) throws Fail {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			return format.parse(date);
		} catch (Exception e) {
			throw new Fail("Bad date " + date);
		}
	}

	static String today() {
		return day(new Date(), "yyyy-MM-dd");
	}

	// ---- merchant dashboard

	static boolean active(JSONObject subscription) {
		return subscription.optString("validUntil").compareTo(today()) >= 0;
	}

	/** The user's subscription named by the request (when it names one), or a Fail. */
	static JSONObject subscription(Request r) throws Fail {
		int userId = r.getInt("userId", 0);
		JSONObject subscription = store().findBy("subscriptions", "userId", String.valueOf(userId));
		if (subscription == null || (r.params.containsKey("subscriptionId")
				&& subscription.optInt("id") != r.getInt("subscriptionId", 0))
				|| (r.params.containsKey("orgId") && subscription.optInt("orgId") != r.getInt("orgId", 0))) {
			throw new Fail("No such subscription");
		}
		return subscription;
	}

	/** Its subscription, which must be active and allowed to post. */
	static JSONObject postingSubscription(Request r) throws Fail {
		JSONObject subscription = subscription(r);
		if (!active(subscription)) {
			throw new Fail("Subscription expired");
		}
		if (!subscription.optBoolean("allowed")) {
			throw new Fail("Not allowed to post deals");
		}
		return subscription;
	}

	static List<JSONObject> merchantDeals(int orgId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : store().table("deals")) {
			JSONObject location = store().find("locations", deal.optInt("locationId"));
			if (location != null && location.optInt("merchantId") == orgId) {
				found.add(0, deal);
			}
		}
		return found;
	}

	/** A deal of the merchant, or a Fail. */
	static JSONObject merchantDeal(int orgId, int dealId) throws Fail {
		for (JSONObject deal : merchantDeals(orgId)) {
			if (deal.optInt("id") == dealId) {
				return deal;
			}
		}
		throw new Fail("No such deal");
	}

	static Object getMerchantDashboard(Request r) throws Exception {
		JSONObject user = store().find("users", r.getInt("userId", 0));
		if (user == null) {
			throw new Fail("Unknown user");
		}
		JSONObject subscription = store().findBy("subscriptions", "userId", String.valueOf(user.getInt("id")));
		if (subscription == null) {
			String orgName = r.require("orgName");
			JSONObject merchant = store().insert("merchants", new JSONObject().put("name", orgName)
					.put("contactPerson", user.optString("firstName") + " " + user.optString("lastName"))
					.put("userId", user.getInt("id")));
			Calendar until = Calendar.getInstance();
			until.add(Calendar.YEAR, 1);
			subscription = store().insert("subscriptions", new JSONObject().put("userId", user.getInt("id"))
					.put("orgId", merchant.getInt("id")).put("validUntil", day(until.getTime(), "yyyy-MM-dd"))
					.put("allowed", true));
			user.put("isSubscribed", 1);
		}
		int orgId = subscription.getInt("orgId");
		JSONArray deals = new JSONArray();
		for (JSONObject deal : merchantDeals(orgId)) {
			JSONObject location = store().find("locations", deal.getInt("locationId"));
			deals.put(new JSONObject().put("dealId", deal.getInt("id")).put("description", deal.optString("description"))
					.put("startDate", deal.optString("startDate")).put("endDate", deal.optString("endDate"))
					.put("imageUrl", deal.optString("image")).put("catId", deal.optInt("categoryId"))
					.put("catName", DealsCalls.categoryName(deal.optInt("categoryId")))
					.put("subCatId", deal.optInt("subCategoryId"))
					.put("subCatName", DealsCalls.categoryName(deal.optInt("subCategoryId")))
					.put("locationId", location.getInt("id")).put("locality", location.optString("locality"))
					.put("address", location.optString("address")).put("contactNumber", location.optString("phone"))
					.put("lat", location.optDouble("lat")).put("lng", location.optDouble("lng"))
					.put("likes", likes(deal.getInt("id"), 1)).put("dislikes", likes(deal.getInt("id"), 0)));
		}
		return new JSONObject().put("isAllowed", String.valueOf(subscription.optBoolean("allowed")))
				.put("subscription", new JSONObject().put("orgId", orgId).put("subscriptionId", subscription.getInt("id"))
						.put("orgName", store().find("merchants", orgId).optString("name"))
						.put("validityStatus", active(subscription) ? "active" : "expired"))
				.put("deals", deals);
	}

	static int likes(int dealId, int isLike) {
		return DealsCalls.count("likes", "entityId", dealId, DealsCalls.ENTITY_DEAL, "isLike", isLike);
	}

	/** Extends the subscription by a year from its end, or from today when it has ended. */
	static Object renewSubscription(Request r) throws Exception {
		JSONObject subscription = subscription(r);
		Calendar until = Calendar.getInstance();
		if (active(subscription)) {
			until.setTime(parse(subscription.getString("validUntil"), "yyyy-MM-dd"));
		}
		until.add(Calendar.YEAR, 1);
		subscription.put("validUntil", day(until.getTime(), "yyyy-MM-dd"));
		return new JSONObject().put("msg", "Subscription renewed until " + subscription.get("validUntil"));
	}

	/** Writes the form's deal fields (dates come as yyyy-MM-dd) onto the deal. */
	static void fillDeal(JSONObject deal, Request r) throws Exception {
		Date start = parse(r.require("startDate"), "yyyy-MM-dd");
		Date end = parse(r.require("endDate"), "yyyy-MM-dd");
		if (end.before(start)) {
			throw new Fail("The deal ends before it starts");
		}
		if (store().find("categories", r.getInt("catId", 0)) == null
				|| store().find("categories", r.getInt("subCatId", 0)) == null) {
			throw new Fail("Unknown category");
		}
		deal.put("description", r.require("description")).put("startDate", day(start, "dd-MM-yyyy"))
				.put("endDate", day(end, "dd-MM-yyyy")).put("categoryId", r.getInt("catId", 0))
				.put("subCategoryId", r.getInt("subCatId", 0)).put("image", r.get("imageUrl"));
	}

	/** Adds the deal at the merchant's store with that address, made when it has none. */
	static Object postDeal(Request r) throws Exception {
		JSONObject subscription = postingSubscription(r);
		JSONObject deal = new JSONObject().put("availableOn", "All days").put("image1", "").put("image2", "")
				.put("created", today());
		fillDeal(deal, r);
		String address = r.require("address");
		JSONObject location = null;
		for (JSONObject l : store().table("locations")) {
			if (l.optInt("merchantId") == subscription.getInt("orgId") && l.optString("address").equalsIgnoreCase(address)) {
				location = l;
			}
		}
		if (location == null) {
			JSONObject merchant = store().find("merchants", subscription.getInt("orgId"));
			location = store().insert("locations", new JSONObject().put("merchantId", merchant.getInt("id"))
					.put("name", merchant.optString("name")).put("address", address).put("locality", r.require("locality"))
					.put("lat", r.getDouble("lat", 0)).put("lng", r.getDouble("lng", 0)).put("image", "")
					.put("categoryId", deal.getInt("categoryId")).put("subCategoryId", deal.getInt("subCategoryId")));
		}
		location.put("phone", r.get("contactNumber"));
		deal.put("locationId", location.getInt("id"));
		store().insert("deals", deal);
		return new JSONObject().put("dealId", deal.getInt("id")).put("msg", "Deal posted");
	}

	static Object updateDeal(Request r) throws Exception {
		JSONObject deal = merchantDeal(postingSubscription(r).optInt("orgId"), r.getInt("dealId", 0));
		if (deal.optInt("locationId") != r.getInt("locationId", 0)) {
			throw new Fail("No such deal");
		}
		fillDeal(deal, r);
		store().find("locations", deal.getInt("locationId")).put("phone", r.get("contactNumber"));
		return new JSONObject().put("msg", "Deal updated");
	}

	/** Stores the request body as the deal's image and serves it at the returned path. */
	static Object uploadDealImage(Request r) throws Exception {
		JSONObject deal = merchantDeal(r.getInt("orgId", 0), r.getInt("dealId", 0));
		if (r.body.length == 0) {
			throw new Fail("No image sent");
		}
		String path = "/images/uploads/" + store().insert("uploads", new JSONObject().put("dealId", deal.getInt("id"))).getInt("id");
		store().images.put(path, r.body);
		deal.put("image", path);
		return new JSONObject().put("imageUrl", path).put("msg", "Image uploaded");
	}

	static Object deleteDeal(Request r) throws Exception {
		JSONObject deal = merchantDeal(subscription(r).optInt("orgId"), r.getInt("dealId", 0));
		if (deal.optInt("locationId") != r.getInt("locationId", 0)) {
			throw new Fail("No such deal");
		}
		store().table("deals").remove(deal);
		return new JSONObject().put("msg", "Deal deleted");
	}

	// ---- merchants that users follow

	static String code(JSONObject merchant) {
		return merchant.optString("code", "ORG" + merchant.optInt("id"));
	}

	static String logo(JSONObject merchant) {
		if (merchant.has("logo")) {
			return merchant.optString("logo");
		}
		for (JSONObject l : store().table("locations")) {
			if (l.optInt("merchantId") == merchant.optInt("id")) {
				return l.optString("image");
			}
		}
		return "";
	}

	static JSONObject merchantJson(JSONObject merchant, int status) throws Exception {
		return new JSONObject().put("orgId", merchant.getInt("id")).put("orgCode", code(merchant))
				.put("orgName", merchant.optString("name")).put("logo", logo(merchant)).put("status", status);
	}

	/** The merchants the e-mail follows; limit -1 gives all. */
	static Object getSubscribedMerchants(Request r) throws Exception {
		String email = r.require("email");
		int limit = r.getInt("limit", -1);
		JSONArray data = new JSONArray();
		for (JSONObject follower : store().table("followers")) {
			if (follower.optString("email").equalsIgnoreCase(email) && follower.optInt("status") == 1
					&& (limit < 0 || data.length() < limit)) {
				data.put(merchantJson(store().find("merchants", follower.getInt("merchantId")), 1));
			}
		}
		return new JSONObject().put("data", data);
	}

	/** Merchants whose name or code holds the keyword. */
	static Object searchMerchants(Request r) throws Exception {
		String keyword = r.require("keyword").toLowerCase(Locale.US);
		JSONArray data = new JSONArray();
		for (JSONObject merchant : store().table("merchants")) {
			if (merchant.optString("name").toLowerCase(Locale.US).contains(keyword)
					|| code(merchant).toLowerCase(Locale.US).contains(keyword)) {
				data.put(merchantJson(merchant, 0));
			}
		}
		return new JSONObject().put("data", data);
	}

	/** The request's "merchants" field, a JSON list. */
	static JSONArray merchantList(Request r) throws Fail {
		try {
			return new JSONArray(r.require("merchants"));
		} catch (org.json.JSONException e) {
			throw new Fail("Bad merchant list");
		}
	}

	/** Applies each change {email, code, status, creationDate}; status "1" for each one stored. */
	static Object updateSubscribedMerchants(Request r) throws Exception {
		JSONArray changes = merchantList(r);
		JSONArray data = new JSONArray();
		for (int i = 0; i < changes.length(); i++) {
			JSONObject change = changes.getJSONObject(i);
			String email = change.optString("email").trim();
			JSONObject merchant = null;
			for (JSONObject m : store().table("merchants")) {
				if (code(m).equalsIgnoreCase(change.optString("code").trim())) {
					merchant = m;
				}
			}
			int status = change.optInt("status", -1);
			boolean stored = merchant != null && email.length() > 0 && (status == 0 || status == 1);
			if (stored) {
				JSONObject follower = null;
				for (JSONObject f : store().table("followers")) {
					if (f.optString("email").equalsIgnoreCase(email) && f.optInt("merchantId") == merchant.getInt("id")) {
						follower = f;
					}
				}
				if (follower == null) {
					follower = store().insert("followers", new JSONObject().put("email", email)
							.put("merchantId", merchant.getInt("id")).put("creationDate", change.optString("creationDate", today())));
				}
				follower.put("status", status);
			}
			data.put(new JSONObject().put("status", stored ? "1" : "0")
					.put("details", new JSONObject().put("email", change.optString("email")).put("code", change.optString("code"))));
		}
		return new JSONObject().put("data", data);
	}

	// ---- promos

	/** The current deals of the named merchants (org ids), as promos. */
	static Object getPromoDetailsByMerchants(Request r) throws Exception {
		JSONArray merchants = merchantList(r);
		JSONArray promos = new JSONArray();
		for (int i = 0; i < merchants.length(); i++) {
			JSONObject merchant = store().find("merchants", merchants.optInt(i));
			if (merchant == null) {
				continue;
			}
			JSONObject subscription = store().findBy("subscriptions", "orgId", String.valueOf(merchant.getInt("id")));
			JSONObject owner = store().find("users", merchant.optInt("userId"));
			for (JSONObject deal : merchantDeals(merchant.getInt("id"))) {
				if (day(parse(deal.optString("endDate"), "dd-MM-yyyy"), "yyyy-MM-dd").compareTo(today()) < 0) {
					continue;
				}
				JSONObject l = store().find("locations", deal.getInt("locationId"));
				JSONArray images = new JSONArray();
				for (String key : new String[] { "image", "image1", "image2" }) {
					if (deal.optString(key).length() > 0) {
						images.put(deal.optString(key));
					}
				}
				promos.put(new JSONObject().put("promoId", deal.getInt("id")).put("catId", deal.optInt("categoryId"))
						.put("category", DealsCalls.categoryName(deal.optInt("categoryId")))
						.put("subCatId", deal.optInt("subCategoryId"))
						.put("subCategory", DealsCalls.categoryName(deal.optInt("subCategoryId")))
						.put("startDate", deal.optString("startDate")).put("endDate", deal.optString("endDate"))
						.put("description", deal.optString("description")).put("orgId", merchant.getInt("id"))
						.put("orgName", merchant.optString("name")).put("logo", logo(merchant)).put("orgCode", code(merchant))
						.put("merchantId", merchant.optInt("userId"))
						.put("merchantFirstName", owner == null ? merchant.optString("contactPerson") : owner.optString("firstName"))
						.put("merchantLastName", owner == null ? "" : owner.optString("lastName"))
						.put("subscriptionId", subscription == null ? 0 : subscription.getInt("id"))
						.put("subscriptionValidity", subscription == null ? "" : active(subscription) ? "active" : "expired")
						.put("creationDate", deal.has("created") ? deal.getString("created")
								: day(parse(deal.optString("startDate"), "dd-MM-yyyy"), "yyyy-MM-dd"))
						.put("likes", likes(deal.getInt("id"), 1)).put("dislikes", likes(deal.getInt("id"), 0))
						.put("images", images)
						.put("locations", new JSONArray().put(new JSONObject().put("locationId", l.getInt("id"))
								.put("latitude", String.valueOf(l.optDouble("lat"))).put("longitude", String.valueOf(l.optDouble("lng")))
								.put("locality", l.optString("locality")).put("storeName", l.optString("name"))
								.put("storeAddress", l.optString("address")).put("contactNumber1", l.optString("phone"))
								.put("contactNumber2", l.optString("phone2")))));
			}
		}
		return new JSONObject().put("promos", promos);
	}
}
