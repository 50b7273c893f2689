/*
 * Hosts two tabs in one TabActivity and draws its own tab bar from two text views and two marker
 * images. Each tab runs HouseListActivity with the incoming Id extra. onCreate finds the views,
 * wires the clicks and builds both intents before adding the tabs, because the tab contents are
 * read from the intents array. A tab click stores its index in mPage and calls setTabChecked,
 * which switches the host and recolors the bar. The back text closes the activity inside the
 * current tab and then this host.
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

/**
 * 我的主人版 房屋概览
 * 
 * 
 */
public class AccountHouseTabActivity extends TabActivity implements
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
	private int mPage;

	private TabHost tabHost;
	private static final String PUBLISH = "publish";
	private static final String CREATE = "create";
	/**
	 * Index 0 backs the publish tab and index 1 the create tab; initIntent fills it, and it must
	 * run before the tabs are added.
	 */
	private Intent[] intents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_house_tab);
		initView();
		registListener();
		initIntent();
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(PUBLISH).setIndicator(PUBLISH)
				.setContent(intents[0]));
		tabHost.addTab(tabHost.newTabSpec(CREATE).setIndicator(CREATE)
				.setContent(intents[1]));
		setTabChecked(0);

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
			// The activity shown inside the current tab is finished first, then this host.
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
		// The host is switched by the field mPage, not by the argument, so callers set mPage
		// before calling; onCreate relies on mPage starting at 0.
		tabHost.setCurrentTab(mPage);
		int gray = this.getResources().getColor(R.color.text_color_n);
		int red = this.getResources().getColor(R.color.text_color_s);

		tv_publish.setTextColor(gray);
		tv_create.setTextColor(gray);

		// Both tabs are reset to gray with hidden markers, then only the selected one is turned
		// red with its marker shown; a page other than 0 or 1 leaves both gray.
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
		tv_header.setText("房源概览");
	}

	private void initIntent() {
		String id = getIntent().getStringExtra("Id");

		intents = new Intent[2];
		Intent intent1 = new Intent(AccountHouseTabActivity.this,
				HouseListActivity.class);
		intent1.putExtra("Id", id);
		// Both intents carry the same Id and from values and differ only in type, 6 for the first
		// tab and 5 for the second.
		intent1.putExtra("type", 6);
		intent1.putExtra("from", "landlord");

		Intent intent2 = new Intent(AccountHouseTabActivity.this,
				HouseListActivity.class);
		intent2.putExtra("Id", id);

		intent2.putExtra("type", 5);
		intent2.putExtra("from", "landlord");
		intents[0] = intent1;
		intents[1] = intent2;
	}
}
