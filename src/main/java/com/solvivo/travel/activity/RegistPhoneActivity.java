/*
 * Registers an account by phone number, verification code and password. The country picker returns
 * through onActivityResult into str_nationalcode. The get-code button runs CheckTelephoneTask,
 * which on "0" chains GetCheckCodeTask, whose success starts CountThread posting one-second ticks
 * to MyHandler. The next-step button validates the inputs and runs CheckTask, which on success
 * chains SubmitTask; that task caches the returned Member and closes the screen. The tel,
 * password, code and str_nationalcode fields are written on the UI thread before each task starts
 * and read inside doInBackground, while btnstate and cutdowntime are shared with the countdown.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistPhoneActivity extends BaseActivity {
	private RelativeLayout header_barrl;
	private Button btn_cpr_getcode;
	private CountThread countThread;
	private Handler handler;

	private TextView tv_back;
	private TextView tv_header;
	/**
	 * Decremented once per second by CountThread on its own thread, and reset to 60 by MyHandler
	 * after the final message, so every countdown runs 60 ticks.
	 */
	private int cutdowntime = 60; // 获取手机随机码的延时时间

	private EditText edit_cpr_number; // 手机号码
	private EditText edit_cpr_password; // 密码
	private EditText edit_cpr_checkcode; // 检验码

	private TextView tv_regist_countdown;
	private Button btn_nextstep;
	LinearLayout nationalcode;
	private TextView tv_nationalcode;
	/**
	 * Holds "CountryId_MobileCode" as built in onActivityResult; the whole string is sent as
	 * telcode, and the part after the underscore is prefixed with "+" for validation, so "44_86"
	 * gives "+86".
	 */
	String str_nationalcode = "44_86";
	/**
	 * True only when no check or code request is in flight and no countdown is running; the
	 * get-code branch of onClick ignores clicks while it is false.
	 */
	private boolean btnstate = true;
	/**
	 * These three values are copied from the inputs before a task starts, so doInBackground reads
	 * the values as they stood at submission.
	 */
	private String tel = "";
	private String password = "";
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_regist_phone, LAYOUT_TYPE_HEADER);
		setHeaderBar("注册");
		nationalcode = (LinearLayout) findViewById(R.id.nationalcode);
		tv_nationalcode = (TextView) findViewById(R.id.tv_nationalcode);
		edit_cpr_number = (EditText) findViewById(R.id.edit_cpr_number);
		edit_cpr_password = (EditText) findViewById(R.id.edit_cpr_password);
		edit_cpr_checkcode = (EditText) findViewById(R.id.edit_cpr_checkcode);
		btn_cpr_getcode = (Button) findViewById(R.id.btn_cpr_getcode);
		btn_nextstep = (Button) findViewById(R.id.btn_nextstep);
		tv_regist_countdown = (TextView) findViewById(R.id.tv_regist_countdown);
		edit_cpr_number.requestFocus();
		btn_cpr_getcode.setOnClickListener(this);
		btn_nextstep.setOnClickListener(this);
		nationalcode.setOnClickListener(this);
		// Keeps next-step enabled only while the check-code field has text; clearing the field
		// disables it again.
		edit_cpr_checkcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!Common.isNullOrEmpty(s.toString())) {
					btn_nextstep.setEnabled(true);
				} else {
					btn_nextstep.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		getMainLooper();
		// Runs once the main queue has no pending work; returning false removes the handler, so
		// the keyboard is shown a single time.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				showKeyboard();
				return false;
			}
		});
		header_barrl = (RelativeLayout) findViewById(R.id.header_bar);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTextColor(Color.BLACK);
		header_barrl.setBackgroundColor(Color.WHITE);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first or the arrow would not show.
		Drawable backword = getResources().getDrawable(R.drawable.arrowleft);
		backword.setBounds(0, 0, backword.getMinimumWidth(), backword.getMinimumHeight());
		tv_back.setCompoundDrawables(backword, null, null, null);
	}

	/**
	 * 弹出键盘
	 * 
	 */
	private void showKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.showSoftInput(edit_cpr_number, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the picker started in onClick; a cancelled picker leaves the
		// previous country code in place.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			tv_nationalcode.setText(data.getStringExtra("Name") + "+" + data.getStringExtra("MobileCode"));
			str_nationalcode = data.getStringExtra("CountryId") + "_" + data.getStringExtra("MobileCode");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nationalcode:
			Intent intent = new Intent(this, NationalCodeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_cpr_getcode:
			// btnstate is cleared while a request or the countdown runs, so a second request cannot
			// start until it ends.
			if (btnstate) {
				if (Common.isNullOrEmpty(edit_cpr_number.getText().toString())) {
					Common.createCustomToast(RegistPhoneActivity.this, "请输手机号码！");
				} else if (Common.isPhoneNumberValid("+" + str_nationalcode.split("_")[1], edit_cpr_number.getText().toString())) {
					tel = edit_cpr_number.getText().toString();
					btnstate = false;
					// On every failure path of CheckTelephoneTask and GetCheckCodeTask, btnstate
					// becomes true again; on success it stays false until the countdown ends.
					new CheckTelephoneTask().execute();
				} else {
					Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的手机号码！");
				}
			}
			break;
		case R.id.btn_nextstep:
			// Checks run in order: number empty, password empty, number format, password format,
			// code empty; the first failure shows a toast and nothing is sent.
			if (Common.isNullOrEmpty(edit_cpr_number.getText().toString())) {
				Common.createCustomToast(RegistPhoneActivity.this, "请输手机号码！");
			} else if (Common.isNullOrEmpty(edit_cpr_password.getText().toString())) {
				Common.createCustomToast(RegistPhoneActivity.this, "请输入密码，密码不能为空！");
			} else if (Common.isPhoneNumberValid("+" + str_nationalcode.split("_")[1], edit_cpr_number.getText().toString())) {
				tel = edit_cpr_number.getText().toString();
				if (Common.isLegalPassword(edit_cpr_password.getText().toString())) {
					password = edit_cpr_password.getText().toString();
					if (Common.isNullOrEmpty(edit_cpr_checkcode.getText().toString())) {
						Common.createCustomToast(RegistPhoneActivity.this, "请输入您收到的验证码");
						// Leaves the switch without starting CheckTask.
						break;
					}
					code = edit_cpr_checkcode.getText().toString();
					// CheckTask submits the code and, if accepted, starts SubmitTask itself.
					new CheckTask().execute();
				} else {
					Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的密码，密码由5-18位的数字,字母组成！");
				}
			} else {
				Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的手机号码！");
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Called from onPostExecute on the UI thread, so MyHandler binds to the main looper and may
	 * touch the button; the handler is assigned before the thread starts, so CountThread never
	 * sees it null.
	 */
	public void startCutdown() {
		btn_cpr_getcode.setEnabled(false);
		handler = new MyHandler();
		countThread = new CountThread();
		countThread.start();
	}

	@Override
	protected void onDestroy() {
		if (countThread != null) {
			// Interrupting wakes the sleep in CountThread, which returns without posting the final
			// message.
			countThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 获取验证码
	 * 
	 */
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set by onCancelled; doInBackground then skips the request and onPostExecute skips all UI
		 * work.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Cancelling the dialog re-opens the get-code button so the user can retry.
					btnstate = true;
					// Goes through this task's onCancelled, which calls cancel(true) and sets
					// isCancel.
					GetCheckCodeTask.this.onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (!isCancel) {
				try {
					Map<String, String> values = new LinkedHashMap<String, String>();
					values.put("messagename", "ac");
					values.put("telcode", str_nationalcode);
					values.put("tel", tel);
					values.put("type", "1");
					result = HttpApi.getString(values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (!Common.isNullOrEmpty(result)) {
					// Only a "result" value of "1" counts as sent; any other value shows the
					// server's "message" text and re-opens the button.
					if ("1".equals(Common.getRegText(result, "result"))) {
						Common.createCustomToast(mContext, "验证码已经发送到您的手机！");
						startCutdown();
					} else {// 获取验证码失败
						btnstate = true;
						Common.createCustomToast(mContext, Common.getRegText(result, "message"));
					}
				} else {
					btnstate = true;
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) may interrupt the running background thread, and AsyncTask then skips
			// onPostExecute; isCancel also covers the window before doInBackground begins.
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 提交验证
	 * 
	 */
	private class CheckTask extends AsyncTask<Void, Void, Prompt> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					CheckTask.this.onCancelled();
				}
			});
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt bean = null;
			if (!isCancel) {
				try {
					Map<String, String> values = new HashMap<String, String>();
					values.put("messagename", "vm");
					values.put("telcode", str_nationalcode);
					values.put("uid", "");
					values.put("tel", tel);
					values.put("code", code);
					values.put("type", "1");
					bean = HttpApi.getBeanByPullXml(values, Prompt.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// Any result other than "0" proceeds to registration; a null result field also
					// proceeds, since "0".equals(null) is false.
					if (!"0".equals(result.result)) {
						new SubmitTask().execute();
					} else {// 验证码提交错误
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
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
	 * 提交注册
	 * 
	 */
	private class SubmitTask extends AsyncTask<Void, Void, Member> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					SubmitTask.this.onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(Void... params) {
			Member mem = null;
			if (!isCancel) {
				try {
					HashMap<String, String> values = new HashMap<String, String>();
					values.put("messagename", "yr");
					values.put("telcode", str_nationalcode);
					values.put("uid", "");
					values.put("tel", tel);
					values.put("telcheck", "1");
					values.put("code", code);
					values.put("pw", password);
					values.put("type", "1");
					// Device MAC, IP address and the stored location are sent with the
					// registration.
					values.put("mac", Apn.getMac());
					values.put("ip", NetUtils.getIpAddress());
					values.put("jing", UtilsVar.LOCATION_X);
					values.put("wei", UtilsVar.LOCATION_Y);
					mem = HttpApi.postBeanByPullXml(values, Member.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return mem;
		}

		@Override
		protected void onPostExecute(Member result) {
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					if (!"0".equals(result.result)) {
						// 缓存信息
						ShareUtils shareUtils = new ShareUtils(mContext);
						// The whole Member is cached under "user_info", and its tel is stored in a
						// map under "user_name".
						shareUtils.setShareForEntry("user_info", result);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_name", result.tel);
						shareUtils.setShareForMap("user_name", map);
						Common.createCustomToast(mContext, "注册成功！");
						finish();
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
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
	 * Checks whether the number is already registered; a "0" result means free and starts
	 * GetCheckCodeTask, and any other value reports the number as taken. It shows no loading
	 * dialog and has no cancel path.
	 */
	private class CheckTelephoneTask extends AsyncTask<Void, Void, Prompt> {

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt pt = null;
			try {
				Map<String, String> values = new LinkedHashMap<String, String>();
				values.put("messagename", "checktelephone");
				values.put("telcode", str_nationalcode);
				values.put("telephone", tel);
				pt = HttpApi.getBeanByPullXml(values, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pt;
		}

		protected void onPostExecute(Prompt result) {
			if (result != null) {
				if (result.result.equals("0")) {
					new GetCheckCodeTask().execute();
				} else {
					btnstate = true;
					Common.createCustomToast(mContext, "该手机号已注册");
				}
			} else {
				btnstate = true;
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		};
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// CountThread sends 59 down to 0 as seconds remaining, then -1 as the end signal; for
			// example, the first tick after one second shows "59s".
			if (msg.arg1 >= 0) {
				btn_cpr_getcode.setText(msg.arg1 + "s");
			} else {
				btn_cpr_getcode.setEnabled(true);
				btnstate = true;
				// Restores the activity as click listener and resets the counter and label, so the
				// next countdown starts from 60.
				btn_cpr_getcode.setOnClickListener(RegistPhoneActivity.this);
				cutdowntime = 60;
				btn_cpr_getcode.setText("获取验证码");
			}
			super.handleMessage(msg);
		}
	}

	private class CountThread extends Thread {
		@Override
		public void run() {
			// Each pass sleeps one second before decrementing, so the final -1 arrives about 60
			// seconds after start.
			while (cutdowntime > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				cutdowntime--;
				Message msg = new Message();
				msg.arg1 = cutdowntime;
				handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}
}
