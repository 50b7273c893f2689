/*
 * Offers three ways to register: sending a fixed SMS to a channel number, or opening the phone or
 * mailbox registration screens. On create it checks the SIM state and the operator code. If both
 * pass, it reuses channel numbers cached in shared preferences under MSG_NUMBER when they are
 * under four hours old with result "1", and otherwise fetches them with GetMsgNumberTask. Either
 * path ends in initMsgNumber, which picks the number for the type that getType set, so getType
 * must run first. Back and title-bar actions return to the login screen unless the screen was
 * opened with from "index".
 */
package com.solvivo.travel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.Constant;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.MsgNumber;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterChoiceActivity extends BaseActivity {
	private LinearLayout ll_yincang;
	private TextView tv_msg_info, tv_ph_link;
	private Button btn_onekey, btn_register_rightnow, btn_register_mailbox;
	/**
	 * Holds the info text built in initMsgNumber; the SMS click handler builds its own local
	 * buffer instead.
	 */
	private StringBuffer sb;
	private final String MSG_NUMBER = "msg_number";
	private ProgressDialog dialog = null;
	private TelephonyManager manager;
	/**
	 * mnc holds the operator code read in getType, type holds the key that getType derives from
	 * it, and msgNumber stays empty until initMsgNumber runs.
	 */
	private String mnc = "";
	private String type = "";
	private String msgNumber = "";
	String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.phone_home);
		setTitleBar(1, "返回", "注册", "false");
		initView();
		// May be null when the extra is absent; every later check uses "index".equals(from), so
		// null takes the return-to-login path.
		from = getIntent().getStringExtra("from");
		btn_onekey.setOnClickListener(new ClickListener());
		btn_register_rightnow.setOnClickListener(new ClickListener());
		btn_register_mailbox.setOnClickListener(new ClickListener());
		String linkName = "游天下服务协议";
		SpannableString ss = new SpannableString(linkName);
		// The span covers the whole text from 0 to its length, and the movement method on the next
		// lines is what makes a tap open the link.
		ss.setSpan(new URLSpan("http://www.travel-site.example/service_agreement/"), 0, linkName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_ph_link.setText(ss);
		tv_ph_link.setMovementMethod(LinkMovementMethod.getInstance());
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than READY hides the one-key button and shows only the other
		// registration options.
		if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			if (getType()) {
				// reuse the cached channel numbers if they are less than four hours old
				MsgNumber result = new ShareUtils(mContext).getEntryForShare(MSG_NUMBER, MsgNumber.class);
				// The timestamp defaults to 0 when nothing was saved, so the age check fails and a
				// fetch runs. Example: saved at 10:00 and reopened at 13:30 gives 3.5 hours, under
				// 4, so the cache is reused; reopened at 14:01, it is fetched again.
				long oldTime = mContext.getSharedPreferences(MSG_NUMBER, Context.MODE_PRIVATE).getLong(MSG_NUMBER, 0);
				long currentTime = System.currentTimeMillis();
				// 4 * 60 * 60 * 1000 is 14,400,000 ms, which fits in an int before widening for
				// the comparison.
				if (result != null && (currentTime - oldTime) < 4 * 60 * 60 * 1000
						&& "1".equals(result.result)) {
					initMsgNumber(result);
				} else {
					new GetMsgNumberTask().execute();
				}
			} else {
				// Reached when getType returns false, meaning the operator code is null or not one
				// of the mapped codes.
				tv_msg_info.setText("SIM卡状态异常，不支持短信注册");
				btn_onekey.setVisibility(View.GONE);
				// 设置为可见状态
				ll_yincang.setVisibility(View.VISIBLE);
			}
		} else {
			tv_msg_info.setText("无SIM卡，不支持短信注册");
			btn_onekey.setVisibility(View.GONE);
			ll_yincang.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView("游天下-1.4.0-注册");
		MobclickAgent.onResume(this);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_onekey:
				Analytics.trackEvent("游天下-1.4.0-注册", "点击", "短信注册，1");
				// The body is "zc" plus the company constant, the same text initMsgNumber shows to
				// the user.
				StringBuffer sb = new StringBuffer();
				sb.append("zc" + Constant.APP_COMPANY);
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + msgNumber));
				sendIntent.putExtra("sms_body", sb.toString());
				startActivity(sendIntent);
				break;
			// btn_register_rightnow is bound to the id btn_register_phone, so its clicks land in
			// this case.
			case R.id.btn_register_phone:
				Analytics.trackEvent("游天下-1.4.0-注册", "点击", "手机免费注册，1");
				// from is passed on so the next screen keeps the origin, and finish removes this
				// choice screen from the back stack.
				startActivity(new Intent(RegisterChoiceActivity.this, RegistPhoneActivity.class).putExtra("from", from));
				finish();
				break;
			case R.id.btn_register_mailbox:
				Analytics.trackEvent("游天下-1.4.0-注册", "点击", "邮箱注册，1");
				startActivity(new Intent(RegisterChoiceActivity.this, RegisterMailActivity.class).putExtra("from",
						from));
				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Maps the operator code to one of three type keys, setting type as a side effect. Both
	 * "46000" and "46002" yield "phoney". A null code or any unlisted code returns false and
	 * leaves type unchanged.
	 */
	private boolean getType() {
		boolean result = false;
		mnc = manager.getSimOperator();
		if (mnc != null) {
			if ("46000".equals(mnc) || "46002".equals(mnc)) {
				type = "phoney";
			} else if ("46001".equals(mnc)) {
				type = "phonel";
			} else if ("46003".equals(mnc)) {
				type = "phoned";
			} else {
				return result;
			}
			result = true;
		}
		return result;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_yincang = (LinearLayout) findViewById(R.id.ll_yincang);
		tv_msg_info = (TextView) findViewById(R.id.tv_msg_info);
		btn_onekey = (Button) findViewById(R.id.btn_onekey);
		btn_register_rightnow = (Button) findViewById(R.id.btn_register_phone);
		btn_register_mailbox = (Button) findViewById(R.id.btn_register_mailbox);
		tv_ph_link = (TextView) findViewById(R.id.tv_ph_link);
	}

	class GetMsgNumberTask extends AsyncTask<Void, Void, MsgNumber> {

		@Override
		protected MsgNumber doInBackground(Void... params) {
			HashMap<String, String> propertyMap = new HashMap<String, String>();
			propertyMap.put("xxx", "aaa");
			MsgNumber result = null;
			// Any exception is only printed and leaves result null, which onPostExecute reports as
			// a network error.
			try {
				result = HttpResult.getBeanByPullXml("GetPhoneNumbers.ashx", propertyMap,
						MsgNumber.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(MsgNumber result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The container is shown whatever the outcome, so the other registration options stay
			// reachable.
			ll_yincang.setVisibility(View.VISIBLE);
			if (result != null) {
				// A non-null result whose code is not "1" changes neither text nor button and is
				// not cached.
				if ("1".equals(result.result)) {
					initMsgNumber(result);
					// The object and its timestamp are written together so that the four-hour
					// check in onCreate sees a matching pair.
					new ShareUtils(mContext).setShareForEntry(MSG_NUMBER, result);
					SharedPreferences.Editor editor = mContext.getSharedPreferences(MSG_NUMBER, Context.MODE_PRIVATE)
							.edit();
					editor.putLong(MSG_NUMBER, System.currentTimeMillis()).commit();
				}
			} else {
				tv_msg_info.setText("网络异常，无法获取短信通道号码，请稍后重试！");
				btn_onekey.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			dialog = new ProgressDialog(RegisterChoiceActivity.this);
			// Cancelling the progress dialog, for example with back, closes the whole screen
			// rather than just the dialog.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			dialog.setCancelable(true);
			dialog.setMessage("处理中...");
			if (dialog.isShowing()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
			super.onPreExecute();
		}
	}

	/**
	 * 获得是什么网并对控件赋值
	 * 
	 * @param result
	 */
	private void initMsgNumber(MsgNumber result) {
		ll_yincang.setVisibility(View.VISIBLE);
		// Only called after getType returned true, so type holds one of these three keys.
		if ("phoney".equals(type)) {
			msgNumber = result.phoney;
		} else if ("phonel".equals(type)) {
			msgNumber = result.phonel;
		} else if ("phoned".equals(type)) {
			msgNumber = result.phoned;
		}
		sb = new StringBuffer();
		sb.append("为了完成注册，将发送短信");
		sb.append("zc" + Constant.APP_COMPANY);
		sb.append("给" + msgNumber + "。仅运营商收取短信费0.1元，无额外费用");
		tv_msg_info.setText(sb.toString());
		btn_onekey.setVisibility(View.VISIBLE);
	}

	/**
	 * After the default back handling, the login screen is opened unless the user came from
	 * "index".
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if ("index".equals(from)) {
			finish();
		} else {
			ActivityAnimaUtils.startActivity(new Intent(this, LoginActivity.class), this);
			finish();
		}
	}

	/**
	 * The title-bar back action mirrors onBackPressed.
	 */
	@Override
	protected void handlerTitleBarEvent(int mode) {
		if ("index".equals(from)) {
			finish();
		} else {
			ActivityAnimaUtils.startActivity(new Intent(this, LoginActivity.class), this);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
