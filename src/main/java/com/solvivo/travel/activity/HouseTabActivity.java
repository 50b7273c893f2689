/*
 * Hosts a house listing screen as two embedded tabs, a list and a map, behind a shared header
 * whose title and buttons it manages. onCreate reads the launch extras, builds the header, then
 * builds the tabs, so the Sift filter adjusted in the header step is the one handed to the list
 * tab. The right-hand buttons open the filter screen or flip between the tabs. A confirmed filter
 * comes back through onActivityResult, replaces siftExtra, is forwarded to the map tab when it is
 * showing, and re-derives the title.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.util.Common;

/**
 * 房间列表的TabHost
 */
public class HouseTabActivity extends TabActivity {
	// tab 的标签
	private static final String TAB_LIST = "tab_list";
	private static final String TAB_MAP = "tab_map";
	private TabHost tabHost;
	private ImageView img_right1;
	private ImageView img_right2;
	private ImageView iv_logo;
	private TextView tv_back;
	private String title = "";
	private String from;
	private int type;
	/**
	 * Current filter: it starts as the "SIFT" extra, is passed to the list tab and to the filter
	 * screen, and is replaced by each confirmed filter result.
	 */
	public Sift siftExtra;
	public QueryResult<HouseList> qr;
	private String pushTaskId;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_tab2);
		mContext = this;
		initDatas();
		initView();
		// Must follow initView, because initHeaderView may set siftExtra.type to "2" for the
		// "near" source, and that change has to be in place before siftExtra is put into the list
		// tab's intent.
		initIntents();
		registerListener();
	}

	private void initDatas() {
		type = getIntent().getIntExtra("type", 0);
		from = getIntent().getStringExtra("from");
		pushTaskId = getIntent().getStringExtra("tsid");
		siftExtra = (Sift) getIntent().getSerializableExtra("SIFT");
	}

	private TextView tv_title;

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_logo = (ImageView) findViewById(R.id.img_left);
		img_right1 = (ImageView) findViewById(R.id.img_right1);
		img_right2 = (ImageView) findViewById(R.id.img_right2);
		tv_title = (TextView) findViewById(R.id.tv_header);
		img_right1.setVisibility(View.VISIBLE);
		img_right2.setVisibility(View.VISIBLE);

		img_right1.setImageResource(R.drawable.house_list_search);
		img_right2.setImageResource(R.drawable.house_list_map);

		initHeaderView();
	}

	private void initHeaderView() {

		// Nearby mode hides the map toggle and the back text and shows the logo. It titles the
		// header with the filter's city, or with a fixed nearby-list label when there is no filter
		// or no city.
		if ("near".equals(from)) {
			img_right2.setVisibility(View.GONE);
			tv_back.setVisibility(View.GONE);
			iv_logo.setVisibility(View.VISIBLE);
			if (siftExtra != null) {
				siftExtra.type = "2";
			}
			if (siftExtra != null && !Common.isNullOrEmpty(siftExtra.city)) {
				tv_title.setText(siftExtra.city);
			} else {
				tv_title.setText("附近列表");
			}
		} else {
			// Other sources take the first non-empty field of tag, city and taginfo; for example,
			// an empty tag and city "X" give the title "X". If all three are empty, the previous
			// title is kept, which is "" on the first call.
			if (siftExtra != null && !Common.isNullOrEmpty(siftExtra.tag)) {
				title = siftExtra.tag;
			} else if (siftExtra != null && !Common.isNullOrEmpty(siftExtra.city)) {
				title = siftExtra.city;
			} else if (siftExtra != null && !Common.isNullOrEmpty(siftExtra.taginfo)) {
				title = siftExtra.taginfo;
			}
			tv_title.setText(title);
		}

	}

	/**
	 * 初始化Intent
	 */
	private void initIntents() {
		// Tab 0 is the list, fed with the filter, the source, the type and an optional push task
		// id; tab 1 is the map, which only receives the source.
		Intent[] intent = new Intent[2];
		Intent intent1 = new Intent(this, HouseListActivity.class);
		if (!Common.isNullOrEmpty(pushTaskId)) {
			intent1.putExtra("tsid", pushTaskId);
		}
		intent1.putExtra("SIFT", siftExtra);
		intent1.putExtra("from", from);
		intent1.putExtra("type", type);
		Intent intent2 = new Intent(this, MainMapActivity.class);
		intent2.putExtra("from", from);
		intent[0] = intent1;
		intent[1] = intent2;
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_LIST).setIndicator(TAB_LIST).setContent(intent[0]));
		tabHost.addTab(tabHost.newTabSpec(TAB_MAP).setIndicator(TAB_MAP).setContent(intent[1]));
	}

	private void registerListener() {
		tv_back.setOnClickListener(onClickListener);
		img_right1.setOnClickListener(onClickListener);
		img_right2.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				onBackPressed();
				break;
			// Toggles between the two tabs and swaps the icon to name the other view: from the
			// list it shows the map and the list icon, and from the map the reverse.
			case R.id.img_right2:
				if (tabHost.getCurrentTabTag() == TAB_LIST) {
					tabHost.setCurrentTab(1);
					img_right2.setImageResource(R.drawable.house_list_list);
					Analytics.trackEvent("游天下-2.0-列表页", "点击", "地图新,1");
				} else if (tabHost.getCurrentTabTag() == TAB_MAP) {
					tabHost.setCurrentTab(0);
					img_right2.setImageResource(R.drawable.house_list_map);
				}
				break;

			case R.id.img_right1:
				Intent intent = new Intent(mContext, SiftActivity.class);
				intent.putExtra("SIFT", siftExtra);
				
				// Request code 1 is the code onActivityResult checks before applying the returned
				// filter.
				startActivityForResult(intent, 1);
				Analytics.trackEvent("游天下-2.0-列表页", "点击", "筛选,1");
				break;
			default:
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The returned Sift replaces siftExtra; when the map tab is current, it is also passed
			// to doSettingChanged.
			Activity currentActivity = getCurrentActivity();
			siftExtra = (Sift) data.getSerializableExtra("SIFT");

			if (currentActivity instanceof HouseListActivity) {
				HouseListActivity act = (HouseListActivity) currentActivity;

			} else if (currentActivity instanceof MainMapActivity) {
				MainMapActivity act = (MainMapActivity) currentActivity;
				act.doSettingChanged(siftExtra);
			}
			// 判断点击确定展示头部title
			if ("9".equals(siftExtra.promotype)) {
				setHeaderTitle("一晚免单");
			} else if (!"9".equals(siftExtra.promotype) && "一晚免单".equals(siftExtra.taginfo)) {
				setHeaderTitle("全国");
			} else {
				initHeaderView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		// Inside the main tab host, back switches to its home tab instead of closing. When
		// standalone, back closes the current tab's activity and then this one. If the list tab is
		// showing and the source is "push", it first starts the main tab screen.
		if (this.getParent() instanceof TravelMainTabActivity) {
			((TravelMainTabActivity) this.getParent()).switchHomeTab();
		} else {
			Activity currentActivity = getCurrentActivity();
			if (currentActivity instanceof HouseListActivity) {
				if ("push".equals(from)) {
					startActivity(new Intent(mContext, TravelMainTabActivity.class));
				}
				currentActivity.finish();
			} else if (currentActivity instanceof MainMapActivity) {
				currentActivity.finish();
			}
			super.onBackPressed();
		}
	}

	/**
	 * 地图按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setBtnMapVisibility(int visibility) {
		// Takes a View visibility constant and applies it to the map/list toggle button.
		img_right2.setVisibility(visibility);
	}

	/**
	 * 设置头部栏Title
	 * 
	 * @param text
	 */
	public void setHeaderTitle(String text) {
		tv_title.setText(text);
	}

}
