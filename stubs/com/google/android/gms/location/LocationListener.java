// A plain stand-in for Play services' fused-location LocationListener that lets the app's code run.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
