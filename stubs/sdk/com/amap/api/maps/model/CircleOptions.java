// Stand-in for the AMap map SDK's circle options (com.amap.api.maps.model): a filled circle of a radius in metres.
package com.amap.api.maps.model;

public final class CircleOptions {
	public LatLng center;
	public double radius;
	public float strokeWidth = 10;
	public int fillColor, strokeColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}
}
