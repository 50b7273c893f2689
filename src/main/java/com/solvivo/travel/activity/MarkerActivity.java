/*
 * Shows a house on an AMap map and locates the user once when asked. onCreate places a titled
 * marker with its info window open, centres the map on it at zoom 16 and registers the activity as
 * the map's location source. A one-shot fix arrives in onLocationChanged and fills mylocation and
 * city, which feed the route screen opened from the header button. The MapView follows the
 * activity lifecycle, and deactivate releases the location client on destroy.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 房源位置页：地图上显示房源（extras lat、lng、title、housecity），可回到我的位置或房源位置，
 * 右上“路线”进入路线查找（从我的位置到房源）
 */
public class MarkerActivity extends BaseActivity implements LocationSource, AMapLocationListener {
	MapView mapView;
	AMap aMap;
	// 房源位置
	LatLng house_latlng;
	// 当前位置
	LatLng mylocation;
	String title;
	String housecity;
	// 当前位置所在城市
	String city = "";

	private AMapLocationClient locationClient = null;
	private LocationSource.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.map_maker_activity, LAYOUT_TYPE_HEADER);
		setHeaderBar("房源位置", "路线");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		title = getIntent().getStringExtra("title");
		housecity = getIntent().getStringExtra("housecity");
		// lat and lng arrive as string extras and are parsed here; the route's endpoint is later
		// built from this same point.
		house_latlng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lng")));
		aMap.addMarker(new MarkerOptions().position(house_latlng).title(title)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_destination2))).showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(house_latlng, 16, 0, 0)));
		aMap.setLocationSource(this);
		// The map's own button is hidden; btn_my_location does the same job through onClick.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		findViewById(R.id.btn_right1).setOnClickListener(this);
		findViewById(R.id.btn_my_location).setOnClickListener(this);
		findViewById(R.id.btn_house_location).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right1:
			// 路线查找：起点为我的位置，终点为房源
			Intent intent = new Intent(this, RouteListActivity.class);
			intent.putExtra("city", city);
			intent.putExtra("housecity", housecity);
			intent.putExtra("title", title);
			if (mylocation != null) {
				// startpoint is left out until a fix has arrived, so the route screen may receive
				// only the endpoint.
				intent.putExtra("startpoint", new LatLonPoint(mylocation.latitude, mylocation.longitude));
			}
			intent.putExtra("endpoint", new LatLonPoint(house_latlng.latitude, house_latlng.longitude));
			startActivity(intent);
			break;
		case R.id.btn_my_location:
			// Requests a fresh one-shot fix; the camera move below uses the previous fix, if any,
			// because the new one is reported later through onLocationChanged.
			activate(mListener);
			if (mylocation != null) {
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mylocation, 14, 0, 0)));
			}
			break;
		case R.id.btn_house_location:
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(house_latlng, 16, 0, 0)));
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Only a fix with error code 0 is used; any other leaves mylocation and city as they were.
		if (aLocation != null && aLocation.getErrorCode() == 0) {
			if (mListener != null) {
				mListener.onLocationChanged(aLocation);// 显示我的位置
			}
			mylocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			city = aLocation.getCity();
			// Drops 市 and anything after it, so 杭州市 becomes 杭州 before city is passed to the route
			// screen.
			if (city != null && city.indexOf("市") != -1) {
				city = city.substring(0, city.indexOf("市"));
			}
		}
	}

	/**
	 * 激活定位（单次）
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once and reused; each call sets its options again before starting.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationClient.setLocationListener(this);
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// In one-shot mode, the client reports a single fix for each startLocation call.
		option.setOnceLocation(true);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		// Cleared so that a later activate builds a new client instead of reusing the destroyed
		// one.
		locationClient = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops location and releases the client after the map is torn down.
		deactivate();
	}
}
