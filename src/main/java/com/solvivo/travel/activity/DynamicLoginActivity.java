/*
 * Signs a user in with a phone number and a one-time code sent by SMS, and offers Weibo, QQ and
 * WeChat sign-in as alternatives. onClick checks the phone field, then GetCheckCodeTask asks the
 * server to send a code; on success a 60-second countdown runs on the button, driven by
 * CountThread posting messages to a Handler. CheckTelephoneTask sends the phone, code and area
 * code, and on success stores the returned Member and closes with RESULT_OK. The country picked in
 * NationalCodeActivity updates both the server area code and the prefix used to check the number.
 * The last signed-in number is saved through ShareUtils and restored on create.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.oauth.QqOauthActivity;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.wxapi.WXEntryActivity;
import com.solvivo.weibo.SinaOauth2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态密码登陆界面
 */
public class DynamicLoginActivity extends BaseActivity {
	private EditText et_telphone, et_auth_code;
	private Button bt_getcode, btn_login;
	private ImageView iv_login_sina, iv_login_qq, iv_login_weixin;
	private Button mbutton;
	private RelativeLayout header_barrl;
	private TextView tv_areacode;
	private Handler handler;
	private CountThread countThread;
	private TextView tv_back, tv_header;
	/**
	 * Countdown length in seconds. cutdowntime is shared: CountThread decrements it from a
	 * background thread, and the handler sets it back to MAX_TIME when it gets -1.
	 */
	private int MAX_TIME = 60;
	private int cutdowntime = MAX_TIME;
	
	private ShareUtils shareUtils;
	
