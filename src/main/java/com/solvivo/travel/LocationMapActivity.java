/*
 * Shows one location on a map, taking its coordinates from the "lat" and "lng" string extras, with
 * a marker and custom zoom buttons limited to levels 4 to 18. onCreate parses the coordinates and
 * shows a toast and finishes if either one is missing or not a number. It then sets up the title
 * bar, centres the map at zoom 16 and adds a marker view at the point. onClick and onZoomChange
 * set the enabled state of the two zoom buttons from the current zoom level. onDestroy removes the
 * map's child views before the activity is torn down.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapActivity;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.view.TravelMapView;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图显示类
 */
public class LocationMapActivity extends MapActivity implements View.OnClickListener, TravelMapView.MapEventListener,
		TravelMapView.MapZoomListener {

	private TravelMapView mMapView; // 地图myMapView
	private MapController mMapController; // 地图控制
	private GeoPoint mPoint; // 地图控制点

	/**
	 * Coordinates in degrees from the intent; getPoint converts them to the integer microdegrees
	 * that GeoPoint takes.
	 */
	private double lat, lng;
	private ImageButton ib_zoom_enlarge, ib_zoom_narrow;

	private Button back;
	private View titile_bg;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		try {
			// getStringExtra returns null for a missing extra, and Double.parseDouble(null) throws
			// NullPointerException, which is caught here like a malformed number. The return comes
			// before setContentView, so no views are touched.
			lat = Double.parseDouble(intent.getStringExtra("lat"));
			lng = Double.parseDouble(intent.getStringExtra("lng"));
		} catch (Exception e) {
			Common.createCustomToast(LocationMapActivity.this, "暂无数据");
			finish();
			return;
		}
		setContentView(R.layout.location_map);
		back = (Button) findViewById(R.id.titleBack);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.titleText)).setText("位置");
		((Button) findViewById(R.id.titleSave)).setVisibility(View.INVISIBLE);
		((RelativeLayout) findViewById(R.id.rlProgressBar)).setVisibility(View.GONE);
		
		//地图初始化开始
		mMapView = (TravelMapView) findViewById(R.id.main_map);

		titile_bg = findViewById(R.id.rl_map_title_bg);
		titile_bg.setVisibility(View.GONE);

		// 获取地图控制
		mMapController = mMapView.getController();

		// 设置支持放大缩小功能
		mMapView.setBuiltInZoomControls(true);

		// 设置地图中心点
		mMapController.setCenter(mPoint);
		// 16 lies inside the 4 to 18 range that the zoom buttons keep.
		mMapController.setZoom(16); // 设置地图zoom级别,设置当前缩放等级
		// 设置地图放大缩小按钮
		ib_zoom_narrow = (ImageButton) findViewById(R.id.ib_zoom_narrow);
		ib_zoom_enlarge = (ImageButton) findViewById(R.id.ib_zoom_enlarge);
		ib_zoom_enlarge.setOnClickListener(this);
		ib_zoom_narrow.setOnClickListener(this);
		setInitData();
		// Centres the map again now that setInitData has built mPoint from the parsed coordinates.
		mMapController.setCenter(mPoint);
		addPOIMarker(mPoint, R.drawable.map_pop_bg_normal);
		mMapView.setMapEventListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			// Detaches the marker views and drops the reference before the base class tears the
			// activity down.
			mMapView.removeAllViews();
			mMapView = null;
		}
		super.onDestroy();
	}

	/**
	 * 地图数据初始化
	 */
	private void setInitData() {
		mPoint = getPoint(lat, lng);
	}

	/**
	 * geoPoint
	 * 
	 * @param lat
	 * @param lng
	 */
	private GeoPoint getPoint(double lat, double lng) {
		// Example: 39.9 degrees becomes 39900000. The cast truncates toward zero, and values
		// within ±180 degrees fit in an int.
		int iLat = (int) (lat * 1E6);
		int iLng = (int) (lng * 1E6);
		UtilLog.i("this.lat * this.lng", this.lat + "*" + this.lng);
		return new GeoPoint(iLat, iLng);
	}

	private void addPOIMarker(GeoPoint pt, int styleId) {
		// 生成标注图片
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.poi_normal);

		// The marker is anchored at pt with centre gravity, so the middle of the image sits on the
		// location.
		MapView.LayoutParams llp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pt,
				android.view.Gravity.CENTER);
		iv.setLayoutParams(llp);
		MapView.LayoutParams llpname = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				getPoint(lat + 0.002, lng), android.view.Gravity.CENTER);
		mMapView.addView(iv, llp);
		mMapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The level is read before the change, the bound is checked against it, and the buttons
		// are then set from the new level. Example at level 5 pressing narrow: zoom goes to 4,
		// enlarge is enabled and narrow is disabled.
		int zoomLevel = mMapView.getZoomLevel(); // 获取当前地图缩放等级
		switch (v.getId()) {
		case R.id.ib_zoom_narrow:
			if (zoomLevel > 4) { // 地图地放等级不能小于4
				mMapController.setZoom(zoomLevel - 1); // 地图设置缩小等级
				if (mMapView.getZoomLevel() < 18) { // 当前缩放等级小于18时还可继续缩放
					ib_zoom_enlarge.setEnabled(true);
				}
				if (mMapView.getZoomLevel() == 4) { // 当前缩放等级为4时不可再次缩放
					ib_zoom_narrow.setEnabled(false);
				}
			}
			break;
		case R.id.ib_zoom_enlarge:
			if (zoomLevel < 18) { // 地图地放等级不能大于18
				mMapController.setZoom(zoomLevel + 1); // 地图设置放大等级
				if (mMapView.getZoomLevel() > 4) { // 当前缩放等级大于4时还可继续缩放
					ib_zoom_narrow.setEnabled(true);
				}
				if (mMapView.getZoomLevel() == 18) { // 当前缩放等级为18时就不可再次缩放了
					ib_zoom_enlarge.setEnabled(false);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onZoomChange() {
		// Same bounds as onClick, applied from the current level: at 18 enlarge is disabled and
		// narrow enabled, at 10 both are enabled, and at 4 only enlarge is enabled.
		if (mMapView.getZoomLevel() >= 18) {
			ib_zoom_enlarge.setEnabled(false);
		}
		if (mMapView.getZoomLevel() <= 4) {
			ib_zoom_narrow.setEnabled(false);
		}

		if (mMapView.getZoomLevel() < 18) {
			ib_zoom_enlarge.setEnabled(true);
		}
		if (mMapView.getZoomLevel() > 4) {
			ib_zoom_narrow.setEnabled(true);
		}
	}

	@Override
	public void onMapTouch() {
	}
	/**
	 * 重写监听后退键，关闭当前页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first event of a held Back key closes the screen;
		// repeated events go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
