// Stand-in for the Mapbar map SDK's MapActivity (com.mapbar.android.maps): the Activity a screen with a Mapbar
// MapView extends; the screen says whether it shows a route.
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
