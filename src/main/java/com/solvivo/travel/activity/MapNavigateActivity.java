/*
 * Shows a chosen bus, driving or walking route on an AMap map, together with the user's location
 * dot, a house marker and a link to the route detail page. onCreate reads the start, end and house
 * points from the intent. setUpView then gets the map, registers this activity as marker,
 * info-window and location-source listener, draws the route through addToMap and centres the
 * camera on the route start or on the requested step. The location client is created lazily by
 * activate or by the my-location button and delivers fixes to onLocationChanged. That method feeds
 * the map's blue dot and recentres the camera once while isStart is true; deactivate tears the
 * client down and resets isStart. The MapView must receive every lifecycle call for the map to
 * render and keep its state.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.WalkPath;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.util.BusRouteOverlay;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.DrivingRouteOverlay;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.WalkRouteOverlay;
import com.umeng.analytics.MobclickAgent;

/**
 * 详细路线导航页面
 * 
 */
public class MapNavigateActivity extends BaseActivity implements AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, View.OnClickListener, AMap.InfoWindowAdapter, LocationSource,
		AMapLocationListener {
	MapView mapView;
	AMap aMap;
	MarkerOptions markerOption;
	/**
	 * Only set for bus routes; driving and walking overlays live in locals inside addToMap.
	 */
	BusRouteOverlay routeOverlay;
	Context mContext;

	// 起始点
	LatLonPoint start;
	LatLonPoint end;
	/**
	 * LatLng copies of start and end, converted by Common.convertToLatLng for camera positioning.
	 */
	LatLng start_latlng;
	LatLng end_latlng;

	// 房源位置
	LatLonPoint house;
	LatLng house_latlng;

	// 当前位置
	LatLng mylocation;

	// 路线
	BusPath buspath;
	DrivePath drivePath;
	WalkPath walkPath;

	// 地图步骤
	int step;
	/**
	 * Position of the requested step on the drawn overlay; stays unset when type is 0 or when
	 * drawing the route throws.
	 */
	LatLng step_latlng;
	
	TextView tv_back;
	// 路线类型：1公交，2驾车，3步行
	int type;

	ImageButton btn_mylocation;
	ImageButton btn_houselocation;
	Button btn_right1;

	/**
	 * True until the first location fix after (re)activation has recentred the camera; the back
	 * button, the detail button and deactivate set it back to true so the next fix recentres
	 * again.
	 */
	boolean isStart = true;

	/** 定位的客户端 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Map-supplied callback set in activate and cleared in deactivate; fixes are pushed through it
	 * to draw the blue dot.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.map_maker_activity, LAYOUT_TYPE_HEADER);
		setHeaderBar("路线导航", "详情");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the saved state before setUpView calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		mContext = this;
		// Points arrive as services-package LatLonPoint and are converted to maps-package LatLng,
		// which the camera calls need.
		start = getIntent().getParcelableExtra("startpoint");
		end = getIntent().getParcelableExtra("endpoint");
		start_latlng = Common.convertToLatLng(start);
		end_latlng = Common.convertToLatLng(end);

		house = getIntent().getParcelableExtra("housepoint");

		UtilLog.i("route", house.toString());

		house_latlng = Common.convertToLatLng(house);

		UtilLog.e("------->获取的坐标1：", start_latlng.latitude + "-------" + start_latlng.longitude);
		UtilLog.e("------->获取的坐标2：", end_latlng.latitude + "-------" + end_latlng.longitude + "----------"
				+ getIntent().getClass());
		// Runs after start_latlng is set, because setUpView may move the camera there.
		setUpView();

	}

	/**
	 * 初始化页面
	 */
	private void setUpView() {
		// The null check keeps the listeners and location style from being registered twice.
		if (aMap == null) {
			aMap = mapView.getMap();
			registerListener();
		}

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);

		btn_right1 = (Button) findViewById(R.id.btn_right1);
		btn_right1.setOnClickListener(this);

		btn_mylocation = (ImageButton) findViewById(R.id.btn_my_location);
		btn_mylocation.setOnClickListener(this);

		btn_houselocation = (ImageButton) findViewById(R.id.btn_house_location);
		btn_houselocation.setOnClickListener(this);

		// addToMap sets step and step_latlng, so it must run before the camera move below.
		addToMap();// 将路线图，显示在地图上面

		// Step 0 centres on the route start; any other step, e.g. 2, centres on that step's
		// overlay position, both at zoom 11.
		if (step == 0) {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(start_latlng, 11, 0, 0)));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(step_latlng, 11, 0, 0)));
		}
	}

	/**
	 * 将路径生成到地图上面
	 */
	private void addToMap() {
		// A missing "type" extra reads as 0, and then nothing is drawn.
		type = getIntent().getIntExtra("type", 0);
		// 起始点，导航点
		step = getIntent().getIntExtra("step", 0);

		if (type != 0) {
			try {
				if (type == 1) {
					buspath = getIntent().getParcelableExtra("buspath");

					UtilLog.e("路径-----", buspath.getDistance() + "");

					// clear removes every earlier marker and line before the new overlay is drawn.
					aMap.clear();

					routeOverlay = new BusRouteOverlay(this, aMap, buspath, start, end);

					routeOverlay.removeFromMap();

					routeOverlay.addToMap();

					step_latlng = routeOverlay.getPosition(step);

				} else if (type == 2) {
					drivePath = getIntent().getParcelableExtra("drivepath");

					aMap.clear();

					// This local shadows the routeOverlay field, so the field keeps only a bus
					// overlay.
					DrivingRouteOverlay routeOverlay = new DrivingRouteOverlay(this, aMap, drivePath, start, end);
					routeOverlay.removeFromMap();
					routeOverlay.addToMap();
					step_latlng = routeOverlay.getPosition(step);
				} else if (type == 3) {
					walkPath = getIntent().getParcelableExtra("walkpath");

					aMap.clear();
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, start, end);
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					step_latlng = walkRouteOverlay.getPosition(step);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void registerListener() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// 显示定位图标
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Set to 180 here; onLocationChanged resets the angle to 0 once a fix arrives.
		aMap.setMyLocationRotateAngle(180);
		// With this source set, enabling my-location makes the map call activate, and disabling or
		// teardown calls deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards state so the map can restore itself after recreation.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops and destroys the location client so no fixes arrive after the map is gone.
		deactivate();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here is acceptable because getInfoWindow supplies the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for every marker whose window is shown.
		View infoWindow = getLayoutInflater().inflate(R.layout.routestep_custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infoWinfow窗口
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setTextSize(14);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();

		// The three checks insert a newline every 20 characters, each offset counting the newlines
		// already added. For example, a 50-character snippet becomes 51 characters after the break
		// at 20, gets a second break at 41 (20+1+20), and ends as lines of 20, 20 and 10
		// characters. Text beyond 80 characters stays on the fourth line.
		if (snippet != null && snippet.length() > 20) {
			String tempStr1 = snippet.substring(0, 20);
			String tempStr2 = snippet.substring(20, snippet.length());
			snippet = tempStr1 + "\n" + tempStr2;
		}
		if (snippet != null && snippet.length() > 41) {
			String tempStr1 = snippet.substring(0, 41);
			String tempStr2 = snippet.substring(41, snippet.length());
			snippet = tempStr1 + "\n" + tempStr2;
		}
		if (snippet != null && snippet.length() > 62) {
			String tempStr1 = snippet.substring(0, 62);
			String tempStr2 = snippet.substring(62, snippet.length());
			snippet = tempStr1 + "\n" + tempStr2;
		}

		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetUi.setTextSize(14);
			snippetUi.setText(snippetText);

		} else {
			snippetUi.setText("");
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the window. Returning false leaves the click unconsumed, so the map's default
		// marker handling still runs.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {

			marker.showInfoWindow();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own header views first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back: {
			isStart = true;
			finish();
			break;
		}
		case R.id.btn_right1: {
			// Passes on the same keys this page received, adding only the path extra that matches
			// type, then closes this page.
			Intent intent = new Intent(mContext, RouteDetailActivity.class);
			// 将路径进行传递
			intent.putExtra("startpoint", start);
			intent.putExtra("endpoint", end);
			intent.putExtra("housepoint", house);
			intent.putExtra("type", type);
			intent.putExtra("source", getIntent().getStringExtra("source"));
			intent.putExtra("destination", getIntent().getStringExtra("destination"));
			if (type == 1) {
				intent.putExtra("buspath", buspath);
			} else if (type == 2) {
				intent.putExtra("drivepath", drivePath);
			} else if (type == 3) {
				intent.putExtra("walkpath", walkPath);
			}
			mContext.startActivity(intent);
			UtilLog.e("111111", type + "");

			isStart = true;
			finish();
			break;
		}
		case R.id.btn_my_location: {
			// 我的位置事件
			Analytics.trackEvent("游天下-2.3.0-i-房源位置页", "点击", "我的位置,1");
			try {
				// Both branches configure the same one-shot, high-accuracy request; the option
				// object is replaced on each press.
				if (locationClient == null) {
					locationClient = new AMapLocationClient(mContext);
					mLocationOption = new AMapLocationClientOption();
					// 设置定位监听
					locationClient.setLocationListener(this);
					// 设置为高精度定位模式
					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					// 设置只定位一次,默认为false
					mLocationOption.setOnceLocation(true);
					locationClient.setLocationOption(mLocationOption);
					locationClient.startLocation();
				} else {
					mLocationOption = new AMapLocationClientOption();
					// 设置定位监听
					locationClient.setLocationListener(this);
					// 设置为高精度定位模式
					mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					// 设置只定位一次,默认为false
					mLocationOption.setOnceLocation(true);
					locationClient.setLocationOption(mLocationOption);
					locationClient.startLocation();
				}

				// Moves to the last stored fix, because the new result arrives later through
				// onLocationChanged; on the first press, with no fix yet, the camera stays put.
				if (mylocation != null) {
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mylocation, 12, 0, 0)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.btn_house_location: {
			// 房源位置事件
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(house_latlng, 12, 0, 0)));
			aMap.addMarker(new MarkerOptions().position(house_latlng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.map_destination2)));
			Analytics.trackEvent("游天下-2.3.0-i-房源位置页", "点击", "酒店位置,1");
			break;
		}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// An error code of 0 marks a successful fix; other results are ignored.
		if (aLocation != null && aLocation.getErrorCode() == 0) {
			mListener.onLocationChanged(aLocation);// 显示系统蓝色小点
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(0);// 设置小蓝点旋转角度

			mylocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			// Only the first fix after isStart was reset moves the camera, so later fixes do not
			// pull the view back to the route.
			if (isStart) {
				if (step == 0) {
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(start_latlng, 11, 0, 0)));
				} else {
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(step_latlng, 11, 0, 0)));
				}
				isStart = false;
			}
		}

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map once my-location display is enabled; it starts a one-shot location
		// request.
		mListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(mContext);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置只定位一次,默认为false
			mLocationOption.setOnceLocation(true);
			locationClient.setLocationOption(mLocationOption);
			locationClient.startLocation();
		} else {
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置只定位一次,默认为false
			mLocationOption.setOnceLocation(true);
			locationClient.setLocationOption(mLocationOption);
			locationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the client means the next activate or button press builds a new one.
		mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
		isStart = true;
	}

}
