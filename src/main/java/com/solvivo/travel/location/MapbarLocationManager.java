/*
 * Runs one-shot, high-accuracy fixes through the AMap location client and reports each outcome to
 * a SolvivoLocationListener. startLocation clears the previous result, builds and starts a client
 * through activate and arms a 30-second timeout. The AMap callback turns a fix into a
 * LocationInfo, publishes it to the UtilsVar globals and posts a success or error message. Every
 * callback ends in deactivate, which destroys the client, so each request uses a new one. Listener
 * calls go through handler, so they run on the thread that created this object.
 */
package com.solvivo.travel.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.util.UtilLog;

import java.util.Observable;

/**
 * 定位管理，基于高德定位
 */
public class MapbarLocationManager extends Observable implements
		LocationSource {

	/**
	 * Message codes sent to handler, which maps them to locationSuccess and locationError.
	 */
	private static final int LOCATION_SUCCESS = 1;
	private static final int LOCATION_ERROR = 2;
	private SolvivoLocationListener mSolvivoLocationListener;
	private Context mContext;
	/**
	 * Last successful fix. It is null from startLocation until a callback succeeds, and the
	 * timeout checks it.
	 */
	private LocationInfo info;
	private AMapLocationClient locationClient = null;
	private OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	private Handler timeoutHandler;
	private Runnable timeoutRunnable;

	public MapbarLocationManager(Context context) {
		mContext = context;
	}

	/**
	 * Clears the last result, requests one fix and arms a 30 s timeout. If no callback has
	 * reported by then, the listener gets locationError and the client is torn down.
	 */
	public void startLocation() {
		// Removing the earlier timeout first keeps a stale runnable from reporting an error during
		// this new request.
		cancelTimeout();
		info = null;
		activate(mListener);
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				// Any AMap callback that reaches cancelTimeout removes this runnable. It still
				// runs if none did, for example when a fix carried no extras bundle.
				if (info == null) {
					Message msg = handler.obtainMessage();
					msg.what = MapbarLocationManager.LOCATION_ERROR;
					msg.sendToTarget();
					deactivate();
				}
			}
		}, 30000);// 定位超时30秒

	}

	private void cancelTimeout() {
		if (timeoutHandler != null)
			timeoutHandler.removeCallbacks(timeoutRunnable);
	}

	/**
	 * Handles a framework Location like the AMap callback does, but takes city and address from
	 * its extras, leaves the timeout armed and does not set UtilsVar.LatLng.
	 */
	public void onLocationChanged(Location location) {
		try {
			if (location != null) {
				Bundle bundle = location.getExtras();
				if (bundle != null) {
					String city = bundle.getString("city");
					String address = bundle.getString("address");
					double dLat = location.getLatitude();
					double dLon = location.getLongitude();
					Message msg = handler.obtainMessage();
					if (city == null) {
						msg.what = LOCATION_ERROR;
						msg.sendToTarget();
					} else {
						int index = city.indexOf("市");
						if (index != -1)
							city = city.substring(0, index);

						index = address == null ? -1 : address.indexOf("市");
						if (index != -1) {
							address = address.substring(index + 1, address.length());
						}
						info = new LocationInfo(String.valueOf(dLat), String.valueOf(dLon), city, address);
						UtilsVar.locationInfo = info;
						UtilsVar.LOCATION_X = dLon + "";
						UtilsVar.LOCATION_Y = dLat + "";
						UtilsVar.LOCATION_CITY = city;
						UtilLog.i("location", city);
						UtilsVar.CITY = city;
						msg.what = LOCATION_SUCCESS;
						msg.sendToTarget();
					}
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = LOCATION_ERROR;
				msg.sendToTarget();
			}
		} finally {
			// Destroys the client even when building the result throws.
			deactivate();
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper and
	 * delivers listener calls there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOCATION_SUCCESS:
				if (mSolvivoLocationListener != null)
					mSolvivoLocationListener.locationSuccess(info);
				break;
			case LOCATION_ERROR:
				if (mSolvivoLocationListener != null)
					mSolvivoLocationListener.locationError();
				break;
			default:
				break;
			}
		}
	};

	public void setSolvivoLocationListener(
			SolvivoLocationListener solvivoLocationListener) {
		this.mSolvivoLocationListener = solvivoLocationListener;
	}

	public interface SolvivoLocationListener {
		public void locationSuccess(LocationInfo info);

		public void locationError();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Both branches apply the same once-only, high-accuracy option. Only the first creates the
		// client, which deactivate sets back to null after each fix.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(mContext);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(aMapLocationListener);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 单次定位
			mLocationOption.setOnceLocation(true);
			locationClient.setLocationOption(mLocationOption);
			// 启动定位
			locationClient.startLocation();
		} else {
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(aMapLocationListener);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 单次定位
			mLocationOption.setOnceLocation(true);
			locationClient.setLocationOption(mLocationOption);
			// 启动定位
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		// stopLocation followed by onDestroy releases the client, and nulling it makes the next
		// activate build a fresh one.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			try {
				// Error code 0 means success. Any other code, or a null location, becomes
				// LOCATION_ERROR.
				if (location != null && location.getErrorCode() == 0) {
					Bundle bundle = location.getExtras();
					if (bundle != null) {
						double dLat = location.getLatitude();
						double dLon = location.getLongitude();
						String city = location.getCity();
						String address = bundle.getString("desc");
						cancelTimeout();
						Message msg = handler.obtainMessage();
						if (city == null) {
							msg.what = LOCATION_ERROR;
							msg.sendToTarget();
						} else {
							// Cuts the city at "市" and keeps only what follows "市" in the address.
							// For example, city "A市" gives "A" and address "A市B区" gives "B区".
							int index = city.indexOf("市");
							if (index != -1) {
								city = city.substring(0, index);
							}

							index = address == null ? -1 : address.indexOf("市");
							if (index != -1) {
								address = address.substring(index + 1, address.length());
							}
							info = new LocationInfo(String.valueOf(dLat), String.valueOf(dLon), city, address);
							UtilsVar.locationInfo = info;
							UtilsVar.LOCATION_X = dLon + "";
							UtilsVar.LOCATION_Y = dLat + "";
							// LatLng holds the fix as "lat,lon", while LOCATION_X holds longitude
							// and LOCATION_Y latitude.
							UtilsVar.LatLng = dLat + "," + dLon;
							UtilsVar.LOCATION_CITY = city;
							msg.what = LOCATION_SUCCESS;
							msg.sendToTarget();
						}
					}
				} else {
					cancelTimeout();
					Message msg = handler.obtainMessage();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				}
			} finally {
				deactivate();
			}
		}
	};

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化client
		locationClient = new AMapLocationClient(mContext);
		// 设置定位参数
		locationClient.setLocationOption(getDefaultOption());
	}

	/**默认的定位参数
	 * @return
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Settings for continuous updates every 2000 ms, with address lookup and a 30000 ms
		// network timeout. The protocol call is static, not part of this option object.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(false);
		mOption.setHttpTimeOut(30000);
		mOption.setInterval(2000);
		mOption.setNeedAddress(true);
		mOption.setOnceLocation(false);
		mOption.setOnceLocationLatest(false);
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		mOption.setSensorEnable(false);
		mOption.setWifiScan(true);
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	/**开始定位
	 * @return void
	 */
	private void start_Location() {
		// Builds a new client with these continuous-mode defaults. Unlike activate, it sets no
		// listener.
		initLocation();
		// 启动定位
		locationClient.startLocation();
	}

	/**关闭定位
	 * @return void
	 */
	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	/**关闭定位连接
	 */
	private void destroyLocation() {
		// The null check lets this run when no client exists.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
		}
	}

}
