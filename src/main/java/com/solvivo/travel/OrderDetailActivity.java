/*
 * Shows an order's price breakdown from string extras on the intent, replacing each missing amount
 * with "0" and showing it as a tab, the value and 元. The extra "type" picks the mode: "1" keeps
 * the layout's labels and shows the fee note, while any other value relabels three rows, hides one
 * row and shows the deposit note. The same test chooses the title and the analytics page name.
 * Both the back key and title bar id 1 close the screen.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class OrderDetailActivity extends BaseActivity{

	private String onlinetotal;
	private String cost;
	private String discount;
	private String service;
	private String otherpay;
	private String margin;
	private String type;
	private TextView tv_order_detail_accept_discount;
	private TextView tv_order_detail_accept_onlinetotal;
	private TextView tv_order_detail_accept_orderprice;
	private TextView tv_order_detail_accept_1111;
	private TextView tv_order_detail_accept_6666;
	private TextView tv_order_detail_accept_onlinecharge;
	private TextView tv_order_detail_111;
	private TextView tv_order_detail_222;
	private TextView tv_order_detail_333;
	private TextView tv_orderdetail_intro;
	private LinearLayout ll_order_detail_accept_gone5;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.orderdetail);
		Intent intent = getIntent();
		cost = intent.getStringExtra("cost");
		onlinetotal = intent.getStringExtra("onlinetotal");
		discount = intent.getStringExtra("discount");
		service = intent.getStringExtra("service");
		otherpay = intent.getStringExtra("otherpay");
		margin = intent.getStringExtra("margin");
		type = intent.getStringExtra("type");
		// Missing or empty extras become "0" so no row shows null; for example, no "margin" extra
		// gives the text "\t0元".
		if (Common.isNullOrEmpty(margin)) {
			margin = "0";
		}
		if (Common.isNullOrEmpty(service)) {
			service = "0";
		}
		if (Common.isNullOrEmpty(otherpay)) {
			otherpay = "0";
		}
		if (Common.isNullOrEmpty(discount)) {
			discount = "0";
		}
		if (Common.isNullOrEmpty(onlinetotal)) {
			onlinetotal = "0";
		}
		if (Common.isNullOrEmpty(cost)) {
			cost = "0";
		}

		tv_order_detail_accept_onlinecharge = (TextView) findViewById(R.id.tv_order_detail_accept_onlinecharge);
		tv_order_detail_accept_discount = (TextView) findViewById(R.id.tv_order_detail_accept_discount);
		tv_order_detail_accept_onlinetotal = (TextView) findViewById(R.id.tv_order_detail_accept_onlinetotal);
		tv_order_detail_accept_orderprice = (TextView) findViewById(R.id.tv_order_detail_accept_orderprice);
		tv_order_detail_accept_1111 = (TextView) findViewById(R.id.tv_order_detail_accept_1111);
		tv_order_detail_accept_6666 = (TextView) findViewById(R.id.tv_order_detail_accept_6666);
		ll_order_detail_accept_gone5 = (LinearLayout) findViewById(R.id.ll_order_detail_accept_gone5);
		tv_order_detail_111 = (TextView) findViewById(R.id.tv_order_detail_111);
		tv_order_detail_222 = (TextView) findViewById(R.id.tv_order_detail_222);
		tv_order_detail_333 = (TextView) findViewById(R.id.tv_order_detail_333);
		tv_orderdetail_intro = (TextView) findViewById(R.id.tv_orderdetail_intro);
		// Only "1" gives the order view; a null or any other type is treated as the trip view.
		if ("1".equals(type)) {
			setTitleBar(1, "返回", "订单明细", "false");
			tv_orderdetail_intro.setText("计算方法请参考www.lodging.example"
					+ "\n\n转账手续费:因银行等金融机构会对网上交易、转账等收取相关手续费，自2013年2月4日起，将扣除订单总金额1%的手续费。");
		} else {
			setTitleBar(1, "返回", "行程明细", "false");
			tv_order_detail_111.setText("线上支付订金：");
			tv_order_detail_222.setText("线下应支付：");
			tv_order_detail_333.setText("优惠金额：");
			ll_order_detail_accept_gone5.setVisibility(View.GONE);
			tv_orderdetail_intro.setText("计算方法请参考www.lodging.example"
			+"\n\n房东要求入住时线下支付的押金，会在您入住结束时退还。");
		}
		// Values are shown exactly as passed, with no number parsing or rounding.
		tv_order_detail_accept_onlinecharge.setText("\t" + otherpay+"元");
		tv_order_detail_accept_6666.setText("\t" + margin+"元");
		tv_order_detail_accept_discount.setText("\t" + discount+"元");
		tv_order_detail_accept_onlinetotal.setText("\t" + onlinetotal+"元");
		tv_order_detail_accept_orderprice.setText("\t" + cost+"元");
		tv_order_detail_accept_1111.setText("\t" + service+"元");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; repeat events from a held key go to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handlerTitleBarEvent(int id) {
		// Id 1 is the id given to setTitleBar in onCreate; any other id is ignored.
		switch (id) {
		case 1:
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name follows the same type test that picked the title in onCreate.
		if("1".equals(type)){
		Analytics.showPageView("订单明细");
		}else{
		Analytics.showPageView("行程明细");
		}
		MobclickAgent.onResume(this);
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
