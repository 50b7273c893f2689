/*
 * Shows a numbered, tappable list of the steps of one bus, drive or walk path passed in the
 * launching Intent, and hands off to a map screen. onCreate reads the endpoints, distance and a
 * type code, builds the header in initView, wires row clicks in initData, then reads only the
 * matching path extra and fills route_details through one of three builders, each ending by
 * setting a RouteDetailAdapter. A row tap or the header's right button calls goMapNavigate, which
 * forwards everything to MapNavigateActivity and closes this screen. The adapter reads the
 * activity's type and layoutParam fields.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.util.UtilLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RouteDetailActivity extends BaseActivity{

	/**
	 * Filled once by whichever builder runs; the adapter keeps this same list rather than a copy.
	 */
	private List<StepDetail> route_details = new ArrayList<StepDetail>();
	private ListView lv_route;
	public BusPath busPath;
	public WalkPath walkPath;
	public DrivePath drivePath;
	/**
	 * 1 is bus, 2 is drive, 3 is walk; any other value leaves the list empty.
	 */
	private Integer type;
	private String str_source,str_destination,str_distance;
	/**
	 * Distance in meters; 0 means the caller did not supply one.
	 */
	private float fl_distance;
	private LatLonPoint startPoint,endPoint,housePoint;
	private int page =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.route_detail, LAYOUT_TYPE_HEADER);
		setHeaderBar("路线详情", "地图");
		str_source = getIntent().getStringExtra("source");
		str_destination = getIntent().getStringExtra("destination");
		fl_distance = getIntent().getFloatExtra("distance", 0);
		startPoint = getIntent().getParcelableExtra("startpoint");
		endPoint = getIntent().getParcelableExtra("endpoint");
		housePoint = getIntent().getParcelableExtra("housepoint");
		type = getIntent().getIntExtra("type", 1);
		// initView must run before the builders and initData, since both need lv_route to be
		// assigned.
		initView();
		initData();

		// Only the matching path extra is read; the other two path fields stay null and are still
		// forwarded as null extras by goMapNavigate.
		switch(type) {
			case 1:
				busPath = getIntent().getParcelableExtra("buspath");
				getRouteDetail(busPath);
				break;
			case 2:
				drivePath = getIntent().getParcelableExtra("drivepath");
				UtilLog.i("route",drivePath.toString());
				getDrivePathDetail(drivePath);
				break;
			case 3:
				walkPath = getIntent().getParcelableExtra("walkpath");
				getWalkPathDetail(walkPath);
				break;
		}
	}


	private void initData() {
		lv_route.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is passed as the step; for bus routes one BusStep can yield up
				// to three rows, so it need not equal the BusStep index.
				goMapNavigate(position);
			}
		});
	}


	private void initView() {
		View route = findViewById(R.id.route);
		ImageView iv_switch = (ImageView) route.findViewById(R.id.iv_switch);
		iv_switch.setVisibility(View.GONE);
		TextView tv_source = (TextView) route.findViewById(R.id.tv_source);
		tv_source.setText(str_source);
		// Disabled so the two endpoint fields only display values here.
		tv_source.setEnabled(false);
		TextView tv_destination = (TextView) route.findViewById(R.id.tv_destination);
		tv_destination.setText(str_destination);
		tv_destination.setEnabled(false);
		TextView tv_distance = (TextView) route.findViewById(R.id.tv_distance);
		tv_distance.setText(str_distance);
		Button btn_right1 = (Button) findViewById(R.id.btn_right1);
		btn_right1.setOnClickListener(this);
		lv_route = (ListView) findViewById(R.id.lv_route);
		// A supplied distance is shown in kilometers with two decimals, e.g. 2500 becomes
		// "2.50公里"; otherwise the straight-line distance between startPoint and endPoint is used,
		// so both points must be present.
		if (fl_distance>0)
			tv_distance.setText(new DecimalFormat("0.00").format(fl_distance/1000)+"公里");
		else{
			fl_distance = AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(),startPoint.getLongitude()), new LatLng(endPoint.getLatitude(),endPoint.getLongitude()));
			tv_distance.setText(new DecimalFormat("0.00").format(fl_distance/1000)+"公里");
		}
		// Created here, but the adapter replaces it with the step text's own params for non-bus
		// rows.
		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	RelativeLayout.LayoutParams layoutParam;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right1:
				// -1 means no particular step, so goMapNavigate leaves out the "step" extra.
				goMapNavigate(-1);
				break;
			default:
				break;
		}
		// Runs for every click, including btn_right1.
		super.onClick(v);
	}

	private void goMapNavigate(int step){
		Intent map_navigate = new Intent(mContext, MapNavigateActivity.class);
		map_navigate.putExtra("type", type);
		map_navigate.putExtra("buspath", busPath);
		map_navigate.putExtra("drivepath", drivePath);
		map_navigate.putExtra("walkpath",walkPath);
		map_navigate.putExtra("source", str_source);
		map_navigate.putExtra("destination", str_destination);
		map_navigate.putExtra("startpoint", startPoint);
		map_navigate.putExtra("endpoint", endPoint);
		map_navigate.putExtra("housepoint",housePoint);
		if (step!=-1){
			map_navigate.putExtra("step", step);
		}
		startActivity(map_navigate);
		// Closing this screen means going back from the map skips the step list.
		finish();
	}

	private void getWalkPathDetail(WalkPath walkPath){
		List<WalkStep> walkSteps = walkPath.getSteps();
		// Lists at most the first 101 steps (indexes 0 to 100); distance is left empty because
		// only bus rows show it.
		for (int i=0;i<walkSteps.size()&&i<=100;i++){
			WalkStep walkStep = walkSteps.get(i);
			UtilLog.i("route",i+" "+walkStep.getInstruction());
			route_details.add(new StepDetail(walkStep.getInstruction(),""));
		}
		lv_route.setAdapter(new RouteDetailAdapter(mContext, route_details));
	}

	private void getDrivePathDetail(DrivePath drivePath){
		List<DriveStep> driveSteps = drivePath.getSteps();
		// Lists at most the first 100 steps, with an empty distance.
		for (int i=0;i<driveSteps.size()&&i<100;i++){
			DriveStep driveStep = driveSteps.get(i);
			UtilLog.i("route",i+" "+driveStep.getInstruction());
			route_details.add(new StepDetail(driveStep.getInstruction(),""));
		}
		lv_route.setAdapter(new RouteDetailAdapter(mContext, route_details));
	}

	private String getBusName(String bus){
		int indexstart = bus.indexOf("(")-1;
		if (indexstart>1)
			return  bus.substring(0,indexstart);
		else
			return bus;
	}

	/**
	 * Each BusStep adds up to three rows: a walk to the departure station, a ride with its stop
	 * count, and, for the last step only, a trailing walk; null steps are skipped.
	 */
	private void getRouteDetail(BusPath busPath){
		List<BusStep> busSteps = busPath.getSteps();
		for (int i=0;i<busSteps.size();i++){
			BusStep busStep = busSteps.get(i);
			if (busStep == null){
				continue;
			}
			String str_bus,distance;
			if (busStep.getBusLine()!=null){
				String bus_name = busStep.getBusLine().getBusLineName();//公交名称
				// The walk row needs both a departure station name and a walk segment.
				if (busStep.getBusLine().getDepartureBusStation().getBusStationName()!= null&&busStep.getWalk()!=null){
					str_bus = "步行到"+busStep.getBusLine().getDepartureBusStation().getBusStationName();
					distance = (int)busStep.getWalk().getDistance()+"米";
					route_details.add(new StepDetail(str_bus,distance));
					UtilLog.i("route",i + "步行:" + busStep.getWalk().getDistance() + "到" + busStep.getBusLine().getDepartureBusStation().getBusStationName());
				}
				if (busStep.getBusLine().getArrivalBusStation().getBusStationName()!= null){
					// The bold tags around the line name are rendered by Html.fromHtml in the
					// adapter.
					str_bus = "乘坐<b>"+bus_name + "</b>到" + busStep.getBusLine().getArrivalBusStation().getBusStationName();
					// Counts the arrival stop too, e.g. 3 passed stations show as "4站".
					distance = (busStep.getBusLine().getPassStationNum()+1) + "站";
					route_details.add(new StepDetail(str_bus,distance));
					UtilLog.i("route", "乘坐" + bus_name + "经" + busStep.getBusLine().getPassStationNum() + "站到" + busStep.getBusLine().getArrivalBusStation().getBusStationName());
				}
			}
			// Distances are cut to whole meters, so a final walk of 0.7 m becomes 0 and adds no
			// row.
			if (i==busSteps.size()-1&&busStep.getWalk()!=null&&(int)busStep.getWalk().getDistance()>0){
				str_bus = "步行";
				distance = (int)busStep.getWalk().getDistance()+"米";
				route_details.add(new StepDetail(str_bus,distance));
			}
		}
		lv_route.setAdapter(new RouteDetailAdapter(mContext, route_details));
	}

	/**
	 * Binds StepDetail rows to route_detail_item views, reusing views passed back as convertView.
	 */
	class RouteDetailAdapter extends BaseAdapter
	{
		private List<StepDetail> Items = null;
		private LayoutInflater mInflater;
		private Context context;

		public RouteDetailAdapter(Context context, List<StepDetail> items)
		{
			this.context = context;
			Items = items;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{

			return Items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// An out-of-range position returns null instead of throwing.
			if (position >= 0 && position < Items.size())
				return Items.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Since type is fixed for the whole screen, every row takes the same branch below, so
			// reused views never mix the bus and non-bus layouts.
			if (convertView==null){
				convertView = mInflater.inflate(R.layout.route_detail_item, null);
			}
			TextView tv_busstep = (TextView) convertView.findViewById(R.id.tv_busstep);
			TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			tv_busstep.setText(Html.fromHtml(Items.get(position).step));
			// Numbers are 1-based, e.g. position 0 shows "1".
			tv_number.setText(position+1+"");
			// only bus routes show a per-step distance
			if (type==1)
				tv_distance.setText(Items.get(position).distance);
			else{
				tv_distance.setVisibility(View.GONE);
				// Reuses the text's own layout params with margins in pixels, widening the step
				// text once the distance column is hidden.
				layoutParam =(RelativeLayout.LayoutParams)tv_busstep.getLayoutParams();
				layoutParam.setMargins(10,0,15,0);
				tv_busstep.setLayoutParams(layoutParam);
			}
			return convertView;
		}
	}
}
