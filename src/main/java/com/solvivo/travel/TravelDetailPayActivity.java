/*
 * Shows an order's payment summary and starts the payment. onCreate finds the views, reads the
 * OrderDetail and order id from the launching intent, and calls FillData, which writes the order
 * fields into the views and attaches the listeners. The balance checkbox sets the Cash mode and
 * shows or hides the payment-method group. The pay button then picks a channel code and mode from
 * that group and passes them, with ticketId and Cash, to a new PayActivity. A voucher is picked
 * through VoucherActivity and comes back in onActivityResult, and a true isPay flag makes onResume
 * show a one-time follow-up dialog.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.pay.PayActivity;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.solvivo.util.entity.OrderDetail;
import com.umeng.analytics.MobclickAgent;

/**
 * 点了”支付“后详细的支付画面
 * */
public class TravelDetailPayActivity extends BaseActivity {
	private TextView tv_travel_detail_pay_ordernumber;
	private TextView tv_travel_detail_pay_date;
	private TextView tv_travel_detail_pay_online;
	private RelativeLayout rl_travel_detail_pay_payintro;
	private Button btn_travel_detail_pay_gopay;

	private LinearLayout ll_usevoucher;// 可用代金券
	private TextView tv_num_voucher;// 可用代金券数量
	private Button btn_use_voucher;// 使用代金券
	/**
	 * Id of the chosen voucher: set in onActivityResult, reset to null when the choice is
	 * cancelled, and passed to every PayActivity construction.
	 */
	private String ticketId;
	private TextView tv_cash_remain;
	private CheckBox cb_cash_pay;
	/**
	 * Balance mode for PayActivity: "0" when the checkbox is unchecked, "1" when the balance
	 * covers the deposit, "2" when it falls short; stays null until the checkbox first changes.
	 */
	private String Cash;
	private RadioGroup rg_travel_detail_pay;
	private RadioButton rb_alipay_normal;// 支付宝普通付
	private RadioButton rb_alipay_safe;// 支付宝安全付
	private RadioButton rb_tenpay_normal;// 财付通普通付
	private RadioButton rb_tenpay_safe;// 财付通安全付

