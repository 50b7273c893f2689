/*
 * Shows the price breakdown of an order passed in through the Intent, lets the user choose a
 * payment time limit from a list dialog, asks the server to recompute every amount for a typed
 * discount, and can send an accept request for the order. onCreate reads the extras (InitData),
 * then binds views and sets visibility by order state (initUI), then fills texts and wires
 * listeners (FillData). The fields allPrice, otherpay, cashpledge, margin, discount and limitTime
 * start from the order and the extras. The time dialog and the Emulate recalculation overwrite
 * them; onBackPressed hands them back to the caller, and DealOrderTask sends limitTime and
 * discount with its request.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.HashMap;

/**
 * 金额明细
 */
public class OrderPriceDetailActivity extends BaseActivity {
	private LinearLayout ll_part1;
	private RelativeLayout rl_order_jianmian;
	private TextView et_pay_limit;
	private TextView tv_order_jianmian;
	private ImageView iv_btn_price;
	private EditText et_pay_youhui;
	private TextView tv_order_allprice_past;
	private TextView tv_order_allprice;
	private TextView tv_price_zhuanzhang_past;
	private TextView tv_price_zhuanzhang;
	private TextView tv_yongjin_past;
	private TextView tv_yongjin;
	private TextView tv_order_zshouyi_past;
	private TextView tv_order_zshouyi;
	private TextView tv_order_online;
	private TextView tv_order_online_past;
	private TextView tv_order_not_online;
	private TextView tv_order_not_online_past;
	private TextView tv_order_yajin_past;
	private TextView tv_order_yajin;
	private RelativeLayout ll_ordertime;
	private RelativeLayout rl_free_order;
	private TextView tv_free_order;
	private RelativeLayout rl_return_cash;
	private TextView tv_return_cash;
	/**
	 * Order supplied by the caller; initUI and FillData dereference it with no null check, so the
	 * Intent must carry it.
	 */
	private OrderDetail orderDetail;
	int width;
	int height;
	/**
	 * These amounts are what onBackPressed returns; FillData seeds them from the order and Emulate
	 * replaces them with recalculated values.
	 */
	String allPrice;
	String otherpay;
	String cashpledge;
	String margin;
	String orderid;
	/**
	 * getStringExtra returns null when the extra is absent, which replaces this "" initial value.
	 */
	String limitTime = "";
	String discount = "";
	private TextView tv_accept_order;
	private ProgressDialog mProgress;

	/**
	 * Labels from R.array.pay_time, one row each in the time-limit dialog.
	 */
	String[] items;
	/**
	 * Selected row label with "小时" removed, e.g. "24小时" becomes "24"; it is not cleared between
	 * dialog openings.
	 */
	String time;
	/**
	 * Radio image of the row last tapped, so a new tap can reset it to unchecked.
	 */
	private ImageView selectedImageView;

