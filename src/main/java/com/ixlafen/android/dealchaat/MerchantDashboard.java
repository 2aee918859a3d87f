/*
 * Shows a merchant's dashboard screen. At start it either fetches dashboard data in a background
 * task, when the active user has isSubscribed equal to 1, or shows the plain dashboard fragment at
 * once. Child fragments report back through one shared NotifyFragmentActivity callback. An empty
 * action or a new organisation name starts a fresh fetch, and any other action string picks what
 * replaces the content of the dashboard container. Each successful fetch stores isAllowed,
 * subscription and deals in fields that later actions read, so adding, failing and editing all
 * work from the last fetched values.
 */
package com.ixlafen.android.dealchaat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.NotifyFragmentActivity;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.MerchantDao;
import com.ixlafen.android.dealchaat.fragments.AddDealFragment;
import com.ixlafen.android.dealchaat.fragments.MerchantDashboardFragment;
import com.ixlafen.android.dealchaat.fragments.MerchantDealDashboardFragment;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.Utils;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class MerchantDashboard extends FragmentActivity{

	private Context mContext;
	private SlideHolder mSlideHolder;
	private SidePanelFragment sidePanelFragment;
	private Bundle saveState;
	private ActionBar mActionBar;
	private Facade facade;
	/**
	 * These three are filled by each successful fetch in onPostExecute; before that, deals is
	 * null, isAllowed is false and subscription is the empty Subscription made in initActivity.
	 */
	ArrayList<Deal> deals;
	boolean isAllowed;
	Subscription subscription;
	/**
	 * Created once in initActivity and handed to every fragment this activity builds, so their
	 * actions all come back to the two notifyActivity methods.
	 */
	public NotifyFragmentActivity notifyFragment = null;
	protected ProgressDialog progressDialog;
	/**
	 * Holds only the most recent task started by refreshDashboard, which is the one onDestroy
	 * cancels.
	 */
	private InitDashboard initDashboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_merchant_dashboard);
		initActivity(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// A fetch still running when the screen goes must neither keep its dialog on the gone
		// window nor commit a fragment on it.
		if (progressDialog != null)
			progressDialog.dismiss();
		if (initDashboard != null)
			initDashboard.cancel(false);
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveState = outState;
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wires the side panel and action bar, builds the shared callback, then chooses the first
	 * content: a fetch for a subscribed user, otherwise the plain dashboard with isSubscribed
	 * false, isAllowed true and no subscription. Any exception here is logged through facade and
	 * not rethrown.
	 */
	private void initActivity(final Context _context)
	{
		try
		{
			facade = new Facade(_context);
			subscription = new Subscription();
			mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			mSlideHolder.setEnabled(false);
			sidePanelFragment = (SidePanelFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentSide);

			sidePanelFragment.setActionListner(new SidePanelFragment.ActionListner() {

				@Override
				public void notifyAction(String action) {
					// Every action from the side panel closes this screen, whatever its string.
					finish();
				}
			});

			mActionBar = (ActionBar) findViewById(R.id.actionBar);
			mActionBar.setTitleTapArrowVisibility(View.INVISIBLE);
			mActionBar.addAction(toggleSidePanel());
			mActionBar.setHeaderText(R.string.merchant_dashboard_title);
			mActionBar.setonBackClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			notifyFragment = new NotifyFragmentActivity() {

				@Override
				public void notifyActivity(String _action) {
					// For example, notifyActivity("") fetches again, while
					// notifyActivity("adddeal") goes to loadFragment.
					if(_action.equals("")){
						refreshDashboard();
					}else
						loadFragment(_action);
				}

				@Override
				public void notifyActivity(String _action,String orgName) {

					
					// The action string is ignored here; the name is written into the current
					// subscription before the fetch because doInBackground sends
					// subscription.getOrganisationName() with the request.
					subscription.setOrganisationName(orgName);					
					refreshDashboard();
					
				}
			};

			User user = SocializeUtils.getActiveUser(mContext);
			if(user != null && user.getIsSubscribed() == 1){
				refreshDashboard();
			} else {
				loadMerchantDashboard(false,true,null,notifyFragment);
			}
		}catch (Exception e) {
			facade.logError("ActivityMerchantDashboard", "initActivity", e.getMessage());
		}

	}

	private void refreshDashboard(){
		// The field is overwritten on each call; onPostExecute and onDestroy dismiss whichever
		// dialog it holds at that moment.
		progressDialog = ProgressDialog.show(mContext, "Please wait", "Loading data ...", true);
		(initDashboard = new InitDashboard()).execute();
	}
	private ActionBar.Action toggleSidePanel(){
		ActionBar.Action sidePanelAction = new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				try{

					SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();
				}
				catch (Exception e) {
					facade.logError("ActivityMerchantDashboard", "Action:toggleSidePanel()", e.getMessage());
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.merchant_side_panel_icon;
			}
		};

		return sidePanelAction;
	}

	/**
	 * Builds the plain dashboard, used when there are no deals or the merchant is not allowed.
	 * commitAllowingStateLoss lets this run from onPostExecute even after the state is saved,
	 * where a plain commit would throw IllegalStateException.
	 */
	private void loadMerchantDashboard(boolean isSubscribed,boolean _isAllowed,Subscription _subscription,NotifyFragmentActivity _callBack){

		Fragment merchantDashboard = new MerchantDashboardFragment(isSubscribed,_isAllowed,_subscription,_callBack);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.dashboard_container,merchantDashboard);
		ft.commitAllowingStateLoss();

	}
	/**
	 * Builds the deal list; unlike the other overload, it passes the callback through a setter
	 * instead of the constructor.
	 */
	private void loadMerchantDashboard(boolean _isAllowed,Subscription _subscription,ArrayList<Deal> _deals){

		MerchantDealDashboardFragment merchantDashboard = new MerchantDealDashboardFragment(_isAllowed,_subscription,_deals);
		merchantDashboard.setActioncallBack(notifyFragment);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.dashboard_container,merchantDashboard);
		ft.commitAllowingStateLoss();

	}

	/**
	 * Maps each action string, ignoring case, to a screen change, and an unknown string does
	 * nothing. The add and edit forms go on the back stack under their action name, so dealAdded
	 * and dealUpdated pop them and fetch again. dealFail and cancel pop them and show the plain
	 * dashboard with isSubscribed true and the cached isAllowed and subscription.
	 */
	private void loadFragment(String _action){
		if(_action.equalsIgnoreCase("adddeal")){
			Fragment fr = new AddDealFragment(AddDealFragment.ACTION_ADD_DEAL,subscription,notifyFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.addToBackStack(_action);
			ft.replace(R.id.dashboard_container,fr);
			ft.commit();
		}else if(_action.equalsIgnoreCase("dealAdded")){
			getSupportFragmentManager().popBackStack();
			refreshDashboard();
		}else if(_action.equalsIgnoreCase("dealUpdated")){
			getSupportFragmentManager().popBackStack();
			refreshDashboard();
		}
		else if(_action.equalsIgnoreCase("dealFail")){
			Fragment fr = new MerchantDashboardFragment(true,isAllowed,subscription,notifyFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			getSupportFragmentManager().popBackStack();
			ft.replace(R.id.dashboard_container,fr);
			ft.commit();
		}else if(_action.equalsIgnoreCase("cancel")){
			Fragment fr = new MerchantDashboardFragment(true,isAllowed,subscription,notifyFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			getSupportFragmentManager().popBackStack();
			ft.replace(R.id.dashboard_container,fr);
			ft.commit();
		}else if(_action.equalsIgnoreCase("cancelEdit")){
			// Returning from an edit fetches again: the edit form has already written unsaved
			// values into the cached deal.
			getSupportFragmentManager().popBackStack();
			refreshDashboard();
		}else if(_action.equalsIgnoreCase("deleteDeal")){
			// Shows the plain dashboard without popping or fetching, so deals still holds the list
			// from the last fetch.
			Fragment fr = new MerchantDashboardFragment(true,isAllowed,subscription,notifyFragment);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.dashboard_container,fr);
			ft.commit();
		}
		else if(_action.equalsIgnoreCase("editDeal")){

			AddDealFragment frAddDeal = new AddDealFragment(AddDealFragment.ACTION_EDIT_DEAL,subscription,notifyFragment);
			// Only the first deal of the last fetch is edited. With a null or empty list, the form
			// opens without setDealToEdit being called.
			if(deals != null && deals.size() > 0){
				Deal mDeal = deals.get(0);
				frAddDeal.setDealToEdit(mDeal);
			}


			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.addToBackStack(_action);
			ft.replace(R.id.dashboard_container,frAddDeal);
			ft.commit();
		}

	}

	/**
	 * Runs the fetch off the main thread and applies its result on the main thread. It reads
	 * mContext and subscription of the activity and writes isAllowed, subscription and deals back
	 * to it.
	 */
	private class InitDashboard extends AsyncTask<Void, Void, HashMap<String, Object>>
	{
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params)
		{
			HashMap<String, Object> map = null;
			// A task cancelled before it runs returns null; a cancelled task never reaches
			// onPostExecute.
			if(!isCancelled())
			{
				try
				{
					MerchantDao merchantDao = new MerchantDao();
					User user = SocializeUtils.getActiveUser(mContext);
					// user is not null-checked here; a missing user throws, is logged, and the
					// task returns null so onPostExecute reports a failed fetch.
					map = merchantDao.getDashboardData(Utils.getDeviceId(mContext),
							UserPreferences.getSessionId(mContext),
							user.getUserId(), subscription.getOrganisationName());
				}
				catch (Exception e)
				{
					ErrorLogger.logError("ActivityMerchantDashboard", "initDashboard:doInBackground", e.getMessage());
				}
			}
			return map;
		}
		@Override
		protected void onPostExecute(HashMap<String, Object> _data)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A null map (the fetch threw) or a false "status" leaves the current fragment
			// unchanged and says so; the progress dialog is still dismissed first so it never
			// stays on screen.
			if (_data != null && (Boolean) _data.get("status"))
			{
				// Open Merchant Dashboard
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = prefs.edit();
				// Stored in default shared preferences whenever status is true, including when
				// isAllowed comes back false.
				edit.putInt("isSubscribed", 1);
				edit.commit();
				isAllowed = (Boolean)_data.get("isAllowed");
				subscription = (Subscription)_data.get("subscription");
				deals = (ArrayList<Deal>)_data.get("deals");
				// A form that the system restored with the screen stays; Back or a save brings
				// back the dashboard under it.
				if(getSupportFragmentManager().findFragmentById(R.id.dashboard_container) instanceof AddDealFragment)
					return;
				// For example, isAllowed true with 3 deals shows the deal list. isAllowed true
				// with a null or empty list, or isAllowed false, shows the plain dashboard with
				// isSubscribed true.
				if(isAllowed){
					if(deals == null || deals.size() <= 0)
						loadMerchantDashboard(true,isAllowed,subscription,notifyFragment);
					else
						loadMerchantDashboard(isAllowed,subscription,deals);
				}
				else
					loadMerchantDashboard(true,isAllowed,subscription,notifyFragment);
			}
			else
				Toast.makeText(mContext, "Dashboard could not be loaded. Please try again", Toast.LENGTH_LONG).show();
		}
	}
}
