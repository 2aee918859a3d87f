/*
 * Stores promos in the local SQLite database and reads them back. addPromo writes each promo's row
 * and rewrites its image and location child rows, all in one transaction. getPromos rebuilds Promo
 * objects from the promo table, newest first, and readImagesAndLocations fills in each promo's
 * images and locations from the child tables. markNotificationAsRead clears is_new for one promo.
 * The database comes from the shared DatabaseHelper instance named "dealslocator".
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixlafen.android.dealchaat.models.Location;
import com.ixlafen.android.dealchaat.models.Promo;
import com.ixlafen.android.dealchaat.models.ResultStatus;

import java.util.ArrayList;

/**
 * The promos received by push, kept in the local tables promo, promo_image and promo_location for
 * the notifications list. is_new is 1 until the promo is opened.
 */
public class PromoDAO {

	private static final String TAG = "Deals Locator :: PromoDAO - ";
	/**
	 * Handle obtained from DatabaseHelper; this class never closes it.
	 */
	private SQLiteDatabase dealslocatorDB;

	public PromoDAO(Context _context) {
		this.dealslocatorDB = DatabaseHelper.getInstance(_context, "dealslocator").getDatabase();
	}

	/**
	 * Stores the promos, replacing one received before under the same id; status "1" when all are
	 * stored, "0" otherwise.
	 */
	public ResultStatus addPromo(ArrayList<Promo> promos) {
		// The status stays "0" unless the loop finishes and setTransactionSuccessful runs, so any
		// exception leaves it at "0".
		ResultStatus result = new ResultStatus();
		result.setStatus("0");
		// One transaction covers the whole list: if any promo fails, every promo in this call is
		// rolled back.
		dealslocatorDB.beginTransaction();
		try {
			for (Promo promo : promos) {
				String[] id = { String.valueOf(promo.getPromoID()) };
				ContentValues values = new ContentValues();
				values.put("promo_id", promo.getPromoID());
				values.put("cat_id", promo.getPromoCategoryID());
				values.put("category", promo.getPromoCategory());
				values.put("sub_cat_id", promo.getPromoSubCategoryID());
				values.put("sub_category", promo.getPromoSubCategory());
				values.put("start_date", promo.getPromoStartDate());
				values.put("end_date", promo.getPromoEndDate());
				values.put("description", promo.getPromoDesc());
				values.put("org_id", promo.getOrganisationID());
				values.put("organisation", promo.getOrganisationName());
				values.put("logo", promo.getOrganisationLogo());
				values.put("org_code", promo.getOrganisationCode());
				values.put("merchant_id", promo.getMerchantID());
				values.put("merchant_fname", promo.getMerchantFirstName());
				values.put("merchant_lname", promo.getMerchantLastName());
				values.put("subscription_id", promo.getSubscriptionID());
				values.put("subscription_validity", promo.getSubscriptionValidity());
				// The promo row takes the incoming promo's is_new value, so a promo received again
				// carries that value rather than the stored one.
				values.put("is_new", promo.isNewPromo());
				values.put("creation_date", promo.getCreationDate());
				values.put("likes", promo.getNumbersOfLikes());
				values.put("dislikes", promo.getNumbersOfDisLikes());
				dealslocatorDB.insertWithOnConflict("promo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// The old image and location rows are deleted before the new ones are inserted. A
				// promo received twice therefore does not pile up duplicates; the new lists fully
				// replace the old ones.
				dealslocatorDB.delete("promo_image", "promo_id = ?", id);
				dealslocatorDB.delete("promo_location", "promo_id = ?", id);
				ArrayList<String> images = promo.getPromoImageUrl();
				for (int i = 0; images != null && i < images.size(); i++) {
					ContentValues image = new ContentValues();
					image.put("promo_id", promo.getPromoID());
					// position records the list index, so readImagesAndLocations returns the URLs
					// in the order they were received.
					image.put("position", i);
					image.put("url", images.get(i));
					// insertOrThrow turns a failed insert into an exception, which rolls back the
					// whole call.
					dealslocatorDB.insertOrThrow("promo_image", null, image);
				}
				for (Location location : promo.getPromoLocations()) {
					ContentValues loc = new ContentValues();
					loc.put("promo_id", promo.getPromoID());
					loc.put("location_id", location.getLocationID());
					loc.put("latitude", location.getLatitude());
					loc.put("longitude", location.getLongitude());
					loc.put("locality", location.getLocality());
					loc.put("store_name", location.getStoreName());
					loc.put("store_address", location.getStoreAddress());
					loc.put("contact_number1", location.getContactNumber1());
					loc.put("contact_number2", location.getContactNumber2());
					dealslocatorDB.insertOrThrow("promo_location", null, loc);
				}
			}
			dealslocatorDB.setTransactionSuccessful();
			result.setStatus("1");
		} catch (Exception e) {
			Log.e(TAG, "Error while storing promos :: " + e.getMessage());
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
			// everything written in this call.
			dealslocatorDB.endTransaction();
		}
		return result;
	}

	/** The stored promos, newest first; limit -1 gives all. */
	public ArrayList<Promo> getPromos(int limit) {
		ArrayList<Promo> promos = new ArrayList<Promo>();
		Cursor cursor = null;
		try {
			// creation_date is compared as stored text, and ties are broken by the higher promo_id
			// first. Any negative limit removes the LIMIT clause. A limit of 0 becomes "LIMIT 0",
			// which returns no rows.
			cursor = dealslocatorDB.query("promo", null, null, null, null, null, "creation_date DESC, promo_id DESC",
					limit < 0 ? null : String.valueOf(limit));
			while (cursor.moveToNext()) {
				Promo promo = new Promo();
				promo.setPromoID(cursor.getInt(cursor.getColumnIndex("promo_id")));
				promo.setPromoCategoryID(cursor.getInt(cursor.getColumnIndex("cat_id")));
				promo.setPromoCategory(cursor.getString(cursor.getColumnIndex("category")));
				promo.setPromoSubCategoryID(cursor.getInt(cursor.getColumnIndex("sub_cat_id")));
				promo.setPromoSubCategory(cursor.getString(cursor.getColumnIndex("sub_category")));
				promo.setPromoStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
				promo.setPromoEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
				promo.setPromoDesc(cursor.getString(cursor.getColumnIndex("description")));
				promo.setOrganisationID(cursor.getInt(cursor.getColumnIndex("org_id")));
				promo.setOrganisationName(cursor.getString(cursor.getColumnIndex("organisation")));
				promo.setOrganisationLogo(cursor.getString(cursor.getColumnIndex("logo")));
				promo.setOrganisationCode(cursor.getString(cursor.getColumnIndex("org_code")));
				promo.setMerchantID(cursor.getInt(cursor.getColumnIndex("merchant_id")));
				promo.setMerchantFirstName(cursor.getString(cursor.getColumnIndex("merchant_fname")));
				promo.setMerchantLastName(cursor.getString(cursor.getColumnIndex("merchant_lname")));
				promo.setSubscriptionID(cursor.getInt(cursor.getColumnIndex("subscription_id")));
				promo.setSubscriptionValidity(cursor.getString(cursor.getColumnIndex("subscription_validity")));
				promo.setPromoAsNew(cursor.getInt(cursor.getColumnIndex("is_new")));
				promo.setCreationDate(cursor.getString(cursor.getColumnIndex("creation_date")));
				promo.setNumbersOfLikes(cursor.getInt(cursor.getColumnIndex("likes")));
				promo.setNumbersOfDisLikes(cursor.getInt(cursor.getColumnIndex("dislikes")));
				// Runs two more queries for each promo row.
				readImagesAndLocations(promo);
				promos.add(promo);
			}
		} catch (Exception e) {
			// A failure part-way through still returns the promos read before it.
			Log.e(TAG, "Error while reading promos :: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return promos;
	}

	public boolean markNotificationAsRead(int promoId) {
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		// Returns false when no stored promo has that id.
		return dealslocatorDB.update("promo", values, "promo_id = ?", new String[] { String.valueOf(promoId) }) > 0;
	}

	private void readImagesAndLocations(Promo promo) {
		String[] id = { String.valueOf(promo.getPromoID()) };
		// Images come back in position order. Locations come back by rowid, which normally follows
		// the order addPromo inserted them.
		Cursor cursor = dealslocatorDB.rawQuery("select url from promo_image where promo_id = ? order by position", id);
		ArrayList<String> images = new ArrayList<String>();
		while (cursor.moveToNext()) {
			images.add(cursor.getString(0));
		}
		cursor.close();
		// When a promo has no images, the Promo's default list is left in place, matching how
		// toPromo treats an empty array.
		if (!images.isEmpty())
			promo.setPromoImageUrl(images);
		cursor = dealslocatorDB.rawQuery("select * from promo_location where promo_id = ? order by rowid", id);
		while (cursor.moveToNext()) {
			Location location = new Location();
			location.setLocationID(cursor.getInt(cursor.getColumnIndex("location_id")));
			location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
			location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
			location.setLocality(cursor.getString(cursor.getColumnIndex("locality")));
			location.setStoreName(cursor.getString(cursor.getColumnIndex("store_name")));
			location.setStoreAddress(cursor.getString(cursor.getColumnIndex("store_address")));
			location.setContactNumber1(cursor.getString(cursor.getColumnIndex("contact_number1")));
			location.setContactNumber2(cursor.getString(cursor.getColumnIndex("contact_number2")));
			promo.getPromoLocations().add(location);
		}
		cursor.close();
	}
}
