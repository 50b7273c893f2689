/*
 * Completes a registration by collecting a password and an email, validating them, and posting
 * them with the phone number passed in the intent. RegisterTask does the network call in the
 * background and shows a cancellable loading dialog. A result whose code is not "0" is stored on
 * the application object and in shared preferences, and the screen then closes. A "0" result shows
 * the server's message, and a null result shows a reason derived from the caught exception. Back
 * and view clicks return to RegisterTabActivity, passing on from.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.activity.RegisterTabActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.entity.Member;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterEndActivity extends BaseActivity {
	private EditText et_pwd;
	private EditText et_mail;
	private Button btn_confirm;

	String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.register_end, LAYOUT_TYPE_HEADER);
		setHeaderBar("完成注册");
		initViews();
		initDatas();
		getMainLooper();
		// show the keyboard once the UI thread becomes idle
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				showKeyboard();
				return false;
			}
		});
		btn_confirm.setOnClickListener(new clickListener());
	}

	private void initDatas() {
		// tel becomes the "tel" field of the request; it is null if the extra is absent.
		tel = getIntent().getStringExtra("tel");
		from = getIntent().getStringExtra("from");
	}

	private void initViews() {
		ll_register_end = (LinearLayout) this.findViewById(R.id.ll_register_end);
		et_pwd = (EditText) this.findViewById(R.id.et_pwd);
		et_mail = (EditText) this.findViewById(R.id.et_mail);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
	}

	private LinearLayout ll_register_end;
	private String tel;

	/**
	 * Toggles the soft input and then requests it against the container layout rather than a
	 * specific field.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(ll_register_end, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityAnimaUtils.startActivity(new Intent(this, RegisterTabActivity.class).putExtra("from", from), this);
	}

	@Override
	public void onClick(View v) {
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		ActivityAnimaUtils.startActivity(new Intent(this, RegisterTabActivity.class).putExtra("from", from), this);
		finish();
	}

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

	/**
	 * Only the first map in params is used.
	 */
	private class RegisterTask extends AsyncTask<HashMap<String, String>, Void, Member> {

		/**
		 * Kept so onPostExecute can explain why the result is null.
		 */
		private Exception mException;
		/**
		 * Set in onCancelled and checked both before the request and before any UI update.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(RegisterEndActivity.this);
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Calling onCancelled directly sets isCancel, so a result that arrives later
					// is ignored.
					onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(HashMap<String, String>... params) {
			Member memberBean = null;
			if (isCancel) {
				return memberBean;
			}
			// Adds a fixed message-name field to the caller's map before posting it.
			params[0].put("messagename", "yr");
			try {
				memberBean = HttpApi.postBeanByPullXml(params[0], Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return memberBean;
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// On cancel the loading dialog was already dismissed by its cancel listener, so this
			// only skips updates to a closing or cancelled screen.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Any code other than "0", including a null code, counts as success.
				if (!"0".equals(result.result)) {
					mApp.setUserInfo(result);
					ShareUtils shareUtils = new ShareUtils(mContext);
					shareUtils.setShareForEntry("user_info", result);
					HashMap<String, String> userHashMap = new HashMap<String, String>();
					// Remembers the registered phone number under "user_name".
					userHashMap.put("user_name", result.tel);
					shareUtils.setShareForMap("user_name", userHashMap);
					Common.createCustomToast(mContext, "注册成功！");
					finish();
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

	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String pwd = et_pwd.getText().toString();
			String mail = et_mail.getText().toString();
			// Checks run in order (empty password, password rule, empty email, email format), and
			// the first failure stops the submit.
			if (Common.validateDataIsNull(et_pwd, "密码不能为空", pwd, RegisterEndActivity.this)) {
				et_pwd.requestFocus();
			} else if (!Common.isLegalPassword(pwd)) {
				Common.createCustomToast(mContext, "密码由5-18位的数字,字母组成");
			} else if (Common.validateDataIsNull(et_mail, "eamil不能为空", mail, RegisterEndActivity.this)) {
				et_mail.requestFocus();
			} else if (!Common.isEmailValid(et_mail.getText().toString())) {
				et_mail.requestFocus();
				Common.createCustomToast(mContext, "email格式不对！");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				// The request carries telcheck "1" together with the phone number, email and
				// password.
				map.put("telcheck", "1");

				map.put("tel", tel);
				map.put("mail", mail);
				map.put("pw", pwd);

				new RegisterTask().execute(map);
			}
		}
	}
}
