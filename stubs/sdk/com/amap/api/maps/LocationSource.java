// Stand-in for the AMap map SDK's location source (com.amap.api.maps): the map asks it for fixes when its
// my-location layer is on, and hands it a listener to give them to.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
