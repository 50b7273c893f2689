/*
 * Shows a paged list of houses that match a Sift filter object taken from the launching Intent,
 * with bars for filter, area, price and sort that open picker fragments in fl_container and report
 * back through the three listener interfaces. A filter change usually ends in refresh(), which
 * redraws the search and date labels, loads the district list from the local DB outside near mode,
 * resets PAGE_INDEX to 0 and starts FetchDataAsyncTask and GetScreenConditionTask. In near mode
 * (from equals FROM_NEAR) a location fix must come first; refreshAfterLocation writes coordinates
 * and city into siftExtra and then calls refresh. Each fetch ends by starting GetOnlineAsyncTask,
 * which fills in landlords' online state on the rows. The adapter draws arrayList, which
 * FetchDataAsyncTask clears on page 0 and appends to on later pages, and siftExtra, arrayList and
 * PAGE_INDEX are shared by UI callbacks and the background tasks.
 */
package com.solvivo.travel.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.db.DB;
import com.solvivo.travel.entity.City_Area;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.ScreenCondition;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.fragment.SiftFragment;
import com.solvivo.travel.fragment.SiftListFragment;
import com.solvivo.travel.fragment.SiftPriceFragment;
import com.solvivo.travel.location.LocationInfo;
import com.solvivo.travel.location.MapbarLocationManager;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.Location;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The picker fragments call back through the three implemented interfaces; each callback writes
 * the choice into siftExtra or forwards it to the open SiftFragment, and most of them end in
 * refresh().
 */
