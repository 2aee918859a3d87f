/*
 * Collects a store review and sends it off the main thread. onCreate reads the location and entity
 * type from the launching intent and wires the post button. onClick rejects blank text, disables
 * the button and starts PostReviewTask. The task first sends a like or dislike when a radio button
 * is checked, then the review under the active user's name. onPostExecute either closes the screen
 * with RESULT_OK or reports the failure and re-enables the button.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;

/**
 * Form for a review of the store in "DealLocation" (entity type in ENTITY_TYPE, 1 = store): an
 * optional like or dislike and the review text, posted through the Facade. RESULT_OK tells the
 * caller that the review was saved.
 */
public class AddReview extends Activity implements View.OnClickListener {

	public static final String ENTITY_TYPE = "entityType";
	public static final int ADD_REVIEW_REQUESTCODE = 301;

	private String TAG = "AddReview";
	private Facade facade;
	private DealLocation mDealLocation;
	private int entityType;
	private EditText mReviewText;
	private RadioGroup mRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_review);
		facade = new Facade(this);
		mDealLocation = getIntent().getParcelableExtra("DealLocation");
		// Without the extra, the entity type defaults to 1, a store.
		entityType = getIntent().getIntExtra(ENTITY_TYPE, 1);
		((TextView) findViewById(R.id.txtReviewPlace)).setText(mDealLocation.getLocationName());
		mReviewText = (EditText) findViewById(R.id.edtReview);
		mRating = (RadioGroup) findViewById(R.id.rgReviewRating);
		findViewById(R.id.btnPostReview).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so text of only spaces counts as empty and is not posted.
		String review = mReviewText.getText().toString().trim();
		if (review.length() == 0) {
			Toast.makeText(this, R.string.review_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled while the task runs so a second tap cannot post the same review again;
		// onPostExecute re-enables it only on failure, because success finishes the activity.
		v.setEnabled(false);
		new PostReviewTask().execute(review);
	}

	private class PostReviewTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			User user = SocializeUtils.getActiveUser(AddReview.this);
			int locationId = mDealLocation.getLocationId();
			int checked = mRating.getCheckedRadioButtonId();
			// -1 means no button is checked, and the review is then posted with no like or
			// dislike; the like button maps to 1 and any other checked button to 0.
			if (checked != -1) {
				// For a store, the entity id and the location id are both the store's location id.
				facade.saveLikeDislike(locationId, locationId, entityType, user.getUserId(), checked == R.id.rbReviewLike ? 1 : 0);
			}
			// Trimmed so a user with an empty last name gets no trailing space, e.g. a first name
			// plus "" gives just the first name.
			String userName = (user.getFirstName() + " " + user.getLastName()).trim();
			return facade.addStoreReview(locationId, entityType, user.getUserId(), userName, params[0]);
		}

		@Override
		protected void onPostExecute(Boolean posted) {
			if (posted) {
				setResult(RESULT_OK);
				finish();
			} else {
				facade.logError(TAG, "PostReviewTask", "review not posted");
				Toast.makeText(AddReview.this, R.string.review_failed, Toast.LENGTH_LONG).show();
				findViewById(R.id.btnPostReview).setEnabled(true);
			}
		}
	}
}
