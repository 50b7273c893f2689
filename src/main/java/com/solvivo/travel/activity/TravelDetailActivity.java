/*
 * Shows one travel order to the tenant, loaded by the order id from the launching intent, and
 * offers payment, cancellation, reviewing and contacting the host. onCreate binds views and
 * listeners, then GetOrderDetailTask loads the order off the main thread. On success the task
 * stores the order in orderDetail and calls fillData; every later handler reads that shared
 * object, so click handling assumes a load has already succeeded. fillData picks the visible
 * sections from the numeric state code and starts a one-second countdown on the handler when the
 * server sends remaining time. Cancelling goes through a reason dialog, then either a confirm
 * dialog and DealOrderTask or a separate screen; a successful cancel, and each RESULT_OK from the
 * payment, cancellation and review screens, reloads the order and sets this screen's result to
 * RESULT_OK.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TravelDetailActivity extends BaseActivity {
	private TextView tv_house_title, tv_order_number, tv_order_time;
	private TextView tv_time_in, tv_time_out, tv_house_detail;
	/**
	 * Order id from the "orderid" extra; sent as "oid" in both the load and the operation
	 * requests, and forwarded to the review and cancel-policy screens.
	 */
	private String orderid;
	private LinearLayout ll_group, ll_order_price;
	private TextView tv_total_price, tv_pay_offline, tv_pay_online;
	private TextView tv_accept_order, tv_assess, tv_assess_state, tv_scrollview,
			tv_ispromocode, tv_mian_tag;
	private TextView tv_time_remain;
	private RelativeLayout rl_cancel_policy, rl_house_title;
	private TextView tv_house_address; // 查看具体地址
	private Button btn_cancel_submit, btn_cancel_back;
	private RadioGroup rg;
	private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
	private ProgressDialog mProgress;
	/**
	 * Sent as the "discount" parameter of every DealOrderTask request.
	 */
	private String discount;
	/**
	 * Set by fillData in states 4, 7, 8 and 9 and read by the review click to choose between
	 * writing and viewing a review.
	 */
	private boolean isAssess;// true 去评价 false 查看评价
	/**
	 * Last successfully loaded order, null until the first load succeeds; the countdown and the
	 * pay click change its fields in place.
	 */
	private OrderDetail orderDetail;
	private RelativeLayout rl_price_detail, rl_cancel_order;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout ll_mian;
	private TextView tv_mian, tv_mian_info;
	private RelativeLayout rl_assess, rl_contact;
	private Dialog dialog, contactDialog, cancelDialog;
	private LinearLayout ll_attention;
	/**
	 * Label of the currently checked cancel reason, written by the radio group listener and read
	 * then cleared by the submit button.
	 */
	private String reason;
	private TextView tv_house_member, tv_cancel_disabled;

	/**
	 * Order matters: initView must run before registListener, because the listeners attach to the
	 * views it looks up, and loading starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_travel_detail, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("行程详情");
		initData();
		initView();
		registListener();
		new GetOrderDetailTask().execute();
	}

	private void initData() {
		orderid = getIntent().getStringExtra("orderid");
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
	 * Created on the main thread, so posted countdown ticks run there and may update views.
	 */
	private Handler handler = new Handler();
	/**
	 * Sent unchanged as "expire" with every order operation.
	 */
	private String limitTime = "12";

	/**
	 * One countdown tick: it shows the current value, subtracts one second through Calendar, then
	 * reposts itself a second later or, on reaching "00:00:00", reloads the order. For example
	 * "01:05:09" is shown and "01:05:08" is stored for the next tick. If the text doesn't parse as
	 * HH:mm:ss, the exception is only printed and the same value is shown again on the next tick.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// An empty countdown ends the chain without reposting.
			if (!Common.isNullOrEmpty(orderDetail.countdown)) {
				tv_time_remain.setText("剩余时间：" + orderDetail.countdown);

				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");// 设置格式
				Date date;
				try {
					date = sDateFormat.parse(orderDetail.countdown);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.add(Calendar.SECOND, -1);// 倒计时减 一秒
					orderDetail.countdown = sDateFormat.format(calendar.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The reload replaces orderDetail, and fillData restarts the countdown only if the
				// new order still carries one.
				if (!orderDetail.countdown.equals("00:00:00"))
					// 放在handler中，1秒后再次执行自己，也就是死循环，达到每隔1秒执行一次的目的。
					handler.postDelayed(runnableUi, 1000);
				else
					new GetOrderDetailTask().execute();
			}
		}
	};

	/**
	 * Normalises server text such as "1:5:9" to "01:05:09", so it matches the "HH:mm:ss" format
	 * and the "00:00:00" end check. The value needs three colon-separated integers, or the
	 * indexing or parseInt throws.
	 */
	private void startCountDown() {
		String[] time = orderDetail.countdown.split(":");
		int hour = Integer.parseInt(time[0]);
		int minute = Integer.parseInt(time[1]);
		int second = Integer.parseInt(time[2]);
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
		orderDetail.countdown = sb.toString();
		// Removing pending ticks before posting keeps repeated loads from running two chains at
		// once, which would count down twice per second.
		handler.removeCallbacks(runnableUi);
		handler.post(runnableUi);
	}

	/**
	 * Requires a non-null orderDetail and a state holding a decimal integer string; a non-numeric
	 * state makes Integer.parseInt throw.
	 */
	public void fillData() {
		tv_total_price.setText("￥" + orderDetail.cost);
		tv_pay_online.setText("￥" + orderDetail.cashpledge);
		tv_pay_offline.setText("￥" + orderDetail.otherpay + "(剩余费用)+"
				+ "￥" + orderDetail.margin + "(押金)");
		if ("1".equals(orderDetail.ispromocode))
			tv_ispromocode.setVisibility(View.VISIBLE);
		// 倒计时
		if (!Common.isNullOrEmpty(orderDetail.countdown)) {
			startCountDown();
		}
		// getFormatDate runs twice, once for the check and once for the text; an empty result
		// leaves the previous text in place.
		if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkin)))
			tv_time_in.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
		if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkout)))
			tv_time_out.setText(Common.getFormatDate(orderDetail.checkout) + "以前");

		tv_order_number.setText(orderDetail.oid);
		tv_order_time.setText(orderDetail.ctime);
		tv_house_title.setText(orderDetail.housetitle);
		// 免单
		if (!Common.isNullOrEmpty(orderDetail.promotiontype) && orderDetail.promotiontype.equals("9")) {
			tv_mian_tag.setVisibility(View.VISIBLE);
			ll_mian.setVisibility(View.VISIBLE);
			tv_mian.setText("免单");
			tv_mian_info
					.setText(Html
							.fromHtml("评价后免单金额￥<font color=\"#38b7ea\">"
									+ orderDetail.promotiondiscount
									+ "</font>会自动返还至您的返现账户"));
		} else if (!Common.isNullOrEmpty(orderDetail.cashamount)
				&& Double.parseDouble(orderDetail.cashamount) > 0) {// 本单返现
			ll_mian.setVisibility(View.VISIBLE);
			tv_mian.setText("返");
			tv_mian_info
					.setText(Html
							.fromHtml("入住后成功评价，我们将向您的返现账户返还<font color=\"#38b7ea\">"
									+ (int) Double
											.parseDouble(orderDetail.cashamount)
									+ "</font>元"));
		} else if (!Common.isNullOrEmpty(orderDetail.cashamount2)
				&& Double.parseDouble(orderDetail.cashamount2) > 0) {// 下单返现
			ll_mian.setVisibility(View.VISIBLE);
			tv_mian.setText("返");
			tv_mian_info
					.setText(Html
							.fromHtml("入住后成功评价，我们将向您的返现账户返还<font color=\"#38b7ea\">"
									+ (int) Double
											.parseDouble(orderDetail.cashamount2)
									+ "</font>元"));
		} else {
			ll_mian.setVisibility(View.GONE);
		}
		// 根据订单状态显示相应界面
		String state = "";
		// Builds the HTML progress line with the current step in blue; a code outside 1 to 11
		// leaves state empty, so the line is blank.
		switch (Integer.parseInt(orderDetail.state)) {
		case 1:// 订单提交><font color="#38b7ea">房东接受</font>>支付订金>租客入住>双方互评
			state = "订单状态:订单提交>" + "<font color=\"#38b7ea\">" + "房东接受"
					+ "</font>>" + "支付订金>" + "租客入住>" + "双方互评";
			break;
		case 2:// 订单提交>房东接受><font color="#38b7ea">支付订金</font>>租客入住>双方互评
			state = "订单状态：订单提交>房东接受>" + "<font color=\"#38b7ea\">" + "支付订金"
					+ "</font>>" + "租客入住>" + "双方互评";
			break;
		case 3:// 房东拒绝
			state = "订单状态：" + "<font color=\"#38b7ea\">" + "房东拒绝" + "</font>";
			break;
		// The order can be cancelled only within 24 hours (86400000 ms) after check-in and not
		// after checkout. For example, 30 hours after check-in the policy link replaces the cancel
		// row. Both times must parse as "yyyy-MM-dd HH:mm"; if parsing fails, isCancelable stays
		// true and isAssess stays false.
		case 4:
			// isAssess true 去评价 false 查看评价
			isAssess = false;
			// 入住超过24小时或已离店后不可取消，离店后可去评价
			boolean isCancelable = true;
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date checkin = df.parse(orderDetail.checkin);
				Date checkout = df.parse(orderDetail.checkout);
				long current = System.currentTimeMillis();
				long checkinTime24 = checkin.getTime() + 86400000;
				if (current >= checkinTime24 || current > checkout.getTime()) {
					isCancelable = false;
				}
				// Once checkout has passed, the review row switches to writing a review.
				isAssess = checkout.getTime() < current;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 是否可取消
			if (isCancelable) {
				rl_cancel_order.setVisibility(View.VISIBLE);
				rl_cancel_policy.setVisibility(View.GONE);
			} else {
				rl_cancel_order.setVisibility(View.GONE);
				rl_cancel_policy.setVisibility(View.VISIBLE);
			}
			if (isAssess) {// 去评价
				state = "订单状态:订单提交>房东接受>支付订金>租客入住>"
						+ "<font color=\"#38b7ea\">" + "双方互评" + "</font>";
				rl_assess.setVisibility(View.VISIBLE);
				tv_assess_state.setText("双方未评");
				tv_assess.setText("评价房东");
			} else {
				state = "订单状态:订单提交>房东接受>支付订金>" + "<font color=\"#38b7ea\">"
						+ "租客入住" + "</font>" + ">双方互评";
				rl_assess.setVisibility(View.GONE);
			}
			break;
		case 5:// 租客取消
			state = "订单状态：" + "<font color=\"#38b7ea\">" + "租客取消" + "</font>";
			break;
		case 6:// 房东取消
			state = "订单状态：" + "<font color=\"#38b7ea\">" + "房东取消" + "</font>";
			break;
		case 7:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>"
					+ "<font color=\"#38b7ea\">" + "双方互评" + "</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("房东未评");
			tv_assess.setText("查看评价");
			isAssess = false;
			break;
		case 8:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>"
					+ "<font color=\"#38b7ea\">" + "双方互评" + "</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("房东已评");
			tv_assess.setText("评价房东");
			isAssess = true;
			break;
		case 9:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
			state = "订单状态:订单提交>房东接受>支付订金>租客入住>"
					+ "<font color=\"#38b7ea\">" + "双方互评" + "</font>";
			rl_assess.setVisibility(View.VISIBLE);
			tv_assess_state.setText("双方已评");
			tv_assess.setText("查看评价");
			isAssess = false;
			break;
		case 10:// 过期
			state = "订单状态：" + "<font color=\"#38b7ea\">" + "过期" + "</font>";
			break;
		case 11:// 系统取消
			state = "订单状态：" + "<font color=\"#38b7ea\">" + "系统取消" + "</font>";
			break;
		}
		tv_scrollview.setText(Html.fromHtml(state));
		// 已提交
		if ("1".equals(orderDetail.state)) {
			ll_group.setVisibility(View.GONE);
			rl_contact.setVisibility(View.VISIBLE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.VISIBLE);
			rl_assess.setVisibility(View.GONE);
			rl_cancel_order.setVisibility(View.VISIBLE);
			rl_cancel_policy.setVisibility(View.GONE);
		} else if ("2".equals(orderDetail.state)) { // 已接受(未支付)
			ll_group.setVisibility(View.VISIBLE);
			rl_contact.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.VISIBLE);
			tv_time_remain.setVisibility(View.VISIBLE);
			rl_assess.setVisibility(View.GONE);
			rl_cancel_order.setVisibility(View.VISIBLE);
			rl_cancel_policy.setVisibility(View.GONE);
		} else if ("3".equals(orderDetail.state) // 已拒绝
				|| "5".equals(orderDetail.state) // 租客取消
				|| "6".equals(orderDetail.state) // 房东取消
				|| "10".equals(orderDetail.state) // 过期
				|| "11".equals(orderDetail.state)) { // 系统取消
			ll_group.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.GONE);
			rl_assess.setVisibility(View.GONE);
			rl_contact.setVisibility(View.VISIBLE);
			rl_cancel_order.setVisibility(View.GONE);
			rl_cancel_policy.setVisibility(View.VISIBLE);
		} else if ("4".equals(orderDetail.state) // 已成功
				|| "7".equals(orderDetail.state) // 房东未评
				|| "8".equals(orderDetail.state) // 房东已评
				|| "9".equals(orderDetail.state)) { // 双方已评
			ll_group.setVisibility(View.VISIBLE);
			rl_contact.setVisibility(View.GONE);
			ll_order_price.setVisibility(View.VISIBLE);
			tv_accept_order.setVisibility(View.GONE);
			tv_time_remain.setVisibility(View.GONE);
			if (!"4".equals(orderDetail.state)) {
				rl_cancel_order.setVisibility(View.GONE);
				rl_cancel_policy.setVisibility(View.VISIBLE);
			}
			// 解决滚动条滚动至中部问题
			int text_width = (int) tv_scrollview
					.getPaint()
					.measureText(
							"订单状态:订单提交>房东接受>支付订金>租客入住>双方互评");
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					horizontalScrollView.smoothScrollTo(text_width, 0);
					return false;
				}
			});
		}
		// A shanding value of "1" shows the attention block; any other value hides it.
		if ("1".equals(orderDetail.shanding)) {
			ll_attention.setVisibility(View.VISIBLE);
		} else {
			ll_attention.setVisibility(View.GONE);
		}
		// An iscancancel value of "2" shows the cancel-disabled note, and the same value makes the
		// cancel click do nothing.
		if ("2".equals(orderDetail.iscancancel))
			tv_cancel_disabled.setVisibility(View.VISIBLE);
		else
			tv_cancel_disabled.setVisibility(View.GONE);
	}

	/**
	 * Views in the main layout go to this activity's onClick; the contact views go to
	 * clickListener, which also serves the rows of the contact dialog.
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
	 * Builds a new dialog on each call and stores it in contactDialog, so clickListener can
	 * dismiss it after launching chat, dialer, SMS or email.
	 */
	private void contactDialogBuilder() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_contact_member_view, null);
		contactDialog = new Dialog(mContext, R.style.add_dialog);
		contactDialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		CircularImage iv_memberIcon = (CircularImage) view
				.findViewById(R.id.iv_member_icon);
		LinearLayout ll_group1 = (LinearLayout) view
				.findViewById(R.id.ll_dialog_contact_view_group1);
		LinearLayout ll_group2 = (LinearLayout) view
				.findViewById(R.id.ll_dialog_contact_view_group2);
		LinearLayout ll_group3 = (LinearLayout) view
				.findViewById(R.id.ll_dialog_contact_view_group3);
		RelativeLayout rl_group4 = (RelativeLayout) view
				.findViewById(R.id.rl_dialog_contact_view_group4);
		TextView tv_attention = (TextView) view
				.findViewById(R.id.tv_dialog_contact_view_attention);
		TextView tv_member_name = (TextView) view
				.findViewById(R.id.tv_dialog_contact_view_name);
		TextView tv_member_number = (TextView) view
				.findViewById(R.id.tv_dialog_contact_view_number);
		TextView tv_member_message = (TextView) view
				.findViewById(R.id.tv_dialog_contact_view_message);
		TextView tv_member_email = (TextView) view
				.findViewById(R.id.tv_dialog_contact_view_email);
		// 添加监听
		iv_memberIcon.setOnClickListener(clickListener);
		ll_group1.setOnClickListener(clickListener);
		ll_group2.setOnClickListener(clickListener);
		ll_group3.setOnClickListener(clickListener);
		tv_member_email.setOnClickListener(clickListener);

		LoaderImageExpandUtil.displayImage(
				Common.getImgPathC(orderDetail.usericon, 240, 240),
				iv_memberIcon, R.drawable.a_avatar1);
		// 根据不同的状态,按钮不同
		switch (Integer.parseInt(orderDetail.state)) {
		default:
			ll_group2.setVisibility(View.GONE);
			ll_group3.setVisibility(View.GONE);
			rl_group4.setVisibility(View.GONE);
			tv_attention.setVisibility(View.VISIBLE);
			break;
		case 4:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
		case 7:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
		case 8:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
		case 9:// 订单提交>房东接受>支付订金>租客入住><font color="#38b7ea">双方互评</font>
			ll_group2.setVisibility(View.VISIBLE);
			ll_group3.setVisibility(View.VISIBLE);
			rl_group4.setVisibility(View.VISIBLE);
			tv_attention.setVisibility(View.GONE);
			break;
		}
		// 设置姓名联系方式及邮箱
		tv_member_name.setText(orderDetail.firstname + orderDetail.lastname);
		if (!Common.isNullOrEmpty(orderDetail.telphone)) {
			tv_member_number.setText(orderDetail.telphone);
			tv_member_message.setText(orderDetail.telphone);
		} else {
			ll_group2.setVisibility(View.GONE);
			ll_group3.setVisibility(View.GONE);
		}
		if (!Common.isNullOrEmpty(orderDetail.email))
			tv_member_email.setText(orderDetail.email);
		else
			rl_group4.setVisibility(View.GONE);
		contactDialog.show();
	}

	/**
	 * Every branch reads orderDetail, so it assumes a load has succeeded. Each click is also
	 * passed to BaseActivity.onClick at the end, except where a branch returns early.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_house_title: // 房源详细信息
		case R.id.tv_house_detail: // 房源详细信息
			intent.setClass(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", orderDetail.houseid);
			startActivityForAnima(intent);
			break;

		case R.id.tv_house_address: // 查看具体地址
			intent.setClass(mContext, MarkerActivity.class);
			try {
				// point must look like "lat,lng"; a null point or one without a comma throws, and
				// the catch shows a no-data toast and skips opening the map.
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
		case R.id.rl_price_detail: // 订单价格详情
			intent.setClass(mContext, TenantOrderDetailActivity.class);
			intent.putExtra("orderDetail", orderDetail);
			startActivityForAnima(intent);
			break;
		case R.id.tv_accept_order: // 支付
			// from is set on the shared orderDetail before it is passed to the payment screen;
			// request code 100 triggers a reload when payment returns OK.
			orderDetail.from = "1";
			intent.setClass(mContext, TravelDetailPayActivity.class);
			intent.putExtra(OrderDetail.class.getName(), orderDetail);
			startActivityForResultAndAnima(intent, 100);
			break;
		case R.id.rl_assess: // 评价房东
			// 判断是否过评价时间
			if (isAssess && !"0".equals(orderDetail.ispingjia)) {
				Common.createCustomToast(mContext, "已过评价时间，下次请早点评价");
				break;
			}
			if (isAssess) { // true 去评价 false 查看评价
				intent.setClass(mContext, HouseAssessActivity.class);
				intent.putExtra("lessor_name", orderDetail.firstname
						+ orderDetail.lastname);
				intent.putExtra("houseTitle", orderDetail.housetitle);
				intent.putExtra("uid", mApp.getUserInfo().result);
				intent.putExtra("touserid", orderDetail.uid);// 房东的uid
				intent.putExtra("orderid", orderid);
				intent.putExtra("lessor_icon", orderDetail.usericon);
				intent.putExtra("Id", orderDetail.houseid);
				// Request code 120 reloads the order after the review screen returns OK.
				startActivityForResultAndAnima(intent, 120);
			} else {
				intent.setClass(mContext, MyEvalutionActivity.class);
				intent.putExtra("current", 0);
				startActivityForAnima(intent);
			}
			break;
		case R.id.rl_cancel_order: // 取消订单
			// 是否可取消订单
			if ("2".equals(orderDetail.iscancancel)) {
				return;
			} else {
				showCancelReasonDialog();
			}
			break;
		case R.id.rl_cancel_policy: // 取消规则
			intent.setClass(mContext, CancelPolicyActivity.class);
			intent.putExtra("mType", "2");
			intent.putExtra("orderid", orderid);
			intent.putExtra("orderDetail", orderDetail);
			startActivityForAnima(intent);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Only the negative button submits the cancellation; the positive button just closes the
	 * dialog. The reason arrives as a parameter because the field has already been cleared by the
	 * submit handler.
	 */
	private void confirmDialog(final String reason) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_cancel_order, null);
		dialog = new Dialog(mContext, R.style.add_dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tv_message = (TextView) view
				.findViewById(R.id.tv_dialog_message);
		tv_message.setText("您确定取消此订单吗？");

		Button btn_positive = (Button) view.findViewById(R.id.positiveButton);
		Button btn_negative = (Button) view.findViewById(R.id.negativeButton);
		btn_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_negative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The argument order matches doInBackground: reason first, then the operation code
				// ("3" for CANCEL_TRAVEL).
				new DealOrderTask().execute(reason,
						OperationOrder.CANCEL_TRAVEL.GetCode());
			}
		});
		dialog.show();

	}

	@Override
	protected void onClickLoadError() {
		new GetOrderDetailTask().execute();
		super.onClickLoadError();
	}

	/**
	 * Returns null after any network or parse exception. onPostExecute treats null as a network
	 * failure and a result other than "1" as a server error that shows the server's message; only
	 * "1" replaces orderDetail and refills the screen.
	 */
	private class GetOrderDetailTask extends
			AsyncTask<Void, Void, OrderDetail> {
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected OrderDetail doInBackground(Void... params) {
			OrderDetail orderDetail = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("oid", orderid);
				// Fixed parameters that select the order detail message for this order.
				pairs.put("type", "2");
				pairs.put("messagename", "od");
				orderDetail = HttpApi.getBeanByPullXml(pairs, OrderDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return orderDetail;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}

		@Override
		protected void onPostExecute(OrderDetail result) {
			if (result != null) {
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

	// 处理订单
	private class DealOrderTask extends AsyncTask<String, Void, String> {
		/**
		 * The constructor runs on the caller's thread, the main thread here, so the non-cancelable
		 * progress dialog appears before the request starts; onPostExecute dismisses it.
		 */
		public DealOrderTask() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setCancelable(false);
			mProgress.setMessage("订单处理中，请稍候");
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("oid", orderid);
				// params[1] is an OperationOrder code and params[0] is the reason text.
				pairs.put("type", params[1]);
				pairs.put("expire", limitTime);
				pairs.put("discount", discount);
				pairs.put("reason", params[0]);
				pairs.put("uid", mApp.getUserInfo().result);
				pairs.put("messagename", "op");
				result = HttpApi.getString(pairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if (!Common.isNullOrEmpty(result)) {
				// The reply is plain text whose "result" and "message" values are pulled out by
				// Common.getRegText; "1" means success.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Toast.makeText(mContext, "取消行程成功",
							Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the opener the order changed, and the reload refreshes this
					// screen.
					setResult(Activity.RESULT_OK);
					new GetOrderDetailTask().execute();
				} else {
					Toast.makeText(mContext,
							Common.getRegText(result, "message"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 取消原因dialog
	 */
	private void showCancelReasonDialog() {
		// Rebuilds the dialog and reassigns rb_1 to rb_5 and rg on each call, so the listeners
		// below always refer to the current dialog's views.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_cancel_reason_view, null);
		cancelDialog = new Dialog(mContext, R.style.add_dialog);
		cancelDialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 初始化view
		rb_1 = (RadioButton) view
				.findViewById(R.id.rb_cancel_reason_1);
		rb_2 = (RadioButton) view
				.findViewById(R.id.rb_cancel_reason_2);
		rb_3 = (RadioButton) view
				.findViewById(R.id.rb_cancel_reason_3);
		rb_4 = (RadioButton) view
				.findViewById(R.id.rb_cancel_reason_4);
		rb_5 = (RadioButton) view
				.findViewById(R.id.rb_cancel_reason_5);

		rg = (RadioGroup) view
				.findViewById(R.id.rg_cancel_reason);
		btn_cancel_back = (Button) view
				.findViewById(R.id.positiveButton);
		btn_cancel_submit = (Button) view
				.findViewById(R.id.negativeButton);
		btn_cancel_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
		btn_cancel_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads and clears reason in one step, so each submit uses up the selection; with
				// no reason picked it shows a toast and leaves the dialog open.
				String mReason = reason;
				reason = null;
				if (Common.isNullOrEmpty(mReason)) {
					Common.createCustomToast(mContext, "请选择原因！");
				} else {
					// State "4" goes to a separate cancellation screen with request code 110;
					// other states confirm here and then call DealOrderTask directly.
					if ("4".equals(orderDetail.state)) {
						cancelDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(mContext,
								CancelTravelActivity.class);
						intent.putExtra("orderDetail", orderDetail);
						intent.putExtra("reason", mReason);
						startActivityForResultAndAnima(intent, 110);
					} else {
						cancelDialog.dismiss();
						confirmDialog(mReason);
					}
				}
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stores the chosen button's label as the reason; the labels are set further down.
				switch (checkedId) {
				case R.id.rb_cancel_reason_1:
					reason = rb_1.getText().toString();
					break;
				case R.id.rb_cancel_reason_2:
					reason = rb_2.getText().toString();
					break;
				case R.id.rb_cancel_reason_3:
					reason = rb_3.getText().toString();
					break;
				case R.id.rb_cancel_reason_4:
					reason = rb_4.getText().toString();
					break;
				case R.id.rb_cancel_reason_5:
					reason = rb_5.getText().toString();
					break;
				default:
					break;
				}
			}
		});
		// These labels are exactly the reason text sent to the server.
		rb_1.setText("我的行程有变化");
		rb_2.setText("房费比其他地方贵");
		rb_3.setText("房间描述或照片不实");
		rb_4.setText("房东令人不愉快");
		rb_5.setText("其他原因");
		cancelDialog.show();
	}

	/**
	 * Handles the contact entry points and the rows of the contact dialog; each launching branch
	 * dismisses contactDialog afterwards.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tv_house_member: // 联系房东
			case R.id.rl_contact:
				contactDialogBuilder();
				break;
			case R.id.ll_dialog_contact_view_group1:
				// 聊天
				intent.setClass(mContext, com.calderel.zxchat.activity.ChatActivity.class);
				// The chat target is the host uid with a "y:" prefix, the same string passed as
				// username to Tools.getJumpChat.
				intent.putExtra("form", "y:" + orderDetail.uid);
				intent.putExtra("houseid", orderDetail.houseid);
				intent.putExtra("Id", orderDetail.uid);
				intent.putExtra("lessor_name", orderDetail.firstname
						+ orderDetail.lastname);
				String username = "y:" + orderDetail.uid;
				String mallName = orderDetail.usericon;
				String nikename = orderDetail.firstname + orderDetail.lastname;
				ZxChat chat = Tools.getJumpChat(username, nikename,
						orderDetail.houseid, mallName);
				intent.putExtra("chat", chat);
				startActivityForAnima(intent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group2: // 拨打电话
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				Intent telintent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + orderDetail.telphone));
				startActivityForAnima(telintent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group3: // 发送短信
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("sms:" + orderDetail.telphone));
				startActivityForAnima(sendIntent);
				contactDialog.dismiss();
				break;
			case R.id.tv_dialog_contact_view_email:
				try {
					Uri uri = Uri.parse("mailto:" + orderDetail.email);
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
					PackageManager packageManager = getPackageManager();
					// resolveActivity returns null when no installed app handles mailto; a toast
					// then replaces the launch and the dialog stays open.
					if (packageManager.resolveActivity(emailIntent, 0) == null) {
						Toast.makeText(mContext, "系统不支持此功能",
								Toast.LENGTH_SHORT).show();
					} else {
						startActivityForAnima(emailIntent);
						contactDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * Maps order operations to the codes sent as "type" by DealOrderTask; this screen only sends
	 * CANCEL_TRAVEL.
	 */
	enum OperationOrder {
		REJECT("1"), CANCEL_ORDER("2"), CANCEL_TRAVEL("3"), ACCEPT("4");

		final String code;

		private OperationOrder(String code) {
			this.code = code;
		}

		String GetCode() {
			return code;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 is payment, 110 the cancellation screen and 120 the review screen;
		// each OK result reloads the order and passes RESULT_OK on to the opener.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			new GetOrderDetailTask().execute();
			setResult(Activity.RESULT_OK);
		} else if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			new GetOrderDetailTask().execute();
			setResult(Activity.RESULT_OK);
		} else if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
			new GetOrderDetailTask().execute();
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown chain, whose runnable refers to this activity and would otherwise
		// keep reposting itself every second.
		handler.removeCallbacks(runnableUi);
		super.onDestroy();
	}
}
