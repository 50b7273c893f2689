// Stand-in for the AMap map SDK's map controller (com.amap.api.maps). It keeps what the app puts on the map (markers,
// circles, ground overlays, the my-location point) and the camera; its MapView shows them and turns taps into marker,
// info-window and map clicks. No tiles are drawn.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	final List<Marker> markers = new ArrayList<Marker>();
	final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	final List<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	Location myLocation;
	MyLocationStyle myLocationStyle;
	float myLocationRotateAngle;
	private boolean loaded;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.invalidate();
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The map counts as loaded once its view has a size; a listener set later hears it at once (posted). */
	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		mapLoadedListener = l;
		if (loaded && l != null) {
			view.post(new Runnable() {
				@Override
				public void run() {
					l.onMapLoaded();
				}
			});
		}
	}

	void loaded() {
		if (!loaded) {
			loaded = true;
			if (mapLoadedListener != null) {
				mapLoadedListener.onMapLoaded();
			}
		}
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
			myLocation = null;
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		view.cameraChanged();
	}

	/** No animation: the camera takes its new place at once. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	/**
	 * Returns nothing in this stub, whereas the SDK's addCircle gives back a Circle; only the
	 * options are kept and drawn.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
		view.invalidate();
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options);
		overlays.add(overlay);
		view.postInvalidate();
		return overlay;
	}

	/** Removes markers, circles and overlays (the my-location point stays). */
	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			marker.destroy();
		}
		circles.clear();
		overlays.clear();
		view.invalidate();
	}

	public void invalidate() {
		view.invalidate();
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
		view.invalidate();
	}

	/** Asks the adapter for the window (or its contents); without one the title and snippet are shown. */
	public boolean showInfoWindow(final Marker marker) {
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			if (marker.getTitle() == null) {
				return false;
			}
			TextView text = new TextView(view.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		for (Marker other : markers) {
			if (other != marker && other.isInfoWindowShown()) {
				other.hideInfoWindow();
			}
		}
		view.showInfoWindow(marker, window);
		return true;
	}

	public void hideInfoWindow(Marker marker) {
		view.hideInfoWindow(marker);
	}

	/** A tap at a screen point: the topmost marker under it, else a map click. */
	void tap(int x, int y) {
		Projection projection = getProjection();
		float radius = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
					moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}
}
