/*
 * Registers a new account by email: the form's four fields are checked in order on the register
 * button, and the first failure shows a message and stops. The listener builds a parameter map,
 * and LoginTask sends it in the background behind a cancellable loading dialog, then parses the
 * XML reply into a Member. On success the member is copied into static TravelApplication fields
 * and shared preferences, the screen closes and NotificationService starts. Both the title bar and
 * the back key lead to RegisterChoiceActivity.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

public class RegisterMailActivity extends BaseActivity {

	EditText firstName;
	EditText lastName;
	EditText email;
	EditText passWord;
	Button registButton;
	Context mContext;
	/**
	 * Holds the email text exactly as typed, untrimmed, and it is sent as the "mail" parameter.
	 */
	String uid;
	TextView linkTextView;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.regist);
		setTitleBar(1, "返回", "注册", "false");

		mContext = this;
		linkTextView = (TextView) findViewById(R.id.tv_link);
		firstName = (EditText) findViewById(R.id.ed_firstName);
		lastName = (EditText) findViewById(R.id.ed_lastName);
		email = (EditText) findViewById(R.id.ed_email);
		passWord = (EditText) findViewById(R.id.ed_passWord);
		registButton = (Button) findViewById(R.id.btn_regist);
		registButton.setOnClickListener(new RegistClickListener());

		// The span covers the whole label, from index 0 to its length, so every character of the
		// label is part of the link.
		String linkName = "服务协议";
		SpannableString ss = new SpannableString(linkName);
		ss.setSpan(new URLSpan("http://www.lodging.example/service_agreement"), 0,
				linkName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		linkTextView.setText(ss);
		// Without LinkMovementMethod the URLSpan is drawn but taps on it do nothing.
		linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

	};

	/**
	 * Every title bar position has the same effect: open the registration choice screen and close
	 * this one.
	 */
	@Override
	protected void handlerTitleBarEvent(int position) {
		ActivityAnimaUtils.startActivity(new Intent(RegisterMailActivity.this,
				RegisterChoiceActivity.class), RegisterMailActivity.this);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityAnimaUtils.startActivity(new Intent(RegisterMailActivity.this,
				RegisterChoiceActivity.class), RegisterMailActivity.this);
	}

	protected void onResume() {
		super.onResume();
		Analytics.showPageView("注册");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * A true result from validateDataIsNull means the field was rejected, so submission stops
	 * there; the email format check runs only after the email is known to be non-empty.
	 */
	private class RegistClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (Common.validateDataIsNull(firstName, "姓不能为空",
					firstName.getText().toString(), RegisterMailActivity.this))
				return;

			if (Common.validateDataIsNull(lastName, "名不能为空",
					lastName.getText().toString(), RegisterMailActivity.this))
				return;

			if (Common.validateDataIsNull(email, "email不能为空",
					email.getText().toString(), RegisterMailActivity.this))
				return;

			if (!Common.isEmailValid(email.getText().toString())) {
				email.requestFocus();
				Common.createCustomToast(mContext, "email格式不对！");
				return;
			}

			if (Common.validateDataIsNull(passWord, "密码不能为空", passWord
					.getText().toString(), RegisterMailActivity.this))
				return;

			if (!Common.isLegalPassword(passWord.getText().toString())) {
				Common.createCustomToast(mContext, "密码由5-18位的数字,字母组成");
				return;
			}

			// Unlike the three other values, the email is not trimmed before it is sent.
			uid = email.getText().toString();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fn", firstName.getText().toString().trim());
			params.put("ln", lastName.getText().toString().trim());
			params.put("mail", uid);
			params.put("pw", passWord.getText().toString().trim());

			new LoginTask().execute(params);
		}
	}

	/**
	 * isCancel is set only by onCancelled and is checked both before the request starts and before
	 * any result is shown, so a cancelled registration shows nothing.
	 */
	private class LoginTask extends AsyncTask<HashMap<String, String>, Void, Member> {

		private boolean isCancel;
		private Exception mException;

		@Override
		protected void onPreExecute() {

			Common.hideSoftKeyBoard(RegisterMailActivity.this);
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog goes through onCancelled, which calls
							// cancel(true) on the task and marks it cancelled.
							Common.cancelLoading();
							LoginTask.this.onCancelled();
						}
					});
		};

		@Override
		protected Member doInBackground(HashMap<String, String>... params) {
			if (isCancel)
				return null;

			Member member = null;

			HashMap<String, Object> body = new HashMap<String, Object>();
			// Removing "pw" from the parameter map keeps the password out of the query string: the
			// URL is built from fn, ln and mail only, and the password travels in the POST body.
			body.put("pw", params[0].remove("pw"));
			String url = NetManager.buildUrl("yr.ashx", params[0]);
			try {
				InputStream is = NetManager.uploadPostFileStream(url, body);
				// Any network or parse exception leaves member null and is kept in mException for
				// onPostExecute to report.
				member = DataUtils.getBeanByPullXml(is, "reg", Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}

			return member;
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);

			if (isCancel || RegisterMailActivity.this.isFinishing()) {
				return;
			}

			Common.cancelLoading();
			if (result != null) {
				// A result of "0" means the server refused the registration, and its message is
				// shown; any other value is taken as the new user id.
				if (!"0".equals(result.result)) {
					TravelApplication.UID = result.result;
					TravelApplication.PRE_EAMIL = result.mail;
					TravelApplication.member = result;
					TravelApplication.VERIFYCODE = result.verify;

					ShareUtils share = new ShareUtils(mContext);
					// The whole member is stored under "user_info" and the email alone under
					// "user_name", for later reads through ShareUtils.
					share.setShareForEntry("user_info", result);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_name", result.mail);
					share.setShareForMap("user_name", map);

					Common.createCustomToast(mContext, "注册成功！");
					RegisterMailActivity.this.finish();

					Intent intent = new Intent(mContext,
							NotificationService.class);
					startService(intent);
				} else {

					Common.createCustomToast(mContext, result.message);
				}
			} else {

				// A null result means the request or parsing failed; mException stays null when no
				// exception was thrown.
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

}
