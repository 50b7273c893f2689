/*
 * Mutable process-wide statics: screen metrics that BaseActivity fills in onCreate while any of
 * them is zero, plus location and chat state.
 */
package com.solvivo.travel;

import com.solvivo.travel.location.LocationInfo;

public class UtilsVar {

	/** 界面密度 */
	public static float density;
	/** 屏幕宽度 */
	public static float screenWidth;
	/** 屏幕高度 */
	public static float screenHeight;
	/** 标签地图中当前位置 */
	public static String AMapLocationCity = "";
	public static LocationInfo locationInfo;
	public static String LatLng;
	/**
	 * Coordinates kept as text, defaulting to "0.0".
	 */
	public static String LOCATION_X = "0.0";
	public static String LOCATION_Y = "0.0";
	public static String CITY = "北京";
	public static String Location_address;
	public static String LOCATION_CITY = "";// 保留

	public static boolean chatFunctionSWitcher = true;
	public static Object chatObj = new Object();
}
