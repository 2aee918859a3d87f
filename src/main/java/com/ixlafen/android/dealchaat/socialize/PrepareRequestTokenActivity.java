/*
 * Runs the Twitter OAuth sign-in in a WebView using twitter4j. onCreate shows a progress dialog
 * and starts OAuthRequestTokenTask. That task builds a client from the configured consumer key and
 * secret, gets a request token with the callback URI, and loads its authentication URL. When a
 * callback intent with the matching scheme arrives, RetrieveAccessTokenTask trades the request
 * token and oauth_verifier for an access token. It saves the token, token secret and user id to
 * the default shared preferences and closes the activity. The static twitter and requestToken
 * fields carry state between the two tasks, so the callback must come after the first task has
 * finished.
 */
package com.ixlafen.android.dealchaat.socialize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("NewApi")
public class PrepareRequestTokenActivity extends Activity 
{
	final String TAG = getClass().getName();
	/**
	 * Static so the client and request token set by the first task are still there when the
	 * callback task runs.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	ProgressDialog dialog;
    WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_token);
		
		try 
		{
			webview= (WebView) findViewById(R.id.twitter_webview);
	
		} 
		catch(Exception e) 
		{
			Log.e(TAG, "Error creating consumer / provider",e);
		}
	
		Log.i(TAG, "Starting task to retrieve request token.");
		// Dismissed in the request-token task's onPostExecute, whether or not a URL was obtained.
		dialog=ProgressDialog.show(this, "", "Please wait..", true);
		new OAuthRequestTokenTask(this).execute();
	}

	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Uri uri = intent.getData();
		
		// The scheme matches the callback URI given at request-token time; intents with other data
		// are ignored.
		if (uri != null && uri.getScheme().equals("x-oauthflow-twitter")) 
		{
			Log.i(TAG, "Callback received : " + uri);
			Log.i(TAG, "Retrieving Access Token");
			new RetrieveAccessTokenTask(this,prefs).execute(uri);
		}
	}
	
	
	@SuppressLint("NewApi") 
	public class OAuthRequestTokenTask extends AsyncTask<Void, String, String> 
	{
		final String TAG = getClass().getName();
		
		public OAuthRequestTokenTask(Context context){
			
		}
		
		@Override
		@SuppressLint("SetJavaScriptEnabled") 
		protected String doInBackground(Void... params)
		{
			String url = null;
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(DealsLocatorSettings.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(DealsLocatorSettings.TWITTER_CONSUMER_SECRET);
			
			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			try 
			{
				// The request token is kept for the exchange in RetrieveAccessTokenTask. On a
				// TwitterException the url stays null, and onPostExecute shows a failure toast and
				// finishes.
				requestToken = twitter.getOAuthRequestToken("x-oauthflow-twitter://callback");
				url= requestToken.getAuthenticationURL();
			} 
			catch (TwitterException e)
			{
				e.printStackTrace();
			}
			
			return url;
		}

		@Override
		protected void onPostExecute(String url) 
		{
			dialog.dismiss();
			// Without a request token there is no page to show: say so and go back
			if(url==null)
			{
				Toast.makeText(PrepareRequestTokenActivity.this, "Twitter sign-in failed. Please try again", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			WebSettings settings = webview.getSettings();
			// Set before loadUrl so the setting applies to the sign-in page being loaded.
			settings.setJavaScriptEnabled(true);
			webview.loadUrl(url);
			super.onPostExecute(url);
		}
		
	}
	public class RetrieveAccessTokenTask extends AsyncTask<Uri,Void,Boolean> 
	{
		
		private SharedPreferences prefs;
		public RetrieveAccessTokenTask(Context context,SharedPreferences prefs){
			this.prefs=prefs;
		}
		
		@Override
		protected Boolean doInBackground(Uri... params) 
		{
			Uri uri = params[0];
			// Any exception from the exchange or the saving below is caught and leaves success
			// false.
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			boolean success=false;
			AccessToken accessToken = null;
			try
			{
				SharedPreferences.Editor edit = prefs.edit();
				accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
				edit.putString("oauth_token", accessToken.getToken());
				edit.putString("oauth_token_secret",accessToken.getTokenSecret());
				// The token pair is committed first; the user id goes in a second commit on the
				// same editor under TWITTER_USER_ID.
				edit.commit();
				long userID = accessToken.getUserId();
				edit.putLong("TWITTER_USER_ID", userID);
				edit.commit();
				success=true;
				Log.i(TAG,"OAuth - Access Token Retrieved");
			}
			catch (Exception e) 
			{
				Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			// The activity closes on success and failure alike; the result shows only in whether
			// the preferences were written.
			finish();
		}
	}
}
