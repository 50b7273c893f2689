/*
 * Map overlay that turns each HouseList whose point string splits into exactly two comma parts
 * into a marker, keeping GeoList and itemHouses index-aligned so a tapped index finds both the
 * marker and its house. A tap gives the previous marker back normalMarker, gives the tapped one
 * selectMarker, and adds an inflated popup bubble to the map view above or below the marker.
 * Clicking the bubble clears it, resets the marker and opens HouseDetailActivity with that house's
 * id.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.ItemizedOverlay;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.OverlayItem;
import com.autonavi.mapapi.Projection;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.view.TravelMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：地图Item类
 * 
 */
class TravelOverlayItem extends ItemizedOverlay<OverlayItem> {
	/**
	 * Index of the last tapped marker; the start value matches no real index, so the first tap
	 * always shows a bubble.
	 */
	int j = -11111;
	private List<OverlayItem> GeoList;
	private Context mContext;
	private View map_pop;
	private TextView title;
	private TextView info;
	/**
	 * Intrinsic size of the bubble background, read on the first tap and used to decide whether
	 * the bubble fits above the marker.
	 */
	private int popViewWidth;
	private int popViewHight;
	private Activity mActivity;
	/**
	 * Marker currently drawn with selectMarker, or null when none is selected.
	 */
	private OverlayItem oldItem;
	private TravelMapView mapView;
	private Drawable normalMarker;
	private List<HouseList> list;
	/**
	 * Houses that produced a marker, in the same order as GeoList; list may also hold houses that
	 * were skipped.
	 */
	private List<HouseList> itemHouses = new ArrayList<HouseList>();
	private Drawable selectMarker;

	public TravelOverlayItem(Drawable marker, Context context,
			Activity activity, List<HouseList> list, TravelMapView mapView) {
		// The default marker is anchored at its bottom centre so the pin tip sits on the point.
		super(boundCenterBottom(marker));
		normalMarker = marker;
		mContext = context;
		mActivity = activity;
		this.mapView = mapView;
		this.list = list;
		GeoList = new ArrayList<OverlayItem>();
		selectMarker = mContext.getResources().getDrawable(R.drawable.poi_select);
		selectMarker.setBounds(0, 0, selectMarker.getIntrinsicWidth(),
				selectMarker.getIntrinsicHeight());
		GeoPoint geoPoint = null;
		whlie: for (HouseList l : this.list) {
			String[] s = l.point.split(",");
			// 坐标不是两段时不添加到图层上
			if (s.length != 2) {
				continue whlie;
			}
			// Each part is scaled to millionths of a degree and truncated, so "39.9,116.4" gives
			// 39900000 and 116400000; a non-numeric part makes parseDouble throw out of the
			// constructor.
			geoPoint = new GeoPoint(
					(int) (Double.parseDouble(s[0]) * 1000000),
					(int) (Double.parseDouble(s[1]) * 1000000));
			GeoList.add(new OverlayItem(geoPoint, l.housetitle, "￥"
					+ l.lastprice + " : " + l.area));
			itemHouses.add(l);
		}
		// populate() makes the base overlay read size() and createItem() again, so it follows
		// every change to GeoList.
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(normalMarker);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		// Repeating the last tapped index while MainMapActivity.state is false only flips that
		// flag to true and shows no bubble; clearMapPop("1") sets it false, so the next tap on
		// that same marker is swallowed once.
		if (j == i) {
			if (MainMapActivity.state == false) {
				MainMapActivity.state = true;
				return false;
			}
		} else {
			j = i;
		}
		OverlayItem item = GeoList.get(i);
		// The old bubble is removed first so only one is attached to the map at a time.
		clearMapPop(null);
		setOverlayItemSelect(item);
		setFocus(item);
		map_pop = LayoutInflater.from(mContext).inflate(R.layout.map_pop, null);// 新建对象

		title = (TextView) map_pop.findViewById(R.id.tv_map_item_title);
		info = (TextView) map_pop.findViewById(R.id.tv_map_item_info);
		// Index i is valid for itemHouses because it is filled alongside GeoList.
		map_pop.setOnClickListener(new MapPopOnClickListener(itemHouses.get(i).houseid));
		setUIAndData(item);
		drawingPopView(item.getPoint());
		return false;
	}

	/**
	 * Returns the previously selected item to the normal marker before giving the new one the
	 * selected marker, after populate() refreshes the base overlay.
	 */
	private OverlayItem setOverlayItemSelect(OverlayItem item) {
		populate();
		if (oldItem != null) {
			boundCenterBottom(normalMarker);
			oldItem.setMarker(normalMarker);
		}
		boundCenterBottom(selectMarker);
		item.setMarker(selectMarker);
		oldItem = item;
		return item;
	}

