/*
 * Lets a user reset a forgotten password by phone: the number is pre-filled from the SIM when
 * available and checked against the selected country calling code, a verification code is
 * requested from the server, and a 60-second countdown then locks the request button. An SMS
 * content observer is given mhandler, which writes the text of each message it receives into the
 * code field. Confirm re-checks every field and posts the new password. str_nationalcode and
 * phoneNumber are set on the UI thread before either task starts, and both tasks read them when
 * they build their requests. onDestroy unregisters the observer, stops the countdown thread and
 * clears pending countdown messages.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.service.SMSContentObserver;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ForgotPasswordActivity extends BaseActivity {
	private EditText editPhoneNumber; // 手机号
	private EditText editCaptcha; // 验证码
	private EditText editPasswordF; // 第1个密码
	private EditText editPasswordS; // 第2个密码
	private Button btn_confirm; // 确认
	private String phoneNumber; // 手机号
	private String captcha; // 验证码
	private String passWordF; // 确认第1个密码
	private String passWordS; // 确认第2个密码
	private TextView tv_get_code;
	/**
	 * Masked form of the number from Common.getXPhoneNumber, used only to fill the "code sent"
	 * hint.
	 */
	private String x_phoneNumber; // 星号手机号
	private ContentObserver content;
	private int MAX_TIME = 60; // 最大倒计时
	private CountThread countThread; // 倒计时线程
	/**
	 * Decremented once per second by CountThread and reset to MAX_TIME by handler when the
	 * countdown ends, so the next request starts again from 60.
	 */
	private int cutdowntime = MAX_TIME; // 倒计时计数
	private int Count = 0;

	private RelativeLayout header_barrl;
	private TextView tv_back;
	private TextView tv_header;
	/* 国家地区 */
	LinearLayout nationalcode;
	private TextView tv_nationalcode;
	/**
	 * Format is CountryId_MobileCode; split("_")[1] yields the calling code, so the default
	 * "44_86" validates numbers as "+86". onActivityResult replaces it after a country is picked.
	 */
	String str_nationalcode = "44_86";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.forgot_password, LAYOUT_TYPE_HEADER);
		setHeaderBar("手机号找回密码");

		editPhoneNumber = (EditText) findViewById(R.id.EditPhoneNumber);
		editCaptcha = (EditText) findViewById(R.id.EditCaptcha);
		editPasswordF = (EditText) findViewById(R.id.EditPasswordF);
		editPasswordS = (EditText) findViewById(R.id.EditPasswordS);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_get_code = (TextView) findViewById(R.id.btn_get_captcha);
		nationalcode = (LinearLayout) findViewById(R.id.nationalcode);
		tv_nationalcode = (TextView) findViewById(R.id.tv_nationalcode);

		// 设置手机号
		try {
			// getLine1Number can throw without phone-state permission or return null/empty, so
			// failures are only logged and the field stays empty.
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String number = mTm.getLine1Number();
			if (!Common.isNullOrEmpty(number)) {
				// Strips the "+86" prefix so only the local digits are shown, matching the
				// separate country-code selector.
				number = number.replace("+86", "");
				editPhoneNumber.setText(number);
			}
		} catch (Exception e) {
			UtilLog.e("checknumber", "phone number is not found.");
		}

		nationalcode.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		content = new SMSContentObserver(mContext, mhandler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);

		header_barrl = (RelativeLayout) findViewById(R.id.header_bar);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTextColor(Color.BLACK);
		header_barrl.setBackgroundColor(Color.WHITE);
		Drawable left = this.getResources().getDrawable(R.drawable.arrowleft);
		// setCompoundDrawables uses the drawable's bounds as they are, so without setBounds the
		// arrow would be drawn with empty bounds.
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		tv_back.setCompoundDrawables(left, null, null, null);
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and may touch
	 * the EditText; msg.obj's string becomes the code field's text.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			editCaptcha.setText(msg.obj.toString());
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call for NationalCodeActivity; the
		// label becomes "Name+MobileCode" and str_nationalcode is rebuilt as
		// "CountryId_MobileCode".
		if (requestCode == 1 && resultCode == RESULT_OK) {
			tv_nationalcode.setText(data.getStringExtra("Name") + "+"
					+ data.getStringExtra("MobileCode"));
			str_nationalcode = data.getStringExtra("CountryId") + "_"
					+ data.getStringExtra("MobileCode");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 判断手机号是否为空
			if (Common.isNullOrEmpty(editPhoneNumber.getText().toString())) {
				Common.createCustomToast(this, "请输手机号码！");
				return;
			}
			// Validation pairs "+" plus the calling-code half of str_nationalcode with the typed
			// number, e.g. "44_86" gives "+86".
			if (!Common.isPhoneNumberValid("+"
					+ str_nationalcode.split("_")[1], editPhoneNumber.getText()
					.toString())) {
				Common.createCustomToast(this, "请输入正确格式的手机号码！");
				return;
			}
			phoneNumber = editPhoneNumber.getText().toString();
			// 判断验证码是否为空
			if (Common.isNullOrEmpty(editCaptcha.getText().toString())) {
				Common.createCustomToast(this, "请输入收到的验证码！");
				return;
			}
			captcha = editCaptcha.getText().toString();

			// 判断密码是否为空
			if (Common.isNullOrEmpty(editPasswordF.getText().toString())) {
				Common.createCustomToast(this, "请输入密码，密码不能为空！");
				return;
			}
			if (!Common.isLegalPassword(editPasswordF.getText().toString())) {
				Common.createCustomToast(this, "请输入正确格式的密码，密码由5-18位的数字或字母组成！");
				return;
			}
			// 判断两次密码输入是否一致
			passWordF = editPasswordF.getText().toString();
			passWordS = editPasswordS.getText().toString();
			// An empty second password and a mismatch both get the same "not identical" message.
			if (Common.isNullOrEmpty(passWordS)
					|| !passWordF.equals(passWordS)) {
				Common.createCustomToast(this, "两次输入的密码不一致！");
				return;
			}
			Analytics.trackEvent("游天下-2.2.0-a-找回密码页",
					"点击", "确认,1");
			// The field values were copied into members above because CheckTask reads them on its
			// background thread.
			new CheckTask().execute();
			break;
		case R.id.nationalcode:
			Intent mIntent = new Intent(this, NationalCodeActivity.class);
			startActivityForResult(mIntent, 1);
			break;
		case R.id.btn_get_captcha:
			// 判断手机号是否为空
			if (Common.isNullOrEmpty(editPhoneNumber.getText().toString())) {
				Common.createCustomToast(this, "请输手机号码！");
				return;
			}
			if (!Common.isPhoneNumberValid("+"
					+ str_nationalcode.split("_")[1], editPhoneNumber.getText()
					.toString())) {
				Common.createCustomToast(this, "请输入正确格式的手机号码！");
				return;
			}
			phoneNumber = editPhoneNumber.getText().toString();
			new GetCheckCodeTask().execute();
			break;
		}
		// Reached only through the break paths or for ids not handled here; validation failures
		// return before it.
		super.onClick(v);
	}

	private class GetCheckCodeTask extends AsyncTask<Void, Void, Prompt> {
		@Override
		protected void onPreExecute() {
			// Cancelling the dialog only closes it and calls onCancelled; the request itself is
			// not stopped here.
			Common.showLoading(mContext, "正在获取验证码,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
						}
					});
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt mPrompt = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("messagename", "sendcode");
				params1.put("verifytype", "2");
				params1.put("telephone", phoneNumber);
				// Sends the whole "CountryId_MobileCode" string, not just the calling code.
				params1.put("telcode", str_nationalcode);
				mPrompt = HttpApi
						.getBeanByPullXml(params1, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null after any exception, which onPostExecute reports as a network failure.
			return mPrompt;
		}

		@Override
		protected void onPostExecute(Prompt mPrompt) {
			Common.cancelLoading();
			if (null != mPrompt) {
				// Result "1" means the code was sent; any other result shows the server's message
				// and leaves the button enabled.
				if (mPrompt.result.equals("1")) {
					// 发送验证码成功
					x_phoneNumber = Common.getXPhoneNumber(phoneNumber);
					String hintText = String.format(
							getResources().getString(R.string.sendcode_hint),
							x_phoneNumber);
					Common.createCustomToast(mContext, hintText);
					startCutdown();
				} else {
					Common.createCustomToast(mContext, mPrompt.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}

	public void startCutdown() {
		// Disabled first so no second request can start while counting; the -1 message from
		// CountThread re-enables it.
		tv_get_code.setEnabled(false);
		countThread = new CountThread();
		countThread.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 of 0 or more is the remaining second count; -1 is the end signal sent after the
			// loop.
			if (msg.arg1 >= 0) { // 显示倒计时
				tv_get_code.setText(msg.arg1 + "s");
			} else { // 倒计时结束
				tv_get_code.setEnabled(true);
				tv_get_code.setText("获取验证码");
				cutdowntime = MAX_TIME;
			}
			super.handleMessage(msg);
		}
	};

	private class CountThread extends Thread {
		@Override
		public void run() {
			// Starting from 60, the loop posts 60, 59, … 1 one second apart, exits at 0, then
			// posts -1 about 60 seconds after the start.
			while (cutdowntime > 0) {
				Message msg = new Message();
				msg.arg1 = cutdowntime;
				handler.sendMessage(msg);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt from onDestroy ends the thread without posting -1, so the
					// button is not touched after teardown.
					return;
				}

				cutdowntime--;
			}
			Message msg = new Message();
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}

	private class CheckTask extends AsyncTask<Void, Void, Prompt> {
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
						}
					});
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt check = null;
			try {
				HashMap<String, String> paramsmap = new HashMap<String, String>();
				paramsmap.put("messagename", "changepwd");
				paramsmap.put("telphone", phoneNumber);
				paramsmap.put("telvnum", captcha);
				paramsmap.put("psw", passWordF);
				paramsmap.put("telcode", str_nationalcode);
				// Posts the code, the new password and str_nationalcode; the server checks the
				// code.
				check = HttpApi
						.postBeanByPullXml(paramsmap,
								Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return check;
		}

		@Override
		protected void onPostExecute(Prompt checkcode) {
			Common.cancelLoading();
			if (checkcode != null) {
				// Success closes the screen; a server rejection shows its message and keeps the
				// user's input for another try.
				if ("1".equals(checkcode.result)) {
					Common.createCustomToast(ForgotPasswordActivity.this,
							"密码修改成功！");
					finish();
				} else {
					Common.createCustomToast(mContext, checkcode.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the observer from posting into a destroyed activity;
		// removeCallbacksAndMessages(null) drops queued countdown updates.
		getContentResolver().unregisterContentObserver(content);
		if (countThread != null) {
			countThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
