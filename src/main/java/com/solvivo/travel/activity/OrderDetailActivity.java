/*
 * Shows one order from the host's side and lets the host act on it. onCreate reads the order id
 * from the Intent and starts GetOrderDetailTask. When that task succeeds it stores the parsed
 * OrderDetail in orderDetail and calls fillData, which shows the amounts, dates, status trail and
 * the buttons that fit the numeric state, and starts a once-a-second countdown when the server
 * sends one. Clicks open the house, map, price-detail, cancel, policy and review screens, or a
 * contact dialog. Rejecting goes through DealOrderTask, and every successful action or returned
 * result triggers a fresh GetOrderDetailTask.
 */
package com.solvivo.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.CircularImage;
import com.calderel.zxchat.activity.ChatActivity;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 类： 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
	private TextView tv_house_title;
	private TextView tv_order_number;
	private TextView tv_order_time;
	private TextView tv_time_in;
	private TextView tv_time_out;
	private LinearLayout ll_group;
	private TextView tv_house_detail;
	private TextView tv_house_address;
	private TextView tv_house_member;
	private LinearLayout ll_order_price;
	private RelativeLayout rl_price_detail;
	private TextView tv_total_price;
	private TextView tv_ispromocode;
	private TextView tv_mian_tag;
	private TextView tv_pay_offline;
	private TextView tv_pay_online;
	private TextView tv_accept_order;
	private TextView tv_cancel_disabled;
	private RelativeLayout rl_cancel_order;
	private TextView tv_cancel_order;
	private RelativeLayout rl_cancel_policy;
	private RelativeLayout rl_assess;
	private TextView tv_assess;
	private TextView tv_assess_state;
	private TextView tv_time_remain;
	private RelativeLayout rl_house_title;
	private HorizontalScrollView horizontalScrollView;
	private TextView tv_scrollview;
	private RelativeLayout rl_contact;
	private LinearLayout ll_mian;
	private TextView tv_mian;
	private TextView tv_mian_info;
	private LinearLayout ll_attention;

	/**
	 * Null until the first successful load; fillData, both click listeners and the countdown all
	 * read it, so they assume a load has completed.
	 */
	private OrderDetail orderDetail;
	/**
	 * Replaced each time the contact dialog is built; the dialog's click handlers dismiss
	 * whichever instance was built last.
	 */
	private Dialog contactDialog;
	private String orderid;// 订单号
	/**
	 * Set by tapping a row in the reject dialog and cleared when that dialog's buttons are
	 * pressed, so an old choice is not reused.
	 */
	private String reason;// 拒绝理由；取消理由
	/**
	 * Decides whether the review row opens the tenant review form (true) or the review list
	 * (false); set per state in fillData.
	 */
	private boolean isAssess;
	private Handler handler = new Handler();
	/**
	 * Sent as the "expire" parameter with order operations; it keeps this default until the
	 * price-detail screen returns a new value.
	 */
	private String limitTime = "12";
	/**
	 * Stays null until the price-detail screen returns a value, and is sent as-is in
	 * DealOrderTask.
	 */
	private String discount;
	private ProgressDialog mProgress;
	/**
	 * Reject reasons listed by MyListAdapter; the tapped row's text becomes the reason sent to the
	 * server.
	 */
	private String[] items;
	/**
	 * Radio icon of the last tapped reason row, kept so the previous selection can be switched
	 * back to unselected.
	 */
	private ImageView selectedImageView;

	/**
	 * Ticks once a second on the main thread: it shows the current HH:mm:ss value, subtracts one
	 * second through Calendar, and reposts itself. Writing the new value back into
	 * orderDetail.countdown is what makes the next tick show one second less.
	 */
	Runnable runnableUi = new Runnable() {
		public void run() {
			if (!Common.isNullOrEmpty(orderDetail.countdown)) {
				tv_time_remain.setText("剩余时间：" + orderDetail.countdown);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				try {
					Date d = format.parse(orderDetail.countdown);
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					c.add(Calendar.SECOND, -1);
					orderDetail.countdown = format.format(c.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Example: "00:00:01" is shown, becomes "00:00:00", and instead of another tick
				// the order is reloaded at once so the screen reflects the server's new state.
				if (!orderDetail.countdown.equals("00:00:00")) {
					handler.postDelayed(runnableUi, 1000);
				} else {
					new GetOrderDetailTask().execute();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_detail, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("订单详情");
		initData();
		initView();
		registListener();
		// First load; the same task is rerun after every action so the screen never shows a stale
		// state.
		new GetOrderDetailTask().execute();
	}

	private void initData() {
		// Sent as "oid" by both background tasks and passed on to child screens.
		orderid = getIntent().getStringExtra("orderid");
		items = new String[] { "该日期不可预订", "价格不正确", "对旅客不满意", "其他" };
	}

	private void initView() {
		tv_house_title = (TextView) findViewById(R.id.tv_house_title);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_time_in = (TextView) findViewById(R.id.tv_time_in);
		tv_time_out = (TextView) findViewById(R.id.tv_time_out);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		tv_house_detail = (TextView) findViewById(R.id.tv_house_detail);
		tv_house_address = (TextView) findViewById(R.id.tv_house_address);
		tv_house_member = (TextView) findViewById(R.id.tv_house_member);
		ll_order_price = (LinearLayout) findViewById(R.id.ll_order_price);
		rl_price_detail = (RelativeLayout) findViewById(R.id.rl_price_detail);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_ispromocode = (TextView) findViewById(R.id.tv_ispromocode);
		tv_mian_tag = (TextView) findViewById(R.id.tv_mian_tag);
		tv_pay_offline = (TextView) findViewById(R.id.tv_pay_offline);
		tv_pay_online = (TextView) findViewById(R.id.tv_pay_online);
		tv_accept_order = (TextView) findViewById(R.id.tv_accept_order);
		rl_cancel_order = (RelativeLayout) findViewById(R.id.rl_cancel_order);
		tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);
		tv_cancel_disabled = (TextView) findViewById(R.id.tv_cancel_disabled);
		rl_cancel_policy = (RelativeLayout) findViewById(R.id.rl_cancel_policy);
		tv_time_remain = (TextView) findViewById(R.id.tv_time_remain);
		rl_house_title = (RelativeLayout) findViewById(R.id.rl_house_title);
		rl_assess = (RelativeLayout) findViewById(R.id.rl_assess);
		tv_assess = (TextView) findViewById(R.id.tv_assess);
		tv_assess_state = (TextView) findViewById(R.id.tv_assess_state);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		tv_scrollview = (TextView) findViewById(R.id.tv_scrollview);
		rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
		ll_mian = (LinearLayout) findViewById(R.id.ll_mian);
		tv_mian = (TextView) findViewById(R.id.tv_mian);
		tv_mian_info = (TextView) findViewById(R.id.tv_mian_info);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
	}

	/**
	 * Normalises the server's countdown to zero-padded HH:mm:ss before ticking, e.g. "5:3:9"
	 * becomes "05:03:09", so the first display matches the pattern the ticks produce. Each part
	 * must be an integer and there must be three colon-separated parts, or parsing throws.
	 */
	private void startCountDown() {
		String[] time = orderDetail.countdown.split(":");
		int hour = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);
		int second = Integer.parseInt(time[2]);
		StringBuffer sb = new StringBuffer();
		if (hour < 10) {
			sb.append("0");
		}
		sb.append(hour + ":");
		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute + ":");
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);
		orderDetail.countdown = sb.toString();
		// 避免重新加载后同时存在多个倒计时
		handler.removeCallbacks(runnableUi);
		handler.post(runnableUi);
	}

	@SuppressLint("SimpleDateFormat")
	public void fillData() {
		// Amounts are shown as the raw strings from the server, with only the currency sign added.
		tv_total_price.setText("￥" + orderDetail.shouyi);
		tv_pay_online.setText("￥" + orderDetail.xianshangshouru);
		tv_pay_offline.setText("￥" + orderDetail.otherpay + "(剩余费用)+￥" + orderDetail.margin + "(押金)");
		// The tag is only ever made visible here, never hidden again on reload.
		if ("1".equals(orderDetail.ispromocode)) {
			tv_ispromocode.setVisibility(View.VISIBLE);
		}
		// Every reload restarts the countdown from the server value, so local drift is corrected.
		if (!Common.isNullOrEmpty(orderDetail.countdown)) {
			startCountDown();
		}
		// The date is shown only when the formatted value is non-empty; otherwise the layout's
		// text stays.
		if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkin))) {
			tv_time_in.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
		}
		if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkout))) {
			tv_time_out.setText(Common.getFormatDate(orderDetail.checkout) + "以前");
		}
		tv_order_number.setText(orderDetail.oid);
		tv_order_time.setText(orderDetail.ctime);
		tv_house_title.setText(orderDetail.housetitle);
		// Promotion type "9" shows its tag and suppresses the cash-back note; only otherwise is a
		// positive cashamount considered.
		if (!Common.isNullOrEmpty(orderDetail.promotiontype) && orderDetail.promotiontype.equals("9")) {
			tv_mian_tag.setVisibility(View.VISIBLE);
			ll_mian.setVisibility(View.GONE);
		} else if (!Common.isNullOrEmpty(orderDetail.cashamount) && Double.parseDouble(orderDetail.cashamount) > 0) {
			ll_mian.setVisibility(View.VISIBLE);
			tv_mian.setText("返");
			tv_mian_info.setText(Html.fromHtml("系统已扣除返现金额" + "<font color=\"#38b7ea\">"
					+ (int) Double.parseDouble(orderDetail.cashamount) + "</font>" + "元，到店后请不要自行返现"));
		} else {
			ll_mian.setVisibility(View.GONE);
		}
		String state = "";
		// The state must be numeric or parsing throws; a number outside 1 to 11 leaves the status
		// text empty. This switch sets the status trail and the review row, and the string chain
		// below then sets the rest of the layout.
		switch (Integer.parseInt(orderDetail.state)) {
		case 1:// 1.等待房东通过
			state = "订单状态:订单提交>" + "<font color=\"#38b7ea\">房东接受</font>" + ">支付订金>租客入住>双方互评";
			break;
		case 2:// 2.等待支付
			state = "订单状态：订单提交>房东接受>" + "<font color=\"#38b7ea\">支付订金</font>" + ">租客入住>双方互评";
			break;
		case 3:// 3.房东拒绝
			state = "订单状态：" + "<font color=\"#38b7ea\">房东拒绝</font>";
			break;
		case 4:// 4.交易中
			isAssess = false;
			// Cancellation stays allowed if either date fails to parse, because the flag starts
			// true and the catch leaves it alone.
			boolean isCancelable = true;// 用于取消订单
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date checkin = df.parse(orderDetail.checkin);
				Date checkout = df.parse(orderDetail.checkout);
				long current = System.currentTimeMillis();
				// Example: a check-in at 14:00 allows cancelling until 14:00 the next day, and
				// never after check-out.
				long checkinTime24 = checkin.getTime() + (24 * 60 * 60 * 1000);
				if (current >= checkinTime24 || current > checkout.getTime()) {
					isCancelable = false;
				}
				// Once check-out has passed, an order that is still in state 4 moves to the review
				// step.
				isAssess = checkout.getTime() < current;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (isCancelable) {
				rl_cancel_order.setVisibility(View.VISIBLE);
				rl_cancel_policy.setVisibility(View.GONE);
			} else {
				rl_cancel_order.setVisibility(View.GONE);
				rl_cancel_policy.setVisibility(View.VISIBLE);
			}
			if (isAssess) {
				state = "订单状态:订单提交>房东接受>支付订金>租客入住>" + "<font color=\"#38b7ea\">双方互评</font>";
				rl_assess.setVisibility(View.VISIBLE);
				tv_assess_state.setText("双方未评");
				tv_assess.setText("评价租客");
			} else {
				state = "订单状态:订单提交>房东接受>支付订金>" + "<font color=\"#38b7ea\">租客入住</font>" + ">双方互评";
				rl_assess.setVisibility(View.GONE);
			}
			break;
		case 5:// 5.租客取消
			state = "订单状态：" + "<font color=\"#38b7ea\">租客取消</font>";
			break;
		case 6:// 6.房东取消
			state = "订单状态：" + "<font color=\"#38b7ea\">房东取消</font>";
			break;
		case 7:// 7.租客已评
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>" + "<font color=\"#38b7ea\">双方互评</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("租客已评");
			tv_assess.setText("评价租客");
			isAssess = true;
			break;
		case 8:// 8.租客未评
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>" + "<font color=\"#38b7ea\">双方互评</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("租客未评");
			tv_assess.setText("查看评价");
			isAssess = false;
			break;
		case 9:// 9.双方已评
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>" + "<font color=\"#38b7ea\">双方互评</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("双方已评");
			tv_assess.setText("查看评价");
			isAssess = false;
			break;
		case 10:// 10.过期
			state = "订单状态：" + "<font color=\"#38b7ea\">过期</font>";
			break;
		case 11:// 11.系统取消
			state = "订单状态：" + "<font color=\"#38b7ea\">系统取消</font>";
			break;
		}
		// The trail is HTML so that the current step can be coloured.
		tv_scrollview.setText(Html.fromHtml(state));
		// Runs after the switch and overrides its visibility choices; for state 4 it leaves the
		// cancel and policy rows as the switch set them.
		if ("1".equals(orderDetail.state)) {
			ll_group.setVisibility(View.GONE);
			rl_contact.setVisibility(View.VISIBLE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.VISIBLE);
			tv_time_remain.setVisibility(View.VISIBLE);
			rl_assess.setVisibility(View.GONE);
			rl_cancel_order.setVisibility(View.VISIBLE);
			rl_cancel_policy.setVisibility(View.GONE);
			tv_cancel_order.setText("拒绝订单");
		} else if ("2".equals(orderDetail.state)) {
			ll_group.setVisibility(View.VISIBLE);
			rl_contact.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.VISIBLE);
			rl_assess.setVisibility(View.GONE);
			rl_cancel_order.setVisibility(View.VISIBLE);
			rl_cancel_policy.setVisibility(View.GONE);
			tv_cancel_order.setText("取消订单");
		} else if ("3".equals(orderDetail.state) || "5".equals(orderDetail.state) || "6".equals(orderDetail.state) || "10".equals(orderDetail.state) || "11".equals(orderDetail.state)) {
			ll_group.setVisibility(View.GONE);
			rl_contact.setVisibility(View.VISIBLE);
			ll_order_price.setVisibility(View.GONE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.GONE);
			rl_assess.setVisibility(View.GONE);
			rl_cancel_order.setVisibility(View.GONE);
			rl_cancel_policy.setVisibility(View.VISIBLE);
		} else if ("4".equals(orderDetail.state)) {
			ll_group.setVisibility(View.VISIBLE);
			rl_contact.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.GONE);
			if (!"4".equals(orderDetail.state)) {
				rl_cancel_order.setVisibility(View.GONE);
				rl_cancel_policy.setVisibility(View.VISIBLE);
			} else {
				tv_cancel_order.setText("取消订单");
			}
			// Measures the full five-step trail in the view's own paint to get a scroll offset
			// that reaches its end.
			final int text_width = (int) tv_scrollview.getPaint().measureText("订单状态:订单提交>房东接受>支付订金>租客入住>双方互评");
			// Deferred until the main queue is idle so the new text is laid out before scrolling;
			// returning false runs it only once.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					horizontalScrollView.smoothScrollTo(text_width, 0);
					return false;
				}
			});
		} else if ("7".equals(orderDetail.state) || "8".equals(orderDetail.state) || "9".equals(orderDetail.state)) {
			ll_group.setVisibility(View.VISIBLE);
			rl_contact.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.GONE);
			if (!"4".equals(orderDetail.state)) {
				rl_cancel_order.setVisibility(View.GONE);
				rl_cancel_policy.setVisibility(View.VISIBLE);
			} else {
				tv_cancel_order.setText("取消订单");
			}
			final int text_width = (int) tv_scrollview.getPaint().measureText("订单状态:订单提交>房东接受>支付订金>租客入住>双方互评");
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					horizontalScrollView.smoothScrollTo(text_width, 0);
					return false;
				}
			});
		}
		// When shanding is "1", the attention note is shown and cancelling is replaced by the
		// policy row, whatever the state set above.
		if ("1".equals(orderDetail.shanding)) {
			ll_attention.setVisibility(View.VISIBLE);
			rl_cancel_order.setVisibility(View.GONE);
			rl_cancel_policy.setVisibility(View.VISIBLE);
		} else {
			ll_attention.setVisibility(View.GONE);
		}
		// Iscancancel "2" shows the disabled label, and onClick then ignores taps on the cancel
		// row.
		if ("2".equals(orderDetail.iscancancel)) {
			tv_cancel_disabled.setVisibility(View.VISIBLE);
		} else {
			tv_cancel_disabled.setVisibility(View.GONE);
		}
	}

	/**
	 * Most views go to the activity's onClick; the contact views use clickListener, whose switch
	 * also handles the views inside the contact dialog.
	 */
	private void registListener() {
		tv_accept_order.setOnClickListener(this);
		rl_assess.setOnClickListener(this);
		rl_cancel_order.setOnClickListener(this);
		rl_house_title.setOnClickListener(this);
		rl_price_detail.setOnClickListener(this);
		rl_cancel_policy.setOnClickListener(this);
		tv_house_address.setOnClickListener(this);
		tv_house_detail.setOnClickListener(this);
		rl_contact.setOnClickListener(clickListener);
		tv_house_member.setOnClickListener(clickListener);
	}

	/**
	 * Builds a new contact dialog on every tap. Phone, SMS and email rows appear only for states
	 * 4, 7, 8 and 9, and other states show the attention text instead. Even then, a missing phone
	 * or email hides its rows.
	 */
	private void contactDialogBuilder() {
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_contact_member_view, null);
		contactDialog = new Dialog(mContext, R.style.add_dialog);
		contactDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		CircularImage iv_memberIcon = (CircularImage) dialogView.findViewById(R.id.iv_member_icon);
		LinearLayout ll_group1 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group1);
		LinearLayout ll_group2 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group2);
		LinearLayout ll_group3 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group3);
		RelativeLayout rl_group4 = (RelativeLayout) dialogView.findViewById(R.id.rl_dialog_contact_view_group4);
		TextView tv_attention = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_attention);
		TextView tv_member_name = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_name);
		TextView tv_member_number = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_number);
		TextView tv_member_message = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_message);
		TextView tv_member_email = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_email);
		iv_memberIcon.setOnClickListener(clickListener);
		ll_group1.setOnClickListener(clickListener);
		ll_group2.setOnClickListener(clickListener);
		ll_group3.setOnClickListener(clickListener);
		tv_member_email.setOnClickListener(clickListener);
		LoaderImageExpandUtil.displayImage(Common.getImgPathC(orderDetail.usericon, 240, 240), iv_memberIcon, R.drawable.a_avatar1);
		// The state must be numeric here too, or parsing throws.
		switch (Integer.parseInt(orderDetail.state)) {
		case 4:// 4.交易中
		case 7:// 7.租客已评
		case 8:// 8.租客未评
		case 9:// 9.双方已评
			ll_group2.setVisibility(View.VISIBLE);
			ll_group3.setVisibility(View.VISIBLE);
			rl_group4.setVisibility(View.VISIBLE);
			tv_attention.setVisibility(View.GONE);
			break;
		default:
			ll_group2.setVisibility(View.GONE);
			ll_group3.setVisibility(View.GONE);
			rl_group4.setVisibility(View.GONE);
			tv_attention.setVisibility(View.VISIBLE);
			break;
		}
		// Names are joined with no separator.
		tv_member_name.setText(orderDetail.firstname + orderDetail.lastname);
		if (!Common.isNullOrEmpty(orderDetail.telphone)) {
			tv_member_number.setText(orderDetail.telphone);
			tv_member_message.setText(orderDetail.telphone);
		} else {
			ll_group2.setVisibility(View.GONE);
			ll_group3.setVisibility(View.GONE);
		}
		if (!Common.isNullOrEmpty(orderDetail.email)) {
			tv_member_email.setText(orderDetail.email);
		} else {
			rl_group4.setVisibility(View.GONE);
		}
		contactDialog.show();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all cases; only the matching case fills and starts it.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 查看房源详情
		case R.id.rl_house_title:
		case R.id.tv_house_detail:
			intent.setClass(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", orderDetail.houseid);
			startActivityForAnima(intent);
			break;
		// 查看位置
		case R.id.tv_house_address:
			intent.setClass(mContext, MarkerActivity.class);
			try {
				// Point must be "lat,lng"; a null point or a missing comma throws, which is caught
				// and shown as no data, and the early return also skips super.onClick.
				intent.putExtra("lat", orderDetail.point.split(",")[0]);
				intent.putExtra("lng", orderDetail.point.split(",")[1]);
			} catch (Exception e) {
				Common.createCustomToast(mContext, "暂无数据");
				return;
			}
			intent.putExtra("title", orderDetail.housetitle);
			intent.putExtra("housecity", orderDetail.housecity);
			startActivityForAnima(intent);
			break;
		// 接受订单 查看订单明细
		case R.id.rl_price_detail:
		case R.id.tv_accept_order:
			intent.setClass(mContext, OrderPriceDetailActivity.class);
			intent.putExtra("orderid", orderid);
			intent.putExtra(OrderDetail.class.getName(), orderDetail);
			intent.putExtra("discount", discount);
			intent.putExtra("limitTime", limitTime);
			// Request code 100 is handled in onActivityResult, which either reloads after an
			// accept or stores the edited limitTime and discount.
			startActivityForResultAndAnima(intent, 100);
			break;
		// 评价租客
		case R.id.rl_assess:
			// Evaluating is only possible while ispingjia is "0". When isAssess is true, the
			// tenant evaluation opens; otherwise the evaluation list opens at any time.
			if ("0".equals(orderDetail.ispingjia) || !isAssess) {
				if (isAssess) {
					intent.setClass(mContext, TenantAssessActivity.class);
					intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
					intent.putExtra("houseTitle", orderDetail.housetitle);
					intent.putExtra("uid", mApp.getUserInfo().result);
					intent.putExtra("orderid", orderid);
					intent.putExtra("lessor_icon", orderDetail.usericon);
					startActivityForResultAndAnima(intent, 120);
				} else {
					intent.setClass(mContext, MyEvalutionActivity.class);
					intent.putExtra("current", 1);
					startActivityForAnima(intent);
				}
			} else {
				Common.createCustomToast(mContext, "已过评价时间，下次请早点评价");
			}
			break;
		// 拒绝订单 取消订单
		case R.id.rl_cancel_order:
			// When iscancancel is "2" the tap does nothing and super.onClick is skipped. In state
			// 1 the row rejects the order through the reason dialog; in other states it opens the
			// cancel screen, which reports back under code 110.
			if (!"2".equals(orderDetail.iscancancel)) {
				if ("1".equals(orderDetail.state)) {
					showRejectReasonDialog();
				} else {
					intent.setClass(mContext, CancelOrderActivity.class);
					intent.putExtra("orderDetail", orderDetail);
					startActivityForResultAndAnima(intent, 110);
				}
			} else {
				return;
			}
			break;
		// 取消政策
		case R.id.rl_cancel_policy:
			intent.setClass(mContext, CancelPolicyActivity.class);
			intent.putExtra("mType", "1");
			intent.putExtra("orderid", orderid);
			intent.putExtra("orderDetail", orderDetail);
			startActivityForAnima(intent);
			break;
		}
		// Reached for every id except the two early returns above, so ids this switch does not
		// handle still reach the base class.
		super.onClick(v);
	}

	/**
	 * 拒绝原因
	 */
	private void showRejectReasonDialog() {
		// The layout is set after show(), once the dialog's window exists, and the views are
		// looked up from that layout.
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		dialog.setContentView(R.layout.order_not_accept_dialog);
		Button btn_true = (Button) dialog.findViewById(R.id.btn_true);
		Button btn_false = (Button) dialog.findViewById(R.id.btn_false);
		ListView lv_refuse = (ListView) dialog.findViewById(R.id.lv_refuse);
		lv_refuse.setAdapter(new MyListAdapter());
		btn_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is cleared whether or not it is valid, so the user must select again
				// after an empty confirm.
				String mReason = reason;
				reason = null;
				if (Common.isNullOrEmpty(mReason)) {
					Toast.makeText(mContext, "请选择拒绝理由", Toast.LENGTH_SHORT).show();
				} else {
					// 拒绝订单
					new DealOrderTask().execute(mReason, OperationOrder.REJECT.GetCode());
					dialog.dismiss();
				}
			}
		});
		btn_false.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				reason = null;
			}
		});
	}

	@Override
	protected void onClickLoadError() {
		// Retry after a failed load simply reruns the fetch.
		new GetOrderDetailTask().execute();
		super.onClickLoadError();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not keep reposting after the screen is gone.
		handler.removeCallbacks(runnableUi);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; setResult(RESULT_OK) tells the caller that the order
		// changed.
		if (requestCode == 100 && resultCode == RESULT_OK) {// 接受订单
			if ("accept".equals(data.getStringExtra("op"))) {
				new GetOrderDetailTask().execute();
				setResult(RESULT_OK);
			} else {// 修改订单
				// These values are not sent at once; they go with the next DealOrderTask.
				limitTime = data.getStringExtra("limitTime");
				discount = data.getStringExtra("discount");
			}
		} else if (requestCode == 110 && resultCode == RESULT_OK) {// 取消订单成功后，重新加载数据
			new GetOrderDetailTask().execute();
			setResult(RESULT_OK);
		} else if (requestCode == 120 && resultCode == RESULT_OK) {// 评价租客成功后，重新加载数据
			new GetOrderDetailTask().execute();
			setResult(RESULT_OK);
		}
	}

	/**
	 * Shared by the screen's contact views and the views inside the contact dialog; each case that
	 * launches something then dismisses the dialog.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tv_house_member:
			case R.id.rl_contact:
				contactDialogBuilder();
				break;
			case R.id.ll_dialog_contact_view_group1:
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("houseid", orderDetail.houseid);
				intent.putExtra("Id", orderDetail.uid);
				intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
				// The chat identity is built by prefixing the order's uid; the house id and user
				// icon are passed with it.
				String username = "y:" + orderDetail.uid;
				String mallName = orderDetail.usericon;
				String nikename = orderDetail.firstname + orderDetail.lastname;
				ZxChat chat = Tools.getJumpChat(username, nikename, orderDetail.houseid, mallName);
				intent.putExtra("chat", chat);
				startActivityForAnima(intent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group2:
				Intent telintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetail.telphone));
				startActivityForAnima(telintent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group3:
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + orderDetail.telphone));
				startActivityForAnima(sendIntent);
				contactDialog.dismiss();
				break;
			case R.id.tv_dialog_contact_view_email:
				try {
					Uri emailUri = Uri.parse("mailto:" + orderDetail.email);
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
					PackageManager packageManager = getPackageManager();
					// Checks that some app can handle mailto before launching, so a device without
					// one gets a toast instead.
					if (packageManager.resolveActivity(emailIntent, 0) == null) {
						Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT).show();
					} else {
						startActivityForAnima(emailIntent);
						contactDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 获取订单详情
	 *
	 */
	private class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {
		/**
		 * Fetches the order as XML through HttpApi and binds it on the main thread.
		 */
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected OrderDetail doInBackground(Void... params) {
			// Stays null on any exception, which onPostExecute reports as a network failure.
			OrderDetail order = null;
			try {
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("oid", orderid);
				paramsMap.put("type", "1");
				paramsMap.put("messagename", "od");
				// The request names the order by "oid" with messagename "od" and type "1".
				order = HttpApi.getBeanByPullXml(paramsMap, OrderDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return order;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

		@Override
		protected void onPostExecute(OrderDetail result) {
			if (result != null) {
				// Only result "1" counts as success; any other value shows the server's message
				// and the error state, and keeps the previous orderDetail.
				if ("1".equals(result.result)) {
					onLoadSuccess();
					orderDetail = result;
					fillData();
				} else {
					onLoadError();
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				onLoadError();
				Common.createCustomToast(mContext, "网络请求失败，请稍后再试！");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 对订单进行操作：拒绝、取消
	 *
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String> {
		/**
		 * Shows a progress dialog that cannot be cancelled as soon as the task is constructed, so
		 * it must be created on the main thread; onPostExecute dismisses it.
		 */
		public DealOrderTask() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setMessage("订单处理中，请稍候");
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultJson = null;
			try {
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("oid", orderid);// 订单编号
				// params holds the reason at index 0 and the OperationOrder code at index 1.
				paramsMap.put("type", params[1]);// 操作类型，见 OperationOrder
				paramsMap.put("expire", limitTime);// 过期时间
				paramsMap.put("discount", discount);// 优惠折扣
				paramsMap.put("reason", params[0]);// 取消、拒绝原因-->type为1或2时
				paramsMap.put("uid", mApp.getUserInfo().result);
				paramsMap.put("messagename", "op");
				resultJson = HttpApi.getString(paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultJson;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// The reply is read with Common.getRegText by the "result" and "message" keys; an
			// empty reply is treated as a timeout.
			if (!Common.isNullOrEmpty(result)) {
				String ret = Common.getRegText(result, "result");
				if ("1".equals(ret)) {
					Toast.makeText(mContext, "取消订单成功！", Toast.LENGTH_SHORT).show();
					new GetOrderDetailTask().execute();
					setResult(RESULT_OK);
				} else {
					String msg = Common.getRegText(result, "message");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();// 展示结果
				}
			} else {
				Toast.makeText(mContext, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Feeds the reject reason list. Each call to getView inflates a fresh row and ignores
	 * convertView, so a row's radio state lives only in its own view.
	 */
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
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.order_not_accept_dialog_item, null);
			TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
			final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
			tv_select.setText(items[position]);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The reason is the row's label text, exactly as listed in items.
					reason = ((TextView) v.findViewById(R.id.tv_select)).getText().toString();
					// 保证只有一个被选中
					if (selectedImageView != null) {
						selectedImageView.setBackgroundResource(R.drawable.radio_n1);
					}
					iv_select.setBackgroundResource(R.drawable.radio_h1);
					selectedImageView = iv_select;
				}
			});
			return view;
		}
	}

	/**
	 * Operation codes sent as the "type" parameter; only REJECT is sent from this screen.
	 */
	enum OperationOrder {
		REJECT("1"), CANCEL_ORDER("2"), CANCEL_TRAVEL("3"), ACCEPT("4");// 4.接受订单，订单处理

		final String code;

		OperationOrder(String code) {
			this.code = code;
		}

		String GetCode() {
			return code;
		}
	}
}
