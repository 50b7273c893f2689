/*
 * Shows an order after the host has accepted it, either to the host (type "1") or to the guest
 * (type "2"). onCreate reads the OrderDetail and the "type" string from the launching Intent,
 * binds views in initView, then FillData fills labels, money lines, the status strip and the
 * evaluation row from the numeric order state. One click listener serves both the page rows and
 * the rows of the contact dialog, which contactDialogBuilder rebuilds on each open. When a screen
 * started with request code 130 returns RESULT_OK, this screen passes RESULT_OK back and finishes.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 房东接受后的订单（行程）详情页面
 */
public class TravelDetailAcceptNewActivity extends BaseActivity {

	/** 订单编号、下单日期 **/
	TextView tv_orderNumber, tv_orderDate, tv_timeIn, tv_timeOut;
	/** 基本布局 **/
	RelativeLayout rl_houseAddress, rl_assess_group, rl_confirm,rl_group4;
	/** 基本布局 **/
	LinearLayout ll_houseDetail, ll_houseAddress, ll_houseMember,
			ll_orderMoney_group,ll_group1,ll_group2,ll_group3;
	/** 房源地址、成员名称 **/
	TextView tv_houseAddress, tv_memberName;
	/** 订单金额 **/
	TextView tv_order_allMoney, tv_order_onlineMoney, tv_oder_belowMoney;
	/** 闪定**/
	LinearLayout ll_attention;
	TextView tv_assess_content;
	TextView tv_assess_type;
	/**
	 * The contact-dialog views here are only assigned in contactDialogBuilder, so they stay null
	 * until the member row has been tapped once.
	 */
	TextView tv_attention,tv_member_name,tv_member_number,tv_member_message,tv_member_email,tv_cancel_text;
	TextView tv_ispromocode;
	CircularImage iv_memberIcon;

	/** 联系方式对话框 **/
	LayoutInflater inflater;
	View dialogView;
	/**
	 * Replaced by a new Dialog on every contactDialogBuilder call; the listener's dismiss calls
	 * act on the most recent one.
	 */
	Dialog contactDialog;

	/**
	 * True when the evaluation row should open an evaluation form, false when it should open the
	 * evaluation list; FillData sets it per state and viewer type.
	 */
	boolean isAssess;
	private OrderDetail orderDetail;
	private String orderid;
	/**
	 * "1" means the host is viewing, "2" the guest; onCreate calls equals on it directly, so the
	 * launching Intent must carry the "type" extra.
	 */
	String mType;
	
	/** 是否闪订 **/
	public boolean shanding = false;			
	
