/*
 * Fills the deal screen once in onCreate from the parceled Deal and handles taps in onClick. Text
 * that is null, blank or the literal "null" counts as missing through isEmpty. As a result, the
 * title falls back from brand to category name, and missing dates, address parts and images are
 * left out. The image views are filled in order with the non-empty URLs, and each view's tag keeps
 * its index into mImagePaths so onClick opens the viewer at the tapped image. Without a store
 * location the map button is hidden and gets no listener.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the deal passed in extra "Deal": its title, description, validity, store, distance and
 * images. An image opens the full-screen viewer, and the map button shows the deal on the map.
 */
public class DealDetailActivity extends Activity implements View.OnClickListener {

	private Deal mDeal;
	private String[] mImagePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_detail);
		mDeal = getIntent().getParcelableExtra("Deal");
		DealLocation location = mDeal.getDealLocation();

		String title = (location != null) ? location.getBrandName() : null;
		// The brand name comes first; the category name is used only when the brand is missing and
		// the deal has a category.
		if (isEmpty(title) && mDeal.getCategory() != null) {
			title = mDeal.getCategory().getCategoryName();
		}
		((TextView) findViewById(R.id.txtDealTitle)).setText(title);
		((TextView) findViewById(R.id.txtDealDescription)).setText(mDeal.getDealDescription());

		String validity = "";
		if (!isEmpty(mDeal.getStartDate())) {
			validity = "Valid from " + mDeal.getStartDate() + " ";
		}
		if (!isEmpty(mDeal.getEndDate())) {
			// Both dates give "Valid from A till B", only an end date gives "Valid till B", and
			// only a start date gives "Valid from A " with its trailing space.
			validity += (validity.length() == 0 ? "Valid " : "") + "till " + mDeal.getEndDate();
		}
		((TextView) findViewById(R.id.txtDealValidity)).setText(validity);

		View btnLocate = findViewById(R.id.btnLocateDeal);
		if (location != null) {
			String store = "";
			for (String part : new String[] { location.getLocationName(),
					location.getLocationAddress(), location.getLocality() }) {
				if (!isEmpty(part)) {
					// Joins the present parts with ", " and no leading separator, e.g. a name and
					// locality without an address give "name, locality".
					store += (store.length() == 0 ? "" : ", ") + part;
				}
			}
			((TextView) findViewById(R.id.txtDealStore)).setText(store);
			// Shown as in the deal lists: kilometres, or metres below 1 km; '.' in every locale.
			if (location.getDistance() > 0) {
				// Rounds to one decimal as text, then parses it back, so 0.46 becomes 0.5 and
				// shows as 500mtr, while 2.34 shows as 2.3km; the US symbols are what let
				// Double.valueOf read the text again.
				double distance = Double.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(location.getDistance()));
				((TextView) findViewById(R.id.txtDealDistance)).setText(distance < 1
						? (int) (distance * 1000) + "mtr" : distance + "km");
			}
			btnLocate.setOnClickListener(this);
		} else {
			btnLocate.setVisibility(View.GONE);
		}

		ArrayList<String> paths = new ArrayList<String>();
		for (String url : new String[] { mDeal.getImageUrl(), mDeal.getImageUrl1(), mDeal.getImageUrl2() }) {
			if (!isEmpty(url)) {
				paths.add(url);
			}
		}
		mImagePaths = paths.toArray(new String[paths.size()]);
		// There are three slots, and mImagePaths has at most three entries because it is built
		// from three URLs, so imageIds[i] stays in range; slots past the image count keep their
		// layout visibility.
		int[] imageIds = { R.id.imgDeal1, R.id.imgDeal2, R.id.imgDeal3 };
		ImageLoader imageLoader = new ImageLoader(this);
		for (int i = 0; i < mImagePaths.length; i++) {
			ImageView image = (ImageView) findViewById(imageIds[i]);
			image.setVisibility(View.VISIBLE);
			// The tag is the index into mImagePaths that onClick sends as "position".
			image.setTag(i);
			image.setOnClickListener(this);
			imageLoader.DisplayImage(mImagePaths[i], image, true);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.btnLocateDeal) {
			intent = new Intent(this, MapViewActivity.class);
			intent.setAction("locateDeal");
			intent.putExtra("Deal", mDeal);
		} else {
			// Any other click comes from an image view, the only other views given this listener.
			intent = new Intent(this, ShowImage.class);
			intent.putExtra("pathArray", mImagePaths);
			intent.putExtra("position", (Integer) v.getTag());
			intent.putExtra("caption", mDeal.getDealDescription());
		}
		startActivity(intent);
	}

	private static boolean isEmpty(String text) {
		// Whitespace-only text and the literal "null" count as empty, as does null.
		return text == null || text.trim().length() == 0 || text.equals("null");
	}
}
