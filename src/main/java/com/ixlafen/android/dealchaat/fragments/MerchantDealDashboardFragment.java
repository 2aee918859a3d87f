/*
 * Shows one of a merchant's deals, the first in the given list, with its description and whether
 * it is still active, under the merchant's name and store. Tapping the deal opens
 * DealDetailActivity, and the edit button sends "editDeal" to the callback. The delete button asks
 * for confirmation before deleteDealTask deletes the deal through MerchantDao on a background
 * thread. The progress dialog is shared between the confirm handler that opens it and the task's
 * onPostExecute that closes it. A successful delete is reported as "deleteDeal" to the callback,
 * which comes from setActioncallBack or from a MerchantDashboard host.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.DealDetailActivity;
import com.ixlafen.android.dealchaat.MerchantDashboard;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.NotifyFragmentActivity;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.CategoryDAO;
import com.ixlafen.android.dealchaat.dataaccess.CategoryDAOImpl;
import com.ixlafen.android.dealchaat.dataaccess.MerchantDao;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MerchantDealDashboardFragment extends Fragment implements View.OnClickListener {

	private Context mContext = null;
	private TextView txtMerchantName;
	private TextView txtMerchantStore;
	private RelativeLayout dealItem;
	/**
	 * Only the element at index 0 is ever read, for the display, the detail screen and the delete
	 * request.
	 */
	private ArrayList<Deal> deals;
	private TextView txtDealDescription;
	private TextView txtDealStatus;
	private NotifyFragmentActivity actionCallBack;
	private boolean isAllowed = false;
	private Subscription subscription = null;
	private View layout = null;
	private Bundle saveState = null;

	/**
	 * Opened by the YES handler of the delete dialog and closed and cleared by deleteDealTask's
	 * onPostExecute.
	 */
	protected ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag, the subscription and the deals come back from the arguments when the system
		// recreates the fragment; the callback comes from the dashboard then.
		if (getArguments() != null) {
			isAllowed = getArguments().getBoolean("isAllowed");
			deals = getArguments().getParcelableArrayList("deals");
			subscription = (Subscription) getArguments().getSerializable("subscription");
		}
	}

	public MerchantDealDashboardFragment() {
	}

	/**
	 * The deals go into the arguments as a parcelable list, so Deal has to be Parcelable; this
	 * constructor takes no callback, which is set separately.
	 */
	public MerchantDealDashboardFragment(boolean _isAllowed, Subscription _subscription, ArrayList<Deal> _deals) {
		this.isAllowed = _isAllowed;
		this.subscription = _subscription;
		this.deals = _deals;
		Bundle args = new Bundle();
		args.putBoolean("isAllowed", _isAllowed);
		args.putParcelableArrayList("deals", _deals);
		args.putSerializable("subscription", _subscription);
		setArguments(args);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.frag_edit_deal_dashboard, container, false);
		mContext = getActivity();
		// Only a MerchantDashboard host supplies a fallback callback, and only when
		// setActioncallBack has not set one already.
		if (actionCallBack == null && mContext instanceof MerchantDashboard)
			actionCallBack = ((MerchantDashboard) mContext).notifyFragment;
		initUI(mContext, layout);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must be called before the edit button is used; a fragment the system recreated takes the
	 * dashboard's callback when its view is created, and without any callback the edit button
	 * does nothing.
	 */
	public void setActioncallBack(NotifyFragmentActivity _callback) {
		this.actionCallBack = _callback;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveState = outState;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initUI(Context _context, View _layout) {
		try {
			txtMerchantName = (TextView) _layout.findViewById(R.id.txtMerchantWelcomeCaption);
			txtMerchantStore = (TextView) _layout.findViewById(R.id.txtMerchantStoreName);
			txtDealDescription = (TextView) _layout.findViewById(R.id.txtDealDescription);
			txtDealStatus = (TextView) _layout.findViewById(R.id.txtDealStatus);

			dealItem = (RelativeLayout) _layout.findViewById(R.id.rlyDealItem);
			// All three click targets are wired before any data is read, so an exception later in
			// this method still leaves them working.
			dealItem.setOnClickListener(this);

			RelativeLayout deleteWrapper = (RelativeLayout) _layout.findViewById(R.id.btnDealDashboardDeleteWrapper);
			deleteWrapper.setOnClickListener(this);

			RelativeLayout editWrapper = (RelativeLayout) _layout.findViewById(R.id.btnDealDashboardEditWrapper);
			editWrapper.setOnClickListener(this);

			User user = SocializeUtils.getActiveUser(_context);
			if (user != null) {
				// Blank first and last names leave an empty caption, because the trimmed result is
				// set without a check.
				String merchantName = (user.getFirstName() + " " + user.getLastName()).trim();
				txtMerchantName.setText(merchantName);
			}

			if (subscription != null) {
				txtMerchantStore.setText(subscription.getOrganisationName());
			}

			// A list that is present but empty throws at get(0); the catch logs it and the
			// description and status keep their layout defaults.
			if (deals != null) {
				Deal deal = deals.get(0);
				txtDealDescription.setText(deal.getDealDescription());
				// Status 1 shows "Active"; 0, which includes an end date that could not be read,
				// shows "Expired".
				if (getDealStatus(deal.getEndDate()) == 1) {
					txtDealStatus.setText("Active");
				} else {
					txtDealStatus.setText("Expired");
				}
			}

		} catch (Exception e) {
			ErrorLogger.logError("MerchantDealDashboardFragment", "initUI", e.getMessage());
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rlyDealItem:
			Intent myIntent = new Intent(mContext, DealDetailActivity.class);
			// Negative like or dislike counts on the shown deal are raised to zero in place,
			// before the deal is passed on.
			Deal deal = deals.get(0);
			if (deal.getLikes() < 0)
				deal.setLikes(0);
			if (deal.getDislikes() < 0)
				deal.setDislikes(0);

			CategoryDAO catDao = new CategoryDAOImpl(mContext);
			// The deal's category is looked up again by id through the local CategoryDAO and
			// stored in UserPreferences before the detail screen starts.
			Category category = catDao.getCategoryById(deal.getCategory().getCategoryId());
			UserPreferences.setCategory(mContext, category);

			// The deal goes to DealDetailActivity as the "Deal" extra with the action "deal".
			myIntent.putExtra("Deal", deals.get(0));
			myIntent.setAction("deal");
			mContext.startActivity(myIntent);
			break;

		case R.id.btnDealDashboardDeleteWrapper:
			showMessageDialog();
			break;

		case R.id.btnDealDashboardEditWrapper:
			if (actionCallBack != null)
				actionCallBack.notifyActivity("editDeal");

			break;

		}

	}

	protected void showMessageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.deal_delete_title);
		builder.setMessage(getString(R.string.deal_delete_message));
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// The progress dialog is shown before execute so it stays up while the delete
				// runs; the confirm dialog is dismissed after.
				progressDialog = ProgressDialog.show(mContext, "", "Please Wait ...", true);
				new deleteDealTask().execute();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// Not cancelable, so back or an outside tap cannot close the dialog; only YES or NO does.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Returns 1 if the end date is today or later, otherwise 0. Both dates are read as dd-MM-yyyy,
	 * so for example "05-03-2024" is midnight at the start of that day, and it is compared with
	 * the start of today. A parse failure returns 0.
	 */
	private int getDealStatus(String _endDate) {
		try {
			SimpleDateFormat sformat = new SimpleDateFormat("dd-MM-yyyy");
			Date endDate = sformat.parse(_endDate);
			// Formatting now and parsing it back cuts today down to midnight, so an end date of
			// today compares equal and gives 1, while yesterday gives 0.
			Date currentDate = sformat.parse(sformat.format(new Date()));
			if (endDate.getTime() >= currentDate.getTime()) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			Log.e("MerchantDealDashboardFragment", e.getMessage());
		}
		return 0;

	}

	/**
	 * Deletes the shown deal at its location for the active user and the subscription, off the UI
	 * thread.
	 */
	private class deleteDealTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// A task that was cancelled before it started work returns false without calling the
			// DAO.
			if (isCancelled()) {
				return false;
			}

			try {
				MerchantDao merchantDao = new MerchantDao();

				User user = SocializeUtils.getActiveUser(mContext);
				Deal deal = deals.get(0);

				// Any exception, including a null user or subscription, is logged and counts as a
				// failed delete.
				return merchantDao.deletedeal(deal.getDealId(), deal.getDealLocation().getLocationId(),
						user.getUserId(), subscription.getSubscriptionId());
			} catch (Exception e) {
				ErrorLogger.logError("MerchantDealDashboardFragment", "deleteDealTask:doInBackground", e.getMessage());
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean _data) {
			// Closes the dialog from the YES handler whatever the result.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A successful delete tells the activity through "deleteDeal", and without a callback
			// nothing else changes on screen; a failure shows a toast and leaves the deal
			// displayed.
			if (_data) {

				if (actionCallBack != null) {
					actionCallBack.notifyActivity("deleteDeal");
				}
			} else {
				Toast.makeText(mContext, "Deal could not be deleted. Please try again", Toast.LENGTH_LONG).show();
			}

		}

	}

}
