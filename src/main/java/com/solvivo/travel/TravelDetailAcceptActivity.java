/*
 * Shows the details of one accepted trip order passed in through the launching intent, and lets
 * the user open related screens or cancel the trip. onCreate binds every view in initUI, reads the
 * OrderDetail extra and the order id string, and calls FillData only when the order is present;
 * FillData fills the labels, chooses what is visible from the order's state code and wires every
 * click listener. A shared boolean guard blocks repeated taps while a navigation is under way, and
 * onResume clears it when the user comes back. Cancelling either opens a separate cancel screen
 * or, after confirmation, runs DealOrderTask, which sends the request built by getURL off the main
 * thread and closes this screen when it succeeds or gets no response.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvivo.util.entity.OrderDetail;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each view field below is bound once in initUI, which onCreate calls before anything reads them.
 */
public class TravelDetailAcceptActivity extends BaseActivity {

	private TextView tv_travel_detail_accept_ordernumber, tv_travel_detail_accept_date,
			tv_travel_detail_accept_online, tv_travel_detail_accept_fee,
			tv_travel_detail_accept_total, tv_travel_detail_accept_orderstate,
			tv_travel_detail_accept_timein, tv_travel_detail_accept_timeout,
			tv_travel_detail_accept_title, tv_travel_detail_accept_area,
			tv_travel_detail_accept_area1, tv_travel_detail_accept_1,
			tv_travel_detail_accept_renter, tv_travel_detail_accept_phonenumber,
			tv_travel_detail_accept_email, tv_travel_detail_accept_comment,
			tv_details_02, tv_details_03, tv_details_00,
			tv_order_detail_shanding, tv_order_detail_hui;
	private LinearLayout ll_travel_detail_accept_renter,
			ll_travel_detail_accept_phonenumber, ll_travel_detail_accept_email,
			ll_travel_detail_accept_cancelrule, ll_loading;
	private ImageView img_travel_detail_accept_icon;
	private RelativeLayout rl_travel_detail_accept_acceptintro,
			rl_travel_detail_accept_house, rl_travel_detail_accept_confirm;
	private Button btn_travel_detail_accept_cancel;
	private ScrollView sv_travel_detail_accept;

