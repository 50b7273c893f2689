/*
 * Shared base for route overlays. addToMap places the start and end markers, then calls the
 * subclass's addSteps, which calls addStep once per step to add a marker and record its position.
 * All markers go into one list so removeFromMap can destroy them and reset the positions.
 * getPosition reads those positions by step index.
 */
package com.solvivo.travel.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.solvivo.travel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线覆盖物的共同部分：起点、终点和每一步的标记（公交、驾车、步行路线共用）
 */
abstract class RouteOverlay {
	private final AMap aMap;
	private final LatLonPoint start;
	private final LatLonPoint end;
	/**
	 * Every marker this overlay added, start and end included, so removeFromMap can destroy them.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Step positions in the order addStep was called; the list index is the step number used by
	 * getPosition.
	 */
	private final List<LatLng> stepPositions = new ArrayList<LatLng>();

	RouteOverlay(AMap aMap, LatLonPoint start, LatLonPoint end) {
		this.aMap = aMap;
		this.start = start;
		this.end = end;
	}

	/** 每一步：起点坐标、标题和说明 */
	abstract void addSteps();

	void addStep(LatLonPoint point, String title, String snippet) {
		LatLng position = Common.convertToLatLng(point);
		stepPositions.add(position);
		// Anchor 0.5,0.5 centres the step icon on its point, while the start and end markers keep
		// the default anchor.
		markers.add(aMap.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet)
				.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_normal_new))));
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(Common.convertToLatLng(start)).title("起点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_icon))));
		markers.add(aMap.addMarker(new MarkerOptions().position(Common.convertToLatLng(end)).title("终点")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_destination2))));
		addSteps();
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.destroy();
		}
		markers.clear();
		stepPositions.clear();
	}

	/** 第step步的位置；超出步数时为终点 */
	public LatLng getPosition(int step) {
		if (step >= 0 && step < stepPositions.size()) {
			return stepPositions.get(step);
		}
		// For example, with 3 steps both getPosition(3) and getPosition(-1) return the end point;
		// after removeFromMap, every index does.
		return Common.convertToLatLng(end);
	}
}