public class HouseSearchActivity extends BaseActivity implements SiftListFragment.OnSelectedListener,SiftPriceFragment.OnPriceChangeListener,SiftFragment.OnSiftListener{
	/**
	 * Value of the "from" extra that turns on near mode: a location fix before loading, distances
	 * instead of areas in the area picker, and a distance label on each row.
	 */
	public static final String FROM_NEAR="near";
	private TextView tv_sift_sift,tv_sift_address,tv_sift_price,tv_sift_sort;
	private LinearLayout ll_sift;
	private XListView listView;
	private TextView tv_search,tv_location,tv_time_in,tv_time_out,iv_map_two;
	private ImageView iv_back,iv_map;
	private LinearLayout ll_time;
	private String[] sortList;
	private String[] sortTitle;
	private String[] sortNear;
	/**
	 * Kilometre values sent as "distance"; each index matches the same position in sortNear, so
	 * picking position 2 in near mode sends "3.0".
	 */
	private String[] mDistance={"0.5","1.0","3.0","5.0"};//附近的距离
	/**
	 * Area picker entries; index 0 always means no limit, so onSelected maps position 0 to a null
	 * tag and position n to the name at index n. List2Array and List2Array_City rebuild it.
	 */
	private String[] city_area={"不限"};//区域 {不限,}	
	/**
	 * Dates without a time of day by default; sdf formats them as yyyy-MM-dd into siftExtra.inTime
	 * and outTime for the request.
	 */
	private Date checkin,checkout;
	private SimpleDateFormat sdf;
	private View progress_page;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	/**
	 * The one filter object read by every request; onSift replaces it with the fragment's object,
	 * and the other callbacks change single fields of it.
	 */
	private Sift siftExtra;
	/**
	 * All rows loaded so far across pages; the adapter reads it directly, and after each non-empty
	 * page qr's list is pointed at it.
	 */
	private ArrayList<HouseList> arrayList ;
	private HouseListAdapter adapter;
	/**
	 * Last fetch result, passed to the map screen together with siftExtra.
	 */
	private QueryResult<HouseList> qr;
	/**
	 * Page to request next; refresh sets it to 0, and onPostExecute raises it by one while the
	 * server reports more rows than arrayList holds.
	 */
	private int PAGE_INDEX=0;
	/**
	 * Row last opened in the detail screen; the favourite state returned under CITY_REQUEST_CODE
	 * is written onto this object.
	 */
	private HouseList mHouse;
	private DB mDB;
	/**
	 * LocationID of the city row found in the local DB; used to query its child districts and as
	 * the key when DistrictAsyncTask stores fresh ones.
	 */
	private String parentID;
	/**
	 * Stays true until a response with result "1" arrives; while true, a failed or pending first
	 * page uses the full-page progress and error view instead of a toast only.
	 */
	private boolean isFirst = true;
	private String from;//区分是否从附近进入
	/**
	 * Request codes that tell the results apart in onActivityResult.
	 */
	private final static int REQUEST_TIME_CODE=110;//时间选择
	private final static int HOUSELOCATION_REQUEST_CODE=112;
	private final static int HOUSESEARCH_REQUEST_CODE=113;//搜索
	private final static int REQUEST_CONFIG=114;//登录
	private final static int CITY_REQUEST_CODE=120;//房源详情
	private LocationInfo locationInfo;
	private RelativeLayout rl_root;
	private MapbarLocationManager locationManager;
	/**
	 * Filter options from GetScreenConditionTask; the filter fragment opens only when both are
	 * non-empty.
	 */
	String housetype = "";
	String tagname = "";
	/**
	 * When non-empty, the list request sends it as tsid with flag "2", and it is forwarded to the
	 * detail screen.
	 */
	private String pushTaskId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list starts hidden behind the progress page and is shown by FetchDataAsyncTask on
		// the first result "1".
		super.onCreate(savedInstanceState);
		setView(R.layout.house_list,LAYOUT_TYPE_NORMAL);
		mDB = DB.getInstance(this);
		initDatas();
		initView();
		// arrayList and the adapter must exist before any fetch can finish, since onPostExecute
		// and the adapter both read arrayList.
		arrayList = new ArrayList<HouseList>();
		adapter = new HouseListAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(xListViewListener);
		listView.setOnScrollListener(scrollListener);	
		listView.setVisibility(View.GONE);
		onPreLoading();
		// Near mode shows the 3.0 KM default and sortTitle[6], which matches the sort "7" that
		// refreshAfterLocation sets (title index = sort - 1); loading waits for the location
		// callback.
		if (FROM_NEAR.equals(from)) {
			tv_sift_address.setText("附近" + 3.0 + "KM");
			tv_sift_sort.setText(sortTitle[6]);
			startLocation();
		}else{
			refresh();
		}
	}
	
	/**
	 * Reads the SIFT and from extras, fills missing dates, and loads the string arrays for the
	 * sort and distance pickers.
	 */
	private void initDatas(){
		siftExtra = (Sift) getIntent().getSerializableExtra("SIFT");
		from=getIntent().getStringExtra("from");
		try {
			sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			// A date that fails to parse stays null and is replaced by the default below.
			if (siftExtra!=null&&siftExtra.inTime!=null)
				checkin=sdf.parse(siftExtra.inTime);
			if (siftExtra!=null&&siftExtra.outTime!=null)
				checkout=sdf.parse(siftExtra.outTime);
		} catch (ParseException e) {e.printStackTrace();}
		//未传入日期时默认今天入住、明天离开
		Date today=new Date();
		if (checkin==null)
			checkin=new Date(today.getYear(), today.getMonth(), today.getDate());
		if (checkout==null)
			checkout=new Date(today.getYear(), today.getMonth(), today.getDate()+1);
		// Written back so every request carries both dates, even when the caller passed none.
		siftExtra.inTime=sdf.format(checkin);
		siftExtra.outTime=sdf.format(checkout);
		sortList=getResources().getStringArray(R.array.sort_type);
		sortTitle = getResources().getStringArray(R.array.sort_title);
		sortNear = getResources().getStringArray(R.array.sort_near);
		// Inside a tab host, mContext becomes the parent activity, so started activities, toasts
		// and inflated rows use it.
		if(getParent() != null){
			mContext = getParent();
		}
		
	}
	
	private void initView(){
		Object object = getParent();
		if(object instanceof TravelMainTabActivity){
		}
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// Pushes rl_root down by the status bar inset reported by tintManager, so content is not
		// drawn under the status bar.
		android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rl_root.getLayoutParams();
		int top = tintManager.getConfig().getPixelInsetTop(false);
		lp.setMargins(0, top, 0, 0);
		
		ll_sift = (LinearLayout) findViewById(R.id.ll_sift);
		tv_sift_sift = (TextView) findViewById(R.id.tv_sift_sift);
		tv_sift_address = (TextView) findViewById(R.id.tv_sift_address);
		tv_sift_price = (TextView) findViewById(R.id.tv_sift_price);
		tv_sift_sort = (TextView) findViewById(R.id.tv_sift_sort);
		// Every bar, header and progress click is routed to this activity's onClick.
		tv_sift_sift.setOnClickListener(this);
		tv_sift_address.setOnClickListener(this);
		tv_sift_price.setOnClickListener(this);
		tv_sift_sort.setOnClickListener(this);
		
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		tv_time_in = (TextView) findViewById(R.id.tv_time_in);
		tv_time_out = (TextView) findViewById(R.id.tv_time_out);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_map = (ImageView) findViewById(R.id.iv_map);
		iv_map_two=(TextView) findViewById(R.id.iv_map_two);
		ll_time.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_map.setOnClickListener(this);
		iv_map_two.setOnClickListener(this);
		
		listView = (XListView) findViewById(R.id.list);
		progress_page=findViewById(R.id.progress);
		tv_progress = (TextView)progress_page.findViewById(R.id.tv_progress);
		pb_progress = (ProgressBar) progress_page.findViewById(R.id.pb_progress);
		// The progress page only takes clicks in the error state set by onLoadError.
		progress_page.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	
	@Override
	public void onPreLoading(){
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}
	
	@Override
	public void onLoadSuccess(){
		progress_page.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}
	@Override
	protected void onLoadError(){
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText("加载失败，请点击页面重试");
		progress_page.setClickable(true);
	}
	@Override
	protected void onLoadEmpty(String prompt,int resouce){
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText(prompt);
		if (resouce>0) {
			tv_progress.setCompoundDrawablesWithIntrinsicBounds(0, resouce, 0, 0);
		}
		progress_page.setClickable(false);
	}
	
	@Override
	protected void onClickLoadError(){
		onPreLoading();
		if (FROM_NEAR.equals(from)) {
			startLocation();
		}else
		refresh();
		super.onClickLoadError();
	}
	@Override
	public void onClick(View v) {
		Fragment fragment;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tv_search:
			// Outside near mode, a RESULT_OK return from search closes this list.
			Intent searchIntent = new Intent(mContext, SearchKeywordActivity.class).putExtra("from", "list").putExtra("SIFT", siftExtra);
			startActivityForResultAndAnima(searchIntent,HOUSESEARCH_REQUEST_CODE);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_map:
		case R.id.iv_map_two:
			Intent mapIntent = new Intent(mContext,MainMapActivity.class);
			mapIntent.putExtra("SIFT", siftExtra);
			// qr holds the accumulated arrayList after a non-empty page, so the map gets every
			// loaded row.
			mapIntent.putExtra("houseList", qr);
			startActivityForAnima(mapIntent);
			break;
		case R.id.ll_time:
			Intent timeIntent=new Intent(mContext,ExtendedCalendarActivity.class);
			timeIntent.putExtra("checkin", checkin);
			timeIntent.putExtra("checkout", checkout);
			startActivityForResultAndAnima(timeIntent,REQUEST_TIME_CODE);
			break;
		case R.id.tv_sift_sift:
			//筛选
			if (housetype!=null&&tagname!=null&&!TextUtils.isEmpty(housetype)&&!TextUtils.isEmpty(tagname)) {
				// Added with the tag "SIFT" so onSelected can find it and pass list choices into
				// it.
				fragment = new SiftFragment();
				bundle.putSerializable("SIFT", siftExtra);
				bundle.putString("housetype", housetype);
				bundle.putString("tagname", tagname);
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, "SIFT")
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("SIFT").commit();
			}else {
				// Options not loaded yet: fetch them again and ask the user to retry later.
				new GetScreenConditionTask().execute();
				Toast.makeText(this, "正在加载数据", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.tv_sift_address:
			fragment = new SiftListFragment();
			// Near mode lists distances with the current one as a label such as "附近3.0KM";
			// otherwise city_area with the current tag or "不限" as the selected item.
			if (FROM_NEAR.equals(from)) {
				bundle.putStringArray("list", sortNear);
				bundle.putString("title", "附近距离");
				bundle.putInt("viewId", R.id.tv_sift_address);
				bundle.putString("item", "附近"+siftExtra.distance+"KM");
			} else {
				bundle.putStringArray("list", city_area);
				bundle.putString("title", "选择区域");
				bundle.putInt("viewId", R.id.tv_sift_address);
				bundle.putString("item", Common.isNullOrEmpty(siftExtra.tag)?"不限":siftExtra.tag);
			}
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("SIFT").commit();
			if (!FROM_NEAR.equals(from)) {
				Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "区域确定," + 1);
			}
			break;
		case R.id.tv_sift_price:
			fragment = new SiftPriceFragment();
			bundle.putSerializable("SIFT", siftExtra);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("SIFT").commit();
			Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "价格确定," + 1);
			break;
		case R.id.tv_sift_sort:
			fragment = new SiftListFragment();
			bundle.putStringArray("list", sortList);
			bundle.putString("title", "选择排序方式");
			bundle.putInt("viewId", R.id.tv_sift_sort);
			// siftExtra.sort is 1-based, so sort "7" selects sortList[6]; a sort that fails to
			// parse falls back to sortList[0].
			int siftSort = 1;//解析失败时使用第一种排序
			try {
				siftSort = Integer.parseInt(siftExtra.sort);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bundle.putString("item", sortList[siftSort-1]);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("SIFT").commit();
			Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "排序确定," + 1);
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void onBackPressed() {
		// Open picker fragments are closed first; with none open, a tab host switches to its home
		// tab instead of closing this screen.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		}else {
			if(getParent() instanceof TravelMainTabActivity){
				((TravelMainTabActivity)getParent()).switchHomeTab();
			}else{
				super.onBackPressed();
			}
		}
	}
	/**
	 * Formats as "MM-dd E" in Chinese, then swaps the weekday for 今天 or 明天 when year, month and
	 * day match today or tomorrow; a date two days out keeps its weekday name.
	 */
	private String formatTime(Date time){
		Date today=new Date();
		Date tomorrow=(Date) today.clone();
		// setDate rolls over month and year ends, so tomorrow is correct on the last day of a
		// month.
		tomorrow.setDate(tomorrow.getDate()+1);
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd E",Locale.CHINA);
		String timeStr=sdf.format(time);
		if (today.getYear()==time.getYear()&&today.getMonth()==time.getMonth()&&today.getDate()==time.getDate())
			timeStr = timeStr.split(" ")[0] + " 今天";
		else if (tomorrow.getYear()==time.getYear()&&tomorrow.getMonth()==time.getMonth()&&tomorrow.getDate()==time.getDate())
			timeStr = timeStr.split(" ")[0] + " 明天";
		return timeStr;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both dates must come back non-null; only then are the labels, siftExtra and the list
		// updated.
		if (requestCode==REQUEST_TIME_CODE&&resultCode==RESULT_OK)
		{
			checkin=(Date) data.getSerializableExtra("checkin");
			checkout=(Date) data.getSerializableExtra("checkout");
			if (checkin!=null&&checkout!=null)
			{
				tv_time_in.setText(formatTime(checkin));
				tv_time_out.setText(formatTime(checkout));
				siftExtra.inTime=sdf.format(checkin);
				siftExtra.outTime=sdf.format(checkout);
				refresh();
			}
		}else if (requestCode==HOUSELOCATION_REQUEST_CODE&&resultCode==RESULT_OK) {
			// Outside near mode a RESULT_OK return from location or search ends this list; near
			// mode keeps it.
			if (!FROM_NEAR.equals(from)) {
				finish();
			}
		}else if (requestCode==HOUSESEARCH_REQUEST_CODE&&resultCode==RESULT_OK) {
			//搜索
			if (!FROM_NEAR.equals(from)) {
				finish();
			}
		}else if (requestCode==REQUEST_CONFIG&&resultCode==RESULT_OK) {
			//登录返回后重新加载
			if (FROM_NEAR.equals(from)) {
				startLocation();
			}else {
				refresh();
			}
		}else if (requestCode==CITY_REQUEST_CODE&&resultCode==RESULT_OK) {
			//详情页返回的收藏状态
			String isfav = data.getStringExtra("isfav");
			if (!Common.isNullOrEmpty(isfav)) {
				mHouse.isfavourite = isfav;
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Looks up the city row (CategoryID 3) by name with or without the 市 suffix, fills city_area
	 * from its districts (CategoryID 4), and starts DistrictAsyncTask when the stored data is at
	 * least 24 hours old.
	 */
	private void getDistrict(){
		//查询数据库中的区域，过期则从接口更新
		String city = siftExtra.city == null ? null : siftExtra.city.replace("'", "''");
		Location loc = (Location) mDB.queryObj(Location.class, "where (locationname='"+city+"' or locationname='"+city+"市') and CategoryID=3");
		if(loc!=null&&!Common.isNullOrEmpty(loc.LocationID)){
			SimpleDateFormat f=new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date now=new Date();
			Date d1 = null;
			try {
				if(loc.UpdateTime!=null){
					d1=f.parse(loc.UpdateTime);
				}else{
					// A missing UpdateTime is treated as exactly 24 hours old, which makes the age
					// check below true.
					d1=new Date(now.getTime());
					d1.setHours(d1.getHours()-24);
				}				
				parentID = loc.LocationID;
			} catch (ParseException e) {e.printStackTrace();}
			List<Location> list = mDB.queryAll(Location.class, "where parentLocationID="+parentID+" and CategoryID=4");
			List2Array(list);
			//超过24小时则更新		毫秒-----小时
			if((now.getTime()-d1.getTime())/3600000>=24){
				new DistrictAsyncTask().execute();
			}
		}
		
	}

	/**区域转数组*/
	private void List2Array_City(List<City_Area> list){
		city_area = new String[list.size()+1];//区域 {不限,}	
		city_area[0] = "不限";
		for (int i = 0; i < list.size(); i++) {
			City_Area area = list.get(i);
			city_area[i+1] = area.areaname;
			if(area.areaname.equals(siftExtra.tag))
				tv_sift_address.setText(area.areaname);
		}
	}
	/**区域转数组*/
	private void List2Array(List<Location> list){
		city_area = new String[list.size()+1];//区域 {不限,}	
		city_area[0] = "不限";
		for (int i = 0; i < list.size(); i++) {
			Location loc = list.get(i);
			city_area[i+1] = loc.LocationName;
			if(loc.LocationName.equals(siftExtra.tag))
				tv_sift_address.setText(loc.LocationName);
		}
	}
	/**
	 * Does nothing once the activity is finishing. PAGE_INDEX is reset before the fetch starts, so
	 * its onPostExecute clears arrayList instead of appending.
	 */
	private void refresh(){
		if(!isFinishing()){
			tv_search.setText(Common.isNullOrEmpty(siftExtra.tag)?"目的地、景点、商圈":siftExtra.tag);
			tv_time_in.setText(formatTime(checkin));
			tv_time_out.setText(formatTime(checkout));
			if (!FROM_NEAR.equals(from)) {
				//判断区域
				getDistrict();
			}
			PAGE_INDEX = 0;
			new FetchDataAsyncTask().execute();
			// Runs alongside the list fetch and reloads the filter options for the current city.
			new GetScreenConditionTask().execute();
		}
	}
	
	private void startLocation() {
		// The listener must be set before starting, since results arrive only through
		// mapbarListener.
		locationManager = mApp.getLocationManager();
		locationManager.setSolvivoLocationListener(mapbarListener);	
		locationManager.startLocation();
	}
	
	/**定位成功后 加载数据*/
	private void refreshAfterLocation(){
		// Near-mode request: type "2", sort "7", point as "lat,lng" and the two parts in point1
		// and point2.
		siftExtra.type = "2";
		siftExtra.sort = "7";
		siftExtra.point = locationInfo.getLatitude()+","+locationInfo.getLongitude();
		siftExtra.point1 = locationInfo.getLatitude()+"";
		siftExtra.point2 = locationInfo.getLongitude()+"";
		siftExtra.city = locationInfo.getCity();
		String address = locationInfo.getLocationDesc().trim();
		if(locationInfo.getCity()!=null){
			// Cuts the city at its first 市, so "AB市" becomes "AB"; a null city keeps
			// siftExtra.city null and leaves the location label hidden.
			int end = locationInfo.getCity().indexOf("市");
			String city = "";
			if(end == -1){
				city = locationInfo.getCity();
			}else{
				city = locationInfo.getCity().substring(0,end);
			}
			siftExtra.city = city;
			tv_location.setVisibility(View.VISIBLE);//定位后才显示位置
			tv_location.setText("当前位置："+address);
		}
		refresh();
	}

	@Override
	public void onSelected(int viewId, int position, String contents) {
		getFragmentManager().popBackStack();
		if (position>=0) {
			switch (viewId) {
			case R.id.tv_sift_address:
				if (FROM_NEAR.equals(from)) {
					siftExtra.distance = mDistance[position];
					tv_sift_address.setText(sortNear[position]);
				}else {
					//第一项为不限
					siftExtra.tag = position==0?null:city_area[position];
					tv_sift_address.setText(position==0?"位置":city_area[position]);
				}
				refresh();
				break;
			case R.id.tv_sift_sort:
				siftExtra.sort = String.valueOf(position+1);
				tv_sift_sort.setText(sortTitle[position]);
				refresh();
				break;
			default:
				{
					//筛选页中的列表选择
					Fragment fragment = getFragmentManager().findFragmentByTag("SIFT");
					if (fragment instanceof SiftFragment) {
						((SiftFragment) fragment).setCheckedNum(viewId, position, contents);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onPriceChange(String price, String title) {
		if (!price.equals(siftExtra.price)) {
			tv_sift_price.setText(title.replace("￥", "").replace("不限", ""));
			siftExtra.price = price;
			refresh();
		}
	}

	@Override
	public void onSift(Sift sift, boolean isChecked) {
		// Replaces the whole filter with the fragment's object, so every request field now comes
		// from it.
		siftExtra = sift;
		refresh();
	}

	/**
	 * While the list is dragged or flung, ll_sift slides down by its own height; once scrolling
	 * stops it slides back after an 800 ms delay, each move taking 200 ms. fillAfter keeps it in
	 * its end position between moves.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			//停止时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				TranslateAnimation animationBottomIn = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
					animationBottomIn.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
					animationBottomIn.setDuration(200);
					animationBottomIn.setStartOffset(800);
					animationBottomIn.setFillAfter(true);//保持动画结束时的状态
					ll_sift.startAnimation(animationBottomIn);
				break;
			//触摸滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			//滑翔时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				TranslateAnimation animationBottomOut = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
					animationBottomOut.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
					animationBottomOut.setDuration(200);
					animationBottomOut.setFillAfter(true);//保持动画结束时的状态
					ll_sift.startAnimation(animationBottomOut);
				break;
			}
		}
		/**
		 * firstVisibleItem:当前能看见的第一个列表项ID（从0开始）
		 * visibleItemCount：当前能看见的列表项个数（小半个也算）
		 * totalItemCount：列表项共数
		*/
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {}
	};
	
	MapbarLocationManager.SolvivoLocationListener mapbarListener = new MapbarLocationManager.SolvivoLocationListener() {
		@Override
		public void locationSuccess(LocationInfo mLocationInfo) {
			// Stored before refreshAfterLocation reads coordinates and city from it.
			locationInfo = mLocationInfo;
			refreshAfterLocation();
		}
		@Override
		public void locationError() {
			// A failed fix shows the retry page; tapping it asks for a location again.
			onLoadError();
		}
	};
	
	XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener(){
		@Override
		public void onRefresh() {
			// Pull-to-refresh starts again from page 0, getting a new location first in near mode.
			if(FROM_NEAR.equals(from)){
				startLocation();
			}else{
				refresh();
			}
		}		
		@Override
		public void onLoadMore() {
			// Loads the page in PAGE_INDEX, which the last page raised when more rows remained.
			new FetchDataAsyncTask().execute();
			Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "滑动,"+ 1);
		}
	};
	/**
	 * Builds the search parameters from siftExtra on a background thread and asks HttpApi for one
	 * page of houseinfo rows; any exception yields a null result, which onPostExecute treats as a
	 * network failure.
	 */
	private final class FetchDataAsyncTask extends AsyncTask<String, Void, QueryResult<HouseList>>{
		
		@Override
		protected void onPreExecute() {
			// The full-page spinner is shown only for page 0 before any success; later loads rely
			// on the list's own indicators.
			if(isFirst && PAGE_INDEX==0){
				onPreLoading();
			}
		}

		@Override
		protected QueryResult<HouseList> doInBackground(String... params) {
			QueryResult<HouseList> queryResult = null;
			if(!isCancelled()){
				try {
					HashMap<String, String> pars = new HashMap<String, String>();	
					if(!Common.isNullOrEmpty(pushTaskId)){
						pars.put("flag", "2");
						pars.put("tsid", pushTaskId);
					}
					if(mApp.getUserInfo() != null)
						pars.put("uid", mApp.getUserInfo().result);
					pars.put("type", siftExtra.type);
					pars.put("tag", siftExtra.tag);
					pars.put("intime", siftExtra.inTime);
					pars.put("outtime", siftExtra.outTime);
					pars.put("mannum", siftExtra.manNum);
					pars.put("mtag", siftExtra.tese);
					pars.put("htype", siftExtra.leixing);
					pars.put("rctype", siftExtra.rctype);
					pars.put("rtype", siftExtra.rtype);
					pars.put("roomtype", siftExtra.roomType);
					pars.put("price", siftExtra.price);
					pars.put("bednum", siftExtra.bedNum);
					pars.put("roomnum", siftExtra.roomNum);
					pars.put("bathnum", siftExtra.bathNum);					
					// point1 normally carries "lat,lng"; for type "3" the put below replaces it
					// with the latitude and adds the longitude as point2.
					pars.put("point1", siftExtra.point);
					pars.put("iscity", siftExtra.iscity);
					if("3".equals(siftExtra.type)){
						pars.put("point1", siftExtra.point1);
						pars.put("point2", siftExtra.point2);
					}
					pars.put("sort", siftExtra.sort);
					pars.put("distance", siftExtra.distance);
					pars.put("isshan", siftExtra.IsShanding);
					pars.put("isphoto", siftExtra.IsShipai);
					pars.put("isapprove", siftExtra.IsYanzhen);
					pars.put("isktiao", siftExtra.IsKongtiao);
					pars.put("isbath", siftExtra.IsLinyu);
					pars.put("iswifi", siftExtra.IsWifi);
					pars.put("promotype", siftExtra.promotype);
					pars.put("path", siftExtra.path);
					pars.put("city", siftExtra.city);
					pars.put("ishui", siftExtra.promotetype);
					pars.put("islongrent", siftExtra.islongrent);
					pars.put("isboutique", siftExtra.isboutique);
					pars.put("promotype", siftExtra.promotype);
					pars.put("housetype", siftExtra.housetype);
					pars.put("page", String.valueOf(PAGE_INDEX));
					// With 45 rows in all, pages 0 and 1 bring arrayList to 40 and PAGE_INDEX to
					// 2, and page 2 brings it to 45, which turns load-more off.
					pars.put("pagesize", "20");//每页多少条数据
					pars.put("messagename", "so");
					queryResult = HttpApi.getQueryResultByPullXml(pars, "houseinfo", HouseList.class);
				} catch (Exception e) {e.printStackTrace();}
			}
			return queryResult;			
		}

		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			if(!isCancelled()){
				if (result!=null) {
					qr = result;
					if ("1".equals(qr.result)) {
						isFirst = false;
						listView.setVisibility(View.VISIBLE);
						// A missing rowscount counts as 0, which also turns load-more off below.
						int allCount = Common.isNullOrEmpty(qr.rowscount) ? 0 : Integer.parseInt(qr.rowscount);
						if(qr.getList() != null && qr.getList().size()>0){
							onLoadSuccess();
							if (!Common.isNullOrEmpty(qr.rowscount)) {
								if (PAGE_INDEX==0) {
									// Page 0 replaces old rows, which keeps a refreshed search
									// from mixing with the previous one.
									arrayList.clear();
								}
								arrayList.addAll(qr.getList());
								// qr's list is pointed at all loaded rows, not just this page, for
								// the map screen.
								qr.setList(arrayList);
							}
						}else if(allCount == 0){
							if(PAGE_INDEX==0){
								//没有房源数据
								onLoadEmpty("暂无相关房源数据", 0);
								listView.setVisibility(View.GONE);
							}
						}
						//allCount>arrayList.size(),非最后一页
						if (allCount > arrayList.size()) {
							PAGE_INDEX++;
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						//未指定城市时，使用接口返回的城市和区域
						if (siftExtra != null && Common.isNullOrEmpty(siftExtra.city) && !Common.isNullOrEmpty(result.qcity)) {
							siftExtra.city = result.qcity.replace("市", "");
							siftExtra.tag = result.qdistrict;
							getDistrict();
						}
					}else {
						Common.createCustomToast(mContext, result.message);
					}
				}else {
					if(isFirst && PAGE_INDEX==0){
						onLoadError();
						Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
						listView.setVisibility(View.GONE);
					}else{
						Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
					}
					
				}
				// Both list indicators stop whatever the outcome, then online states are requested
				// for the current rows.
				listView.stopRefresh();
				listView.stopLoadMore();
				//请求异步请求在线状态的接口
				new GetOnlineAsyncTask().execute();
			}
		}
	}

	/**
	 * 在线状态
	 * */
	private final class GetOnlineAsyncTask extends AsyncTask<Void, Void, Prompt> {
		/**
		 * Copy of arrayList taken when the task is built on the UI thread, so the background loop
		 * and the index match in onPostExecute use one fixed list; the rows themselves are shared,
		 * so updates show in the adapter.
		 */
		private final ArrayList<HouseList> houses = new ArrayList<HouseList>(arrayList);

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt pt = null;
			try {
				HashMap<String, String> pars = new HashMap<String, String>();
				String username = "";
				//拼接房东用户名，以逗号分隔
				if(houses.size()>0){
					for(int i=0;i<houses.size();i++){
						HouseList h = houses.get(i);
						if(i==houses.size()-1)
							username += "y:"+h.userid;
						else
							username += "y:"+h.userid+",";
					}
				}
				
				pars.put("messagename", "OnLine");
				pars.put("username", username);
				pt = HttpApi.getBeanByPullXml(pars, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return pt;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (result != null) {
				//服务端返回的字符串
				String[] strArray = result.result.split(",");
				//长度和列表一致时，逐个赋值服务端返回的在线状态
				if(strArray.length == houses.size()){
					for (int i=0; i < houses.size(); i++) {
						HouseList hl = houses.get(i);
						hl.onlinestate = strArray[i];
					}
				}
			}
			adapter.notifyDataSetChanged();
			// PAGE_INDEX is still 0 here only when the first page held every row or the fetch
			// failed, since a page with more rows left raises it.
			if(PAGE_INDEX==0)
				listView.setSelection(0);//回到顶部
		}

	}
	
	/**
	 * Toggles a house's favourite state: values[0] is the row position as a string, the row is
	 * read from arrayList, and type "0" removes while type "1" adds, based on the row's state
	 * before the call. Callers start it only with a logged-in user.
	 */
	private final class HouseStoreAsyncTask extends AsyncTask<String, Void, Object> {
		private HouseList house;
		private int position;
		@Override
		protected Object doInBackground(String... values) {
			Object result = null;
			position = Integer.parseInt(values[0]);
			house = arrayList.get(position);
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				params.put("messagename", "fv");
				params.put("houseid", house.houseid);
				params.put("uid", mApp.getUserInfo().result);
				if("1".equals(house.isfavourite))
					params.put("type", "0");
				else
					params.put("type", "1");
				result = HttpApi.getString(params);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result instanceof String) {
				String str = (String) result;
				// Reads the result tag from the response text; "1" means the server accepted the
				// toggle.
				String u = Common.getRegText(str, "result");

				if ("1".equals(u)) {
					// On success the local state is flipped to match, so no reload is needed.
					if("1".equals(house.isfavourite)){
						house.isfavourite = "0";
						Common.createCustomToast(mContext, "取消收藏成功");
					}else{
						house.isfavourite = "1";
						Common.createCustomToast(mContext, "收藏成功");
					}
					adapter.notifyDataSetChanged();
				} else {
					if("1".equals(house.isfavourite))
						Common.createCustomToast(mContext, "取消收藏失败");
					else
						Common.createCustomToast(mContext, "收藏失败");
				}
			} else
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
		}

	}
	
	/**
	 * Reads arrayList directly, so rows appear after notifyDataSetChanged; the item id is just the
	 * position.
	 */
	private class HouseListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return arrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New views get a ViewHolder stored in their tag; recycled views reuse it, so every
			// field below must be set or hidden on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.house_search_item, null);
				holder = new ViewHolder();
				holder.iv_imageicon = (ImageView) convertView.findViewById(R.id.iv_house_img);
				holder.iv_favor=(ImageView) convertView.findViewById(R.id.iv_favor);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_room_num=(TextView) convertView.findViewById(R.id.tv_room_num);
				holder.tv_socre=(TextView) convertView.findViewById(R.id.tv_socre);
				holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_promote=(TextView) convertView.findViewById(R.id.tv_promote);
				holder.tv_before_price=(TextView) convertView.findViewById(R.id.tv_before_price);
				holder.ll_promote=(View) convertView.findViewById(R.id.ll_promote);
				holder.tv_approve=(TextView) convertView.findViewById(R.id.tv_approve);
				holder.tv_shanding=(TextView) convertView.findViewById(R.id.tv_shanding);
				holder.tv_realshot=(TextView) convertView.findViewById(R.id.tv_realshot);
				holder.tv_have_house=(TextView) convertView.findViewById(R.id.tv_have_house);
				holder.tv_long_rent=(TextView) convertView.findViewById(R.id.tv_long_rent);
				holder.hsv_desc=(View)convertView.findViewById(R.id.hsv_desc);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HouseList house = arrayList.get(position);
			UtilLog.i("info", ""+house);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(house.pics, 720, 480), holder.iv_imageicon,R.drawable.a_image_big);
			if ("1".equals(house.isfavourite)) {
				holder.iv_favor.setImageResource(R.drawable.favorite_list_s);
			}else {
				holder.iv_favor.setImageResource(R.drawable.favorite_list_n);
			}
			holder.tv_title.setText(house.housetitle);
			holder.tv_price.setText(house.lastprice);
			holder.tv_address.setText(house.area);
			if (!Common.isNullOrEmpty(house.rooms))
				holder.tv_room_num.setText(house.rooms.replace("0卫", ""));//去掉0卫
			if (!Common.isNullOrEmpty(house.xingji)) {
				holder.tv_socre.setText(house.xingji+"分");
			}
						
			//附近模式且有坐标时显示距离
			if (FROM_NEAR.equals(from)&&!Common.isNullOrEmpty(siftExtra.point)&&!Common.isNullOrEmpty(house.point)) {
				holder.tv_distance.setVisibility(View.VISIBLE);
 				holder.tv_distance.setText(house.distance+"km");
			}else {
				holder.tv_distance.setVisibility(View.GONE);
			}
			//促销：有折扣时显示折扣和原价，否则显示促销文字（月租、周租除外）
			if (!Common.isNullOrEmpty(house.zhekou)) {
				holder.tv_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText(house.zhekou);
				holder.tv_before_price.setVisibility(View.VISIBLE);
				holder.tv_before_price.setText("￥"+house.dayprice);
				holder.tv_before_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				holder.ll_promote.setVisibility(View.VISIBLE);
			}else if (!(Common.isNullOrEmpty(house.promotiontext)||Common.isNullOrEmpty(house.promotionprice))&&!(house.promotiontext.startsWith("月租")||house.promotiontext.startsWith("周租"))) {
				holder.tv_promote.setVisibility(View.VISIBLE);
				holder.tv_promote.setText(house.promotiontext);
				holder.tv_before_price.setVisibility(View.GONE);
			}else {
				holder.tv_promote.setVisibility(View.GONE);
				holder.tv_before_price.setVisibility(View.GONE);
			}
			// VISIBLE is 0 and GONE is 8, so AND gives 0 (shown) if either part is visible and 8
			// only when both are gone: 0 & 8 = 0.
			holder.ll_promote.setVisibility(holder.tv_promote.getVisibility()&holder.tv_before_price.getVisibility());
			
			if ("1".equals(house.freezestate)) {
				holder.tv_have_house.setVisibility(View.VISIBLE);
			}else {
				 holder.tv_have_house.setVisibility(View.GONE);
			}
			// The null check is already covered by "1".equals.
			if (house.isapprove!=null&&"1".equals(house.isapprove)) {
				holder.tv_approve.setVisibility(View.VISIBLE);
			}else {
				holder.tv_approve.setVisibility(View.GONE);
			}
			if (house.isshanding.equals("1"))
				holder.tv_shanding.setVisibility(View.VISIBLE);
			else {
				holder.tv_shanding.setVisibility(View.GONE);
			}
			if ("1".equals(house.isphoto)&&!"0".equals(house.isphoto140)) {
				holder.tv_realshot.setVisibility(View.VISIBLE);
			}else {
				holder.tv_realshot.setVisibility(View.GONE);
			}
			//自己算周、月的日均价，转int比较
			int dayprice=0,weekprice=0,monthprice=0;
			if (!Common.isNullOrEmpty(house.dayprice))
				dayprice=Integer.parseInt(house.dayprice);
			if (!Common.isNullOrEmpty(house.weekprice))
				weekprice=(int) (Double.parseDouble(house.weekprice)/7+0.5);
			if (!Common.isNullOrEmpty(house.monthprice))
				monthprice=(int) (Double.parseDouble(house.monthprice)/30+0.5);
			if ((weekprice<dayprice&&weekprice>0)||(monthprice<dayprice&&monthprice>0))
			{
				holder.tv_long_rent.setVisibility(View.VISIBLE);
			}else {
				holder.tv_long_rent.setVisibility(View.GONE);
			}
			//所有标签都隐藏时整块隐藏
			holder.hsv_desc.setVisibility(holder.tv_have_house.getVisibility()&holder.tv_approve.getVisibility()&holder.tv_shanding.getVisibility()&holder.tv_realshot.getVisibility()&holder.tv_long_rent.getVisibility());
			
			// Listeners are set again on each bind so they use this row's position. Without a
			// login the user is sent to login, and that result reloads the list.
			holder.iv_favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mApp.getUserInfo()==null){
						Common.createCustomToast(mContext, "请登录后查看");
						startActivityForResultAndAnima(new Intent(mContext,LoginActivity.class), REQUEST_CONFIG);
					}else{
						new HouseStoreAsyncTask().execute(String.valueOf(position));
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, HouseDetailActivity.class);
					// Remembered so the favourite state returned from detail lands on this row.
					mHouse = arrayList.get(position);
					intent.putExtra("houseid", mHouse.houseid);
					if(siftExtra!=null){
						intent.putExtra("intime", siftExtra.inTime);
						intent.putExtra("outtime", siftExtra.outTime);
					}
					if(!Common.isNullOrEmpty(pushTaskId)){
						intent.putExtra("tsid", pushTaskId);
					}
					startActivityForResult(intent, CITY_REQUEST_CODE);
					Analytics.trackEvent(AnalyticsConstant.HOUSELIST, "点击", "列表确定," + 1);
				}
			});
			return convertView;
		}
		public class ViewHolder{
			public ImageView iv_imageicon,iv_favor;
			public TextView tv_title,tv_price,tv_address,tv_room_num,tv_socre,tv_distance,tv_promote,tv_before_price,tv_approve,tv_shanding,tv_realshot,tv_have_house,tv_long_rent;
			public View ll_promote,hsv_desc;
		}
	}

	/**
	 * Requests filter options for the city with 市 added, or with a null city when none is set;
	 * housetype and tagname change only on result "1", and until then the filter bar keeps
	 * fetching again.
	 */
	class GetScreenConditionTask extends AsyncTask<Void, Integer, ScreenCondition>{

		@Override
		protected ScreenCondition doInBackground(Void... params) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("messagename", "sx");
			hashMap.put("qcity", Common.isNullOrEmpty(siftExtra.city) ? null : siftExtra.city + "市");
			ScreenCondition screenCondition = null;
			try {
				screenCondition = HttpApi.getBeanByPullXml(hashMap, ScreenCondition.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return screenCondition;
		}

		@Override
		protected void onPostExecute(ScreenCondition result) {
			if (result != null&&"1".equals(result.result)) {
				housetype = result.housetype;
				tagname = result.tagname;
			}
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * Fetches the area list for siftExtra.city; on result "1" with at least one area it saves the
	 * areas to the DB with the current time as their update time under parentID, then rebuilds
	 * city_area.
	 */
	private final class DistrictAsyncTask extends AsyncTask<String, Void, QueryResult<City_Area>>{
		
		@Override
		protected QueryResult<City_Area> doInBackground(String... params) {
			QueryResult<City_Area> qr = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "CityAreaList");
				map.put("city", siftExtra.city);
				qr = HttpApi.getQueryResultByPullXml(map, "arealist",City_Area.class);			
			} catch (Exception e) {e.printStackTrace();}
			
			return qr;
		}

		@Override
		protected void onPostExecute(QueryResult<City_Area> result) {
			if(result!=null && "1".equals(result.result)){
				ArrayList<City_Area> list = result.getList();
				//保存数据库
				SimpleDateFormat f=new SimpleDateFormat("yyyy/MM/dd HH:mm");
	        	// This time is what getDistrict later parses to decide whether the stored areas
	        	// are 24 hours old.
	        	String UpdateTime=f.format(new Date());
	        	if(list!=null && list.size()>0){
	        		mDB.updateLoc(UpdateTime, siftExtra.city, parentID, list);	        		
	        		List2Array_City(list);
	        	}
			}
		
			super.onPostExecute(result);
		}
	}
}
