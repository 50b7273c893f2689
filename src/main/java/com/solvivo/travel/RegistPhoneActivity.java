/*
 * Runs phone-number sign-up in three network steps: request a verification code for the number,
 * check the entered code, then submit the number, code and password to create the account.
 * ClickListener validates the inputs and copies them into the tel, password and code fields, which
 * the background tasks read. CheckTask starts SubmitTask only when the reply's result is not "0".
 * SubmitTask stores the returned member in TravelApplication and in preferences. While a code
 * request is pending, a worker thread counts down from 30 seconds and posts each step to
 * MyHandler, which re-enables the code button at the end.
 */
package com.solvivo.travel;

import android.content.Context;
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
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.solvivo.util.entity.Prompt;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 手机免费注册
 * 
 */
public class RegistPhoneActivity extends BaseActivity {
	private TextView tv_regist_countdown;
	private EditText edit_cpr_number, edit_cpr_password, edit_cpr_checkcode;
	private Button btn_cpr_getcode, btn_nextstep;
	private CountThread countThread;
	/**
	 * Seconds left before the code button is re-enabled. CountThread decrements it and MyHandler
	 * sets it back to 30 when a countdown ends, so each new countdown starts from 30.
	 */
	private int cutdowntime = 30;
	/**
	 * Built by startCutdown on the UI thread, so the messages CountThread posts to it are handled
	 * on the UI thread, where the views can be touched.
	 */
	private Handler handler;
	/**
	 * Checked before a code request is sent; no code in this class sets it to false.
	 */
	private boolean btnstate = true;
	/**
	 * ClickListener fills these from the input fields just before a task starts, so the tasks read
	 * these values rather than the views.
	 */
	private String tel = "", password = "", code = "";
	private ScrollView sv_myview;
	/**
	 * Passed on to RegisterChoiceActivity when this screen is left. It is null if the starting
	 * intent had no "from" extra.
	 */
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.cellphoneregist);
		setTitleBar(1, "返回", "手机免费注册", "false");
		sv_myview = (ScrollView) findViewById(R.id.sv_myview);
		edit_cpr_number = (EditText) findViewById(R.id.edit_cpr_number);
		edit_cpr_password = (EditText) findViewById(R.id.edit_cpr_password);
		edit_cpr_checkcode = (EditText) findViewById(R.id.edit_cpr_checkcode);
		btn_cpr_getcode = (Button) findViewById(R.id.btn_cpr_getcode);
		btn_nextstep = (Button) findViewById(R.id.btn_nextstep);
		tv_regist_countdown = (TextView) findViewById(R.id.tv_regist_countdown);
		edit_cpr_number.requestFocus();
		from = getIntent().getStringExtra("from");
		btn_cpr_getcode.setOnClickListener(new ClickListener());
		btn_nextstep.setOnClickListener(new ClickListener());
		// Next step is enabled only while the code field holds text; deleting the last character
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
		// show the keyboard once the UI is idle
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				showKeyboard();
				// Returning false removes this idle handler, so the keyboard is forced open once,
				// not on every idle pass.
				return false;
			}
		});
	}

	private void showKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open even though the user did not tap a field to open it.
		imm.toggleSoftInput(0,
				InputMethodManager.SHOW_FORCED);
		imm.showSoftInput(sv_myview, 1);
	}

	/**
	 * Used by both buttons. Each branch checks the inputs in a fixed order and shows a toast for
	 * the first check that fails, so only input that passes every check starts a network task.
	 */
	class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cpr_getcode:
				if (btnstate) {
					if (Common.isNullOrEmpty(edit_cpr_number.getText().toString())) {
						Common.createCustomToast(RegistPhoneActivity.this, "请输手机号码！");
					} else if (Common.isPhoneNumberValid(edit_cpr_number.getText().toString())) {
						tel = edit_cpr_number.getText().toString();
						new GetCheckCodeTask().execute(null);
						// The countdown starts as soon as the request is queued, whatever the
						// request's outcome.
						startCutdown();
					} else {
						Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的手机号码！");
					}
				}
				break;
			// Checks run in this order: number present, password present, number format, password
			// format, code present. Only then does CheckTask verify the code, and SubmitTask
			// follows from it.
			case R.id.btn_nextstep:
				if (Common.isNullOrEmpty(edit_cpr_number.getText().toString())) {
					Common.createCustomToast(RegistPhoneActivity.this, "请输手机号码！");
				} else if (Common.isNullOrEmpty(edit_cpr_password.getText().toString())) {
					Common.createCustomToast(RegistPhoneActivity.this, "请输入密码，密码不能为空！");
				} else if (Common.isPhoneNumberValid(edit_cpr_number.getText().toString())) {
					tel = edit_cpr_number.getText().toString();
					if (Common.isLegalPassword(edit_cpr_password.getText().toString())) {
						password = edit_cpr_password.getText().toString();
						if (!Common.isNullOrEmpty(edit_cpr_checkcode.getText().toString())) {
							code = edit_cpr_checkcode.getText().toString();
							new CheckTask().execute();
						} else {
							Common.createCustomToast(RegistPhoneActivity.this, "请输入您收到的激活码！");
						}
					} else {
						Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的密码，密码由5-18位的数字,字母组成！");
					}
				} else {
					Common.createCustomToast(RegistPhoneActivity.this, "请输入正确格式的手机号码！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Disables the code button and starts a new handler and thread. Only MyHandler's final -1
	 * message re-enables the button.
	 */
	public void startCutdown() {
		btn_cpr_getcode.setEnabled(false);
		handler = new MyHandler();
		countThread = new CountThread();
		countThread.start();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes CountThread from its sleep and makes it return, so it stops posting
		// messages after the screen is destroyed.
		if (countThread != null) {
			countThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityAnimaUtils.startActivity(
				new Intent(RegistPhoneActivity.this, RegisterChoiceActivity.class).putExtra("from", from), this);
		finish();
	}

	/**
	 * The title-bar action, like the back key, returns to RegisterChoiceActivity with the same
	 * "from" extra and closes this screen.
	 */
	@Override
	protected void handlerTitleBarEvent(int mode) {
		ActivityAnimaUtils.startActivity(
				new Intent(RegistPhoneActivity.this, RegisterChoiceActivity.class).putExtra("from", from), this);
		finish();
	}

	/**
	 * Sleeps one second per step and posts the seconds left, for example 29, 28 and so on down to
	 * 0, then a final -1 to mark the end. An interrupt returns at once, without that final
	 * message.
	 */
	private class CountThread extends Thread {
		public void run() {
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

	/**
	 * An arg1 of 0 or more is shown as the seconds left. A -1 re-enables the button, clears the
	 * label and restores 30 for the next countdown.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 >= 0) {
				tv_regist_countdown.setText(msg.arg1 + "秒后重发");
			} else {
				btn_cpr_getcode.setEnabled(true);
				btn_cpr_getcode.setOnClickListener(new ClickListener());
				tv_regist_countdown.setText("");
				cutdowntime = 30;
			}
			super.handleMessage(msg);
		}
	}

	// 获取验证码
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set by onCancelled when the loading dialog is cancelled. Both doInBackground and
		 * onPostExecute check it, so a cancelled request shows no result.
		 */
		private boolean isCancel;
		private Exception mException;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Calling onCancelled marks the task as cancelled, and through cancel(true) it
					// also interrupts the background work.
					onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			if (isCancel)
				return null;
			String json = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("tel", tel);
				map.put("type", "1");
				// Any exception leaves json null and is kept in mException, so onPostExecute can
				// show the reason for the failure.
				json = HttpResult.getString("ac.ashx", map);
			} catch (Exception e) {
				mException = e;
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// Returns early if the task was cancelled or the screen is closing, so no toast
			// appears over a dismissed or finishing screen.
			if (isCancel || RegistPhoneActivity.this.isFinishing()) {
				return;
			}
			Common.cancelLoading();
			// The reply's "result" value decides what happens: "-1" calls Common.login, "1"
			// confirms the code was sent, and any other value shows the reply's "message". A null
			// or empty reply is treated as a failed request.
			if (!Common.isNullOrEmpty(result)) {
				if ("-1".equals(Common.getRegText(result, "result"))) {
					Common.login(mContext);
				} else if ("1".equals(Common.getRegText(result, "result"))) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机！");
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
			this.cancel(true);
			isCancel = true;
		}

	}

	private class CheckTask extends AsyncTask<Void, Void, Prompt> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {

			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected Prompt doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			Prompt singleMoreChatMessage = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", "");
				map.put("tel", tel);
				map.put("code", code);
				map.put("type", "1");
				String url = NetManager.buildUrl("vm.ashx", map);
				InputStream is = NetManager.handleGetRequest(url);
				// Parses the "validation" element of the reply into a Prompt. On any exception the
				// Prompt stays null and the exception is kept for the failure toast.
				singleMoreChatMessage = DataUtils.getBeanByPullXml(is, "validation", Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return singleMoreChatMessage;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// Any result other than "0" counts as a passed check and starts SubmitTask,
					// which shows its own loading dialog.
					if (!"0".equals(result.result)) {
						new SubmitTask().execute();
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					NotificationUtils.ToastReasonForFailure(mContext, mException);
				}
			}
		}

		Exception mException;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	private class SubmitTask extends AsyncTask<Void, Void, Member> {
		private boolean isCancel;

		@Override
		protected void onPreExecute() {

			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			Member singleMoreChatMessage = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", "");
				map.put("tel", tel);
				map.put("telcheck", "1");
				map.put("code", code);
				map.put("type", "1");
				// The password is sent in the POST body, while the number and code go into the URL
				// built from map.
				HashMap<String, Object> body = new HashMap<String, Object>();
				body.put("pw", password);
				String url = NetManager.buildUrl("yr.ashx", map);
				InputStream is = NetManager.uploadPostFileStream(url, body);
				singleMoreChatMessage = DataUtils.getBeanByPullXml(is, "reg", Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return singleMoreChatMessage;
		}

		Exception mException;

		@Override
		protected void onPostExecute(Member result) {
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// A result other than "0" is also stored as the user id, so the same field
					// marks both success and the uid.
					if (!"0".equals(result.result)) {
						TravelApplication.UID = result.result;
						TravelApplication.PRE_EAMIL = result.mail;
						TravelApplication.member = result;
						TravelApplication.VERIFYCODE = result.verify;
						ShareUtils share = new ShareUtils(mContext);
						// Saves the member under "user_info" and the phone number under
						// "user_name" through ShareUtils.
						share.setShareForEntry("user_info", result);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_name", result.tel);
						share.setShareForMap("user_name", map);
						Common.createCustomToast(mContext, "注册成功！");
						finish();
						// finish() only schedules the screen to close, so this context can still
						// start NotificationService afterwards.
						Intent intent = new Intent(mContext, NotificationService.class);
						startService(intent);
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					NotificationUtils.ToastReasonForFailure(mContext, mException);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Pause and resume are reported to the Umeng analytics agent so it can track sessions.
	 */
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

}
