/*
 * Presents the entry screen with email sign-in, Facebook, Twitter and a skip option, and reports
 * the outcome to its caller through the activity result. Successful authentication, whether from
 * the SocializeUtils listener or from a SignUpActivity started for result, ends the screen with
 * RESULT_OK, while the skip control ends it with RESULT_CANCELED. Lifecycle callbacks are
 * forwarded to SocializeUtils, and the listener is registered before SocializeUtils.onCreate runs.
 * Launching with the facebookLogin action starts the Facebook link at once.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;

public class SignInActivity extends Activity implements View.OnClickListener{

	LinearLayout btnLogin = null;
	Button btnSignup = null;
	ImageView btnTwitter =null;
	ImageView btnFacebook = null;
	String result = null;
	Context mContext;
	/**
	 * Set in onCreate and cleared by the first onResume, so SocializeUtils.onResume is skipped on
	 * the resume that directly follows creation and runs on every later one.
	 */
	private boolean isLaunched = false;
	public static String ACTION_FACEBOOK_LOGIN = "facebookLogin";
	private String mAction ="";
	private RelativeLayout signInLater;
	
	
	/**
	 * Any successful authentication closes this screen with RESULT_OK. A closed session closes it
	 * only when the screen was opened for a direct Facebook login; after a link started from the
	 * button, the choices stay visible.
	 */
	SocializeUtils.SocializeAuthListener authListner =new SocializeUtils.SocializeAuthListener() {
		
		@Override
		public void onAuthSuccess(User usr) {
			
			Intent intent =new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		@Override
		public void loginSessionClosed() {
		
			if(mAction.equals(ACTION_FACEBOOK_LOGIN)){
			finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		mContext=this;
		initActivity();
		SocializeUtils.setAuthListner(authListner);
		SocializeUtils.onCreate(this, savedInstanceState);
		
		isLaunched = true;
		// getAction is null for a plain launch; mAction then stays empty and no automatic link is
		// started.
		if(getIntent().getAction()!=null){
			mAction =getIntent().getAction();
			if(mAction.equals(ACTION_FACEBOOK_LOGIN)){
				
				SocializeUtils.linkToFacebook(this,false);
			}
		}
	}
	
	private void initActivity(){
		
		btnLogin = (LinearLayout) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		btnTwitter =(ImageView) findViewById(R.id.twitterBtn);
		btnTwitter.setOnClickListener(this);
		
		btnFacebook =(ImageView) findViewById(R.id.facebookBtn);
		btnFacebook.setOnClickListener(this);
		
		
		signInLater =(RelativeLayout) findViewById(R.id.watch);
		signInLater.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isLaunched){
			
		SocializeUtils.onResume(mContext);
		}
		isLaunched = false;

	}

	@Override
	public void onClick(View v) {
	
		int id =v.getId();
		
		switch (id) {
		case R.id.btnLogin:
			openSigninActivity();
			break;
		case R.id.facebookBtn:
			SocializeUtils.linkToFacebook(this,true);
			break;
		case R.id.twitterBtn:
			// The Twitter link receives the default shared preferences and request code 99.
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SocializeUtils.linkToTwitter(this,mSharedPreferences,99);
			break;
		// The watch view is the sign-in-later control and returns RESULT_CANCELED with an empty
		// intent.
		case R.id.watch:
			Intent intent =new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void openSigninActivity() {
		Intent intent =new Intent(mContext,SignUpActivity.class);
		intent.setAction(SignUpActivity.ACTION_SIGNIN);
		startActivityForResult(intent, SignUpActivity.REQUEST_FOR_SIGNIN);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		SocializeUtils.onStart(mContext);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		SocializeUtils.onStop(mContext);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the active Facebook session first, so its login flow can complete,
		// before the sign-in and sign-up request codes are checked.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);	
		if(requestCode == SignUpActivity.REQUEST_FOR_SIGNIN || requestCode == SignUpActivity.REQUEST_FOR_SIGNUP){
			if(resultCode==Activity.RESULT_OK){
				Intent intent =new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		finish();
	}
}
