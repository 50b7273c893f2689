/*
 * Shows recommended houses on a map inside the recommendation tab host. It reads the parent tab
 * activity's query result, centres the map on its "lat,lng" centre string and applies its zoom,
 * raising any value below 4 to 4. It then installs a RecommendOverlayItem with the house list.
 * Loading runs in onCreate, and again in onResume if the parent had no result at creation. The
 * zoom buttons keep the level between 4 and 18, and the static state flag is shared with the
 * overlay to decide whether a repeated marker tap opens a bubble.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapActivity;
import com.autonavi.mapapi.MapController;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.view.TravelMapView;
import com.umeng.analytics.MobclickAgent;

/** 地图显示界面 */
public class RecommendMapActivity extends MapActivity implements View.OnClickListener , TravelMapView.MapDownListener,TravelMapView.MapZoomListener
{
	private MapController mMapController;
	private TravelMapView mMapView;
	private GeoPoint mPoint;
	
	/**
	 * Last coordinates built by getPoint, in microdegrees (degrees times one million).
	 */
	private int lat, lng;
	/**
	 * Kept at 12 when the query result has no zoom text.
	 */
	private int zoom = 12;
	
	private ImageButton ib_zoom_narrow,ib_zoom_enlarge;
	
	/**
	 * Only set when the host is a RecommendTabActivity; stays null otherwise.
	 */
	private QueryResult<HouseList> qr ;
	
	/**
	 * Null until a result with a non-null house list has been loaded, so the click and touch
	 * handlers check it first.
	 */
	private RecommendOverlayItem overlayItem;
	
	private Activity parent;
	
	/**地图标题栏背景*/
	private View titile_bg;
	
