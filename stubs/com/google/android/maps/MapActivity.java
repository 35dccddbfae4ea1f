// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapActivity (maps.jar; no registry serves it).
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
