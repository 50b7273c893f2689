/*
 * Home recommendation screen: a list whose scrolling header holds an ad carousel, a fixed city
 * grid and shortcut buttons, filled by three background loads started together in onCreate and
 * again on refresh. The ad task fills the shared adPagerList and starts the auto-advance loop, in
 * which the runnable and pageChangeListener keep re-posting each other through the shared current
 * index. The recommendation task runs at once when a city is already known; otherwise it runs from
 * the location callback. It splits results by zttype into selist, shown in the list, and fdlist,
 * built once into a horizontal footer. isFirst decides between the progress page and toasts and
 * keeps the footer from being added twice.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.Adpager;
import com.solvivo.travel.entity.CityItem;
import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.Recommend;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.location.LocationInfo;
import com.solvivo.travel.location.MapbarLocationManager;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.SystemBarTintManager;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.util.Utils;
import com.solvivo.travel.view.XListView;
import com.calderel.zxchat.widget.YtxHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

//推荐广告页
public class RecommendActivity extends BaseActivity implements 
					XListView.IXListViewListener{
	private static final String TAG = "RecommendActivity";
	/**
	 * Milliseconds between automatic ad carousel advances; also the wait restarted after every
	 * page selection.
	 */
	private static final int TIME_SPACE = 2500;
	private TextView tv_search;
	private TextView btn_scan;
	private TextView tv_near_house;
	private TextView tv_long_rent;
	private TextView tv_discount_house;
	private TextView tv_favorite_house;
	private XListView lv_recommend;
	private YtxHorizontalScrollView ytxscroll;
	private View headerView;
	private ViewPager ad_window;
	private LinearLayout ll_dots;
	private GridView gv_cities;
	private RecommendAdapter adapter;
	private AdPagerAdapter ad_adapter;
	/**
	 * Time of the previous back press, compared in onBackPressed against a 1000 ms window.
	 */
	private long lastTime;
	/**
	 * Every item from the latest non-empty recommendation result, before it is split into fdlist
	 * and selist.
	 */
	public ArrayList<Recommend> arrayList;
	/**
	 * Items whose zttype is "3"; only used to build footer cards through addfd.
	 */
	public ArrayList<Recommend> fdlist;
	/**
	 * Every item whose zttype is not "3"; backs RecommendAdapter, and list click positions index
	 * into it.
	 */
	public ArrayList<Recommend> selist;
	public ArrayList<Adpager> adPagerList;
	public ArrayList<CityItem> cities;
	private LinearLayout bottomLayout;
	private View progress_page;
	private TextView tv_progress;
	private ProgressBar pb_progress;
	private View header_bg;
	/**
	 * City used by the long-rent and discount shortcuts when no located city exists;
	 * DefaultCityTask replaces it, from the server or from the saved copy.
	 */
	private String hotCity = "北京";
	/**
	 * Stays true until the first non-empty recommendation result; until then the progress page is
	 * shown and failures show the error page instead of a toast.
	 */
	private boolean isFirst = true;
	/**
	 * Absolute ad pager index, shared by the auto-advance runnable and pageChangeListener; starts
	 * near 100000 so the virtual pager can scroll both ways.
	 */
	private int current = 0;
	private Handler handler = new Handler();
	private View fd;
	/**
	 * Full screen width; the gallery pages in the list use it for their view height.
	 */
	private int screenWidth;
	/**
	 * Image request size: width is capped at 640 px and height is two thirds of it.
	 */
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initView();
		registListener();
		arrayList = new ArrayList<Recommend>();
		fdlist = new ArrayList<Recommend>();
		selist = new ArrayList<Recommend>();
		adPagerList = new ArrayList<Adpager>();
		ad_adapter = new AdPagerAdapter(adPagerList);
		ad_window.setAdapter(ad_adapter);
		adapter = new RecommendAdapter();
		// Pull-to-refresh stays off until the first successful list load turns it on in
		// RecommendListTask.
		lv_recommend.setPullRefreshEnable(false);
		lv_recommend.setPullLoadEnable(false);
		lv_recommend.setAdapter(adapter);
		lv_recommend.setOnScrollListener(onScrollListener);
		// Must run before CityAdapter is attached, because that adapter reads cities for its count
		// and rows.
		initCities();
		gv_cities.setAdapter(new CityAdapter());
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px screen gives width 640 and height 426 (integer 1280/3); a 480 px
		// screen gives 480 and 320.
		width = screenWidth <= 640 ? screenWidth : 640;
		height = width * 2 / 3;
		Analytics.showPageView(AnalyticsConstant.RECOMMEND);
		// The ad and hot-city loads run independently; the list load either starts now or waits
		// for a location fix.
		new AdPagerListTask().execute();
		new DefaultCityTask().execute();
		GetLocations();
	}
	
	//初始化城市列表
	private void initCities(){
		cities = new ArrayList<CityItem>();
		cities.add(new CityItem("北京", "人文北京",R.drawable.city_beijing1));
		cities.add(new CityItem("上海", "魔都上海",R.drawable.city_shanghai1));
		cities.add(new CityItem("三亚", "海滨三亚",R.drawable.city_sanya1));
		cities.add(new CityItem("广州", "花城广州",R.drawable.city_guangzhou1));
		cities.add(new CityItem("哈尔滨", "冰城哈尔滨",R.drawable.city_haerbin1));
		cities.add(new CityItem("昆明", "春城昆明",R.drawable.city_kunming1));
	}

	private void initView() {
		RelativeLayout header_search = (RelativeLayout) findViewById(R.id.header_search);
		header_bg = findViewById(R.id.header_bg);
		tv_search = (TextView) findViewById(R.id.tv_search);
		btn_scan = (TextView) findViewById(R.id.btn_scan);
		// The header is inflated separately and added as a list header, so header views count in
		// list positions for clicks and scroll alpha.
		headerView = View.inflate(mContext, R.layout.recommend_header, null);
		ad_window = (ViewPager) headerView.findViewById(R.id.ad_window);
		ll_dots = (LinearLayout) headerView.findViewById(R.id.dots);
		gv_cities = (GridView) headerView.findViewById(R.id.gv_cities);
		tv_near_house = (TextView) headerView.findViewById(R.id.tv_near_house);
		tv_long_rent = (TextView) headerView.findViewById(R.id.tv_long_rent);
		tv_discount_house = (TextView) headerView.findViewById(R.id.tv_discount_house);
		tv_favorite_house = (TextView) headerView.findViewById(R.id.tv_favorite_house);
		progress_page = headerView.findViewById(R.id.progress);
		tv_progress = (TextView) progress_page.findViewById(R.id.tv_progress);
		pb_progress = (ProgressBar) progress_page.findViewById(R.id.pb_progress);
		progress_page.setBackgroundResource(R.color.background);
		lv_recommend = (XListView) findViewById(R.id.lv_recommend);
		lv_recommend.addHeaderView(headerView);
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg_header);
		// The status bar tint starts fully transparent; scrolling controls only header_bg's alpha.
		tintManager.setStatusBarAlpha(0.0F);
		// The search header is made taller by the top inset the tint manager reports, so its
		// height includes the status bar area.
		int top = tintManager.getConfig().getPixelInsetTop(false);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header_search.getLayoutParams();
		layoutParams.height = layoutParams.height + top;
		header_search.setLayoutParams(layoutParams);
		// The footer is inflated here but added to the list only after the first successful load,
		// once its cards exist.
		fd = View.inflate(mContext, R.layout.start_fangdong_item, null);
		ytxscroll = (YtxHorizontalScrollView) fd.findViewById(R.id.hl_main_fangdong);
	}

	private void registListener() {
		tv_search.setOnClickListener(this);
		btn_scan.setOnClickListener(this);
		tv_near_house.setOnClickListener(this);
		tv_long_rent.setOnClickListener(this);
		tv_discount_house.setOnClickListener(this);
		tv_favorite_house.setOnClickListener(this);
		progress_page.setOnClickListener(this);
		//注册刷新监听
		lv_recommend.setXListViewListener(this);
		//列表项单击监听
		lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header views; with one header, a tap at position 1 maps to
				// selist index 0. The range check drops taps on headers and footers.
				position = position - lv_recommend.getHeaderViewsCount();
				if (0 <= position && position < selist.size()) {
					final Recommend recommend = selist.get(position);
					// zttype "1" opens the picture list, "2" the house detail, and any other value
					// the info page by ztid.
					if ("1".equals(recommend.zttype)) {
						Intent intent = new Intent();
						Analytics.trackEvent(AnalyticsConstant.RECOMMEND, "点击", "专题图片,1");
						intent.setClass(getParent(), PictureActivity.class);
						intent.putExtra("keyword", recommend.ztkeyword);
						intent.putExtra("title", recommend.ztname);
						intent.putExtra("tsid", recommend.ztid);
						startActivityForAnima(intent);
					} else if ("2".equals(recommend.zttype)) {
						Analytics.trackEvent(AnalyticsConstant.RECOMMEND, "点击", "房源图片,1");
						Intent intent = new Intent();
						UtilLog.i(TAG,"housedetail");
						intent.setClass(getParent(),HouseDetailActivity.class);
						intent.putExtra("houseid", recommend.ztid);
						startActivityForAnima(intent);
					} else {
						startActivityForAnima(new Intent(mContext, MyInfoActivity.class).putExtra("Id", recommend.ztid));
					}
				}
			}
		});
	}
	
	//listview滚动监听
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			float alpha;
			// Once the first visible row is past the headers, the header background is fully
			// opaque.
			if(firstVisibleItem >= lv_recommend.getHeaderViewsCount()){
				alpha = 1.0f;
			}else{
				int[] location1 = new int[2];
				int[] location2 = new int[2];
				// y is the top row's offset from the list's top edge; it becomes negative as the
				// header scrolls up.
				view.getChildAt(0).getLocationOnScreen(location1);
				view.getLocationOnScreen(location2);
				float height = ad_window.getMeasuredHeight();
				int y = location1[1] - location2[1];
				UtilLog.e("onScroll", "滑动距离:"+y);
				// Example: with an ad height of 400, y = -100 gives alpha 0.25 and y = -600 is
				// capped at 1.0; a positive y gives 0.
				if(y > 0){
					alpha = 0;
				}else{
					alpha = Math.abs(y) / height;
					alpha = alpha > 1.0f ? 1.0f : alpha;
				}
				tv_search.getLocationOnScreen(location1);
				tv_search.setVisibility(View.VISIBLE);
			}
			header_bg.setAlpha(alpha);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		header_bg.getAlpha();
	}

	@Override
	protected void onDestroy() {
		// Pending carousel advances are removed so the runnable no longer moves the pager after
		// destroy.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	//按钮单击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
			Intent intent = new Intent(mContext, MainMapActivity.class);
			intent.putExtra("from", "RecommendActivity");
			startActivityForAnima(intent);
			break;
		case R.id.tv_search:
			startActivityForAnima(new Intent(mContext, SearchCityActivity.class));
			break;
		case R.id.tv_long_rent:
			//周租月租
			Analytics.trackEvent(AnalyticsConstant.RECOMMEND, "点击", "周租月租,1");
			Sift sift2 = new Sift();
			sift2.type = "1";
			sift2.islongrent = "1";
			sift2.taginfo = "周租月租";
			// The located city comes first; if it is empty, the server-provided hotCity is used.
			sift2.city = Common.isNullOrEmpty(UtilsVar.LOCATION_CITY) ? hotCity : UtilsVar.LOCATION_CITY;
			startActivity(new Intent(mContext, HouseSearchActivity.class).putExtra("SIFT", sift2));
			break;
		case R.id.tv_near_house:// 直接去房型列表页 不作区域和板块的判断.
			Sift sift = new Sift();
			sift.type = "2";
			sift.sort = "7";
			sift.distance = "3.0";
			// Unlike the other shortcuts, the fallback here is UtilsVar.CITY, not hotCity.
			sift.city = Common.isNullOrEmpty(UtilsVar.LOCATION_CITY) ? UtilsVar.CITY : UtilsVar.LOCATION_CITY;
			startActivityForAnima(new Intent(this, HouseSearchActivity.class).putExtra("SIFT", sift).putExtra("from", "near"));
			break;
		case R.id.tv_discount_house:
			//活动优惠
			Sift sift3 = new Sift();
			sift3.type = "1";
			sift3.promotetype = "1";
			sift3.taginfo = "活动优惠";
			sift3.city = Common.isNullOrEmpty(UtilsVar.LOCATION_CITY) ? hotCity : UtilsVar.LOCATION_CITY;
			startActivity(new Intent(mContext, HouseSearchActivity.class).putExtra("SIFT", sift3));
			break;
		case R.id.tv_favorite_house:
			//我关注的房
			if(mApp.getUserInfo() != null){
				startActivityForAnima(new Intent(mContext, HouseListActivity.class).putExtra("type", "7"));
			}else{
				Common.createCustomToast(mContext, "请登录后查看");
				startActivityForAnima(new Intent(mContext, LoginActivity.class));
			}
			break;
		}
		// Every click, matched or not, is also passed to the base class handler after the switch.
		super.onClick(v);
	}

	/**
	 * 地图定位监听
	 */
	MapbarLocationManager.SolvivoLocationListener mapbarListener = new MapbarLocationManager.SolvivoLocationListener() {
		@Override
		public void locationSuccess(LocationInfo mLocationInfo) {
			// The fix is stored in the global UtilsVar fields that RecommendListTask reads for its
			// city and point1 parameters.
			locationInfo = mLocationInfo;
			UtilsVar.LOCATION_CITY = locationInfo.getCity();
			UtilsVar.LatLng = locationInfo.getLatitude() + "," + locationInfo.getLongitude();
			UtilsVar.Location_address = locationInfo.getLocationDesc();
			new RecommendListTask().execute();
		}
		@Override
		public void locationError() {
			//定位失败，使用默认城市
			UtilsVar.CITY = "北京";
			new RecommendListTask().execute();
		}
	};
	private MapbarLocationManager locationManager;
	private LocationInfo locationInfo;
	private void GetLocations() {
		// Location is requested only while no located city is stored; later calls load the list at
		// once.
		if (Common.isNullOrEmpty(UtilsVar.LOCATION_CITY)) {
			locationManager = mApp.getLocationManager();
			locationManager.setSolvivoLocationListener(mapbarListener);
			locationManager.startLocation();
			// On the first load the progress page covers the wait for a location fix as well as
			// the request.
			if (isFirst) {
				onPreLoading();
			}
		} else {
			new RecommendListTask().execute();
		}
	}
	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// Auto-advance stops here; AdPagerListTask posts the runnable again when it finishes,
		// whatever the result.
		handler.removeCallbacks(runnable);
		new AdPagerListTask().execute();
		new DefaultCityTask().execute();
		GetLocations();
	}
	/**
	 * 上推加载更多 
	 */
	public void onLoadMore() {}
	
	//返回键
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Example: presses at 5000 ms and 5600 ms are 600 ms apart, so the exit broadcast is sent;
		// a gap of 1000 ms or more only records the time and toasts.
		if (currentTime - lastTime < 1000) {
			sendBroadcast(new Intent("com.solvivo.travel.intent.action.EXIT_APP"));
		} else {
			lastTime = currentTime;
			Common.createCustomToast(mContext, "再按一次返回退出");
		}
	}

	@Override
	public void onPreLoading() {
		// The progress page sits inside the list header; it is not clickable while loading.
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}
	@Override
	public void onLoadSuccess() {
		progress_page.setVisibility(View.GONE);
		progress_page.setClickable(false);
	}
	@Override
	protected void onLoadError() {
		// Only the error state makes the page clickable, showing the retry text in place of the
		// spinner.
		progress_page.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.VISIBLE);
		tv_progress.setText("加载失败，请点击页面重试");
		progress_page.setClickable(true);
	}
	@Override
	protected void onClickLoadError() {
		// A retry reloads everything: ads, hot city and the location/list chain.
		onRefresh();
		super.onClickLoadError();
	}

	/**
	 * 添加房东的方法
	 */
	private void addfd(final Recommend info) {
		// Builds one footer card per item: image from ztaddress, name, city and keyword text. A
		// tap opens the info page by ztid. Cards are appended to the horizontal scroll inside fd.
		View fdview = LayoutInflater.from(mContext).inflate(R.layout.recommend_landlord, null);
		ImageView iv_photo = (ImageView) fdview.findViewById(R.id.iv_photo);
		LoaderImageExpandUtil.displayImage(info.ztaddress, iv_photo);//显示房东头像
		TextView textView = (TextView) fdview.findViewById(R.id.tv_name);
		textView.setText(info.ztname);
		TextView tv_landlordcity = (TextView) fdview.findViewById(R.id.tv_landlordcity);
		tv_landlordcity.setText(info.city);
		TextView tv_word = (TextView) fdview.findViewById(R.id.tv_word);
		tv_word.setText(info.ztkeyword);
		fdview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyInfoActivity.class).putExtra("Id", info.ztid));
			}
		});
		ytxscroll.addChildView(fdview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private class RecommendListTask extends AsyncTask<Void, Void, ArrayList<Recommend>> {
		@Override
		protected void onPreExecute() {
			// Later refreshes show no progress page; the list's own refresh header shows progress
			// instead.
			if (isFirst) {
				onPreLoading();
			}
		}
		@Override
		protected ArrayList<Recommend> doInBackground(Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "tjztnew");
			// Located city first, then UtilsVar.CITY; point1 is the stored "lat,lng" string.
			String city = UtilsVar.LOCATION_CITY;
			if(Common.isNullOrEmpty(city)){
				city = UtilsVar.CITY;
			}
			param.put("city", city);
			param.put("point1", UtilsVar.LatLng);
			ArrayList<Recommend> listByPullXml = null;
			// Any request or parse failure leaves null, which onPostExecute treats as a failed
			// load.
			try {
				listByPullXml = HttpApi.getListByPullXml(param, "ztinfo", Recommend.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listByPullXml;
		}
		@Override
		protected void onPostExecute(ArrayList<Recommend> result) {
			// Results that arrive after the activity finishes or the task is cancelled are dropped
			// and take the failure branch.
			if (isFinishing() || isCancelled()) {
				result = null;
			}
			// An empty list counts as a failure, the same as null.
			if (result != null && result.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
				lv_recommend.setRefreshTime(sdf.format(new Date()));
				arrayList.clear();
				arrayList.addAll(result);
				fdlist.clear();
				selist.clear();
				if (arrayList.size() > 0) {
					// Items are split by zttype: "3" goes to fdlist and everything else to selist,
					// keeping server order in each.
					for (int i = 0; i < arrayList.size(); i++) {
						if ("3".equals(arrayList.get(i).zttype)) {
							fdlist.add(arrayList.get(i));
						} else {
							selist.add(arrayList.get(i));
						}
					}
				}
				// The adapter is notified only after the split, because it reads selist.
				adapter.notifyDataSetChanged();
				lv_recommend.setPullRefreshEnable(true);
				// Footer cards are built and the footer is added only on the first success; later
				// refreshes refill fdlist without rebuilding the cards.
				if (isFirst) {
					for (int i = 0; i < fdlist.size(); i++) {
						Recommend info = fdlist.get(i);
						addfd(info);
					}
					lv_recommend.addFooterView(fd);
				}
				onLoadSuccess();
				isFirst = false;
			} else {
				// A first-load failure shows the clickable error page; later failures keep the old
				// list and toast.
				if (isFirst) {
					onLoadError();
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
			// Called on every outcome so the pull-to-refresh header always leaves its refreshing
			// state.
			lv_recommend.stopRefresh();
		}
		@Override
		protected void onCancelled() {
			this.cancel(true);
			super.onCancelled();
		}
	}

	private class RecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two row layouts are recycled separately; getItemViewType maps zttype "1" to 0 and
			// "2" to 1.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			Recommend recommend = selist.get(position);
			return Integer.parseInt(recommend.zttype)-1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Recommend recommend = selist.get(position);
			// The layout is chosen by zttype; since recycling respects the view type, a reused
			// view already has the matching holder fields.
			if (convertView == null) {
				holder = new ViewHolder();
				if("1".equals(recommend.zttype)){
					convertView = View.inflate(mContext, R.layout.recommend_subject, null);
					holder.iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
					holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
					holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
					holder.ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
				}else if("2".equals(recommend.zttype)){
					convertView = View.inflate(mContext, R.layout.recommend_house, null);
					holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
					holder.gtv_title = (TextView) convertView.findViewById(R.id.gtv_title);
					holder.gtv_count = (TextView) convertView.findViewById(R.id.gtv_count);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
					holder.gl_list = (ViewPager) convertView.findViewById(R.id.ga_list);
					holder.ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
				}else{
					convertView = View.inflate(mContext, R.layout.recommend_landlord, null);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The type header shows only on the first item of a run of the same zttype; types
			// 1,1,2 show it at rows 0 and 2 and hide it at row 1.
			if(!"3".equals(recommend.zttype)){
				//与上一项类型相同时隐藏类型标题
				if(position > 0 && recommend.zttype.equals(selist.get(position-1).zttype)){
					holder.ll_type.setVisibility(View.GONE);
				}else if(!recommend.zttype.equals("3")){
					holder.ll_type.setVisibility(View.VISIBLE);
				}
			}
			if ("1".equals(recommend.zttype)) {
				// The image URL is built for the capped width and height computed in onCreate.
				String url = Common.getImgPathC(recommend.ztpics, width,height);
				LoaderImageExpandUtil.displayImage(url, holder.iv_recommend,R.drawable.a_image_big);
				UtilLog.i("recommend",url);
				holder.tv_count.setText(recommend.zthousecount+"套房源");
			} else if ("2".equals(recommend.zttype)) {
				//加载房源
				String[] pics = recommend.ztpics.split(";");
				// A new gallery adapter is set on every bind, so a recycled row always shows this
				// item's pictures from the first page.
				holder.gl_list.setAdapter(new GalleryAdapter(pics, recommend.ztid, mContext));
				holder.gl_list.setCurrentItem(0);
				holder.gl_list.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
					@Override
					public void onPageSelected(int position) {
						Analytics.trackEvent(AnalyticsConstant.RECOMMEND, "滑动", "房源图片,1");
					}
				});
				// The price string is parsed and rounded to a whole number: "199.6" shows as ¥200.
				double price = Double.parseDouble(recommend.zthouseprice);
				holder.tv_price.setText("¥" + Math.round(price));
				holder.gtv_title.setText(recommend.ztname);
				//封装地址信息
				String address = recommend.ztaddress;
				// A non-empty keyword is shown after the address as a distance: address "X" with
				// keyword "2.5" becomes "X  2.5KM".
				if(!Common.isNullOrEmpty(recommend.ztkeyword)){
					address += "  " + recommend.ztkeyword+"KM";
				}
				holder.gtv_count.setText(address);
			}
			return convertView;
		}
		/**
		 * Which fields are set depends on the row type; rows of type "1" use iv_recommend and
		 * tv_count, and rows of type "2" use the gallery, title, price and distance fields.
		 */
		public class ViewHolder {
			public ImageView iv_recommend;
			public LinearLayout ll_type;
			public TextView tv_type;
			public TextView tv_count;
			public TextView gtv_count;
			public TextView gtv_title;
			public TextView tv_title;
			public TextView tv_price;
			public ImageView iv_fav;
			public ViewPager gl_list;
		}
	}
	
	/**
	 * One page per picture path of a single house; every page opens that house's detail screen.
	 */
	private class GalleryAdapter extends PagerAdapter {
		private String[] list;
		private String houseid;
		public GalleryAdapter(String[] list, String houseid ,Context mContext) {
			this.list = list;
			this.houseid = houseid;
		}
		
		@Override
		public int getCount() {
			// A null array gives zero pages.
			return list != null ? list.length : 0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imgView = new ImageView(mContext);
			// The view height is two thirds of the full screen width, while the image is requested
			// at the capped size; on a 1080 px screen a 640x426 image fills a 720 px tall view
			// through FIT_XY.
			imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth*2/3));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(list[position], width,height), imgView, R.drawable.a_image_big);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.trackEvent(AnalyticsConstant.RECOMMEND, "点击", "房源图片,1");
					Intent intent = new Intent();
					UtilLog.i(TAG,"housedetail");
					intent.setClass(getParent(),HouseDetailActivity.class);
					intent.putExtra("houseid", houseid);
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(imgView);
			return imgView;
		}
	}
	
	private class CityAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return cities.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.recommend_city, null);
				holder.iv_city = (ImageView) convertView.findViewById(R.id.iv_city);
				holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_city.setText(cities.get(position).title);
			holder.iv_city.setImageResource(cities.get(position).resId);
			// The listener is set on every bind, so a recycled cell searches the city at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sift sift = new Sift();
					sift.type = "1";
					sift.city = cities.get(position).name;
					startActivityForAnima(new Intent(mContext, HouseSearchActivity.class).putExtra("SIFT", sift));
				}
			});
			return convertView;
		}
		class ViewHolder {
			public ImageView iv_city;
			public TextView tv_city;
		}
	}
	
	/**
	 * 获取默认热门城市
	 */
	private class DefaultCityTask extends AsyncTask<Void, Void, KeyWord>{
		@Override
		protected KeyWord doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "hotcitybydefault");
			KeyWord bean = null;
			try {
				bean = HttpApi.getBeanByPullXml(map, KeyWord.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		@Override
		protected void onPostExecute(KeyWord result) {
			ShareUtils shareUtils = new ShareUtils(mContext);
			// A server answer is stored in shared preferences; without one, the last stored value
			// is used.
			if(result!=null){
				hotCity = result.name;
				shareUtils.setStringForShare("hotCity", "hotCity",hotCity );
			}else{
				hotCity = shareUtils.getStringForShare("hotCity", "hotCity");
			}
			// If neither source has a value, the built-in default city is used.
			if(Common.isNullOrEmpty(hotCity)){
				hotCity = "北京";
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 广告主页头部列表
	 *
	 */
	private class AdPagerListTask extends AsyncTask<Void, Void, ArrayList<Adpager>>{
		@Override
		protected ArrayList<Adpager> doInBackground(Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "appgg");
			ArrayList<Adpager> listByPullXml = null;
			try {
				listByPullXml = HttpApi.getListByPullXml(param, "gginfo",
						Adpager.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listByPullXml;
		}
		@Override
		protected void onPostExecute(ArrayList<Adpager> result) {
			// A null result leaves the previous ads, dots and position as they were.
			if (result !=null) {
				adPagerList.clear();
				adPagerList.addAll(result);
				// Setting the adapter again makes the pager rebuild its pages for the new list;
				// calling notifyDataSetChanged alone would not recreate existing pages.
				ad_window.setAdapter(ad_adapter);
				ad_adapter.notifyDataSetChanged();
				lv_recommend.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ll_dots.removeAllViews();
				// One dot per ad, with 3 dp side margins and 7 dp top and bottom; the first dot
				// starts focused.
				for (int i = 0; i < adPagerList.size(); i++) {
					ImageView imgView = new ImageView(mContext);
					int dp_3 = Utils.dip2px(mContext, 3.0F);
					int dp_7 = Utils.dip2px(mContext, 7.0F);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(dp_3,dp_7, dp_3, dp_7);
					imgView.setLayoutParams(params);
					imgView.setBackgroundResource(i == 0? R.drawable.dots_focused : R.drawable.dots);
					ll_dots.addView(imgView);
				}
				if (adPagerList.size() > 0) {
					// The start index is a multiple of the ad count near 100000, so it maps to ad
					// 0 and leaves room to swipe back; with 3 ads it is 99999.
					current = 100000 - 100000 % adPagerList.size();
					ad_window.setCurrentItem(current, false);
				}
				// The listener is attached after the jump, so the initial setCurrentItem call does
				// not go through it.
				ad_window.setOnPageChangeListener(pageChangeListener);
			}
			// Starts the auto-advance loop; each run moves the pager, and onPageSelected schedules
			// the next run.
			handler.postDelayed(runnable, TIME_SPACE);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 广告页适配器
	 *
	 */
	private class AdPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		/**
		 * The same list instance as the activity's adPagerList, so clear and addAll in
		 * AdPagerListTask change what this adapter sees.
		 */
		private ArrayList<Adpager> adPagerList;
		public AdPagerAdapter(ArrayList<Adpager> adPagerList) {
			mInflater = LayoutInflater.from(mContext);
			this.adPagerList = adPagerList;
		}
		@Override
		public int getCount() {
			// While ads exist the pager reports Integer.MAX_VALUE pages, so it can loop without
			// end; with no ads it has none.
			return adPagerList.size() == 0? 0 : Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = mInflater.inflate(R.layout.ad_window_item, null);
			// Absolute positions wrap onto the ads: with 3 ads, 99999 shows ad 0 and 100000 shows
			// ad 1.
			position = position % adPagerList.size();
			final Adpager adpager = adPagerList.get(position);
			ImageView ad_picture = (ImageView) convertView.findViewById(R.id.ad_picture);
			LoaderImageExpandUtil.displayImage(adpager.picurl, ad_picture,R.drawable.a_image_big);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// typeid "5" opens the dream show screen; every other ad opens its link URL
					// and title in the web page screen.
					if("5".equals(adpager.typeid)){
						intent.setClass(mContext, DreamShowActivity.class);
						startActivityForAnima(intent);
					}else{
						intent.setClass(mContext, WapActivity.class);
						intent.putExtra("url", adpager.piclinkurl);
						intent.putExtra("title", adpager.adtitle);
						startActivityForAnima(intent);
					}
				}
			});
			container.addView(convertView);
			return convertView;
		}
	}
	
	/**
	 * 首页顶部广告的切换逻辑
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageSelected(int position) {
			// Every dot is reset and then only the dot for position modulo ad count is focused.
			for (int i = 0; i < ll_dots.getChildCount(); i++) {
				ll_dots.getChildAt(i).setBackgroundResource(R.drawable.dots);
			}
			int realposition = position % adPagerList.size();
			ll_dots.getChildAt(realposition).setBackgroundResource(R.drawable.dots_focused);
			// Keeping current in step with the pager lets auto-advance continue from where the
			// user swiped.
			current = position;
			// The timer restarts on each selection, so a manual swipe delays the next automatic
			// advance by a full TIME_SPACE.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, TIME_SPACE);
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Stops the loop once the activity is finishing; because the runnable never re-posts
			// itself, no further advance is scheduled.
			if (isFinishing()) {
				return;
			}
			// Moves one page ahead with animation; the resulting onPageSelected posts the next
			// run.
			ad_window.setCurrentItem(++current, true);
			ad_window.clearFocus();
		}
	};
}
