/*
 * Runs a two-step phone check for the user in TravelApplication.UID: one button asks the server to
 * send a code to the typed number, and the other submits the typed code for that number. The
 * shared state flag lets only one of the two requests run at a time, and each task sets it back to
 * false when it finishes or is cancelled. Both tasks post form fields through HttpResult.getString
 * and branch on the reply's result field: "-1" opens login, "1" is success, and anything else
 * shows the reply's message. A successful check updates and stores the cached member, then closes
 * the screen with RESULT_OK.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 手机验证Activity
 */
public class PhoneCheckActivity extends BaseActivity {
	private EditText edit_phonecheck_number;
	private Button btn_phonecheck_getcode;
	private Button btn_phonecheck_confirmation;
	private EditText edit_phonecheck_checkcode;
	private String uid; // 用户Id
	private String tel; // 手机号
	private String code; // 验证码
	Context mContext;
	/**
	 * True while a get-code or check request is running; clicks on either button do nothing until
	 * that task's onPostExecute or onCancelled clears it.
	 */
	private boolean state = false;
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		setView(R.layout.phone_check);
		setTitleBar(1, "返回", "电话号码验证", "false");
		mContext = this;
		edit_phonecheck_number = (EditText) findViewById(R.id.edit_phonecheck_number);
		btn_phonecheck_getcode = (Button) findViewById(R.id.btn_phonecheck_getcode);
		btn_phonecheck_confirmation = (Button) findViewById(R.id.btn_phonecheck_confirmation);
		edit_phonecheck_checkcode = (EditText) findViewById(R.id.edit_phonecheck_checkcode);
		uid = TravelApplication.UID;
		// 获取验证码按钮监听
		btn_phonecheck_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tel is stored only here, after the number passes Common.isPhoneNumberValid, so
				// the check step sends the number that last requested a code, even if the field
				// was edited since.
				if (Common.isPhoneNumberValid(edit_phonecheck_number.getText().toString())) {
					tel = edit_phonecheck_number.getText().toString();
					// A valid number clicked while a request runs is still copied into tel, but no
					// new task starts.
					if (!state) {
						state = true;
						new GetCheckCodeTask().execute(null);
					}
				} else {
					Common.createCustomToast(PhoneCheckActivity.this, "请输入正确格式的手机号码！");
				}
			}
		});
		// 点击"确认"按钮
		btn_phonecheck_confirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is claimed before the input test and released again on empty input, so
				// an empty code shows the toast without blocking later clicks.
				if (!state) {
					state = true;
					if (!Common.isNullOrEmpty(edit_phonecheck_checkcode.getText().toString())) {
						code = edit_phonecheck_checkcode.getText().toString();
						new CheckTask().execute(null);
					} else {
						Common.createCustomToast(mContext, "请输入您获得的验证码！");
						state = false;
					}
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		finish();
	}

	/**
	 * 验证任务
	 */
	private class CheckTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog closes it and calls this task's onCancelled directly,
			// which cancels the request and marks the task cancelled.
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String message = null;
			HashMap<String, String> param;
			// isCancel is read only once, before the request; a cancel during the HTTP call is
			// handled by onPostExecute's early return instead.
			if (!isCancel) {
				try {
					param = new HashMap<String, String>();
					param.put("uid", uid);
					param.put("tel", tel);
					param.put("code", code);
					message = HttpResult.getString("vm.ashx", param);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			// After a cancel, onCancelled has already cleared state; when the activity is
			// finishing, the screen is left as it is.
			if (isCancel || isFinishing()) return;
			Common.cancelLoading();

			if (!Common.isNullOrEmpty(message)) {
				if ("-1".equals(Common.getRegText(message, "result"))) {
					Common.login(mContext);
				} else if ("1".equals(Common.getRegText(message, "result"))) {
					Common.createCustomToast(mContext, "验证成功！");
					// On success the shared member is updated in place with the verified number
					// and telephonecheck "1", written through ShareUtils under the "user_info"
					// entry, and the caller receives RESULT_OK.
					Member m = TravelApplication.member;
					m.telephonecheck = "1";
					m.tel = tel;
					TravelApplication.member = m;
					TravelApplication.isCheckPhone = true;
					new ShareUtils(mContext).setShareForEntry("user_info", m);
					PhoneCheckActivity.this.setResult(Activity.RESULT_OK);
					PhoneCheckActivity.this.finish();

				} else {
					Common.createCustomToast(mContext, Common.getRegText(message, "message"));
				}
			} else {
				// A null or empty reply lands here; mException holds the request failure when
				// there was one and stays null when the server simply returned nothing.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
			state = false;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// After cancel(true), AsyncTask calls onCancelled again once doInBackground returns,
			// so the isCancel guard lets only the first call clear state and keeps that later call
			// from releasing a flag a newer task has claimed.
			cancel(true);
			if (!isCancel) state = false;
			isCancel = true;
		}
	}

	/**
	 * 获取验证码任务
	 */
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
			String message = null;
			HashMap<String, String> param;
			if (!isCancel) {
				try {
					param = new HashMap<String, String>();
					param.put("tel", tel);
					param.put("uid", uid);
					// Asks the server to send a code to tel; unlike the check step, no code field
					// is sent.
					message = HttpResult.getString("ac.ashx", param);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			if (isCancel || isFinishing()) return;
			Common.cancelLoading();

			if (!Common.isNullOrEmpty(message)) {
				if ("-1".equals(Common.getRegText(message, "result"))) {
					Common.login(mContext);
				} else if ("1".equals(Common.getRegText(message, "result"))) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机！");
				} else {
					Common.createCustomToast(mContext, Common.getRegText(message, "message"));
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
			state = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Same guard as in CheckTask: only the first onCancelled call clears the shared flag.
			if (!isCancel) state = false;
			isCancel = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to Umeng analytics so session time is tracked for this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
