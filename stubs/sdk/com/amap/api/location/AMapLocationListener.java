// Stand-in for the AMap location SDK's listener (com.amap.api.location): receives the fixes of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
