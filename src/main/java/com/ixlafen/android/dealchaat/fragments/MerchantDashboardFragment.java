/*
 * Shows a merchant's dashboard in one of two modes. A subscribed merchant gets the add-deal area
 * with name and store, and an unsubscribed one gets a subscribe form that asks for an organisation
 * name. The flags and subscription come from the constructor or the arguments, onCreateView builds
 * the views through initUI, and both image buttons route to onClick. Adding a deal, subscribing
 * and a finished renewal are passed to the activity as string commands through the
 * NotifyFragmentActivity callback. A renewal runs on a background AsyncTask behind a progress
 * dialog that the task's onPostExecute closes.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.MerchantDashboard;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.NotifyFragmentActivity;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.dataaccess.MerchantDao;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;

public class MerchantDashboardFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Set in onInflate when the fragment comes from XML, then replaced in onCreateView by the host
	 * activity; every dialog, toast and DAO call below uses it.
	 */
	private Context mContext = null;
	private boolean isAllowed = false;
	private Subscription subscription = null;
	private NotifyFragmentActivity notifyFragment = null;
	private TextView txtMerchantName = null;
	private TextView txtMerchantStore = null;
	private RelativeLayout notAllowedMessage = null;
	private TextView txtNotAllowedMessage = null;
	private ImageView btnAddDeal = null;
	private Facade facade = null;
	private ProgressDialog progressDialog = null;
	private View layout = null;
	private Bundle saveState = null;
	/**
	 * Defaults to true while isAllowed defaults to false, so a fragment with no arguments shows
	 * the add-deal area hidden and the not-allowed message instead.
	 */
	private Boolean isSubscribed = true;

	public MerchantDashboardFragment()
	{
	}

	/**
	 * The flags and the subscription are kept in the arguments too, so a fragment recreated by the
	 * framework through the no-argument constructor gets them back; it takes the callback from the
	 * dashboard then.
	 */
	public MerchantDashboardFragment(boolean _isSubscribed, boolean _isAllowed, Subscription _subscription, NotifyFragmentActivity _callBack)
	{
		this.isAllowed = _isAllowed;
		this.subscription = _subscription;
		this.isSubscribed = _isSubscribed;
		this.notifyFragment = _callBack;
		Bundle args = new Bundle();
		args.putBoolean("isSubscribed", _isSubscribed);
		args.putBoolean("isAllowed", _isAllowed);
		args.putSerializable("subscription", _subscription);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments win over the constructor's fields; when there are none, the field defaults
		// stand.
		if (getArguments() != null)
		{
			isSubscribed = getArguments().getBoolean("isSubscribed");
			isAllowed = getArguments().getBoolean("isAllowed");
			subscription = (Subscription) getArguments().getSerializable("subscription");
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
	{
		super.onInflate(activity, attrs, savedInstanceState);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = inflater.inflate(R.layout.frag_merchant_dashboard, container, false);
		mContext = getActivity();
		// A recreated fragment has no callback from the constructor, so it takes the one held by a
		// MerchantDashboard host; any other host leaves it null.
		if (notifyFragment == null && mContext instanceof MerchantDashboard)
			notifyFragment = ((MerchantDashboard) mContext).notifyFragment;
		// initUI has to run after mContext is set, because it builds the Facade and reads the
		// active user from that context.
		initUI(mContext, layout);
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		saveState = outState;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{

			case R.id.imgBtnMerchantAddDeal:
				// Any status other than "active", compared without case, leads to a renewal
				// instead of adding a deal; so does a null status.
				if ("active".equalsIgnoreCase(subscription.getValidityStatus()))
				{
					notifyFragment.notifyActivity("adddeal");
				}
				else
				{
					// The dialog stays up until renewSubscriptionTask's onPostExecute dismisses it
					// and clears the field.
					progressDialog = ProgressDialog.show(this.mContext, "Please wait", "Processing request ...", true);
					new renewSubscriptionTask().execute();
				}
				break;

			case R.id.imgBtnMerchantSubscribe:
				// The name is read from the form at click time and trimmed, so an input of only
				// spaces counts as empty and shows the hint toast instead.
				EditText edtOrgName = (EditText) layout.findViewById(R.id.edtMerchantSubscriptionRequestOrganizationName);
				String orgName = edtOrgName.getText().toString().trim();
				if (orgName.equals(""))
				{
					Toast.makeText(mContext, getString(R.string.special_message_merchant_subscribe), Toast.LENGTH_LONG).show();
				}
				else
				{
					notifyFragment.notifyActivity("subscribed", orgName);
				}
				break;

			}
		}
		catch (Exception e)
		{
			// Any exception in a click, for example from a null subscription or callback, is only
			// logged through the Facade that initUI created.
			facade.logError("MerchantDashboardFragment", "btnAddDeal : onClick", e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	private void initUI(Context _context, View _layout)
	{

		try
		{
			// The Facade is built first so the catch below can log even when a view lookup fails.
			facade = new Facade(_context);
			RelativeLayout addDealWrapper = (RelativeLayout) _layout.findViewById(R.id.merchant_wrapper_add_deal);
			RelativeLayout subscribeWrapper = (RelativeLayout) _layout.findViewById(R.id.merchant_wrapper_subscribe);

			// The subscribed flag picks which of the two wrappers shows; the other is removed from
			// the layout with GONE.
			if (isSubscribed)
			{
				addDealWrapper.setVisibility(View.VISIBLE);
				subscribeWrapper.setVisibility(View.GONE);
			}
			else
			{
				subscribeWrapper.setVisibility(View.VISIBLE);
				addDealWrapper.setVisibility(View.GONE);
			}

			txtMerchantName = (TextView) _layout.findViewById(R.id.txtMerchantWelcomeCaption);
			txtMerchantStore = (TextView) _layout.findViewById(R.id.txtMerchantStoreName);
			RelativeLayout addDealWarpper = (RelativeLayout) _layout.findViewById(R.id.merchant_wrapper_add_deal);
			notAllowedMessage = (RelativeLayout) _layout.findViewById(R.id.rlyMerchantNotAllowedMessageWrapper);
			txtNotAllowedMessage = (TextView) _layout.findViewById(R.id.txtMerchantDashboardNotallowedMessage);
			User user = SocializeUtils.getActiveUser(_context);
			if (user != null)
			{
				String merchantName = (user.getFirstName() + " " + user.getLastName()).trim();
				// A user with no names keeps the caption's default.
				if (!merchantName.equals(""))
				{
					txtMerchantName.setText(merchantName);
				}
			}
			// An unsubscribed merchant sees the app name string in place of a store; a subscribed
			// one with no subscription keeps the layout's default text.
			if (isSubscribed)
			{
				if (subscription != null)
					txtMerchantStore.setText(subscription.getOrganisationName());
			}
			else
			{
				txtMerchantStore.setText(R.string.dealchaat);
			}

			// For a subscribed merchant the allowed flag decides again the add-deal wrapper's
			// visibility set above: allowed hides and clears the message, not allowed hides the
			// wrapper and shows the message.
			if (isSubscribed)
			{
				if (isAllowed)
				{
					addDealWarpper.setVisibility(View.VISIBLE);
					notAllowedMessage.setVisibility(View.GONE);
					txtNotAllowedMessage.setText("");
				}
				else
				{
					addDealWarpper.setVisibility(View.GONE);
					notAllowedMessage.setVisibility(View.VISIBLE);
					txtNotAllowedMessage.setText(R.string.special_merchant_not_allowed_message);
				}

			}
			btnAddDeal = (ImageView) _layout.findViewById(R.id.imgBtnMerchantAddDeal);

			// An expired status, compared without case, bolds the subscription message and gives
			// the add-deal button the renew background; the button keeps the same handler, whose
			// status check then starts a renewal.
			if (subscription != null && "expired".equalsIgnoreCase(subscription.getValidityStatus()))
			{
				TextView txtMsg = (TextView) _layout.findViewById(R.id.txtSubscriptionMessage);
				txtMsg.setText(getResources().getString(R.string.special_merchant_subscription_expired_message));
				txtMsg.setTypeface(null, Typeface.BOLD);
				btnAddDeal.setBackgroundResource(R.drawable.icon_merchant_renew_btn_background);
			}
			btnAddDeal.setOnClickListener(this);

			ImageView btnSubscribe = (ImageView) _layout.findViewById(R.id.imgBtnMerchantSubscribe);
			btnSubscribe.setOnClickListener(this);
		}
		catch (Exception e)
		{
			facade.logError("MerchantDashboardFragment", "initUI", e.getMessage());
		}

	}

	/**
	 * Runs the renewal through MerchantDao off the UI thread and reports the outcome back on it.
	 */
	private class renewSubscriptionTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				MerchantDao merchantDao = new MerchantDao();
				User user = SocializeUtils.getActiveUser(mContext);
				// Sends the active user's id with the subscription's id and org id; any exception
				// is logged and turned into false.
				return merchantDao.renewSubscription(user.getUserId(), subscription.getSubscriptionId(), subscription.getOrg_id());
			}
			catch (Exception e)
			{
				ErrorLogger.logError("MerchantDashboardFragment", "renewSubscriptionTask:doInBackground", e.getMessage());
			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean status)
		{
			// Closes the dialog that onClick opened before execute and drops the reference.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// On success the activity gets an empty command string and no other data; on failure a
			// toast asks to retry and the layout stays as it was.
			if (status)
			{
				if (notifyFragment != null)
				{
					notifyFragment.notifyActivity("");
				}
			}
			else
			{

				Toast.makeText(mContext, "Subscription renewal failed. Please try again", Toast.LENGTH_LONG).show();

			}

		}

	}

}
