/*
 * Verifies the user's phone number in two server calls. GetCheckCodeTask asks the server
 * (messagename "ac") to send a code to the entered number. CheckTask then submits the uid, that
 * number and the typed code (messagename "vm"). The uid is taken from the logged-in user's info
 * when the screen is created. Both tasks show a cancellable loading dialog and show the server's
 * message or a failure reason otherwise. On success the user is marked phone-verified, stored
 * under "user_info", and RESULT_OK is returned to the caller.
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
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 手机验证页面 
 *
 */
public class PhoneCheckActivity extends BaseActivity{
	private EditText edit_phonecheck_number,edit_phonecheck_checkcode;
	private Button btn_phonecheck_getcode,btn_phonecheck_confirmation;
	private String uid;
	private String code;
	private String tel;
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		setView(R.layout.phone_check, LAYOUT_TYPE_HEADER);
		setHeaderBar("手机验证");
		edit_phonecheck_number=(EditText) findViewById(R.id.edit_phonecheck_number);
		btn_phonecheck_getcode=(Button) findViewById(R.id.btn_phonecheck_getcode);
		btn_phonecheck_confirmation=(Button) findViewById(R.id.btn_phonecheck_confirmation);
		edit_phonecheck_checkcode=(EditText) findViewById(R.id.edit_phonecheck_checkcode);
		
		uid=mApp.getUserInfo().result;
		btn_phonecheck_getcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击获取并验证手机格式
				if(!Common.isPhoneNumberValid(edit_phonecheck_number.getText().toString())){
					Common.createCustomToast(PhoneCheckActivity.this, "请输入正确格式的手机号码！");
				}else{
					// tel is captured here, so confirmation later sends the number the code was
					// requested for, not whatever the field holds at confirmation time.
					tel=edit_phonecheck_number.getText().toString();
					// state blocks a second code request while one is running; it is cleared when
					// a task finishes or its dialog is cancelled.
					if(state)return;
					state = true;
					new GetCheckCodeTask().execute();
				}
			}
		});
		btn_phonecheck_confirmation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击获取并验证手机格式
				if(!Common.isPhoneNumberValid(edit_phonecheck_number.getText().toString())){
					Common.createCustomToast(mContext, "请输入正确格式的手机号码！");
				}else if(Common.isNullOrEmpty(edit_phonecheck_checkcode.getText().toString())){
					Common.createCustomToast(mContext, "请输入您获得的验证码！");
				}else{
					code=edit_phonecheck_checkcode.getText().toString();
					new CheckTask().execute();
				}
			}
		});
	}
	/**
	 * Returns the raw reply text, or null after an exception, which is kept in mException so the
	 * failure toast can give a reason.
	 */
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String>{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// A cancelled AsyncTask does not reach onPostExecute, so state is reset here
					// or further code requests would stay blocked.
					cancel(true);
					state = false;
				}
			});
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("tel", tel);
				map.put("uid",uid);
				map.put("messagename", "ac");
				result = HttpApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Common.cancelLoading();
			if(!Common.isNullOrEmpty(result)){
				// Fields are pulled out of the reply text with Common.getRegText; a result of "1"
				// means the code was sent.
				if(("1").equals(Common.getRegText(result, "result"))){
					Common.createCustomToast(mContext,"验证码已经发送到您的手机！");
				}else{
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			}else{
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
			state = false;
		}
	}
	
	/**
	 * Shared by both tasks, but only the code-request button checks it.
	 */
	private boolean state = false;
	private class CheckTask extends AsyncTask<Void, Void, String>{
		private Exception mException;
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					cancel(true);
					state = false;
				}
			});
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("tel", tel);
				map.put("code", code);
				map.put("messagename", "vm");
				result = HttpApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Common.cancelLoading();
			if(!Common.isNullOrEmpty(result)){
				if(("1").equals(Common.getRegText(result, "result"))){
					Common.createCustomToast(mContext, "验证成功！");
					//更改当前用户信息
					Member user = mApp.getUserInfo();
					user.telephonecheck="1";
					user.tel=tel;
					new ShareUtils(mContext).setShareForEntry("user_info", user);
					// setResult is called before finish so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}else{
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			}else{
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
			state = false;
		}
	}

}
