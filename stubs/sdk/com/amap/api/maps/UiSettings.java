// Stand-in for the AMap map SDK's UI settings (com.amap.api.maps): the map stand-in draws no controls, the flags are kept.
package com.amap.api.maps;

public final class UiSettings {
	boolean zoomControls = true, myLocationButton, rotateGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}
}
