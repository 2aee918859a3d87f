// A plain stand-in for the maps library's MapActivity, which can't be had here: an Activity
// whose subclasses say whether they show a route.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
