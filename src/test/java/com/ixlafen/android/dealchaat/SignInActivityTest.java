/*
 * Drives every sign-in path through Robolectric: the chooser screen, the e-mail form in its
 * sign-in, sign-up and reset modes, Facebook through Session's test hooks, and Twitter through the
 * backend server's OAuth endpoints. It also covers the preferences screen's like, share, follow
 * and log-out actions. Results are checked in three places: the activity result, the active user
 * from SocializeUtils, and the store rows. In the assertions, loginType is 1 after e-mail, 2 after
 * Facebook and 3 after Twitter. @Before resets both the server and Facebook's session state, so
 * each test starts signed out.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.choose;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.click;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.started;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.socialize.PrepareRequestTokenActivity;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@Before
	public void setUp() {
		BackendServer.start();
		BackendServer.reset();
		// Clears any test account and active session an earlier test set, so Facebook sign-in
		// starts from nothing.
		Session.setTestAccount(null, null, null);
		Session.setActiveSession(null);
	}

	static SharedPreferences prefs() {
		// These are the same default preferences the app writes its login data to.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static SignUpActivity form(String email, String password) {
		// Opens the form in sign-in mode, so a test must switch it to sign-up or reset itself.
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class,
				new Intent(SignUpActivity.ACTION_SIGNIN)).setup().get();
		fill(form, R.id.email, email);
		fill(form, R.id.password, password);
		return form;
	}

	static void fill(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	static void enter(final Activity form, String toast) throws Exception {
		// Toasts are reset first, so a toast left by an earlier step can't end the wait. A null
		// expectation only waits; the caller then checks success, for example through the result
		// code.
		ShadowToast.reset();
		form.findViewById(R.id.btnEnter).performClick();
		waitFor(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
		assertEquals(toast, toast == null ? null : ShadowToast.getTextOfLatestToast());
	}

	static AlertDialog waitForDialog(final String title) throws Exception {
		// String.valueOf turns a missing title into text, so the comparison never calls equals on
		// null.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the welcome dialog with Yes and the given e-mail; the account is then the server's. */
	static void registerAs(final Activity chooser, String title, String email) throws Exception {
		// The welcome dialog's view is the e-mail field. The e-mail typed there, not the account's
		// own, becomes the user's address.
		AlertDialog welcome = waitForDialog(title);
		((EditText) shadowOf(welcome).getView()).setText(email);
		click(welcome, AlertDialog.BUTTON_POSITIVE);
		waitFor(chooser::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		User user = SocializeUtils.getActiveUser(chooser);
		// The signed-in user's id must match the id the server gave the row for that e-mail.
		assertEquals(BackendServer.store().findBy("users", "email", email).getInt("id"), user.getUserId());
		assertEquals(email, user.getEmail());
	}

	@Test
	public void chooserSignsInByEmailOrLater() throws Exception {
		SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// Choosing "later" ends the chooser with RESULT_CANCELED.
		chooser.findViewById(R.id.watch).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());

		chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
		chooser.findViewById(R.id.btnLogin).performClick();
		Intent email = shadowOf(chooser).getNextStartedActivity();
		assertEquals(SignUpActivity.ACTION_SIGNIN, email.getAction());
		// An OK result from the e-mail form is passed on as the chooser's own result.
		shadowOf(chooser).receiveResult(email, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
	}

	@Test
	public void emailSignUpChecksTheFormThenRegisters() throws Exception {
		SignUpActivity form = form("", "");
		form.findViewById(R.id.signUpLayout).performClick();
		assertEquals("Sign Up", text(form.findViewById(R.id.titleText)));
		enter(form, "Enter valid name");
		fill(form, R.id.name, "Meera");
		fill(form, R.id.email, "meera@");
		enter(form, "Enter valid email");
		fill(form, R.id.email, "asha@example.com");
		fill(form, R.id.password, "pw1");
		enter(form, "Email already registered");
		fill(form, R.id.name, "Meera");
		fill(form, R.id.email, "meera@example.com");
		fill(form, R.id.password, "pw1");
		enter(form, null);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(SocializeUtils.isUserLoggedIn(form));
		assertEquals(1, prefs().getInt("loginType", 0));
		assertEquals("meera@example.com", SocializeUtils.getActiveUser(form).getEmail());
	}

	@Test
	public void emailSignInAndWrongPassword() throws Exception {
		SignUpActivity form = form("asha@example.com", "wrong");
		enter(form, "Invalid e-mail or password");
		assertFalse(SocializeUtils.isUserLoggedIn(form));
		fill(form, R.id.password, "");
		// An empty password is caught in the form before any request is sent.
		enter(form, "Enter valid password");
		fill(form, R.id.password, "secret1");
		enter(form, null);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("Asha", SocializeUtils.getActiveUser(form).getFirstName());
		assertEquals(1, SocializeUtils.getActiveUser(form).getUserId());
	}

	@Test
	public void resetPasswordNeedsMatchingPasswords() throws Exception {
		SignUpActivity form = form("", "");
		form.findViewById(R.id.txtForgotPassword).performClick();
		// Reset mode shows a repeat-password field, which must match before the reset is sent.
		assertEquals(View.VISIBLE, form.findViewById(R.id.repeatPassword).getVisibility());
		fill(form, R.id.email, "ravi@example.com");
		fill(form, R.id.password, "new1");
		fill(form, R.id.repeatPassword, "new2");
		enter(form, "Password mismatch. Make sure the passwords are identical.");
		fill(form, R.id.repeatPassword, "new1");
		enter(form, null);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The server stores the new password, and the user is signed in.
		assertEquals("new1", BackendServer.store().findBy("users", "email", "ravi@example.com").getString("password"));
		assertEquals(1, SocializeUtils.getActiveUser(form).getIsSubscribed());
	}

	@Test
	public void facebookSignInRegistersTheAccount() throws Exception {
		SignInActivity chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
		chooser.findViewById(R.id.facebookBtn).performClick(); // no account: the sign-in is given up
		// Runs the queued main-looper tasks. With no test account, the progress dialog closes and
		// the chooser stays open, signed out.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(SocializeUtils.isUserLoggedIn(chooser));
		assertFalse(chooser.isFinishing());

		// The test account makes the welcome dialog greet the user by first name.
		Session.setTestAccount("nina@example.com", "Nina", "Shah");
		chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
		chooser.findViewById(R.id.facebookBtn).performClick();
		registerAs(chooser, "Hello Nina", "nina.work@example.com");
		assertEquals(2, prefs().getInt("loginType", 0));
		assertEquals("Nina", SocializeUtils.getActiveUser(chooser).getFirstName());
		assertTrue(SocializeUtils.isLinkedWithFacebook());

		Session.setTestAccount(null, "Omar", "Khan"); // an account that gives no e-mail
		chooser = Robolectric.buildActivity(SignInActivity.class).setup().get();
		chooser.findViewById(R.id.facebookBtn).performClick();
		AlertDialog welcome = waitForDialog("Hello Omar");
		assertEquals("", text(shadowOf(welcome).getView()));
		click(welcome, AlertDialog.BUTTON_POSITIVE); // no e-mail: the server refuses the account
		waitFor(chooser::isFinishing);
		assertEquals("email is missing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterSignInThenFollow() throws Exception {
		ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
		final SignInActivity chooser = controller.get();
		// no request token from Twitter: the sign-in page says so and closes
		BackendServer.Handler token = BackendServer.register("/twitter/oauth/request_token", r -> {
			throw new IllegalStateException("down");
		});
		chooser.findViewById(R.id.twitterBtn).performClick();
		// Robolectric doesn't launch started activities itself, so the token page is built from
		// the intent the chooser started.
		Activity web = Robolectric.buildActivity(PrepareRequestTokenActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(web.isFinishing());
		assertEquals("Twitter sign-in failed. Please try again", ShadowToast.getTextOfLatestToast());
		BackendServer.register("/twitter/oauth/request_token", token);
		chooser.findViewById(R.id.twitterBtn).performClick();
		twitterSignIn(shadowOf(chooser).getNextStartedActivity(), "asha_rao", "asha-twitter");
		// The Twitter user id is stored as a long.
		assertEquals(2L, prefs().getLong("TWITTER_USER_ID", 0));

		// Pausing and resuming the chooser lets it go on after the OAuth page, to the welcome
		// dialog.
		controller.pause().resume();
		registerAs(chooser, "Hello Asha Rao", "asha.rao@example.com");
		assertEquals(3, prefs().getInt("loginType", 0));

		final PreferenceActivity host = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		assertEquals("Asha Rao", text(host.findViewById(R.id.txtLogin)));
		ShadowToast.reset();
		host.findViewById(R.id.followTwitter).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Thank you for following us on twitter", ShadowToast.getTextOfLatestToast());
		// Following creates one friendship row on the server.
		assertEquals(1, BackendServer.store().table("twitterFriendships").size());
	}

	@Test
	public void emailUserWhoFollowsOnTwitterStillReachesTheDashboard() throws Exception {
		enter(form("ravi@example.com", "merchant1"), null);
		ActivityController<PreferenceActivity> host = Robolectric.buildActivity(PreferenceActivity.class).setup();
		// The user signed in by e-mail has no Twitter link, so following first opens the OAuth
		// page.
		host.get().findViewById(R.id.followTwitter).performClick();
		twitterSignIn(shadowOf(host.get()).getNextStartedActivity(), "quiet_ravi", "ravi-twitter");
		ShadowToast.reset();
		// Resuming the host lets it finish the follow, which ends with a toast.
		host.pause().resume();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Following on Twitter leaves the e-mail login type unchanged.
		assertEquals(1, prefs().getInt("loginType", 0));
		HomeViewActivityTest.setDeviceLocation(HomeViewActivityTest.LAT, HomeViewActivityTest.LNG);
		HomeViewActivity home = HomeViewActivityTest.launchHome();
		// A user signed in by e-mail can still open the merchant dashboard from home after
		// following on Twitter.
		home.findViewById(R.id.go_layout).performClick();
		assertEquals(MerchantDashboard.class.getName(), started(home));
		SocializeUtils.logOutUser(home); // the follow keeps Twitter linked: signing in with it asks at once
		Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(R.id.twitterBtn).performClick();
		waitForDialog("Hello Ravi Kumar");
	}

	/** Signs in on the Twitter page that oauth opens, and comes back with the callback. */
	static void twitterSignIn(Intent oauth, String screenName, String password) throws Exception {
		final PrepareRequestTokenActivity web = Robolectric.buildActivity(PrepareRequestTokenActivity.class, oauth).setup().get();
		final WebView page = (WebView) web.findViewById(R.id.twitter_webview);
		// The test waits until the page has loaded the server's sign-in URL.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The test fetches that URL itself with the credentials added, and the server's reply body
		// is the callback URL.
		String callback = read(shadowOf(page).getLastLoadedUrl() + "&screen_name=" + screenName + "&password=" + password);
		// Delivering the callback as a new intent stands in for the browser's redirect back to the
		// app.
		web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		waitFor(web::isFinishing);
	}

	static String read(String url) throws Exception {
		// The whole body is read and decoded as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void likeShareAndLogOut() throws Exception {
		Session.setTestAccount("nina@example.com", "Nina", "Shah");
		final PreferenceActivity host = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		host.findViewById(R.id.likeFacebookpage).performClick();
		// Liking without a Facebook link first starts SignInActivity in Facebook-login mode.
		Intent facebook = shadowOf(host).getNextStartedActivity();
		assertEquals(SignInActivity.ACTION_FACEBOOK_LOGIN, facebook.getAction());
		SignInActivity link = Robolectric.buildActivity(SignInActivity.class, facebook).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(link.isFinishing());
		assertFalse(SocializeUtils.isUserLoggedIn(host)); // linking for a like is no sign-in
		// When publishing is refused, the like shows no toast at all.
		Session.setPublishRefused(true);
		ShadowToast.reset();
		host.findViewById(R.id.likeFacebookpage).performClick();
		assertNull(ShadowToast.getLatestToast());
		Session.setPublishRefused(false);
		host.findViewById(R.id.likeFacebookpage).performClick();
		assertEquals("Thank you for liking us on facebook.", ShadowToast.getTextOfLatestToast());
		host.findViewById(R.id.likeFacebookpage).performClick();
		// A second like is recognised and answered differently.
		assertEquals("You already liked us on facebook.", ShadowToast.getTextOfLatestToast());

		host.findViewById(R.id.shareDealChaat).performClick();
		// Share option 1 opens a tweet URL. Option 2 wraps a mail intent in a chooser, so the mail
		// intent is read from EXTRA_INTENT. Option 0 posts to Facebook.
		choose(1);
		assertTrue(shadowOf(host).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		host.findViewById(R.id.shareDealChaat).performClick();
		choose(2);
		Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check out DealChaat", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		host.findViewById(R.id.shareDealChaat).performClick();
		choose(0);
		assertEquals("Thank you for sharing DealChaat", ShadowToast.getTextOfLatestToast());
		Session.setTestAccount(null, null, null); // the feed dialog fails
		host.findViewById(R.id.shareDealChaat).performClick();
		choose(0);
		assertEquals("Sharing on Facebook failed", ShadowToast.getTextOfLatestToast());

		SignUpActivity form = form("asha@example.com", "secret1");
		enter(form, null);
		final PreferenceActivity signedIn = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		assertEquals("Asha Verma", text(signedIn.findViewById(R.id.txtLogin)));
		signedIn.findViewById(R.id.menuLogout).performClick();
		assertFalse(SocializeUtils.isUserLoggedIn(signedIn));
		// After logging out, the active user is an empty one with id 0, and the screen moves to
		// the sign-in chooser.
		assertEquals(0, SocializeUtils.getActiveUser(signedIn).getUserId());
		assertEquals(SignInActivity.class.getName(), started(signedIn));
		assertTrue(signedIn.isFinishing());
	}
}
