// Stand-in for the AMap map SDK's marker (com.amap.api.maps.model): a point kept by the map, with a title, a snippet,
// an icon and an info window that the map shows over the marker.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
		map.invalidate();
	}

	public void showInfoWindow() {
		infoWindowShown = map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			map.hideInfoWindow(this);
		}
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void destroy() {
		hideInfoWindow();
		map.removeMarker(this);
	}
}
