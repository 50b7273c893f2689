/*
 * Shows a screen where the host sets one nightly price for a listing over a chosen date range. The
 * house comes from the "datelistitem" intent extra, and the two dates come from pickers opened by
 * the start and end rows. On confirm, the click handler checks the dates and the price and stores
 * them in fields. It then runs CheckCuXiaoTask, which asks the server whether the range overlaps a
 * promotion. Depending on the answer, the task either runs CalendarPriceSetTask directly or first
 * asks the user to confirm, and that second task posts the price and closes the screen on success.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.DateListItem;
import com.solvivo.util.entity.Punishment;
import com.solvivo.util.view.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class CalendarPriceSet extends BaseActivity {
	
	TextView tv_title,tv_num,tv_starttime,tv_endtime;
	EditText et_price;
	Button btn_confirm;
	/**
	 * Read from the intent in initDatas before initViews runs. Its houseid is sent by both tasks,
	 * and its title, id and current price fill the screen.
	 */
	DateListItem dateItem;
	RelativeLayout rl_starttime,rl_endtime;
	DialogView dialogView;
	//时间差
	String dateNum;
	//开始时间
	String starttime;
	//结束时间
	String endtime;
	//房间价格
	String houseprice;
	/** 点击控制 **/
	private boolean isClickable = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.calendar_price_set);
		setTitleBar(1, "返回", "设定价格", "false");
		initDatas();
		initViews();
		tv_title.setText("房源："+dateItem.housetitle);
		tv_num.setText("编号："+dateItem.houseid);
		// Pre-fills the price box with the listing's current price only when one exists; otherwise
		// the field keeps its layout default.
		if(dateItem!=null&&!Common.isNullOrEmpty(dateItem.houseprice)) {
			et_price.setText(dateItem.houseprice);
		}
		registerListener();
		Analytics.showPageView("游天下-1.5.2-设定价格页");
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

	private void registerListener() {
		rl_starttime.setOnClickListener(onClicker);
		rl_endtime.setOnClickListener(onClicker);
		btn_confirm.setOnClickListener(onClicker);
	}
	
	View.OnClickListener onClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Guards against re-entry while a click is handled. Every early return below and the
			// final line of the handler set it back to true, so a later click is never locked out.
			if (isClickable) {
				isClickable = false;
				
				switch (v.getId()) {
				case R.id.rl_startttime:
					dialogView.dialogPicker(tv_starttime, "起始时间");
					Analytics.trackEvent("游天下-1.5.4-设定排期价格页", "点击",
							"起始日期,1");
					break;

				case R.id.rl_endtime:
					dialogView.dialogPicker(tv_endtime, "终止时间");
					Analytics.trackEvent("游天下-1.5.4-设定排期价格页", "点击",
							"终止价格,1");
					break;

				case R.id.btn_confirm:
					// Accepts a four-digit year and a one- or two-digit month and day joined by
					// dashes. Any other text in the date views, such as a label, is nulled here so
					// the empty check below rejects it.
					Pattern pattern = Pattern.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
					starttime = tv_starttime.getText().toString();
					if (!pattern.matcher(starttime).matches()) {
						starttime = null;
					}
					if(Common.isNullOrEmpty(starttime)){
						Common.createCustomToast(mContext, "请您选择起始时间!");
						isClickable = true;
						return;
					}
					
					endtime = tv_endtime.getText().toString();
					if (!pattern.matcher(endtime).matches()) {
						endtime = null;
					}
					if(Common.isNullOrEmpty(endtime)){
						Common.createCustomToast(mContext, "请您选择终止时间!");
						isClickable = true;
						return;
					}
					// 计算两个日期间相隔的天数
					try {
						// Stays null if parsing throws; the check below then depends only on
						// whether the two dates are equal.
						dateNum = Common.getIntervalTime(starttime,endtime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// An empty interval is accepted only when start and end are the same day. Any
					// other empty result is reported as the end date not being after the start.
					if(Common.isNullOrEmpty(dateNum)&&!starttime.equals(endtime)) {
						Common.createCustomToast(mContext, "请您选择终止时间大于起始时间");
						isClickable = true;
						return;
					}
					// All spaces are stripped first, so " 2 00 " is read as "200".
					houseprice = et_price.getText().toString().replace(" ", "");
					if(Common.isNullOrEmpty(houseprice)) {
						Common.createCustomToast(mContext, "请输入价格");
						isClickable = true;
						return;
					}
					double priceValue;
					try {
						priceValue = Double.parseDouble(houseprice);
					} catch (NumberFormatException e) {
						priceValue = -1;
					}
					// A non-numeric entry is mapped to -1 above so it fails here too. Accepted
					// values are above 0 and at most 100000, so "100000" passes while "0" and
					// "abc" are rejected.
					if(priceValue<=0||priceValue>100000) {
						Common.createCustomToast(mContext,"价格要大于0小于10万");
						isClickable = true;
						return;
					}
					// Starts the promotion check; the price itself is sent only from
					// CalendarPriceSetTask, which that task's result may start.
					new CheckCuXiaoTask().execute();
					Analytics.trackEvent("游天下-1.5.4-设定排期价格页", "点击",
							"确定,1");
					break;
				}
				
				isClickable = true;
			}
		}
	};

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		et_price = (EditText) findViewById(R.id.et_price);
		dialogView = new DialogView(mContext);
		rl_starttime = (RelativeLayout) findViewById(R.id.rl_startttime);
		rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}

	private void initDatas() {
		dateItem = (DateListItem) getIntent().getSerializableExtra("datelistitem");
	}
	@Override
	protected void handlerTitleBarEvent(int mode) {
		if (mode == 1) {
			finish();
		} 
	}
	
	/**
	 * Queries iscuxiao.ashx with the house id and the date range. The returned result code decides
	 * whether the price can be set straight away, needs user confirmation, or requires login.
	 */
	private final class CheckCuXiaoTask extends AsyncTask<Void, Void, Punishment> {
		private Exception mException;
		private boolean isCancel;

		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task cancelled and closes the whole screen,
			// not just the request.
			Common.showLoading(mContext, "数据传输中,请稍候...",new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							CalendarPriceSet.this.finish();
						}
					});
		}

		@Override
		protected Punishment doInBackground(Void... params) {
			// Skips the request if cancellation was flagged before the background work began.
			if (isCancel) return null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid", dateItem.houseid);
				param.put("stime", starttime);
				param.put("jtime", endtime);
				return HttpResult.getBeanByPullXml("iscuxiao.ashx", param,
						Punishment.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		protected void onPostExecute(Punishment result) {
			// Suppresses all UI once the task was cancelled or the activity is closing, so no
			// dialog or toast is shown for a finished screen.
			if(!isCancel&&!isFinishing()){
				Common.cancelLoading();
				if (result != null) {
					if ("-1".equals(result.result)) {// 未登录
						Common.login(mContext);
					}else if("1".equals(result.result)) {
						// Code "1" means the range has a promotion. The user must press the
						// positive button to proceed, and the negative button does nothing. Code
						// "0" proceeds directly, and any other code only dismisses the loading
						// dialog.
						new AlertDialog.Builder(mContext)
						.setMessage("您选定的日期内该房源参加了促销活动，改变价格将退出促销活动")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								})
						.setPositiveButton("继续",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										new CalendarPriceSetTask().execute();
									}
								}).create().show();
					}else if("0".equals(result.result)) {
						new CalendarPriceSetTask().execute();
					}
				} else {
					// A null result comes from the exception caught in doInBackground, which is
					// passed here to build the failure toast.
					NotificationUtils.ToastReasonForFailure(mContext, mException);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Sets the flag that doInBackground and onPostExecute check. This path is also reached
			// directly from the loading dialog's cancel listener.
			cancel(true);
			isCancel=true;
		}
	}
	
	/**
	 * Posts the house id, date range and price to SetPrice.ashx. Code "1" shows a success toast
	 * and closes the screen, "-1" routes to login, and any other code shows the server's message.
	 */
	private final class CalendarPriceSetTask extends
	AsyncTask<Void, Void, Punishment> {
		private Exception mException;
		private boolean isCancel;
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据传输中,请稍候...",
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							CalendarPriceSet.this.finish();
						}
					});
		}

		@Override
		protected Punishment doInBackground(Void... params) {
			if (isCancel) return null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid", dateItem.houseid);
				param.put("stime", starttime);
				param.put("jtime", endtime);
				param.put("price", houseprice);
				return HttpResult.getBeanByPullXml("SetPrice.ashx", param,
						Punishment.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		protected void onPostExecute(Punishment result) {
			if(!isCancel&&!isFinishing()){
				Common.cancelLoading();
				if (result != null) {
					if ("-1".equals(result.result)) {// 未登录
						Common.login(mContext);
					}else if(result != null&&"1".equals(result.result)) {
						Common.createCustomToast(mContext, "价格修改成功");
						finish();
					}else {
						// Any code other than "-1" or "1" lands here, so the user sees the
						// server's own explanation.
						Common.createCustomToast(mContext,result.message);
					}
				} else {
					NotificationUtils.ToastReasonForFailure(mContext, mException);
				}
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
