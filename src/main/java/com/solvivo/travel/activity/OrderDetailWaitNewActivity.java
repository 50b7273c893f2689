/*
 * Shows one order that is waiting for a decision, built from the OrderDetail passed in the
 * launching intent. It lets the user open the price screen to accept, reject with a reason,
 * cancel, view the house or contact the other party. onCreate reads the intent, initUI binds the
 * views, and FillData fills them and wires the click handlers. A Handler-driven countdown ticks
 * the remaining time once a second and closes the screen at zero. Rejection runs DealOrderTask,
 * which posts the order id, operation code, limitTime, discount and chosen reason through HttpApi;
 * limitTime and discount are refreshed from the price screen's result in onActivityResult.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OrderDetailWaitNewActivity extends BaseActivity {
	/**
	 * Created with the activity on the main thread, so runnableUi runs there and may touch views;
	 * onBackPressed and onDestroy clear it so no tick runs after the screen is gone.
	 */
	private Handler handler = new Handler();

	private ProgressDialog mProgress;
	private OrderDetail orderDetail;
	private String orderid;
	private String mtype;
	private ImageView selectedImageView;
	/**
	 * Set true once a refusal reason row is tapped and back to false when the reject dialog is
	 * cancelled; the confirm button will not send while it is false.
	 */
	private boolean select = false;
	public boolean threadstate = false;
	/**
	 * Parsed from countdown in startCountDown only to build the zero-padded string; the ticking
	 * itself works on orderDetail.countdown.
	 */
	private int hour, minute, second;
	String reason;
	/**
	 * Rows of the reject dialog; the text of the tapped row becomes reason.
	 */
	String[] items = { "该日期不可预订", "价格不正确", "对旅客不满意", "其他" };
	/**
	 * Screen size in pixels, used to size the reject dialog's window.
	 */
	int width, height;

	private LinearLayout ll_loading;
	private TextView tv_order_detail_wait_finalprice, tv_order_detail_wait_ysprice, tv_order_detail_wait_onlineprice, tv_ispromocode;
	private Button btn_order_detail_wait_accept;
	private RelativeLayout rl_order_detail_wait_reject, rl_order_quxiao;
	private TextView tv_order_detail_wait_timeremain, tv_order_detail_wait_timein, tv_order_detail_wait_timeout;
	private RelativeLayout rl_order_detail_wait_house;
	private TextView tv_order_detail_wait_title, tv_order_detail_wait_ordernumber, tv_order_detail_wait_ordertime;
	private LinearLayout ll_price_detail;
	private HorizontalScrollView horizontalScrollView;
	private ScrollView sv_detail_wait;
	TextView tv_scollview;
	RelativeLayout ll_houseMember;
	TextView tv_contact;
	/**
	 * Sent as expire and passed to OrderPriceDetailActivity; starts at 12 and, like discount, is
	 * replaced by what the price screen returns under request code 110.
	 */
	String limitTime = "12";
	String discount = "";
	TextView mian;

	View dialogView;
	LayoutInflater inflater;
	Dialog contactDialog;
	CircularImage iv_memberIcon;
	LinearLayout ll_group1, ll_group2, ll_group3;
	RelativeLayout rl_group4;
	TextView tv_member_name, tv_member_number, tv_member_message, tv_member_email, tv_attention;
	/**
	 * Shared by the contact row on the page and by the rows of the contact dialog. The phone, SMS
	 * and email cases read the text that contactDialogBuilder put into the dialog, so they can
	 * only run once that dialog has been built.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_dialog_contact_view_group1:
				intent.setClass(OrderDetailWaitNewActivity.this, ChatActivity.class);
				intent.putExtra("houseid", orderDetail.houseid);
				intent.putExtra("Id", orderDetail.uid);
				intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
				startActivity(intent);
				contactDialog.dismiss();
				break;
			case R.id.ll_dialog_contact_view_group2:
				Intent telintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_member_number.getText().toString()));
				startActivity(telintent);
				contactDialog.dismiss();

				break;
			case R.id.ll_dialog_contact_view_group3:
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + tv_member_message.getText().toString()));
				startActivity(sendIntent);
				contactDialog.dismiss();
				break;
			case R.id.tv_dialog_contact_view_email:

				try {
					Uri uri = Uri.parse("mailto:" + tv_member_email.getText().toString());
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
					// Without a mail app, startActivity would throw ActivityNotFoundException;
					// resolving first shows the toast instead and keeps the dialog open. Any other
					// exception gives the same toast.
					if (getPackageManager().resolveActivity(emailIntent, 0) == null) {
						Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT).show();
					} else {
						startActivity(emailIntent);
						contactDialog.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "系统不支持此功能", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_travel_detail_accept_house_member:
				// A new contact dialog is built from orderDetail on every tap.
				if (!Common.isNullOrEmpty(mtype)) {
					contactDialogBuilder();
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_detail_wait_new, LAYOUT_TYPE_HEADER);
		mContext = this;
		// The launcher must pass an OrderDetail under its class name and a type extra; both are
		// dereferenced right away, so a missing one throws. Type 1 or 2 picks the header title
		// here and the contact label in initUI; other values leave both at their defaults.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra(OrderDetail.class.getName());
		orderid = orderDetail.orderid;
		mtype = getIntent().getStringExtra("type");
		if (mtype.equals("1")) {
			setHeaderBar("订单详情");
		} else if (mtype.equals("2")) {
			setHeaderBar("行程详情");
		}
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		initUI();
		FillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Undoes the setClickable(false) done when the house row was tapped, so it can be tapped
		// again after returning.
		rl_order_detail_wait_house.setClickable(true);
	}

	/**
	 * Hides the loading view and shows the content, then fills each text only when its guard field
	 * is non-empty, so blank fields keep the layout's text. The countdown starts only if the
	 * server sent one. Listeners are attached here rather than in initUI so they all see a
	 * non-null orderDetail.
	 */
	private void FillData() {
		if (orderDetail != null) {
			ll_loading.setVisibility(View.GONE);
			horizontalScrollView.setVisibility(View.VISIBLE);
			sv_detail_wait.setVisibility(View.VISIBLE);
			if (!Common.isNullOrEmpty(orderDetail.cost)) {
				tv_order_detail_wait_finalprice.setText("￥" + orderDetail.shouyi);
			}
			if (!Common.isNullOrEmpty(orderDetail.ispromocode)) {
				if (orderDetail.ispromocode.equals("1")) {
					tv_ispromocode.setVisibility(View.VISIBLE);
				}
			}
			if (!Common.isNullOrEmpty(orderDetail.otherpay)) {
				tv_order_detail_wait_ysprice.setText("￥" + orderDetail.otherpay + "(剩余费用)+￥" + orderDetail.margin + "(押金)");
			}
			if (!Common.isNullOrEmpty(orderDetail.cashpledge)) {
				tv_order_detail_wait_onlineprice.setText("￥" + orderDetail.xianshangshouru);
			}
			if (!Common.isNullOrEmpty(orderDetail.countdown)) {
				startCountDown();
			}
			if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkin))) {
				tv_order_detail_wait_timein.setText(Common.getFormatDate(orderDetail.checkin) + "以后");
			}
			if (!Common.isNullOrEmpty(Common.getFormatDate(orderDetail.checkout))) {
				tv_order_detail_wait_timeout.setText(Common.getFormatDate(orderDetail.checkout) + "以前");
			}
			if (!Common.isNullOrEmpty(orderDetail.housetitle)) {
				tv_order_detail_wait_title.setText(orderDetail.housetitle);
			}
			tv_order_detail_wait_ordernumber.setText(orderDetail.oid);
			tv_order_detail_wait_ordertime.setText(orderDetail.ctime);
			// Accept does not call the server here; it opens the price screen with the current
			// limitTime and discount, and that screen's result arrives in onActivityResult under
			// 110.
			btn_order_detail_wait_accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailWaitNewActivity.this, OrderPriceDetailActivity.class);
					intent.putExtra("type", mtype);
					intent.putExtra("orderid", orderid);
					intent.putExtra(OrderDetail.class.getName(), orderDetail);
					intent.putExtra("discount", discount);
					intent.putExtra("limitTime", limitTime);
					startActivityForResult(intent, 110);
				}
			});

			rl_order_detail_wait_reject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The content view is set after show() because an AlertDialog from create()
					// installs its own layout when first shown, which would replace a view set
					// earlier. The window is full screen width and 300 pixels shorter than the
					// screen.
					final AlertDialog dlg = new AlertDialog.Builder(OrderDetailWaitNewActivity.this).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setLayout(width, height - 300);
					dlg.setContentView(R.layout.order_not_accept_dialog);
					Button btn_true = (Button) dlg.findViewById(R.id.btn_true);
					Button btn_false = (Button) dlg.findViewById(R.id.btn_false);
					ListView lv_refuse = (ListView) dlg.findViewById(R.id.lv_refuse);
					lv_refuse.setAdapter(new MyListAdapter());
					btn_true.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the reject code is sent; reason holds the text of the last
							// tapped row.
							if (select) {
								new DealOrderTask().execute(OperationOrder.REJECT.GetCode());
							} else {
								Toast.makeText(mContext, "请选择拒绝理由", 1000).show();
							}

						}
					});

					btn_false.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();
							// Clears the flag so reopening the dialog requires picking a reason
							// again.
							select = false;
						}
					});
				}
			});

			rl_order_detail_wait_house.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled at once so a second quick tap cannot launch the house detail twice;
					// onResume enables it again.
					rl_order_detail_wait_house.setClickable(false);
					// Started by an action string, so whichever activity declares that action
					// receives the house id.
					Intent intent = new Intent("com.solvivo.travel.intent.action.HOUSEDETAIL");
					intent.putExtra("houseid", orderDetail.houseid);
					startActivityForAnima(intent);
				}
			});

			ll_price_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailWaitNewActivity.this, OrderPriceDetailActivity.class);
					intent.putExtra("type", mtype);
					intent.putExtra("orderid", orderid);
					intent.putExtra(OrderDetail.class.getName(), orderDetail);
					intent.putExtra("discount", discount);
					intent.putExtra("limitTime", limitTime);
					startActivityForResult(intent, 110);
				}
			});

			rl_order_quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OrderDetailWaitNewActivity.this, CancelPolicyActivity.class);
					intent.putExtra("mType", mtype);
					intent.putExtra("orderid", orderid);
					intent.putExtra("orderDetail", orderDetail);
					intent.putExtra("from", "OrderDetailWaitNewActivity");
					startActivityForResult(intent, 150);
				}
			});

			ll_houseMember.setOnClickListener(clickListener);

			if (!Common.isNullOrEmpty(orderDetail.promotiontype) && orderDetail.promotiontype.equals("9")) {
				mian.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 150 comes from CancelPolicyActivity: a successful cancel is passed on to this screen's
		// caller and the screen closes.
		if (requestCode == 150 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (110 == requestCode && resultCode == RESULT_OK) {
			if (!Common.isNullOrEmpty(data.getStringExtra("op")) && data.getStringExtra("op").equals("accept")) {
				finish();
			} else {
				String cashpledge = data.getStringExtra("cashpledge");
				String otherpay = data.getStringExtra("otherpay");
				String margin = data.getStringExtra("margin");
				String allPrice = data.getStringExtra("allPrice");
				limitTime = data.getStringExtra("limitTime");
				discount = data.getStringExtra("discount");
			}
		}

	}

	/**
	 * countdown must be three colon-separated integers, or parseInt or the array index throws.
	 * Each part is padded to two digits so the string matches the HH:mm:ss pattern that runnableUi
	 * parses; for example 1:5:30 becomes 01:05:30. The first tick is posted immediately.
	 */
	private void startCountDown() {
		String[] time = orderDetail.countdown.split(":");
		hour = Integer.parseInt(time[0]);
		minute = Integer.parseInt(time[1]);
		second = Integer.parseInt(time[2]);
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
		sb.append(second + "");
		orderDetail.countdown = sb.toString();
		handler.post(runnableUi);
	}

	private void initUI() {
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_price_detail = (LinearLayout) findViewById(R.id.ll_price_detail);
		sv_detail_wait = (ScrollView) findViewById(R.id.sv_detail_wait);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		tv_order_detail_wait_finalprice = (TextView) findViewById(R.id.tv_order_detail_wait_finalprice);
		tv_order_detail_wait_ysprice = (TextView) findViewById(R.id.tv_order_detail_wait_ysprice);
		tv_order_detail_wait_onlineprice = (TextView) findViewById(R.id.tv_order_detail_wait_onlineprice);
		tv_ispromocode = (TextView) findViewById(R.id.ispromocode);
		btn_order_detail_wait_accept = (Button) findViewById(R.id.btn_order_detail_wait_accept);
		rl_order_detail_wait_reject = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_reject);
		rl_order_quxiao = (RelativeLayout) findViewById(R.id.rl_order_quxiao);
		tv_order_detail_wait_timeremain = (TextView) findViewById(R.id.tv_order_detail_wait_timeremain);
		tv_order_detail_wait_timein = (TextView) findViewById(R.id.tv_order_detail_wait_timein);
		tv_order_detail_wait_timeout = (TextView) findViewById(R.id.tv_order_detail_wait_timeout);
		rl_order_detail_wait_house = (RelativeLayout) findViewById(R.id.rl_order_detail_wait_house);
		tv_order_detail_wait_title = (TextView) findViewById(R.id.tv_order_detail_wait_title);
		tv_order_detail_wait_ordernumber = (TextView) findViewById(R.id.tv_order_detail_wait_ordernumber);
		tv_order_detail_wait_ordertime = (TextView) findViewById(R.id.tv_order_detail_wait_ordertime);
		tv_scollview = (TextView) findViewById(R.id.tv_scollview);
		// Highlights the current step of the order progress line in blue through an HTML font tag.
		tv_scollview.setText(Html.fromHtml("订单状态:订单提交><font color=\"#38b7ea\">房东接受</font>>支付订金>租客入住>双方互评"));
		ll_houseMember = (RelativeLayout) findViewById(R.id.ll_travel_detail_accept_house_member);

		tv_contact = (TextView) findViewById(R.id.contact);
		// mtype must already be set, which onCreate does before calling initUI.
		if (mtype.equals("1")) {
			tv_contact.setText("联系租客");
		} else if (mtype.equals("2")) {
			tv_contact.setText("联系房东");
		}
		mProgress = new ProgressDialog(this);
		mian = (TextView) findViewById(R.id.mian);
	}

	@Override
	public void onBackPressed() {
		// Removes pending countdown ticks so runnableUi cannot fire after finish; the countdown
		// reaching zero also ends here.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	/**
	 * Single-choice list of refusal reasons. A new row view is inflated on every call, and
	 * selectedImageView remembers the last checked radio so that tapping another row unchecks it.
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
			// The id is the string's hash, so rows with identical text would share an id.
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.order_not_accept_dialog_item, null);
			TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
			final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
			tv_select.setText(items[position]);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					select = true;
					// Reads the text from the tapped row, which equals items[position].
					reason = ((TextView) v.findViewById(R.id.tv_select)).getText().toString();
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
	 * Shows the current countdown, then subtracts one second through Calendar and writes it back
	 * as HH:mm:ss. While the new value is not zero it reposts itself a second later; at zero it
	 * closes the screen. Traced from 00:00:02: it shows 00:00:02 and stores 00:00:01, then shows
	 * 00:00:01, stores 00:00:00 and exits, so 00:00:00 itself is never displayed.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// 更新界面
			tv_order_detail_wait_timeremain.setText(orderDetail.countdown);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			Date d = null;
			try {
				d = format.parse(orderDetail.countdown);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				c.add(Calendar.SECOND, -1);
				orderDetail.countdown = format.format(c.getTime());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!orderDetail.countdown.equals("00:00:00")) {
				handler.postDelayed(runnableUi, 1000);
			} else {
				onBackPressed();
			}
		}

	};

	/**
	 * Codes sent as the type field of the op request: 4 for accept, 1 for reject.
	 */
	enum OperationOrder {
		ACCEPT("4"),
		REJECT("1");

		final String code;

		OperationOrder(String code) {
			this.code = code;
		}

		String GetCode() {
			return code;
		}
	}

	/**
	 * Constructed on the UI thread from the reject button, so the progress dialog is shown before
	 * the request starts.
	 */
	private class DealOrderTask extends AsyncTask<String, Void, String> {

		public DealOrderTask() {
			mProgress.setCancelable(true);
			mProgress.setMessage("处理中...");
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("oid", orderid);
				pairs.put("type", params[0]);
				pairs.put("expire", limitTime);
				pairs.put("discount", discount);
				pairs.put("reason", reason);
				pairs.put("uid", TravelApplication.getSelf().getUserInfo().result);
				pairs.put("messagename", "op");
				result = HttpApi.getString(pairs);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			if (!Common.isNullOrEmpty(result)) {

				// A result field of 1 means success: the caller gets RESULT_OK and the screen
				// closes. Otherwise the server's message field is shown and the screen stays open
				// for another try.
				if ("1".equals(Common.getRegText(result, "result"))) {
					Toast.makeText(OrderDetailWaitNewActivity.this, "处理成功！", Toast.LENGTH_SHORT).show();
					OrderDetailWaitNewActivity.this.setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(OrderDetailWaitNewActivity.this, Common.getRegText(result, "message"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderDetailWaitNewActivity.this, "网络连接超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				// A timeout reports RESULT_CANCELED and closes this screen.
				OrderDetailWaitNewActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing before super stops the countdown from posting to views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Builds a fresh contact dialog on each call and wires its rows to clickListener. States 4, 7,
	 * 8 and 9 show the phone, SMS and email rows and hide the attention note; every other state
	 * does the opposite. After that, a missing phone hides the phone and SMS rows and a missing
	 * email hides the email row, whatever the state. state must parse as an integer or
	 * NumberFormatException is thrown.
	 */
	private void contactDialogBuilder() {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_contact_member_view, null);
		contactDialog = new Dialog(mContext, R.style.add_dialog);
		contactDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		iv_memberIcon = (CircularImage) dialogView.findViewById(R.id.iv_member_icon);
		ll_group1 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group1);
		ll_group2 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group2);
		ll_group3 = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_contact_view_group3);
		rl_group4 = (RelativeLayout) dialogView.findViewById(R.id.rl_dialog_contact_view_group4);
		tv_attention = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_attention);
		tv_member_name = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_name);
		tv_member_number = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_number);
		tv_member_message = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_message);
		tv_member_email = (TextView) dialogView.findViewById(R.id.tv_dialog_contact_view_email);

		iv_memberIcon.setOnClickListener(clickListener);
		ll_group1.setOnClickListener(clickListener);
		ll_group2.setOnClickListener(clickListener);
		ll_group3.setOnClickListener(clickListener);
		tv_member_email.setOnClickListener(clickListener);

		if (orderDetail != null) {
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(orderDetail.usericon, 240, 240), iv_memberIcon, R.drawable.a_avatar1);
			switch (Integer.parseInt(orderDetail.state)) {
			case 4:
			case 7:
			case 8:
			case 9:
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
	}
}
