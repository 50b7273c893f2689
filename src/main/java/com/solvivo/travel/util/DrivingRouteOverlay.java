/*
 * Adds one marker per step of a driving path, on top of the start and end markers placed by
 * RouteOverlay. Each step's marker sits at the first point of that step's polyline.
 */
package com.solvivo.travel.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

/**
 * 驾车路线覆盖物：每一步一个标记
 */
public class DrivingRouteOverlay extends RouteOverlay {
	private final DrivePath drivePath;

	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end) {
		super(aMap, start, end);
		this.drivePath = drivePath;
	}

	@Override
	void addSteps() {
		// Runs inside addToMap after the start and end markers, so step markers are added in path
		// order.
		for (DriveStep driveStep : drivePath.getSteps()) {
			addStep(driveStep.getPolyline().get(0), "驾车", driveStep.getInstruction());
		}
	}
}
