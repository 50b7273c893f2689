/*
 * Edits a listing's check-in rules: the arrival window's start and end, the latest check-out hour,
 * the minimum and maximum stay, whether foreigners are accepted, and free-text house rules. The
 * HouseDetailInfo passed in the "houseDetailInfo" extra prefills the form. Pickers from
 * BottomChooseDialog write the chosen value straight into the tapped field. isChoose tracks
 * unsaved edits so that back asks for confirmation. SaveTask posts the form under the "housenew"
 * message and, on result "1", returns result code 100 and closes.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetailInfo;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.BottomChooseDialog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 入住要求
 * 
 */
public class LiveRequireActivity extends BaseActivity {
	private TextView tv_show_time_start;// 开始入住时间
	private TextView tv_show_time_end;// 结束入住时间
	private TextView tv_out_time;// 最晚离店时间
	private TextView ed_least_day_number;// 至少入住几天
	private TextView ed_most_day_number;// 最多入住几天
	private CheckBox cb_accept_foreigner;// 住店是否可接待外国人
	private TextView et_use_rules;// 使用规则
	private HouseDetailInfo houseDetailInfo = new HouseDetailInfo();
	/**
	 * Picker labels built in initView. hour holds "0:00" to "24:00"; days holds "不限" and then "1"
	 * to "30" for the maximum stay; days1 holds "1" to "30" for the minimum.
	 */
	private String[] hour = new String[25];
	private String[] days = new String[31];
	private String[] days1 = new String[30];
	/**
	 * Set by any picker choice, rules edit, foreigner checkbox tap or save press; back() reads it
	 * to decide whether to confirm before leaving.
	 */
	private boolean isChoose=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_live_require, LAYOUT_TYPE_HEADER);
		setHeaderBar("入住要求","保存");
		houseDetailInfo = (HouseDetailInfo) getIntent().getSerializableExtra("houseDetailInfo");
		// initData runs before initListener so that the prefilled rules text does not fire the
		// TextWatcher and mark the form as changed.
		initView();
		initData();
		initListener();
	}


	private void initData() {
		// Prefill happens only when a check-in hour is stored; otherwise every field keeps its
		// layout default. Hours are stored bare and get ":00" appended, so "14" shows as "14:00".
		// This matches the picker labels, and the split in SaveTask undoes it.
		if(!"".equals(houseDetailInfo.LiveInHouseTime)&&houseDetailInfo.LiveInHouseTime!=null){
			tv_show_time_start.setText(houseDetailInfo.LiveInHouseTime+":00");
			tv_show_time_end.setText(houseDetailInfo.LiveInHouseTimeOut+":00");
			tv_out_time.setText(houseDetailInfo.LiveOutHouseTime+":00");
			ed_least_day_number.setText(houseDetailInfo.LiveMinDayNum);
			// "0" is the stored form of no limit, the same value SaveTask sends when 不限 is chosen.
			if("0".equals(houseDetailInfo.LiveMaxDayNum)){
				ed_most_day_number.setText("不限");
			}else{
				ed_most_day_number.setText(houseDetailInfo.LiveMaxDayNum);
			}
			if("1".equals(houseDetailInfo.IsForeigner)){
				cb_accept_foreigner.setChecked(true);
			}
			et_use_rules.setText(houseDetailInfo.HouseRule);
		}
		
	}
	private void initListener() {
		tv_show_time_start.setOnClickListener(this);
		tv_show_time_end.setOnClickListener(this);
		tv_out_time.setOnClickListener(this);
		ed_least_day_number.setOnClickListener(this);
		ed_most_day_number.setOnClickListener(this);
		cb_accept_foreigner.setOnClickListener(this);
		et_use_rules.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isChoose=true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// beforeTextChanged sees the text as it was before the edit, so the warning
				// appears when the rules already hold exactly 1000 characters and another change
				// is attempted.
				if (s.length() == 1000) {
					Toast.makeText(mContext, "请输入1000个以内的字符", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private void initView() {
		for (int i = 0; i < hour.length; i++) {
			hour[i] = (i)+":00";
		}
		days[0]="不限";
		// One loop fills both arrays. At i = 1, days[1] and days1[0] both become "1"; at i = 30,
		// the last slot of each is filled.
		for (int i = 1; i < days.length; i++) {
			days[i] = "" +i;
			days1[i-1] =""+i;
		}
		tv_show_time_start = (TextView) findViewById(R.id.tv_show_time_start);
		tv_show_time_end = (TextView) findViewById(R.id.tv_show_time_end);
		tv_out_time = (TextView) findViewById(R.id.tv_out_time);
		ed_least_day_number = (TextView) findViewById(R.id.ed_least_day_number);
		ed_most_day_number = (TextView) findViewById(R.id.ed_most_day_number);
		cb_accept_foreigner = (CheckBox) findViewById(R.id.cb_accept_foreigner);
		et_use_rules = (EditText) findViewById(R.id.et_use_rules);
	}

	@Override
	public void onClick(View v) {
		new Intent();
		switch (v.getId()) {
		case R.id.tv_show_time_start:
			createDialog(tv_show_time_start, "开始时间");
			break;
		case R.id.tv_show_time_end:
			createDialog(tv_show_time_end, "结束时间");
			break;
		case R.id.tv_out_time:
			createDialog(tv_out_time, "");
			break;
		case R.id.ed_least_day_number:
			createDialogs(ed_least_day_number,days1);
			break;
		case R.id.ed_most_day_number:
			createDialogs(ed_most_day_number,days);
			break;
		case R.id.cb_accept_foreigner:// 住店是否可接待外国人
			isChoose=true;
			break;
		case R.id.tv_back:// 返回
			back();
			break;
		case R.id.btn_right1:// 保存
			// Saving also sets isChoose, so if the save fails the user is still asked before
			// leaving.
			isChoose=true;
			new SaveTask().execute();
			break;

		default:
			break;
		}
	}
	/**
	 * Shows the hour picker with the given title, together with the screen's pixel size. The
	 * chosen first value is written into the field and counts as an unsaved edit.
	 */
	private void createDialog(final TextView view, String title) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BottomChooseDialog dialog = new BottomChooseDialog(mContext,
				new BottomChooseDialog.PrioListenerca() {
					@Override
					public void refreshTimeUI(String fistselectedate,
							String secondselectedate, int position,
							int position_after) {
						view.setText(fistselectedate);
						isChoose=true;
					}
				}, width, height, 0, 0, hour, null, null,title);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.setCancelable(true);
		dialog.show();

	}
	/**
	 * Works like createDialog but for the day lists, using the constructor that takes no title
	 * argument.
	 */
	private void createDialogs(final TextView view, String[] line) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		BottomChooseDialog dialog = new BottomChooseDialog(mContext,
				new BottomChooseDialog.PrioListenerca() {
					@Override
					public void refreshTimeUI(String fistselectedate,
							String secondselectedate, int position,
							int position_after) {
						view.setText(fistselectedate);
						isChoose=true;
					}
				}, width, height, 0, 0, line, null, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialog.setCancelable(true);
		dialog.show();
	}
	// 保存
	private class SaveTask extends AsyncTask<Void, Void, ResultMessage> {
		private boolean isCancel;
		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog hides it and marks this task cancelled through
			// onCancelled, so a late result is ignored.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							SaveTask.this.onCancelled();
						}
					});
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			InputStream is = null;
			ResultMessage resultMsg = null;
			// If the cancel came before the background work started, no request is sent.
			if (isCancel) {
				resultMsg = null;
			} else {
				try {
					HashMap<String, String> pair1 = new HashMap<String, String>();
					pair1.put("messagename", "housenew");
					NetManager net = new NetManager();
					String part1 = net.buildUrl(pair1);
					// NetManager encodes the message name into the URL, while the form values
					// travel in the POST body.
					String url = NetConstant.URL_HEAD + part1;
					HashMap<String, String> pair = new HashMap<String, String>();
					pair.put("iphone", "phone");
					pair.put("houseid", houseDetailInfo.houseid);
					pair.put("userid", mApp.getUserInfo().result);
					// Each time field sends only the part before ":", so "14:00" sends "14". A
					// field left empty sends an empty string, because splitting "" yields one
					// empty element.
					pair.put("LiveInHouseTime",tv_show_time_start.getText().toString().split(":")[0]);
					pair.put("LiveInHouseTimeOut",tv_show_time_end.getText().toString().split(":")[0]);
					pair.put("LiveOutHouseTime",tv_out_time.getText().toString().split(":")[0]);
					pair.put("LiveMinDayNum",ed_least_day_number.getText().toString());
					String days = ed_most_day_number.getText().toString();
					// Maps the 不限 label back to the stored "0".
					if("不限".equals(days)){
						pair.put("LiveMaxDayNum", "0");
					}else{
						pair.put("LiveMaxDayNum", days);
					}
					if(cb_accept_foreigner.isChecked()){
						pair.put("IsForeigner", "1");
					}else{
						pair.put("IsForeigner", "0");
					}
					pair.put("HouseRule", et_use_rules.getText().toString());
					net = new NetManager();
					is = net.createPostRequest(url, pair);
					resultMsg = XmlParserManager.getBean(is,ResultMessage.class);
				} catch (Exception e) {
					e.printStackTrace();
					resultMsg = null;
				}
			}
			return resultMsg;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Nothing is shown once the user has cancelled or the activity is closing. Otherwise
			// the loading dialog is closed before the outcome is reported.
			if (!isCancel && !isFinishing()) {
				Log.i("aaa","result="+result);
				Common.cancelLoading();
				if (result != null) {
					if ("1".equals(result.result)) {
						Common.createCustomToast(mContext, "保存成功");
						// Result code 100 is what the calling screen receives after a successful
						// save. A result other than "1" shows the server's message instead.
						setResult(100);
						finish();
					}else{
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
			this.cancel(true);
			// isCancel is the flag that doInBackground and onPostExecute check; they do not
			// consult cancel(true).
			this.isCancel = true;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts only on the first press, not on key repeats; other keys are passed on so the
		// system still handles them.
		if (event.getRepeatCount() == 0) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				back();
			}
		}
		// Back is always consumed, repeats included, so the default back handling never closes the
		// activity; back() alone decides.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * Unsaved edits open the confirmation dialog; otherwise the screen closes at once.
	 */
	private void back() {
		if(isChoose){
			Dialog();
		}else{
			finish();
		}
	}
	/**
	 * 信息未保存返回提示dialog
	 */
	private void Dialog() {
		float density = getResources().getDisplayMetrics().density;
		int witth = getResources().getDisplayMetrics().widthPixels;
		
		final Dialog dialog = new Dialog(mContext,
				R.style.Theme_Light_Dialog);
		View dialogview = LayoutInflater.from(mApp).inflate(
				R.layout.delete_house_dialog, null);

		TextView tv_delete_text = (TextView) dialogview
				.findViewById(R.id.tv_delete_text);
		TextView tv_delete_yes = (TextView) dialogview
				.findViewById(R.id.tv_delete_yes);
		TextView tv_delete_no = (TextView) dialogview
				.findViewById(R.id.tv_delete_no);
		
		LinearLayout.LayoutParams FFlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The dialog is the screen width less 15dp on each side; for example, 1080 px at density 3
		// gives 1080 - 90 = 990 px.
		FFlp.width = (int) (witth - (15+15)
				* density);
		dialog.setContentView(dialogview, FFlp);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		
		tv_delete_text.setText("您填写的信息还未保存，确定要返回吗？");
		
		tv_delete_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming discards the edits: the activity finishes with a slide-right
				// transition and nothing is saved.
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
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
}
