/*
 * Shows one video's recorded position on a map as a labelled marker. The coordinates come as
 * string extras x and y from the starting intent; initData parses them into a GeoPoint, initView
 * finds the views in the layout initData set, and fillView centres the map there and places the
 * marker.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.MapView.LayoutParams;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.analytics.Analytics;

public class ChatVideoLookPosition extends MapActivity{
	MapView mapView;
	MapController mMapController;
	Button btn_back;
	TextView tv_header;
	String x,y;
	GeoPoint point;
	Drawable mTipBackground;
	Button button;
	boolean flag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		fillView();
		registerListener();
		Analytics.showPageView("搜房-4.4.1-查看视频位置页");
	}
	
	private void initData() {
		setContentView(R.layout.housedetail_map);
		Intent intent = getIntent();
		x = intent.getStringExtra("x");
		y = intent.getStringExtra("y");
		// The point is built only when both extras are non-empty; y is taken as latitude and x as
		// longitude, each scaled to millionths of a degree and truncated, so y of 39.9 gives
		// 39900000.
		if(!Common.isNullOrEmpty(x)&&!Common.isNullOrEmpty(y)){
			point = new GeoPoint((int) (Double.parseDouble(y) * 1E6),(int) (Double.parseDouble(x) * 1E6));
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_header=(TextView)findViewById(R.id.titleText);
		mapView = (MapView) findViewById(R.id.mapView);
	}
	private void registerListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void fillView() {
		mapView.setBuiltInZoomControls(true);
		mMapController=mapView.getController();
		mMapController.setCenter(point);
		// Zoom level 10 is fixed at start; the built-in controls let the user change it.
		mMapController.setZoom(10);
		addPOIMarker(point, R.drawable.bg_poi);
		tv_header.setText("查看地图");
	}
	
	@Override
	protected void onDestroy(){//退出mapview界面后回收mapview对象
		// Removing child views drops the marker button before the map view reference is released.
		mapView.removeAllViews();
		mapView = null;
		super.onDestroy();
	}
	
	private void addPOIMarker(GeoPoint gp,int id){
		// The layout params anchor the button at the geo point, with its top-left corner placed
		// there.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,gp,Gravity.LEFT | Gravity.TOP);
		
		Button button = new Button(this);
		
		button.setTextSize(12);
		button.setTextColor(Color.WHITE);
		button.setPadding(2, 2, 2, 2);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setText("视频位置");
		button.setBackgroundResource(id);
		
		mapView.addView(button, lp);
		mapView.invalidate();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// Reports to the map activity that no route is shown here.
		return false;
	}
	
	private GeoPoint getPoint(double lat, double lon) {
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
}
