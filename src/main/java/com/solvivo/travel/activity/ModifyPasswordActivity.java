/*
 * Changes the logged-in user's password. The confirm button runs its checks in order and starts
 * CheckPassWordTask only when all of them pass and no request is already in flight. The task shows
 * a loading dialog, posts the form, then reads "result" and "message" from the reply with
 * Common.getRegText and shows a toast. The state flag is set before execute and cleared in
 * onPostExecute, so taps during a request do nothing.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * 修改密码：本地校验后把 uid、旧密码、新密码发给服务器（UpdatePassword）
 */
public class ModifyPasswordActivity extends BaseActivity
{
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.modify_password, LAYOUT_TYPE_HEADER);
		setHeaderBar("修改密码");
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_newword1 = (EditText) findViewById(R.id.et_newword1);
		et_newword2 = (EditText) findViewById(R.id.et_newword2);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// This activity handles the button in its own onClick.
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 依次校验，只提示第一个不通过的
			if (Common.isNullOrEmpty(et_old_password.getText().toString())) {
				Common.createCustomToast(mContext, "请输入旧密码!");
			} else if (Common.isNullOrEmpty(et_newword1.getText().toString())) {
				Common.createCustomToast(mContext, "请输入新密码!");
			} else if (!Common.isLegalPassword(et_newword1.getText().toString())) {
				Common.createCustomToast(mContext, "密码由5-18位的数字,字母组成");
			} else if (Common.isNullOrEmpty(et_newword2.getText().toString())) {
				Common.createCustomToast(mContext, "请输入确认密码!");
			} else if (!et_newword1.getText().toString().equals(et_newword2.getText().toString())) {
				Common.createCustomToast(mContext, "两次密码不一致!");
			} else if (!state) {
				state = true;
				new CheckPassWordTask().execute();
			}
			break;
		}
		// Called after the switch so the base class can handle its header views.
		super.onClick(v);
	}

	// 修改密码
	private class CheckPassWordTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "处理中...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only dismisses the dialog; the task keeps running, so
					// onPostExecute still toasts and clears state.
					Common.cancelLoading();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			HashMap<String, String> tempParams = new HashMap<String, String>();
			// Sends an empty uid when no user info is stored.
			tempParams.put("uid", mApp.getUserInfo() == null ? "" : mApp.getUserInfo().result);
			tempParams.put("oldpassword", et_old_password.getText().toString());
			tempParams.put("newpassword", et_newword1.getText().toString());
			tempParams.put("messagename", "UpdatePassword");
			try {
				// Stays null on any exception, which onPostExecute reports as a network error.
				result = HttpApi.postString(tempParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Common.cancelLoading();
			if (!Common.isNullOrEmpty(result)) {
				// 仅 result 为 "1" 算成功，否则显示服务器的 message
				if ("1".equals(Common.getRegText(result, "result"))) {
					Common.createCustomToast(mContext, "修改成功!");
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			} else {
				Common.createCustomToast(mContext, "网络异常，请稍后重新尝试!");
			}
			// Cleared on every outcome so the user can try again.
			state = false;
		}
	}
}
