/*
 * Collects feedback text plus an optional phone, email and contact name, checks them, and posts
 * them to the server from a background task. onCreate binds the four input fields. The title-bar
 * handler either closes the screen or calls dealFeed, which copies the inputs into shared fields
 * and starts FeedbacTask only when every check passes. The task reads those fields off the UI
 * thread and shows a cancelable loading dialog while it runs. When it finishes, it acts on the
 * result code in the reply.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 反馈
 * 
 */
public class FeedBackActivity extends BaseActivity {
	
	Context mContext;
	EditText feedback;
	EditText et_email,et_phone,et_lnkman;
	/**
	 * Snapshot of the inputs taken by dealFeed. FeedbacTask reads these fields in the background,
	 * so they must be set before the task starts.
	 */
	String content,email,phone,lnkman;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.feedback);
		setTitleBar(1,"返回","游天下客服","发送");
		mContext = this;
		feedback = (EditText) findViewById(R.id.feedback);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_lnkman = (EditText) findViewById(R.id.et_lnkman);
		Common.hideSoftKeyBoard(this);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 closes the screen and mode 0 checks and sends; any other mode does nothing.
		if(1 == mode){
			finish();
		}else if(mode == 0){
			dealFeed();
		}
		
	}
	private void dealFeed() {
		content = feedback.getText().toString();
		email = et_email.getText().toString();
		phone = et_phone.getText().toString();
		lnkman = et_lnkman.getText().toString();
		// Checks run in this order and only the first failure is shown. Phone and email are
		// format-checked only when non-empty, so both may be left blank, while content is required
		// and length-limited. Blank phone and email with short non-empty content reach the else
		// branch and start the task.
		if(!Common.isNullOrEmpty(phone) && !Common.isPhoneNumberValid(phone))
			Common.createCustomToast(this, "手机号格式错误！");
		else if(!Common.isNullOrEmpty(email) && !Common.isEmailValid(email))
			Common.createCustomToast(this, "Email格式错误！");
		else if(Common.isNullOrEmpty(content))
			Common.createCustomToast(this, "请输入反馈内容！");
		else if(Common.charCount(content) > 1000)
			Common.createCustomToast(this, "內容不能多于500字！");
		else
			new FeedbacTask().execute(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Only the first back press (repeat count 0) finishes here; held-key repeats and all other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			isHandled = true;
		}else{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	
	private class FeedbacTask extends AsyncTask<Void,Void,String>{
		private Exception mException;
		/**
		 * Set by onCancelled so that a reply arriving after the user dismisses the loading dialog
		 * does not touch the UI.
		 */
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the loading dialog hides it and marks the task cancelled.
			Common.showLoading(mContext,"发送中，请稍候...",new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> params1 = new HashMap<String, String>();
				params1.put("tel", phone);
				params1.put("lnkman", lnkman);
				params1.put("mail", email);
				params1.put("content", content);
				// Any exception leaves result null, which onPostExecute reports as a send failure.
				result = HttpResult.getString("sh.ashx", params1);
				
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Skips all UI work once the task is cancelled or the activity is closing.
			if(isCancel || isFinishing())
				return;
			Common.cancelLoading();
			if(result != null){
				// The reply's result field decides the outcome: -1 asks the user to log in, 1
				// confirms and closes the screen, and anything else shows the reply's message
				// field.
				String result1 = Common.getRegText(result, "result");
				if("-1".equals(result1)){
					Common.login(mContext);
				} else if ("1".equals(result1)) {
					Common.createCustomToast(mContext, "发送成功，感谢您对游天下手机客户端的支持！");
					finish();
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			}else{
				Common.createCustomToast(mContext, "发送失败，请重试");
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel  = true;
		}
		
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
	
}