	/**
	 * areaCode is sent to the server as "<CountryId>_<MobileCode>", and code is "+<MobileCode>",
	 * which is used only for checking the number's format. onActivityResult replaces both
	 * together, so they stay in step.
	 */
	String areaCode= "44_86";
	String code = "+86";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.login_daynamic, LAYOUT_TYPE_HEADER);
		setHeaderBar("动态码登录");
		initView();
		initDatas();
		registerListener();
		// Created here because the next line reads the saved user name, and CheckTelephoneTask
		// writes it back after a successful login.
		shareUtils = new ShareUtils(mContext);
		et_telphone.setText(shareUtils.getStringForShare("user_name", "user_name"));
	}
	
	/**
	 * Loads country codes and names from DBCountry; the names array is sized from one
	 * getFromDBCountry call and filled by a second.
	 */
	private void initDatas() {
		getIntent();
		dBCountry = new DBCountry(mContext);
		countryCodeItems = dBCountry.getCodesFromDBCountry();
		countryItems = new String[dBCountry.getFromDBCountry().size()];
		dBCountry.getFromDBCountry().toArray(countryItems);
	}
	
	private void initView() {
		tv_areacode = (TextView) findViewById(R.id.tv_areacode);
		et_telphone = (EditText) findViewById(R.id.et_telphone);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		btn_login = (Button) findViewById(R.id.btn_login);
		iv_login_sina = (ImageView) findViewById(R.id.iv_login_sina);
		iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
		iv_login_weixin = (ImageView) findViewById(R.id.iv_login_weixin);
		
		header_barrl = (RelativeLayout) findViewById(R.id.header_bar);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTextColor(Color.BLACK);
		header_barrl.setBackgroundColor(Color.WHITE);
		Drawable drawable = getResources().getDrawable(R.drawable.arrowleft);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_back.setCompoundDrawables(drawable, null, null, null);
	}
	
	
	private void registerListener() {
		tv_areacode.setOnClickListener(this);
		et_telphone.setOnClickListener(this);
		et_auth_code.setOnClickListener(this);
		bt_getcode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_login_sina.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
		iv_login_weixin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Checks run in order: phone empty, phone format against the current prefix, then code
			// empty. Each failure shows a toast, focuses the field and returns, so super.onClick
			// is skipped for that click.
			if (Common.isNullOrEmpty(et_telphone.getText().toString())) {
				Common.createCustomToast(mContext, "请填写您的手机号");
				Common.setFocus(et_telphone);
				return;
			}
			if (!Common.isPhoneNumberValid(code, et_telphone.getText().toString())) {
				Common.createCustomToast(mContext, "请您填写正确的手机号");
				Common.setFocus(et_telphone);
				return;
			}
			if (Common.isNullOrEmpty(et_auth_code.getText().toString())) {
				Common.createCustomToast(mContext, "请填写验证码");
				Common.setFocus(et_auth_code);
				return;
			}
			new CheckTelephoneTask().execute();
			break;
		case R.id.tv_areacode:
			Intent intent = new Intent(this,NationalCodeActivity.class);
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.bt_getcode:
			if (Common.isNullOrEmpty(et_telphone.getText().toString())) {
				Common.createCustomToast(mContext, "请填写您的手机号");
				Common.setFocus(et_telphone);
				return;
			}
			if (!Common.isPhoneNumberValid(code, et_telphone.getText().toString())) {
				Common.createCustomToast(mContext, "请您填写正确的手机号");
				Common.setFocus(et_telphone);
				return;
			}
			// Sending a code needs only a valid phone number; the code field is not checked here.
			new GetCheckCodeTask().execute();
			break;
		case R.id.iv_login_weixin:
			startActivity(new Intent(mContext, WXEntryActivity.class).putExtra("TYPEID", 1));
			break;
		case R.id.iv_login_qq:
			Analytics.trackEvent("游天下-1.4.0-登录页", "点击","QQ登录,1");
			startActivity(new Intent(this, QqOauthActivity.class));
			break;
		case R.id.iv_login_sina:
			Analytics.trackEvent("游天下-1.4.0-登录页", "点击","新浪微博登录,1");
			SinaOauth2.endHandler(new Handler());
			new SinaOauth2(this);
			break;
		}
		// Reached for every click that isn't stopped by a failed check, including ids the switch
		// does not list, so BaseActivity still gets them.
		super.onClick(v);
	}
	
	private class CheckTelephoneTask extends AsyncTask<Void, Void, Member> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog hides it and calls onCancelled directly, which cancels
			// the task and sets isCancel.
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(Void... params) {
			// Any exception leaves member null and is kept in mException, so onPostExecute can
			// report why the request failed.
			Member member = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("telcode", areaCode);
				params1.put("cellphonenumber", et_telphone.getText().toString());
				params1.put("yanzhengma", et_auth_code.getText().toString());
				params1.put("messagename", "verifytelephone");
				
				member = HttpApi.getBeanByPullXml(params1, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return member;
		}

		@Override
		protected void onPostExecute(Member result) {
			Common.cancelLoading();
			if (result != null) {
				// A result of "1" means the login worked. The Member's result field is then
				// replaced with its uid before it is stored in the app, and the trimmed phone
				// number is saved so the next visit prefills it. Any other value shows the
				// server's message.
				if ("1".equals(result.result)) {
					result.result = result.uid;
					mApp.setUserInfo(result);
					String name = et_telphone.getText().toString().trim();
					
					shareUtils.setStringForShare("user_name", "user_name", name);
					setResult(RESULT_OK);
					DynamicLoginActivity.this.finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
	
	/** 获取验证码 */
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String resultString = null;
			// Skips the request if the dialog was already cancelled before the background work
			// started.
			if (!isCancel) {
				try {
					Map<String, String> params1 = new LinkedHashMap<String, String>();
					
					params1.put("telephone", et_telphone.getText().toString());
					params1.put("verifytype", "3");
					params1.put("telcode", areaCode);
					params1.put("messagename", "sendcode");
					
					resultString = HttpApi.getString(params1);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// After a cancel or while the activity is closing, returns without toasting or
			// starting the countdown; the cancel path has already dismissed the dialog.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (!Common.isNullOrEmpty(result)) {
				// The raw response is a string; getRegText pulls out its "result" field. "1"
				// starts the countdown; anything else shows the "message" field. A null or empty
				// response falls to the failure toast, where mException may be null if no
				// exception was thrown.
				String resultStr = Common.getRegText(result, "result");
				if ("1".equals(resultStr)) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机");
					startCutdown(bt_getcode);
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Called from onPostExecute, so the Handler is created on the UI thread and can update the
	 * button. Messages with arg1 of 0 or more show the seconds left. A -1 makes the button
	 * clickable again, restores its label and resets cutdowntime, so the next countdown starts at
	 * 60. The button stays unclickable while a countdown runs, which keeps a second thread from
	 * being started.
	 */
	public void startCutdown(Button button) {
		mbutton = button;
		mbutton.setClickable(false);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 >= 0) {
					mbutton.setText(msg.arg1 + "s");
				} else if (msg.arg1 == -1) {
					mbutton.setClickable(true);
					mbutton.setText("获取验证码");
					cutdowntime = MAX_TIME;
				}
				super.handleMessage(msg);
			}
		};
		countThread = new CountThread();
		countThread.start();
	}

	private class CountThread extends Thread {
		@Override
		public void run() {
			// Counts down the shared cutdowntime once per second, so from 60 it posts 59, 58 … 0
			// and then -1, about 60 seconds in all. An interrupt from onDestroy ends it.
			while (cutdowntime > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt returns without sending -1, so the button is not re-enabled and
					// cutdowntime is not reset.
					return;
				}
				cutdowntime = cutdowntime - 1;
				Message msg = new Message();
				msg.arg1 = cutdowntime;
				handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// countThread stays null until a code has been requested successfully.
		if (countThread != null) {
			countThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns Name, MobileCode and CountryId extras. For example, CountryId "X" and
		// MobileCode "86" give the label "Name   +86", areaCode "X_86" and code "+86".
		if (requestCode==1&&resultCode==RESULT_OK) {
			tv_areacode.setText(data.getStringExtra("Name")+"   +"+data.getStringExtra("MobileCode"));
			areaCode=data.getStringExtra("CountryId")+"_"+data.getStringExtra("MobileCode");
			code = "+"+data.getStringExtra("MobileCode");
		}
	}

	/**
	 * Filled by initDatas from DBCountry when the activity is created.
	 */
	String[] countryItems;
	List<String> countryCodeItems;
	DBCountry dBCountry;
}
