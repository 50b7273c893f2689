/*
 * Adds one map marker for each house whose point string splits into "lat,lng". A bubble with the
 * house's title and snippet is shown above or below a tapped marker, and clicking the bubble opens
 * HouseDetailActivity for that house. GeoList and itemHouses grow in parallel, so index i in both
 * refers to the same house, and populate() must follow each change so the base overlay re-reads
 * size() and createItem(). At most one marker is selected (oldItem) and one bubble exists
 * (map_pop). The map activity undoes both through clearMapPop and setCurrentOverlayItemNormal.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**自定义泡沫*/
class RecommendOverlayItem extends ItemizedOverlay<OverlayItem> 
{
	/**
	 * normalMarker arrives with bounds set by the caller; selectMarker gets its bounds in the
	 * constructor.
	 */
	private Drawable normalMarker, selectMarker;
	private Context mContext;
	private List<OverlayItem> GeoList;// 建立存储GeoPoint的list
	private TravelMapView mapView;
	private TextView title, info;
	/**
	 * The only marker showing the selected icon; null when none is.
	 */
	private OverlayItem oldItem; // 当前被选中的点
	
	/**
	 * Holds the caller's list, and setDataAndRefresh appends to it.
	 */
	private List<HouseList> list;
	private List<HouseList> itemHouses = new ArrayList<HouseList>(); // house of each item in GeoList
	
	private View map_pop;
	/**
	 * Measured once from the first bubble's background and reused for placement.
	 */
	private int popViewWidth=0, popViewHight=0;
	
	private Activity activity;
	