	// shan_Ding
	TextView tv_shan_tip ;
	HorizontalScrollView horizontalScrollView ;
	TextView tv_scrollview ;
	/**
	 * Plain progress line shown before the delayed highlight; its measured width is the scroll
	 * target for the strip.
	 */
	String text = "订单状态：订单提交>房东接受>支付订金>租客入住>双方互评" ;
	int text_width ;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * on the UI thread.
	 */
	Handler mHandler = new Handler() ;
	LinearLayout ll_mian ;
	TextView mian,mian_tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.travel_detail_accept_new, LAYOUT_TYPE_HEADER);
		// The order travels as a Serializable keyed by the OrderDetail class name and is
		// dereferenced on the next line, so it must be present.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		orderid = orderDetail.orderid;
		
		// 区分房东（1）和租客（2）查看的订单
		mType = getIntent().getStringExtra("type");
		if (mType.equals("1")) {
			setHeaderBar("订单详情");
		} else if (mType.equals("2")) {
			setHeaderBar("行程详情");
		}
		// initView has to run first because FillData writes into the views it binds.
		initView();
		FillData();
	}

	private void initView() {
		tv_orderNumber = (TextView) findViewById(R.id.tv_order_detail_wait_ordernumber);
		tv_orderDate = (TextView) findViewById(R.id.tv_order_detail_wait_ordertime);
		tv_timeIn = (TextView) findViewById(R.id.tv_order_detail_wait_timein);
		tv_timeOut = (TextView) findViewById(R.id.tv_order_detail_wait_timeout);
		tv_houseAddress = (TextView) findViewById(R.id.tv_order_detail_wait_title);
		rl_houseAddress = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_house);
		ll_houseDetail = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_housedetail);
		ll_houseAddress = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_house_address);
		ll_houseMember = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_house_member);
		tv_memberName = (TextView) findViewById(R.id.tv_travel_detail_accept_member_name);
		rl_assess_group = (RelativeLayout) findViewById(R.id.rl_travel_detail_accept_assess_group);
		tv_assess_content = (TextView) findViewById(R.id.tv_travel_detail_accept_assess_item1);
		tv_assess_type = (TextView) findViewById(R.id.tv_travel_detail_accept_assess_item2);
		ll_orderMoney_group = (LinearLayout) findViewById(R.id.ll_order_money_group);
		tv_order_allMoney = (TextView) findViewById(R.id.tv_travel_detail_accept_order_money);
		tv_ispromocode = (TextView) findViewById(R.id.ispromocode);
		tv_order_onlineMoney = (TextView) findViewById(R.id.tv_travel_detail_accept_online_money);
		tv_oder_belowMoney = (TextView) findViewById(R.id.tv_travel_detail_accept_below_money);
		rl_confirm = (RelativeLayout) findViewById(R.id.rl_travel_detail_accept_confirm);
		tv_cancel_text = (TextView) findViewById(R.id.tv_travel_detail_accept_cancel_text);
		ll_attention = (LinearLayout) findViewById(R.id.ll_travel_detail_accept_attention);
		tv_shan_tip = (TextView) findViewById(R.id.tv_shan_tip) ;
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView) ;
		tv_scrollview = (TextView) findViewById(R.id.tv_scollview) ;
		tv_scrollview.setText(text);
		ll_mian = (LinearLayout) findViewById(R.id.ll_mian);
		mian = (TextView) findViewById(R.id.mian);
		mian_tag = (TextView) findViewById(R.id.mian_tag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; the onResume and onPause calls must stay paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	public void FillData() {
		if(orderDetail!=null){
		rl_houseAddress.setOnClickListener(clickListener);
		ll_houseDetail.setOnClickListener(clickListener);
		ll_houseAddress.setOnClickListener(clickListener);
		ll_houseMember.setOnClickListener(clickListener);
		rl_assess_group.setOnClickListener(clickListener);
		ll_orderMoney_group.setOnClickListener(clickListener);
		rl_confirm.setOnClickListener(clickListener);
			
		// 判断是否是闪订
		shanding = orderDetail.shanding.equals("1");
		
		if(shanding){
			ll_attention.setVisibility(View.VISIBLE);
			// Guests still see the instant-booking block but not its tip text.
			if("2".equals(mType)){
				tv_shan_tip.setVisibility(View.GONE);
			}
		}else{
			ll_attention.setVisibility(View.GONE);
		}
		
		if ("1".equals(mType)) {
			tv_cancel_text.setText("取消订单");
			// For a host viewing an instant booking, the cancel row reads as the cancellation
			// policy instead of order cancellation.
			if(shanding)
				tv_cancel_text.setText("取消政策");
			tv_memberName.setText("联系租客");
		} else if ("2".equals(mType)) {
			tv_memberName.setText("联系房东");
			tv_cancel_text.setText("取消行程");
		}

		// Posted with a 100 ms delay so the text has been laid out before scrolling; parseInt
		// throws NumberFormatException if state is not numeric.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 把带有顺序的String转换为html
				text_width = (int) tv_scrollview.getPaint().measureText(text);
				switch (Integer.parseInt(orderDetail.state)) {
				case 4:// 已支付订金，待入住
					// State 4 highlights the check-in stage; every other state falls to default
					// and highlights mutual review.
					tv_scrollview.setText(Html.fromHtml("订单状态:订单提交>房东接受>支付订金><font color=\"#38b7ea\">租客入住</font>>双方互评"));
					horizontalScrollView.smoothScrollTo(text_width, 0);
					break;
				default:
					horizontalScrollView.smoothScrollTo(text_width, 0);
					tv_scrollview.setText(Html.fromHtml("订单状态:订单提交>房东接受>支付订金>租客入住><font color=\"#38b7ea\">双方互评</font>"));
					break;
				}
			}
		}, 100);	
		
		switch (Integer.parseInt(orderDetail.state)) {
		case 4:// 已支付订金，待入住
			long curtime = System.currentTimeMillis();
			try {
				// Both dates must match "yyyy-MM-dd HH:mm"; on a ParseException the trace is
				// printed and the evaluation row keeps its layout visibility.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date checkout = df.parse(orderDetail.checkout); // 退房时间
				Date checkin = df.parse(orderDetail.checkin);// 入住时间
				long checkoutTime = checkout.getTime();
				long checkinTime = checkin.getTime() + 24 * 3600 * 1000;
				
				// Once the current time reaches checkout, the stay counts as over: the evaluation
				// row appears and both sides may write a review.
				if (curtime >= checkoutTime) {// 已经过了退房时间
					tv_cancel_text.setText("取消政策");
					rl_assess_group.setVisibility(View.VISIBLE);
					if ("1".equals(mType)) {
						tv_assess_content.setText("评价租客");
						tv_assess_type.setText("双方未评");
						isAssess = true;
					} else if ("2".equals(mType)) {
						tv_assess_content.setText("评价房东");
						tv_assess_type.setText("双方未评");
						isAssess = true;
					}
					// Queued after the runnable above with the same delay, so it runs second and
					// replaces the state-4 check-in highlight with the review highlight.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						horizontalScrollView.smoothScrollTo(text_width,0);
						tv_scrollview.setText(Html.fromHtml("订单状态:订单提交>房东接受>支付订金>租客入住><font color=\"#38b7ea\">双方互评</font>"));
						}
					}, 100);
				} else {
					rl_assess_group.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		// In state 7 the host gets the evaluation form (isAssess true) while the guest only gets
		// the view option.
		case 7:
			rl_assess_group.setVisibility(View.VISIBLE);
			tv_cancel_text.setText("取消政策");
			if ("1".equals(mType)) {
				tv_assess_content.setText("评价租客");
				tv_assess_type.setText("租客已评");
				isAssess = true;
			} else if ("2".equals(mType)) {
				tv_assess_content.setText("查看评价");
				tv_assess_type.setText("房东未评");
				isAssess = false;
			}
			break;
		// State 8 mirrors state 7: the guest may evaluate, the host may only view.
		case 8:
			rl_assess_group.setVisibility(View.VISIBLE);
			tv_cancel_text.setText("取消政策");
			if ("1".equals(mType)) {
				tv_assess_content.setText("查看评价");
				tv_assess_type.setText("租客未评");
				isAssess = false;
			} else if ("2".equals(mType)) {
				tv_assess_content.setText("评价房东");
				tv_assess_type.setText("房东已评");
				isAssess = true;
			}
			break;
		// In state 9 neither side gets a form, so the row opens the evaluation list for both.
		case 9: // 已评价
			rl_assess_group.setVisibility(View.VISIBLE);
			tv_cancel_text.setText("取消政策");
			if ("1".equals(mType)) {
				tv_assess_content.setText("查看评价");
				tv_assess_type.setText("双方已评");
				isAssess = false;
			} else if ("2".equals(mType)) {
				tv_assess_content.setText("查看评价");
				tv_assess_type.setText("双方已评");
				isAssess = false;
			}
			break;
		// Other states leave the evaluation row and cancel label as the layout or the earlier code
		// set them.
		default:
			break;
		}

		// Empty fields are skipped so the layout's default text stays in place.
		if (!Common.isNullOrEmpty(orderDetail.oid)) {
			tv_orderNumber.setText(orderDetail.oid);
		}
		if (!Common.isNullOrEmpty(orderDetail.ctime)) {
			tv_orderDate.setText(orderDetail.ctime);
		}
		if (mType.equals("2")) {// 行程（显示订单信息）
			if (!Common.isNullOrEmpty(orderDetail.cost)) {
				tv_order_allMoney.setText("订单总额：￥" + orderDetail.cost);
			}
			if (!Common.isNullOrEmpty(orderDetail.otherpay)) {
				tv_oder_belowMoney.setText("线下支付：￥" + orderDetail.otherpay
						+ "(剩余费用)");
				// The deposit is appended unless margin is empty or "0"; for example, otherpay
				// "300" with margin "500" yields "线下支付：￥300(剩余费用)+￥500(押金)", while margin "0"
				// keeps only the first part.
				if (!Common.isNullOrEmpty(orderDetail.margin)
						&& !"0".equals(orderDetail.margin)) { // 是否有押金
					tv_oder_belowMoney.setText("线下支付：￥" + orderDetail.otherpay
							+ "(剩余费用)+￥" + orderDetail.margin + "(押金)");
				}
			}
			if (!Common.isNullOrEmpty(orderDetail.cashpledge)) {
				tv_order_onlineMoney.setText(Html
						.fromHtml("线上支付：<font color=\"#ec2a2a\">￥"
								+ orderDetail.cashpledge + "</font>"));
			}
		} else if (mType.equals("1")) {// (订单)
			if (!Common.isNullOrEmpty(orderDetail.shouyi)) {
				tv_order_allMoney.setText("订单总收益：￥" + orderDetail.shouyi);
			}
			// The host's offline line needs both otherpay and margin; unlike the guest branch, a
			// margin of "0" is still appended.
			if (!Common.isNullOrEmpty(orderDetail.otherpay)&& !Common.isNullOrEmpty(orderDetail.margin)) {
					tv_oder_belowMoney.setText("线下收取：￥" + orderDetail.otherpay
							+ "(剩余费用)+￥" + orderDetail.margin + "(押金)");
			}
			if (!Common.isNullOrEmpty(orderDetail.xianshangshouru)) {
				tv_order_onlineMoney.setText("线上收益：￥"
						+ orderDetail.xianshangshouru);
			}
		}

		// 代金券
		if (!Common.isNullOrEmpty(orderDetail.ispromocode)) {
			// The promo-code tag shows only for the value "1"; anything else leaves its layout
			// visibility unchanged.
			if (orderDetail.ispromocode.equals("1"))
				tv_ispromocode.setVisibility(View.VISIBLE);
		}
		if (!Common.isNullOrEmpty(orderDetail.checkin)) {
			// Check-in is shown as "from" the formatted time and checkout as "before" it, hence
			// the two suffixes.
			tv_timeIn.setText(Common.getFormatDate(orderDetail.checkin) + "后");
		}
		if (!Common.isNullOrEmpty(orderDetail.checkout)) {
			tv_timeOut.setText(Common.getFormatDate(orderDetail.checkout) + "前");
		}
		if (!Common.isNullOrEmpty(orderDetail.housetitle)) {
			tv_houseAddress.setText(orderDetail.housetitle);
		}
		// 免单活动
		if(!Common.isNullOrEmpty(orderDetail.promotiontype)&&orderDetail.promotiontype.equals("9") && mType.equals("1")){
			mian_tag.setVisibility(View.VISIBLE);
		}else if(!Common.isNullOrEmpty(orderDetail.promotiontype)&&orderDetail.promotiontype.equals("9")&& mType.equals("2")){
			mian.setText("评价后免单金额￥"+orderDetail.promotiondiscount+"会自动返还至您的返现账户");
			ll_mian.setVisibility(View.VISIBLE);
		}
	}
	}

	/**
	 * Shared by the page rows registered in FillData and by the dialog rows registered in
	 * contactDialogBuilder, so cases for both id sets live in one switch.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh Intent per click; the phone, SMS and email branches build their own instead.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.rl_order_detail_wait_house: // 预览房源
			case R.id.ll_travel_detail_accept_housedetail:
				intent.setAction("com.solvivo.travel.intent.action.HOUSEDETAIL");
				intent.putExtra("houseid", orderDetail.houseid);
				startActivityForAnima(intent);
				break;
			case R.id.ll_travel_detail_accept_house_address: // 查看房源地址
				intent.setClass(TravelDetailAcceptNewActivity.this,
						MarkerActivity.class);
				try {
					// point must be "lat,lng", e.g. "31.2,121.4" gives lat "31.2" and lng "121.4";
					// a null point or missing comma throws, shows a toast and breaks without
					// starting the map.
					intent.putExtra("lat", orderDetail.point.split(",")[0]);
					intent.putExtra("lng", orderDetail.point.split(",")[1]);
				} catch (Exception e) {
					Common.createCustomToast(mContext, "暂无数据");
					break;
				}
				intent.putExtra("title", orderDetail.housetitle);
				intent.putExtra("housecity", orderDetail.housecity);
				startActivityForAnima(intent);
				break;
			case R.id.ll_travel_detail_accept_house_member: // 查看房东或者租客信息
				if (Common.isNullOrEmpty(mType))
					return;
				// 联系方式
				contactDialogBuilder();
				break;
			case R.id.rl_travel_detail_accept_assess_group: // 评价房东或者租客
				//判断是否已过评价时间
				if(isAssess && !"0".equals(orderDetail.ispingjia)){
					Common.createCustomToast(mContext,"已过评价时间，下次请早点评价");
					return;
				}
				if (Common.isNullOrEmpty(mType))
					return;
				if ("1".equals(mType)) {// 评价租客
					if (isAssess) {
						intent.setClass(TravelDetailAcceptNewActivity.this,
								TenantAssessActivity.class);
						intent.putExtra("lessor_name", orderDetail.firstname
								+ orderDetail.lastname);
						intent.putExtra("houseTitle", orderDetail.housetitle);
						intent.putExtra("uid", TravelApplication.getSelf()
								.getUserInfo().result);
						intent.putExtra("orderid", orderid);
						intent.putExtra("lessor_icon", orderDetail.usericon);
						// Request code 130 routes the result to onActivityResult, which closes
						// this page on RESULT_OK.
						startActivityForResult(intent, 130);
					} else {// 查看评价
						intent.setClass(TravelDetailAcceptNewActivity.this,
								MyEvalutionActivity.class);
						// current is 1 on both the host and guest paths to the evaluation list.
						intent.putExtra("current", 1);
						startActivity(intent);
					}

				} else if ("2".equals(mType)) {// 评价房东
					if (isAssess) {
						intent.setClass(TravelDetailAcceptNewActivity.this,
								HouseAssessActivity.class);
						intent.putExtra("lessor_name", orderDetail.firstname
								+ orderDetail.lastname);
						intent.putExtra("houseTitle", orderDetail.housetitle);
						intent.putExtra("uid", TravelApplication.getSelf()
								.getUserInfo().result);
						// The guest's form additionally gets the host's user id and the house id.
						intent.putExtra("touserid", orderDetail.uid);
						intent.putExtra("orderid", orderid);
						intent.putExtra("lessor_icon", orderDetail.usericon);
						intent.putExtra("Id", orderDetail.houseid);
						startActivityForResult(intent, 130);
					} else {// 查看评价
						intent.setClass(TravelDetailAcceptNewActivity.this,
								MyEvalutionActivity.class);
						intent.putExtra("current", 1);
						startActivity(intent);
					}
				}
				break;
			case R.id.ll_order_money_group: // 订单详情
				if (Common.isNullOrEmpty(mType))
					return;
				// The host's price screen gets the order under the class-name key plus orderid and
				// type; the guest's screen gets it under "orderDetail".
				if ("1".equals(mType)) {// 房东 显示订单详情
					intent.setClass(TravelDetailAcceptNewActivity.this,
							OrderPriceDetailActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("type", mType);
					intent.putExtra(OrderDetail.class.getName(), orderDetail);
					startActivity(intent);
				} else if ("2".equals(mType)) {// 房客 显示订单详情
					intent.setClass(TravelDetailAcceptNewActivity.this,
							TenantOrderDetailActivity.class);
					intent.putExtra("orderDetail", orderDetail);
					startActivity(intent);
				}
				break;
			case R.id.rl_travel_detail_accept_confirm: // 取消订单或者行程
				if (Common.isNullOrEmpty(mType))
					return;
				// The same cancellation screen serves both roles; mType and "from" tell it who
				// opened it.
				intent.setClass(TravelDetailAcceptNewActivity.this,
						CancelPolicyActivity.class);
				intent.putExtra("mType", mType);
				intent.putExtra("orderid", orderid);
				intent.putExtra("orderDetail", orderDetail);
				intent.putExtra("from", "TravelDetailAcceptNewActivity");
				startActivityForResult(intent, 130);
				break;
			// The remaining cases belong to dialog views, so contactDialog is set whenever they
			// fire.
			case R.id.ll_dialog_contact_view_group1:
				/** 进聊天 **/
				intent.setClass(TravelDetailAcceptNewActivity.this, ChatActivity.class);
				intent.putExtra("houseid",orderDetail.houseid);
				intent.putExtra("Id", orderDetail.uid);
				intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
				startActivity(intent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group2:
				// ACTION_DIAL opens the dialer prefilled rather than placing a call; the number
				// comes from the dialog's text view, which holds telphone.
				Intent telintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_member_number.getText().toString()));
				startActivity(telintent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group3:
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("sms:" + tv_member_message.getText().toString()));
				startActivity(sendIntent);
				contactDialog.dismiss();
				break;
			case R.id.tv_dialog_contact_view_email:
				try {
					Uri emailUri = Uri.parse("mailto:" + tv_member_email.getText().toString());
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
					// resolveActivity returns null when no app handles mailto, in which case a
					// toast is shown and the dialog stays open.
					if(getPackageManager()
							.resolveActivity(emailIntent, 0) == null) {
						Toast.makeText(TravelDetailAcceptNewActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
					} else {
						startActivity(emailIntent);
						contactDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(TravelDetailAcceptNewActivity.this, "系统不支持此功能", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

		// Inflates a new view and dialog each time and overwrites the shared dialog fields, so the
		// listener always refers to the latest dialog.
		private void contactDialogBuilder() {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(
					R.layout.dialog_contact_member_view, null);
			contactDialog = new Dialog(TravelDetailAcceptNewActivity.this,
					R.style.add_dialog);
			contactDialog.addContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			iv_memberIcon = (CircularImage) dialogView
					.findViewById(R.id.iv_member_icon);
			ll_group1 = (LinearLayout) dialogView
					.findViewById(R.id.ll_dialog_contact_view_group1);
			ll_group2 = (LinearLayout) dialogView
					.findViewById(R.id.ll_dialog_contact_view_group2);
			ll_group3 = (LinearLayout) dialogView
					.findViewById(R.id.ll_dialog_contact_view_group3);
			rl_group4 = (RelativeLayout) dialogView
					.findViewById(R.id.rl_dialog_contact_view_group4);
			tv_attention = (TextView) dialogView
					.findViewById(R.id.tv_dialog_contact_view_attention);
			tv_member_name = (TextView) dialogView
					.findViewById(R.id.tv_dialog_contact_view_name);
			tv_member_number = (TextView) dialogView
					.findViewById(R.id.tv_dialog_contact_view_number);
			tv_member_message = (TextView) dialogView
					.findViewById(R.id.tv_dialog_contact_view_message);
			tv_member_email = (TextView) dialogView
					.findViewById(R.id.tv_dialog_contact_view_email);
			iv_memberIcon.setOnClickListener(clickListener);
			ll_group1.setOnClickListener(clickListener);
			ll_group2.setOnClickListener(clickListener);
			ll_group3.setOnClickListener(clickListener);
			tv_member_email.setOnClickListener(clickListener);
			
			if (orderDetail != null) {
				// 加载用户头像
				LoaderImageExpandUtil.displayImage(
						Common.getImgPathC(orderDetail.usericon, 240, 240),
						iv_memberIcon, R.drawable.a_avatar1);
			
				// States 4, 7, 8 and 9 reveal phone, SMS and email; any other state leaves only
				// chat and shows the attention text instead.
				switch (Integer.parseInt(orderDetail.state)) {
				case 4: //显示电话、短信和邮箱
				case 7:
				case 8:
				case 9:
					ll_group2.setVisibility(View.VISIBLE);//电话
					ll_group3.setVisibility(View.VISIBLE);//短信
					rl_group4.setVisibility(View.VISIBLE);//邮箱
					tv_attention.setVisibility(View.GONE);//隐藏提示
					break;
				default://其他状态只显示聊天，不显示电话、短信、邮箱，显示提示
					ll_group2.setVisibility(View.GONE);//电话
					ll_group3.setVisibility(View.GONE);//短信
					rl_group4.setVisibility(View.GONE);//邮箱
					tv_attention.setVisibility(View.VISIBLE);//提示
					break;
				}
			
				tv_member_name.setText(orderDetail.firstname
						+ orderDetail.lastname);
				// Runs after the state switch, so an empty phone or email hides its rows even in
				// states 4 to 9; a row is shown only when both the state and the data allow it.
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
				// The dialog is only shown when orderDetail is non-null; otherwise it is built but
				// never displayed.
				contactDialog.show();
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Leaving by the back key also reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 130 comes from the evaluation forms and the cancellation screen; success there
		// finishes this page too and passes RESULT_OK on.
		if (requestCode == 130 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
