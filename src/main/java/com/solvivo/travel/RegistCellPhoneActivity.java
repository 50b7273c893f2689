/*
 * Lets a user register by phone: it checks a number, asks the server to text a code, counts down
 * while the send button is disabled, then sends the number and code for verification. The click
 * listener stores the number in tel when a code is requested, and CheckTask later sends that
 * stored tel with the typed code. A background thread posts each remaining second to a handler
 * made on the UI thread, which updates the button and finally enables it again. Both server calls
 * run as cancellable background tasks behind a loading dialog.
 */
package com.solvivo.travel;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ScrollView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 输入手机号码和验证码
 */
public class RegistCellPhoneActivity extends BaseActivity {
	private EditText edit_cpr_number, edit_cpr_checkcode;
	private Button btn_cpr_getcode, btn_nextstep;
	private Handler handler;
	/**
	 * Seconds left in the countdown. CountThread counts it down to 0, and MyHandler sets it back
	 * to 10 when the countdown ends, which matches the "10" that startCutdown shows.
	 */
	private int cutdowntime = 10; // 验证码倒计时时间
	private boolean btnstate = true; // 发送按钮初始状态，true为可点击
	private CountThread countThread;
	/**
	 * tel is filled only when a code is requested with a valid number, so it stays empty until
	 * then. code is read from the input just before verification.
	 */
	private String tel = "", code = "";
	private ScrollView sv_myview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cellphoneregist);
		setTitleBar(1, "返回", "手机号快速注册", "false");
		
		sv_myview = (ScrollView) findViewById(R.id.sv_myview);
		edit_cpr_number = (EditText) findViewById(R.id.edit_cpr_number);
		edit_cpr_checkcode = (EditText) findViewById(R.id.edit_cpr_checkcode);
		btn_cpr_getcode = (Button) findViewById(R.id.btn_cpr_getcode);
		btn_nextstep = (Button) findViewById(R.id.btn_nextstep);
		edit_cpr_number.requestFocus();
		// 注册点击事件
		btn_cpr_getcode.setOnClickListener(new ClickListener());
		btn_nextstep.setOnClickListener(new ClickListener());
		edit_cpr_checkcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next step is enabled only while the code field holds text. For example, clearing
				// the field disables the button again.
				if (!(Common.isNullOrEmpty(s.toString()))) {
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
		
		Looper.getMainLooper();
		// Runs once, when the UI thread's queue first goes idle after the first layout, so the
		// keyboard opens over a drawn screen. Returning false removes the idle handler.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
	        public boolean queueIdle() {
	        	showKeyboard();           
	            return false;
	        }
	    });
	}
	
	/**
	 * 显示软键盘
	 */
	private void showKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(sv_myview, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 开始发送短信倒计时 */
	public void startCutdown() {
		btn_cpr_getcode.setEnabled(false);
		btn_cpr_getcode.setText("10");
		// The handler is created here on the UI thread, so the messages CountThread posts are
		// handled there and may change the button.
		handler = new MyHandler();
		countThread = new CountThread();
		countThread.start();
	}

	@Override
	protected void onDestroy() {
		if (countThread != null) {
			// Interrupting wakes the thread's sleep with InterruptedException, and run then
			// returns without posting more messages.
			countThread.interrupt();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Any title bar event closes the screen.
		finish();

	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击发送验证码按钮事件
			case R.id.btn_cpr_getcode:
				// btnstate为true，按钮为获取验证码按钮
				if (btnstate) {
					// 判断是否为正确的手机号码
					if (Common.isPhoneNumberValid(edit_cpr_number.getText().toString())) {
						// The number is stored now so that verification later uses the number the
						// code was sent to, even if the field is edited afterwards.
						tel = edit_cpr_number.getText().toString();
						// 启动获取验证码异步任务
						new GetCheckCodeTask().execute((Void) null);
						// 开始倒时
						startCutdown();
					}
					// 如果号码格式不为正确的手机号码，则给出提示
					else {
						Common.createCustomToast(RegistCellPhoneActivity.this, "请输入正确格式的手机号码！");
					}
				}
				break;
			case R.id.btn_nextstep:
				// tel is still empty if no code was requested, so in that case this check shows
				// the invalid-number toast.
				if (Common.isPhoneNumberValid(tel)) {
					code = edit_cpr_checkcode.getText().toString();
					// 启动快速注册手机号验证异步任务
					new CheckTask().execute((Void) null);
				}
				else {
					Common.createCustomToast(RegistCellPhoneActivity.this, "请输入正确格式的手机号码！");
				}
				break;
			}
		}
	}

	/** 设置验证码倒计时消息 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			// Values of 0 and above are the seconds left. -1 marks the end, which enables the
			// button again and resets the counter for the next request.
			if (msg.arg1 >= 0) {
				btn_cpr_getcode.setText(msg.arg1 + "");
			} else {
				btn_cpr_getcode.setEnabled(true);
				btn_cpr_getcode.setOnClickListener(new ClickListener());
				btn_cpr_getcode.setText("获取激活码");
				cutdowntime = 10;
			}
			super.handleMessage(msg);
		}
	}

	/** 启动验证码发送倒计时 */
	private class CountThread extends Thread {
		public void run() {
			// Example: starting at 10, it sleeps one second before each step and posts 9, 8, and
			// so on down to 0, then posts -1 after the loop. The button shows 10 down to 0 over
			// about ten seconds.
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

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics agent records each time this screen is shown.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 获取验证码异步访问类
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task as cancelled, so a request that has not
			// started is skipped and a late result is ignored.
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String mResult = null;
			if (!isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("tel", tel);
					pairs.put("type", "1");
					// On any exception the result stays null, and the exception is kept for
					// onPostExecute to report.
					mResult = HttpResult.getString("ac.ashx", pairs);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancel)
				return;
			// Skips UI updates once the activity is closing.
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (!Common.isNullOrEmpty(result)) {
				// The response is read by its result field: -1 sends the user to login, 1 confirms
				// the text was sent, and anything else shows the server's message text.
				if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(mContext);
				} else if ("1".equals(Common.getRegText(result, "result"))) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机！");
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			} else {
				// A null or empty result means the request failed, and the saved exception decides
				// which failure toast is shown.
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
	
	// 手机快速注册异步访问类
	private class CheckTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String mResult = null;
			if (!isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					// uid is sent empty, along with the stored number, the typed code and type 1.
					pairs.put("uid", "");
					pairs.put("tel", tel);
					pairs.put("code", code);
					pairs.put("type", "1");
					mResult = HttpResult.getString("vm.ashx", pairs);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return mResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancel)
				return;
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (!Common.isNullOrEmpty(result)) {
				if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(mContext);
				} else if ("1".equals(Common.getRegText(result, "result"))) {
					Common.createCustomToast(mContext, "验证成功！");
					Intent intent = new Intent();
					intent.setClass(RegistCellPhoneActivity.this, RegisterEndActivity.class);
					intent.putExtra("tel", tel);
					startActivity(intent);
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
}
