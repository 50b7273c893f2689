/*
 * Shows a form for adding or editing one bank account of the logged-in user. It has a personal
 * variant with no branch row and a company variant with one, chosen by the "which" extra. When the
 * "from" extra is "1", the form is filled from a passed AccountListInfo and can be deleted unless
 * it is the default; otherwise it starts empty. Bank, province, city and branch are picked in
 * ChooseBankInfoActivity and come back through onActivityResult, while the account number and
 * holder name are typed. Save validates the fields in order and runs SaveTask, delete runs
 * DeleteTask after a confirm dialog, and leaving through back() may ask before discarding changes.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BankPersonelAccount extends BaseActivity {
	private TextView tv_back,tv_delete;
	private Button btn_right1;
	private LinearLayout ll_bank_name,ll_bank_prov,ll_bank_city,ll_bank_address;
	private TextView tv_bank_name,tv_bank_prov,tv_bank_city,tv_bank_address;
	private EditText et_bank_account,et_again_account,et_bank_name;
	private CheckBox cb_account_set;
	/**
	 * bankName, bankPro and bankCity hold each picker's text as it was just before its chooser
	 * opened, so onActivityResult can tell whether the pick changed; from is "1" when an existing
	 * account is being edited.
	 */
	String which,userId,bankName,bankPro,bankCity,from;//判断是0，个人账号，还是1，企业账号
	/**
	 * Starts as an empty object and is replaced by the passed one only in editing mode; back() and
	 * initData() check from before reading its fields.
	 */
	AccountListInfo accountListInfo = new AccountListInfo(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_personel_account, LAYOUT_TYPE_HEADER);	
		userId = mApp.getUserInfo().result;
		which = getIntent().getStringExtra("which");
		if ("0".equals(which)) {
			setHeaderBar("个人账号","保存");
		}else {
			setHeaderBar("企业账号","保存");			
		}
		from = getIntent().getStringExtra("from");
		if ("1".equals(from)) {
			// Only editing mode reads this extra, so a new account keeps the empty instance
			// created at the field.
			accountListInfo = (AccountListInfo) getIntent().getSerializableExtra("AccountListInfo");
		}
		// initView must run first, because initData and initListener both use the views it looks
		// up.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// userId holds the user the form was filled for. If another user is now logged in, the
		// form is cleared so it does not show the previous user's bank details.
		if (!userId.equals(mApp.getUserInfo().result)) {
			userId = mApp.getUserInfo().result;
			tv_bank_name.setText("");
			tv_bank_prov.setText("");
			tv_bank_city.setText("");
			tv_bank_address.setText("");
			et_bank_account.setText("");
			et_again_account.setText("");
			et_bank_name.setText("");
			cb_account_set.setChecked(false);
		}
	}
	/**
	 * Decides whether leaving needs a confirm. When editing, any field that differs from
	 * accountListInfo, or a checkbox state that differs from defaultType, opens unsavedDialog.
	 * When adding, a form with every required field filled opens it. Otherwise the screen just
	 * closes.
	 */
	private void back() {
		if ("0".equals(which)) {
			// Both account boxes are compared to the same stored number, so changing only the
			// confirm box also counts as an edit.
			if ("1".equals(from)&&accountListInfo.bankname.equals(tv_bank_name.getText().toString())&&
					accountListInfo.province.equals(tv_bank_prov.getText().toString())&&
					accountListInfo.city.equals(tv_bank_city.getText().toString())&&
					accountListInfo.bankaccount.equals(et_bank_account.getText().toString())&&
					accountListInfo.bankaccount.equals(et_again_account.getText().toString())&&
					accountListInfo.username.equals(et_bank_name.getText().toString())) {//没有改动任何一项
				// Maps the checkbox to the "0"/"1" form of defaultType; for example, checked gives
				// "1", which equals a stored "1" and closes without asking.
				String defaultType = "0";
				if(cb_account_set.isChecked()) defaultType = "1";
				if (defaultType.equals(accountListInfo.defaultType)) {
					finish();
				}else {
					unsavedDialog();
				}
			}else if("1".equals(from)){//有修改，退出就提示
				unsavedDialog();
			}else if("0".equals(from)&&!TextUtils.isEmpty(tv_bank_name.getText().toString())&& !TextUtils.isEmpty(tv_bank_prov.getText().toString()) &&
					!TextUtils.isEmpty(tv_bank_city.getText().toString())&& !TextUtils.isEmpty(et_bank_account.getText().toString()) &&
					!TextUtils.isEmpty(et_again_account.getText().toString())&& !TextUtils.isEmpty(et_bank_name.getText().toString())){
			//没有修改的话，以前是0，现在内容不为空，提示要保存信息
				unsavedDialog();
			}else{
				// Reached for a new account with any field still empty, and for any from value
				// other than "0" or "1", so a partly filled new form closes without a warning.
				finish();
			}
		}else{
			// Same checks as the personal branch with the branch name added, since only company
			// accounts show and send it.
			if ("1".equals(from)&&accountListInfo.bankname.equals(tv_bank_name.getText().toString())&&
					accountListInfo.province.equals(tv_bank_prov.getText().toString())&&
					accountListInfo.city.equals(tv_bank_city.getText().toString())&&
					accountListInfo.bankaccount.equals(et_bank_account.getText().toString())&&
					accountListInfo.bankaccount.equals(et_again_account.getText().toString())&&
					accountListInfo.username.equals(et_bank_name.getText().toString())&&
					accountListInfo.subbranch.equals(tv_bank_address.getText().toString())) {//没有改动任何一项
				String defaultType = "0";
				if(cb_account_set.isChecked()) defaultType = "1";
				if (defaultType.equals(accountListInfo.defaultType)) {
					finish();
				}else {
					unsavedDialog();
				}
			}else if("1".equals(from)){//有修改，退出就提示
				unsavedDialog();
			}else if("0".equals(from)&&!TextUtils.isEmpty(tv_bank_name.getText().toString())&& !TextUtils.isEmpty(tv_bank_prov.getText().toString()) &&
					!TextUtils.isEmpty(tv_bank_city.getText().toString())&& !TextUtils.isEmpty(tv_bank_address.getText().toString())&&
					!TextUtils.isEmpty(et_bank_account.getText().toString())&& !TextUtils.isEmpty(et_again_account.getText().toString()) &&
					!TextUtils.isEmpty(et_bank_name.getText().toString())){
			//没有修改的话，以前是0，现在内容不为空，提示要保存信息
				unsavedDialog();	
			}else{
				finish();
			}
		
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, so a held key that repeats does not call back() again.
		if (event.getRepeatCount() == 0) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				back();
				break;
			}
		}
		// Back is consumed, so the activity closes only through back() or the dialogs; other keys
		// keep their normal handling.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
	//确定删除的对话框
	private void deleteDialog() {
		// Uses the same delete_house_dialog layout as unsavedDialog; this one also relabels the
		// yes button.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) view.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) view.findViewById(R.id.tv_delete_yes);
		tv_delete_yes.setText("删除");
		TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Leaves 30dp of margin in total; for example, a 1080px screen at density 3 gives 1080 -
		// 90 = 990px.
		params.width = (int) (screenWidth - 30 * density);
		dialog.setContentView(view,params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		tv_delete_text.setText("确认删除？");
		tv_delete_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task starts before the dialog is dismissed, and its own loading dialog then
				// covers the screen until it finishes.
				new DeleteTask().execute();
				dialog.dismiss();
			}
		});
		tv_delete_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	//删除账号信息
	private class DeleteTask extends AsyncTask<Void, Void, ResultMessage>{
		/**
		 * Set by onCancelled, which the loading dialog's cancel listener also calls;
		 * doInBackground and onPostExecute check it to skip the request or the result.
		 */
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Calls this task's own onCancelled directly, which marks isCancel and cancels
					// the task.
					onCancelled();
				}
			});
		}
		@Override
		protected ResultMessage doInBackground(Void... params) {
			ResultMessage result = null;
			try {
				// If the user cancelled before the worker started, no request is sent and null is
				// returned.
				if (isCancel) return result;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "account");
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("userid", mApp.getUserInfo().result);
				map.put("caozuotype", "delaccount");
				// Identifies the record by the id stored in accountListInfo; the delete button is
				// reachable only in editing mode, because initData hides it otherwise.
				map.put("DefTypeRecAccountID", accountListInfo.recAccountID);
				// Any exception is printed and leaves result null, which onPostExecute reports as
				// a network failure.
				result = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultMessage result) {
			// A cancelled task or a closing activity skips the toast and the result code.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// A result of "1" means success; any other value shows the server's message and
				// keeps the screen open.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "删除成功");
					// Result code 100 is set on success by both DeleteTask and SaveTask.
					setResult(100);
					finish();
				}else {
					Common.createCustomToast(mContext, result.message);
				}
			}else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chooser closed without a choice returns no data, so the form stays unchanged.
		if (data == null) {
			return;
		}
		// These request codes match the ones the click listener passes to startActivityForResult.
		switch (requestCode) {
		case 1234://银行名称
			String info1 = data.getStringExtra("info");
			if (!TextUtils.isEmpty(info1)) {
				tv_bank_name.setText(info1);
				// bankName was captured when the chooser opened, so the branch is cleared only
				// when a different bank was picked; for example, "A" then "B" clears it, and "A"
				// then "A" keeps it.
				if (!info1.equals(bankName)) {
					tv_bank_address.setText("");
				}
			}
			break;
		case 2341://开户省份
			String info2 = data.getStringExtra("info");
			if (!TextUtils.isEmpty(info2)) {
				tv_bank_prov.setText(info2);
				// A new province clears both the city and the branch, because the city chooser is
				// given the province and the branch chooser is given bank, province and city.
				if (!info2.equals(bankPro)) {
					tv_bank_city.setText("");
					tv_bank_address.setText("");
				}
			}
			break;
		case 3412://开户城市
			String info3 = data.getStringExtra("info");
			if (!TextUtils.isEmpty(info3)) {
				tv_bank_city.setText(info3);
				// Changing the city clears the branch for the same reason; re-picking the same
				// city keeps it.
				if (!info3.equals(bankCity)) {
					tv_bank_address.setText("");
				}
			}			
			break;
		case 4123://支行信息
			String info4 = data.getStringExtra("info");
			if (!TextUtils.isEmpty(info4)) {
				// An empty pick is ignored and the previous branch stays.
				tv_bank_address.setText(info4);
			}			
			break;
		default:
			break;
		}
	}
	private void initListener() {
		tv_back.setOnClickListener(listener);
		btn_right1.setOnClickListener(listener);
		ll_bank_name.setOnClickListener(listener);
		ll_bank_prov.setOnClickListener(listener);
		ll_bank_city.setOnClickListener(listener);
		ll_bank_address.setOnClickListener(listener);
		tv_delete.setOnClickListener(listener);
	}
	/**
	 * One listener serves every clickable row and button and routes each click by view id.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ll_bank_name://开户银行
				// Snapshot taken before the chooser opens, so onActivityResult can compare the
				// returned value against it.
				bankName = tv_bank_name.getText().toString();
				intent.setClass(mContext, ChooseBankInfoActivity.class);
				intent.putExtra("which", "1");
				startActivityForResult(intent, 1234);
				break;
			case R.id.ll_bank_prov://开户银行省份
				bankPro = tv_bank_prov.getText().toString();
				intent.setClass(mContext, ChooseBankInfoActivity.class);
				intent.putExtra("which", "2");
				startActivityForResult(intent, 2341);
				break;
			case R.id.ll_bank_city://开户银行城市
				bankCity = tv_bank_city.getText().toString();
				// The city list needs the chosen province, which is passed as "pro"; without one,
				// only a toast is shown.
				if (!TextUtils.isEmpty(tv_bank_prov.getText().toString())) {
					intent.setClass(mContext, ChooseBankInfoActivity.class);
					intent.putExtra("which", "3");
					intent.putExtra("pro", tv_bank_prov.getText().toString());
					startActivityForResult(intent, 3412);
				}else {
					Toast.makeText(mContext, "请先选择开户银行省份", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ll_bank_address://支行信息
				// The branch chooser needs bank, province and city, checked in that order so the
				// first missing one is the one reported.
				if (TextUtils.isEmpty(tv_bank_name.getText().toString())) {
					Toast.makeText(mContext, "请先选择开户银行名称", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(tv_bank_prov.getText().toString())) {
					Toast.makeText(mContext, "请先选择开户银行省份", Toast.LENGTH_SHORT).show();	
				}else if (TextUtils.isEmpty(tv_bank_city.getText().toString())) {
					Toast.makeText(mContext, "请先选择开户银行城市", Toast.LENGTH_SHORT).show();	
				}else {
					intent.setClass(mContext, ChooseBankInfoActivity.class);
					intent.putExtra("which", "4");
					intent.putExtra("bank", tv_bank_name.getText().toString());
					intent.putExtra("pro", tv_bank_prov.getText().toString());
					intent.putExtra("city", tv_bank_city.getText().toString());
					startActivityForResult(intent, 4123);
				}
				break;
			case R.id.tv_delete:
				deleteDialog();
				break;
			case R.id.tv_back://返回键
				back();
				break;
			case R.id.btn_right1://保存
				// The personal and company checks run in the same order, except that the company
				// branch also requires the branch name; the first failing check shows a toast and
				// nothing is sent.
				if ("0".equals(which)) {
					 if(TextUtils.isEmpty(tv_bank_name.getText().toString())){//开户银行名称
						 Toast.makeText(mContext, "开户银行名称不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(tv_bank_prov.getText().toString())){//开户银行省份
						 Toast.makeText(mContext, "开户银行省份不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(tv_bank_city.getText().toString())){//开户银行城市
						 Toast.makeText(mContext, "开户银行城市不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_bank_account.getText().toString())){//账号
						 Toast.makeText(mContext, "开户银行账号不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(et_bank_account.getText().length() != 16&&et_bank_account.getText().length() != 19&&et_bank_account.getText().length() != 20){//账号长度
					      Toast.makeText(mContext, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_again_account.getText().toString())){//再次确认
						 Toast.makeText(mContext, "再次确认账号不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(!et_bank_account.getText().toString().equals(et_again_account.getText().toString())){//和账号相等
						 Toast.makeText(mContext, "请填写正确的确认账号", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_bank_name.getText().toString())){//名称
						 Toast.makeText(mContext, "银行开户姓名不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else{//保存数据
						 // Reached only when every check above has passed.
						 new SaveTask().execute();	
					 }
				}else {
					 if(TextUtils.isEmpty(tv_bank_name.getText().toString())){//开户银行名称
						 Toast.makeText(mContext, "开户银行名称不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(tv_bank_prov.getText().toString())){//开户银行省份
						 Toast.makeText(mContext, "开户银行省份不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(tv_bank_city.getText().toString())){//开户银行城市
						 Toast.makeText(mContext, "开户银行城市不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(tv_bank_address.getText().toString())){//开户支行
						 Toast.makeText(mContext, "开户支行名称不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_bank_account.getText().toString())){//账号
						 Toast.makeText(mContext, "开户银行账号不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(et_bank_account.getText().length() != 16&&et_bank_account.getText().length() != 19&&et_bank_account.getText().length() != 20){//账号长度
					      Toast.makeText(mContext, "请填写正确的银行卡号", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_again_account.getText().toString())){//再次确认
						 Toast.makeText(mContext, "再次确认账号不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else if(!et_bank_account.getText().toString().equals(et_again_account.getText().toString())){//和账号相等
						 Toast.makeText(mContext, "请填写正确的确认账号", Toast.LENGTH_SHORT).show();
					 }
					 else if(TextUtils.isEmpty(et_bank_name.getText().toString())){//名称
						 Toast.makeText(mContext, "银行开户姓名不能为空", Toast.LENGTH_SHORT).show();
					 }
					 else{//保存数据
						 new SaveTask().execute();	
					 }
				}
				break;

			default:
				break;
			}
		}
	};
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		btn_right1 = (Button) findViewById(R.id.btn_right1);
		ll_bank_name = (LinearLayout) findViewById(R.id.ll_bank_name);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		ll_bank_prov = (LinearLayout) findViewById(R.id.ll_bank_prov);
		tv_bank_prov = (TextView) findViewById(R.id.tv_bank_prov);
		ll_bank_city = (LinearLayout) findViewById(R.id.ll_bank_city);
		tv_bank_city = (TextView) findViewById(R.id.tv_bank_city);
		ll_bank_address = (LinearLayout) findViewById(R.id.ll_bank_address);
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address);
		et_bank_account = (EditText) findViewById(R.id.et_bank_account);
		et_again_account = (EditText) findViewById(R.id.et_again_account);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		cb_account_set = (CheckBox) findViewById(R.id.cb_account_set);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		// Personal accounts have no branch row, so it is hidden before any data is loaded.
		if ("0".equals(which)) {
			ll_bank_address.setVisibility(View.GONE);
		}else {
			ll_bank_address.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fills the form from accountListInfo in editing mode; for a new account it only hides the
	 * delete button.
	 */
	private void initData() {
		if ("1".equals(from)) {
			tv_bank_name.setText(accountListInfo.bankname);
			tv_bank_prov.setText(accountListInfo.province);
			tv_bank_city.setText(accountListInfo.city);
			et_bank_account.setText(accountListInfo.bankaccount);
			// The confirm box is pre-filled with the same number, so an untouched form passes the
			// equality check on save.
			et_again_account.setText(accountListInfo.bankaccount);
			et_bank_name.setText(accountListInfo.username);
			// A defaultType of "1" checks the box and hides the delete button, so the default
			// account cannot be deleted from this screen.
			if ("1".equals(accountListInfo.defaultType)) {
				cb_account_set.setChecked(true);
				tv_delete.setVisibility(View.GONE);
			}else {
				cb_account_set.setChecked(false);
				tv_delete.setVisibility(View.VISIBLE);
			}
			if ("0".equals(which)) {
				ll_bank_address.setVisibility(View.GONE);
			}else {
				ll_bank_address.setVisibility(View.VISIBLE);
				// Branch text is loaded only for company accounts, which matches the row's
				// visibility.
				tv_bank_address.setText(accountListInfo.subbranch);
			}
		}else {//新增账号，删除按钮不显示
			tv_delete.setVisibility(View.GONE);
		}
	}
	//对自己填写的数据进行保存的任务
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage>{
		/**
		 * Plays the same role as in DeleteTask: it is set on cancel and checked before the request
		 * and before the result is handled.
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
			ResultMessage result = null;
			try {
				if (isCancel)return result;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "account");
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("userid", mApp.getUserInfo().result);
				// The same operation is sent for both add and edit; only recAccountID differs,
				// carrying the stored id when editing and "0" for a new account.
				map.put("caozuotype", "addaccount");
				if ("1".equals(from)) {
					map.put("recAccountID", accountListInfo.recAccountID);
				}else {
					map.put("recAccountID", "0");
				}
				// The checkbox is sent as DefTypeID, "1" when checked and "0" otherwise.
				if (cb_account_set.isChecked()) {
					map.put("DefTypeID", "1");
				}else {
					map.put("DefTypeID", "0");
				}
				map.put("BankName", tv_bank_name.getText().toString());
				map.put("Province", tv_bank_prov.getText().toString());
				map.put("City", tv_bank_city.getText().toString());
				// Only the first account box is sent; the confirm box already had to match it
				// before the task started.
				map.put("BankAccount", et_bank_account.getText().toString());
				map.put("UserName", et_bank_name.getText().toString());
				map.put("PayType", "3");
				// Personal accounts send IsSelf "1" and no SubBranch, while company accounts send
				// the branch and IsSelf "2".
				if ("0".equals(which)) {
					map.put("IsSelf", "1");
				}else {
					map.put("SubBranch", tv_bank_address.getText().toString());
					map.put("IsSelf", "2");
				}
				// Any exception is printed and leaves result null, which onPostExecute reports as
				// a network failure.
				result = HttpApi.getBeanByPullXml(map, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(ResultMessage result) {
			// Same handling as DeleteTask: cancelled or closing means no toast and no result code.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Success ("1") shows its own toast, sets result code 100 and closes; any other
				// value keeps the form open so the user can correct it.
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "添加成功");
					setResult(100);
					finish();
				}else {
					Common.createCustomToast(mContext, result.message);
				}
			}else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}
	
	/**
	 * Asks before discarding unsaved input. Yes closes the screen with a slide-right animation,
	 * and no only dismisses the dialog and keeps the form as it is.
	 */
	private void unsavedDialog(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mApp).inflate(R.layout.delete_house_dialog, null);
		TextView tv_delete_text = (TextView) view.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) view.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) view.findViewById(R.id.tv_delete_no);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Uses the same width rule as deleteDialog: screen width minus 30dp.
		params.width = (int) (screenWidth - 30 * density);
		dialog.setContentView(view,params);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		tv_delete_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so this close uses the push_right animations instead
				// of the default transition.
				BankPersonelAccount.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				dialog.dismiss();
			}
		});
		tv_delete_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
