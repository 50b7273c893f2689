/*
 * Gets a single cell-based position fix from the Mapbar CellLocationProvider and reports it to one
 * SolvivoLocationListener. A start method clears the previous result and enables the provider.
 * onLocationChanged trims the city and address text, stores the result in info and in UtilsVar's
 * shared fields, and posts a success or error message to the internal handler. It then disables
 * the provider again. startLocationAndSendMessage also arms a 30-second timeout and forwards the
 * city to a filter handler.
 */
package com.solvivo.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mapbar.android.location.CellLocationProvider;
import com.solvivo.util.common.UtilsVar;

import java.util.Observable;

public class MapbarLocationManager extends Observable implements LocationListener {
	private CellLocationProvider mCellLocationProvider;
	private Context mContext;
	private LocationInfo_mapbar info;
	long startTime;
	private SolvivoLocationListener mSolvivoLocationListener;
	private Handler mFilterHandler;
	/**
	 * When true, a successful fix also sends the city to mFilterHandler; each start method
	 * overwrites this flag.
	 */
	private boolean isListener;
	/**
	 * The pending timeout's handler and runnable are kept so cancelTimeout can remove it on a new
	 * start or when an error is already being reported.
	 */
	private Handler mTimeoutHandler;
	private Runnable mTimeoutRunnable;

	public MapbarLocationManager(Context mContext) {
		this.mContext = mContext;
		mCellLocationProvider = new CellLocationProvider(mContext);
		mCellLocationProvider.addLocationListener(this);

	}

	public MapbarLocationManager(Context mContext, Handler filterHandler) {
		this.mContext = mContext;
		mCellLocationProvider = new CellLocationProvider(mContext);
		mCellLocationProvider.addLocationListener(this);
		this.mFilterHandler = filterHandler;
	}

	/**
	 * Starts a fix that only notifies the listener. No timeout is armed, so a result without
	 * extras produces no callback at all.
	 */
	public void startLocation() {
		// Drops a timer left by an earlier startLocationAndSendMessage so it cannot fire for this
		// request.
		cancelTimeout();
		isListener = false;
		info = null;
		startTime = System.currentTimeMillis();
		mCellLocationProvider.enableLocation();
	}

	/**
	 * Also forwards the city to the filter handler, and reports an error if no result is stored
	 * within 30000 ms. The forwarding path expects the handler passed to the two-argument
	 * constructor.
	 */
	public void startLocationAndSendMessage() {
		cancelTimeout();
		isListener = true;
		info = null;
		startTime = System.currentTimeMillis();
		mCellLocationProvider.enableLocation();
		// Bound to the calling thread's Looper, so the timeout runs on that thread.
		Handler mhandler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// info stays null only if no successful fix arrived after the start reset it. A
				// success therefore turns this timer into a no-op without cancelling it.
				if (info == null && info == null) {
					Message msg = handler.obtainMessage();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				}
			}
		};
		mhandler.postDelayed(runnable, 30000);
		mTimeoutHandler = mhandler;
		mTimeoutRunnable = runnable;

	}

	private void cancelTimeout() {
		if (mTimeoutHandler != null)
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
	}

	@Override
	public void onLocationChanged(Location location) {
		long endTime = System.currentTimeMillis();
		if (location != null) {
			Bundle bundle = location.getExtras();
			if (bundle != null) {
				String city = bundle.getString("city");// 市
				String address = bundle.getString("address");// 所在地称
				double dLat = location.getLatitude();
				double dLon = location.getLongitude();
				Message msg = handler.obtainMessage();
				// A fix without a city counts as a failure, and any pending timeout is cancelled
				// so the error is reported once.
				if (city == null) {
					cancelTimeout();
					msg.what = LOCATION_ERROR;
					msg.sendToTarget();
				} else {
					// Keeps the text before the first 市: "北京市" has it at index 2, leaving "北京".
					int end = city.indexOf("市");
					if (end != -1) {
						city = city.substring(0, end);
					}
					// Keeps the text after the first 市, so "北京市海淀区" becomes "海淀区"; a null address
					// stays null.
					end = address == null ? -1 : address.indexOf("市");
					if (end != -1) {
						address = address.substring(end + 1, address.length());
					}
					info = new LocationInfo_mapbar(dLat, dLon, city, address);
					// Shared globals: X holds the longitude and Y the latitude, both as decimal
					// strings.
					UtilsVar.LOCATION_X = dLon + "";
					UtilsVar.LOCATION_Y = dLat + "";
					UtilsVar.LOCATION_CITY = city;
					msg.what = LOCATION_SUCCESS;
					msg.sendToTarget();
					if(isListener){
						Message msg2 = mFilterHandler.obtainMessage();
						msg2.obj = city;
						msg2.sendToTarget();
					}
				}
			}
		} else {
			cancelTimeout();
			Message msg = handler.obtainMessage();
			msg.what = LOCATION_ERROR;
			msg.sendToTarget();
		}
		// Turned off after every callback, so each start yields at most one fix.
		mCellLocationProvider.disableLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	private static final int LOCATION_SUCCESS = 1;
	private static final int LOCATION_ERROR = 2;

	public void setSolvivoLocationListener(
			SolvivoLocationListener mSolvivoLocationListener) {
		this.mSolvivoLocationListener = mSolvivoLocationListener;
	}

	public void setListener(boolean isListener) {
		this.isListener = isListener;
	}

	/**
	 * Created on the thread that constructs the manager, so listener callbacks run there. The
	 * success case reads info when the message is handled, not when it is sent.
	 */
	private Handler handler = new Handler() {

		@Override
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
			}
		}

	};

	public interface SolvivoLocationListener {
		public void locationError();

		public void locationSuccess(LocationInfo_mapbar info);
	}

	public LocationInfo_mapbar getInfo() {
		return info;
	}
}
