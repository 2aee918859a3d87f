package com.ixlafen.android.dealchaat.activities.support;

/**
 * Lets the merchant dashboard fragments tell their activity what happened: "adddeal", "editDeal",
 * "dealAdded", "dealUpdated", "dealFail", "cancel", "cancelEdit", "deleteDeal", or "" to reload;
 * the two-argument form asks to subscribe under the given organisation name.
 */
public interface NotifyFragmentActivity {
	/**
	 * action is one of the strings listed above. "" asks the activity to reload.
	 */
	void notifyActivity(String action);
	void notifyActivity(String action, String orgName);
}
