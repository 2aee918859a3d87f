/*
 * Builds the app's slide-out side menu and carries out each menu action: toggling the panel,
 * signing in and out through SignInActivity, following on Twitter, liking a Facebook page, sharing
 * the app and opening the store listing. onCreateView inflates the layout, attaches this fragment
 * as the click listener for each row and sets the login row from SocializeUtils' login state.
 * onResume and a successful sign-in result refresh that row again. Sign-in and Facebook-login
 * round trips come back through onActivityResult, keyed by request code. Each lifecycle callback
 * is forwarded to a Facebook UiLifecycleHelper so share dialogs can report back, and successful
 * social actions are recorded on a background saveUserAction task through the shared Facade.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.widget.FacebookDialog;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.SignInActivity;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

public class SidePanelFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Tag passed to ErrorLogger and Facade logging by the share code and by saveUserAction.
	 */
	public static String TAG = "SidePanelFragment" ;
	/**
	 * Set first in onInflate, then replaced in initUi by the inflated layout's context; nearly
	 * every handler reads it, so they rely on onCreateView having run.
	 */
	Context mContext;
	RelativeLayout menuHome;
	RelativeLayout followTwitter;
	RelativeLayout likeFacebookPage;
	RelativeLayout shareDealChaat;
	RelativeLayout rateOnGoogle;
	RelativeLayout menuLogin;
	private RelativeLayout menuLogout;
	LinearLayout sideImage;
	
	/**
	 * Created in initUi; used for network checks before sharing and by saveUserAction, so any
	 * share or social callback needs the view to have been created first.
	 */
	Facade facade;
	
	/**
	 * Request code for SignInActivity launches; onActivityResult refreshes the login row on
	 * RESULT_OK and closes the slide holder on RESULT_CANCELED.
	 */
	int LOGIN_REQUEST_CODE = 1;
	/**
	 * Request code for the Facebook login started when the user taps "like" while not linked; a
	 * RESULT_OK restarts the like.
	 */
	private int REQUEST_CODE_LIKE_FB = 101;
	/**
	 * Root view from onCreateView; progress bars and the login label are looked up in it, so
	 * callbacks and onResume need it to be non-null.
	 */
	View layout = null;
	SlideHolder mSlideHolder = null;
	/**
	 * Set when a Twitter follow starts so that the next onResume, after returning from the follow
	 * flow, calls SocializeUtils.onResume once and clears the flag.
	 */
	private boolean isFollowOnTwitter = false;
	String userName = null;
	
	/**
	 * Optional host listener; this fragment only ever notifies it with "logout".
	 */
	private ActionListner actionListner = null;
	
	private UiLifecycleHelper uiHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Built with a null status callback, so session changes are not reported here; it has to
	    // exist before the other lifecycle forwards below use it.
	    uiHelper = new UiLifecycleHelper(getActivity(), null);
	    uiHelper.onCreate(savedInstanceState);
	}
	
	/**
	 * Only success is handled here: it records "twtFollowDC", hides the Twitter spinner and thanks
	 * the user. Any other outcome leaves the spinner to be hidden by onResume.
	 */
	SocializeUtils.CallBackFollowTwitter twitterFollowCallBack = new SocializeUtils.CallBackFollowTwitter(){

		@Override
		public void onSuccess() { 
			
			// doInBackground reads only the third argument, so the action name must stay in that
			// position; the other slots are null.
			new saveUserAction().execute(null, null, "twtFollowDC", null);
			ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbFollowTwitter) ;
			prgBar.setVisibility(View.GONE);
			Toast.makeText(mContext, "Thank you for following us on twitter", 200).show();
		}
		
	};
	
	/**
	 * Like Facebook page function 
	 */
	SocializeUtils.CallBackLikeFbPage callBackLikeFbPage = new SocializeUtils.CallBackLikeFbPage() {
		
		@Override
		public void onSuccess() {
			// Records the like as "fbFollowDC"; as with Twitter, the action name must be the third
			// argument.
			new saveUserAction().execute(null, null, "fbFollowDC", null);
			ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
			prgBar.setVisibility(View.GONE);
			Toast.makeText(mContext, "Thank you for liking us on facebook.", 200).show();
		}
		
		@Override
		public void onFailed() {
			// Every outcome of the like hides pbLikeFacebook, which each caller makes visible
			// before calling likeFacebookPage.
			ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
			prgBar.setVisibility(View.GONE);
		}
		
		@Override
		public void alreadyLiked() {
			ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
			prgBar.setVisibility(View.GONE);
			Toast.makeText(mContext, "You already liked us on facebook.", 200).show();
		}
	};
	
	@Override
	public void onInflate(android.app.Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// Called only when the fragment is declared in an XML layout; it gives mContext a value
		// before onCreateView runs.
		mContext = activity;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		layout = inflater.inflate(R.layout.fragment_side_panel, container, false);
		
		// initUi must come first: it sets mContext and the row fields that updateLoginView depends
		// on.
		initUi(layout);
		updateLoginView();
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Refreshes the login row after returning from other activities, such as sign-in or a
		// share target.
		updateLoginView();
		
		if( isFollowOnTwitter ) {
			isFollowOnTwitter = false;
			SocializeUtils.onResume(mContext);
		}
		
		// Hides the Twitter spinner on every resume, so a follow flow that returns without calling
		// onSuccess does not leave it spinning.
		ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbFollowTwitter) ;
		prgBar.setVisibility(View.GONE) ;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwards the result to uiHelper first so a pending native share dialog completes; its
		// callback only logs the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
		
		if(requestCode == LOGIN_REQUEST_CODE) {
			if( resultCode == Activity.RESULT_OK ) { 
				updateLoginView() ;
			}
			
			if( resultCode == Activity.RESULT_CANCELED ) { 
				// A cancelled sign-in closes the panel; the holder is looked up from the hosting
				// activity again.
				mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder) ; 
				mSlideHolder.close() ; 
			}
		} else if(requestCode == REQUEST_CODE_LIKE_FB) {
			// After a successful Facebook login, the spinner is shown and the page like is
			// retried.
			if( resultCode == Activity.RESULT_OK ) {
				ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
				prgBar.setVisibility(View.VISIBLE);
				SocializeUtils.likeFacebookPage(getActivity(), callBackLikeFbPage, "http://www.facebook.com/100000000000000");
			}
		}
		
		// Results with request code 102 are handled separately: RESULT_OK retries the Facebook
		// like and RESULT_CANCELED hides the Twitter spinner.
		if( requestCode == 102 ) {
			if( resultCode == Activity.RESULT_OK ) {
				ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
				prgBar.setVisibility(View.VISIBLE);
				SocializeUtils.likeFacebookPage(getActivity(), callBackLikeFbPage, "http://www.facebook.com/100000000000000");
			}
			
			if( resultCode == Activity.RESULT_CANCELED ) {
				ProgressBar prgBar = (ProgressBar) layout.findViewById(R.id.pbFollowTwitter) ;
				prgBar.setVisibility(View.GONE) ;
			}
		}
	}
	
	/**
	 * Looks up each menu row in the inflated layout and routes its clicks to onClick; the slide
	 * holder comes from the activity, so the fragment must already be attached.
	 */
	private void initUi(View layout){
		sideImage = (LinearLayout) layout.findViewById(R.id.sideImage);
		sideImage.setOnClickListener(this);
		
		mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
		
		menuHome = (RelativeLayout) layout.findViewById(R.id.menuHome);
		menuHome.setOnClickListener(this);
		
		menuLogin = (RelativeLayout) layout.findViewById(R.id.menuLogin);
		menuLogin.setOnClickListener(this);
		
		menuLogout = (RelativeLayout) layout.findViewById(R.id.menuLogout);
		menuLogout.setOnClickListener(this);
		
		followTwitter = (RelativeLayout) layout.findViewById(R.id.followTwitter);
		followTwitter.setOnClickListener(this);
		
		likeFacebookPage = (RelativeLayout) layout.findViewById(R.id.likeFacebookpage);
		likeFacebookPage.setOnClickListener(this);
		
		shareDealChaat = (RelativeLayout) layout.findViewById(R.id.shareDealChaat);
		shareDealChaat.setOnClickListener(this);
		
		rateOnGoogle = (RelativeLayout) layout.findViewById(R.id.rateOnGoogle);
		rateOnGoogle.setOnClickListener(this);
		
		mContext = layout.getContext();
		
		facade   = new Facade(mContext);
	}
	
	/**
	 * Opens sign-in only when no user is logged in; does nothing otherwise.
	 */
	public void triggerLogin() { 
		if(!SocializeUtils.isUserLoggedIn(mContext)){
			Intent intent = new Intent(mContext, SignInActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);				
		}
	}
	
	/**
	 * Logs out and refreshes the row, but unlike the menu's logout it neither notifies
	 * actionListner nor reopens sign-in.
	 */
	public void triggerLogout() { 
		SocializeUtils.logOutUser(mContext);
		updateLoginView();
	}
	
	public void setActionListner(ActionListner listner) {
		actionListner = listner;
	}
	
	@Override
	public void onClick(View v) {
		ProgressBar prgBar ;
		switch (v.getId()) {
		case R.id.sideImage: {
			// Both the side image and the home row just toggle the panel; the local lookup hides
			// the field of the same name.
			SlideHolder mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
			mSlideHolder.toggle();
			break;
		}
		case R.id.menuHome: {
			SlideHolder mSlideHolder = (SlideHolder) getActivity().findViewById(R.id.slideHolder);
			mSlideHolder.toggle();
			break;
		}
		case R.id.menuLogin:
			if(!SocializeUtils.isUserLoggedIn(mContext)){
				Intent intent = new Intent(mContext, SignInActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.menuLogout:
			// Logout order: sign out, refresh the row, tell the listener, then open sign-in
			// straight away if SocializeUtils now reports no user.
			SocializeUtils.logOutUser(mContext);
			updateLoginView();
			if(actionListner != null){
				actionListner.notifyAction("logout");
			}
			if(!SocializeUtils.isUserLoggedIn(mContext)){
				Intent intent = new Intent(mContext, SignInActivity.class);
				startActivityForResult(intent, LOGIN_REQUEST_CODE);
			}
			break;
		case R.id.followTwitter:
			prgBar = (ProgressBar) layout.findViewById(R.id.pbFollowTwitter) ;
			prgBar.setVisibility(View.VISIBLE);
			// The flag is set before the follow starts so the onResume that follows the external
			// follow screen can finish it.
			isFollowOnTwitter = true;
			SocializeUtils.followTwitter(getActivity(), twitterFollowCallBack);
			break;
		case R.id.likeFacebookpage:
			// Liking needs a linked Facebook account; otherwise a Facebook login runs with
			// REQUEST_CODE_LIKE_FB and onActivityResult resumes the like.
			if(SocializeUtils.isLinkedWithFacebook()){
				prgBar = (ProgressBar) layout.findViewById(R.id.pbLikeFacebook) ;
				prgBar.setVisibility(View.VISIBLE);
				SocializeUtils.likeFacebookPage(getActivity(), callBackLikeFbPage, "http://www.facebook.com/100000000000000");
			} else {
				Intent intent = new Intent(mContext, SignInActivity.class);
				intent.setAction(SignInActivity.ACTION_FACEBOOK_LOGIN);
				startActivityForResult(intent, REQUEST_CODE_LIKE_FB);
			}
			break;
		case R.id.shareDealChaat:
			shareFunction();
			break;
		case R.id.rateOnGoogle:
			Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		    try {
		        startActivity(myAppLinkToMarket);
		    } catch (ActivityNotFoundException e) {
		        Toast.makeText(mContext, " unable to find market app", Toast.LENGTH_LONG).show();
		    }
			break;

		default:
			break;
		}
	}	
	
	/**
	 * When logged in, shows the logout row and puts the user's name in the label: the email if the
	 * first name is null or empty, otherwise the first name plus the last name when present (e.g.
	 * "Ana" and "Li" give "Ana Li"). A null user leaves the label as it was. When logged out, it
	 * hides the logout row and shows the string resource.
	 */
	private void updateLoginView(){
		if(SocializeUtils.isUserLoggedIn(mContext)){
			RelativeLayout lyLogout = (RelativeLayout) layout.findViewById(R.id.menuLogout);
			lyLogout.setVisibility(View.VISIBLE);
			
			User user = SocializeUtils.getActiveUser(mContext);
			if(user != null){
				TextView txtLogin = (TextView) layout.findViewById(R.id.txtLogin);
				if(user.getFirstName() == null || user.getFirstName().isEmpty()){
					txtLogin.setText(user.getEmail());
				}else{
					String name = user.getFirstName();
					if(user.getLastName() != null && !user.getLastName().isEmpty()){
						name = name + " " + user.getLastName();
					}
					txtLogin.setText(name);
				}
			}
		}else{
			RelativeLayout lyLogout = (RelativeLayout) layout.findViewById(R.id.menuLogout);
			lyLogout.setVisibility(View.GONE);
			
			TextView txtLogin = (TextView) layout.findViewById(R.id.txtLogin);
			txtLogin.setText(getResources().getString(R.string.menu_login_signout));
		}
	}
	


	/**
	 * Lets the host react to menu actions; only "logout" is sent.
	 */
	public interface ActionListner {		
		void notifyAction(String action); 
	}
	
	/**
	 * Share button with facebook, twitter and email
	 */
	public void shareFunction(){
		
		 // Choices are matched by their label text, compared ignoring case, so renaming a label
		 // means changing its comparison too; any choice other than Facebook or Twitter runs the
		 // email branch.
		 final CharSequence[] items = {"FaceBook", "Twitter", "Email"};
			
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setTitle("Share with friends")
		        .setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	if (items[which].toString().equalsIgnoreCase("FaceBook")) {
		            		if (facade.isNetworkAvialable(mContext)) {
		        				// With the Facebook app installed, the native share dialog is used
		        				// and tracked by uiHelper so its result comes through
		        				// onActivityResult; otherwise the web "feed" dialog is shown.
		        				if (checkFbAppInstall()) {
		        					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
											.setLink("http://shareapp.example/download_app.html")
											.build();
		        					uiHelper.trackPendingDialogCall(shareDialog.present());
		        				}   else {
		        					try {
	        							Bundle params = new Bundle();
	        							params.putString("link", "http://shareapp.example/download_app.html");
	        							// The active session is attached only when the account is
	        							// linked and a session exists; otherwise the dialog runs
	        							// without one.
	        							Facebook mFacebook = new Facebook(DealsLocatorSettings.FACEBOOK_APP_ID);
	        							
	        							if (SocializeUtils.isLinkedWithFacebook()) {
	        								Session session = Session.getActiveSession();
	        							
	        								if (session != null) {
	        									mFacebook.setSession(session);
	        								}
	        							}
	        							
	        							mFacebook.dialog(mContext, "feed", params, new Facebook.DialogListener(){

											@Override
											public void onFacebookError(FacebookError e) {
												Toast.makeText(mContext, "Sharing on Facebook failed", Toast.LENGTH_LONG).show();
											}

											@Override
											public void onError(DialogError e) {
												ErrorLogger.logInfo(SidePanelFragment.TAG, "onError", "Error");
												Toast.makeText(mContext, "Sharing on Facebook failed", Toast.LENGTH_LONG).show();
											}

											@Override
											public void onComplete(Bundle values) {
												
												// The share is recorded as soon as the dialog
												// completes, but the thank-you toast shows only when
												// the result carries a post_id.
												new saveUserAction().execute(null, null, "fbAppShared", null);
												String postId = values.getString("post_id");
												if (postId != null) {
													Toast.makeText(mContext, "Thank you for sharing DealChaat", Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onCancel() { }
	        							});
		        					} catch (Exception e) {
		        						// Any exception while building or showing the feed dialog
		        						// ends in the same failure toast.
		        						Toast.makeText(mContext, "Sharing on Facebook failed", Toast.LENGTH_LONG).show();
		        					}
	        					}
		            		} else {
		            			Toast.makeText(mContext, "Network Connection Unavailable", Toast.LENGTH_LONG).show();
		            		}
		            		
		            	} else if (items[which].toString().equalsIgnoreCase("Twitter")) {
		            		if (facade.isNetworkAvialable(mContext)) {
		            			try {
									// The share is recorded before the tweet screen opens, so it
									// is counted whether or not a tweet is sent.
									new saveUserAction().execute(null, null, "twtAppShared", null);
									Uri dealChaatURL = Uri.parse("http://shareapp.example/download_app.html");
									String dealChaatLink = "<a href=\"" + dealChaatURL + "\">http://shareapp.example/download_app</a>";
									
									// Html.fromHtml reduces the anchor to its visible link text,
									// and the result is appended after "text=" in the web tweet
									// intent URL.
									String twitterContnt = "Check out this great app to look for deals around you "+ Html.fromHtml(dealChaatLink);
		            				String url = "https://twitter.com/intent/tweet?text="+twitterContnt;
			            			Intent twitterIntent = new Intent(android.content.Intent.ACTION_VIEW);
			            			twitterIntent.setData(Uri.parse(url));
			            			startActivity(twitterIntent);
		            			} catch (Exception e) {
		            				ErrorLogger.logError("SidePanelFragment", "sharFunction", e.getMessage());
		            			}
		            		} else {
		            			Toast.makeText(mContext, "Network Connection Unavailable", Toast.LENGTH_LONG).show();
		            		}
		            		
		            	} else {
		            		try {
				            	if (facade.isNetworkAvialable(mContext)) {
				            		new saveUserAction().execute(null, null, "emlAppShared", null);
				            		
				            		Uri dCDownloadUri = Uri.parse("http://shareapp.example/download_app.html");
									String downLoadDCLink = "<a href=\"" + dCDownloadUri + "\">http://shareapp.example/download_app</a>";
									
				            		Uri dCUri = Uri.parse("http://shareapp.example");
									String dealChaatUri = "<a href=\"" + dCUri + "\">http://shareapp.example</a>";

				            		String title = "Let the Deals Find You with DealChaat!";
				            		String dealChaatContent = "Looking to buy something or planning an outing with buddies? " +
				            				"Look no further. Simply open the DealChaat app and let the deals find you. " +
				            				"Yes, right where you are! No coupons, no codes, no more redeeming. And the icing " +
				            				"on the cake -- each deal is personally crafted by the brands themselves.";
				            		
				                	// The body uses <br> for line breaks and anchors for links;
				                	// Html.fromHtml turns it into styled text for EXTRA_TEXT.
				                	String src = title + " <br><br>" + dealChaatUri + "<br><br>" + dealChaatContent + "<br><br><br>" + "Download DealChaat today! " + "<br>" + downLoadDCLink;
		                	
				                	final Intent emailShare = new Intent(Intent.ACTION_SEND);
					    			// The message/rfc822 type limits the chooser to apps that
					    			// handle email.
					    			emailShare.setType("message/rfc822");
					    			emailShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    			emailShare.putExtra(Intent.EXTRA_SUBJECT, "Check out DealChaat");
					        		emailShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(src));
					        		startActivity(Intent.createChooser(emailShare, "Share with friends"));
				            	} else {
		            			Toast.makeText(mContext, "Network Connection Unavailable", Toast.LENGTH_LONG).show();
		            			}
		            		} catch (Exception e) { }
		            	
		            	}
		             }
		 });
		 
		 builder.show();
	}
	
	
	/**
	 * Opens sign-in every time, without the login check that triggerLogin makes.
	 */
	public void  launchUserLogin() {
		Intent intent = new Intent(mContext, SignInActivity.class);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Check facebook app installed or not 
	 * 
	 * @return true when facebook app is installed, 
	 * 		   false when app is not installed
	 */
	boolean checkFbAppInstall() {
		  // Looks up the Facebook app's package with the package manager; NameNotFoundException
		  // means it is absent, so the method returns false.
		  boolean isAppInstall = false;
		  try {
		     mContext.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
		     isAppInstall = true;
		 } catch (PackageManager.NameNotFoundException e) {
			 isAppInstall = false;
		 }
		  return isAppInstall;
    }
	
	/**
	 * Records one social action on the server off the main thread, using only the third execute
	 * argument as the action name.
	 */
	private class saveUserAction extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onCancelled() { }

		@Override
		protected Boolean doInBackground(String... values) {
			String action = values[2];
			boolean isSaved = false;
			try {
				// Zeros and null fill the deal-specific parameters; any exception is logged
				// through facade and the result stays false.
				isSaved = facade.saveUserDealAction(0, 0, action, null);
			} catch (Exception e) {
				facade.logError(TAG, "saveUserAction", e.getMessage());
			}
			return isSaved;
		}
		
		@Override
		protected void onPostExecute(Boolean isSaved) {
			super.onPostExecute(isSaved);
			// Success is only logged; a failed save produces no message to the user.
			if (isSaved) {
				ErrorLogger.logInfo(TAG, "saveUserAction", "useraction saved to server" + isSaved);
			}
		}
	}

}
