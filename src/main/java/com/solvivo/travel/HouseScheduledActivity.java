/*
 * Collects the check-in date, check-out date and guest count for one house, checks them, and sends
 * a booking request in the background. onCreate reads the listing details and the flash-sale and
 * promotion windows from intent extras. The shared click listener opens picker dialogs that write
 * into the date and guest TextViews, and the submit branch reads those TextViews back into fields.
 * HouseScheduledTask sends those fields with the user id. On a "1" result it works out whether the
 * stay falls in the flash-sale or promotion window, then opens HouseGenerateActivity with
 * everything gathered.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.HouseScheduled;
import com.solvivo.util.view.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HouseScheduledActivity extends BaseActivity {
	Context mContext;
	DialogView dialogView;
	ImageView iv_house_img;
	RelativeLayout rl_inttime, rl_outtime, rl_mannum;
	TextView tv_title, tv_address, tv_intime, tv_outtime, tv_mannum,
			tv_shanding;
	String title, address, intime, outtime, manNum, houseid, toppic,guide,
			dateNum;
	/**
	 * Filled in registerListener with the strings "1" to "16" for the guest-count radio dialog.
	 * The list has exactly 16 entries, so toArray writes into this array rather than allocating a
	 * new one.
	 */
	String[] manItems = new String[16];
	Button btn_sub;
	/**
	 * Guards the click listener: it is cleared on entry and restored before each early return and
	 * at the end of onClick, so a click that arrives while it is false is dropped.
	 */
	private boolean isClickable = true;// 是否可以点击
	private boolean shanding = false;
	String shandingbegintime, shandingendtime;// 闪订的开始时间和结束时间
	String ptype,pbtime,petime,pprice;

	/** 推送进入统计 */
	String pushTaskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initDatas();
		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		title = it.getStringExtra("houseTitle");
		address = it.getStringExtra("houseAddress");
		toppic = it.getStringExtra("houseToppic");
		guide = it.getStringExtra("houseGuide");
		// Flash-sale mode switches both date rows to the picker that is bounded by sbtime and
		// setime and also updates tv_shanding.
		shanding = it.getStringExtra("isshan").equals("1");
		shandingbegintime = it.getStringExtra("sbtime");
		shandingendtime = it.getStringExtra("setime");
		// These promotion extras are read only in HouseScheduledTask.onPostExecute, where they
		// decide the ishui flag.
		ptype = it.getStringExtra("promotiontype");
		pbtime = it.getStringExtra("promotionbegintime");
		petime = it.getStringExtra("promotionendtime");
		pprice = it.getStringExtra("promotionprice");
		setView(R.layout.house_scheduled);
		setTitleBar(1, "返回", "预订信息", "false");
		ensureUI();
		registerListener();
	}

	private void initDatas() {
		pushTaskId = getIntent().getStringExtra("tsid");
	}

	private void ensureUI() {
		dialogView = new DialogView(mContext);
		iv_house_img = (ImageView) findViewById(R.id.iv_house_img);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_shanding = (TextView) findViewById(R.id.tv_shanding);
		rl_inttime = (RelativeLayout) findViewById(R.id.rl_inttime);
		tv_intime = (TextView) findViewById(R.id.tv_intime);
		rl_outtime = (RelativeLayout) findViewById(R.id.rl_outtime);
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);
		rl_mannum = (RelativeLayout) findViewById(R.id.rl_mannum);
		tv_mannum = (TextView) findViewById(R.id.tv_mannum);
		btn_sub = (Button) findViewById(R.id.btn_sub);
	}

	private void registerListener() {
		TravelApplication.dcm.setImageViewDrawable(iv_house_img,
				Common.getImgPath(toppic, 128, 128));
		tv_title.setText(title);
		tv_address.setText(address);
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= 16; i++) {
			list.add(String.valueOf(i));
		}
		list.toArray(manItems);
		rl_inttime.setOnClickListener(onClicker);
		rl_outtime.setOnClickListener(onClicker);
		rl_mannum.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView("预订");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void handlerTitleBarEvent(int id) {
		this.finish();
	}

	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClickable) {
				isClickable = false;
			} else {
				return;
			}
			switch (v.getId()) {
			case R.id.rl_inttime:
				// The flash-sale picker receives both date views plus "1" for check-in or "2" for
				// check-out, so one dialog method serves both rows.
				if (shanding) {
					dialogView.dialogPickerShanding(tv_intime, tv_outtime,
							"入住时间", shandingbegintime, shandingendtime, "1",
							tv_shanding);
				} else {
					dialogView.dialogPicker(tv_intime, "入住时间");
				}

				break;
			case R.id.rl_outtime:
				if (shanding) {
					dialogView.dialogPickerShanding(tv_intime, tv_outtime,
							"退房时间", shandingbegintime, shandingendtime, "2",
							tv_shanding);
				} else {
					dialogView.dialogPicker(tv_outtime, "退房时间");
				}
				break;
			case R.id.rl_mannum:
				dialogView.dialogRadio(manItems, tv_mannum, "人数");
				break;
			case R.id.btn_sub:
				Analytics.trackEvent("预订", "点击", "提交,90");
				// Accepts yyyy-M-d with one- or two-digit month and day. Any other text in the
				// view, such as an untouched placeholder, becomes null and is reported as not
				// chosen.
				Pattern p1 = Pattern
						.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
				intime = tv_intime.getText().toString();
				if (!p1.matcher(intime).matches()) {
					intime = null;
				}
				if (Common.isNullOrEmpty(intime)) {
					Common.createCustomToast(mContext, "请您选择入住时间!");
					isClickable = true;
					return;
				}
				outtime = tv_outtime.getText().toString();
				if (!p1.matcher(outtime).matches()) {
					outtime = null;
				}
				if (Common.isNullOrEmpty(outtime)) {
					Common.createCustomToast(mContext, "请您选择退房时间!");
					isClickable = true;
					return;
				}
				manNum = tv_mannum.getText().toString();
				try {
					// A parse failure leaves dateNum holding its previous value. A null or empty
					// interval blocks submission with the checkout-after-check-in message.
					dateNum = Common.getIntervalTime(intime, outtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (Common.isNullOrEmpty(dateNum)) {
					Common.createCustomToast(mContext, "请您选择退房时间大于入住时间");
					isClickable = true;
					return;
				}

				// The task reads intime, outtime, manNum and houseid from the fields set above, so
				// they must be assigned before execute.
				new HouseScheduledTask().execute();
				break;

			default:
				break;
			}
			isClickable = true;
		}
	};

	/**
	 * Posts the booking to yb.ashx off the UI thread, then routes by the result code back on the
	 * UI thread.
	 */
	private final class HouseScheduledTask extends
			AsyncTask<Void, Void, HouseScheduled> {
		private Exception mException;

		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task cancelled and closes the activity, so
			// onPostExecute returns early.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							HouseScheduledTask.this.onCancelled();
							finish();
						}
					});
		}

		@Override
		protected HouseScheduled doInBackground(Void... arg0) {
			if (isCancel) {
				return null;
			}
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("houseid", houseid);
				params.put("intime", intime);
				params.put("outtime", outtime);
				params.put("mannum", manNum);
				params.put("uid", TravelApplication.UID);
				HouseScheduled hs = HttpResult.getBeanByPullXml("yb.ashx",
						params, "booking", HouseScheduled.class);
				return hs;
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(HouseScheduled result) {
			// Skips UI work once the user has cancelled or the activity is closing.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// A result of -1 sends the user to login, 1 continues to order creation, and any
				// other code shows the server message.
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)) {
					String isshanding = "0",ishui="0";
					Date dateshandingb = new Date(),dateshandinge = new Date(),datepbtime= new Date(),datepetime= new Date(),datein= new Date(),dateout= new Date();
					boolean hui = false;
					int pp = 0;
					// Promotion type 3 counts as a discount only when its price is negative, while
					// types 1, 2, 4 and 6 count regardless of price.
					if("3".equals(ptype)){
						pp=Integer.parseInt(pprice);
					}
					if(("1".equals(ptype))||("2".equals(ptype))||("4".equals(ptype))||("6".equals(ptype))||("3".equals(ptype)&&pp<0)){
						hui=true;
					}
					// Each date starts as the current time and keeps it if its string fails to
					// parse.
					DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
					try {
						dateshandingb = fmt.parse(shandingbegintime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						dateshandinge = fmt.parse(shandingendtime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						datepbtime = fmt.parse(pbtime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						datepetime = fmt.parse(petime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						datein = fmt.parse(intime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					try {
						dateout = fmt.parse(outtime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					// Checkout minus one day gives the last night stayed. Check-in on day D with
					// checkout on D+2 gives D+1. A checkout equal to check-in gives D-1, which
					// fails the first test below.
					Calendar c=Calendar.getInstance(); 
					c.setTime(dateout);
					c.add(Calendar.DATE, -1);
					dateout = c.getTime();
			        c.clear();
					// Flash sale applies only when every night, from check-in to the last night,
					// lies inside the flash-sale window, inclusive at both ends.
					if (dateout.compareTo(datein)>=0&&datein.compareTo(dateshandingb)>=0&&dateout.compareTo(dateshandinge)<=0) {
						isshanding = "1";
					}// 是否是闪订
					if (hui) {
						// Promotion applies when the stay overlaps the promotion window at all:
						// check-in on or before its end and the last night on or after its start.
						// For a window from D+1 to D+5, a stay from D with checkout D+2 qualifies.
						if(dateout.compareTo(datein)>=0&&datein.compareTo(datepetime)<=0&&dateout.compareTo(datepbtime)>=0){
							ishui="1";
						}
					}
					Intent intent = new Intent(mContext,
							HouseGenerateActivity.class);
					intent.putExtra("intime", intime);
					intent.putExtra("outtime", outtime);
					intent.putExtra("manNum", manNum);
					intent.putExtra("houseid", houseid);
					intent.putExtra("houseTitle", title);
					intent.putExtra("houseAddress", address);
					intent.putExtra("houseToppic", toppic);
					intent.putExtra("houseGuide", guide);
					intent.putExtra("dateNum", dateNum);
					// The booking object travels as an extra, so HouseScheduled must be
					// Serializable or Parcelable for this call to compile.
					intent.putExtra("houseScheduled", result);
					intent.putExtra("isShanding", isshanding);
					intent.putExtra("ishui", ishui);
					// The push task id is passed on only when present, so push-entry statistics
					// follow the booking.
					if (!Common.isNullOrEmpty(pushTaskId)) {
						intent.putExtra("tsid", pushTaskId);
					}
					startActivity(intent);
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	// 手机返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the screen and consumes the key. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
