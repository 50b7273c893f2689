// Stand-in for the AMap map SDK's my-location style (com.amap.api.maps.model): the icon of the my-location point.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	public BitmapDescriptor icon;
	public int strokeColor;
	public float strokeWidth;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
