/*
 * Creates or edits an Alipay payout account for the logged-in user, then saves or deletes it on
 * the server. The intent extra "from" sets the mode: "1" fills the form from a passed
 * AccountListInfo, and "0" starts an empty form with no delete option. One shared click listener
 * handles back, save and delete. Save and delete each run a background task that posts a parameter
 * map through HttpApi; when the server answers result "1", the task returns code 100 and finishes.
 * Both the header back and the hardware Back key go through back(), which asks for confirmation
 * before discarding changes.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.AccountListInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * @function 新增支付宝账户页面
 * 
 */
public class AddZhiFuBaoAccountActivity extends BaseActivity {
	private TextView tv_back;
	private TextView tv_delete;
	private Button btn_right1;// 保存
	private EditText et_alipay_account, et_alipay_name;
	private CheckBox cb_account_set;
	/**
	 * userId is the user the form was opened for. from is the mode flag: "1" for editing an
	 * existing account, "0" for a new one.
	 */
	String userId, from;
	/**
	 * Replaced by the passed account only when from is "1". back() and SaveTask read its fields
	 * only in that mode.
	 */
	AccountListInfo accountListInfo = new AccountListInfo();// 获取list列表传过来的对象
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_zhifubao_account, LAYOUT_TYPE_HEADER);
		setHeaderBar("支付宝", "保存");
		// The user the form is filled for, so onResume can tell when a different user has logged in.
		userId = mApp.getUserInfo().result;
		from = getIntent().getStringExtra("from");
		if ("1".equals(from)) {
			accountListInfo = (AccountListInfo) getIntent().getSerializableExtra("AccountListInfo");
		}
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// If a different user logged in while this screen was in the background, the typed account
		// and name are wiped so they are not saved under the new user.
		if (!userId.equals(mApp.getUserInfo().result)){
			userId = mApp.getUserInfo().result;
			et_alipay_account.setText("");
			et_alipay_name.setText("");
			cb_account_set.setChecked(false);
		}
	}

	private void initData() {
		if ("1".equals(from)) {
			et_alipay_account.setText(accountListInfo.bankaccount);
			et_alipay_name.setText(accountListInfo.username);
			// When the account is the default ("1"), the delete action is hidden, so the default
			// account cannot be deleted from this screen.
			if ("1".equals(accountListInfo.defaultType)) {
				cb_account_set.setChecked(true);
				tv_delete.setVisibility(View.GONE);
			} else {
				cb_account_set.setChecked(false);
				tv_delete.setVisibility(View.VISIBLE);
			}
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_delete: // 删除支付宝账户
				deleteDialog();
				break;
			case R.id.tv_back: // 返回
				back();
				break;
			case R.id.btn_right1: // 保存
			// The account is checked before the name, so only the first empty field is reported.
			// Text is not trimmed, so spaces count as filled.
			if (TextUtils.isEmpty(et_alipay_account.getText())) {
				Toast.makeText(mContext, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_alipay_name.getText())) {
				Toast.makeText(mContext, "支付宝姓名不能为空", Toast.LENGTH_SHORT).show();
			}else {
				new SaveTask().execute();
			}
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(listener);
		btn_right1 = (Button) findViewById(R.id.btn_right1);
		btn_right1.setOnClickListener(listener);
		et_alipay_account = (EditText) findViewById(R.id.et_alipay_account);// 支付宝账号
		et_alipay_name = (EditText) findViewById(R.id.et_alipay_name);// 支付宝姓名
		cb_account_set = (CheckBox) findViewById(R.id.cb_account_set);// 复选框
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(listener);
		// Delete is shown for any mode other than "0", which includes the edit mode "1".
		if ("0".equals(from)) {
			tv_delete.setVisibility(View.GONE);
		} else {
			tv_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts, so holding Back does not stack confirm
		// dialogs. Back is consumed, so the system never finishes the activity on its own; other
		// keys keep their normal handling.
		if (event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void back() {
		// 此if语句表示 如果界面信息没有被改动过，直接返回上级界面，
		if ("1".equals(from) && accountListInfo.bankaccount.equals(et_alipay_account.getText().toString())
				&& accountListInfo.username.equals(et_alipay_name.getText().toString())) {
			String defaultType;
			if (cb_account_set.isChecked()) {
				defaultType = "1";
			} else {
				defaultType = "0";
			}
			if (defaultType.equals(accountListInfo.defaultType)) {
				finish();
			} else {
				unsavedDialog();// 界面信息被改动过，显示Dialog
			}
		} else if ("1".equals(from)) { // 此处表示是list页面传过来的支付宝信息页面
			unsavedDialog(); // 信息页面数据 如果与list传过来的数据一样则直接返回，不一样则显示dialog
		} else {
			// 此处表示新增的支付宝账号页面，如果改动了界面，就显示dialog，没有改动数据，就直接返回
			if ("0".equals(from) && !TextUtils.isEmpty(et_alipay_account.getText().toString())
					&& !TextUtils.isEmpty(et_alipay_name.getText().toString())) {
				unsavedDialog();
			} else {
				finish();
			}
		}
	}

	// 如果界面信息被改动了，就显示dialog
	private void unsavedDialog() {
		final float density = getResources().getDisplayMetrics().density;
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View dialog_delete = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) dialog_delete.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) dialog_delete.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) dialog_delete.findViewById(R.id.tv_delete_no);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dialog is the screen width minus 30dp; for example, 1080px at density 3 gives 1080 −
		// 90 = 990px.
		params.width = (int) (screenWidth - 30 * density);
		dialog.setContentView(dialog_delete, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming leaves without saving, using the slide-right transition.
				// overridePendingTransition is called right after finish so the animation applies
				// to this exit.
				AddZhiFuBaoAccountActivity.this.finish();
				AddZhiFuBaoAccountActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				dialog.dismiss();
			}
		});
		tv_delete_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	

	/** 删除dialog */
	private void deleteDialog() {
		final float density = getResources().getDisplayMetrics().density;
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		// Reuses the same dialog layout as unsavedDialog, with the confirm button relabelled as
		// delete.
		View dialog_delete = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) dialog_delete.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) dialog_delete.findViewById(R.id.tv_delete_yes);
		tv_delete_yes.setText("删除");
		TextView tv_delete_no = (TextView) dialog_delete.findViewById(R.id.tv_delete_no);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) (screenWidth - 30 * density);
		dialog.setContentView(dialog_delete, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		tv_delete_text.setText("确认删除？");
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the task shows the loading dialog in onPreExecute; this confirm dialog
				// is dismissed afterwards.
				new DeleteTask().execute();
				dialog.dismiss();
			}
		});
		tv_delete_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 删除的接口* */
	private class DeleteTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Set by onCancelled. It is checked before the request and again in onPostExecute, so
		 * cancelling the loading dialog drops any late result.
		 */
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Called directly from the dialog's cancel listener, which runs cancel(true)
					// and raises isCancel.
					onCancelled();
				}
			});
		}
		@Override
		protected ResultMessage doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			ResultMessage message = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "account");
				// uid and userid both carry the logged-in user's id, read from two different
				// application references.
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("userid", mApp.getUserInfo().result); // 用户id
				map.put("caozuotype", "delaccount");
				// The account to delete is identified by the recAccountID of the account passed
				// from the list.
				map.put("DefTypeRecAccountID", accountListInfo.recAccountID);

				// Any exception leaves message null, which onPostExecute reports as a network
				// failure.
				message = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if (isCancel) {
				return;
			}
			// A closing activity gets no toast or result.
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Only result "1" counts as success. The server message is shown for any other
				// result.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "删除成功");
					// Result code 100 goes back to the activity that started this one.
					AddZhiFuBaoAccountActivity.this.setResult(100);
					AddZhiFuBaoAccountActivity.this.finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			this.isCancel = true;
		}
	}

	/** 支付宝保存的接口* */
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		/**
		 * Same cancel flag and flow as DeleteTask.
		 */
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			if (isCancel) {
				return null;
			}
			ResultMessage message = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "account");
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("userid", mApp.getUserInfo().result); // 用户id
				map.put("caozuotype", "addaccount");
				// The same "addaccount" operation covers both cases; only recAccountID differs,
				// set to the edited account's id in edit mode and "0" for a new one.
				if ("1".equals(from)) {
					map.put("recAccountID", accountListInfo.recAccountID);
				} else {
					map.put("recAccountID", "0");
				}
				// DefTypeID mirrors the checkbox: "1" makes this the default account.
				if (cb_account_set.isChecked()) {
					map.put("DefTypeID", "1");
				} else {
					map.put("DefTypeID", "0");
				}
				// Reads the current texts on the background thread at send time, so edits made
				// after tapping save but before this runs are included.
				map.put("ZFBName", et_alipay_name.getText().toString());
				map.put("ZFBAccount", et_alipay_account.getText().toString());
				map.put("PayType", "2");// 2代表支付宝
				message = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			if (isCancel) {
				return;
			}
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "添加成功");
					// Like delete, success returns code 100 to the caller.
					AddZhiFuBaoAccountActivity.this.setResult(100);
					AddZhiFuBaoAccountActivity.this.finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			this.isCancel = true;
		}
	}
}
