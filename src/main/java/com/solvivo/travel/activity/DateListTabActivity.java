/*
 * Hosts two tabs that each run DateListActivity with the same incoming type and a tab index of 0
 * or 1, reusing the account_house_tab layout for its own tab bar. onCreate reads type first
 * because initIntent copies it into both tab intents, and the intents are built before the tabs
 * are added. Clicks on the tab texts set mPage and recolor the bar through setTabChecked. The back
 * text finishes the activity inside the current tab and then this host. A header title and a page
 * view event are set only for type 1 and type 2.
 */
package com.solvivo.travel.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;

public class DateListTabActivity extends TabActivity implements
		View.OnClickListener {

	// 返回
	private TextView tv_back;
	// 标题
	private TextView tv_header;
	// 已发布tab
	private TextView tv_publish;
	// 草稿箱tab
	private TextView tv_create;
	// 已发布下角标
	private ImageView iv_publish;
	// 草稿箱下角标
	private ImageView iv_create;
	// tab
	private int mPage = 0;

	private TabHost tabHost;
	private static final String PUBLISH = "publish";
	private static final String CREATE = "create";
	private Intent[] intents;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_house_tab);
		type = getIntent().getIntExtra("type", 0);
		initView();
		registListener();
		initIntent();
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(PUBLISH).setIndicator(PUBLISH)
				.setContent(intents[0]));
		tabHost.addTab(tabHost.newTabSpec(CREATE).setIndicator(CREATE)
				.setContent(intents[1]));
		setTabChecked(0);
		// Any other type, including the default 0, leaves the header text untouched and records no
		// page view.
		if (type == 1) {
			tv_header.setText("排期管理");
			Analytics.showPageView("游天下-2.5.0-a-排期管理页");
		} else if (type == 2) {
			tv_header.setText("价格管理");
			Analytics.showPageView("游天下-2.5.0-a-价格管理页");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 已发布
		case R.id.tv_publish:
			mPage = 0;
			setTabChecked(mPage);
			break;
		// 草稿箱
		case R.id.tv_create:
			mPage = 1;
			setTabChecked(mPage);
			break;
		// 返回键
		case R.id.tv_back:
			// The activity inside the current tab is finished before this host, so both close
			// together.
			if (getCurrentActivity() != null) {
				getCurrentActivity().finish();
			}
			finish();
			break;
		default:
			break;
		}
	}

	private void setTabChecked(int page) {
		// The host is switched by the field mPage, not by the argument, so mPage must be set
		// before the call.
		tabHost.setCurrentTab(mPage);
		int gray = this.getResources().getColor(R.color.text_color_n);
		int red = this.getResources().getColor(R.color.text_color_s);

		tv_publish.setTextColor(gray);
		tv_create.setTextColor(gray);

		iv_publish.setVisibility(View.INVISIBLE);
		iv_create.setVisibility(View.INVISIBLE);

		switch (page) {
		case 0:
			tv_publish.setTextColor(red);
			iv_publish.setVisibility(View.VISIBLE);
			break;
		case 1:
			tv_create.setTextColor(red);
			iv_create.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void registListener() {
		tv_back.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		tv_create.setOnClickListener(this);
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		tv_create = (TextView) findViewById(R.id.tv_create);
		iv_publish = (ImageView) findViewById(R.id.iv_publish);
		iv_create = (ImageView) findViewById(R.id.iv_create);
	}

	private void initIntent() {
		intents = new Intent[2];
		Intent intent1 = new Intent(DateListTabActivity.this,
				DateListActivity.class);
		intent1.putExtra("type", type);
		// Tab indexes 0 and 1 reach DateListActivity, which sends them to the server as the list
		// type, so the two tabs request different lists.
		intent1.putExtra("mPage", 0);
		Intent intent2 = new Intent(DateListTabActivity.this,
				DateListActivity.class);
		intent2.putExtra("type", type);
		intent2.putExtra("mPage", 1);
		intents[0] = intent1;
		intents[1] = intent2;
	}
}