	public RecommendOverlayItem(Drawable marker, Context context,Activity activity,List<HouseList> list,TravelMapView mapView) 
	{
		// Anchors the default marker's bottom centre on each point.
		super(boundCenterBottom(marker));
		normalMarker = marker;
		mContext = context;
		this.activity = activity;
		this.mapView = mapView;
		this.list = list;
		
		GeoList = new ArrayList<OverlayItem>();// 存放GeoPaoint
		// 选择的时候
		selectMarker = mContext.getResources().getDrawable(R.drawable.poi_select);
		selectMarker.setBounds(0, 0, selectMarker.getIntrinsicWidth(), selectMarker.getIntrinsicHeight());
		
		GeoPoint mPoint = null;
		for(HouseList house:this.list)
		{
			String[] point = house.point.split(",");
			// Houses whose point is not exactly "lat,lng" are skipped. onTap pairs item i with
			// itemHouses.get(i), which holds only the houses that got a marker.
			if(point.length==2){
				mPoint = new GeoPoint(
						(int) (Double.parseDouble(point[0]) * 1E6),
						(int) (Double.parseDouble(point[1]) * 1E6));
				// The snippet reads "￥" + price + " : " + city + "," + area, e.g. price 300 gives
				// "￥300 : city,area".
				GeoList.add(new OverlayItem(mPoint, house.housetitle, "￥"+house.lastprice+" : "+house.city+","+house.area));
				itemHouses.add(house);
			}
		}
		// Must run after GeoList is filled, or the overlay shows no items.
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Re-anchors the shared normal marker after every draw.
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

	// 处理当点击事件
	@Override
	protected boolean onTap(int i) 
	{
		// Tapping the same index again while the shared state is false only sets it to true and
		// shows nothing; j starts at -11111, so the first tap never matches.
		if (j == i) 
		{
			if (!RecommendMapActivity.state) 
			{
				RecommendMapActivity.state = true;
				return false;
			}
		}else {
			j = i;
		}
		OverlayItem item = GeoList.get(i);
		// 更新气泡位置,并使之显示
		clearMapPop(null);
		setOverlayItemSelect(item);
		setFocus(item);
		
		// A new bubble is inflated on each tap; its views are released again by clearMapPop.
		map_pop = LayoutInflater.from(mContext).inflate(R.layout.map_pop, null);
		title = (TextView) map_pop.findViewById(R.id.tv_map_item_title);
		info = (TextView) map_pop.findViewById(R.id.tv_map_item_info);
		// 给弹出泡沫一个点击事件
		map_pop.setOnClickListener(new MapPopOnClickListener(itemHouses.get(i).houseid));
		setUIAndData(item);
		drawingPopView(item.getPoint());
		
		return false;
	}

	
	/**
	 * Index of the last marker tapped.
	 */
	int j = -11111;
	
	/** 设置当前被选中的OverlayItem */
	private OverlayItem setOverlayItemSelect(OverlayItem item) 
	{
		populate();

		// Restores the previously selected marker before marking the new one.
		if (oldItem != null) {
			boundCenterBottom(normalMarker);
			oldItem.setMarker(normalMarker);
		}
		boundCenterBottom(selectMarker);
		item.setMarker(selectMarker);
		oldItem = item;

		return item;
	}
	
	/** 创建泡沫的时候要设置泡沫的其他属性 */
	private void setUIAndData(OverlayItem item) 
	{
		// Sizes are read only while both are still zero.
		if (popViewWidth == 0 && popViewHight == 0) 
		{
			popViewWidth = map_pop.getBackground().getIntrinsicWidth();
			popViewHight = map_pop.getBackground().getIntrinsicHeight();
		}
		
		String titleStr = item.getTitle();
		String infoStr = item.getSnippet();
		
		if (titleStr != null) {
			// Titles longer than 15 characters keep the first 15 plus "...", e.g. 20 characters
			// become 18.
			if (titleStr.length() > 15) {
				titleStr = titleStr.substring(0, 15) + "...";
			}
			title.setText(titleStr);
		}
		
		if (infoStr != null) {
			// Snippets are cut the same way at 25 characters.
			if (infoStr.length() > 25) {
				infoStr = infoStr.substring(0, 25) + "...";
			}
			info.setText(infoStr);
		}
	}
	
	/**
	 * 让气泡成视图出来
	 * 
	 * @param center
	 */
	public void drawingPopView(GeoPoint center)
	{
		map_pop.setVisibility(View.VISIBLE);
		UtilLog.i("popViewWidth * popViewHight", popViewWidth+"*"+popViewHight);
		Projection projection = mapView.getProjection();
		Point point = new Point();
		projection.toPixels(center, point);
		
		setPopPoint(projection, point);
		
		mapView.invalidate();
	}

	private void setPopPoint(Projection projection, Point point) {
		// The bubble goes above the marker only if there is room: with a bubble height of 80 and a
		// marker at y 200, 200 > 90 gives an anchor at y 118. Otherwise it goes 2 pixels below the
		// marker. In both cases x is half the stored screen width, not the marker's x.
		if (point.y > popViewHight + 10) {
			GeoPoint popPoint = projection.fromPixels(TravelApplication.WIDTH / 2, point.y - popViewHight - 2);
			mapView.addView(map_pop, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, popPoint, 17));// 上面
		} else {
			GeoPoint popPoint = projection.fromPixels(TravelApplication.WIDTH / 2, point.y + 2);
			mapView.addView(map_pop, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, popPoint, 1));// 下面
		}
	}
	
	
	/** 清除地图上的气泡 */
	public void clearMapPop(String from) 
	{
		// Does nothing when no bubble is open; passing "1" also resets the shared state flag.
		if (map_pop != null) {
			map_pop.setVisibility(View.GONE);
			mapView.removeView(map_pop);
			map_pop = null;
			title = null;
			info = null;
			
			if ("1".equals(from)) {
				RecommendMapActivity.state = false;
			}
			mapView.invalidate();
		}
	}
	
	
	/** 点击其他区域清除泡沫点 */
	public void setCurrentOverlayItemNormal() 
	{
		// Re-populates and then returns the selected marker to the normal icon, leaving no
		// selection.
		populate();

		if (oldItem != null) 
		{
			boundCenterBottom(normalMarker);
			oldItem.setMarker(normalMarker);
			oldItem = null;
		}
	}
	
	
	/** 追加数据并刷新覆盖物 */
	public void setDataAndRefresh(List<HouseList> list) 
	{
		this.list.addAll(list);
		GeoPoint mPoint = null;
		for(HouseList house:list)
		{
			String[] point = house.point.split(",");
			// Uses the same parsing and skipping as the constructor, so the two lists stay
			// index-aligned.
			if(point.length==2){
				mPoint = new GeoPoint(
						(int) (Double.parseDouble(point[0]) * 1E6),
						(int) (Double.parseDouble(point[1]) * 1E6));
				GeoList.add(new OverlayItem(mPoint, house.housetitle, "￥"+house.lastprice+" : "+house.city+","+house.area));
				itemHouses.add(house);
			}
		}
		populate();
	}

	
	/**
	 * Keeps the id of the house tapped when the bubble was built.
	 */
	private final class MapPopOnClickListener implements View.OnClickListener 
	{
		private String houseid;
		
		public MapPopOnClickListener(String houseid) 
		{
			this.houseid = houseid;
		}
		
		@Override
		public void onClick(View v) {
			// Closes the bubble and deselects the marker before leaving the map.
			clearMapPop(null);
			setCurrentOverlayItemNormal();
			Intent intent = new Intent(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", houseid);
			ActivityAnimaUtils.startActivity(intent,activity);
		}
	}
	
}
