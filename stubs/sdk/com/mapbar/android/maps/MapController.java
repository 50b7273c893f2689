// Stand-in for the Mapbar map SDK's MapController (com.mapbar.android.maps): moves the centre and zoom of its MapView.
package com.mapbar.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.requestLayout();
		return mapView.zoom;
	}
}
