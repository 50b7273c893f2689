/*
 * Shows house listings as markers on a map, usually inside the HouseTabActivity tab host, whose
 * filter (Sift) and last result (the static HouseTabActivity.qr) it shares. onCreate either reuses
 * the centre and zoom of a stored result that has rows, or centres on the filter's point and
 * starts a search. Each search builds its parameters from the filter plus the map corners that
 * getGeoRect stores, so getGeoRect must run before getSearchParams. DataAsyncTask queries in the
 * background; onPostExecute replaces the overlays and stores the result back in
 * HouseTabActivity.qr. Zoom buttons, map touches and zoom changes switch to type "3" and search
 * again only while the progress bar is hidden.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapActivity;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.Projection;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;
import com.solvivo.util.view.TravelMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

//地图搜索房源界面
public class MainMapActivity extends MapActivity implements View.OnClickListener,
		TravelMapView.MapEventListener, TravelMapView.MapDownListener, TravelMapView.MapZoomListener {
	private MapController mMapController; // 地图控制对象
	private TravelMapView mMapView;
	private int zoom = 16;// 默认显示大小
	/**
	 * Longitudes (X) and latitudes (Y) of two opposite corners of the visible area, as
	 * decimal-degree strings written by getGeoRect; before it runs they are null.
	 */
	private String leftX1, rightX2;
	private String leftY1, rightY2;
	private String type;// 搜索类型
	/**
	 * Screen size in pixels; getGeoRect moves half of each from the centre pixel to reach the
	 * screen edges.
	 */
	private int width, height;
	/**
	 * Set to true by onMapDown when an overlay exists; nothing in this class resets it.
	 */
	public static boolean state = false;
	/**
	 * onPostExecute only touches the views while this is false.
	 */
	private boolean finished = false;
	/**
	 * Cleared by doSettingChanged and set again in onPostExecute; onResume only redraws from
	 * HouseTabActivity.qr while it is true, so a search for a new filter is not overdrawn with the
	 * old result.
	 */
	private boolean ok = true;
	private Handler handler = new Handler();
	/**
	 * Frame animation of the marker most recently added by addMyPOIMarker; runnable starts it.
	 */
	private AnimationDrawable drawable;
	private TravelOverlayItem overlayItem;
	private Sift sift;
	private Activity parent;// 上方搜索Activity
	private TextView tv_map_title;// 地图title
	private ProgressBar pb_map_loading;
	private ImageButton ib_zoom_narrow, ib_zoom_enlarge;
	/**
	 * Microdegree coordinates last computed by getPoint.
	 */
	private int lat;
	private int lng;
	/**
	 * Map centre taken from the server's cp or from the filter point; in "near" mode the animated
	 * marker is redrawn here after each search.
	 */
	private GeoPoint mPoint;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			startAnimation(drawable);
		}
	};
	/**
	 * The "isnear" intent extra; the value "near" makes onPostExecute re-add the animated marker.
	 */
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_map);
		WindowManager manage = getWindow().getWindowManager();
		Display display = manage.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		mMapView = (TravelMapView) findViewById(R.id.main_map);
		pb_map_loading = (ProgressBar) findViewById(R.id.pb_map_loading);
		tv_map_title = (TextView) findViewById(R.id.tv_map_title);
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(true);
		ib_zoom_narrow = (ImageButton) findViewById(R.id.ib_zoom_narrow);
		ib_zoom_enlarge = (ImageButton) findViewById(R.id.ib_zoom_enlarge);
		ib_zoom_enlarge.setOnClickListener(this);
		ib_zoom_narrow.setOnClickListener(this);
		mMapView.setMapEventListener(this);
		mMapView.setMapDownListener(this);
		mMapView.setMapZoomListener(this);
		parent = getParent();
		// The filter and search type come only from a HouseTabActivity parent; with any other
		// parent sift stays null and no search starts here.
		if (parent instanceof HouseTabActivity) {
			sift = ((HouseTabActivity) parent).siftExtra;
			type = sift.type;
		}
		from = getIntent().getStringExtra("isnear");
		if (parent instanceof HouseTabActivity) {
			// A stored result with rows is shown again without a new request, using its centre and
			// zoom.
			if (HouseTabActivity.qr != null && HouseTabActivity.qr.rowscount != null
					&& !"0".equals(HouseTabActivity.qr.rowscount)
					&& HouseTabActivity.qr.getList() != null && HouseTabActivity.qr.getList().size() > 0) {
				String cp = HouseTabActivity.qr.cp;// 中心点，在有数据的情况下
				String zoomStr = HouseTabActivity.qr.zoom;// 缩放级别
				// cp is "lat,lng"; only an exact two-part split is used, e.g. "39.9,116.4" gives
				// GeoPoint(39900000, 116400000).
				String[] cpSplit = cp.split(",");// 分割中心点的经纬度
				if (cpSplit.length == 2 && mPoint == null) {
					double cplatitude = Double.parseDouble(cpSplit[0]);
					double cplongitude = Double.parseDouble(cpSplit[1]);
					mPoint = getPoint(cplatitude, cplongitude); // 获取地图坐标
				}
				// Zoom is kept at 4 or above: "2" gives 4, "15" stays 15.
				if (zoomStr != null && !"".equals(zoomStr)) {
					zoom = Integer.parseInt(zoomStr) < 4 ? 4 : Integer
							.parseInt(zoomStr);
				}
				if (sift != null && sift.point != null
						&& !"".equals(sift.point)) {
					// Here sift.point is a single "lat,lng" that is marked with the animated
					// marker.
					String[] split = sift.point.split(",");
					GeoPoint gp = null;
					if (split.length == 2) {
						String lats = split[0];
						String lngs = split[1];
						if (gp == null) {
							gp = getPoint(Double.parseDouble(lats),
									Double.parseDouble(lngs));
						}
						addMyPOIMarker(gp);
					}
				}
				mMapController.setCenter(mPoint);
				mMapController.setZoom(zoom);
			} else {
				if (sift != null && sift.point != null
						&& !"".equals(sift.point)) {
					// For type "1" the point is "marker lat,lng;centre lat,lng", and the marker
					// position is the fallback centre; for other types the first part is both
					// centre and marker.
					String[] split = sift.point.split(";");
					if ("1".equals(sift.type)) {
						if (split.length == 2) {
							String[] lp = split[0].split(",");
							String lats = lp[0];
							String lngs = lp[1];
							addMyPOIMarker(getPoint(Double.parseDouble(lats),
									Double.parseDouble(lngs)));
							String[] cp = split[1].split(",");
							if (cp.length == 2) {
								mPoint = getPoint(Double.parseDouble(cp[0]),
										Double.parseDouble(cp[1]));
							}
							if (mPoint != null) {
								mMapController.setCenter(mPoint);
							} else {
								mMapController.setCenter(getPoint(
										Double.parseDouble(lats),
										Double.parseDouble(lngs)));
							}
							mMapController.setZoom(zoom);
							// Fills the corner fields so that getSearchParams below has a
							// rectangle to send.
							getGeoRect(mMapView.getMapCenter());
						}
					} else {
						String[] cp = split[0].split(",");
						if (cp.length == 2) {
							mPoint = getPoint(Double.parseDouble(cp[0]),
									Double.parseDouble(cp[1]));

						}
						if (mPoint != null) {
							mMapController.setCenter(mPoint);
							addMyPOIMarker(mPoint);
						}
						mMapController.setZoom(zoom);
						getGeoRect(mMapView.getMapCenter());
					}

					// A search is only started on this path when the filter has a point.
					Map<String, String> params = getSearchParams();
					new DataAsyncTask().execute(params);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the overlay from the shared result each time the tab is resumed, except while a
		// filtered search is pending.
		if (ok && parent instanceof HouseTabActivity) {
			if (HouseTabActivity.qr != null && HouseTabActivity.qr.rowscount != null
					&& !"0".equals(HouseTabActivity.qr.rowscount) && HouseTabActivity.qr.getList() != null
					&& HouseTabActivity.qr.getList().size() > 0) {
				clearMapMarker();
				overlayItem = null;
				tv_map_title.setText("共有" + HouseTabActivity.qr.rowscount + "条房源");
				Drawable marker = getResources().getDrawable(
						R.drawable.poi_normal);
				// Gives the drawable its bounds so the overlay has a size to draw it with.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				overlayItem = new TravelOverlayItem(marker,
						MainMapActivity.this, getParent(), HouseTabActivity.qr.getList(),
						mMapView);
				mMapView.getOverlays().add(overlayItem);

			} else if (sift.point == null || "".equals(sift.point)) {
				tv_map_title.setText(R.string.not_data);
				clearMapMarker();
			}
		}

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Finishes this activity and then passes the back press on to the tab host.
		super.onBackPressed();
		getParent().onBackPressed();
	}

	/**
	 * Applies a new filter from the tab host and searches with it; the type field is not taken
	 * from the new filter, so the previous search type is kept.
	 */
	public void doSettingChanged(Sift sift) {
		ok = false;
		this.sift = sift;
		Map<String, String> params = getSearchParams();
		new DataAsyncTask().execute(params);

	}

	/**
	 * Writes the corners into the filter as "lng,lat" but sends them only for type "3". It always
	 * asks for page 0 of 20 rows. The cast at the end requires a HouseTabActivity parent, or it
	 * throws ClassCastException.
	 */
	private Map<String, String> getSearchParams() {
		sift.point1 = leftX1 + "," + leftY1;
		sift.point2 = rightX2 + "," + rightY2;
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("tag", sift.tag);
		params.put("inttime", sift.inTime);
		params.put("outtime", sift.outTime);
		params.put("mannum", sift.manNum);
		params.put("path", sift.path);
		params.put("roomtype", sift.roomType);
		params.put("price", sift.price);
		params.put("bednum", sift.bedNum);
		params.put("roomnum", sift.roomNum);
		params.put("bathnum", sift.bathNum);
		if ("3".equals(type)) {
			params.put("point1", sift.point1);
			params.put("point2", sift.point2);
		} 
		params.put("uid", sift.uid);
		params.put("sort", sift.sort);
		params.put("city", sift.city);
		params.put("page", "0");
		params.put("pagesize", "20");
		((HouseTabActivity) parent).siftExtra = sift;
		return params;
	}

	@Override
	protected void onDestroy() {
		// Removes marker views and overlays before the map reference is dropped; onPostExecute
		// checks mMapView for null so it skips a destroyed screen.
		if (mMapView != null) {
			mMapView.removeAllViews();
			clearMapMarker();
			overlayItem = null;
		}
		mMapView = null;
		finished = false;
		super.onDestroy();
	}

	 

	/**
	 * Parses decimal degrees to microdegrees, projects to a pixel, then insets 10 px from each
	 * side and 70 px from top and bottom. With a 480x800 screen and the centre at (240,400),
	 * x1=10, x2=470, y1=730, y2=70, so x1y1 is the lower-left corner and x2y2 the upper-right.
	 */
	private void getGeoRect(String mlat, String mlon) {

		int i;
		GeoPoint geoPoint = new GeoPoint((int) (Double.parseDouble(mlat) * 1e6),
				(int) (Double.parseDouble(mlon) * 1e6));
		Projection projection = mMapView.getProjection();
		Point point = new Point();
		projection.toPixels(geoPoint, point);
		i = 10;
		int x1 = point.x - width / 2 + i;
		int x2 = point.x + width / 2 - i;
		int y1 = point.y + height / 2 - 70;
		int y2 = point.y - height / 2 + 70;
		GeoPoint x1y1 = projection.fromPixels(x1, y1);
		GeoPoint x2y2 = projection.fromPixels(x2, y2);

		leftX1 = Double.toString(x1y1.getLongitudeE6() / 1E6);
		leftY1 = Double.toString(x1y1.getLatitudeE6() / 1E6);

		rightX2 = Double.toString(x2y2.getLongitudeE6() / 1E6);
		rightY2 = Double.toString(x2y2.getLatitudeE6() / 1E6);

	}

	/**
	 * Like the string version but insets 100 px at the bottom and 180 px at the top: with a height
	 * of 800 and the centre at y=400, y1=700 and y2=180.
	 */
	private void getGeoRect(GeoPoint centerpoint) {

		int i;
		Projection projection = mMapView.getProjection();
		Point point = new Point();
		projection.toPixels(centerpoint, point);
		i = 10;
		int x1 = point.x - width / 2 + i;
		int x2 = point.x + width / 2 - i;
		int y1 = point.y + height / 2 - 100;
		int y2 = point.y - height / 2 + 180;

		GeoPoint x1y1 = projection.fromPixels(x1, y1);
		GeoPoint x2y2 = projection.fromPixels(x2, y2);

		leftX1 = Double.toString(x1y1.getLongitudeE6() / 1E6);
		leftY1 = Double.toString(x1y1.getLatitudeE6() / 1E6);

		rightX2 = Double.toString(x2y2.getLongitudeE6() / 1E6);
		rightY2 = Double.toString(x2y2.getLatitudeE6() / 1E6);

		UtilLog.i("Location ------ ", centerpoint.getLatitudeE6() + ","
				+ centerpoint.getLongitudeE6());
		UtilLog.i("Location ------ ", "left-" + leftY1 + "," + leftX1);
		UtilLog.i("Location ------ ", "right-" + rightY2 + "," + rightX2);

	}

	/**
	 * Runs one search: the request in the background, the map updates on the UI thread.
	 */
	private final class DataAsyncTask extends
			AsyncTask<Map<String, String>, Void, QueryResult<HouseList>> {

		@Override
		protected QueryResult<HouseList> doInBackground(
				Map<String, String>... params) {
			QueryResult<HouseList> qr = null;
			try {
				// Any exception is swallowed and yields a null result. onPostExecute then shows
				// the error title.
				if (params[0] != null)
					qr = (QueryResult<HouseList>) HttpResult
							.getQueryResultByPullXml("so.ashx", params[0],
									"houseinfo", HouseList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return qr;
		}

		@Override
		protected void onPreExecute() {
			// Shares its lock with the handlers that test isShown before they start a search, so a
			// visible bar means a request is running.
			synchronized (pb_map_loading) {
				pb_map_loading.setVisibility(View.VISIBLE);
				tv_map_title.setText(R.string.map_loading);
			}
		}

		@Override
		protected void onPostExecute(final QueryResult<HouseList> result) {
			// Set before the other checks so onResume can redraw again on every outcome.
			ok = true;
			synchronized (pb_map_loading) {
				if (!finished && mMapView != null) {
					pb_map_loading.setVisibility(View.GONE);
					if (!isCancelled()) {
						// Drops a pending animation start and all child views (the animated
						// marker), then the overlays, before new markers are drawn.
						handler.removeCallbacks(runnable);
						mMapView.removeAllViews();
						clearMapMarker();
						if ("near".equals(from)) {
							addMyPOIMarker(mPoint);
							handler.post(runnable);
						}
						overlayItem = null;
						if (result != null) {// 当没有数据或加载失败时，数据置空
							// "-1" opens login, "1" is success; any other code shows no data and
							// is still stored as the shared result.
							if ("-1".equals(result.result)) {
								Common.login(MainMapActivity.this);
							} else if ("1".equals(result.result)) {
								if (result.getList() != null
										&& result.getList().size() != 0
										&& !"0".equals(result.rowscount)) {
									if (mMapView != null) {
										tv_map_title.setText("共有"
												+ result.rowscount + "条房源");
										clearMapMarker();
										Drawable marker = getResources()
												.getDrawable(
														R.drawable.poi_normal);
										marker.setBounds(
												0,
												0,
												marker.getIntrinsicWidth(),
												marker.getIntrinsicHeight());
										overlayItem = new TravelOverlayItem(
												marker, MainMapActivity.this,
												getParent(), result.getList(),
												mMapView);
										mMapView.getOverlays().add(overlayItem);
										HouseTabActivity.qr = result;
									}
									// Non-rectangle searches move the map to the server's centre
									// and zoom, which is not held at 4 or above here; type "3"
									// keeps the user's view.
									if (!type.equals("3")) {
										String[] split = result.cp.split(",");
										if (split.length == 2) {
											mPoint = getPoint(
													Double
															.parseDouble(split[0]),
													Double
															.parseDouble(split[1]));
											mMapController.setCenter(mPoint);
										}
										if (result.zoom != null
												&& !"".equals(result.zoom)) {
											mMapController.setZoom(Integer
													.parseInt(result.zoom));
										}
									}
								} else {
									tv_map_title.setText(R.string.not_data);
									HouseTabActivity.qr = result;
								}
							} else {
								tv_map_title.setText(R.string.not_data);
								HouseTabActivity.qr = result;
							}
						} else {
							// A null result means the request threw or had no parameters.
							tv_map_title.setText(R.string.map_eroor);
						}
					} else {
						// A cancelled task still stores its result as the shared one.
						tv_map_title.setText(R.string.map_eroor);
						HouseTabActivity.qr = result;
					}
				}
			}
		}
	}

	/**
	 * Skipped while no marker has been added (null) or while it is already running.
	 */
	protected void startAnimation(AnimationDrawable animation) {
		if (animation != null && !animation.isRunning()) {
			animation.run();
		}
	}

	protected void stopAnimation(AnimationDrawable animation) {
		if (animation != null && animation.isRunning()) {
			animation.stop();
		}
	}

	/**
	 * Each call adds a new ImageView and repoints drawable at it, so runnable only animates the
	 * newest marker.
	 */
	@SuppressWarnings("deprecation")
	private void addMyPOIMarker(GeoPoint geoPoint) {
		// 对齐方式 80
		MapView.LayoutParams layoutParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				80);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.anim.animation);
		drawable = (AnimationDrawable) imageView.getBackground();
		mMapView.addView(imageView, layoutParams);
		mMapView.invalidate();
	}

	/**
	 * Truncates toward zero, e.g. 39.9 gives 39900000, and overwrites the lat/lng fields as a side
	 * effect.
	 */
	private GeoPoint getPoint(double lat, double lng) {
		this.lat = (int) (lat * 1e6);
		this.lng = (int) (lng * 1e6);
		UtilLog.i("this.lat * this.lng", this.lat + "*" + this.lng);
		return new GeoPoint(this.lat, this.lng);
	}

	/**
	 * Closes any open popup first. Zoom out stops at 4 and zoom in at 18: zooming out from 5 goes
	 * to 4 and disables the out button. A rectangle search follows only if none is loading.
	 */
	@Override
	public void onClick(View v) {
		int currentZoomLevel = mMapView.getZoomLevel();
		if (overlayItem != null) {
			overlayItem.clearMapPop(null);
			overlayItem.setCurrentOverlayItemNormal();
		}
		switch (v.getId()) {
		case R.id.ib_zoom_narrow:// 缩小
			if (currentZoomLevel > 4) {
				mMapController.setZoom(currentZoomLevel - 1);
				if (mMapView.getZoomLevel() < 18) {
					ib_zoom_enlarge.setEnabled(true);
				}
				if (mMapView.getZoomLevel() == 4) {
					ib_zoom_narrow.setEnabled(false);
				}
				if (parent instanceof HouseTabActivity) {
					synchronized (pb_map_loading) {
						if (!pb_map_loading.isShown()) {
							type = "3";
							getGeoRect(mMapView.getMapCenter());
							new DataAsyncTask().execute(getSearchParams());

						}
					}
				}
			}
			break;
		case R.id.ib_zoom_enlarge:// 放大
			if (currentZoomLevel < 18) {
				mMapController.setZoom(currentZoomLevel + 1);
				if (mMapView.getZoomLevel() > 4) {
					ib_zoom_narrow.setEnabled(true);
				}
				if (mMapView.getZoomLevel() == 18) {
					ib_zoom_enlarge.setEnabled(false);
				}
				if (parent instanceof HouseTabActivity) {
					synchronized (pb_map_loading) {
						if (!pb_map_loading.isShown()) {
							getGeoRect(mMapView.getMapCenter());
							type = "3";
							new DataAsyncTask().execute(getSearchParams());
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Any release of the map with another kind of parent searches the visible rectangle, unless a
	 * load is already shown.
	 */
	public void onMapTouch() {
		// 父Activity为RecommendTabActivity时，不再加载数据
		if (!(getParent() instanceof RecommendTabActivity)) {
			synchronized (pb_map_loading) {
				if (!pb_map_loading.isShown()) {
					getGeoRect(mMapView.getMapCenter());
					type = "3";
					new DataAsyncTask().execute(getSearchParams());
				}
			}
		}
	}

	/**
	 * Closes the open popup with the "1" flag and resets the selected item when the map is
	 * pressed.
	 */
	public void onMapDown() {
		if (overlayItem != null) {
			state = true;
			overlayItem.clearMapPop("1");
			overlayItem.setCurrentOverlayItemNormal();
		}
	}

	/**
	 * Removes every overlay, including the listing overlay; failures are only printed.
	 */
	private void clearMapMarker() {
		try {
			if (mMapView != null) {
				if (mMapView.getOverlays() != null) {
					mMapView.getOverlays().clear();
					mMapView.invalidate();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches only when the level differs from the last recorded zoom, which is then updated for
	 * the next comparison. Button states follow the level: at 18 zoom in is disabled and zoom out
	 * enabled; at 4 the reverse.
	 */
	public void onZoomChange() {
		if (zoom != mMapView.getZoomLevel()
				&& parent instanceof HouseTabActivity) {
			if (!pb_map_loading.isShown()) {
				getGeoRect(mMapView.getMapCenter());
				type = "3";
				new DataAsyncTask().execute(getSearchParams());
			}
		}
		zoom = mMapView.getZoomLevel();
		UtilLog.i("currentZoomLevel", "currentZoomLevel"
				+ mMapView.getZoomLevel());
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

}
