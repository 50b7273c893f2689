/*
 * Shows the landlord hub screen, where each of seven rows opens a landlord tool screen. onCreate
 * inflates the layout with a header, looks up the rows, makes this activity their click listener
 * and logs a page view. onClick then maps the tapped row's id to a target activity, sometimes with
 * an extra and an analytics event, and starts it through startActivityForAnima.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;

/**
 * 我是房东界面
 * */
public class LandlordActivity extends BaseActivity {

	/**
	 * Row views filled in by initView; they stay null until then, so nothing may touch them
	 * earlier.
	 */
	private RelativeLayout rel_landlord_publish, rel_landlord_house, rel_landlord_order, rel_landlord_account,
			rel_landlord_schedule, rel_landlord_price, rel_landlord_refund;

	public final String ISBROWSE = "isbrowse";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.landlord_activity, LAYOUT_TYPE_HEADER);
		setHeaderBar("我是房东");
		// initView must run before registListener, because registListener calls setOnClickListener
		// on the fields initView fills; in the other order it would throw a NullPointerException.
		initView();
		registListener();
		Analytics.showPageView("游天下-1.4.0-我是房东页");
	}

	private void registListener() {
		rel_landlord_publish.setOnClickListener(this);
		rel_landlord_house.setOnClickListener(this);
		rel_landlord_order.setOnClickListener(this);
		rel_landlord_account.setOnClickListener(this);
		rel_landlord_schedule.setOnClickListener(this);
		rel_landlord_price.setOnClickListener(this);
		rel_landlord_refund.setOnClickListener(this);
	}

	private void initView() {
		rel_landlord_publish = (RelativeLayout) findViewById(R.id.rel_landlord_publish);
		rel_landlord_house = (RelativeLayout) findViewById(R.id.rel_landlord_house);
		rel_landlord_order = (RelativeLayout) findViewById(R.id.rel_landlord_order);
		rel_landlord_account = (RelativeLayout) findViewById(R.id.rel_landlord_account);
		rel_landlord_schedule = (RelativeLayout) findViewById(R.id.rel_landlord_schedule);
		rel_landlord_price = (RelativeLayout) findViewById(R.id.rel_landlord_price);
		rel_landlord_refund = (RelativeLayout) findViewById(R.id.rel_landlord_refund);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, but only a matched case gives it a target, so an
		// unmatched id starts nothing here.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.rel_landlord_publish: // 发布房间
			i.setClass(mContext, PublishHouseLocationActivity.class);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_house: // 所有房间
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "所有房间,1");
			i.setClass(mContext, ManageHouseActivity.class);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_order: // 订单管理
			i.setClass(mContext, LandLordOrderListActivity.class);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_account: // 账户管理
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "账户管理");
			i.setClass(mContext, AccountNumberActivity.class);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_schedule: // 排期管理
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "排期管理,1");
			i.setClass(mContext, HouseOverviewActivity.class);
			// The schedule and price rows open the same overview screen and differ only in the
			// "positon" extra: 1 here and 2 for price.
			i.putExtra("positon", 1);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_price: // 价格管理
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "价格管理,1");
			i.setClass(mContext, HouseOverviewActivity.class);
			i.putExtra("positon", 2);
			startActivityForAnima(i);
			break;
		case R.id.rel_landlord_refund: // 退款规则
			Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "退款规则,1");
			i.setClass(mContext, PolicyActivity.class);
			i.putExtra("type", 1);
			startActivityForAnima(i);
			break;

		default:
			break;
		}
		// Runs after the switch for every click, matched or not, so the base class also sees each
		// tap.
		super.onClick(v);
	}
}
