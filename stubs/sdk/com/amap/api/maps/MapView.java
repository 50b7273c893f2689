// Stand-in for the AMap map SDK's map view (com.amap.api.maps): a plain view (no tiles) that keeps an AMap, draws its
// markers, circles and overlays on a blank ground at their projected places, pans on drag and turns taps into clicks.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Marker, View> infoWindows = new HashMap<Marker, View>();
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * This and the other lifecycle calls below do nothing here, apart from onDestroy dropping the
	 * info-window views. The SDK's MapView creates, pauses, resumes and saves its map through
	 * them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		removeAllViews();
		infoWindows.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			map.loaded();
		}
		placeInfoWindows();
	}

	void cameraChanged() {
		placeInfoWindows();
		invalidate();
	}

	void showInfoWindow(Marker marker, View window) {
		hideInfoWindow(marker);
		infoWindows.put(marker, window);
		addView(window, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		placeInfoWindows();
	}

	void hideInfoWindow(Marker marker) {
		View window = infoWindows.remove(marker);
		if (window != null) {
			removeView(window);
		}
	}

	/** Each info window sits centred above its marker. */
	private void placeInfoWindows() {
		Projection projection = map.getProjection();
		for (Map.Entry<Marker, View> e : infoWindows.entrySet()) {
			View window = e.getValue();
			window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			Point p = projection.toScreenLocation(e.getKey().getPosition());
			window.setX(p.x - window.getMeasuredWidth() / 2f);
			window.setY(p.y - window.getMeasuredHeight() - 24 * getResources().getDisplayMetrics().density);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging || Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				dragging = true;
				Projection projection = map.getProjection();
				LatLng target = projection.fromScreenLocation(new Point(
						(int) (getWidth() / 2 - (event.getX() - lastX)), (int) (getHeight() / 2 - (event.getY() - lastY))));
				map.moveCamera(CameraUpdateFactory.changeLatLng(target));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				map.tap((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		Projection projection = map.getProjection();
		float metresPerPixel = (float) (156543.03 * Math.cos(Math.toRadians(map.getCameraPosition().target.latitude))
				/ Math.pow(2, map.getCameraPosition().zoom));
		for (CircleOptions c : map.circles) {
			Point p = projection.toScreenLocation(c.center);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(c.fillColor);
			canvas.drawCircle(p.x, p.y, (float) c.radius / metresPerPixel, paint);
		}
		for (GroundOverlay o : map.overlays) {
			Bitmap bitmap = o.image == null ? null : o.image.getBitmap(getResources());
			if (bitmap == null || o.bounds == null || bitmap.isRecycled()) {
				continue;
			}
			Point sw = projection.toScreenLocation(o.bounds.southwest);
			Point ne = projection.toScreenLocation(o.bounds.northeast);
			paint.setAlpha((int) (255 * (1 - o.transparency)));
			canvas.drawBitmap(bitmap, null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
			paint.setAlpha(255);
		}
		for (Marker m : map.markers) {
			Point p = projection.toScreenLocation(m.getPosition());
			Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap(getResources());
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() * m.getAnchorU(), p.y - icon.getHeight() * m.getAnchorV(), paint);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}
		if (map.myLocation != null) {
			Point p = projection.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			Bitmap icon = map.myLocationStyle == null || map.myLocationStyle.icon == null ? null
					: map.myLocationStyle.icon.getBitmap(getResources());
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
			} else {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(p.x, p.y, 8, paint);
			}
		}
	}
}
