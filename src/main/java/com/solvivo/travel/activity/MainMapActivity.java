/*
 * Shows house listings as markers on an AMap map and lets the user page through them, search near
 * their own position or draw a search area by hand. Listings come either from a QueryResult passed
 * in the intent or from DataAsyncTask, which posts the parameters that getSearchParams builds from
 * the Sift filter. Each result rebuilds every marker in list from qr: page 0 replaces qr and later
 * pages, requested by shaking, are appended to it. Draw search opens a MapDrawSearchView.
 * drawFinish turns the drawn rectangle into a type "3" request, and onPostExecute keeps only
 * houses that land on a drawn pixel. pb_map_loading is the lock shared by the UI thread and the
 * drawing thread.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShakeListener;
import com.solvivo.travel.view.MapDrawSearchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMapActivity extends BaseActivity implements View.OnClickListener,AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, MapDrawSearchView.DrawStatusListener, AMap.OnMapClickListener, LocationSource,AMapLocationListener, ShakeListener.OnShakeListener{
	private MapView mMapView;
	private ProgressBar pb_map_loading;
	private TextView tv_map_title;//地图获取数据提示
	private FrameLayout fl_drawsearch;//动动手指画出范围
	private AMap aMap;
	private RelativeLayout rl_map_title_bg;//地图数据提示显示区域
	private ImageButton btn_my_location;//获取我的位置
	private ImageButton btn_draw_search;//动动手指搜索
	private ImageButton btn_expansion;//地图放大
	private ImageButton btn_narrow;//地图缩小

	/**
	 * Scratch coordinate reused for each house while its "lat,lng" point string is parsed.
	 */
	private LatLng location;
	private MarkerOptions markerOption;
	private View infoWindow;
	private LatLng centerLocation;//当前经纬度坐标	 

	private GroundOverlay groundoverlay;
	private MapDrawSearchView drawSearchView;//动动手指划范围控件
	private GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
	private LatLng addOverlayLeftBottom;//添加覆盖物左边矩形经纬度
	private LatLng addOverlayRightTop;//添加覆盖物右边矩形经纬度
	private String title;//地图标题标题
	private String from;
	private Bitmap bitmap;
	private int width;
	private int height;
	private LatLng leftBottom;//手指画圈圈-左下点经纬度
	private LatLng rightTop;//手指画圈圈-右上点经纬度
	/**
	 * Holds every marker added, both house markers and the "我的位置" marker; results destroy and
	 * clear all of them before redrawing.
	 */
	private List<Marker> list = new ArrayList<Marker>();//地标集合
	/**
	 * Results shown so far: a page 0 result replaces it, and later pages are appended to its list.
	 */
	private QueryResult<HouseList> qr;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption mLocationOption;
	private LatLng mylocation = null;
	/**
	 * newMarker is the latest own-location marker, addMarker the last house marker added, and
	 * oldMarker the house marker currently highlighted, which gets its normal icon back when
	 * another marker is clicked.
	 */
	private Marker newMarker, addMarker,oldMarker;
	/**
	 * Starts at 16, is replaced by qr.zoom when present, is raised to at least 4, and is forced to
	 * 12 when opened from "near".
	 */
	private int zoom = 16;//地图缩放等级
	private Sift sift;
	/**
	 * Values set here are "1" for a general search, "2" for nearby after closing draw search, and
	 * "3" for a drawn rectangle.
	 */
	private String type;//请求网络类型
	/**
	 * Zero-based page number; onShake increments it, and doSettingChanged and the draw button
	 * reset it to 0.
	 */
	private int page = 0;//页数
	private boolean isSuccsess=false;//地图是否成功加载
	private int count;//请求总条数
	/**
	 * Set false when a request starts (onPreExecute) and true only after a result whose result
	 * field is "1"; onShake ignores shakes while it is false.
	 */
	private boolean shakeOver = true;//摇一摇状态
	private boolean isDrawSearchStatus = true;//动动手指视图状态true表示关闭false表示打开
	private ShakeListener mShakeListener;//摇一摇控制
	/**
	 * Houses from a type "3" result whose screen point falls outside the drawn shape; they are
	 * removed before plotting.
	 */
	private ArrayList<HouseList> delList=null;
	/**
	 * This flag and markersCircleDrawn each stop their own path from adding the 5 km circle twice;
	 * both are reset only after aMap.clear() when draw search closes.
	 */
	private boolean locationCircleDrawn = false;
	private boolean markersCircleDrawn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.main_map, LAYOUT_TYPE_HEADER);
		initData();
		initView();
		// MapView must receive onCreate with the saved state before getMap is called below.
		mMapView.onCreate(savedInstanceState);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
		btn_my_location.setOnClickListener(this);
		btn_draw_search.setOnClickListener(this);
		btn_expansion.setOnClickListener(this);
		btn_narrow.setOnClickListener(this);
		// aMap is null on first creation, so setUpMap registers the map listeners exactly once
		// here.
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
		// Opened from the recommend screen: builds a fresh filter for today to tomorrow in the
		// located city, falling back to UtilsVar.CITY, and fetches page 0 as type "1".
		if("RecommendActivity".equals(from)){
			type = "1";
			sift = new Sift();
			sift.inTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Adds 24*60*60*1000 = 86,400,000 ms, so outTime is the date one day after inTime.
			sift.outTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000));
			sift.city =  Common.isNullOrEmpty(UtilsVar.LOCATION_CITY) ? UtilsVar.CITY : UtilsVar.LOCATION_CITY;
			setHeaderBar(sift.city);
			new DataAsyncTask().execute(getSearchParams());
		}else{
			// Otherwise plots the list passed in. Without a filter the draw button and title bar
			// are hidden, because getSearchParams reads sift.
			if(qr != null&&qr.getList()!=null&&qr.getList().size()>0){
				if(sift == null){
					btn_draw_search.setVisibility(View.GONE);
					rl_map_title_bg.setVisibility(View.GONE);
				}else{
					type = sift.type;
					// Header title is the filter's city, or its taginfo when the city is empty.
					title = Common.isNullOrEmpty(sift.city)?sift.taginfo:sift.city;
				}
				// Both centers can apply; sift.point is parsed second, so it wins over qr.cp.
				if(!Common.isNullOrEmpty(qr.cp)){
					getCenterLocation(qr.cp);
				}
				if(sift != null&&!Common.isNullOrEmpty(sift.point)){
					getCenterLocation(sift.point);
				}
				if(!Common.isNullOrEmpty(qr.zoom)){
					zoom = Integer.parseInt(qr.zoom);
				}
				// Example: qr.zoom "2" parses to 2 and is raised to 4; a "near" caller then gets
				// 12 whatever the server sent.
				zoom = zoom < 4 ? 4 : zoom;
				if("near".equals(from)){
					zoom = 12;
				}
				addMarkersToMap(qr.getList());
				int size = qr.getList().size();
					// Shaking for more is offered only while the server total exceeds what is
					// shown, no more than 80 are shown and a filter is present.
					if (Integer.parseInt(qr.rowscount) > size && size<=80 && sift != null) {
						mShakeListener.start();
						tv_map_title.setText("当前共有"+qr.getList().size()+"条房源，摇一摇查看更多");
					}else{
						tv_map_title.setText("当前共有"+size+"条房源,没有更多房源了");
					}
				}
			// Runs for the passed-in list and the empty case alike, so title may still be the
			// intent's "title" extra.
			setHeaderBar(title);
			// Starts a one-shot location request; the fix arrives later in onLocationChanged.
			activate(mListener);
			// The camera moves only if a center string parsed into coordinates.
			if(centerLocation!=null){
				CameraPosition cp = new CameraPosition(centerLocation, zoom, 0, 0);
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		}
	}
	private void initView(){
		mMapView = (MapView)findViewById(R.id.map);
		pb_map_loading = (ProgressBar) findViewById(R.id.pb_map_loading);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		fl_drawsearch = (FrameLayout) findViewById(R.id.fl_drawsearch);
		rl_map_title_bg = (RelativeLayout) findViewById(R.id.rl_map_title_bg);
		btn_my_location = (ImageButton) findViewById(R.id.btn_my_location);
		btn_draw_search = (ImageButton) findViewById(R.id.btn_draw_search);
		btn_expansion = (ImageButton) findViewById(R.id.btn_expansion);
		btn_narrow = (ImageButton) findViewById(R.id.btn_narrow);
	}

	private void initData(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		title = getIntent().getStringExtra("title");
		from = getIntent().getStringExtra("from");
		sift = (Sift) getIntent().getSerializableExtra("SIFT");
		qr = (QueryResult<HouseList>) getIntent().getSerializableExtra("houseList");
	}
	/**
	 * 根据后台返回数据获得当前页面位置
	 * @param center
	 */
	private void getCenterLocation(String center){
		// Accepts "lat,lng" or "lat,lng;lat,lng". With two parts, the second pair replaces the
		// first when it has two numbers. Example: "30.1,120.2;30.3,120.4" gives (30.3, 120.4). A
		// single part without exactly two numbers leaves centerLocation unchanged.
		String[] str = center.split(";");
		if(str.length == 2){
			String[] str2 = str[0].split(",");
			String lats = str2[0];
			String lngs = str2[1];
			centerLocation = new LatLng(Double.parseDouble(lats), Double.parseDouble(lngs));
			str2 = str[1].split(",");
			if(str2.length == 2){
				centerLocation = new LatLng(Double.parseDouble(str2[0]),Double.parseDouble(str2[1]));
			}
		}else{
			String[] str1 = str[0].split(",");
			if(str1.length == 2){
				centerLocation = new LatLng(Double.parseDouble(str1[0]),Double.parseDouble(str1[1]));
			}
		}
	}
	/**
	 * 批量添加地图标记
	 */
	private void addMarkersToMap(ArrayList<HouseList> lists) {
		// Adds the own-location marker first when a fix is known, then one marker per house; every
		// new marker is appended to list so the next result can destroy it.
		if(mylocation != null){
			// Separate flag from locationCircleDrawn so this path also draws the circle only once between
			// clears.
			if(!markersCircleDrawn)
			{
				Log.i("wrt", "wodeweizhi");
				// Radius is in metres, so this shades 5 km around the user; alpha 51 of 255 gives
				// a fill about 20% opaque.
				aMap.addCircle(new CircleOptions()
				.center(mylocation)
				.radius(5000)//按照设置的坐标为中心点画圆形范围
				.strokeWidth(0f) 
				.fillColor(Color.argb(51, 45, 114, 225))
				.strokeColor(Color.argb(0, 0, 0, 0)));
				markersCircleDrawn= true;
			}
			newMarker = aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(mylocation)
			.title("我的位置")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_icon))
			.perspective(true)
			.draggable(false)
			.period(50));
			list.add(newMarker);
		}
		for(HouseList houselist : lists){
			Log.i("wrt", "请求网络，添加数据");
			String[] point = houselist.point.split(",");
			// A house point that does not split into exactly two parts gets no marker.
			if(point.length==2){
				location = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
				markerOption = new MarkerOptions();
				markerOption.position(location);
				// The snippet packs area, price and house id separated by "￥"; render and
				// onInfoWindowClick split on that sign, so field order matters.
				markerOption.title(houselist.housetitle).snippet(houselist.area+"￥"+houselist.lastprice+"￥"+houselist.houseid);
				markerOption.perspective(true);
				markerOption.draggable(false);
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_normal_new));
				addMarker = aMap.addMarker(markerOption);
				list.add(addMarker);
			}
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);//地图加载完成监听
		aMap.setOnMarkerClickListener(this);//点击标记
		aMap.setOnInfoWindowClickListener(this);//点击显示提示框
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);//地图点击
		aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏我的位置按钮
		aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转
		aMap.setLocationSource(this);// 设置定位监听
		// The SDK's own location layer stays off; the user's position is drawn by hand as the
		// "我的位置" marker in onLocationChanged.
		aMap.setMyLocationEnabled(false);// 不显示定位层
	}
	/**
	 * 获取请求参数
	 * @return
	 */
	private Map<String, String> getSearchParams() {
		// Requires sift to be non-null; filter fields that are null go into the map as null
		// values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);//检索的类型
		params.put("tag", sift.tag);
		params.put("intime", sift.inTime);
		params.put("outtime", sift.outTime);
		params.put("mannum", sift.manNum);
		params.put("path", sift.path);
		params.put("roomtype", sift.roomType);
		params.put("price", sift.price);
		params.put("bednum", sift.bedNum);
		params.put("roomnum", sift.roomNum);
		params.put("bathnum", sift.bathNum);
		// point1 defaults to the filter's point and is replaced by the drawn corner for type "3".
		params.put("point1", sift.point);
		if(("3").equals(type)){
			params.put("point1", sift.point1);
			params.put("point2", sift.point2);
		}
		params.put("uid", sift.uid);
		params.put("sort", sift.sort);
		params.put("city",sift.city);
		params.put("page", String.valueOf(page));
		// Page size 20 matches the "> 20" test in onPostExecute that decides whether more pages
		// are offered.
		params.put("pagesize", "20");
		params.put("distance", sift.distance);
		params.put("isshan", sift.IsShanding);
		params.put("ishui", sift.promotetype);
		params.put("isboutique", sift.isboutique);
		params.put("islongrent", sift.islongrent);//长租
		return params;
	}
	/**
	 * 向地图添加覆盖物
	 */
	private void addOverlayToMap(MapDrawSearchView drawSearchView){
		// Maps the band covered by drawSearchView to coordinates: the full screen width, from its
		// top offset down to offset plus height. Example: offset.y 100, height 1800, width 1080
		// gives screen corners (0,1900) and (1080,100). The drawn bitmap is stretched over that
		// box as a ground overlay. Runs on drawFinish's worker thread while holding the
		// pb_map_loading lock.
		Projection projection = aMap.getProjection();
		Point leftBottom = new Point(0, drawSearchView.getOffset().y + drawSearchView.getHeight());
		addOverlayLeftBottom = projection.fromScreenLocation(leftBottom);
		Point rightTop = new Point(width, drawSearchView.getOffset().y);
		addOverlayRightTop = projection.fromScreenLocation(rightTop);
		LatLngBounds bounds = new LatLngBounds.Builder()
		.include(addOverlayLeftBottom)
		.include(addOverlayRightTop)
		.build();
		groundoverlay = aMap.addGroundOverlay(groundOverlayOptions
				.anchor(0.5f, 0.5f)
				.transparency(0.1f)
				.image(BitmapDescriptorFactory.fromBitmap(bitmap))
				.positionFromBounds(bounds));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

	}
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Stops and destroys the location client, so the next activate builds a new one.
		deactivate();
		if (mShakeListener.isOnShakeState) {
			mShakeListener.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// mMapView is set to null after destruction; onPostExecute checks for that and skips late
		// results.
		if(mMapView!=null){
			mMapView.removeAllViews();
			mMapView.onDestroy();
		}
		mMapView = null;
		if (mShakeListener.isOnShakeState) {
			mShakeListener.stop();
		}
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	/**
	 * Replaces the filter and restarts from page 0 with a new request.
	 */
	public void doSettingChanged(Sift sift){
		this.sift = sift;
		page = 0;
		new DataAsyncTask().execute(getSearchParams());
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs in the
	 * background; both UI steps lock pb_map_loading, the same lock drawFinish's thread holds while
	 * it sets bitmap and adds the overlay.
	 */
	private final class DataAsyncTask extends AsyncTask<Map<String, String>, Void, QueryResult<HouseList>>{
		@Override
		protected void onPreExecute() {
			synchronized (pb_map_loading) {
				shakeOver = false;
				rl_map_title_bg.setVisibility(View.VISIBLE);
				pb_map_loading.setVisibility(View.VISIBLE);
				tv_map_title.setText(R.string.map_loading);
			}

		}
		@Override
		protected QueryResult<HouseList> doInBackground(Map<String, String>... params) {
			QueryResult<HouseList> result = null;
			try {
				if(params[0] != null){
					// Adds the fixed message name to the caller's map before it is sent; any
					// exception leaves result null, which onPostExecute shows as map_eroor.
					params[0].put("messagename", "so");
					result = HttpApi.getQueryResultByPullXml(params[0], "houseinfo", HouseList.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			synchronized (pb_map_loading) {
				// Drops results that arrive after the activity is finishing or destroyed.
				if (isFinishing()|| mMapView==null) 
					return;
				pb_map_loading.setVisibility(View.GONE);
				if(!isCancelled()){
					if(result != null){
						if("1".equals(result.result)){
							// For a drawn search, keeps only houses whose current screen position
							// hits a non-transparent pixel of the drawn bitmap; a recycled bitmap
							// is reloaded from the file written by saveBitmap.
							if(type.equals("3")){
								delList=new ArrayList<HouseList>();
								if(bitmap.isRecycled())
								{
									bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.png");
								}
								for(HouseList houselist : result.getList()){
									String[] point = houselist.point.split(",");
									if(point.length==2){
										location = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
										Projection projection=aMap.getProjection();
										// Uses the camera as it is now, so panning between drawing
										// and the reply changes which houses pass.
										Point pot=projection.toScreenLocation(location);
										if(!contains(pot))
										{
											delList.add(houselist);
										}
									}
								}
								result.getList().removeAll(delList);
							}
							// Page 0 replaces qr; later pages append, so the markers redrawn below
							// cover every page fetched so far.
							if(page==0)
							{
								qr=result;
							}else
							{
								qr.getList().addAll(result.getList());
							}
							for(Marker maker:list)//先清除标记在集合中的标记
							{
								maker.destroy();
							}
							list.clear();
							addMarkersToMap(qr.getList());
							// count comes from qr, whose rowscount is set by the page 0 result and
							// kept when later pages are appended.
							count = Integer.parseInt(qr.rowscount);
							int size = qr.getList().size();
							//小于总条数的话提示摇一摇加载更多
							if(Integer.parseInt(result.rowscount) > 20&&result.getList().size()!=0&&page<4&&size<count){
								tv_map_title.setText("当前共有"+size+"条房源，摇一摇查看更多");
								if (!mShakeListener.isOnShakeState) {
									mShakeListener.start();
								}
							}else{
								if(size==0){
									tv_map_title.setText(R.string.not_data);
									mShakeListener.stop();
								}else{
									tv_map_title.setText("当前共有"+size+"条房源,没有更多房源了");
									if (mShakeListener.isOnShakeState) {
										mShakeListener.stop();
									}
								}
							}
							// Only a successful result re-enables shaking for the next page.
							shakeOver = true;
						}else{
							// The server answered with a result other than "1": clears every
							// marker and shows the no-data text.
							for(Marker maker:list)//先清除标记在集合中的标记
							{
								maker.destroy();
							}
							list.clear();
							tv_map_title.setText(R.string.not_data);
						}
					}else{
						tv_map_title.setText(R.string.map_eroor);
					}
				}else{
					// A cancelled task removes everything from the map, circles included.
					aMap.clear();
					tv_map_title.setText(R.string.map_eroor);
				}
			}
		}	
	}
	@Override
	public void onShake() {
		// Ignored while a request is in flight, so each shake asks for at most one new page.
		if(shakeOver){
			page++;
			new DataAsyncTask().execute(getSearchParams());
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Destroys any own-location markers, requests a fresh fix, and moves to the last known fix
		// at zoom 12; the new fix adds its marker later, in onLocationChanged.
		case R.id.btn_my_location:
			try {
				for( Marker maker:list){
					if(maker.getTitle().equals("我的位置"))
					{
						maker.destroy();
					}
				}
				activate(mListener);
				if(mylocation!=null)
				{
					Log.i("wrt", "myLocation=="+mylocation);
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mylocation,12, 0, 0)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_draw_search:
			// Destroys all house markers under the shared lock and keeps the own-location marker.
			page=0;
			synchronized (pb_map_loading) {
				//先清除除我的位置以外的标记
				for(Marker maker:list){
					if(!maker.getTitle().equals("我的位置"))
					{
						maker.destroy();
					}
				}
			}
			if(!mShakeListener.isOnShakeState) {
				mShakeListener.start();
			}
			// Opening creates the drawing view only if none exists; it is sized to the screen plus
			// 10 pixels in height.
			if(isDrawSearchStatus){
				if (drawSearchView == null) {
					rl_map_title_bg.setVisibility(View.GONE);	
					drawSearchView = new MapDrawSearchView(this, width, height + 10);
					drawSearchView.setDrawStatusListener(this);
					fl_drawsearch.addView(drawSearchView);
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in);
					fl_drawsearch.setVisibility(View.VISIBLE);
					fl_drawsearch.startAnimation(anim);
					btn_draw_search.setImageResource(R.drawable.near_map_drawclose_new);
					btn_draw_search.setBackgroundResource(R.color.map_search);
					isDrawSearchStatus = false;
					rl_map_title_bg.setVisibility(View.VISIBLE);
					tv_map_title.setText("动动手指,画出你的找房范围");
				}
			}else{
				// Closing tears everything down after the scale-out animation. aMap.clear() also
				// removes the circles, so both circle flags reset before the panel re-requests
				// type "2" near the user or "1" otherwise.
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_out);
				fl_drawsearch.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						fl_drawsearch.setVisibility(View.GONE);
						rl_map_title_bg.setVisibility(View.VISIBLE);
						fl_drawsearch.removeAllViews();
						aMap.clear();
						locationCircleDrawn=false;
						markersCircleDrawn=false;
						drawSearchView.destroy();
						drawSearchView = null;
						if("near".equals(from)){
							type = "2";				
							new DataAsyncTask().execute(getSearchParams());
						}else{
							type = "1";
							new DataAsyncTask().execute(getSearchParams());
						}
						btn_draw_search.setImageResource(R.drawable.near_map_draw_new);
						btn_draw_search.setBackgroundResource(R.color.map_location_search);
						isDrawSearchStatus = true;
					}
				});
			}
			break;
		case R.id.btn_expansion:
			// Zooms in one level, animated over 1000 ms.
			aMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
			break;
		case R.id.btn_narrow:
			aMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
			break;
		}
		// The click is also passed to BaseActivity's own handler.
		super.onClick(v);
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only house markers get an info window and the selected icon, and the previously selected
		// one is restored; every click centers the camera on the marker over 500 ms. Returning
		// true marks the click as handled.
		if(!marker.getTitle().equals("我的位置")){
			marker.showInfoWindow();
			if(oldMarker!=null)
			{
				oldMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_normal_new));
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_select));
			oldMarker=marker;
		}
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()),500,null);
		return true;
	}
	@Override
	public void onMapLoaded() {
		isSuccsess=true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The house id is the third "￥" field of the snippet. Example: "80￥299￥12345" opens
		// details for "12345".
		String snippet=marker.getSnippet();
		if (snippet!= null) {
			SpannableString info = new SpannableString(snippet);
			String[] string=info.toString().split("￥");
			String houseid=string[2];
			Intent intent = new Intent(this,HouseDetailActivity.class);
			intent.putExtra("houseid",houseid);
			startActivityForAnima(intent);
		}
	}
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on each call and filled by render.
		infoWindow = getLayoutInflater().inflate(R.layout.location_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}
	/**
	 * 自定义infowindow窗口
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);	
			titleUi.setText(titleText);				       
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		TextView price= ((TextView) view.findViewById(R.id.price));
		if (snippet != null) {
			SpannableString info = new SpannableString(snippet);
			// Shows area and "￥" plus price from the packed snippet; the house id is not shown.
			// The own-location marker has no snippet, so both fields are blank.
			String[] string=info.toString().split("￥");
			snippetUi.setText(string[0]);
			price.setText("￥"+string[1]);
		} 
		else {
			snippetUi.setText("");
			price.setText("");
		}		
	}

	@Override
	public void drawFinish() {
		// Ignored unless the drawing panel is open and the map still exists.
		if(drawSearchView == null || mMapView == null || isDrawSearchStatus){
			return;
		}
		// Captures the drawing, writes it to storage and overlays it on a worker thread; holding
		// the lock makes a result that reaches onPostExecute first wait until bitmap is set.
		new Thread() {
			@Override
			public void run() {
				synchronized (pb_map_loading) {
					bitmap = drawSearchView.getBitmapDrawable();
					saveBitmap();
					addOverlayToMap(drawSearchView);					
				}
			}
		}.start();

		rl_map_title_bg.setVisibility(View.GONE);
		fl_drawsearch.setVisibility(View.GONE);

		Projection projection = aMap.getProjection();
		// Corners come from static fields on MapDrawSearchView and are converted with the current
		// projection.
		Point leftBottom_p = MapDrawSearchView.leftBottom;
		Point  rightTop_p = MapDrawSearchView.rightTop;
		leftBottom = projection.fromScreenLocation(leftBottom_p);
		rightTop = projection.fromScreenLocation(rightTop_p);
		// Corners are stored as "lng,lat", the reverse of the "lat,lng" order used for house
		// points and map centers.
		sift.point1 = leftBottom.longitude+","+leftBottom.latitude;//手指画圈圈-左下点经纬度
		sift.point2 = rightTop.longitude+","+rightTop.latitude;
		type = "3";
		sift.type = type;
		// point1 and point2 are put again after getSearchParams() so the drawn rectangle is sent with
		// type "3".
		Map<String, String> params = getSearchParams();
		params.put("type",type);
		params.put("point1", sift.point1);
		params.put("point2", sift.point2);
		new DataAsyncTask().execute(params);
	}

	public void saveBitmap() {

		try {
			// Overwrites image.png at the external storage root; PNG ignores the quality value of
			// 100. Errors are only printed, so the reload in onPostExecute may find no file.
			File f = new File(Environment.getExternalStorageDirectory() + "/image.png");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//PNG 是无损的
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public boolean contains(Point point){
		boolean flag=false;
		int x;
		int y;
		// True only for points inside the bitmap whose pixel is not fully transparent; points off
		// the left or top edge or past the bitmap size count as outside.
		if (point.x >= 0 && point.y >= 0 && point.x < bitmap.getWidth() && point.y < bitmap.getHeight()) {
			x=point.x;
			y=point.y;
			int colour = bitmap.getPixel(x, y);
			if(colour != Color.TRANSPARENT){
				flag=true;
			}
		}
		return flag;
	}
	@Override
	public void onMapClick(LatLng point) {
		// Restores the normal icon on every house marker and hides all info windows.
		for(Marker marker:list)
		{
			if(marker.getTitle().equals("我的位置"))
			{
				marker.hideInfoWindow();
			}else
			{
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_normal_new));
				marker.hideInfoWindow();
			}
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Ignores missing fixes and any fix with a non-zero error code; a 0,0 fix starts another
		// request.
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		mylocation = new LatLng(location.getLatitude(),location.getLongitude());
		if(location.getLatitude()==0.0&&location.getLongitude()==0.0)
		{
			activate(mListener);
		}
		Log.i("wrt", "mylocation11111==="+mylocation);
		// The 5 km circle is drawn once; locationCircleDrawn is reset only after aMap.clear() when draw search
		// closes.
		if(!locationCircleDrawn)
		{
			aMap.addCircle(new CircleOptions()
			.center(mylocation)
			.radius(5000)//按照设置的坐标为中心点画圆形范围
			.strokeWidth(0f) 
			.fillColor(Color.argb(51, 45, 114, 225))
			.strokeColor(Color.argb(0, 0, 0, 0)));
			locationCircleDrawn= true;
		}
		Log.i("wrt", "我的位置");
		// Each fix adds another own-location marker to list; the location button destroys the
		// earlier ones.
		newMarker = aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(mylocation)
		.title("我的位置")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_icon))
		.perspective(true)
		.draggable(false)
		.period(50));
		list.add(newMarker);
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Both branches set up a one-shot, high-accuracy request and start it; they differ only in
		// whether the client is created first. Fixes go to this activity's onLocationChanged.
		mListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//			设置定位回调监听
			locationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setOnceLocation(true);
			locationClient.setLocationOption(mLocationOption);
			locationClient.startLocation();
		}else{
			mLocationOption = new AMapLocationClientOption();
			//			设置定位回调监听
			locationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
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
		// Destroys the client and clears the reference, so activate must create a new one.
		mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();

		}
		locationClient = null;
	}
	
}
