/*
 * Computes the distance between two latitude/longitude points in three ways. One returns an
 * ellipsoid-based distance in kilometres. One returns a haversine sphere distance as a kilometre
 * string. One builds a display string such as "12km" measured from the stored current position.
 * String overloads parse their input first, and getDouble turns bad text into 0, which later
 * checks treat as a missing coordinate. The static DEF_DISTINCT is shared state that every
 * display-string call writes.
 */
package com.solvivo.travel.util;

import com.solvivo.travel.UtilsVar;

/**
 * 
 * 距离计算类
 * 
 * 
 */

public class Distance {

	/**
	 * Sphere radius in metres, used by GetDistance; EARTH_RADIUS2 is the same radius in
	 * kilometres, used by newDistance.
	 */
	private final static double EARTH_RADIUS = 6378137.0;
	private final static double a2 = 6378137.0;
	/**
	 * a2 and e2 feed the meridian (fRho) and prime-vertical (fNu) radius-of-curvature formulas in
	 * the ellipsoid distance.
	 */
	private final static double e2 = 0.006739496742337;
	public final static double PI = 3.14159265354;
	/**
	 * Degree-to-radian factor for the ellipsoid method; rad() uses Math.PI instead, so the two
	 * methods convert angles slightly differently.
	 */
	private final static double D2R = 0.017453;
	/**
	 * Kilometre threshold for newDistance output, mutable and shared by all callers; newDistance
	 * sets it to 10 before every read.
	 */
	private static int DEF_DISTINCT = 20;
	private static double EARTH_RADIUS2 = 6378.137;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double distance(String lat1, String lng1, String lat2,
			String lng2) {
		return distance(Double.parseDouble(lat1), Double.parseDouble(lng1),Double.parseDouble(lat2), Double.parseDouble(lng2));
	}

	/**
	 * 按椭球模型计算两点间的距离
	 * */
	public static double distance(double lat1, double lng1, double lat2,
			double lng2) {
		double fDistance;
		double Lat1 = lat1;
		double Lng1 = lng1;
		double Lat2 = lat2;
		double Lng2 = lng2;

		// Equal points return 0 at once; otherwise fz would be 0 and the division by sin(fz) below
		// would give 0/0, which is NaN.
		if ((Lng1 == Lng2) && (Lat1 == Lat2)) {
			fDistance = 0F;
		} else {
			double fdLambda = (Lng1 - Lng2) * D2R;
			double fdPhi = (Lat1 - Lat2) * D2R;
			double fPhimean = ((Lat1 + Lat2) / 2.0) * D2R;
			double fTemp = 1 - e2 * (Math.pow(Math.sin(fPhimean), 2));
			double fRho = (a2 * (1 - e2)) / Math.pow(fTemp, 1.5);
			double fNu = a2 / (Math.sqrt(1 - e2 * (Math.sin(fPhimean) * Math
					.sin(fPhimean))));
			double fz = Math
					.sqrt(Math.pow(Math.sin(fdPhi / 2.0), 2)
							+ Math.cos(Lat2 * D2R)
							* Math.cos(Lat1 * D2R)
							* Math.pow(Math.sin(fdLambda / 2.0), 2));

			// fz is now the central angle in radians from the haversine form; fAlpha is an azimuth
			// and fR the radius of curvature in that direction, so fz*fR is in metres.
			fz = 2 * Math.asin(fz);
			double fAlpha = Math.cos(Lat2 * D2R) * Math.sin(fdLambda) * 1 / Math.sin(fz);
			fAlpha = Math.asin(fAlpha);
			double fR = (fRho * fNu) / ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math
					.pow(Math.cos(fAlpha), 2)));

			fDistance = fz * fR / 1000; // 单位为公里
		}
		return fDistance;
	}

	/**
	 * @return 两点间距离（公里），第一个点经纬度为0时返回null
	 */
	public static String GetDistance(double lng1, double lat1, double lng2,
			double lat2) {
		double radLat1;
		double radLat2;
		double a;
		double b;
		double s;
		// Only the first point is checked: a 0 in either of its coordinates returns null, while a
		// zero second point is still computed.
		if ((lng1 == 0.0) || (lat1 == 0.0)) {
			return null;
		} else {
			radLat1 = rad(lat1);
			radLat2 = rad(lat2);
			a = radLat1 - radLat2;
			b = rad(lng1) - rad(lng2);
			s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(radLat1) * Math.cos(radLat2)
					* Math.pow(Math.sin(b / 2), 2)));
			s = s * EARTH_RADIUS;
			// Rounds metres to four decimals, then converts to km: 1500 m gives 1500.0 here and is
			// returned as "1.5".
			s = Math.round(s * 10000) / 10000.0;
			return String.valueOf(s / 1000);
		}
	}
	public static String GetDistance(String lng1, String lat1, String lng2,
			String lat2) {

		return GetDistance(getDouble(lng1), getDouble(lat1),
				getDouble(lng2), getDouble(lat2));
	}
	/**
	 * Returns 0 for null or unparseable text, so callers cannot tell bad input from a real 0.
	 */
	public static double getDouble(String str) {
		double d = 0;

		try {
			d = Double.valueOf(str);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * 计算给定点与当前定位点的距离
	 * */
	public static String distance(String x1, String y1) {
		return distance(x1, y1, false);
	}

	/**
	 * Reads the current position as text from UtilsVar.LOCATION_X and LOCATION_Y and uses it as
	 * the second point; the DEF_DISTINCT values set here are replaced inside newDistance before
	 * use.
	 */
	public static String distance(String x1, String y1, boolean isXF) {
		if (isXF) {
			DEF_DISTINCT = 50;
		} else {
			DEF_DISTINCT = 20;
		}
		Double x = getDouble(UtilsVar.LOCATION_X);
		if(x == null){
			x = 0.;
		}
		Double y =getDouble(UtilsVar.LOCATION_Y);
		if (y == null) {
			y = 0.;
		}
		return newDistance(getDouble(x1), getDouble(y1), x, y, isXF);
	}

	public static String newDistance(double lat1, double lng1, double lat2,
			double lng2, boolean isXF) {

		if (isXF) {
			DEF_DISTINCT = 10;
		} else {
			DEF_DISTINCT = 10;
		}
		String sdistance = "";
		double temp1 = lng1;
		double temp2 = lng2;
		// Any zero coordinate yields ">10km", since DEF_DISTINCT was just set to 10.
		if ((temp1 == 0.0) || (lat1 == 0.0) || (temp2 == 0.0) || (lat2 == 0.0)) {
			sdistance = ">" + DEF_DISTINCT + "km";
		} else {
			if(lat1==lat2&&temp1==temp2){
				sdistance ="0.0km";
			}else{
			double radLat1;
			double radLat2;
			double a;
			double b;
			double s;
			// The lng parameters fill the latitude role of the haversine, and the lat parameters
			// fill the longitude role.
			radLat1 = rad(temp1);
			radLat2 = rad(temp2);
			a = radLat1 - radLat2;
			b = rad(lat1) - rad(lat2);
			s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(radLat1) * Math.cos(radLat2)
					* Math.pow(Math.sin(b / 2), 2)));

			s = s * EARTH_RADIUS2;
			// Above 10 km the value is truncated to whole kilometres (12.7 gives "12km");
			// otherwise Common.formatNumber formats it.
			if (s > DEF_DISTINCT) {
				sdistance = (int)s + "km";
			} else {
				sdistance = Common.formatNumber(s) + "km";
			}
			}
		}
		return sdistance;
	}
}
