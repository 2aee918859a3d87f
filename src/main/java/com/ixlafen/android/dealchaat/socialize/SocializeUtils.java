/*
 * Signs a user in through the site's own account, Facebook or Twitter, stores the result in the
 * default SharedPreferences, and signs out according to the stored loginType. All state sits in
 * static fields shared by the callbacks: the latest context, one progress dialog, the listeners,
 * and flags that decide where a finished Twitter sign-in goes. Facebook sign-ins end in
 * SessionStatusCallback, which fetches the profile, saves it and shows a welcome dialog. Twitter
 * sign-ins end in getTwitterUser, started from linkToTwitter or onResume once tokens are stored.
 * The welcome dialog can register the social user on the site through registerUser, and the host
 * activity forwards onStart, onStop and onResume here.
 */
package com.ixlafen.android.dealchaat.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDao;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDaoImpl;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SocializeUtils {
	
	/**
	 * The last user saved or loaded; createWelcomeDialog and registerUser read its names, and
	 * registerUser copies the server's id and e-mail into it.
	 */
	private static User activeUser=null;
	/**
	 * Gets the Facebook and Twitter results; SessionStatusCallback calls it with no null check, so
	 * setAuthListner must run before a Facebook session opens or closes.
	 */
	private static SocializeAuthListener authListner=null;
	/**
	 * Gets the results of linkToSite and resetPassword only.
	 */
	private static SocializeAuthListener siteLoginListner=null;
	/**
	 * When false, an opened Facebook session skips the profile fetch and reports a null user once,
	 * after which SessionStatusCallback sets it back to true.
	 */
	private static boolean isUserInfoRequired=true;
	/**
	 * A single instance, so the callback added in onStart is the same one removed in onStop.
	 */
	private static Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/**
	 * Cleared after followOnTwitter reports, so each follow needs a fresh callback.
	 */
	private static CallBackFollowTwitter twitterCallBack=null;
	private static CallBackLikeFbPage fbLikeCallback=null;
	/**
	 * Set by followTwitter when no tokens are stored; it makes onResume and getTwitterUser finish
	 * with a follow instead of the welcome dialog.
	 */
	private static boolean isTwitterLoginToFollow=false;
	/**
	 * Overwritten by most entry points; dialogs, toasts and async tasks all use whichever context
	 * was set last.
	 */
	static Context mContext=null;
	
	static SharedPreferences prefs=null;
	private static Facade facade=null;
	/**
	 * Set only when the user is sent to PrepareRequestTokenActivity; onResume clears it on every
	 * call, so only the first resume after that activity can start the profile fetch.
	 */
	private static boolean activeTwitterLoginRequest=false;
	
	
	/**
	 * onAuthSuccess receives null when the profile fetch was skipped because isUserInfoRequired
	 * was false.
	 */
	public interface SocializeAuthListener
	{
		void onAuthSuccess(User user);
		void loginSessionClosed();
	}
	
	public interface CallBackLikeFbPage
	{
		void onSuccess();
		void alreadyLiked();
		void onFailed();
		
	}
	
	public interface CallBackFollowTwitter
	{
		void onSuccess();
	}
	
	/**
	 * Call this from the host activity's onCreate before the Facebook calls here. It sets the shared
	 * context, Facade and preferences; the site login and reset set their own Facade.
	 */
	public static void onCreate(Activity context,Bundle savedInstanceState)
	{
		mContext=context;
		facade=new Facade(mContext);
		    prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
		    // A session is restored or created only when none is active yet, so later calls leave
		    // an existing session untouched.
		    Session session = Session.getActiveSession();
		    if (session==null) {
		        if (savedInstanceState != null) {
		            session = Session.restoreSession(context, null, statusCallback, savedInstanceState);
		        }
		        if (session == null) {
		            session = new Session(context);
		        }
		        Session.setActiveSession(session);
		        // CREATED_TOKEN_LOADED means a cached token was found but the session is not open
		        // yet.
		        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
		        	   int loginType= prefs.getInt("loginType", 1);
		        	  // Reopen the cached Facebook session only for Facebook logins
		        	  if(loginType==2)
		        	  {
		            session.openForRead(new Session.OpenRequest(context)
		                    .setCallback(statusCallback).setPermissions(Arrays.asList("email")));
		            
		        	  }
		        }
		    }
		
	}
	
	 /**
	  * Receives every Facebook session state change: an opened session yields a profile or a bare
	  * success, and a closed one notifies authListner.
	  */
	 static class SessionStatusCallback implements Session.StatusCallback {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            if (state.isOpened()) 
	            {
	            	Log.i("","Access Token received");
	            	if(isUserInfoRequired)
	            	{
	            	// The dialog goes into the shared static field; the Graph callback below
	            	// dismisses it.
	            	dialog= ProgressDialog.show(mContext, "", "Please wait..", true);
	               Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							dialog.dismiss();
							if (user != null) {
	                        // The email, first_name and last_name fields are read from the Graph
	                        // response. The email comes only with the "email" permission that is
	                        // requested when the session opens; without it the email is left empty.
	                        Object email=user.asMap().get("email");
	                        Object firstName=user.asMap().get("first_name");
	                        Object lastName=user.asMap().get("last_name");
	                        
	                        User usr=new User();
	                        usr.setEmail(email==null ? "" : email.toString());
	                        usr.setFirstName(firstName.toString());
	                        usr.setLastName(lastName.toString());
	                        // The login state must be saved before the dialog is built, because
	                        // createWelcomeDialog reads activeUser, which saveLoginState sets.
	                        saveLoginState(mContext, 2,usr);
	                        createWelcomeDialog(usr.getEmail(),DealsLocatorConstants.REGISTRATION_MODE_THROUGH_FACEBOOK);
	                        
							}
							
						}
				
				});
	               
	            	}
	            	else
	            	{
	            		// Resetting the flag makes the next Facebook sign-in fetch the profile
	            		// again.
	            		authListner.onAuthSuccess(null);
	            		isUserInfoRequired=true;
	            	}
	            } 
	            else if (state.isClosed()) 
	            {
	            	authListner.loginSessionClosed();
	            }
	        }
	    }
	
	public static void onStart(Context context)
	{
		
		// Relies on onCreate having set an active session; with none, getActiveSession returns
		// null.
		Session.getActiveSession().addCallback(statusCallback);
		
	}
	
	public static void onStop(Context context)
	{
		 Session.getActiveSession().removeCallback(statusCallback);
	}
	
	/**
	 * Example: followTwitter without tokens sets isTwitterLoginToFollow, then linkToTwitter sets
	 * activeTwitterLoginRequest. Back here with tokens stored, the first branch fails on
	 * !isTwitterLoginToFollow, so the second clears the flag and follows.
	 */
	public static void onResume(Context context)
	{
		
		 SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		if(isLinkedWithTwitter(prefs)&&activeTwitterLoginRequest&&!isTwitterLoginToFollow&&isUserInfoRequired)
		{
			dialog= ProgressDialog.show(context, "", "Please wait..", true);
			new getTwitterUser().execute();	
			
		}
		else if(isLinkedWithTwitter(prefs)&&isTwitterLoginToFollow)
		{
			isTwitterLoginToFollow=false;
			new followOnTwitter().execute();
			
		}
		
		// Cleared on every resume, whichever branch ran.
		activeTwitterLoginRequest=false;
	}
	
	
	public static void linkToFacebook(Activity context,boolean _isUserInfoRequired)
	{
		mContext=context;
		isUserInfoRequired=_isUserInfoRequired;
		 Session session = Session.getActiveSession();
		 if(session==null)
			 session=new Session(context);
		
		  // A new or never-opened session opens with the email permission; an opened or closed one
		  // goes through openActiveSession with the same callback.
		  if (!session.isOpened() && !session.isClosed()) {
		        session.openForRead(new Session.OpenRequest(context).setCallback(statusCallback).setPermissions(Arrays.asList("email")));
		        
		    } else {
		        Session.openActiveSession(context, true,statusCallback);
		    }
		  
	}
	
	/**
	 * For a sign-in, not a follow, loginType 3 is written before sign-in finishes. If tokens are
	 * already stored (a follow linked the account), the profile is fetched at once.
	 */
	public static void linkToTwitter(Activity context,SharedPreferences prefs,int requestCode)
	{
		mContext=context;
		Editor edit=prefs.edit();
		if(!isTwitterLoginToFollow)
			edit.putInt("loginType", 3);
		edit.commit();
		if(isLinkedWithTwitter(prefs))
		{
			// The user is marked logged in before the profile fetch finishes.
			edit.putBoolean("isLoggedIn", true);
			edit.commit();
			dialog= ProgressDialog.show(context, "", "Please wait..", true);
			new getTwitterUser().execute();
		}
		else
		{
			// onResume checks this flag after the token activity returns.
			activeTwitterLoginRequest=true;
			Intent intent = new Intent(context, PrepareRequestTokenActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	public static void likeFacebookPage(Activity context,CallBackLikeFbPage likeFbPageCallBack,String pageUrl)
	{
		mContext=context;
		fbLikeCallback=likeFbPageCallBack;
		if(Session.getActiveSession()!=null)
		{
		    Bundle params = new Bundle();
		    params.putString("object", pageUrl);
		    
		    Request request = new Request(Session.getActiveSession(), 
		    		"me/og.likes", params, 
		            HttpMethod.POST);
		    // executeAndWait runs the request on the calling thread and returns only when the
		    // response arrives.
		    Response response=request.executeAndWait();
		    // A 400 response is treated as the page being liked already; any other error is a failure
		    if(response.toString().contains("responseCode: 400"))
		    {
		    	fbLikeCallback.alreadyLiked();
		    }
		    else if(response.getError()!=null)
		    {
		    	fbLikeCallback.onFailed();
		    }
		    else
		    {
		    	fbLikeCallback.onSuccess();
		    }
		    
		
		}
		else
		{
			// With no active session, nothing is sent and the caller is told it failed.
			fbLikeCallback.onFailed();
			
		}
		
		
	}
	
	public static void linkToSite(Context context,String email,String password,SocializeAuthListener loginListner)
	{
		
		
		mContext=context;
		facade=new Facade(context);
		siteLoginListner=loginListner;
		// verifyDealChaatUsr dismisses this dialog when the login finishes.
		dialog= ProgressDialog.show(context, "", "Please wait..", true);
		new verifyDealChaatUsr().execute(email,password);
		
	}
	
	public static void resetPassword(Context context,String email,String password,SocializeAuthListener loginListner)
	{
		
		mContext=context;
		facade=new Facade(context);
		siteLoginListner=loginListner;
		dialog= ProgressDialog.show(context, "", "Please wait..", true);
		new resetPassword().execute(email,password);
		
	}
	
	public static void logOutUser(Context context)
	{
		
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		// The default of 1 makes a missing loginType fall back to a site logout. The values 1, 2
		// and 3 are written by the site, Facebook and Twitter sign-ins, and any other value
		// removes nothing.
		int loginType=prefs.getInt("loginType", 1 );
		switch (loginType) 
		{
		case 1:
			
			logOutFromSite(context);
			break;

		case 2:
			
			logOutFromFacebook(context);
			break;
		case 3:
			
			logoutFromTwitter(context);
			break;
		default:
			
			break;
		}
		
		
	}

	private static void logoutFromTwitter(Context context) 
	{
		mContext=context;
		// Creates the CookieSyncManager before CookieManager is used, then clears the WebView
		// session cookies.
		CookieSyncManager.createInstance(mContext);
		  CookieManager cookieManager = CookieManager.getInstance();
		  cookieManager.removeSessionCookie();
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit=prefs.edit();
		edit.remove("isLoggedIn");
		// Removing both tokens makes isLinkedWithTwitter return false, so the next sign-in or
		// follow goes through the token activity again.
		edit.remove("oauth_token");		
		edit.remove("oauth_token_secret");
		edit.remove("loginType");
		edit.remove("userId");
		edit.remove("firstName");
		edit.remove("lastName");
		edit.remove("email");
		edit.commit();
		activeUser=null;
		
	}

	private static void logOutFromFacebook(Context context) 
	{
		
		Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) 
        {
            // Clearing the token information means onCreate will not find a cached token
            // (CREATED_TOKEN_LOADED) next time.
            session.closeAndClearTokenInformation();
        }
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit=prefs.edit();
		edit.remove("isLoggedIn");
		edit.remove("loginType");
		edit.remove("userId");
		edit.remove("firstName");
		edit.remove("lastName");
		edit.remove("email");
		edit.commit();
		activeUser=null;
		
	}
	
	private static void logOutFromSite(Context context) 
	{
		prefs=PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit=prefs.edit();
		edit.remove("isLoggedIn");
		edit.remove("loginType");
		edit.remove("userId");
		edit.remove("firstName");
		edit.remove("lastName");
		edit.remove("email");
		// isSubscribed is removed only here, because saveLoginState writes it only for site logins
		// (type 1).
		edit.remove("isSubscribed");
		edit.commit();
		activeUser=null;
		
	}

	public static boolean isUserLoggedIn(Context context)
	{
		   SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("isLoggedIn", false);
		
	}
	
	
	public static User getActiveUser(Context context)
	{
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		// Each call builds a new user from preferences and replaces activeUser. Missing keys give
		// empty strings and zeros, so a logged-out user gets id 0.
		activeUser=new User();
		activeUser.setFirstName(prefs.getString("firstName", ""));
		activeUser.setLastName(prefs.getString("lastName", ""));
		activeUser.setUserId(prefs.getInt("userId", 0));
		activeUser.setEmail(prefs.getString("email", ""));
		activeUser.setIsSubscribed(prefs.getInt("isSubscribed", 0));
		
		return activeUser;
	}
	
	static ProgressDialog dialog;
	public static void saveLoginState(Context context,int loginType,User user )
	{
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		activeUser=user;
		Editor edit=prefs.edit();
		edit.putBoolean("isLoggedIn", true);
		edit.putInt("loginType", loginType);
		edit.putInt("userId", user.getUserId());
		edit.putString("firstName", user.getFirstName());
		edit.putString("lastName", user.getLastName());
		edit.putString("email", user.getEmail());
		// The subscription flag comes only with a site login; Facebook and Twitter logins leave
		// any stored value as it is.
		if(loginType==1)
			edit.putInt("isSubscribed", user.getIsSubscribed());
		// commit writes synchronously, so getActiveUser and isUserLoggedIn see the new values
		// right after this returns.
		edit.commit();
		
	}
	
	public static void setAuthListner(SocializeAuthListener authListner)
	{
		SocializeUtils.authListner = authListner;
		
		
	}
	
	public static boolean isLinkedWithTwitter(SharedPreferences prefs)
	{
		String token=prefs.getString("oauth_token", null);
		String secret=prefs.getString("oauth_token_secret", null);
		// Both the token and the secret must be stored for the account to count as linked.
		if(token==null||secret==null)
			return false;
		else
			return true;
	}
	
	public static boolean isLinkedWithFacebook()
	{
		
		boolean isLinkedWithFacebook = false;
		Session session= Session.getActiveSession();
		// Only an open session counts, not one that merely has a cached token.
		if(session!=null&&session.isOpened())
			isLinkedWithFacebook=true;
		return isLinkedWithFacebook;
	}
	
	public static void followTwitter(Activity context,CallBackFollowTwitter _twitterCallBack)
	{
		 SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
		mContext=context;
		twitterCallBack = _twitterCallBack;
		// With tokens stored the follow runs at once; otherwise a Twitter sign-in starts, and
		// onResume or getTwitterUser completes the follow afterwards.
		if(isLinkedWithTwitter(prefs))
			new followOnTwitter().execute();
		else
		{
			isTwitterLoginToFollow=true;	
			linkToTwitter(context, prefs, 0);
		}
		
	}
	
	private static class followOnTwitter extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected void onCancelled() {
			
		}
		@Override
		protected Boolean doInBackground(Void... inputs) {
				try
				{
				SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext); 
				 ConfigurationBuilder builder = new ConfigurationBuilder();
				 // Combines the user's stored access token and secret with the app's consumer key
				 // and secret.
				 Configuration conf = builder.setOAuthAccessToken(prefs.getString("oauth_token", null))
				         .setOAuthAccessTokenSecret(prefs.getString("oauth_token_secret", null))
				         .setOAuthConsumerKey(DealsLocatorSettings.TWITTER_CONSUMER_KEY)
				         .setOAuthConsumerSecret(DealsLocatorSettings.TWITTER_CONSUMER_SECRET)
				         .setDebugEnabled(true)
				         .build();
			     Twitter instance = new TwitterFactory(conf).getInstance();
			     
			     try {
			    	 // The account to follow is fixed by screen name; a TwitterException is only
			    	 // printed.
			    	 instance.createFriendship("DealChaat");
			     }
			       catch (TwitterException e) {
					e.printStackTrace();
				}
			    	 
				}
				catch(Exception e)
				{
					
				}

				return true;
		}
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			
			// Reports once and clears the callback, so a second follow needs a new callback.
			if(twitterCallBack!=null&&result)
			{
				twitterCallBack.onSuccess();
				twitterCallBack=null;
			}	
		}
	}
	  private static class getTwitterUser extends AsyncTask<Void, Void, User> 
	  {
		    @Override
		    protected User doInBackground(Void... inputs) 
		    {
		    	User mUser=null;
				// Any exception leaves mUser null, and onPostExecute then only closes the dialog.
				try
				{
					ConfigurationBuilder cb = new ConfigurationBuilder();
					cb.setDebugEnabled(true);
					cb.setOAuthConsumerKey(DealsLocatorSettings.TWITTER_CONSUMER_KEY);
					cb.setOAuthConsumerSecret(DealsLocatorSettings.TWITTER_CONSUMER_SECRET);
					SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(mContext);
					cb.setOAuthAccessToken(prefs.getString("oauth_token", null));
					cb.setOAuthAccessTokenSecret(prefs.getString("oauth_token_secret", null));
					TwitterFactory tf = new TwitterFactory(cb.build());
					Twitter twitter = tf.getInstance();
					long userId=prefs.getLong("TWITTER_USER_ID", 0);
					twitter4j.User user = twitter.showUser(userId);
					mUser = new User();
					// Only the display name is taken as the first name, with or without a status.
					// Email stays empty, so the welcome dialog opens with a blank address.
					if (user.getStatus() != null) 
					{
						
							mUser.setEmail("");
							mUser.setFirstName(user.getName());
						
					}
					else
					{
						mUser.setEmail("");
						mUser.setFirstName(user.getName());
					}	
				}
				catch(Exception e)
				{
					
				}
			
			    
			return mUser;
		    }
		    protected void onPostExecute(User result) 
		    {
		    	
		    	super.onPostExecute(result);
		    	// Closes the dialog opened by onResume or linkToTwitter before this task started.
		    	dialog.cancel();
		      if (result != null) 
		      {
		    	  saveLoginState(mContext,3,result );
		    	  // A sign-in started by followTwitter reports to the follow callback and skips
		    	  // the welcome dialog; twitterCallBack must still be set.
		    	  if(isTwitterLoginToFollow)
		    	  {
		    		  isTwitterLoginToFollow=false;
		    		  twitterCallBack.onSuccess();
		    	  }
		    	 else
		    	  createWelcomeDialog(result.getEmail(),DealsLocatorConstants.REGISTRATION_MODE_THROUGH_TWITTER);
		      }
		      
		      
		    }
		    
		    @Override
		    protected void onCancelled() 
		    {}
	}
	  
	  
	  
	  /**
	   * Yes registers the user on the site with the edited e-mail and a random password. No hands
	   * activeUser to authListner without registering, so its id stays as the social login left
	   * it.
	   */
	  static void createWelcomeDialog(String email,final int registrationMode) {
		   AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		   builder.setTitle("Hello "+activeUser.getFirstName());
		   builder.setMessage(mContext.getResources().getString(R.string.welcome_user));
		   final EditText input = new EditText(mContext);
		   input.setText(email);
		   builder.setView(input);

		   builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
		      String value= input.getText().toString();
		      // The mode goes in as a string because the task takes only strings; registerUser
		      // parses it back.
		      new registerUser().execute(activeUser.getFirstName(),activeUser.getLastName(),value,newRandomPassword(),String.valueOf(registrationMode));
		   }
		   });

		   builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		      if(authListner!=null)
				 {
					 authListner.onAuthSuccess(activeUser);
				 }
		   }
		   });
		   builder.show(); 

		}
	  
	  private static String newRandomPassword() {
		  // 130 random bits written in base 32 carry 5 bits per digit, so the password is at most
		  // 26 characters, and fewer when the leading bits are zero.
		  return new BigInteger(130, new SecureRandom()).toString(32);
	  }
	  
	  /**
	   * Takes first name, last name, e-mail, password and registration mode, in that order,
	   * matching the execute call in createWelcomeDialog.
	   */
	  private static class registerUser extends AsyncTask<String, Void, User>{
		  
		  
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	  dialog= ProgressDialog.show(mContext, "", "Please wait..", true);
		    }
		    @Override
		    protected User doInBackground(String... inputs) {
		    	
		     	User usr=new User();
		    	usr.setFirstName(inputs[0]);
		    	usr.setLastName(inputs[1]);
		    	usr.setEmail(inputs[2]);
		    	usr.setPassword(inputs[3]);
		    	int regMode=Integer.parseInt(inputs[4]);
		    	 Facade facade=new Facade(mContext);
		    	 // The result carries the server's status, and on failure its message in the first
		    	 // name, which onPostExecute relies on.
		    	 return facade.saveNewUsr(usr,regMode );

		    	 }
		    @Override
		    protected void onPostExecute(User result) 
		    {
		    	dialog.dismiss();
		    	// The listener gets activeUser either way. The server's user id and e-mail are
		    	// copied in, and stored for getActiveUser, only when registration succeeds; else the
		    	// server's message, carried in the first name, is shown.
		    	if(result!=null&&"true".equals(result.getStatus()))
		    	{
		    		activeUser.setUserId(result.getUserId());
		    		activeUser.setEmail(result.getEmail());
		    		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("userId", result.getUserId()).putString("email", result.getEmail()).commit();
		    		if(authListner!=null)
					 {
						 authListner.onAuthSuccess(activeUser);
					 }
		    	}
		    	else
		    	{
		    		if(result!=null)
		    			Toast.makeText(mContext, result.getFirstName(), Toast.LENGTH_LONG).show();
		    		if(authListner!=null)
		    		{
		    			authListner.onAuthSuccess(activeUser);
		    		}
		    	}
		    	
		        super.onPostExecute(result);
		     }
		    @Override
		    protected void onCancelled() 
		    {}
	}
	  
	  
	  /**
	   * Sends the e-mail and new password to the data layer; an exception gives a null user, and
	   * onPostExecute then only dismisses the dialog.
	   */
	  private static class resetPassword extends AsyncTask<String, Void, User>
	  {
		    @Override
		    protected void onPreExecute() 
		    {
		    	
		    	super.onPreExecute();
		    }
		    @Override
		    protected User doInBackground(String... inputs) 
		    {
		    	final String email=inputs[0];
		    	final String password=inputs[1];
		    	User usr=null;
		    	DealsManagerDao dao = new DealsManagerDaoImpl();
		    	try 
		    	{  
		    	       usr=dao.resetPassword(email,password);
		    	     }
		    	     catch (Exception e) 
		    	     {
		    	       e.printStackTrace();
		    	     }
		    	return usr;
		    }
		    @Override
		    protected void onPostExecute(User usr) 
		    {
		    	// Closes the dialog shown by resetPassword.
		    	dialog.dismiss();
		    	if(usr!=null)
		    	{
		    		if("true".equals(usr.getStatus()))
		    		{
			    		// A successful reset counts as a site login (type 1), so the user is
			    		// signed in right away.
			    		saveLoginState(mContext,1, usr);
			    		if(siteLoginListner!=null)
	    				{
	    					// The preferred e-mail is stored only when a listener is set.
	    					facade.setPrefrredEmailAddress(usr.getEmail());
	    					siteLoginListner.onAuthSuccess(usr);
	    				}
		    		}
		    		else
		    		{
		    			// On a refused request the server's message is carried in the first name.
		    			Toast.makeText(mContext, usr.getFirstName(), Toast.LENGTH_LONG).show();	
		    			
		    		}
		    	}
		        super.onPostExecute(usr);
		     }
		    
	}


	
	private static class verifyDealChaatUsr extends AsyncTask<String, Void, User>
	  {
		    @Override
		    protected void onPreExecute() 
		    {
		    	super.onPreExecute();
		    }
		    @Override
		    protected User doInBackground(String... inputs) 
		    {
		    	final String email=inputs[0];
		    	final String password=inputs[1];
		    	// Uses the static facade set by linkToSite, so linkToSite must start this task.
		    	return facade.loginUser(email,password);
		    }
		    @Override
		    protected void onPostExecute(User usr) 
		    {
		    	dialog.dismiss();
		    	if(usr!=null)
		    	{
		    		if("true".equals(usr.getStatus()))
		    		{
			    		// A successful login is saved as type 1, so logOutUser later takes the
			    		// site logout path.
			    		saveLoginState(mContext,1, usr);
			    		if(siteLoginListner!=null)
	    				{
	    					facade.setPrefrredEmailAddress(usr.getEmail());
	    					siteLoginListner.onAuthSuccess(usr);
	    				}
		    		}
		    		else
		    		{
		    			// A refused login shows the server's message, which arrives in the first
		    			// name; siteLoginListner is not called.
		    			Toast.makeText(mContext, usr.getFirstName(), Toast.LENGTH_LONG).show();	
		    			
		    		}
		    	}
		        super.onPostExecute(usr);
		     }
		    
	}

}
