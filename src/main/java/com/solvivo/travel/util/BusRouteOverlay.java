/*
 * Draws a bus route on an AMap map by giving RouteOverlay one step marker per walking segment and
 * one per bus ride of a BusPath.
 */
package com.solvivo.travel.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;

/**
 * 公交路线覆盖物：每段步行和每段乘车各一个标记
 */
public class BusRouteOverlay extends RouteOverlay {
	private final BusPath busPath;

	public BusRouteOverlay(Context context, AMap aMap, BusPath busPath, LatLonPoint start, LatLonPoint end) {
		super(aMap, start, end);
		this.busPath = busPath;
	}

	@Override
	void addSteps() {
		for (BusStep busStep : busPath.getSteps()) {
			// A walk step needs a non-empty polyline. Its marker sits at the first point and its
			// distance is cut to whole metres, e.g. 152.7 becomes 152米.
			if (busStep.getWalk() != null && !busStep.getWalk().getPolyline().isEmpty()) {
				addStep(busStep.getWalk().getPolyline().get(0), "步行", (int) busStep.getWalk().getDistance() + "米");
			}
			if (busStep.getBusLine() != null) {
				addStep(busStep.getBusLine().getDepartureBusStation().getLatLonPoint(),
						busStep.getBusLine().getBusLineName(),
						busStep.getBusLine().getDepartureBusStation().getBusStationName() + "上车，"
								+ busStep.getBusLine().getArrivalBusStation().getBusStationName() + "下车");
			}
		}
	}
}
