/*
 * Shows a summary of a house booking and submits it as an order to the server. onCreate reads the
 * booking data from the launching Intent and resolves the member from the application field or
 * shared preferences. It then builds the prompt text, and registerListener fills the views through
 * fillResult and wires up the clicks. The submit button runs HouseGenerateTask, which sends house,
 * dates, guest count and uid to "ab.ashx" and maps the reply code to a login, a confirmation
 * dialog or a toast. Email and phone screens come back through onActivityResult (codes 12 and 10),
 * which refreshes the shown contact details from the member.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.ConfirmOrder;
import com.solvivo.util.entity.HouseScheduled;
import com.solvivo.util.entity.Member;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HouseGenerateActivity extends BaseActivity {

	Context mContext;

	ImageView iv_house_img;
	TextView tv_title;
	TextView tv_address;
	TextView tv_prompt;// 预订提示信息
	TextView tv_intime;
	TextView tv_outtime;
	TextView tv_mannum;
	TextView tv_date;
	TextView tv_price_date;// 日租金
	TextView tv_price_subtotal;// 小计
	TextView tv_price_total;// 总价
	TextView tv_price_deposit;// 押金
	TextView tv_name;
	TextView tv_email;
	TextView tv_phone;
	/**未验证手机时显示，用于进入手机验证*/
	LinearLayout ll_phone;
	/**信用押金金额*/
	TextView tv_price;
	
	TextView tv_increase;
	TextView tv_cleanprice;
	TextView tv_help_answer;

	RelativeLayout rl_increase;
	RelativeLayout rl_cleanprice;
	RelativeLayout rl_terms;
	RelativeLayout rl_rule;
	CheckBox cb_accept;
	Button btn_phone;
	Button btn_email;
	Button btn_sub;

	HouseScheduled houseScheduled;
	Member member;
	String pushTaskId;
	String houseid;
	String title;
	String address;
	String toppic;
	String intime;
	String outtime;
	String manNum;
	String guide;
	String dateNum;
	/**
	 * Guards onClicker against re-entry: it is cleared at the start of a click and set back to
	 * true after the switch, and also on each early return in the submit checks.
	 */
	private boolean isClickable = true;
	/**闪订订单，提交后无需房东确认*/
	private boolean isShanding = false;
	/**房源正参与活动，支付之后不能退订*/
	private boolean ishui = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_generate);
		setTitleBar(1, "返回", "生成订单", "false");

		mContext = this;
		Intent intent = getIntent();
		pushTaskId = intent.getStringExtra("tsid");
		houseid = intent.getStringExtra("houseid");
		title = intent.getStringExtra("houseTitle");
		address = intent.getStringExtra("houseAddress");
		toppic = intent.getStringExtra("houseToppic");
		intime = intent.getStringExtra("intime");
		outtime = intent.getStringExtra("outtime");
		manNum = intent.getStringExtra("manNum");
		guide = intent.getStringExtra("houseGuide");
		// Both extras must be present, since equals is called on them; a flag is true only for the
		// exact string "1".
		isShanding = intent.getStringExtra("isShanding").equals("1");
		ishui = intent.getStringExtra("ishui").equals("1");
		dateNum = intent.getStringExtra("dateNum");
		houseScheduled = (HouseScheduled) intent
				.getSerializableExtra("houseScheduled");
		member = TravelApplication.member;

		// Without a guide in the Intent, the one in houseScheduled is used, so houseScheduled has
		// to be non-null here and again in fillResult.
		if (Common.isNullOrEmpty(guide)) {
			guide = houseScheduled.guide;
		}

		// The member is looked up in the in-memory application field first, then in the
		// "user_info" shared-preferences entry; if both are empty the screen shows a login toast
		// and finishes without building the UI.
		if (member == null) {
			member = new ShareUtils(mContext).getEntryForShare(
					"user_info", Member.class);
		}

		if (member == null) {
			Common.createCustomToast(mContext, "您还没有登录，请登录之后操作！");
			finish();
		} else {
			ensureUI();
			// 设置提示信息。
			String prompt = "请确认内容无误后提交订单。注意：<br/>1. 如果房东在24小时内接受或拒绝您的订房请求，我们将会用短信和邮件的方式通知您。<br/>";
			// A flash order replaces item 1 with a red notice. A house in an event replaces item 2
			// with a red no-refund notice; otherwise item 2 explains how to cancel. Example:
			// isShanding true and ishui false gives the red item 1 followed by the plain cancel
			// item.
			if(isShanding){
				prompt = "请确认内容无误后提交订单。注意：<br/>";
				prompt +="<font color='#ff0000'>1.该订单是闪订订单，提交后无需房东确认，支付即保证有房。</font><br/>";
			}
			if(ishui){
				prompt+="<font color='#ff0000'>2. 此房源正在参加活动，支付之后不能退订。</font>";
			}else{
				prompt += "2. 如果您想取消预订，请在“账户-我是租客-计划行程”页面中进入“行程详情”进行取消。";
			}
			tv_prompt.setText(Html.fromHtml(prompt));
			registerListener();
		}
	}

	/**
	 * Must run before fillResult and registerListener, because both use these views.
	 */
	private void ensureUI() {
		iv_house_img = (ImageView) findViewById(R.id.iv_house_img);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_intime = (TextView) findViewById(R.id.tv_intime);
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);
		tv_mannum = (TextView) findViewById(R.id.tv_mannum);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_price_date = (TextView) findViewById(R.id.tv_price_date);
		tv_price_subtotal = (TextView) findViewById(R.id.tv_price_subtotal);
		tv_price_total = (TextView) findViewById(R.id.tv_price_total);
		tv_price_deposit = (TextView) findViewById(R.id.tv_price_deposit);

		tv_increase = (TextView) findViewById(R.id.tv_increase);
		tv_cleanprice = (TextView) findViewById(R.id.tv_cleanprice);
		tv_help_answer = (TextView) findViewById(R.id.tv_help_answer);
		tv_help_answer.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.help_answer) + "<u>"));

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_price = (TextView) findViewById(R.id.tv_price);

		rl_increase = (RelativeLayout) findViewById(R.id.rl_increase);
		rl_cleanprice = (RelativeLayout) findViewById(R.id.rl_cleanprice);

		rl_terms = (RelativeLayout) findViewById(R.id.rl_terms);
		rl_rule = (RelativeLayout) findViewById(R.id.rl_rule);
		cb_accept = (CheckBox) findViewById(R.id.cb_accept);
		btn_phone = (Button) findViewById(R.id.btn_phone);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_sub = (Button) findViewById(R.id.btn_sub);
	}

	private void registerListener() {
		// The views are filled before any listener is attached.
		fillResult();

		rl_terms.setOnClickListener(onClicker);
		rl_rule.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		btn_phone.setOnClickListener(onClicker);
		btn_email.setOnClickListener(onClicker);
		tv_help_answer.setOnClickListener(onClicker);
	}

	@Override
	protected void handlerTitleBarEvent(int position) {
		back();
	}

	/**
	 * Used by both the title-bar button and the hardware back key; the activity finishes only on
	 * the positive button.
	 */
	private void back() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认放弃生成订单？");
		builder.setTitle("提示信息");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void fillResult() {
		TravelApplication.dcm.setImageViewDrawable(iv_house_img,
				Common.getImgPath(toppic, 128, 128), R.drawable.a_image_loding);
		tv_title.setText(title);
		tv_address.setText(address);
		// The shown dates come from houseScheduled, while the intime and outtime extras are what
		// HouseGenerateTask sends.
		tv_intime.setText(houseScheduled.intime);
		tv_outtime.setText(houseScheduled.outtime);
		tv_mannum.setText(manNum);
		tv_date.setText(dateNum + "天");
		tv_price_date.setText("￥" + houseScheduled.dayprice);
		tv_price_subtotal.setText("￥" + houseScheduled.cost);
		tv_price_total.setText("￥" + houseScheduled.orderfee);
		tv_price_deposit.setText("￥" + houseScheduled.cashpledge);

		tv_increase.setText("￥" + houseScheduled.increase);
		tv_cleanprice.setText("￥" + houseScheduled.cleanprice);

		// The surcharge and cleaning rows are made visible only when their amount is neither empty
		// nor the literal "0"; otherwise they keep the visibility the layout gives them.
		if (!Common.isNullOrEmpty(houseScheduled.increase)
				&& !"0".equals(houseScheduled.increase)) {
			rl_increase.setVisibility(View.VISIBLE);
		}
		if (!Common.isNullOrEmpty(houseScheduled.cleanprice)
				&& !"0".equals(houseScheduled.cleanprice)) {
			rl_cleanprice.setVisibility(View.VISIBLE);
		}

		tv_name.setText(member.firstname + member.lastname);

		// The member is re-read, then given the server's email, phone-check state and phone. It is
		// written back to TravelApplication.member and to shared preferences, so the submit checks
		// in onClicker see these server values.
		member = TravelApplication.member;
		if (member == null) {
			member = new ShareUtils(mContext).getEntryForShare(
					"user_info", Member.class);
		}
		if (Common.isNullOrEmpty(houseScheduled.username)) {
			tv_email.setVisibility(View.GONE);
			btn_email.setVisibility(View.VISIBLE);
		} else {
			tv_email.setVisibility(View.VISIBLE);
			btn_email.setVisibility(View.GONE);
			tv_email.setText(houseScheduled.username);
			member.mail = houseScheduled.username;
		}

		member.telephonecheck = houseScheduled.telephonecheck;
		member.tel = houseScheduled.telephone;
		TravelApplication.member = member;
		new ShareUtils(mContext).setShareForEntry(
				"user_info", member);
		// A telephonecheck of "1" counts as verified: the number is shown, or "暂无信息" when it is
		// empty, and the verify row is hidden. Any other value shows the verify row and hides the
		// number.
		if ("1".equals(houseScheduled.telephonecheck)) {
			if (Common.isNullOrEmpty(houseScheduled.telephone)) {
				tv_phone.setText("暂无信息");
			} else {
				tv_phone.setText(houseScheduled.telephone);
			}
			ll_phone.setVisibility(View.GONE);
		} else {
			ll_phone.setVisibility(View.VISIBLE);
			tv_phone.setVisibility(View.GONE);
		}

		// Both "-" and an empty margin show a plain "-"; any other value gets the yuan sign, so
		// "500" shows "￥500".
		if ("-".equals(houseScheduled.margin)
				|| Common.isNullOrEmpty(houseScheduled.margin)) {
			tv_price.setText("-");
		} else {
			tv_price.setText("￥" + houseScheduled.margin);
		}

	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClickable) {
				isClickable = false;

				// Navigation cases only start another screen or dialog, so isClickable is restored
				// right after the switch.
				switch (v.getId()) {
				case R.id.rl_terms:
					Intent terms = new Intent(mContext, PolicyActivity.class)
							.putExtra("type", 0).putExtra("pid",
									houseScheduled.punishment);
					startActivity(terms);
					break;
				case R.id.rl_rule:
					Common.dialog(mContext, null, guide, false);
					break;
				case R.id.btn_email:
					Intent email = new Intent(mContext,
							PerfectMailActivity.class);
					// Request codes 12 (email) and 10 (phone) are the ones matched in
					// onActivityResult.
					startActivityForResult(email, 12);
					break;
				case R.id.btn_phone:
					Intent phone = new Intent(mContext,
							PhoneCheckActivity.class).putExtra("type", 1);
					startActivityForResult(phone, 10);
					break;
				case R.id.btn_sub:
					Analytics.trackEvent("生成订单", "点击", "确认,90");

					// The checks run in order: email, then phone verification, then the terms
					// checkbox. Each failure shows a toast, restores isClickable and returns
					// before the task starts.
					if (member == null
							|| Common.isNullOrEmpty(member.mail)) {
						Common.createCustomToast(mContext, "需要完善邮箱才能预订");
						isClickable = true;
						return;
					}
					if (member == null
							|| Common.isNullOrEmpty(member.telephonecheck)
							|| !"1".equals(member.telephonecheck)) {
						Common.createCustomToast(mContext, "需要验证手机号才能预订");
						isClickable = true;
						return;
					}
					if (!cb_accept.isChecked()) {
						Common.createCustomToast(mContext, "需要接受条款才能预订");
						isClickable = true;
						return;
					}

					new HouseGenerateTask().execute((Void) null);
					break;
				case R.id.tv_help_answer:
					Intent help = new Intent(mContext, HelpAnswerActivity.class);
					startActivity(help);
					break;
				default:
					break;
				}

				isClickable = true;
			}
		}
	};


	/**
	 *  生成订单
	 */
	private final class HouseGenerateTask extends
			AsyncTask<Void, Void, ConfirmOrder> {
		/**
		 * Keeps the failure from doInBackground so that onPostExecute can choose a toast message
		 * when the result is null.
		 */
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task as cancelled and finishes the activity.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							finish();
						}
					});
		}

		@Override
		protected ConfirmOrder doInBackground(Void... params) {
			ConfirmOrder result = null;
			// Skips the request when onCancelled has already run.
			if (isCancel) {
				return result;
			}

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("houseid", houseid);
				map.put("intime", intime);
				map.put("outtime", outtime);
				map.put("mannum", manNum);
				map.put("uid", TravelApplication.UID);

				// When a push task id came in, flag "2" and tsid are added to the request
				// parameters.
				if (!Common.isNullOrEmpty(pushTaskId)) {
					map.put("flag", "2");
					map.put("tsid", pushTaskId);
				}

				// The XML reply is parsed into a ConfirmOrder; any exception is stored and the
				// result stays null.
				result = HttpResult.getBeanByPullXml("ab.ashx", map,
						ConfirmOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ConfirmOrder result) {
			// After a cancel, or while the activity is finishing, the result is dropped without
			// touching the UI or the loading dialog.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();

			if (result != null) {
				// "-1" sends the user to login, "1" shows the success dialog, and any other code
				// shows the server's message. For a flash order the dialog includes
				// result.timelimit as the number of minutes left to pay.
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)){
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					if(isShanding){
						builder.setTitle("您的预订请求已提交，请立即支付");
						builder.setMessage("请在"+result.timelimit+"分钟内完成支付，否则订单将过期。如有疑问，请拨打我们的客服电话：“400-555-0100”");
					}else{
						builder.setTitle("您的预订请求已提交");
						builder.setMessage("如有疑问，请拨打我们的客服电话：“400-555-0100”");
					}
					builder.setPositiveButton("确认",
					        new android.content.DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
									// Confirming opens the trip list through an implicit action
									// with type 3, then closes this screen.
									Intent intent = new Intent("com.travel.app.intent.travelist");
									intent.putExtra("type", 3);
									startActivity(intent);
									finish();
					            }
					        });
					builder.create().show();
				}else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Sets isCancel, which doInBackground and onPostExecute check before doing their work.
			cancel(true);
			isCancel = true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) opens the confirm dialog and is consumed;
		// repeated events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts. After phone verification the member is re-read and its tel is
		// shown in place of the verify row.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			member = TravelApplication.member;
			if (member == null) {
				member = new ShareUtils(mContext).getEntryForShare(
						"user_info", Member.class);
			}

			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText(member.tel);
			ll_phone.setVisibility(View.GONE);
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			member = TravelApplication.member;
			if (member == null) {
				member = new ShareUtils(mContext).getEntryForShare(
						"user_info", Member.class);
			}
			if (Common.isNullOrEmpty(member.mail)) {
				tv_email.setVisibility(View.GONE);
				btn_email.setVisibility(View.VISIBLE);
			} else {
				tv_email.setVisibility(View.VISIBLE);
				btn_email.setVisibility(View.GONE);
				tv_email.setText(member.mail);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page views are recorded on each resume, so a return from the phone or email screen
		// counts again.
		Analytics.showPageView("生成订单");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the session timing covers only the time this screen is
		// in front.
		MobclickAgent.onPause(mContext);
	}

}
