// Stand-in for the AMap map SDK's projection (com.amap.api.maps): screen pixels <-> coordinates for the current camera,
// in Web Mercator with 256-pixel tiles, the camera target at the centre of the view (no rotation).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double worldSize() {
		return 256 * Math.pow(2, camera.zoom);
	}

	private double worldX(double lng) {
		return (lng + 180) / 360 * worldSize();
	}

	private double worldY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
	}

	public Point toScreenLocation(LatLng point) {
		double x = worldX(point.longitude) - worldX(camera.target.longitude) + width / 2.0;
		double y = worldY(point.latitude) - worldY(camera.target.latitude) + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target.longitude) + point.x - width / 2.0;
		double y = worldY(camera.target.latitude) + point.y - height / 2.0;
		double lng = x / worldSize() * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / worldSize();
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}
}
