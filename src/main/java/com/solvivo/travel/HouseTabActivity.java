/*
 * Hosts a two-tab screen with the house list and the house map, both started with the isnear
 * extra; the list tab also gets the search filter and push fields. A custom title bar switches
 * tabs, opens SiftActivity to edit the filter, and forwards the returned filter to whichever child
 * activity is showing. The activity watches the application's house-list observable for new
 * titles, registering in onCreate and removing itself in onDestroy. qr and tv_title are static, so
 * they are shared across instances and reset or reassigned whenever one is created.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.db.DB;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;
import com.solvivo.util.img.ImageDownloader;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Tab切换：列表，地图
 */
@SuppressWarnings("deprecation")
public class HouseTabActivity extends TabActivity implements Observer {
	private TabHost tabHost;
	private Button btn_back, btn_settings, btn_map;
	public Sift siftExtra;
	/**
	 * Static, so onCreate and saveSift reset it to null to drop results left by an earlier screen.
	 */
	public static QueryResult<HouseList> qr;
	private static TextView tv_title;
	String pageView = "";
	List<Sift> queryAll;
	/** 推送进入统计 */
	String pushTaskId;
	String near;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		near = this.getIntent().getStringExtra("isnear");
		Intent intentList, intentMap;
		qr = null;
		siftExtra = null;
		siftExtra = (Sift) getIntent().getSerializableExtra("SIFT");
		pushTaskId = getIntent().getStringExtra("tsid");
		intentList = new Intent(this, HouseListActivity.class);
		if (!Common.isNullOrEmpty(pushTaskId)) {
			intentList.putExtra("tsid", pushTaskId);
		}
		intentList.putExtra("SIFT", siftExtra);
		intentList.putExtra("is_frompush", getIntent().getBooleanExtra(
				"is_frompush", false));
		intentList.putExtra("isnear", near);
		intentMap = new Intent(this, MainMapActivity.class);
		intentMap.putExtra("isnear", near);
		Intent[] mIntents = new Intent[] { intentList, intentMap };
		setContentView(R.layout.house_tab2);
		tabHost = getTabHost();
		String label = "tab";
		// Both tabs carry the same indicator label. Switching is driven by the title-bar buttons
		// through setCurrentTab.
		tabHost.addTab(tabHost.newTabSpec("tab_0").setIndicator(label)
				.setContent(mIntents[0]));
		tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator(label)
				.setContent(mIntents[1]));
		// This default title is replaced in setTitle when the filter has a tag or city.
		if ("near".equals(near)) {
			pageView = "附近列表";
		} else {
			pageView = "搜索列表";
		}
		// 监听房源列表数据改变，更新标题
		TravelApplication.getSelf().getHouseListObservable().addObserver(this);
		ensureUI();
		registerListener();
		setTitle();
	}

	private void setTitle() {
		// A non-empty tag wins over a non-empty city. With neither, the near or search label
		// chosen in onCreate stays.
		if (siftExtra != null && siftExtra.tag != null
				&& !"".equals(siftExtra.tag)) {
			pageView = siftExtra.tag;
		} else if (siftExtra != null && siftExtra.city != null
				&& !"".equals(siftExtra.city)) {
			pageView = siftExtra.city;
		}
		tv_title.setText(pageView);
	}

	@Override
	protected void onDestroy() {
		TravelApplication.getSelf().getHouseListObservable().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageDownloader.clearTempCache();
	}

	private void ensureUI() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_settings = (Button) findViewById(R.id.btn_settings);
		btn_map = (Button) findViewById(R.id.btn_map);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void registerListener() {
		btn_back.setOnClickListener(onClickListener);
		btn_settings.setOnClickListener(onClickListener);
		btn_map.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				Activity currentActivity = getCurrentActivity();
				// From the list tab, a push entry first opens TravelMainTabActivity before this
				// screen closes. From the map tab, back returns to the list and shows again the
				// buttons hidden when the map was opened.
				if (currentActivity instanceof HouseListActivity) {
					if (HouseListActivity.is_frompush) {
						startActivity(new Intent(HouseTabActivity.this,
								TravelMainTabActivity.class).putExtra("is",
								"is_frompush"));
					}
					finish();
				} else if (currentActivity instanceof MainMapActivity) {
					tabHost.setCurrentTab(0);
					btn_settings.setVisibility(View.VISIBLE);
					btn_map.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_settings:
				Intent intent = new Intent(HouseTabActivity.this,
						SiftActivity.class);
				intent.putExtra("SIFT", siftExtra);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
				Analytics.trackEvent("游天下-2.0-列表页", "点击", "筛选,1");
				break;
			case R.id.btn_map:
				tabHost.setCurrentTab(1);
				btn_settings.setVisibility(View.GONE);
				btn_map.setVisibility(View.GONE);
				Analytics.trackEvent("游天下-2.0-列表页", "点击", "地图新,1");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Activity currentActivity = getCurrentActivity();
				// Only a RESULT_OK reply replaces siftExtra. The new filter is then handed to
				// whichever of the three known child types is showing.
				siftExtra = (Sift) data.getSerializableExtra("SIFT");
				if (currentActivity instanceof HouseListActivity) {
					HouseListActivity hl = (HouseListActivity) currentActivity;
					hl.doSettingChanged(siftExtra, false);
				} else if (currentActivity instanceof SearchPictureActivity) {
					SearchPictureActivity sp = (SearchPictureActivity) currentActivity;
					sp.doSettingChanged(siftExtra);
				} else if (currentActivity instanceof MainMapActivity) {
					MainMapActivity mm = (MainMapActivity) currentActivity;
					mm.doSettingChanged(siftExtra);
				}
			}
		}
	}

	/**
	 * 保存siftExtra
	 */
	public void saveSift() {
		// Stores the filter only outside near mode, when its type is not 3 and no equal entry is
		// already in queryAll, so duplicates are not inserted. Both the static result and the
		// filter are cleared afterwards either way.
		if (Common.isNullOrEmpty(near) && siftExtra != null
				&& !"3".equals(siftExtra.type)) {
			boolean insert = true;
			for (Sift sift : queryAll) {
				if (siftExtra.equals(sift)) {
					insert = false;
					break;
				}
			}
			if (insert) {
				DB.getInstance(this).insertSearchOrSift(siftExtra);
			}
		}
		qr = null;
		siftExtra = null;
	};

	/**
	 * 返回键直接关闭该Activity
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The observable must pass the new title as a String for this cast to succeed.
		String titleName = (String) data;
		UtilLog.e("youtx", titleName);
		tv_title.setText(titleName);
	}

}
