// Stand-in for the AMap map SDK's ground overlay (com.amap.api.maps.model): an image the map keeps over its bounds.
package com.amap.api.maps.model;

public final class GroundOverlay {
	public final BitmapDescriptor image;
	public final LatLngBounds bounds;
	public final float transparency;

	public GroundOverlay(GroundOverlayOptions options) {
		this.image = options.image;
		this.bounds = options.bounds;
		this.transparency = options.transparency;
	}
}
