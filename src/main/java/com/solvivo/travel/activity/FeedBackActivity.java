/*
 * Collects feedback text with an optional contact name, phone and email, checks it, and sends it
 * to the server. Tapping the header's right icon runs dealFeed, which copies the inputs into
 * fields that FeedbacTask reads on its background thread. The task shows a cancellable loading
 * dialog, posts the fields with messagename "sh", and on a result of "1" thanks the user and
 * closes; otherwise it shows the server message or a generic failure toast.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	private EditText feedback, et_email, et_phone, et_lnkman;
	private String content, lnkman, email, phone;
	private ImageView img_right1;
	/**
	 * Set to this in onCreate; the task uses it for the loading dialog and toasts.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.feedback, LAYOUT_TYPE_HEADER);
		setHeaderBarIcon("游天下客服", R.drawable.bg_btn_send, 0);
		setHeaderLeftText("");
		mContext=this;
		feedback = (EditText) findViewById(R.id.feedback);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_lnkman = (EditText) findViewById(R.id.et_lnkman);
		img_right1 = (ImageView) findViewById(R.id.img_right1);
		Common.hideSoftKeyBoard(this);
		img_right1.setOnClickListener(onclicklistener);
	}
	View.OnClickListener onclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dealFeed();
		}
	};
	/**
	 * Checks run in order and stop at the first failure: phone and email are checked only when
	 * non-empty, content is required, and content is rejected when Common.charCount exceeds 1000.
	 * A new task is created for each send because an AsyncTask can run only once.
	 */
	private void dealFeed() {
		content = feedback.getText().toString();
		email = et_email.getText().toString();
		phone = et_phone.getText().toString();
		lnkman = et_lnkman.getText().toString();
		if (!Common.isNullOrEmpty(phone) && !Common.isPhoneNumberValid(phone)) {
			Common.createCustomToast(this, "手机号格式错误！");
		} else if (!Common.isNullOrEmpty(email) && !Common.isEmailValid(email)) {
			Common.createCustomToast(this, "Email格式错误！");
		} else if (Common.isNullOrEmpty(content)) {
			Common.createCustomToast(this, "请输入反馈内容！");
		} else if (Common.charCount(content)>1000) {
			Common.createCustomToast(this, "內容不能多于500字！");
		} else {
			FeedbacTask task = new FeedbacTask();
			task.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes directly and consumes the event; repeated key events go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics agent sees when this screen is
		// resumed and paused.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class FeedbacTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog closes the loading view and calls onCancelled, which sets
			// isCancel so a late result is ignored.
			Common.showLoading(mContext, "发送中，请稍候...",
					new DialogInterface.OnCancelListener() {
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
				// phone, lnkman, email and content come from the last dealFeed call on the UI
				// thread.
				HashMap<String, String> maphp = new HashMap<String, String>();
				maphp.put("tel", phone);
				maphp.put("lnkman", lnkman);
				maphp.put("mail", email);
				maphp.put("content", content);
				maphp.put("messagename", "sh");
				result = HttpApi.getString(maphp);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		/**
		 * Set by onCancelled; makes onPostExecute skip all UI work.
		 */
		private boolean isCancel;
		@Override
		protected void onPostExecute(String result) {
			// When cancelled, the loading view has already been closed by the dialog's cancel
			// listener.
			if(isCancel||isFinishing())return;
			Common.cancelLoading();
			if (result != null) {
				// Reads the "result" value out of the raw response text; "1" means the feedback
				// was accepted.
				String state=Common.getRegText(result, "result");
				if ("1".equals(state)) {
				     Common.createCustomToast(mContext, "发送成功，感谢您对游天下手机客戶端的支持！");
					finish();
				}else{
				    Common.createCustomToast(mContext,  Common.getRegText(result, "message"));
				}
			} else {
			     Common.createCustomToast(mContext, "发送失败，请重试");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel=true;
		}
	}
}