	/**
	 * Set in FillData to true only when orderDetail.shanding is exactly "1"; it decides which of
	 * tv_details_00 and tv_order_detail_shanding is shown.
	 */
	public boolean shanding = false;
	/**
	 * Read from the intent extra keyed by the OrderDetail class name; when it is null FillData
	 * does nothing, so no labels are filled and no click listener is attached.
	 */
	private OrderDetail orderDetail;
	private boolean state;// 防止多次点击某个按钮跳转事件
	/**
	 * Only one progress dialog is kept: the DealOrderTask constructor cancels any earlier one
	 * before creating a new one, and onPostExecute dismisses it.
	 */
	private ProgressDialog mProgress;
	/**
	 * Comes from the separate "orderid" string extra, not from orderDetail.oid; it is sent as
	 * "oid" in the cancel request and handed to CancelTravelActivity.
	 */
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.travel_detail_accept);
		// handlerTitleBarEvent below finishes this activity when it receives mode 1.
		setTitleBar(1, "返回", "行程详情", "false");
		// Must run before FillData, because FillData dereferences the view fields that initUI
		// assigns.
		initUI();
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(
				OrderDetail.class.getName());
		orderid = getIntent().getStringExtra("orderid");

		if (orderDetail != null) {
			FillData();
		}
	}

	@Override
	protected void onResume() {
		// Several click handlers make their row non-clickable and leave the guard set before
		// starting another activity, so both are restored here when this screen comes back to the
		// front.
		rl_travel_detail_accept_acceptintro.setClickable(true);
		rl_travel_detail_accept_house.setClickable(true);
		ll_travel_detail_accept_email.setClickable(true);
		ll_travel_detail_accept_cancelrule.setClickable(true);
		rl_travel_detail_accept_confirm.setClickable(true);
		state = false;
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics session covers
		// exactly the time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Needs initUI to have run and orderDetail to be set. Calling it again replaces each listener
	 * rather than adding a second one, because setOnClickListener keeps only the latest.
	 */
	public void FillData() {
		if (orderDetail != null) {
			ll_loading.setVisibility(View.GONE);
			sv_travel_detail_accept.setVisibility(View.VISIBLE);
			// Any value other than exactly "1", for example "0" or "", counts as false and shows
			// tv_details_00 instead.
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

			// The state string is parsed as an int; codes other than 4, 7, 8 and 9 leave the state
			// label, confirm row and cancel button as the layout defines them.
			switch (Integer.parseInt(orderDetail.state)) {
			case 4:
				tv_travel_detail_accept_orderstate.setText("接受（已付款）");
				// Current time in epoch milliseconds, compared below with the parsed checkout
				// time.
				long curtime = System.currentTimeMillis();
				long time;
				try {
					// The checkout text must match "yyyy-MM-dd HH:mm"; text in another form throws
					// ParseException and skips the whole comparison.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
					Date date = df.parse(orderDetail.checkout);
					time = date.getTime();
					// If now is at or past checkout, the trip is treated as finished:
					// tv_details_03 is emphasized and cancelling is hidden. Otherwise
					// tv_details_02 is emphasized, and the cancel button stays visible unless
					// ishui is "1".
					if (curtime >= time) {
						tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
						tv_details_03.getPaint().setFakeBoldText(true);
						btn_travel_detail_accept_cancel.setVisibility(View.GONE);
					} else {
						if (orderDetail.ishui.equals("1")) {
							btn_travel_detail_accept_cancel.setVisibility(View.GONE);
						}
						tv_details_02.setTextColor(getResources().getColor(R.color.t_black));
						tv_details_02.getPaint().setFakeBoldText(true);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			// Cases 7 and 8 differ only in the label text; both show the comment view, which case
			// 9 leaves as laid out.
			case 7:
				tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
				tv_details_03.getPaint().setFakeBoldText(true);
				tv_travel_detail_accept_orderstate.setText("接受(租客已评)");
				rl_travel_detail_accept_confirm.setVisibility(View.GONE);
				btn_travel_detail_accept_cancel.setVisibility(View.GONE);
				tv_travel_detail_accept_comment.setVisibility(View.VISIBLE);
				break;
			case 8:
				tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
				tv_details_03.getPaint().setFakeBoldText(true);
				tv_travel_detail_accept_orderstate.setText("接受(房东已评)");
				rl_travel_detail_accept_confirm.setVisibility(View.GONE);
				btn_travel_detail_accept_cancel.setVisibility(View.GONE);
				tv_travel_detail_accept_comment.setVisibility(View.VISIBLE);
				break;
			case 9:
				tv_details_03.setTextColor(getResources().getColor(R.color.t_black));
				tv_details_03.getPaint().setFakeBoldText(true);
				tv_travel_detail_accept_orderstate.setText("接受（双方已评）");
				rl_travel_detail_accept_confirm.setVisibility(View.GONE);
				btn_travel_detail_accept_cancel.setVisibility(View.GONE);
				break;
			}

			// housepic is a comma-separated list and only its first entry becomes the icon;
			// "a.jpg,b.jpg" gives "a.jpg", while "," splits to an empty array, which is why the
			// size check is needed.
			List<String> imglist = new ArrayList<String>();
			if (!Common.isNullOrEmpty(orderDetail.housepic)) {
				for (String element : orderDetail.housepic.split(",")) {
					imglist.add(element);
				}
				if (imglist.size() > 0) {
					TravelApplication.dcm.setImageViewDrawable(
							img_travel_detail_accept_icon, imglist.get(0));
				}
			}
			// Each label is set only when its field is non-empty, so a missing field leaves the
			// layout's default text in place.
			if (!Common.isNullOrEmpty(orderDetail.oid)) {
				tv_travel_detail_accept_ordernumber.setText(orderDetail.oid);
			}
			if (!Common.isNullOrEmpty(orderDetail.ctime)) {
				tv_travel_detail_accept_date.setText(orderDetail.ctime);
			}
			if (!Common.isNullOrEmpty(orderDetail.cashpledge)) {
				tv_travel_detail_accept_online.setText(orderDetail.cashpledge
						+ "元");
			}
			if (!Common.isNullOrEmpty(orderDetail.checkin)) {
				// The check-in and check-out texts get suffixes meaning "after" and "before"
				// respectively.
				tv_travel_detail_accept_timein.setText(Common
						.getFormatDate(orderDetail.checkin) + "以后");
			}
			if (!Common.isNullOrEmpty(orderDetail.checkout)) {
				tv_travel_detail_accept_timeout.setText(Common
						.getFormatDate(orderDetail.checkout) + "以前");
			}
			if (!Common.isNullOrEmpty(orderDetail.housetitle)) {
				tv_travel_detail_accept_title.setText(orderDetail.housetitle);
			}
			if (!Common.isNullOrEmpty(orderDetail.housearea)) {
				tv_travel_detail_accept_area.setText(orderDetail.housearea);
				tv_travel_detail_accept_area1.setText(orderDetail.housearea);
			}
			if (!Common.isNullOrEmpty(orderDetail.telphone)) {
				tv_travel_detail_accept_phonenumber
						.setText(orderDetail.telphone);
			}
			if (!Common.isNullOrEmpty(orderDetail.email)) {
				tv_travel_detail_accept_email.setText(orderDetail.email);
			}
			// The name is shown only when both parts are present, and they are joined with no
			// separator.
			if (!Common.isNullOrEmpty(orderDetail.firstname)
					&& !Common.isNullOrEmpty(orderDetail.lastname)) {
				tv_travel_detail_accept_renter.setText(orderDetail.firstname
						+ orderDetail.lastname);
			}

			// Opens the fee breakdown with type "2", passing cashpledge under the key
			// "onlinetotal". The guard and the row's clickability stay off until onResume restores
			// them.
			rl_travel_detail_accept_acceptintro
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!state) {
								state = true;

								rl_travel_detail_accept_acceptintro
										.setClickable(false);
								Intent intent = new Intent();
								intent.setClass(TravelDetailAcceptActivity.this,
										OrderDetailActivity.class);
								intent.putExtra("type", "2");
								intent.putExtra("cost", orderDetail.cost);
								intent.putExtra("onlinetotal",
										orderDetail.cashpledge);
								intent.putExtra("discount",
										orderDetail.discount);
								intent.putExtra("margin", orderDetail.margin);
								intent.putExtra("otherpay",
										orderDetail.otherpay);

								ActivityAnimaUtils.startActivity(intent,
										TravelDetailAcceptActivity.this);
							}
						}
					});

			// Opens the house page for orderDetail.houseid; as with the fee row, only onResume
			// re-enables it.
			rl_travel_detail_accept_house.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						rl_travel_detail_accept_house.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(TravelDetailAcceptActivity.this,
								HouseDetailActivity.class);
						intent.putExtra("houseid", orderDetail.houseid);
						startActivity(intent);

					}
				}
			});

			// Offers two actions on the other party. The guard is cleared right after the dialog
			// is shown, so it does not stay blocked while the dialog is open.
			ll_travel_detail_accept_renter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;
						final String[] items = { "查看资料", "发站内消息" };
						AlertDialog.Builder builder = new AlertDialog.Builder(TravelDetailAcceptActivity.this)
								.setTitle("房东:"
										+ tv_travel_detail_accept_renter
												.getText())
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												// The choice is made by comparing item labels, so
												// changing the first label's text requires the same
												// change here; any other item opens MessageActivity.
												if ("查看资料".equals(items[which])) {
													intent.setClass(
															TravelDetailAcceptActivity.this,
															MemberInfoActivity.class);
												} else {
													intent.setClass(
															TravelDetailAcceptActivity.this,
															MessageActivity.class);
												}
												intent.putExtra("houseid",
														orderDetail.houseid);
												// uid is passed under the key "Id", and the full
												// name is built the same way as the renter label.
												intent.putExtra("Id",
														orderDetail.uid);
												intent.putExtra(
														"lessor_name",
														orderDetail.firstname
																+ orderDetail.lastname);
												startActivity(intent);
											}
										});
						builder.create().show();
						state = false;
					}
				}
			});

			// The number is read back from the label rather than from orderDetail, so if telphone
			// was empty the layout's default text is dialled or messaged.
			ll_travel_detail_accept_phonenumber
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!state) {
								state = true;

								final String[] items = { "呼叫此号码", "给此号码发短信" };
								AlertDialog.Builder builder = new AlertDialog.Builder(
										TravelDetailAcceptActivity.this)
										.setTitle("电话号码:"
												+ tv_travel_detail_accept_phonenumber
														.getText())
										.setItems(
												items,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if ("呼叫此号码"
																.equals(items[which])) {
															// ACTION_DIAL only opens the dialer with the number
															// filled in; the user still has to place the call.
															Intent intent = new Intent(
																	Intent.ACTION_DIAL,
																	Uri.parse("tel:"
																			+ tv_travel_detail_accept_phonenumber
																					.getText()
																					.toString()));
															startActivity(intent);
														} else {
															Intent sendIntent = new Intent(
																	Intent.ACTION_SENDTO,
																	Uri.parse("sms:"
																			+ tv_travel_detail_accept_phonenumber
																					.getText()
																					.toString()));
															startActivity(sendIntent);
														}
													}
												});
								builder.create().show();
								state = false;
							}
						}
					});

			// This row is never made non-clickable, so only the guard prevents repeats.
			ll_travel_detail_accept_email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!state) {
						state = true;

						try {
							Uri emailUri = Uri
									.parse("mailto:"
											+ tv_travel_detail_accept_email
													.getText());
							Intent returnIt = new Intent(
									Intent.ACTION_SENDTO, emailUri);
							// resolveActivity returns null when no installed app handles mailto;
							// the guard is cleared then and on any exception, but stays set after
							// a successful start until onResume.
							if (getPackageManager().resolveActivity(returnIt, 0) == null) {
								Toast.makeText(
										TravelDetailAcceptActivity.this,
										"系统不支持此功能", Toast.LENGTH_SHORT).show();
								state = false;
							} else {
								startActivity(returnIt);
							}
						} catch (Exception e) {
							Toast.makeText(TravelDetailAcceptActivity.this,
									"系统不支持此功能", Toast.LENGTH_SHORT).show();
							state = false;
						}
					}
				}
			});

			// Opens the cancellation policy with the int type 0 and the order's punishment value
			// as "pid".
			ll_travel_detail_accept_cancelrule
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!state) {
								state = true;

								ll_travel_detail_accept_cancelrule
										.setClickable(false);
								Intent intent = new Intent();
								intent.setClass(TravelDetailAcceptActivity.this,
										PolicyActivity.class);
								intent.putExtra("type", 0);
								intent.putExtra("pid", orderDetail.punishment);
								startActivity(intent);
							}
						}
					});

			// Opens the map only when point splits into exactly two parts, latitude first:
			// "31.2,121.4" gives lat "31.2" and lng "121.4". Anything else falls through and
			// clears the guard.
			rl_travel_detail_accept_confirm
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!state) {
								state = true;

								rl_travel_detail_accept_confirm
										.setClickable(false);
								if (!Common.isNullOrEmpty(orderDetail.point)) {
									String[] ll = orderDetail.point.split(",");
									if (ll.length == 2) {
										Intent intent = new Intent();
										intent.setClass(
												TravelDetailAcceptActivity.this,
												LocationMapActivity.class);
										intent.putExtra("lat", ll[0]);
										intent.putExtra("lng", ll[1]);
										intent.putExtra(
												"title",
												tv_travel_detail_accept_area1
														.getText().toString());
										startActivity(intent);
										// Returning here keeps the guard set while the map screen
										// is open.
										return;
									}
								}
								state = false;
							}
						}
					});
			// In state "4" cancelling is delegated to CancelTravelActivity with the order id; in
			// any other state the user confirms and DealOrderTask sends the request. The guard is
			// cleared after either path.
			btn_travel_detail_accept_cancel
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (!state) {
								state = true;
								if ("4".equals(orderDetail.state)) {
									Intent intent = new Intent(mContext,
											CancelTravelActivity.class);
									intent.putExtra("orderid", orderid);
									startActivity(intent);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											TravelDetailAcceptActivity.this).setTitle(
											"提示").setMessage("您确定要取消此行程?");
									builder.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int which) {
													dlg.dismiss();
												}
											});
									// Only the neutral button starts the request; the negative one
									// just dismisses the dialog.
									builder.setNeutralButton(
											"确认",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int which) {
													new DealOrderTask()
															.execute();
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
	 * Created from a click handler on the UI thread, so its constructor can show the progress
	 * dialog directly. It is started with no parameters.
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String> {

		public DealOrderTask() {
			if (mProgress != null) {
				mProgress.cancel();
				mProgress = null;
			}
			mProgress = new ProgressDialog(TravelDetailAcceptActivity.this);
			mProgress.setCancelable(true);
			mProgress.setMessage("处理中...");
			// The dialog was just created and not yet shown, so in practice the show branch runs.
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			} else {
				mProgress.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String guess = null;
			if (params != null && params.length > 0) {
				guess = params[0];
			}
			// getURL reads orderid and orderDetail from the activity while running on the
			// background thread.
			String url = getURL();
			if (!Common.isNullOrEmpty(url))
				try {
					// Any exception during the request leaves result null, which onPostExecute
					// reports as a timeout.
					result = DataUtils.getString(NetManager
							.handleGetRequest(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the progress dialog is dismissed before any outcome is shown.
			mProgress.dismiss();
			if (!Common.isNullOrEmpty(result)) {
				// The "result" value picked from the response decides the outcome: "1" reports
				// success, sets RESULT_OK and finishes; "-1" sends the user to login through
				// Common.login; anything else shows the server's "message" value with a support
				// hint.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Toast.makeText(TravelDetailAcceptActivity.this, "处理成功！", Toast.LENGTH_SHORT)
							.show();
					TravelDetailAcceptActivity.this.setResult(RESULT_OK);
					finish();
				} else if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(TravelDetailAcceptActivity.this);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(Common.getRegText(result, "message")).append(
							"。如有疑问，请拨打我们的客服电话：400-555-0100");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TravelDetailAcceptActivity.this).setMessage(sb
							.toString());
					builder.setNeutralButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg,
										int which) {
									dlg.dismiss();
								}
							});
					builder.create().show();
				}
			} else {
				// A null or empty response shows a timeout toast but still sets RESULT_OK and
				// finishes, so the caller cannot tell it apart from success.
				Toast.makeText(TravelDetailAcceptActivity.this,
						"网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				TravelDetailAcceptActivity.this.setResult(RESULT_OK);
				finish();
			}

		}

	}

	/**
	 * Builds the cancel request for op.ashx from orderid, type "3", the order's expirehours and
	 * discount, and the logged-in UID; orderDetail must be non-null here.
	 */
	public String getURL() {// 取消订单
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("oid", orderid);
		pairs.put("type", "3");
		pairs.put("expire", orderDetail.expirehours);
		pairs.put("discount", orderDetail.discount);
		pairs.put("uid", TravelApplication.UID);
		return NetManager.buildUrl("op.ashx", pairs);
	}

	/**
	 * Each lookup must match an id in the travel_detail_accept layout; a missing id leaves the
	 * field null and FillData throws a NullPointerException when it touches it.
	 */
	private void initUI() {
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		sv_travel_detail_accept = (ScrollView) findViewById(R.id.sv_travel_detail_accept);

		tv_travel_detail_accept_ordernumber = (TextView) findViewById(R.id.tv_travel_detail_accept_ordernumber);
		tv_travel_detail_accept_date = (TextView) findViewById(R.id.tv_travel_detail_accept_date);
		tv_travel_detail_accept_online = (TextView) findViewById(R.id.tv_travel_detail_accept_online);
		tv_travel_detail_accept_fee = (TextView) findViewById(R.id.tv_travel_detail_accept_fee);
		tv_travel_detail_accept_total = (TextView) findViewById(R.id.tv_travel_detail_accept_total);
		rl_travel_detail_accept_acceptintro = (RelativeLayout) findViewById(R.id.rl_travel_detail_accept_acceptintro);

		tv_travel_detail_accept_orderstate = (TextView) findViewById(R.id.tv_travel_detail_accept_orderstate);

		btn_travel_detail_accept_cancel = (Button) findViewById(R.id.btn_travel_detail_accept_cancel);
		tv_travel_detail_accept_timein = (TextView) findViewById(R.id.tv_travel_detail_accept_timein);
		tv_travel_detail_accept_timeout = (TextView) findViewById(R.id.tv_travel_detail_accept_timeout);

		img_travel_detail_accept_icon = (ImageView) findViewById(R.id.img_travel_detail_accept_icon);
		rl_travel_detail_accept_house = (RelativeLayout) findViewById(R.id.rl_travel_detail_accept_house);
		tv_travel_detail_accept_title = (TextView) findViewById(R.id.tv_travel_detail_accept_title);
		tv_travel_detail_accept_area = (TextView) findViewById(R.id.tv_travel_detail_accept_area);
		tv_travel_detail_accept_area1 = (TextView) findViewById(R.id.tv_travel_detail_accept_area1);

		ll_travel_detail_accept_renter = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_renter);
		tv_travel_detail_accept_1 = (TextView) findViewById(R.id.tv_travel_detail_accept_1);
		tv_travel_detail_accept_renter = (TextView) findViewById(R.id.tv_travel_detail_accept_renter);
		ll_travel_detail_accept_phonenumber = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_phonenumber);
		tv_travel_detail_accept_phonenumber = (TextView) findViewById(R.id.tv_travel_detail_accept_phonenumber);
		ll_travel_detail_accept_email = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_email);
		tv_travel_detail_accept_email = (TextView) findViewById(R.id.tv_travel_detail_accept_email);

		ll_travel_detail_accept_cancelrule = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_cancelrule);
		tv_travel_detail_accept_comment = (TextView) findViewById(R.id.tv_travel_detail_accept_comment);
		rl_travel_detail_accept_confirm = (RelativeLayout) findViewById(R.id.rl_travel_detail_accept_confirm);

		tv_details_02 = (TextView) findViewById(R.id.tv_details_02);
		tv_details_03 = (TextView) findViewById(R.id.tv_details_03);
		tv_details_00 = (TextView) findViewById(R.id.tv_details_00);
		tv_order_detail_shanding = (TextView) findViewById(R.id.tv_order_detail_shanding);
		tv_order_detail_hui = (TextView) findViewById(R.id.tv_order_detail_hui);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		if (mode == 1) {
			finish();
		}

	}

}
