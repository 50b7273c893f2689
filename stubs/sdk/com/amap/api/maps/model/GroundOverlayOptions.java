// Stand-in for the AMap map SDK's ground overlay options (com.amap.api.maps.model): an image laid over given bounds.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
	public BitmapDescriptor image;
	public LatLngBounds bounds;
	public float anchorU = 0.5f, anchorV = 0.5f;
	public float transparency;

	public GroundOverlayOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}
}
