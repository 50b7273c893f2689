/*
 * Plans a transit, driving or walking route with the AMap route search service, starting from the
 * user's position and a house location passed in the launching intent. The user can swap the
 * endpoints or pick new ones through PoiSearchActivity. Tapping a mode icon sets routeType and
 * calls searchRoute, which validates input and has searchRouteResult send an asynchronous query.
 * The matching callback clears the shared busPath_item list, then either fills it with one row per
 * transit plan or opens RouteDetailActivity with the first driving or walking path. While the
 * progress dialog is up, isClickStart blocks a second search.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ToastUtil;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 路线查找页
 *
 */
public class RouteListActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    private TextView tv_source = null;
    private TextView tv_destination = null;
    private TextView tv_distance;

    private PoiSearch.Query startSearchQuery;
    private PoiSearch.Query endSearchQuery;
    /**
     * startPoint and endPoint are the current route ends, and the user can swap or replace them.
     * myPosition and housePoint keep the values from the launching intent, and housePoint is
     * passed on to RouteDetailActivity.
     */
    private LatLonPoint startPoint = null;
    private LatLonPoint myPosition = null;
    private LatLonPoint endPoint = null;
    private LatLonPoint housePoint = null;

    private String sCityCode;
    private String dCityCode;

    /**
     * True from showProgressDialog until a callback dismisses the dialog or the user cancels it;
     * searchRoute skips the query while it is set.
     */
    private boolean isClickStart = false;
    private boolean isClickTarget = false;

    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private WalkRouteResult walkRouteResult;
    private BusRouteResult busRouteResult;
    private float fl_distance;

    private Context mContext;

    private RouteListAdapter adapter;
    private ListView lv_route;
    public ArrayAdapter<String> aAdapter;
    private List<String> busPath_item = new ArrayList<String>();

    private String strStart = null;
    private String strEnd = null;

    private int busMode = 0;// 公交默认模式为ROUTE_BUS_DEFAULT
    private int drivingMode = 0;// 驾车默认模式为ROUTE_DRIVING_DEFAULT
    private int walkMode = 0;// 步行默认模式为ROUTE_WALK_DEFAULT
    /**
     * 1 is transit, 2 driving and 3 walking; the mode icons set it, and searchRoute,
     * searchRouteResult and the detail intents read it.
     */
    private int routeType = 1;
    private ImageView iv_bus;
    private ImageView iv_car;
    private ImageView iv_walk;
    /**
     * City code handed to the transit query. The "city" extra replaces it in onCreate and
     * onNewIntent, and it is set to housecity after a point is picked, so searchRoute's same-city
     * check then passes.
     */
    private String City = "010";
    private String housecity;
    private String houseTitle;
    /**
     * Overwritten with the steps of each plan while getRouteList walks the transit results.
     */
    private List<BusStep> busSteps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.routelist, LAYOUT_TYPE_HEADER);
        setHeaderBar("路线查找");
        City = getIntent().getStringExtra("city");
        housecity = getIntent().getStringExtra("housecity");
        houseTitle = getIntent().getStringExtra("title");
        myPosition = getIntent().getParcelableExtra("startpoint");
        // Both ends start from the intent: the start is the user's position and the end is the
        // house, which housePoint keeps even after the user changes the endpoints.
        startPoint = myPosition;
        endPoint = getIntent().getParcelableExtra("endpoint");

        housePoint = endPoint;
        mContext = this;
        // initView must run before initData, since initData writes to the labels that initView
        // looks up.
        initView();
        initData();
        Analytics.showPageView("游天下-2.3.0-路线查找页");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance reloads the same extras as onCreate and resets the labels but does not
        // run a search, so rows from an earlier transit search stay until the next search.
        City = intent.getStringExtra("city");
        housecity = intent.getStringExtra("housecity");
        houseTitle = intent.getStringExtra("title");
        myPosition = intent.getParcelableExtra("startpoint");
        startPoint = myPosition;
        endPoint = intent.getParcelableExtra("endpoint");
        housePoint = endPoint;

        initData();
    }

    private void initData() {
        // The source label is a fixed text, not an address; searchRoute only checks that it is
        // non-empty and differs from the destination label.
        tv_source.setText("我的位置");
        tv_destination.setText(houseTitle);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initView() {
        View route = findViewById(R.id.route);
        tv_source = (TextView) route.findViewById(R.id.tv_source);
        tv_destination = (TextView) route.findViewById(R.id.tv_destination);
        tv_distance = (TextView) route.findViewById(R.id.tv_distance);
        ImageView iv_change = (ImageView) route.findViewById(R.id.iv_switch);
        // 换起始点
        iv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels are always swapped, but the points only when a start point exists;
                // swapping with a null start would move null into endPoint.
                strStart = tv_source.getText().toString();
                strEnd = tv_destination.getText().toString();
                tv_destination.setText(strStart);
                tv_source.setText(strEnd);
                if (startPoint != null) {
                    LatLonPoint tempPoint = startPoint;
                    startPoint = endPoint;
                    endPoint = tempPoint;
                }
            }
        });
        iv_bus = (ImageView) findViewById(R.id.iv_bus);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_walk = (ImageView) findViewById(R.id.iv_walk);
        // Each mode icon shows itself pressed and the other two plain, stores its routeType and
        // searches at once with the current endpoints.
        iv_bus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_bus.setImageResource(R.drawable.bus_press);
                iv_car.setImageResource(R.drawable.car);
                iv_walk.setImageResource(R.drawable.walk);
                routeType = 1;
                searchRoute();
                Analytics.trackEvent("游天下-2.3.0-路线查找页", "点击", "公交,1");
            }
        });
        iv_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_bus.setImageResource(R.drawable.bus);
                iv_car.setImageResource(R.drawable.car_press);
                iv_walk.setImageResource(R.drawable.walk);
                routeType = 2;
                searchRoute();
                Analytics.trackEvent("游天下-2.3.0-路线查找页", "点击", "驾车,1");
            }
        });
        iv_walk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_bus.setImageResource(R.drawable.bus);
                iv_car.setImageResource(R.drawable.car);
                iv_walk.setImageResource(R.drawable.walk_press);
                routeType = 3;
                searchRoute();
                Analytics.trackEvent("游天下-2.3.0-路线查找页", "点击", "步行,1");
            }
        });
        lv_route = (ListView) findViewById(R.id.lv_route);

        tv_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both labels open PoiSearchActivity with request code 0; onActivityResult reads
                // the "type" extra from the result to decide which end to replace.
                Intent intent = new Intent(mContext, PoiSearchActivity.class);
                intent.putExtra("city", housecity);
                intent.putExtra("startpoint", myPosition);
                intent.putExtra("type", "tv_source");
                startActivityForResult(intent, 0);
            }
        });
        tv_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PoiSearchActivity.class);
                intent.putExtra("city", housecity);
                intent.putExtra("startpoint", myPosition);
                intent.putExtra("type", "tv_destination");
                startActivityForResult(intent, 0);
            }
        });
        // This activity is the listener, so results arrive in the on...Searched callbacks below;
        // the adapter shares busPath_item with the callbacks that fill and clear it.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        adapter = new RouteListAdapter(mContext, busPath_item);
        lv_route.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its request code, replaces one end. The picked name comes under
        // "strstart" for either end, and City takes housecity, so a later transit search passes
        // the same-city check.
        if (resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");
            City = housecity;
            if (type.equals("tv_source")) {
                strStart = data.getStringExtra("strstart");
                startPoint = data.getParcelableExtra("point");
                tv_source.setText(strStart);
            } else {
                strEnd = data.getStringExtra("strstart");
                endPoint = data.getParcelableExtra("point");
                tv_destination.setText(strEnd);
            }
            UtilLog.i("route", String.valueOf(startPoint));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // calculateLineDistance gives straight-line meters, not route length. For example, 1500 m
        // shows as "1.50公里", while 600000 m gives 600 km, which is over the 500 km limit, so only
        // a toast is shown and no query is sent.
        fl_distance = AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()),
                new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
        tv_distance.setText(new DecimalFormat("0.00").format(fl_distance / 1000) + "公里");

        if (fl_distance / 1000 > 500) {
            Common.createCustomToast(mContext,R.string.not_data);
        } else {
            // The dialog is shown before the async call, so isClickStart is already set when the
            // query is queued; the matching callback dismisses it.
            showProgressDialog();
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            if (routeType == 1) {// 公交路径规划
                RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, City, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
                routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
            } else if (routeType == 2) {// 驾车路径规划
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
                        null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            } else if (routeType == 3) {// 步行路径规划
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
                routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
            }
        }

    }

    public void searchRoute() {
        // Checks run in order: a missing start name or point, then a missing end, then identical
        // labels, which compares only text, not coordinates.
        strStart = tv_source.getText().toString().trim();
        strEnd = tv_destination.getText().toString().trim();
        if (strStart == null || strStart.length() == 0 || startPoint == null) {
            Common.createCustomToast(mContext, "请选择起点");
        } else if (strEnd == null || strEnd.length() == 0 || endPoint == null) {
            Common.createCustomToast(mContext, "请选择终点");
        } else if (strStart.equals(strEnd)) {
            Common.createCustomToast(mContext, "起点与终点距离很近，您可以步行前往");
        } else {
            UtilLog.i("route", City + " " + housecity);
            // With mode values 1 to 3, this lets any search through when City matches housecity,
            // and otherwise only driving (routeType 2); transit or walking across cities gets a
            // toast instead.
            if (City.equals(housecity) || (!City.equals(housecity) && routeType != 1 && routeType != 3)) {
                // Skipped while an earlier query's dialog is still up, so taps during loading do
                // nothing.
                if (!isClickStart) {
                    searchRouteResult(startPoint, endPoint);
                }
            } else {
                Common.createCustomToast(mContext, "目前只支持同城查询，请确认起始点和终点在同一个城市");
            }
        }
    }

    // 公交路线规划回调函数
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Each callback first dismisses the dialog and empties the shared list, so a failed or
        // empty search leaves no rows from an earlier transit search.
        dissmissProgressDialog();
        busPath_item.clear();
        adapter.update(busPath_item);
        // Only code 1000 counts as success; other codes go to ToastUtil.showerror, and a success
        // with no paths shows the no-data toast.
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                busRouteResult = result;
                getRouteList(busRouteResult);
            } else {
                // 无路径
                Common.createCustomToast(mContext, R.string.not_data);
            }
        } else {
            ToastUtil.showerror(getApplicationContext(), rCode);
        }
    }

    private String getBusName(String busName) {
        // Cuts the name before the character that precedes the first '('. For "12路 (A-B)" the '('
        // is at index 4, pos is 3 and the result is "12路". Without a '(', pos is -2, and with a
        // '(' at index 0 to 2, pos is at most 1; both cases return the name unchanged.
        int pos = busName.indexOf("(") - 1;
        if (pos > 1) {// 有公交名
            return busName.substring(0, pos);
        } else {// 地铁站名
            return busName;
        }
    }

    /**
     * 将结果解析放到Listview中
     */
    private void getRouteList(BusRouteResult busRouteResult) {
        // lists is final so the item click listener can map a tapped row back to its BusPath by
        // position; rows are added in the same order as the paths.
        final List<BusPath> lists = busRouteResult.getPaths();// BusPath 一条公交换成方案
        for (int i = 0; i < lists.size(); i++) {
            StringBuffer sb = new StringBuffer();
            BusPath busPath = lists.get(i);
            UtilLog.i("route", i + ":" + busPath.getCost() + " " + busPath.getDistance() + " " + busPath.getDuration());
            busSteps = busPath.getSteps();// 获取一条公交换成的所有换成信息
            for (int j = 0; j < busSteps.size(); j++) {
                BusStep busStep = busSteps.get(j);// 获取每段换成信息

                // Steps with no bus line add nothing to the row.
                if (busStep == null || busStep.getBusLine() == null)// 验证
                    continue;
                String busName = busStep.getBusLine().getBusLineName(); // 获取途径的公交名称
                busName = getBusName(busName);
                sb.append(busName);
                sb.append("-->");
            }
            // Removes the trailing "-->", which is 3 characters. A plan with no bus line adds an
            // empty row so rows still match paths by position.
            busPath_item.add(sb.length() >= 3 ? sb.toString().substring(0, sb.length() - 3) : "");
            UtilLog.i("route", sb.toString());
        }
        adapter.update(busPath_item);
        // The listener is replaced on every transit result, so it always reads the latest plan
        // list.
        lv_route.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                Intent intent = new Intent(mContext, RouteDetailActivity.class);
                // Unlike the driving and walking intents, this one sends no "type" extra but does
                // send the straight-line distance.
                intent.putExtra("buspath", lists.get(location));
                intent.putExtra("source", tv_source.getText().toString());
                intent.putExtra("destination", tv_destination.getText().toString());
                intent.putExtra("distance", fl_distance);
                intent.putExtra("startpoint", startPoint);
                intent.putExtra("endpoint", endPoint);
                intent.putExtra("housepoint", housePoint);
                startActivity(intent);
            }
        });
    }

    // 驾车路线规划回调函数
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        dissmissProgressDialog();
        busPath_item.clear();
        adapter.update(busPath_item);
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                driveRouteResult = result;
                // Only the first driving path is used; no list row is added, and the detail page
                // opens right away.
                DrivePath drivePath = driveRouteResult.getPaths().get(0);

                Intent intent = new Intent(mContext, RouteDetailActivity.class);
                intent.putExtra("type", routeType);
                intent.putExtra("drivepath", drivePath);
                intent.putExtra("source", tv_source.getText().toString());
                intent.putExtra("destination", tv_destination.getText().toString());
                intent.putExtra("startpoint", startPoint);
                intent.putExtra("endpoint", endPoint);
                intent.putExtra("housepoint", housePoint);
                startActivity(intent);
            } else {
                // 无路径
                Common.createCustomToast(mContext, R.string.not_data);
            }
        } else {
            ToastUtil.showerror(getApplicationContext(), rCode);
        }
    }

    // 步行路线规划回调函数
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        dissmissProgressDialog();
        busPath_item.clear();
        adapter.update(busPath_item);
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                walkRouteResult = result;
                // As with driving, the first walking path goes straight to the detail page, with
                // routeType as "type".
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                Intent intent = new Intent(mContext, RouteDetailActivity.class);
                intent.putExtra("walkpath", walkPath);
                intent.putExtra("type", routeType);
                intent.putExtra("source", tv_source.getText().toString());
                intent.putExtra("destination", tv_destination.getText().toString());
                intent.putExtra("startpoint", startPoint);
                intent.putExtra("endpoint", endPoint);
                intent.putExtra("housepoint", housePoint);
                startActivity(intent);
            } else {
                // 无路径
                Common.createCustomToast(mContext, R.string.not_data);
            }
        } else {
            ToastUtil.showerror(getApplicationContext(), rCode);
        }
    }

    /**
     * Riding results are ignored; no query in this class requests them.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

    }

    // 显示进度条，取消时关闭页面
    private void showProgressDialog() {
        // Cancelling the dialog clears the flag and then closes the whole page, not just the
        // pending query.
        isClickStart = true;
        Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Common.cancelLoading();
                isClickStart = false;
                finish();
            }
        });
    }

    // 关闭进度条
    private void dissmissProgressDialog() {
        // Clears the flag so searchRoute may send the next query.
        Common.cancelLoading();
        isClickStart = false;
    }

    public class RouteListAdapter extends BaseAdapter {
        /**
         * Holds the list passed in, not a copy, so the rows follow busPath_item until update swaps
         * in another list.
         */
        private List<String> Items = null;
        private Context context;
        private LayoutInflater mInflater;

        public RouteListAdapter(Context context, List<String> Items) {
            this.context = context;
            this.Items = Items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < Items.size()) {
                return Items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view; both text views are set every time, so no old text
            // stays.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.route_item, null);
            }
            TextView tv_buspath = (TextView) convertView.findViewById(R.id.tv_buspath);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            tv_buspath.setText(Items.get(position).toString());
            // Rows are numbered from 1, so position 0 shows "1".
            tv_number.setText(position + 1 + "");
            return convertView;
        }

        public void update(List<String> values) {
            // Callers pass the same busPath_item list each time; the notifications make the
            // ListView redraw after the list was changed in place.
            Items = values;
            notifyDataSetInvalidated();
            notifyDataSetChanged();
        }
    }

}
