/*
 * Asks the user for an email address, checks that it is not empty and is well formed, then sends
 * it with the user's uid in an UpdateUserName request on a background task. On success the email
 * is stored on the cached Member in memory and in the local ShareUtils store under "user_info",
 * and the screen closes with RESULT_OK. A "-1" reply sends the user to login; other replies show
 * the server message.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 完善邮箱号
 */
public class PerfectMailActivity extends BaseActivity {
	EditText et_mail;
	Button btn_sub;
	String mail;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.perfect_mail, LAYOUT_TYPE_HEADER);
		mContext = this;
		setHeaderBar("完善邮箱");
		ensureUI();
		registerListener();
	}
	
	private void ensureUI() {
		et_mail = (EditText) findViewById(R.id.et_mail);
		btn_sub = (Button) findViewById(R.id.btn_sub);
	}

	private void registerListener() {
		btn_sub.setOnClickListener(onClicker);
	}

	@Override
	public void onClick(View v) {
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		// Every view routed here closes the screen without saving.
		finish();
	}
	
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sub:
				mail = et_mail.getText().toString().trim().trim();
				// Empty input is checked first, then format; both failures keep focus on the field
				// and stop before any request.
				if (Common.validateDataIsNull(et_mail, "eamil不能为空", mail,
						PerfectMailActivity.this)) {
					et_mail.requestFocus();
					return;
				}else if (!Common.isEmailValid(mail)) {
					et_mail.requestFocus();
					Common.createCustomToast(mContext,"email格式不对！");
					return;
				}
				
				new MailTask().execute((Void)null);
				break;
			}

		}
	};
	
	private final class MailTask extends
	AsyncTask<Void, Void, Prompt> {
		private boolean isCancel=false;
		/**
		 * Kept so a failed request can show a reason through NotificationUtils when no Prompt
		 * comes back.
		 */
		private Exception mException;
		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt prompt=null;
			if(isCancel)
				return null;
			try {
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("uid", TravelApplication.getSelf().getUserInfo().result);
				paraMap.put("email", mail);
				paraMap.put("messagename", "UpdateUserName");
				prompt = HttpApi.getBeanByPullXml(
						paraMap, Prompt.class);

			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return prompt;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							// Cancelling the dialog cancels the task and closes the screen.
							MailTask.this.onCancelled();
							finish();
						}
					});
		}

		@Override
		protected void onPostExecute(Prompt result) {
			// A cancelled task or closing screen drops the reply without touching the loading
			// dialog.
			if(isCancel || isFinishing())
				return;
			Common.cancelLoading();
			if (result != null) {
				if ("-1".equals(result.result)) {
					Common.login(PerfectMailActivity.this);
				} else if ("1".equals(result.result)) {
					Member mem = TravelApplication.getSelf().getUserInfo();// 取得当前存在内存中的用户信息
					// Falls back to the copy saved under "user_info" when no user is held in
					// memory.
					if (mem == null)
						mem = new ShareUtils(PerfectMailActivity.this)
								.getEntryForShare("user_info", Member.class);

					mem.mail = mail;

					TravelApplication.getSelf().setUserInfo(mem);// 更新存在内存中的用户信息
					// Both memory and the saved copy are updated so later reads from either see
					// the new email.
					new ShareUtils(PerfectMailActivity.this).setShareForEntry(
							"user_info", mem);// 更新本地保存的用户信息

					setResult(RESULT_OK);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext,
						mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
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
}