	private void setUIAndData(OverlayItem item) {
		// Both zero means not yet measured; the values are kept for later taps.
		if (popViewWidth == 0 && popViewHight == 0) {
			popViewWidth = map_pop.getBackground().getIntrinsicWidth();
			popViewHight = map_pop.getBackground().getIntrinsicHeight();
		}
		String titleStr = item.getTitle();
		String infoStr = item.getSnippet();
		if (titleStr != null) {
			// A 20-character title shows its first 15 characters plus "..."; snippets are cut at
			// 25 the same way.
			if (titleStr.length() > 15) {
				titleStr = titleStr.substring(0, 15) + "...";
			}
			title.setText(titleStr);
		}
		if (infoStr != null) {
			if (infoStr.length() > 25) {
				infoStr = infoStr.substring(0, 25) + "...";
			}
			info.setText(infoStr);
		}
	}

	public void drawingPopView(GeoPoint popPoint) {
		map_pop.setVisibility(View.VISIBLE);
		UtilLog.i("popViewWidth * popViewHight", popViewWidth + "*"
				+ popViewHight);
		Projection prj = mapView.getProjection();
		// 将地理坐标点转换成屏幕坐标，设置气泡坐标
		Point point = new Point();
		// toPixels fills point with the marker's screen position, which setPopPoint uses to choose
		// above or below.
		prj.toPixels(popPoint, point);
		setPopPoint(prj, point);
		mapView.invalidate();
	}

	private void setPopPoint(Projection prj, Point point) {
		// With popViewHight 80 and the marker at y 200, 200 > 90, so the bubble is centred on a
		// point 82 pixels higher; nearer the top edge it hangs 2 pixels below. Horizontally it is
		// always anchored at half of TravelApplication.WIDTH, not at the marker.
		if (point.y > 10 + popViewHight) {
			GeoPoint popPoint = prj.fromPixels(
					(int) (TravelApplication.WIDTH / 2), point.y - popViewHight
							- 2);
			mapView.addView(map_pop, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, popPoint,
					Gravity.CENTER));
		} else {
			GeoPoint popPoint = prj.fromPixels(
					(int) (TravelApplication.WIDTH / 2), point.y + 2);
			mapView.addView(map_pop, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, popPoint,
					Gravity.CENTER_HORIZONTAL));
		}
	}

	public void clearMapPop(String from) {
		if (map_pop != null) {
			map_pop.setVisibility(View.GONE);
			mapView.removeView(map_pop);
			map_pop = null;
			title = null;
			info = null;
			// Only a caller passing "1" resets MainMapActivity.state, which onTap checks on repeat
			// taps.
			if ("1".equals(from)) {
				MainMapActivity.state = false;
			}
			mapView.invalidate();
		}
	}

	/**
	 * Unlike setOverlayItemSelect, this also forgets oldItem so a later selection does not touch
	 * it.
	 */
	public void setCurrentOverlayItemNormal() {
		populate();
		if (oldItem != null) {
			boundCenterBottom(normalMarker);
			oldItem.setMarker(normalMarker);
			oldItem = null;
		}
	}

	private final class MapPopOnClickListener implements
			android.view.View.OnClickListener {

		/**
		 * House id captured when the bubble is built, so the click opens the house that was
		 * tapped.
		 */
		private String houseid;

		public MapPopOnClickListener(String houseid) {
			super();
			this.houseid = houseid;
		}

		@Override
		public void onClick(View v) {
			// Bubble and highlight are cleared before leaving so the map is back to normal on
			// return.
			clearMapPop(null);
			setCurrentOverlayItemNormal();
			Intent houseDetailIntent = new Intent(mContext,
					HouseDetailActivity.class);
			houseDetailIntent.putExtra("houseid", houseid);
			ActivityAnimaUtils.startActivity(houseDetailIntent, mActivity);
		}
	}

	/**
	 * 设置新的数据，加入到图层上并刷新
	 */
	public void setDataAndRefresh(List<HouseList> list){
		// list is the same object passed to the constructor, so the caller's list grows too; only
		// the new houses are parsed below, with the same two-part rule.
		this.list.addAll(list);
		GeoPoint geoPoint = null;
		whlie: for (HouseList l : list) {
			String[] s = l.point.split(",");
			// 坐标不是两段时不添加到图层上
			if (s.length != 2) {
				continue whlie;
			}
			geoPoint = new GeoPoint(
					(int) (Double.parseDouble(s[0]) * 1000000),
					(int) (Double.parseDouble(s[1]) * 1000000));
			GeoList.add(new OverlayItem(geoPoint, l.housetitle, "￥"
					+ l.lastprice + " : " + l.area));
			itemHouses.add(l);
		}
		populate();
	}
}