	private TextView tv_paytype;// 支付方式
	private OrderDetail orderDetail;
	private String orderid;
	/**
	 * Request code for VoucherActivity; onActivityResult only accepts results carrying this code.
	 */
	private int voucherCode = 0;
	/**
	 * Static, so it is shared by every instance of this screen; onResume reads it and resets it to
	 * false.
	 */
	public static boolean isPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.travel_detail_pay);
		setTitleBar(1, "返回", "支付", "false");// 定制titlebar
		initUI();
		// FillData reads this object's fields straight away, so the launching intent must carry
		// this extra.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		orderid = getIntent().getStringExtra("orderid");
		FillData();
	}

	@Override
	protected void onResume() {
		Analytics.showPageView("支付");
		try {
			// When no verify code is held, the saved Member is reloaded from shared storage into
			// the application-wide fields; any exception is swallowed so the page still shows.
			if (Common.isNullOrEmpty(TravelApplication.VERIFYCODE)) {
				Member member = (Member) new ShareUtils(mContext).getEntryForShare("user_info", Member.class);
				if (member != null) {
					TravelApplication.member = member;
					TravelApplication.UID = member.result;
					TravelApplication.VERIFYCODE = member.verify;
				}
			}
		} catch (Exception e) {
		}
		// Re-enables the pay-intro row, which its click handler disables to stop repeated launches
		// of the detail screen.
		rl_travel_detail_pay_payintro.setClickable(true);
		if (isPay) {
			String[] goUncompleteItem = { "支付完成，查看订单状态", "未付款，继续付款", "稍后支付" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(goUncompleteItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent1 = new Intent("com.travel.app.intent.travelist");
								intent1.putExtra("type", 3);
								ActivityAnimaUtils.startActivity(intent1,TravelDetailPayActivity.this);
								break;
							case 1:
								// "Continue paying" always repeats a normal payment (mode 0), with
								// "4" for the tenpay option or "5" for the alipay option; if a
								// safe option or nothing is checked, no payment starts.
								if (rb_tenpay_normal.isChecked()) {
									PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 0,
											ticketId, "4", Cash, orderDetail.zijin);
								} else if (rb_alipay_normal.isChecked()) {
									PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 0,
											ticketId, "5", Cash, orderDetail.zijin);
								}
								break;
							case 2:
								break;
							}
						}
					});
			builder.create().show();
			// Cleared after the dialog is built so it appears only once per time the flag is set.
			isPay = false;
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面控件
	 * */
	private void initUI() {
		tv_travel_detail_pay_ordernumber = (TextView) findViewById(R.id.tv_travel_detail_pay_ordernumber);
		tv_travel_detail_pay_date = (TextView) findViewById(R.id.tv_travel_detail_pay_date);
		tv_travel_detail_pay_online = (TextView) findViewById(R.id.tv_travel_detail_pay_online);
		rl_travel_detail_pay_payintro = (RelativeLayout) findViewById(R.id.rl_travel_detail_pay_payintro);
		btn_travel_detail_pay_gopay = (Button) findViewById(R.id.btn_travel_detail_pay_gopay);

		rg_travel_detail_pay = (RadioGroup) findViewById(R.id.rg_travel_detail_pay);
		rb_alipay_normal = (RadioButton) findViewById(R.id.rb_alipay_normal);
		rb_alipay_safe = (RadioButton) findViewById(R.id.rb_alipay_safe);
		rb_tenpay_normal = (RadioButton) findViewById(R.id.rb_tenpay_normal);
		rb_tenpay_safe = (RadioButton) findViewById(R.id.rb_tenpay_safe);

		ll_usevoucher = (LinearLayout) findViewById(R.id.ll_usevoucher);
		tv_num_voucher = (TextView) findViewById(R.id.tv_num_voucher);
		btn_use_voucher = (Button) findViewById(R.id.btn_use_voucher);
		btn_use_voucher.setOnClickListener(clickListener);
		tv_cash_remain = (TextView) findViewById(R.id.tv_cash_remain);
		cb_cash_pay = (CheckBox) findViewById(R.id.cb_cash_pay);
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
	}

	/**
	 * 填充界面数据
	 * **/
	public void FillData() {
		// Each label is only overwritten when its value is non-empty; otherwise the layout's own
		// text stays.
		if (!Common.isNullOrEmpty(orderDetail.oid))
			tv_travel_detail_pay_ordernumber.setText(orderDetail.oid);
		if (!Common.isNullOrEmpty(orderDetail.ctime))
			tv_travel_detail_pay_date.setText(orderDetail.ctime);
		if (!Common.isNullOrEmpty(orderDetail.cashpledge))
			tv_travel_detail_pay_online.setText(new StringBuilder(orderDetail.cashpledge).append("元").toString());
		// The voucher row is shown only when useticket is exactly "1".
		if ("1".equals(orderDetail.useticket)) {
			ll_usevoucher.setVisibility(View.VISIBLE);
			tv_num_voucher.setText(Html.fromHtml("您目前拥有" + orderDetail.ticketcount
					+ "张有效代金券，共计<font color='#cc0066'>" + orderDetail.ticketmoney + "</font>元"));
		}
		tv_cash_remain.setText("用资金账户余额付款￥" + orderDetail.usezijin + "(可用余额：￥" + orderDetail.zijin + ")");
		cb_cash_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Both strings must parse as integers or parseInt throws. Example: zijin "300"
					// and cashpledge "500" give -200, so Cash becomes "2" and the method group
					// stays visible for the remainder. With zijin "800" the result is 300, so Cash
					// becomes "1", the text shows 300 left and the group is hidden.
					int cash = Integer.parseInt(orderDetail.zijin) - Integer.parseInt(orderDetail.cashpledge);
					if (cash < 0) {
						Cash = "2";
						tv_cash_remain.setText("用资金账户余额付款￥" + orderDetail.usezijin + "(所差现金：￥" + orderDetail.othercash
								+ ")");
						rg_travel_detail_pay.setVisibility(View.VISIBLE);
						tv_paytype.setVisibility(View.VISIBLE);
					} else {
						Cash = "1";
						tv_cash_remain.setText("用资金账户余额付款￥" + orderDetail.usezijin + "(可用余额：￥" + cash + ")");
						rg_travel_detail_pay.setVisibility(View.GONE);
						tv_paytype.setVisibility(View.GONE);// 不用支付划至在线时取消支付方式
					}
				} else {
					// Unchecking puts back the original balance text and the method group, since
					// the whole amount must then go online.
					Cash = "0";
					tv_cash_remain.setText("用资金账户余额付款￥" + orderDetail.usezijin + "(可用余额：￥"
							+ orderDetail.zijin + ")");
					rg_travel_detail_pay.setVisibility(View.VISIBLE);
					tv_paytype.setVisibility(View.VISIBLE);
				}
			}
		});
		rl_travel_detail_pay_payintro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点“支付说明”跳到订单详情
				rl_travel_detail_pay_payintro.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(TravelDetailPayActivity.this, OrderDetailActivity.class);
				intent.putExtra("type", "2");// 区分是从支付至详情还是从订单列表至详情
				intent.putExtra("cost", orderDetail.cost);
				intent.putExtra("onlinetotal", orderDetail.cashpledge);
				intent.putExtra("discount", orderDetail.discount);
				intent.putExtra("otherpay", orderDetail.otherpay);
				ActivityAnimaUtils.startActivity(intent,TravelDetailPayActivity.this);
			}
		});
		btn_travel_detail_pay_gopay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点“立即支付”，需要发起支付请求
				Analytics.trackEvent("支付", "点击", "立即支付,90");
				if (cb_cash_pay.isChecked()) {
					Analytics.trackEvent("支付", "点击", "使用资金账户,1");
				}
				// The group's visibility decides the path. When it is visible, safe options use
				// mode 2 and normal ones mode 0, with "4" for tenpay and "5" for alipay, and
				// nothing starts if no button is checked. When it is hidden, which the checkbox
				// does only when the balance covers the deposit, code "14" with mode 2 is used.
				if ((rg_travel_detail_pay.getVisibility()) == View.VISIBLE) {
					if (rb_tenpay_safe.isChecked()) {
						Analytics.trackEvent("支付", "点击", "财付通安全支付,70");
						PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 2, ticketId, "4",
								Cash, orderDetail.zijin);
					} else if (rb_tenpay_normal.isChecked()) {
						Analytics.trackEvent("支付", "点击", "财付通普通支付,70");
						PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 0, ticketId, "4",
								Cash, orderDetail.zijin);
					} else if (rb_alipay_safe.isChecked()) {
						Analytics.trackEvent("支付", "点击", "支付宝安全支付,70");
						PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 2, ticketId, "5",
								Cash, orderDetail.zijin);
					} else if (rb_alipay_normal.isChecked()) {
						Analytics.trackEvent("支付", "点击", "支付宝普通支付,70");
						PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 0, ticketId, "5",
								Cash, orderDetail.zijin);
					}
				} else {
					PayActivity payTotal = new PayActivity(TravelDetailPayActivity.this, orderid, 2, ticketId, "14",
							Cash, orderDetail.zijin);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish follows the default back handling.
		finish();
	}

	// 处理title的点击操作
	@Override
	protected void handlerTitleBarEvent(int actionCode) {
		// Only action code 1 closes the screen; other title-bar codes do nothing.
		if (actionCode == 1) {
			finish();
		}
	}

	// 对控件添加点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_use_voucher:
				Intent intent;
				// The button label holds the voucher state: a label containing "取消" means a
				// voucher is chosen, so this branch clears ticketId and restores the count text.
				// Otherwise VoucherActivity is opened for a result.
				if (btn_use_voucher.getText().toString().contains("取消")) {
					Analytics.trackEvent("支付", "点击", "代金券-取消选择,1");
					ticketId = null;
					btn_use_voucher.setText("选择");
					tv_num_voucher.setText(Html.fromHtml("您目前拥有" + orderDetail.ticketcount
							+ "张有效代金券，共计<font color='#FF0000'>" + orderDetail.ticketmoney + "</font>元"));
				} else {
					Analytics.trackEvent("支付", "点击", "代金券-选择,1");
					intent = new Intent(mContext, VoucherActivity.class);
					TravelDetailPayActivity.this.startActivityForResult(intent, voucherCode);
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With RESULT_OK the data intent must be present. ticketId is stored even when money is
		// empty, but the label and the button text change only when money has a value.
		if (requestCode == voucherCode && resultCode == RESULT_OK) {
			ticketId = data.getStringExtra("ticketid");
			String money = data.getStringExtra("money");
			if (!Common.isNullOrEmpty(money)) {
				tv_num_voucher.setText(Html.fromHtml("您已选择：" + money
						+ "元代金券，代金券不能直接 抵扣房费，多余部分不找零不退还<br>返现时间：该金额将在您入住结束时间后自动返还到您在游天下的资金账户中"));
				btn_use_voucher.setText("取消选择");
			}
		}
	}

}
