// Stand-in for the AMap location SDK's fix (com.amap.api.location): a Location with the city it lies in;
// the address text rides in the extras under "desc". A fix that the client reads from its setting is a success, error code 0.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;

	public AMapLocation(String city) {
		super("amap");
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public int getErrorCode() {
		return 0;
	}
}
