/*
 * Payment page for an order deposit, opened with an OrderDetail extra. It shows the amount and
 * lets the user pick one of three external payment rows, or open TravelDetailAccountPay to apply
 * member assets. The account screen may return RESULT_OK, which closes this page too. It may
 * instead return code 1 with the updated order, Cash and accountType, which btn_pay then passes to
 * PayActivity with the chosen payType. Success arrives either as a local WXPaySuccess broadcast or
 * as a RQF_LIANLIAN result, and both lead to GoSuccess.
 */
package com.solvivo.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.pay.PayActivity;
import com.solvivo.travel.util.Common;

public class TravelDetailPayActivity extends BaseActivity {
	private Button btn_pay;
	private TextView tv_money;
	private RelativeLayout rl_account_pay;
	private TextView tv_cash;
	private RelativeLayout rl_next_money;
	private TextView tv_next_money;
	private ImageView iv_lianlian_check;
	private RelativeLayout rl_lianlian;
	private ImageView iv_alipay_check;
	private RelativeLayout rl_alipay;
	private ImageView iv_wxpay_check;
	private RelativeLayout rl_wxpay;
	private OrderDetail orderDetail;
	/**
	 * Request code for TravelDetailAccountPay, matched in onActivityResult.
	 */
	protected static final int ACCOUNT_PAY = 100;
	private BroadcastReceiver receiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private String payType;
	/**
	 * Stays "0" until the account screen returns code 1 with its own value, so a plain external
	 * payment sends "0".
	 */
	private String Cash = "0";
	private String accountType;// 账户类型

	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setView(R.layout.travel_detail_pay, LAYOUT_TYPE_HEADER);
		setHeaderBar("支付");
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		initView();
		// The receiver stays registered from onCreate until onDestroy, so a success broadcast is
		// handled while this page exists.
		registerReceiver();
		Analytics.showPageView("支付");
	}

	private void initView() {
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		rl_account_pay = (RelativeLayout) findViewById(R.id.rl_account_pay);
		rl_account_pay.setOnClickListener(this);
		rl_next_money = (RelativeLayout) findViewById(R.id.rl_next_money);
		tv_next_money = (TextView) findViewById(R.id.tv_next_money);
		iv_lianlian_check = (ImageView) findViewById(R.id.iv_lianlian_check);
		rl_lianlian = (RelativeLayout) findViewById(R.id.rl_lianlian);
		rl_lianlian.setOnClickListener(this);
		iv_alipay_check = (ImageView) findViewById(R.id.iv_alipay_check);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_alipay.setOnClickListener(this);
		iv_wxpay_check = (ImageView) findViewById(R.id.iv_wxpay_check);
		rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
		rl_wxpay.setOnClickListener(this);

		if (!Common.isNullOrEmpty(orderDetail.cashpledge)) {
			tv_money.setText(orderDetail.cashpledge + "元");
		}
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@ Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.solvivo.travel.WXPaySuccess".equals(action)) {
					GoSuccess();
				}
			}
		};
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.solvivo.travel.WXPaySuccess");
		mLocalBroadcastManager.registerReceiver(receiver, iFilter);
	}

	@ Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			mLocalBroadcastManager.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@ Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// payType stays null until one of the three payment rows is tapped, so paying is
			// blocked until then.
			if (Common.isNullOrEmpty(payType)) {
				Common.createCustomToast(mContext, "请选择付款方式");
				return;
			}
			String AnalyticsName = "";
			// Picks the analytics label for the chosen code; an unknown code tracks an empty
			// label.
			if ("5".equals(payType)) {
				AnalyticsName = "支付宝极简支付,70";
			} else if ("19".equals(payType)) {
				AnalyticsName = "微信支付,0";
			} else if ("20".equals(payType)) {
				AnalyticsName = "连连支付,0";
			}
			Analytics.trackEvent("支付", "点击", AnalyticsName);
			new PayActivity(this, orderDetail, Cash, payType, accountType);
			break;
		case R.id.rl_account_pay:
			Intent intent = new Intent(mContext, TravelDetailAccountPay.class);
			intent.putExtra(OrderDetail.class.getName(), orderDetail);
			startActivityForResultAndAnima(intent, ACCOUNT_PAY);
			break;
		case R.id.rl_alipay:
			// Each row sets its code and checks only its own radio, so exactly one method looks
			// selected.
			payType = "5";
			iv_lianlian_check.setBackgroundResource(R.drawable.radio_n1);
			iv_alipay_check.setBackgroundResource(R.drawable.radio_h1);
			iv_wxpay_check.setBackgroundResource(R.drawable.radio_n1);
			break;
		case R.id.rl_lianlian:
			payType = "20";
			iv_lianlian_check.setBackgroundResource(R.drawable.radio_h1);
			iv_alipay_check.setBackgroundResource(R.drawable.radio_n1);
			iv_wxpay_check.setBackgroundResource(R.drawable.radio_n1);
			break;
		case R.id.rl_wxpay:
			payType = "19";
			iv_lianlian_check.setBackgroundResource(R.drawable.radio_n1);
			iv_alipay_check.setBackgroundResource(R.drawable.radio_n1);
			iv_wxpay_check.setBackgroundResource(R.drawable.radio_h1);
			break;
		}
		super.onClick(v);
	}

	@ Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the account screen means payment already completed there, so this page
		// finishes with the same result.
		if (requestCode == ACCOUNT_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == ACCOUNT_PAY && resultCode == 1) {
			// Replaces orderDetail with the returned copy, which carries the red packet, voucher
			// and balance choices for the next PayActivity call.
			String ticketid = data.getStringExtra("ticketid");
			int usedTotal = data.getIntExtra("usedTotal", 0);
			int balance = data.getIntExtra("balance", 0);
			orderDetail = (OrderDetail) data.getSerializableExtra("orderDetail");
			Cash = data.getStringExtra("cash");
			accountType = data.getStringExtra("accountType");
			// The remaining row shows whenever assets were used or a voucher was picked. Example:
			// voucher only on a 100 deposit gives usedTotal 0 and balance 100, so the row shows
			// "100元" while tv_cash keeps the placeholder text.
			if (usedTotal <= 0 && Common.isNullOrEmpty(ticketid)) {
				rl_next_money.setVisibility(View.GONE);
			} else {
				rl_next_money.setVisibility(View.VISIBLE);
				tv_next_money.setText(balance + "元");
			}
			if (usedTotal > 0) {
				tv_cash.setText(usedTotal + "元 >");
			} else {
				tv_cash.setText("我的钱/返现账户/红包/代金券 >");
			}
		} else if (requestCode == PayActivity.RQF_LIANLIAN && data != null && data.getBooleanExtra("PAY_RESULT", false)) {
			GoSuccess();
		}
	}

	/** 微信支付成功回调 */
	private void GoSuccess() {
		// Shared success path for the broadcast and the RQF_LIANLIAN result.
		// FLAG_ACTIVITY_NO_HISTORY keeps the success page off the back stack, and RESULT_OK tells
		// the caller payment finished.
		Intent intent = new Intent(mContext, PaySucsessActivity.class);
		intent.putExtra(OrderDetail.class.getSimpleName(), orderDetail);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

}
