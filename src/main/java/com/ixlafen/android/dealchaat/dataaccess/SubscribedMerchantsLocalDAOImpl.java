/*
 * Reads and writes the locally stored merchant subscriptions through one SQLiteDatabase obtained
 * in the constructor. Writes go through updateMerchant, addSubscribedMerchant and
 * markSubscribedMerchantSynced, each keyed by the email and org code pair. Both readers share the
 * private query helper, which turns each row into a SubscribedMerchant and orders the rows by
 * org_name ignoring case. The is_synced column is written here but never copied into the models,
 * so getNonSyncedMerchants is the only way callers can tell which rows are still pending.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixlafen.android.dealchaat.models.SubscribedMerchant;

import java.util.ArrayList;

/**
 * The merchants a user follows, kept in the local table subscribed_merchant, one row per (email,
 * org code). A change is stored with is_synced 0 until SubscribeMerchantService has sent it.
 */
public class SubscribedMerchantsLocalDAOImpl {

	private static final String TAG = "Deals Locator :: SubscribedMerchantsLocalDAOImpl - ";
	/**
	 * Every method of this class runs its statements on this one handle.
	 */
	private SQLiteDatabase dealslocatorDB;

	public SubscribedMerchantsLocalDAOImpl(Context _context) {
		this.dealslocatorDB = DatabaseHelper.getInstance(_context, "dealslocator").getDatabase();
	}

	/** The changes not yet sent to the server, for any e-mail. */
	public ArrayList<SubscribedMerchant> getNonSyncedMerchants() {
		// The selection has no placeholders, so the argument array is empty; no limit is passed,
		// so every pending row comes back.
		return query("is_synced = 0", new String[0], null);
	}

	/** All the rows of the e-mail (subscribed and unsubscribed), by name; limit -1 gives all. */
	public ArrayList<SubscribedMerchant> getSubscribedMerchants(String email, int limit) {
		// A limit of 5 is passed as the text "5" and becomes a SQL LIMIT 5; -1 becomes null and
		// adds no LIMIT clause; 0 is passed as "0" and returns no rows.
		return query("email = ?", new String[] { email }, limit < 0 ? null : String.valueOf(limit));
	}

	/**
	 * Changes status and is_synced together on the row for the pair. It returns true only when at
	 * least one row was changed, so false means no such row exists; it never inserts one.
	 */
	public boolean updateMerchant(int status, int syncFlag, String email, String orgCode) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("is_synced", syncFlag);
		return dealslocatorDB.update("subscribed_merchant", values, "email = ? AND org_code = ?", new String[] { email, orgCode }) > 0;
	}

	/**
	 * True when any row exists for the pair, whatever its status, so a merchant stored with status
	 * 0 still counts as registered.
	 */
	public boolean isUserRegistered(String email, String orgCode) {
		Cursor cursor = dealslocatorDB.rawQuery("select 1 from subscribed_merchant where email = ? and org_code = ?", new String[] { email, orgCode });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * Adds the merchants that have no row yet for their e-mail, unsynced; an existing row, and so
	 * a pending local change, is kept.
	 */
	public void addSubscribedMerchant(ArrayList<SubscribedMerchant> merchants) {
		for (SubscribedMerchant merchant : merchants) {
			ContentValues values = new ContentValues();
			values.put("email", merchant.getEmail());
			values.put("org_code", merchant.getOrgCode());
			values.put("org_id", merchant.getOrgId());
			values.put("org_name", merchant.getOrgName());
			values.put("logo", merchant.getLogo());
			values.put("status", merchant.getStatus());
			values.put("is_synced", 0);
			values.put("creation_date", merchant.getCreationDate());
			// With CONFLICT_IGNORE a conflicting insert is skipped instead of throwing, so the
			// loop carries on with the next merchant; the returned row id is not used.
			dealslocatorDB.insertWithOnConflict("subscribed_merchant", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * Only the flag is changed; the count of updated rows is dropped, so a call for a pair with no
	 * row does nothing and reports nothing.
	 */
	public void markSubscribedMerchantSynced(String email, String orgCode, int synced) {
		ContentValues values = new ContentValues();
		values.put("is_synced", synced);
		dealslocatorDB.update("subscribed_merchant", values, "email = ? AND org_code = ?", new String[] { email, orgCode });
	}

	private ArrayList<SubscribedMerchant> query(String selection, String[] args, String limit) {
		ArrayList<SubscribedMerchant> merchants = new ArrayList<SubscribedMerchant>();
		Cursor cursor = null;
		try {
			// Null columns selects all of them; COLLATE NOCASE puts "acme" before "Bazaar", the
			// same order SubscribedMerchant.compareTo gives.
			cursor = dealslocatorDB.query("subscribed_merchant", null, selection, args, null, null, "org_name COLLATE NOCASE", limit);
			while (cursor.moveToNext()) {
				SubscribedMerchant merchant = new SubscribedMerchant();
				merchant.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				merchant.setOrgCode(cursor.getString(cursor.getColumnIndex("org_code")));
				merchant.setOrgId(cursor.getInt(cursor.getColumnIndex("org_id")));
				merchant.setOrgName(cursor.getString(cursor.getColumnIndex("org_name")));
				merchant.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
				merchant.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				merchant.setCreationDate(cursor.getString(cursor.getColumnIndex("creation_date")));
				merchants.add(merchant);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed: rows read before it stay in the list, so
			// callers get a partial or empty list and never an exception.
			Log.e(TAG, "Error while reading subscribed merchants :: " + e.getMessage());
		} finally {
			// The cursor is still null when the query call itself threw.
			if (cursor != null)
				cursor.close();
		}
		return merchants;
	}
}