	/**判断点击是泡沫，还是其他消失泡沫*/
	public static boolean state  = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_map);
		
		mMapView = (TravelMapView) findViewById(R.id.main_map);
		
		titile_bg = findViewById(R.id.rl_map_title_bg);
		
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(true);
		
		ib_zoom_narrow = (ImageButton) findViewById(R.id.ib_zoom_narrow);
		ib_zoom_enlarge = (ImageButton) findViewById(R.id.ib_zoom_enlarge);
		
		ib_zoom_enlarge.setOnClickListener(this);
		ib_zoom_narrow.setOnClickListener(this);
		
		mMapView.setMapDownListener(this);
		mMapView.setMapZoomListener(this);
		
		
		parent = getParent();
		
		// Outside this tab host, the title bar stays visible and no centre, zoom or markers are
		// loaded.
		if (parent instanceof RecommendTabActivity)
		{
			titile_bg.setVisibility(View.GONE);
			
			qr = ((RecommendTabActivity)parent).getQr();
			
			if (qr!=null)
			{
				// The centre must split into exactly two parts, "lat,lng"; any other shape leaves
				// mPoint as it was.
				String[] cpSplit = qr.cp.split(",");
				if(cpSplit.length==2){
					mPoint = getPoint(Double.parseDouble(cpSplit[0]),
							Double.parseDouble(cpSplit[1]));
				}
				
				String zoomStr = qr.zoom;
				if (zoomStr!=null && !"".equals(zoomStr)) {
					// For example, "3" becomes 4 and "15" stays 15; there is no upper clamp here.
					zoom = Integer.parseInt(zoomStr)<4?4:Integer.parseInt(zoomStr);
				}
				mMapController.setCenter(mPoint); 
				mMapController.setZoom(zoom);
				if (qr.getList()!=null) {
					// Clearing first leaves this overlay as the only one on the map.
					clearMapMarker();
					Drawable marker = getResources().getDrawable(R.drawable.poi_normal);
			        // The marker needs bounds from its intrinsic size before the overlay
			        // re-anchors it with boundCenterBottom.
			        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());  
			        // This activity is the context for resources and inflation, and the tab host
			        // is the activity that starts the detail screen.
			        overlayItem = new RecommendOverlayItem(marker, this,getParent(),qr.getList(),mMapView);
					mMapView.getOverlays().add(overlayItem);
				}
				
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// When hosted, the tab host handles back first, then this activity.
		if (getParent() != null) {
			getParent().onBackPressed();
		}
		super.onBackPressed();
	}
	
	/** 根据跨度得到缩放级别 */
	private int getRoom(final double p) 
	{
		int[] room = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};
		double[] p_room = {360d,180d,90d,45d,22d,11d,5d,2.5d,1.25d,0.6d,0.3d,0.15d,0.07d,0.03d,0d};
		
		for (int i = 0; i < p_room.length; i++) {
			if (p-p_room[i]>=0) {
				return room[i];
			}
		}
		return 14;
	}
	
	
	/**传入4个点计算中心点,所在zoom */
	private double[] getCenterPoin(double jMax,double jMin,double wMax,double wMin)
	{
		double p = 0d;
		if (jMax == jMin && wMax == wMin) 
		{
			return new double[]{jMax,wMax,0};
		}else
		{
			p = jMax-jMin;
			if (p<wMax-wMin) {
				p = wMax-wMin;
			}
		}
		
		double d_j = (jMax-jMin) * 1000000 / 2 + jMin * 1000000;
		double d_w = (wMax-wMin) * 1000000 / 2 + wMin * 1000000;
		
		int room = getRoom(p);
		
		return new double[]{d_j/1000000,d_w/1000000,room};
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Covers a host whose result was still null during onCreate. Only a RecommendTabActivity
		// parent whose result is non-null by now is used.
		if (qr==null && parent instanceof RecommendTabActivity && ((RecommendTabActivity)parent).getQr()!=null) 
		{
			qr = ((RecommendTabActivity)parent).getQr();
			
			String[] cpSplit = qr.cp.split(",");
			if(cpSplit.length==2){
				mPoint = getPoint(Double.parseDouble(cpSplit[0]),
						Double.parseDouble(cpSplit[1]));
			}
			
			String zoomStr = qr.zoom;
			if (zoomStr!=null && !"".equals(zoomStr)) {
				zoom = Integer.parseInt(zoomStr)<4?4:Integer.parseInt(zoomStr);
			}
			mMapController.setCenter(mPoint); 
			mMapController.setZoom(zoom);
			if (qr.getList()!=null) {
				clearMapMarker();
				Drawable marker = getResources().getDrawable(R.drawable.poi_normal);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());  
		        overlayItem = new RecommendOverlayItem(marker, this,getParent(),qr.getList(),mMapView);
				mMapView.getOverlays().add(overlayItem);
			}
			
		}
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		if (mMapView != null)
		{
			// Removes any bubble view the overlay added to the map before the overlays are
			// dropped.
			mMapView.removeAllViews();
			clearMapMarker();
			overlayItem = null;
		}
		mMapView = null;
		super.onDestroy();
	}

	/** 传入经纬度得到GeoPoint */
	private GeoPoint getPoint(double latitude, double longitude)
	{
		// Truncating cast to microdegrees, e.g. 39.9 becomes 39900000; the values also stay in the
		// lat and lng fields.
		lat = (int) (latitude * 1E6);
		lng = (int) (longitude * 1E6);
		UtilLog.i("this.lat * this.lng", this.lat+"*"+this.lng);
		return new GeoPoint(lat, lng);
	}
	
	@Override
	public void onClick(View v)
	{
		// Read before any change so each click moves exactly one level from the current one.
		int currentZoomLevel = mMapView.getZoomLevel();
		
		// Any zoom click closes the open bubble and restores the selected marker's normal icon.
		if (overlayItem!=null) 
		{
			overlayItem.clearMapPop(null);
			overlayItem.setCurrentOverlayItemNormal();
		}
		
		switch (v.getId()) {
		case R.id.ib_zoom_narrow: //缩小
			
			// Level 4 is the floor: at 5, one click goes to 4 and then disables this button.
			if (currentZoomLevel>4) 
			{
				mMapController.setZoom(currentZoomLevel-1);
				
				if (mMapView.getZoomLevel()<18) {
					ib_zoom_enlarge.setEnabled(true);
				}
				if (mMapView.getZoomLevel()==4) {
					ib_zoom_narrow.setEnabled(false);
				}
			}
			
			break;
		case R.id.ib_zoom_enlarge://放大
			
			// Level 18 is the ceiling: at 17, one click goes to 18 and disables the enlarge
			// button.
			if (currentZoomLevel<18) {
				mMapController.setZoom(currentZoomLevel+1);
				
				if (mMapView.getZoomLevel()>4) {
					ib_zoom_narrow.setEnabled(true);
				}
				if (mMapView.getZoomLevel()==18) {
					ib_zoom_enlarge.setEnabled(false);
				}
			}
			
			break;

		default:
			break;
		}
	}

	
	@Override
	public void onMapDown() 
	{
		if (overlayItem != null) {
			// Set before clearMapPop, which resets it to false when a bubble was open, so state
			// ends false only when a bubble was closed by this touch.
			state = true;
			overlayItem.clearMapPop("1");
			overlayItem.setCurrentOverlayItemNormal();
		}
	}
	
	/**清除地图上的mark*/
	private void clearMapMarker()
	{
		try {
			// Both null checks are needed because this also runs from onDestroy.
			if (null != mMapView && null != mMapView.getOverlays())
			{
				mMapView.getOverlays().clear();
				mMapView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onZoomChange() 
	{
		// Recomputes both buttons from the level alone, so zoom changes from any source keep them
		// in step; at 4 only enlarge is enabled, and at 18 only narrow.
		if (mMapView.getZoomLevel()>=18) {
			ib_zoom_enlarge.setEnabled(false);
		}
		if (mMapView.getZoomLevel()<=4) {
			ib_zoom_narrow.setEnabled(false);
		}
		if (mMapView.getZoomLevel()<18) {
			ib_zoom_enlarge.setEnabled(true);
		}
		if (mMapView.getZoomLevel()>4) {
			ib_zoom_narrow.setEnabled(true);
		}
	}
	
}
