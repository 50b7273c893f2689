/*
 * Adds one marker per step of a walking path, on top of the start and end markers placed by
 * RouteOverlay. Each marker sits at the first point of its step's polyline.
 */
package com.solvivo.travel.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * 步行路线覆盖物：每一步一个标记
 */
public class WalkRouteOverlay extends RouteOverlay {
	private final WalkPath walkPath;

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
		super(aMap, start, end);
		this.walkPath = walkPath;
	}

	@Override
	void addSteps() {
		// Runs inside addToMap after the start and end markers are placed.
		for (WalkStep walkStep : walkPath.getSteps()) {
			addStep(walkStep.getPolyline().get(0), "步行", walkStep.getInstruction());
		}
	}
}
