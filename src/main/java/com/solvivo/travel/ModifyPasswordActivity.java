/*
 * Changes the logged-in user's password. The confirm button checks the three fields in order and
 * toasts the first problem it finds. When every check passes and no request is pending, it posts
 * the user id with the old and new password to UpdatePassword.ashx in the background behind a
 * progress dialog, then toasts the outcome. The state flag blocks duplicate submissions until the
 * response is handled.
 */
package com.solvivo.travel;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ModifyPasswordActivity extends BaseActivity {
	/** 旧密码 */
	private EditText et_old_password;
	/** 新密码 */
	private EditText et_newword1;
	/** 重复新密码 */
	private EditText et_newword2;
	/** 完成 */
	private Button btn_confirm;
	/** 是否发送请求 */
	private boolean state = false;
	private ProgressDialog dialog = null;
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.modify_password);

		setTitleBar(1, "返回", "修改密码", "false");
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_newword1 = (EditText) findViewById(R.id.et_newword1);
		et_newword2 = (EditText) findViewById(R.id.et_newword2);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failing check is reported; the length and character rule is
				// applied to the new password, and the confirmation only has to equal it.
				if (Common.isNullOrEmpty(et_old_password.getText().toString())) {
					toast("请输入旧密码!");
				} else if (Common.isNullOrEmpty(et_newword1.getText().toString())) {
					toast("请输入新密码!");
				} else if (!Common.isLegalPassword(et_newword1.getText().toString())) {
					toast("密码由5-18位的数字,字母组成");
				} else if (Common.isNullOrEmpty(et_newword2.getText().toString())) {
					toast("请输入确认密码!");
				} else if (!et_newword1.getText().toString().equals(
						et_newword2.getText().toString())) {
					toast("两次密码不一致!");
				} else if (!state) {
					state = true;
					new CheckPassWordTask().execute(new Void[] {});
				}
			}
		});
	}

	/**
	 * 弹出Toast
	 * 
	 * @param str
	 */
	private void toast(String str) {
		Toast.makeText(ModifyPasswordActivity.this, str, Toast.LENGTH_SHORT)
				.show();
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

	@Override
	protected void handlerTitleBarEvent(int mode) {
		finish();
	}

	// 修改密码
	class CheckPassWordTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Holds the raw response text, or null if the request threw.
			String url = null;
			HashMap<String, String> tempParams = new HashMap<String, String>();
			tempParams.put("uid", TravelApplication.UID);
			tempParams.put("oldpassword", et_old_password.getText().toString());
			tempParams.put("newpassword", et_newword1.getText().toString());

			try {
				url = HttpResult.getString("UpdatePassword.ashx", tempParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();
			UtilLog.e("url", result);
			// A null or empty response is reported as a network error. Otherwise a "result" field
			// of "1" means success, and any other value shows the server's "message" field.
			if (!Common.isNullOrEmpty(result)) {
				if ("1".equals(Common.getRegText(result, "result"))) {
					toast("修改成功!");
				} else {
					toast(Common.getRegText(result, "message"));
				}
			} else {
				toast("网络异常，请稍后重新尝试!");
			}

			// Clearing the flag only after the response is handled re-enables the confirm button
			// for another attempt.
			state = false;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Cancels any dialog left from an earlier request before creating a fresh one, which
			// is not yet showing and so takes the show() branch.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			dialog = new ProgressDialog(ModifyPasswordActivity.this);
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

}