	boolean selectedItems[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_price_detail, LAYOUT_TYPE_HEADER);
		setHeaderBar("金额明细");
		// InitData must run before initUI, because initUI parses orderDetail.state.
		InitData();
		// Screen size in pixels, used only to size the time-limit dialog.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		initUI();
		// FillData writes into views, so it needs initUI to have bound them first.
		FillData();
	}

	protected void InitData() {
		// The order is stored under its class name as the extra key.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		orderid = getIntent().getStringExtra("orderid");
		limitTime = getIntent().getStringExtra("limitTime");
		discount = getIntent().getStringExtra("discount");
		items = getResources().getStringArray(R.array.pay_time);
	}

	private void FillData() {
		// Seeding these here means pressing back without recalculating returns the order's
		// original amounts.
		otherpay = orderDetail.otherpay;
		margin = orderDetail.margin;
		cashpledge = orderDetail.cashpledge;
		allPrice = orderDetail.cost;
		// Each amount fills both the current view and its "_past" view; after a recalculation,
		// "_past" is shown only where the new value differs from this original.
		tv_order_allprice.setText(orderDetail.cost + "元");
		tv_order_allprice_past.setText(orderDetail.oldprice + "元");
		tv_price_zhuanzhang.setText(orderDetail.service + "元");
		tv_price_zhuanzhang_past.setText(orderDetail.service + "元");
		tv_yongjin.setText(orderDetail.yjmoney + "元");
		tv_yongjin_past.setText(orderDetail.yjmoney + "元");
		tv_order_zshouyi.setText(orderDetail.shouyi + "元");
		tv_order_zshouyi_past.setText(orderDetail.shouyi + "元");
		tv_order_online.setText(orderDetail.sumpay + "元");
		tv_order_online_past.setText(orderDetail.sumpay + "元");
		tv_order_not_online.setText(orderDetail.otherpay + "元");
		tv_order_not_online_past.setText(orderDetail.otherpay + "元");
		tv_order_yajin.setText(orderDetail.margin + "元");
		tv_order_yajin_past.setText(orderDetail.margin + "元");
		et_pay_limit.setText(limitTime);
		// Only promotion type "9" shows the row with promotiondiscount.
		if (!Common.isNullOrEmpty(orderDetail.promotiontype)
				&& orderDetail.promotiontype.equals("9")) {
			tv_free_order.setText(orderDetail.promotiondiscount + "元");
			rl_free_order.setVisibility(View.VISIBLE);
		}
		// cashamount is parsed as a double and truncated for display, e.g. "12.8" shows "12元";
		// zero or negative values keep the row hidden.
		if (!Common.isNullOrEmpty(orderDetail.cashamount)
				&& Double.parseDouble(orderDetail.cashamount) > 0) {
			int cashamount = (int) Double.parseDouble(orderDetail.cashamount);
			tv_return_cash.setText(cashamount + "元");
			rl_return_cash.setVisibility(View.VISIBLE);
		}
		et_pay_limit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dlg = new AlertDialog.Builder(
						OrderPriceDetailActivity.this).create();
				// setLayout and setContentView come after show(), so the custom layout replaces
				// the alert's content in a window of the screen size minus 100 by 200 pixels.
				dlg.show();
				Window window = dlg.getWindow();
				window.setLayout(width - 100, height - 200);
				dlg.setContentView(R.layout.order_set_time_limit_dialog);
				Button btn_true = (Button) dlg.findViewById(R.id.btn_true);
				Button btn_false = (Button) dlg.findViewById(R.id.btn_false);
				ListView lv_refuse = (ListView) dlg.findViewById(R.id.lv_refuse);
				// A fresh adapter is built on every opening, but time is kept, so confirming
				// without tapping a row reuses the earlier choice.
				lv_refuse.setAdapter(new MyListAdapter());
				btn_true.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no row chosen, limitTime and the shown value stay as they were.
						if (!Common.isNullOrEmpty(time)) {
							et_pay_limit.setText(time);
							limitTime = time;
						}
						dlg.dismiss();
					}
				});
				btn_false.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

			}
		});
		et_pay_youhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap on the discount field reveals the confirm button with a scale
				// animation; further taps while it is visible do nothing.
				if (iv_btn_price.getVisibility() == View.GONE) {
					iv_btn_price.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							OrderPriceDetailActivity.this, R.anim.scale_btn_in);
					iv_btn_price.startAnimation(animation);
				}
			}
		});
		iv_btn_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed input must pass Common.isNoFuZhengshu before being parsed;
				// Integer.parseInt also needs orderDetail.cost to be an integer string. Example:
				// cost "500" and input "100" gives 100 < 500, so Emulate runs; input "600" shows
				// the toast.
				if (Common.isNoFuZhengshu(et_pay_youhui.getText().toString()
						.trim())) {
					int p = Integer.parseInt(et_pay_youhui.getText().toString()
							.trim());
					if (p < Integer.parseInt(orderDetail.cost)) {
						// discount is stored before the request, so onBackPressed and
						// DealOrderTask use it even if the recalculation fails.
						discount = et_pay_youhui.getText().toString().trim();
						new Emulate().execute(discount);
					} else {
						Toast.makeText(mContext, "优惠金额要大于0小于成交价", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "您输入的价格不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_accept_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends "4" as the request's type parameter together with the current limitTime
				// and discount.
				new DealOrderTask().execute("4");
			}
		});
	}

	private void initUI() {
		mProgress = new ProgressDialog(this);
		ll_part1 = (LinearLayout) findViewById(R.id.ll_part1);
		rl_order_jianmian = (RelativeLayout) findViewById(R.id.rl_order_jianmian);
		et_pay_limit = (TextView) findViewById(R.id.et_pay_limit);
		tv_order_jianmian = (TextView) findViewById(R.id.tv_order_jianmian);
		iv_btn_price = (ImageView) findViewById(R.id.iv_btn_price);
		et_pay_youhui = (EditText) findViewById(R.id.et_pay_youhui);
		tv_order_allprice_past = (TextView) findViewById(R.id.tv_order_allprice_past);
		tv_order_allprice = (TextView) findViewById(R.id.tv_order_allprice);
		tv_price_zhuanzhang_past = (TextView) findViewById(R.id.tv_price_zhuanzhang_past);
		tv_price_zhuanzhang = (TextView) findViewById(R.id.tv_price_zhuanzhang);
		tv_yongjin_past = (TextView) findViewById(R.id.tv_yongjin_past);
		tv_yongjin = (TextView) findViewById(R.id.tv_yongjin);
		tv_order_zshouyi_past = (TextView) findViewById(R.id.tv_order_zshouyi_past);
		tv_order_zshouyi = (TextView) findViewById(R.id.tv_order_zshouyi);
		tv_order_online = (TextView) findViewById(R.id.tv_order_online);
		tv_order_online_past = (TextView) findViewById(R.id.tv_order_online_past);
		tv_order_not_online = (TextView) findViewById(R.id.tv_order_not_online);
		tv_order_not_online_past = (TextView) findViewById(R.id.tv_order_not_online_past);
		tv_order_yajin_past = (TextView) findViewById(R.id.tv_order_yajin_past);
		tv_order_yajin = (TextView) findViewById(R.id.tv_order_yajin);
		ll_ordertime = (RelativeLayout) findViewById(R.id.ll_ordertime);
		rl_free_order = (RelativeLayout) findViewById(R.id.rl_free_order);
		tv_free_order = (TextView) findViewById(R.id.tv_free_order);
		rl_return_cash = (RelativeLayout) findViewById(R.id.rl_return_cash);
		tv_return_cash = (TextView) findViewById(R.id.tv_return_cash);
		tv_accept_order = (TextView) findViewById(R.id.tv_accept_order);
		// State 1 shows ll_part1 and hides the reduction row; states 2 to 11 hide ll_part1 and
		// show the reduction row unless discount is "0"; any other value leaves the layout's own
		// visibility.
		switch (Integer.parseInt(orderDetail.state)) {
		case 1:
			ll_part1.setVisibility(View.VISIBLE);
			rl_order_jianmian.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			ll_part1.setVisibility(View.GONE);
			if (!"0".equals(orderDetail.discount)) {
				rl_order_jianmian.setVisibility(View.VISIBLE);
				tv_order_jianmian.setText(orderDetail.discount + "元");
				tv_order_allprice_past.setVisibility(View.VISIBLE);
			} else {
				rl_order_jianmian.setVisibility(View.GONE);
			}
			break;
		}
		// Promotion types "9", "7" and "11" hide the order-time row.
		if ("9".equals(orderDetail.promotiontype)
				|| "7".equals(orderDetail.promotiontype)
				|| "11".equals(orderDetail.promotiontype)) {
			ll_ordertime.setVisibility(View.GONE);
		}
		// The accept button stays visible only for state "1".
		if (!"1".equals(orderDetail.state)) {
			tv_accept_order.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK with the current values, whether or not a recalculation ran.
		Intent intent = new Intent();
		intent.putExtra("allPrice", allPrice);
		intent.putExtra("otherpay", otherpay);
		intent.putExtra("cashpledge", cashpledge);
		intent.putExtra("margin", margin);
		intent.putExtra("discount", discount);
		intent.putExtra("limitTime", limitTime);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class DealOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgress.setCancelable(true);
			mProgress.setMessage("处理中...");
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception leaves result null, which onPostExecute reports as a network timeout.
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("oid", orderid);
				map.put("type", params[0]);
				map.put("expire", limitTime);
				map.put("discount", discount);
				// The logged-in user's id is read from the application's user info.
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("messagename", "op");
				result = HttpApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			String message, value;
			if (!Common.isNullOrEmpty(result)) {
				// A "result" value of "1" returns op=accept and finishes, so the amounts that
				// onBackPressed would return are not sent on this path.
				value = Common.getRegText(result, "result");
				if ("1".equals(value)) {
					Toast.makeText(OrderPriceDetailActivity.this, "处理成功！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.putExtra("op", "accept");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// Any other result value shows the server's "message" text.
					message = Common.getRegText(result, "message");
					Toast.makeText(OrderPriceDetailActivity.this, message, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(OrderPriceDetailActivity.this, "网络连接超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids come from label hash codes, so identical labels share an id.
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound each time, and the click listener is attached again so it
			// captures this row's views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_not_accept_dialog_item, null);
			}
			final TextView tv_select = (TextView) convertView
					.findViewById(R.id.tv_select);
			final ImageView iv_select = (ImageView) convertView
					.findViewById(R.id.iv_select);
			tv_select.setText(items[position]);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single choice: the previously checked image goes back to radio_n1 before the
					// tapped one gets radio_h1.
					if (selectedImageView != null) {
						selectedImageView
								.setBackgroundResource(R.drawable.radio_n1);
					}
					iv_select.setBackgroundResource(R.drawable.radio_h1);
					time = tv_select.getText().toString().replace("小时", "")
							.trim();
					selectedImageView = iv_select;
				}
			});
			return convertView;
		}

	}

	private class Emulate extends AsyncTask<String, Void, Prompt> {
		private HashMap<String, String> hashMap;
		/**
		 * Holds the failure from doInBackground so onPostExecute can report its reason.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// Hiding the confirm button means the user must tap the discount field again before
			// resubmitting.
			if (iv_btn_price.getVisibility() == View.VISIBLE) {
				iv_btn_price.setVisibility(View.GONE);
			}
			Common.hideSoftKeyBoard(OrderPriceDetailActivity.this);
			Common.showLoading(OrderPriceDetailActivity.this, "计算中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							// cancel(true) stops onPostExecute from running for this task, so no
							// amounts are updated after a cancel.
							Emulate.this.cancel(true);
						}
					});
		}

		@Override
		protected Prompt doInBackground(String... str) {
			hashMap = new HashMap<String, String>();
			hashMap.put("oid", orderid);
			hashMap.put("uid", TravelApplication.getSelf().getUserInfo().result);
			hashMap.put("discount", str[0]);
			hashMap.put("messagename", "oc");
			Prompt prompt = null;
			try {
				// Returns null on an exception, with mException set; a null bean without an
				// exception also reaches the failure toast, with mException null.
				prompt = HttpApi.getBeanByPullXml(hashMap, Prompt.class);
			} catch (Exception e) {
				mException = e;
				e.printStackTrace();
				return null;
			}
			return prompt;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if (result != null) {
				// For each amount, a non-empty new value that differs from the original order
				// value shows the "_past" view beside it. Example: cost "500" and price "400"
				// shows the original "500元" and the current "400元". Comparison is always against
				// orderDetail, not an earlier recalculation.
				if ("1".equals(result.result)) {
					// cashpledge is replaced without any empty check.
					cashpledge = result.cashpledge;
					if ((!Common.isNullOrEmpty(result.price) && !result.price
							.equals(orderDetail.cost))) {
						allPrice = result.price;
						tv_order_allprice_past.setVisibility(View.VISIBLE);
						tv_order_allprice.setText(result.price + "元");
					} else {
						// allPrice takes result.price even when it is empty, so the value returned
						// on back follows the server.
						allPrice = result.price;
						tv_order_allprice_past.setVisibility(View.GONE);
						tv_order_allprice.setText(result.price + "元");
					}
					if (!Common.isNullOrEmpty(result.otherpay)
							&& !result.otherpay.equals(orderDetail.otherpay)) {
						otherpay = result.otherpay;
						tv_order_not_online_past.setVisibility(View.VISIBLE);
						tv_order_not_online.setText(result.otherpay + "元");
					} else {
						otherpay = result.otherpay;
						tv_order_not_online_past.setVisibility(View.GONE);
						tv_order_not_online.setText(result.otherpay + "元");
					}
					// When xianshang is empty or unchanged, the view shows result.sumpay instead
					// of xianshang.
					if (!Common.isNullOrEmpty(result.xianshang)
							&& !result.xianshang.equals(orderDetail.sumpay)) {
						tv_order_online_past.setVisibility(View.VISIBLE);
						tv_order_online.setText(result.xianshang + "元");
					} else {
						tv_order_online_past.setVisibility(View.GONE);
						tv_order_online.setText(result.sumpay + "元");
					}

					if (!Common.isNullOrEmpty(result.servicecharge)
							&& !result.servicecharge.equals(orderDetail.service)) {
						tv_price_zhuanzhang_past.setVisibility(View.VISIBLE);
						tv_price_zhuanzhang.setText(result.servicecharge + "元");
					} else {
						tv_price_zhuanzhang_past.setVisibility(View.GONE);
						tv_price_zhuanzhang.setText(result.servicecharge + "元");
					}

					if (!Common.isNullOrEmpty(result.brokerage)
							&& !result.brokerage.equals(orderDetail.yjmoney)) {
						tv_yongjin_past.setVisibility(View.VISIBLE);
						tv_yongjin.setText(result.brokerage + "元");
					} else {
						tv_yongjin_past.setVisibility(View.GONE);
						tv_yongjin.setText(result.brokerage + "元");
					}

					if (!Common.isNullOrEmpty(result.shouyi)
							&& !result.shouyi.equals(orderDetail.shouyi)) {
						tv_order_zshouyi_past.setVisibility(View.VISIBLE);
						tv_order_zshouyi.setText(result.shouyi + "元");
					} else {
						tv_order_zshouyi_past.setVisibility(View.GONE);
						tv_order_zshouyi.setText(result.shouyi + "元");
					}

					if (!Common.isNullOrEmpty(result.deposit)
							&& !result.deposit.equals(orderDetail.margin)) {
						// margin follows deposit in both branches, like allPrice and otherpay
						// above.
						margin = result.deposit;
						tv_order_yajin_past.setVisibility(View.VISIBLE);
						tv_order_yajin.setText(result.deposit + "元");
					} else {
						margin = result.deposit;
						tv_order_yajin_past.setVisibility(View.GONE);
						tv_order_yajin.setText(result.deposit + "元");
					}
				} else {
					// A result other than "1" leaves all amounts unchanged and shows the server's
					// message.
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(
						OrderPriceDetailActivity.this, mException);

			}
		}
	}
}
