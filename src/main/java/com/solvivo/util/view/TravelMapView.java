/*
 * Extends the AutoNavi map view so a screen can react to touch gestures while the map keeps its
 * normal panning and zooming. A press records the map centre and the time and fires the down
 * listener. A release fires the zoom listener, and also fires the event listener when the centre
 * has moved and more than 500 ms have passed since the press. Errors thrown while the base view
 * resizes are caught here.
 */
package com.solvivo.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapView;
import com.solvivo.util.common.UtilLog;

public class TravelMapView extends MapView {
	public TravelMapView(Context context, String key) {
		super(context, key);
	}

	public TravelMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TravelMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private MapZoomListener mapZoomListener;

	private MapDownListener mapDownListener;

	private MapEventListener mapEventListener;

	/**
	 * Map centre saved on the last press; a release compares against it to detect a pan.
	 */
	private GeoPoint lastCenterPoint;

	/**
	 * Time in milliseconds of the last press, measured against the release time.
	 */
	private long lastTouchTime = 0;

	public static final int MAX_ZOOM_LEVEL = 18;
	public static final int MIN_ZOOM_LEVEL = 4;


	public void setMapEventListener(MapEventListener mapEventListener) {
		this.mapEventListener = mapEventListener;
	}

	public void setMapDownListener(MapDownListener mapDownListener) {
		this.mapDownListener = mapDownListener;
	}

	public void setMapZoomListener(MapZoomListener mapZoomListener) {
		this.mapZoomListener = mapZoomListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		UtilLog.i("onTouchEvent", "onTouchEvent");
		// Saving the centre and time before notifying lets the release branch measure movement and
		// duration of this same gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下
			lastCenterPoint = this.getMapCenter();
			lastTouchTime = System.currentTimeMillis();
			if (mapDownListener!=null) {
				mapDownListener.onMapDown();
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起
			GeoPoint currentCenterPoint = this.getMapCenter();
			// Fires on every release, moved or not, so the listener must check the zoom level
			// itself.
			if (mapZoomListener!=null) {
				mapZoomListener.onZoomChange();
			}
			if (!currentCenterPoint.equals(lastCenterPoint)) {
				long upTouchTime = System.currentTimeMillis();
				// Press at 1000 ms and release at 1600 ms gives 600, which fires; a release at
				// 1400 ms gives 400 and stays silent; exactly 500 also stays silent.
				if (upTouchTime - lastTouchTime > 500) {
					if (mapEventListener!=null) {
						mapEventListener.onMapTouch();
					}
				}
			}
			UtilLog.i("onTouchEvent", "ddddd");
		}
		// The event always reaches the base map after the callbacks, so gestures keep working
		// whatever the listeners do.
		return super.onTouchEvent(event);
	};

	/**
	 * 重新计算各个显示元素的位置
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Any Exception or OutOfMemoryError from the base resize is dropped, so it never
		// propagates out of layout.
		try {
			super.onSizeChanged(w, h, oldw, oldh);
		} catch (Exception e) {
		}catch (OutOfMemoryError e) {
			
		}

	}
	public static interface MapZoomListener {
		abstract public void onZoomChange();
	}

	public static interface MapDownListener {
		abstract public void onMapDown();
	}

	public static interface MapEventListener {
		abstract public void onMapTouch();
	}
}
