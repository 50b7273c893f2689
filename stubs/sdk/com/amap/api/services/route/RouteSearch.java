// Stand-in for the AMap search SDK's route planning (com.amap.api.services.route). There is no road network: each route
// is worked out from the start and end it is given, as two straight legs (first north/south, then east/west) with
// their lengths in metres; walking runs at 1.2 m/s, driving at 30 km/h, a bus at 20 km/h with a stop every kilometre.
// Results reach the listener on the main looper with code 1000 (1901 when a point is missing).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode, city and night flag are dropped, so the same two points always give the same
		 * single path, while the AMap SDK plans by them.
		 */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * Mode, waypoints, areas to avoid and the road to avoid are all ignored, while the AMap
		 * SDK routes through the waypoints and around whatever is to be avoided.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	static final double WALK_SPEED = 1.2, DRIVE_SPEED = 30 / 3.6, BUS_SPEED = 20 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	/**
	 * The context is ignored and no API key is needed, since routes are worked out locally without
	 * calling any service.
	 */
	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!valid(query.fromAndTo)) {
					listener.onBusRouteSearched(null, 1901);
					return;
				}
				LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to, corner = corner(from, to);
				float walk = distance(from, corner), ride = distance(corner, to);
				int stops = Math.max(1, Math.round(ride / 1000));
				RouteBusLineItem line = new RouteBusLineItem("专线" + stops + "路(起点站--终点站)",
						new BusStationItem("起点站", corner), new BusStationItem("终点站", to), stops - 1,
						Arrays.asList(corner, to));
				BusStep step = new BusStep(new RouteBusWalkItem(walk, Arrays.asList(from, corner)), line);
				BusPath path = new BusPath(walk + ride, (long) (walk / WALK_SPEED + ride / BUS_SPEED),
						2 + (int) ((walk + ride) / 5000), new ArrayList<BusStep>(Arrays.asList(step)));
				// The result always holds exactly one path with one step, while the AMap SDK can
				// return several alternative bus plans.
				listener.onBusRouteSearched(new BusRouteResult(new ArrayList<BusPath>(Arrays.asList(path))), 1000);
			}
		});
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!valid(query.fromAndTo)) {
					listener.onDriveRouteSearched(null, 1901);
					return;
				}
				LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to, corner = corner(from, to);
				List<DriveStep> steps = new ArrayList<DriveStep>();
				float total = 0;
				for (LatLonPoint[] leg : legs(from, corner, to)) {
					float d = distance(leg[0], leg[1]);
					total += d;
					steps.add(new DriveStep(direction(leg[0], leg[1]) + "行驶" + Math.round(d) + "米", Arrays.asList(leg)));
				}
				DrivePath path = new DrivePath(total, (long) (total / DRIVE_SPEED), steps);
				listener.onDriveRouteSearched(new DriveRouteResult(new ArrayList<DrivePath>(Arrays.asList(path))), 1000);
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!valid(query.fromAndTo)) {
					listener.onWalkRouteSearched(null, 1901);
					return;
				}
				LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to, corner = corner(from, to);
				List<WalkStep> steps = new ArrayList<WalkStep>();
				float total = 0;
				for (LatLonPoint[] leg : legs(from, corner, to)) {
					float d = distance(leg[0], leg[1]);
					total += d;
					steps.add(new WalkStep(direction(leg[0], leg[1]) + "步行" + Math.round(d) + "米", Arrays.asList(leg)));
				}
				WalkPath path = new WalkPath(total, (long) (total / WALK_SPEED), steps);
				listener.onWalkRouteSearched(new WalkRouteResult(new ArrayList<WalkPath>(Arrays.asList(path))), 1000);
			}
		});
	}

	private static boolean valid(FromAndTo ft) {
		return ft != null && ft.from != null && ft.to != null;
	}

	/** The turning point: the end's latitude at the start's longitude. */
	static LatLonPoint corner(LatLonPoint from, LatLonPoint to) {
		return new LatLonPoint(to.getLatitude(), from.getLongitude());
	}

	/** The legs that have a length. */
	private static List<LatLonPoint[]> legs(LatLonPoint from, LatLonPoint corner, LatLonPoint to) {
		List<LatLonPoint[]> legs = new ArrayList<LatLonPoint[]>();
		if (distance(from, corner) > 0) {
			legs.add(new LatLonPoint[] { from, corner });
		}
		if (distance(corner, to) > 0) {
			legs.add(new LatLonPoint[] { corner, to });
		}
		return legs;
	}

	private static String direction(LatLonPoint a, LatLonPoint b) {
		if (a.getLongitude() == b.getLongitude()) {
			return b.getLatitude() > a.getLatitude() ? "向北" : "向南";
		}
		return b.getLongitude() > a.getLongitude() ? "向东" : "向西";
	}

	/** Great-circle distance in metres. */
	static float distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
