package com.ixlafen.android.dealchaat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start (README): runs the app in the host. It starts the replacement server, puts the device
 * at a location of the seed data, launches the launcher activity as the launcher does, accepts the
 * terms, lets the splash finish, writes target/home.png and prints the texts on screen. Not part
 * of the test run (its name matches no test pattern): mvn test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

	/**
	 * Runs the app the way a device would: the replacement server comes up first, then the device
	 * location is set, then the launcher activity starts.
	 */
	@Test
	public void start() throws Exception {
		System.out.println("replacement server at " + BackendServer.start());
		// This is set before the launch, so the home screen's first load already sees a place that
		// has seed deals.
		HomeViewActivityTest.setDeviceLocation(HomeViewActivityTest.LAT, HomeViewActivityTest.LNG);
		// The activity comes from the manifest's launcher entry, so this opens whichever activity
		// the launcher would open.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		final Activity home = Robolectric.buildActivity(type, launcher).setup().get();
		// The dialog may be absent or already closed, so accept is clicked only when one is
		// showing.
		Dialog terms = ShadowDialog.getLatestDialog();
		if (terms != null && terms.isShowing()) {
			terms.findViewById(R.id.btn_accept).performClick();
		}
		// idleFor moves the paused main looper's clock three seconds ahead and runs the delayed
		// steps due by then. waitFor then polls until the splash layout is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		HomeViewActivityTest.waitFor(() -> home.findViewById(R.id.lay_splash).getVisibility() == View.GONE);

		View screen = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The NATIVE graphics mode is what lets
		// draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the module root under mvn. Each
		// run overwrites the file.
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + png.getAbsolutePath());
		printTexts(screen);
	}

	/**
	 * Walks depth first in child order. A view that is not VISIBLE is skipped together with its
	 * whole subtree, and empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
