/*
 * Shows a pending order that arrives as a serialized OrderDetail extra, and lets the user accept
 * it (with an optional discount and an expiry picked from a spinner) or reject it with a reason.
 * It also counts down the order's remaining time. FillData fills the views and sets every click
 * listener, so nothing on screen responds when no OrderDetail extra arrives. Accept and reject
 * both set type, build url through getURL, then run DealOrderTask, which reads those fields on a
 * worker thread. CountThread posts runnableUi once a second through handler, and Emulate asks the
 * server for the discounted price and shows it beside the struck-through original prices.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.OrderDetail;
import com.solvivo.util.entity.Prompt;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待审核订单详情
 */
public class OrderDetailWaitActivity extends BaseActivity {
	private Button btn_emulate;
	private Button btn_order_detail_wait_reject;
	private Button btn_order_detail_wait_accept;
	private Spinner spin_order_detail_wait;
	/**
	 * Progress dialog for DealOrderTask; each new task cancels the previous dialog before creating
	 * its own.
	 */
	private ProgressDialog mProgress;
	private ScrollView sv_detail_wait;
	private LinearLayout ll_loading, ll_order_detail_wait_lessor, ll_order_detail_wait_remark;
	private ImageView img_order_detail_wait_icon;
	private TextView tv_promotiontype, tv_order_detail_wait_state, tv_order_detail_wait_timeremain,
			tv_order_detail_wait_timein, tv_order_detail_wait_timeout, tv_order_detail_wait_title,
			tv_order_detail_wait_area, tv_order_detail_wait_lessor, tv_order_detail_wait_remark,
			tv_order_detail_wait_finalprice, tv_order_detail_wait_final_discount_price, tv_ysprice_final_discount_price,
			tv_order_detail_wait_ysprice, tv_details_00;
	private EditText et_order_detail_wait_discount;
	private RelativeLayout rl_order_detail_wait_house;
	private OrderDetail orderDetail;
	/**
	 * type selects the accept or reject branch in getURL, and url is read in
	 * DealOrderTask.doInBackground instead of being passed as a parameter, so both must be set
	 * before execute.
	 */
	private String orderid, type, url;
	/**
	 * Click guard checked by every listener; the dialog listeners clear it right after show, while
	 * the house row leaves it set until onResume.
	 */
	private boolean state;
	private Context mContext;

	// 计时器
	private Handler handler;
	private CountThread countThread;
	/**
	 * Remaining time, changed only by runnableUi on the main thread and read by CountThread as its
	 * loop condition; all three become -1 once the countdown passes zero.
	 */
	private volatile int hour, minute, second;
	/**
	 * Stops CountThread when set; nothing here sets it back to false, so a stopped countdown does
	 * not restart in the same instance.
	 */
	public volatile boolean threadstate = false;
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			// Builds zero-padded HH:MM:SS from the current values, e.g. hour 1, minute 5, second 9
			// gives 01:05:09, then steps the clock back one second.
			StringBuffer sb = new StringBuffer();
			if (hour < 10)
				sb.append("0");
			sb.append(hour + ":");
			if (minute < 10)
				sb.append("0");
			sb.append(minute + ":");
			if (second < 10)
				sb.append("0");
			sb.append(second);
			tv_order_detail_wait_timeremain.setText(sb.toString());

