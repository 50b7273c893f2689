/*
 * Displays an accepted order that arrives as a serialized OrderDetail in the launching Intent, and
 * lets the user open related screens or cancel the order. onCreate binds the views in initUI,
 * reads the order and a separate order id from the Intent, and FillData copies the order's fields
 * into the views, chooses which status labels to emphasise and installs every click listener. The
 * listeners share one boolean guard, state, so a tap starts at most one navigation; onResume
 * clears it and re-enables the rows that were disabled. Cancelling runs DealOrderTask, which
 * builds its request with getURL, sends it off the main thread and, on success, returns RESULT_OK
 * to the caller and finishes.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.OrderDetail;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 接受订单详情
 */
public class OrderDetailAcceptActivity extends BaseActivity {
	private ImageView img_order_detail_accept_icon;
	/**
	 * Order shown on this screen, read from the Intent in onCreate; when it is null FillData is
	 * never run, so the loading and scroll views keep the visibility the layout gives them and no
	 * listeners are set.
	 */
	private OrderDetail orderDetail;
	private LinearLayout ll_order_detail_accept_renter;
	private LinearLayout ll_order_detail_accept_phonenumber;
	private LinearLayout ll_order_detail_accept_email;
	private LinearLayout ll_order_detail_accept_remark;
	private LinearLayout ll_order_detail_accept_cancelrule;
	private LinearLayout ll_loading;
	private ScrollView sv_detail_accept;
	private TextView tv_order_detail_accept_ordernumber, tv_order_detail_accept_date, tv_order_detail_accept_online,
			tv_order_detail_accept_fee, tv_order_detail_accept_total, tv_order_detail_accept_orderstate,
			tv_order_detail_accept_timein, tv_order_detail_accept_timeout, tv_order_detail_accept_title,
			tv_order_detail_accept_area, tv_order_detail_accept_renter, tv_order_detail_accept_phonenumber,
			tv_order_detail_accept_email, tv_order_detail_accept_comment, tv_order_detail_accept_remark,
			tv_order_detail_accept_1, tv_service_charge;
	private RelativeLayout rl_order_detail_accept_house, rl_order_detail_accept_payintro;
	private Button btn_order_detail_accept_cancel;
	/**
	 * One progress dialog shared by every DealOrderTask: each new task's constructor replaces it,
	 * and onPostExecute dismisses it.
	 */
	private ProgressDialog mProgress;
	/**
	 * True only when orderDetail.shanding is exactly "1"; it decides whether tv_details_00 or
	 * tv_order_detail_shanding is shown.
	 */
	private boolean shanding;
	private TextView tv_details_00;
	private TextView tv_details_02;
	private TextView tv_details_03;
	private TextView tv_order_detail_shanding;
	private TextView tv_order_detail_hui;
	/**
	 * Order id taken from the "orderid" extra and sent as oid by getURL; it is separate from
	 * orderDetail.oid, which is only displayed.
	 */
	private String orderid;
	// 防止重复点击
	private boolean state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_detail_accept);
		setTitleBar(1, "返回", "订单详情", "false");
		initUI();
		// The extra key is the fully qualified class name of OrderDetail, so the sender must store
		// the order under that same key.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		orderid = getIntent().getStringExtra("orderid");
		if (orderDetail != null) {
			FillData();
		}
	}

	@Override
	protected void onResume() {
		// Navigation listeners disable their row and set state before leaving; coming back here
		// re-enables those four rows and clears the guard so they respond again. The renter and
		// phone rows are never disabled, so they are not listed.
		rl_order_detail_accept_house.setClickable(true);
		rl_order_detail_accept_payintro.setClickable(true);
		ll_order_detail_accept_email.setClickable(true);
		ll_order_detail_accept_cancelrule.setClickable(true);
		state = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Fills every view from orderDetail and then attaches the click listeners; empty fields leave
	 * the layout's own text in place because each setText is guarded by Common.isNullOrEmpty.
	 */
	public void FillData() {
		if (orderDetail != null) {
			ll_loading.setVisibility(View.GONE);
			sv_detail_accept.setVisibility(View.VISIBLE);
			// Only the exact string "1" counts as true; any other value selects the non-shanding
			// label.
			shanding = orderDetail.shanding.equals("1") ? true : false;
			if (shanding) {
				tv_details_00.setVisibility(View.GONE);
				tv_order_detail_shanding.setVisibility(View.VISIBLE);
			} else {
				tv_details_00.setVisibility(View.VISIBLE);
				tv_order_detail_shanding.setVisibility(View.GONE);
			}

			if (orderDetail.ishui.equals("1")) {
				tv_order_detail_hui.setVisibility(View.VISIBLE);
			} else {
				tv_order_detail_hui.setVisibility(View.GONE);
			}

			// housepic holds comma-separated image references and only the first is loaded, for
			// example "a.jpg,b.jpg" shows a.jpg.
			List<String> imglist = new ArrayList<String>();
			if (!Common.isNullOrEmpty(orderDetail.housepic)) {
				for (String img : orderDetail.housepic.split(",")) {
					imglist.add(img);
				}
				if (imglist.size() > 0) {
					TravelApplication.dcm.setImageViewDrawable(img_order_detail_accept_icon, imglist.get(0));
				}
			}
			if (!Common.isNullOrEmpty(orderDetail.oid))
				tv_order_detail_accept_ordernumber.setText(orderDetail.oid);
			if (!Common.isNullOrEmpty(orderDetail.ctime))
				tv_order_detail_accept_date.setText(orderDetail.ctime);
			if (!Common.isNullOrEmpty(orderDetail.cashpledge))
				tv_order_detail_accept_online.setText(orderDetail.cashpledge + "元");
			if (!Common.isNullOrEmpty(orderDetail.service))
				tv_order_detail_accept_fee.setText(orderDetail.service + "元");
			if (!Common.isNullOrEmpty(orderDetail.fuwufeides)) {
				tv_service_charge.setText(orderDetail.fuwufeides);
			}
			if (!Common.isNullOrEmpty(orderDetail.sumpay))
				tv_order_detail_accept_total.setText(orderDetail.sumpay + "元");
			// The state code is parsed as an integer; only 4, 7 and 9 change the status label, and
			// any other code leaves it as the layout sets it.
			if (!Common.isNullOrEmpty(orderDetail.state)) {
				switch (Integer.parseInt(orderDetail.state)) {
				case 4:
					tv_order_detail_accept_orderstate.setText("接受(已付款)");
					// For an accepted, paid order the current time is compared with checkout
					// parsed as "yyyy-MM-dd HH:mm": before checkout the cancel button appears
					// unless ishui is "1" and tv_details_02 is emphasised, while at or after
					// checkout tv_details_03 is emphasised. A checkout string in another format
					// throws ParseException, which is caught, so neither label nor button changes.
					long curtime = System.currentTimeMillis();
					try {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date date = df.parse(orderDetail.checkout);
						long time = date.getTime();
						if (curtime < time) {
							if (!orderDetail.ishui.equals("1")) {
								btn_order_detail_accept_cancel.setVisibility(View.VISIBLE);
							}
							tv_details_02.setTextColor(getResources().getColor(R.color.t_black));
							tv_details_02.getPaint().setFakeBoldText(true);
						} else {
							tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
							tv_details_03.getPaint().setFakeBoldText(true);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				case 7:
					tv_order_detail_accept_orderstate.setText("接受(租客已评)");
					tv_order_detail_accept_comment.setVisibility(View.VISIBLE);
					tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
					tv_details_03.getPaint().setFakeBoldText(true);
					break;
				case 9:
					tv_order_detail_accept_orderstate.setText("接受(双方已评)");
					tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
					tv_details_03.getPaint().setFakeBoldText(true);
					break;
				}
			}
			// Check-in is shown as a formatted date followed by "以后" (after) and check-out
			// followed by "以前" (before).
			if (!Common.isNullOrEmpty(orderDetail.checkin))
				tv_order_detail_accept_timein.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
			if (!Common.isNullOrEmpty(orderDetail.checkout))
				tv_order_detail_accept_timeout.setText(Common.getFormatDate(orderDetail.checkout) + "以前");
			if (!Common.isNullOrEmpty(orderDetail.housetitle))
				tv_order_detail_accept_title.setText(orderDetail.housetitle);
			if (!Common.isNullOrEmpty(orderDetail.housearea))
				tv_order_detail_accept_area.setText(orderDetail.housearea);
			if (!Common.isNullOrEmpty(orderDetail.telphone))
				tv_order_detail_accept_phonenumber.setText(orderDetail.telphone);
			if (!Common.isNullOrEmpty(orderDetail.email))
				tv_order_detail_accept_email.setText(orderDetail.email);
			// The renter name is set only when both parts are non-empty, and they are joined with
			// no separator.
			if (!Common.isNullOrEmpty(orderDetail.firstname) && !Common.isNullOrEmpty(orderDetail.lastname))
				tv_order_detail_accept_renter.setText(orderDetail.firstname + orderDetail.lastname);
			if (!Common.isNullOrEmpty(orderDetail.remark)) {
				// When a remark exists, the remark row is made visible below the email row, and
				// the email row gets the middle-item background to match.
				ll_order_detail_accept_email.setBackgroundResource(R.drawable.a_menu_item_middle);
				tv_order_detail_accept_remark.setText("备注：" + orderDetail.remark);
				ll_order_detail_accept_remark.setVisibility(View.VISIBLE);
			}
			// Opens the payment breakdown screen with type "1" and the order's money fields; the
			// row is disabled and state set until onResume runs again.
			rl_order_detail_accept_payintro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						rl_order_detail_accept_payintro.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(OrderDetailAcceptActivity.this, OrderDetailActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("cost", orderDetail.cost);
						intent.putExtra("onlinetotal", orderDetail.sumpay);
						intent.putExtra("discount", orderDetail.discount);
						intent.putExtra("service", orderDetail.service);
						intent.putExtra("margin", orderDetail.margin);
						intent.putExtra("otherpay", orderDetail.otherpay);
						ActivityAnimaUtils.startActivity(intent, OrderDetailAcceptActivity.this);
					}
				}
			});
			// Opens the house detail screen for this order's houseid, guarded the same way as the
			// payment row.
			rl_order_detail_accept_house.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						rl_order_detail_accept_house.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(OrderDetailAcceptActivity.this, HouseDetailActivity.class);
						intent.putExtra("houseid", orderDetail.houseid);
						ActivityAnimaUtils.startActivity(intent, OrderDetailAcceptActivity.this);
					}
				}
			});

			// Offers a two-item menu for the renter. This row is not disabled, and state is
			// cleared as soon as show() returns, so the row can be tapped again afterwards.
			ll_order_detail_accept_renter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						final String[] items = new String[] { "查看资料", "发站内消息" };
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAcceptActivity.this)
								.setTitle("租客:" + tv_order_detail_accept_renter.getText()).setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												// The choice is identified by its label text: the
												// first item opens MemberInfoActivity and any other
												// opens MessageActivity, and both receive the same
												// houseid, Id and name extras.
												if ("查看资料".equals(items[which])) {
													intent.setClass(OrderDetailAcceptActivity.this,
															MemberInfoActivity.class);
												} else {
													intent.setClass(OrderDetailAcceptActivity.this,
															MessageActivity.class);
												}
												intent.putExtra("houseid", orderDetail.houseid);
												intent.putExtra("Id", orderDetail.uid);
												intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
												ActivityAnimaUtils.startActivity(intent, OrderDetailAcceptActivity.this);
											}
										});
						builder.create().show();
						state = false;
					}
				}
			});
			ll_order_detail_accept_phonenumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						final String[] items = new String[] { "呼叫此号码", "给此号码发短信" };
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAcceptActivity.this)
								.setTitle("电话号码:" + tv_order_detail_accept_phonenumber.getText()).setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Both URIs are built from the phone number text as
												// displayed. ACTION_DIAL opens the dialer with the
												// number filled in without placing the call, and the
												// other item opens an SMS composer through an "sms:"
												// URI.
												if ("呼叫此号码".equals(items[which])) {
													Intent intent = new Intent(Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ tv_order_detail_accept_phonenumber.getText()));
													ActivityAnimaUtils.startActivity(intent,
															OrderDetailAcceptActivity.this);
												} else {
													Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
															.parse("sms:"
																	+ tv_order_detail_accept_phonenumber.getText()));
													ActivityAnimaUtils.startActivity(sendIntent,
															OrderDetailAcceptActivity.this);
												}
											}
										});
						builder.create().show();
						state = false;
					}
				}
			});

			// Opens a mail app for the displayed address. The row is disabled first, and stays
			// disabled until onResume even when the attempt fails and state is cleared.
			ll_order_detail_accept_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						ll_order_detail_accept_email.setClickable(false);
						try {
							Uri emailUri = Uri.parse("mailto:" + tv_order_detail_accept_email.getText());
							Intent returnIt = new Intent(Intent.ACTION_SENDTO, emailUri);
							// resolveActivity returns null when no installed app handles the
							// mailto intent, so a toast is shown instead of starting an activity
							// that would fail.
							if (getPackageManager().resolveActivity(returnIt, 0) == null) {
								Toast.makeText(OrderDetailAcceptActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
								state = false;
							} else {
								ActivityAnimaUtils.startActivity(returnIt, OrderDetailAcceptActivity.this);
							}
						} catch (Exception e) {
							Toast.makeText(OrderDetailAcceptActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
							state = false;
						}
					}
				}
			});

			// Opens the cancellation policy screen; type is passed as the int 0, unlike the string
			// extras elsewhere, and pid carries the order's punishment value.
			ll_order_detail_accept_cancelrule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						ll_order_detail_accept_cancelrule.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(OrderDetailAcceptActivity.this, PolicyActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("pid", orderDetail.punishment);
						ActivityAnimaUtils.startActivity(intent, OrderDetailAcceptActivity.this);
					}
				}
			});

			// The analytics event is recorded on every tap, before the guard check, so blocked
			// taps are still counted.
			btn_order_detail_accept_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.trackEvent("订单详情", "点击", "取消订单,70");
					if (!state) {
						state = true;
						// For state "4" the confirmation dialog uses the custom alertdialog
						// layout; any other state gets a plain confirmation message. In both cases
						// confirming starts a new DealOrderTask.
						if ("4".equals(orderDetail.state)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAcceptActivity.this)
									.setTitle("提示");
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									dlg.dismiss();
								}
							});
							builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									// A new task is made for each confirm, because an AsyncTask
									// instance can execute only once; its constructor shows the
									// progress dialog immediately on the UI thread.
									new DealOrderTask().execute();
								}
							});
							View layout = LayoutInflater.from(OrderDetailAcceptActivity.this).inflate(
									R.layout.alertdialog, null);
							builder.setView(layout);
							builder.create().show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAcceptActivity.this)
									.setTitle("提示").setMessage("您确定要取消此行程?");
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									dlg.dismiss();
								}
							});
							builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int which) {
									new DealOrderTask().execute();
								}
							});
							builder.create().show();
						}
						state = false;
					}
				}
			});
		}
	}

	/**
	 * Builds the cancel request for op.ashx with oid from orderid, type "2", the expiry hours,
	 * discount and the user id. It is called from doInBackground on a worker thread and needs
	 * orderDetail to be non-null, which holds because only FillData installs the cancel listener.
	 */
	public String getURL() {
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("oid", orderid);
		pairs.put("type", "2");
		// Removes the "小时" (hours) suffix and surrounding spaces, so " 24小时" becomes "24".
		pairs.put("expire", orderDetail.expirehours.replaceAll("小时", "").trim());
		pairs.put("discount", orderDetail.discount);
		pairs.put("uid", TravelApplication.UID);
		return NetManager.buildUrl("op.ashx", pairs);
	}

	/**
	 * Must run after setView and before FillData or onResume, since both use these view fields.
	 */
	private void initUI() {
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		sv_detail_accept = (ScrollView) findViewById(R.id.sv_detail_accept);
		tv_order_detail_accept_ordernumber = (TextView) findViewById(R.id.tv_order_detail_accept_ordernumber);
		tv_order_detail_accept_date = (TextView) findViewById(R.id.tv_order_detail_accept_date);
		tv_order_detail_accept_online = (TextView) findViewById(R.id.tv_order_detail_accept_online);
		tv_order_detail_accept_fee = (TextView) findViewById(R.id.tv_order_detail_accept_fee);
		tv_order_detail_accept_total = (TextView) findViewById(R.id.tv_order_detail_accept_total);
		rl_order_detail_accept_payintro = (RelativeLayout) findViewById(R.id.rl_order_detail_accept_payintro);
		tv_order_detail_accept_orderstate = (TextView) findViewById(R.id.tv_order_detail_accept_orderstate);
		btn_order_detail_accept_cancel = (Button) findViewById(R.id.btn_order_detail_accept_cancel);
		tv_order_detail_accept_comment = (TextView) findViewById(R.id.tv_order_detail_accept_comment);
		tv_order_detail_accept_timein = (TextView) findViewById(R.id.tv_order_detail_accept_timein);
		tv_order_detail_accept_timeout = (TextView) findViewById(R.id.tv_order_detail_accept_timeout);
		img_order_detail_accept_icon = (ImageView) findViewById(R.id.img_order_detail_accept_icon);
		rl_order_detail_accept_house = (RelativeLayout) findViewById(R.id.rl_order_detail_accept_house);
		tv_order_detail_accept_title = (TextView) findViewById(R.id.tv_order_detail_accept_title);
		tv_order_detail_accept_area = (TextView) findViewById(R.id.tv_order_detail_accept_area);
		ll_order_detail_accept_renter = (LinearLayout) findViewById(R.id.ll_order_detail_accept_renter);
		tv_order_detail_accept_1 = (TextView) findViewById(R.id.tv_order_detail_accept_1);
		tv_order_detail_accept_renter = (TextView) findViewById(R.id.tv_order_detail_accept_renter);
		ll_order_detail_accept_phonenumber = (LinearLayout) findViewById(R.id.ll_order_detail_accept_phonenumber);
		tv_order_detail_accept_phonenumber = (TextView) findViewById(R.id.tv_order_detail_accept_phonenumber);
		ll_order_detail_accept_email = (LinearLayout) findViewById(R.id.ll_order_detail_accept_email);
		ll_order_detail_accept_remark = (LinearLayout) findViewById(R.id.ll_order_detail_accept_remark);
		tv_order_detail_accept_email = (TextView) findViewById(R.id.tv_order_detail_accept_email);
		ll_order_detail_accept_cancelrule = (LinearLayout) findViewById(R.id.ll_order_detail_accept_cancelrule);
		tv_service_charge = (TextView) findViewById(R.id.tv_service_charge);
		tv_order_detail_accept_remark = (TextView) findViewById(R.id.tv_order_detail_accept_remark);
		tv_details_02 = (TextView) findViewById(R.id.tv_details_02);
		tv_details_03 = (TextView) findViewById(R.id.tv_details_03);
		tv_details_00 = (TextView) findViewById(R.id.tv_details_00);
		tv_order_detail_shanding = (TextView) findViewById(R.id.tv_order_detail_shanding);
		tv_order_detail_hui = (TextView) findViewById(R.id.tv_order_detail_hui);
	}

	/**
	 * Mode 1 closes the screen, and mode 2 is accepted but does nothing.
	 */
	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		case 1:
			finish();
			break;
		case 2:
			break;
		}
	}

	/**
	 * Sends the cancel request. The constructor runs on the calling UI thread to show progress,
	 * doInBackground does the network call, and onPostExecute reports the outcome on the UI
	 * thread.
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String> {

		public DealOrderTask() {
			// Any earlier progress dialog is cancelled and dropped before a new one is created, so
			// only one is shown at a time.
			if (mProgress != null) {
				mProgress.cancel();
				mProgress = null;
			}
			mProgress = new ProgressDialog(OrderDetailAcceptActivity.this);
			mProgress.setCancelable(true);
			mProgress.setMessage("处理中...");
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			} else {
				mProgress.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (params != null && params.length > 0) {
				String reason = params[0];
			}
			String url = getURL();

			if (!Common.isNullOrEmpty(url)) {
				try {
					// Any failure in the request or in reading the response is caught and leaves
					// result null, which onPostExecute treats like an empty response.
					result = DataUtils.getString(NetManager.handleGetRequest(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed first, whatever the outcome.
			mProgress.dismiss();
			if (!Common.isNullOrEmpty(result)) {
				// The reply's "result" field is extracted with Common.getRegText: "1" means
				// success, so RESULT_OK is returned and the screen closes; "-1" sends the user to
				// Common.login and leaves this screen open.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Toast.makeText(OrderDetailAcceptActivity.this, "处理成功！", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(OrderDetailAcceptActivity.this);
				} else {
					// For any other result, the reply's "message" field is shown in a dialog with
					// a support-contact note appended, and the activity stays open so the user can
					// retry.
					StringBuffer sb = new StringBuffer();
					sb.append(Common.getRegText(result, "message"));
					sb.append("。如有疑问，请拨打我们的客服电话：400-000-0000");
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailAcceptActivity.this).setMessage(sb
							.toString());
					builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					});
					builder.create().show();
				}
			} else {
				// An empty or missing response sets RESULT_CANCELED and closes, so the caller
				// is not told the order was cancelled.
				Toast.makeText(OrderDetailAcceptActivity.this, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		}

	}

}
