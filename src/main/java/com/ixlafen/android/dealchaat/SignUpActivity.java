/*
 * Runs one form in three modes, sign-in, sign-up and password reset, chosen by the intent action
 * and held in mAction. Each mode change rewrites mAction and calls initAcivity again, which looks
 * up the views, shows or hides the name, repeat-password and forgot-password fields, and relabels
 * the title and toggle. The enter button validates the fields for the current mode. It then hands
 * them to SocializeUtils together with the shared listener or, for sign-up, to a background task
 * that registers the user through Facade. The listener closes the screen with RESULT_OK on
 * success.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends Activity implements View.OnClickListener{

	/**
	 * Request codes and actions shared with SignInActivity, which starts this screen for sign-in
	 * and checks both codes when results return.
	 */
	public static int REQUEST_FOR_SIGNUP =55;
	public static int REQUEST_FOR_SIGNIN =56;
	public static String ACTION_SIGNIN ="signin";
	public static String ACTION_SIGNUP ="signup";
	
	public static String ACTION_RESETPASSWORD ="resetPassword";
	public static String ACTION_FREE_SIGNUP ="freeSignUp";
	private Button btnEnter;
	private CheckBox checkPasswd;
	private ProgressDialog dialog;
	private TextView txtTitle = null;
	private TextView usrSignUp = null;
	private EditText name, email, password;
	private Context mContext = null;
	private Facade facade =null;
	/**
	 * Current mode, compared against the ACTION constants in initAcivity, onClick and
	 * onBackPressed, and reassigned when the user switches modes.
	 */
	String mAction =null;
	String usrName = null;
	String usrPassword = null;
	String usrEmail = null;
	private EditText repeatPassword =null;
	private RelativeLayout signUpLayout;
	private TextView txtForgotPassword;
	
	
	/**
	 * Success from sign-in, password reset or the registration task closes the screen with
	 * RESULT_OK; a closed session is ignored here.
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
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		mAction =getIntent().getAction();
		mContext=this;
		
		
		initAcivity();
	
	
	}
	
	/**
	 * Called from onCreate and after every mode switch, so it builds a new Facade, repeats the
	 * view lookups and re-attaches the listeners. Each branch sets the visibility of the name,
	 * repeat-password and forgot-password views because views keep the state left by the previous
	 * mode. An action matching no branch, such as freeSignUp, leaves the layout as inflated.
	 */
	private void initAcivity(){
		facade =new Facade(mContext);
		name =(EditText)findViewById(R.id.name);
		email =(EditText)findViewById(R.id.email);
		txtTitle =(TextView) findViewById(R.id.titleText);
		txtForgotPassword =(TextView) findViewById(R.id.txtForgotPassword);
		txtForgotPassword.setOnClickListener(this);
		
		password =(EditText) findViewById(R.id.password);
		
		repeatPassword =(EditText) findViewById(R.id.repeatPassword);
		checkPasswd =(CheckBox) findViewById(R.id.chekPassword);
		
		btnEnter =(Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(this);
		signUpLayout =(RelativeLayout)findViewById(R.id.signUpLayout);
		signUpLayout.setOnClickListener(this);
	
		usrSignUp =(TextView) findViewById(R.id.usrSignUp);
		
		// Sign-in is matched case-sensitively, while the other two modes use equalsIgnoreCase.
		if(mAction!=null && mAction.equals(ACTION_SIGNIN)){
			txtTitle.setText(getResources().getString(R.string.signIn));
			
			name.setVisibility(View.GONE);
			repeatPassword.setVisibility(View.GONE);
			txtForgotPassword.setVisibility(View.VISIBLE);
			
			// Prefills the email from the stored preferred address, falling back to
			// Utils.getEmail.
			userEmailAddress();
			
			// Height 70 and width 250 are raw pixel sizes for the mode toggle, with a bottom
			// margin below it.
			RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) signUpLayout.getLayoutParams();
			
			head_params.height=70;
			head_params.width=250;
			head_params.setMargins(0, 0, 0, 20);
	
			password.setFocusableInTouchMode(true);
			password.requestFocus();
			signUpLayout.setLayoutParams(head_params);
			usrSignUp.setText("Sign Up");
		}else if(mAction !=null && mAction.equalsIgnoreCase(ACTION_SIGNUP)){
			
			RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) signUpLayout.getLayoutParams();
			head_params.height=70;
			txtForgotPassword.setVisibility(View.GONE);
			head_params.width=250;
			head_params.setMargins(0, 0, 0, 20);
			signUpLayout.setLayoutParams(head_params);
			
			name.setVisibility(View.VISIBLE);
			repeatPassword.setVisibility(View.GONE);
			name.setFocusableInTouchMode(true);
			name.requestFocus();
			// Sign-up prefills only from Utils.getEmail, not from the stored preferred address.
			email.setText(Utils.getEmail(mContext));
			usrSignUp.setText("Sign In");
			txtTitle.setText(getResources().getString(R.string.signUp));
		
		}else if(mAction !=null && mAction.equalsIgnoreCase(ACTION_RESETPASSWORD)){

			txtTitle.setText(getResources().getString(R.string.signIn));
			
			name.setVisibility(View.GONE);
			txtForgotPassword.setVisibility(View.GONE);
			repeatPassword.setVisibility(View.VISIBLE);
			
			userEmailAddress();
			
			RelativeLayout.LayoutParams head_params = (RelativeLayout.LayoutParams) signUpLayout.getLayoutParams();
			
			head_params.height=70;
			// Reset mode keeps the height and margin but sizes the toggle to its content.
			head_params.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
			head_params.setMargins(0, 0, 0, 20);
	
			password.setFocusableInTouchMode(true);
			password.requestFocus();
			signUpLayout.setLayoutParams(head_params);
			usrSignUp.setText("Sign In");
		}
		
		// When checked, both password fields show plain text; when unchecked, they are masked
		// again.
		checkPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					repeatPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					repeatPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		int id =view.getId();
		
		switch (id) {
		case R.id.btnEnter:
			
			// Email is taken untrimmed in every mode, so a trailing space fails the pattern check.
			usrEmail = email.getText().toString();
			usrPassword =password.getText().toString();
			
			if(mAction.equals(ACTION_SIGNIN)){
				
				// Checks run in order, email then password, and only the first failure is
				// reported.
				if(!isValidEmail(usrEmail)){
					Toast.makeText(mContext, "Enter valid email",Toast.LENGTH_LONG).show();
				}else if(usrPassword.equals("")|| usrPassword==null){
					Toast.makeText(mContext, "Enter valid password",Toast.LENGTH_LONG).show();
				}else if(!usrEmail.equals("")&& usrEmail!=null && !usrPassword.equals("")&& usrPassword !=null){
				
					 SocializeUtils.linkToSite(mContext, usrEmail, usrPassword, authListner);	
				}
				
			}else if(mAction.equals(ACTION_SIGNUP)){
				
				// Name and password are trimmed only in sign-up mode, so "  pw " registers as
				// "pw", while sign-in sends the password as typed.
				usrName = name.getText().toString();
				
				usrName =usrName.trim();
				usrPassword =usrPassword.trim();
				
				if(usrName.equals("")|| usrName==null){
					Toast.makeText(mContext, "Enter valid name",Toast.LENGTH_LONG).show();
					
				}else if(!isValidEmail(usrEmail)){
					Toast.makeText(mContext, "Enter valid email",Toast.LENGTH_LONG).show();
				
				}else if(usrPassword.equals("")|| usrPassword==null){
					Toast.makeText(mContext, "Enter valid password",Toast.LENGTH_LONG).show();
				
				}else if(!usrName.equals("")&&usrName!=null && !usrEmail.equals("")&& usrEmail!=null && !usrPassword.equals("")&& usrPassword !=null){
					if(isValidEmail(usrEmail)){
					// Registration runs off the main thread; doInBackground reads the arguments by
					// position as name, email, password.
					new saveNewUsr().execute(usrName,usrEmail,usrPassword);
					}else{
						Toast.makeText(mContext, "Enter valid email",Toast.LENGTH_LONG).show();
					}
				
				}else{
					Toast.makeText(mContext, "Enter valid sign up",Toast.LENGTH_LONG).show();
				}

			}else if(mAction.equalsIgnoreCase(ACTION_RESETPASSWORD)){
				// Reset requires the repeat field to equal the password exactly; for example,
				// "abc" and "abc " count as a mismatch.
				String repeatedPassword =repeatPassword.getText().toString();
				
				if(!isValidEmail(usrEmail)){
						Toast.makeText(mContext, "Enter valid email",Toast.LENGTH_LONG).show();
				}else if(usrPassword.equals("")|| usrPassword==null){
					Toast.makeText(mContext, "Enter valid password",Toast.LENGTH_LONG).show();
				}else if(repeatedPassword.equals(usrPassword)){
					
					SocializeUtils.resetPassword(mContext,usrEmail,usrPassword,authListner);
				}else{
					Toast.makeText(mContext, "Password mismatch. Make sure the passwords are identical.",Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		case R.id.txtForgotPassword:
			// Switching to reset mode keeps the typed email and password, unlike the toggle below.
			mAction = ACTION_RESETPASSWORD;
			initAcivity();
			break;
		// The toggle clears email and password, then moves sign-up to sign-in, reset to sign-in,
		// and sign-in to sign-up.
		case R.id.signUpLayout:
			
			email.setText("");
			password.setText("");
			if(mAction.equalsIgnoreCase(ACTION_SIGNUP)){	
			mAction = ACTION_SIGNIN;
			}else if(mAction.equalsIgnoreCase(ACTION_RESETPASSWORD)){
				mAction = ACTION_SIGNIN;
			
			}else if(mAction.equalsIgnoreCase(ACTION_SIGNIN)){
				mAction = ACTION_SIGNUP;
			}
			initAcivity();
			
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		
		// Back from sign-up returns to the sign-in form instead of leaving. From the other modes
		// it closes without setting a result, so the caller gets the default RESULT_CANCELED.
		if(mAction.equalsIgnoreCase(ACTION_SIGNUP)){
			mAction = ACTION_SIGNIN;
			initAcivity();
		}else{
		finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the active Facebook session before the sign-up request code is
		// checked.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);	
		if(requestCode == REQUEST_FOR_SIGNUP){
			if(resultCode==Activity.RESULT_OK){
				Intent intent =new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
			 // A non-OK sign-up result refreshes the email field from the stored or device
			 // address.
			 userEmailAddress();
			}
		}
	}
	
	private boolean isValidEmail(String email){
		
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
     
		return matcher.matches();
	}
	
	
	private void userEmailAddress(){
		// A null or empty preferred address falls back to Utils.getEmail; the stored address is
		// written only after a successful registration.
		String emailAdd =facade.getPrefrredEmailAddress();
		if(emailAdd == null || emailAdd.equals("")){
			emailAdd = Utils.getEmail(mContext);
			email.setText(emailAdd);	
		
		}else{
			email.setText(emailAdd);
		}
	}
	
	/**
	 * Registers a new user while a progress dialog, kept in the activity's dialog field, is shown
	 * from onPreExecute until onPostExecute dismisses it.
	 */
	private class saveNewUsr extends AsyncTask<String, Void, User>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "", "please wait..", true);
		}
		
		@Override
		protected User doInBackground(String... input) {
			User usr =new User();
			usr.setFirstName(input[0]);
			usr.setEmail(input[1]);
			usr.setPassword(input[2]);

			// Facade returns the user to report on, tagged with the sign-up registration mode;
			// onPostExecute handles a null return.
			usr=facade.saveNewUsr(usr,DealsLocatorConstants.REGISTRATION_MODE_THROUGH_SIGNUP);
			
			return usr;
		}
		
		@Override
		protected void onCancelled() {
		}
		
		@Override
		protected void onPostExecute(User user) {
			// The form fields are cleared before the status is read, so after a failed
			// registration the user must re-enter everything.
			dialog.dismiss();
			
			name.setText("");
			email.setText("");
			password.setText("");
			
			// Status "true" stores the email as preferred, saves login state 1 and closes through
			// the listener. Status "false" or user id -2 shows the returned first-name field as
			// the message. A null user or any other status only clears the form.
			if(user != null){
				if("true".equals(user.getStatus())){
					facade.setPrefrredEmailAddress(user.getEmail());			
					SocializeUtils.saveLoginState(mContext, 1, user);
					authListner.onAuthSuccess(user);
				}else if("false".equals(user.getStatus())){
					Toast.makeText(mContext, user.getFirstName(), Toast.LENGTH_LONG).show();
				}else if(user.getUserId()==-2){
					Toast.makeText(mContext, user.getFirstName(), Toast.LENGTH_LONG).show();
				}
				
			}
			super.onPostExecute(user);
		}
		
	}
}