			// At second 0 it borrows a minute, or an hour when minutes are gone, e.g. 01:00:00
			// becomes 00:59:59; 00:00:00 is shown, then all fields go to -1, which ends the
			// CountThread loop.
			if (second == 0) {
				if (minute > 0) {
					second = 59;
					minute--;
				} else if (minute <= 0 && hour > 0) {
					second = 59;
					minute = 59;
					hour--;
				} else if (minute == 0 && hour == 0) {
					second = -1;
					minute = -1;
					hour = -1;
				}
			} else if (second > 0) {
				second--;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_detail_wait);
		setTitleBar(1, "返回", "订单详情", "false");
		initUI();
		mContext = this;
		// Without this extra the loading view is never hidden and no listeners are attached.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		// orderid comes from its own extra, not from orderDetail, and is what getURL and Emulate
		// send as oid.
		orderid = getIntent().getStringExtra("orderid");
		if (orderDetail != null) {
			FillData();
			tv_order_detail_wait_state.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		// Re-enables the house row that its click handler disabled, and clears the guard so the
		// row works again after returning from the house screen.
		rl_order_detail_wait_house.setClickable(true);
		state = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 填充数据
	 */
	private void FillData() {
		if (orderDetail != null) {
			ll_loading.setVisibility(View.GONE);
			sv_detail_wait.setVisibility(View.VISIBLE);
			// getURL sends the selected item's text, with its suffix stripped, as expire, so this
			// preselection is the default expiry.
			spin_order_detail_wait.setSelection(11);
			if (!"0".equals(orderDetail.promotiontype))
				tv_promotiontype.setVisibility(View.VISIBLE);
			List<String> imglist = new ArrayList<String>();
			// housepic is a comma-separated list; only the first entry is loaded into the icon.
			if (!Common.isNullOrEmpty(orderDetail.housepic)) {
				for (String pic : orderDetail.housepic.split(",")) {
					imglist.add(pic);
				}
				if (imglist.size() > 0)
					TravelApplication.dcm.setImageViewDrawable(img_order_detail_wait_icon, imglist.get(0));
			}
			// state must be numeric for parseInt; only state 1 gets a label and the bold step
			// header, and any other value clears the label.
			if (!Common.isNullOrEmpty(orderDetail.state))
				switch (Integer.parseInt(orderDetail.state)) {
				case 1:
					tv_order_detail_wait_state.setText("等待确认");
					tv_details_00.setTextColor(getResources().getColor(R.color.t_black));
					tv_details_00.getPaint().setFakeBoldText(true);
					break;
				default:
					tv_order_detail_wait_state.setText("");
					break;
				}

			// The server's discount is only a hint, so the field's text stays empty until the user
			// types; getURL and the preview read the typed text.
			if (!Common.isNullOrEmpty(orderDetail.discount))
				et_order_detail_wait_discount.setHint(orderDetail.discount);
			if (!Common.isNullOrEmpty(orderDetail.cost))
				tv_order_detail_wait_finalprice.setText(orderDetail.cost + "元");
			if (!Common.isNullOrEmpty(orderDetail.otherpay))
				tv_order_detail_wait_ysprice.setText(orderDetail.otherpay + "元");
			// countdown is split on colons by startCountDown, so it must hold hour, minute and
			// second.
			if (!Common.isNullOrEmpty(orderDetail.countdown))
				startCountDown();
			if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkin)))
				tv_order_detail_wait_timein.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
			if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkout)))
				tv_order_detail_wait_timeout.setText(Common.getFormatDate(orderDetail.checkout) + "以前");
			if (!Common.isNullOrEmpty(orderDetail.housetitle))
				tv_order_detail_wait_title.setText(orderDetail.housetitle);
			if (!Common.isNullOrEmpty(orderDetail.housearea))
				tv_order_detail_wait_area.setText(orderDetail.housearea);
			// The tenant name is shown only when both parts are present.
			if (!Common.isNullOrEmpty(orderDetail.firstname) && !Common.isNullOrEmpty(orderDetail.lastname))
				tv_order_detail_wait_lessor.setText(orderDetail.firstname + orderDetail.lastname);
			// A remark changes the tenant row's background and reveals the remark row below it.
			if (!Common.isNullOrEmpty(orderDetail.remark)) {
				ll_order_detail_wait_lessor.setBackgroundResource(R.drawable.a_menu_item_top);
				tv_order_detail_wait_remark.setText("备注：" + orderDetail.remark);
				ll_order_detail_wait_remark.setVisibility(View.VISIBLE);
			}

			// 接受订单
			btn_order_detail_wait_accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("订单详情", "点击", "接受订单,90");
					if (!state) {
						state = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailWaitActivity.this).setTitle(
								"提示").setMessage("您确定要接受此订单?");
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNeutralButton("确认", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// getURL branches on type and, for accept, checks the typed
								// discount; a null url means it already showed a toast, and no
								// request is sent.
								type = "accept";
								url = getURL();
								if (!Common.isNullOrEmpty(url)) {
									DealOrderTask task = new DealOrderTask();
									task.execute();
								}
							}
						});
						builder.create().show();
						state = false;
					}
				}
			});

			// 拒绝订单
			btn_order_detail_wait_reject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("订单详情", "点击", "拒绝订单,70");
					if (!state) {
						state = true;
						// Every reason leads to the same reject request; getURL sends no reason
						// field.
						final String[] items = { "该日期不可预订", "价格不正确", "对旅客不满意", "其他" };
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailWaitActivity.this)
								.setTitle("拒绝订单理由").setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int position) {
												type = "reject";
												url = getURL();
												if (!Common.isNullOrEmpty(url)) {
													DealOrderTask task = new DealOrderTask();
													task.execute();
												}
											}
										});
						builder.create().show();
						state = false;
					}
				}
			});

			// 房屋详情
			rl_order_detail_wait_house.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!state) {
						state = true;
						// The row stays disabled and state stays set until onResume, so the house
						// screen cannot be opened twice.
						rl_order_detail_wait_house.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(OrderDetailWaitActivity.this, HouseDetailActivity.class);
						intent.putExtra("houseid", orderDetail.houseid);
						ActivityAnimaUtils.startActivity(intent, OrderDetailWaitActivity.this);
					}
				}
			});

			// 查看资料、发站内信
			ll_order_detail_wait_lessor.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!state) {
						state = true;
						final String[] items = { "查看资料", "发站内消息" };
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailWaitActivity.this).setTitle(
								"租客:" + tv_order_detail_wait_lessor.getText()).setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										// The item text picks the target screen; both screens get
										// the same house id, tenant id and name extras.
										if ("查看资料".equals(items[which])) {
											intent.setClass(OrderDetailWaitActivity.this, MemberInfoActivity.class);
										} else {
											intent.setClass(OrderDetailWaitActivity.this, MessageActivity.class);
										}
										intent.putExtra("houseid", orderDetail.houseid);
										intent.putExtra("Id", orderDetail.uid);
										intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
										ActivityAnimaUtils.startActivity(intent, OrderDetailWaitActivity.this);
									}
								});
						builder.create().show();
						state = false;
					}
				}
			});

			btn_emulate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (et_order_detail_wait_discount.getText().toString().trim() == null
							|| "".equals(et_order_detail_wait_discount.getText().toString().trim())) {
						Toast.makeText(mContext, "优惠金额要大于0小于成交价", Toast.LENGTH_SHORT).show();
					} else {
						// Parses the trimmed text, the same text the check above looks at.
						int discountValue = Integer.parseInt(et_order_detail_wait_discount.getText().toString().trim());
						// Zero needs no request: the stored cost and otherpay are shown as the new
						// prices next to the struck-through originals.
						if (discountValue == 0) {
							tv_order_detail_wait_final_discount_price.setVisibility(View.VISIBLE);
							tv_order_detail_wait_finalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tv_order_detail_wait_final_discount_price.setText(orderDetail.cost + "元");

							tv_ysprice_final_discount_price.setVisibility(View.VISIBLE);
							tv_order_detail_wait_ysprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tv_ysprice_final_discount_price.setText(orderDetail.otherpay + "元");

						} else if (discountValue > 0 && discountValue < Integer.parseInt(orderDetail.cost)) {
							new Emulate().execute(et_order_detail_wait_discount.getText().toString());
						} else {
							Toast.makeText(mContext, "优惠金额要大于0小于成交价", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	// 开始计时
	private void startCountDown() {
		// countdown needs three colon-separated integers, e.g. 02:30:00 sets 2, 30 and 0.
		String[] time = orderDetail.countdown.split(":");
		hour = Integer.parseInt(time[0]);
		minute = Integer.parseInt(time[1]);
		second = Integer.parseInt(time[2]);
		// The Handler is created on the main thread, so the ticks it runs can update the TextView.
		handler = new Handler();
		countThread = new CountThread();
		countThread.start();
	}

	/**
	 * 界面初始化
	 */
	private void initUI() {
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		sv_detail_wait = (ScrollView) findViewById(R.id.sv_detail_wait);
		tv_promotiontype = (TextView) findViewById(R.id.tv_promotiontype);
		tv_order_detail_wait_state = (TextView) findViewById(R.id.tv_order_detail_wait_state);
		spin_order_detail_wait = (Spinner) findViewById(R.id.spin_order_detail_wait);
		et_order_detail_wait_discount = (EditText) findViewById(R.id.et_order_detail_wait_discount);
		tv_order_detail_wait_finalprice = (TextView) findViewById(R.id.tv_order_detail_wait_finalprice);
		tv_order_detail_wait_ysprice = (TextView) findViewById(R.id.tv_order_detail_wait_ysprice);
		btn_order_detail_wait_accept = (Button) findViewById(R.id.btn_order_detail_wait_accept);
		btn_order_detail_wait_reject = (Button) findViewById(R.id.btn_order_detail_wait_reject);
		tv_order_detail_wait_timeremain = (TextView) findViewById(R.id.tv_order_detail_wait_timeremain);
		tv_order_detail_wait_timein = (TextView) findViewById(R.id.tv_order_detail_wait_timein);
		tv_order_detail_wait_timeout = (TextView) findViewById(R.id.tv_order_detail_wait_timeout);
		rl_order_detail_wait_house = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_house);
		img_order_detail_wait_icon = (ImageView) findViewById(R.id.img_order_detail_wait_icon);
		tv_order_detail_wait_title = (TextView) findViewById(R.id.tv_order_detail_wait_title);
		tv_order_detail_wait_area = (TextView) findViewById(R.id.tv_order_detail_wait_area);
		ll_order_detail_wait_lessor = (LinearLayout) findViewById(R.id.ll_order_detail_wait_lessor);
		ll_order_detail_wait_remark = (LinearLayout) findViewById(R.id.ll_order_detail_wait_remark);
		tv_order_detail_wait_lessor = (TextView) findViewById(R.id.tv_order_detail_wait_lessor);
		tv_order_detail_wait_final_discount_price = (TextView) findViewById(R.id.tv_order_detail_wait_final_discount_price);// 计算金额的控件
		tv_ysprice_final_discount_price = (TextView) findViewById(R.id.tv_ysprice_final_discount_price);
		btn_emulate = (Button) findViewById(R.id.btn_emulate);
		tv_order_detail_wait_remark = (TextView) findViewById(R.id.tv_order_detail_wait_remark);
		tv_details_00 = (TextView) findViewById(R.id.tv_details_00);
	}

	/**
	 * 根据数据组装成URL
	 */
	public String getURL() {
		// Returns null after a toast when an accept discount is out of range; otherwise returns an
		// op.ashx URL built by NetManager.buildUrl from oid, type, expire, discount and uid.
		String result = null;
		HashMap<String, String> pairs = new HashMap<String, String>();
		// dis stays 0 for reject, and for accept when isAllNumber rejects the text, so those
		// requests send discount 0.
		int dis = 0;
		if ("accept".equals(type)) {
			String discount = et_order_detail_wait_discount.getText().toString();
			if (Common.isAllNumber(discount)) {
				// Starts at -1 so a failed parse, such as digits too long for an int, falls into
				// the negative check.
				dis = -1;
				try {
					dis = Integer.parseInt(discount);
				} catch (Exception e) {
				}
				if (dis < 0) {
					Toast.makeText(this, "请输入正确格式的优惠金额！", Toast.LENGTH_SHORT).show();
					return result;
				}
				// With cost 300, 299 passes and 300 is rejected.
				if (dis >= Integer.parseInt(orderDetail.cost)) {
					Toast.makeText(this, "优惠金额应该小于成交总价！", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
			pairs.put("oid", orderid);
			// Accept and reject differ only in the type code sent with the same oid.
			pairs.put("type", "4");
		} else {
			pairs.put("oid", orderid);
			pairs.put("type", "1");
		}
		// expire is the selected spinner label with its suffix removed and trimmed.
		pairs.put("expire", spin_order_detail_wait.getSelectedItem().toString().replace("小时", "").trim());
		pairs.put("discount", dis + "");
		pairs.put("uid", TravelApplication.UID);
		result = NetManager.buildUrl("op.ashx", pairs);
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Setting threadstate makes CountThread leave its loop after its current sleep.
		threadstate = true;
		finish();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		// Mode 1 is the back item set up in onCreate; it stops the countdown the same way
		// onBackPressed does.
		case 1:
			threadstate = true;
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 倒计时
	 */
	private class CountThread extends Thread {

		@Override
		public void run() {
			// Runs while any field is non-negative and no stop was asked for, posting one tick a
			// second; because ticks are posted, the time values change only on the main thread.
			while ((hour >= 0 || minute >= 0 || second >= 0) && !threadstate) {
				handler.post(runnableUi);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 接受（拒绝）订单异步线程
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String> {

		// showProgressDialog
		public DealOrderTask() {
			// The dialog is created and shown in the constructor, which runs on the clicking
			// thread before execute.
			if (mProgress != null) {
				mProgress.cancel();
				mProgress = null;
			}
			mProgress = new ProgressDialog(OrderDetailWaitActivity.this);
			mProgress.setCancelable(true);
			mProgress.setMessage("处理中...");
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			} else {
				mProgress.show();
			}
		}

		protected String doInBackground(String... params) {
			InputStream stream = null;
			String val = null;
			if (params != null && params.length > 0) {
				val = params[0];
			}
			String string = null;
			try {
				// The response stream is read into one string; any exception leaves string null,
				// which onPostExecute treats as a timeout.
				UtilLog.e("url", url);
				stream = NetManager.handleGetRequest(url);
				if (stream == null)
					UtilLog.e("stream", "null");
				string = DataUtils.getString(stream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		protected void onPostExecute(String result) {
			// Any failure in doInBackground returns null, which takes the timeout branch. That
			// branch finishes with RESULT_CANCELED, so the caller does not take it as handled.
			mProgress.dismiss();
			if (Common.isNullOrEmpty(result)) {
				Toast.makeText(OrderDetailWaitActivity.this, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				UtilLog.e("result", result);
				// Result 1 stops the countdown and returns RESULT_OK; -1 sends the user to
				// Common.login; any other value shows the server's message and keeps the screen
				// open.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Toast.makeText(OrderDetailWaitActivity.this, "处理成功！", Toast.LENGTH_SHORT).show();
					threadstate = true;
					setResult(Activity.RESULT_OK);
					finish();
				} else if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(OrderDetailWaitActivity.this);
				} else {
					Toast.makeText(OrderDetailWaitActivity.this, Common.getRegText(result, "message"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 计算优惠后价格
	 */
	private class Emulate extends AsyncTask<String, Void, Prompt> {
		/**
		 * Set by the loading dialog's cancel listener and checked in both doInBackground and
		 * onPostExecute, so a cancelled calculation never touches the prices.
		 */
		private boolean isCancel;

		private HashMap<String, String> hashMap;

		/**
		 * Keeps the request's exception for ToastReasonForFailure; it stays null when the call
		 * returned null without throwing.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// The original price is hidden while calculating and shown again in onPostExecute or
			// when the calculation is cancelled.
			tv_order_detail_wait_finalprice.setVisibility(View.GONE);
			Common.hideSoftKeyBoard(OrderDetailWaitActivity.this);
			Common.showLoading(OrderDetailWaitActivity.this, "计算中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					tv_order_detail_wait_finalprice.setVisibility(View.VISIBLE);
					isCancel = true;
					Emulate.this.cancel(true);
				}
			});

		}

		@Override
		protected Prompt doInBackground(String... params) {
			if (isCancel) {
				return null;
			} else {
				hashMap = new HashMap<String, String>();
				hashMap.put("oid", orderid);
				hashMap.put("uid", TravelApplication.UID);
				hashMap.put("discount", params[0]);
				try {
					// Sends oid, uid and the discount text to oc.ashx and parses the XML reply
					// into a Prompt.
					return HttpResult.getBeanByPullXml("oc.ashx", hashMap, Prompt.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			super.onPostExecute(result);
			if (isCancel)
				return;

			// Skips view updates once the activity is finishing, e.g. after DealOrderTask has
			// succeeded.
			if (isFinishing())
				return;

			Common.cancelLoading();
			tv_order_detail_wait_finalprice.setVisibility(View.VISIBLE);
			if (null != result) {
				if ("1".equals(result.result)) {
					// A success with an empty price leaves the originals unstruck and shows no
					// discounted price.
					if (!Common.isNullOrEmpty(result.price)) {
						tv_order_detail_wait_final_discount_price.setVisibility(View.VISIBLE);
						tv_order_detail_wait_finalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv_order_detail_wait_final_discount_price.setText(result.price + "元");

						tv_ysprice_final_discount_price.setVisibility(View.VISIBLE);
						tv_order_detail_wait_ysprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv_ysprice_final_discount_price.setText(result.otherpay + "元");
					}
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// A thrown exception hides the discounted price line; a null result without an
				// exception leaves that line as it was.
				if (mException != null)
					tv_order_detail_wait_final_discount_price.setVisibility(View.INVISIBLE);
				NotificationUtils.ToastReasonForFailure(OrderDetailWaitActivity.this, mException);
			}

		}

	}

}
