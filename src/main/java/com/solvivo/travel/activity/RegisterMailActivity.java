/*
 * Registers a new account by email. The form is checked field by field, and a valid form is sent
 * in the background as a "yr" message with the names, address, password, device MAC, IP and stored
 * location. A cancellable loading dialog covers the request. On success the returned member and
 * its mail are saved through ShareUtils and the screen closes; otherwise the server message or a
 * network error is shown as a toast.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 邮件注册模块
 */
public class RegisterMailActivity extends BaseActivity {
	EditText firstName;
	EditText lastName;
	EditText email;
	EditText passWord;
	Button registButton;

	String uid;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_regist_email, LAYOUT_TYPE_NORMAL);
		mContext = this;
		firstName = (EditText) findViewById(R.id.ed_firstName);
		lastName = (EditText) findViewById(R.id.ed_lastName);
		email = (EditText) findViewById(R.id.ed_email);
		passWord = (EditText) findViewById(R.id.ed_passWord);
		registButton = (Button) findViewById(R.id.btn_regist);
		registButton.setOnClickListener(new RegistClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class RegistClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in form order and stop at the first failure, so only one error shows at a
			// time. The email format and password rule are only checked after their emptiness
			// checks pass.
			if (Common.validateDataIsNull(firstName, "姓不能为空", firstName.getText().toString(), RegisterMailActivity.this))
				return;
			if (Common.validateDataIsNull(lastName, "名不能为空", lastName.getText().toString(), RegisterMailActivity.this))
				return;
			if (Common.validateDataIsNull(email, "email不能为空", email.getText().toString(), RegisterMailActivity.this))
				return;
			if (!Common.isEmailValid(email.getText().toString())) {
				email.requestFocus();
				Common.createCustomToast(mContext, "email格式不对！");
				return;
			}
			if (Common.validateDataIsNull(passWord, "密码不能为空", passWord.getText().toString(), RegisterMailActivity.this))
				return;
			if (!Common.isLegalPassword(passWord.getText().toString())) {
				Common.createCustomToast(mContext, "密码由5-18位的数字,字母组成");
				return;
			}

			// The mail address is sent as typed, while the names and the password are trimmed.
			uid = email.getText().toString();
			HashMap<String, String> paramsHashMap = new HashMap<String, String>();

			paramsHashMap.put("fn", firstName.getText().toString().trim());
			paramsHashMap.put("ln", lastName.getText().toString().trim());
			paramsHashMap.put("mail", uid);
			paramsHashMap.put("pw", passWord.getText().toString().trim());
			paramsHashMap.put("mac", Apn.getMac());
			paramsHashMap.put("ip", NetUtils.getIpAddress());
			paramsHashMap.put("jing", UtilsVar.LOCATION_X);
			paramsHashMap.put("wei", UtilsVar.LOCATION_Y);
			new LoginTask().execute(paramsHashMap);
		}
	}

	/**
	 * 执行注册的异步加载
	 */
	private class LoginTask extends AsyncTask<HashMap<String, String>, Void, Member> {
		/**
		 * Set by onCancelled; once true, doInBackground skips the request and onPostExecute
		 * ignores the result.
		 */
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(RegisterMailActivity.this);
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Dismissing the loading dialog marks the task as cancelled through
					// onCancelled.
					LoginTask.this.onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(HashMap<String, String>... params) {
			if (isCancel) {
				return null;
			}
			// Adds the message name to the same map the click handler built, just before posting
			// it.
			params[0].put("messagename", "yr");
			Member member = null;
			try {
				// Any exception is printed and leaves member null, which onPostExecute reports as
				// a network failure.
				member = HttpApi.postBeanByPullXml(params[0], Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return member;
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			if (!isCancel) {
				if (RegisterMailActivity.this.isFinishing()) return;
				Common.cancelLoading();

				if (result != null) {
					// A result code of "0" means the server rejected the registration, and its
					// message is shown; any other code counts as success.
					if (!"0".equals(result.result)) {
						ShareUtils share = new ShareUtils(mContext);
						share.setShareForEntry("user_info", result);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_name", result.mail);
						share.setShareForMap("user_name", map);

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
}
