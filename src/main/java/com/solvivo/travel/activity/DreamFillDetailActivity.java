/*
 * Form for creating a dream, or editing one when a Dream arrives in the "dreamDetail" extra. When
 * editing, FillDetail prefills the fields and AddDreamTask sends its id. When creating, only the
 * author name is prefilled from the user info. Both date rows open ExtendedCalendarActivity with
 * request code 100. Each chosen date is kept twice: as a Date to reseed the calendar and as a
 * yyyy-MM-dd string to send. Submit validates the inputs, fills the shared map and runs
 * AddDreamTask, which posts it. A result of "1" opens the success screen and returns RESULT_OK.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Dream;
import com.solvivo.travel.entity.DreamResult;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.Common;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 发起梦想 填写梦想详情页
 * 
 */

public class DreamFillDetailActivity extends BaseActivity {

	private EditText et_dream_author;
	private EditText et_dream_name;
	private EditText et_dream_amount;
	private EditText et_dream_detail;
	private RelativeLayout rl_time_start;
	private RelativeLayout rl_time_end;
	private TextView tv_time_start;
	private TextView tv_time_end;
	private Button btn_submit;

	/**
	 * timeStart and timeEnd hold the yyyy-MM-dd strings that are submitted; time_start and
	 * time_end hold the same days as Date objects for the calendar.
	 */
	private String timeStart, timeEnd, dreamicon;
	private Date time_start, time_end;
	private Dream mDream;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dream_fill_detail, LAYOUT_TYPE_HEADER);
		// When editing, FillDetail overwrites this with mDream.usericon.
		dreamicon = getIntent().getStringExtra("dreamicon");
		mDream = (Dream) getIntent().getSerializableExtra("dreamDetail");
		setHeaderBar("发起众筹");
		initView();
		FillDetail();
		registListener();
		// The map is filled only in onClick, so creating it after FillDetail is enough. The same
		// map is reused on every submit, and later submits overwrite the same keys.
		map = new HashMap<String, String>();
	}

	private void initView() {
		et_dream_author = (EditText) findViewById(R.id.et_dream_author);
		et_dream_name = (EditText) findViewById(R.id.et_dream_name);
		et_dream_amount = (EditText) findViewById(R.id.et_dream_amount);
		et_dream_detail = (EditText) findViewById(R.id.et_dream_detail);
		rl_time_start = (RelativeLayout) findViewById(R.id.rl_time_start);
		rl_time_end = (RelativeLayout) findViewById(R.id.rl_time_end);
		tv_time_start = (TextView) findViewById(R.id.tv_time_start);
		tv_time_end = (TextView) findViewById(R.id.tv_time_end);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void FillDetail() {
		if (mDream != null) {
			dreamicon = mDream.usericon;
			et_dream_author.setText(mDream.fullname);
			et_dream_name.setText(mDream.mydreamname);
			et_dream_amount.setText(mDream.cost);
			et_dream_detail.setText(mDream.plans);

			timeStart = mDream.begintime;
			// Only the part before the first space is kept, so a value shaped like "yyyy/MM/dd
			// HH:mm" becomes "yyyy/MM/dd".
			int index1 = timeStart.indexOf(" ");
			timeStart = index1 == -1 ? timeStart : timeStart.substring(0, index1);
			timeEnd = mDream.endtime;
			int index2 = timeEnd.indexOf(" ");
			timeEnd = index2 == -1 ? timeEnd : timeEnd.substring(0, index2);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Both parses share one try block, so if the start date fails to parse, the end date
			// is not parsed and time_end stays null.
			try {
				if (!Common.isNullOrEmpty(timeStart)) {
					// Slashes become dashes so the string matches the yyyy-MM-dd pattern used for
					// parsing and submitting.
					timeStart = timeStart.replace("/", "-");
					tv_time_start.setText(timeStart);
					time_start = sdf.parse(timeStart);
				}
				if (!Common.isNullOrEmpty(timeEnd)) {
					timeEnd = timeEnd.replace("/", "-");
					tv_time_end.setText(timeEnd);
					time_end = sdf.parse(timeEnd);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// For a new dream, first and last name are joined with no separator.
			et_dream_author.setText(mApp.getUserInfo().firstname
					+ mApp.getUserInfo().lastname);
		}
	}

	private void registListener() {
		rl_time_start.setOnClickListener(this);
		rl_time_end.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The calendar returns both dates under the keys this screen sent, so a pick from
			// either row replaces the whole range.
			time_start = (Date) data.getSerializableExtra("checkin");
			time_end = (Date) data.getSerializableExtra("checkout");
			// Reformatting gives the same yyyy-MM-dd shape that FillDetail produces for an
			// existing dream.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			timeStart = sdf.format(time_start);
			timeEnd = sdf.format(time_end);
			tv_time_start.setText(timeStart);
			tv_time_end.setText(timeEnd);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			String author = et_dream_author.getText().toString();
			String name = et_dream_name.getText().toString();
			String amount = et_dream_amount.getText().toString();
			String detail = et_dream_detail.getText().toString();
			// The checks run in order, and the first failure shows a toast and returns before any
			// request. The amount is only checked for non-emptiness, and the plan text is
			// optional.
			if (Common.isNullOrEmpty(author)) {
				Common.createCustomToast(mContext, "请输入梦想发起人姓名");
				return;
			}
			// A name that is not empty but only one character long is rejected.
			if (author.length() < 2) {
				Common.createCustomToast(mContext, "梦想发起人姓名填写不正确");
				return;
			}
			if (Common.isNullOrEmpty(name)) {
				Common.createCustomToast(mContext, "请输入您的梦想名称");
				return;
			}
			if (Common.isNullOrEmpty(timeStart)) {
				Common.createCustomToast(mContext, "请选择梦想开始时间");
				return;
			}
			if (Common.isNullOrEmpty(timeEnd)) {
				Common.createCustomToast(mContext, "请选择梦想结束时间");
				return;
			}
			if (Common.isNullOrEmpty(amount)) {
				Common.createCustomToast(mContext, "请输入你的筹款金额");
				return;
			}
			map.put("usericon", dreamicon);
			map.put("fullname", author);
			map.put("mydream", name);
			map.put("begintime", timeStart);
			map.put("endtime", timeEnd);
			map.put("cost", amount);
			map.put("plan", detail);
			new AddDreamTask().execute();
			break;
		case R.id.rl_time_start:
		// Both rows open the same range picker, seeded with the current dates.
		case R.id.rl_time_end:
			startActivityForResultAndAnima(new Intent(mContext,
					ExtendedCalendarActivity.class)
					.putExtra("checkin", time_start)
					.putExtra("checkout", time_end).putExtra("from", "dream"),
					100);
			break;
		}
		super.onClick(v);
	}

	private class AddDreamTask extends AsyncTask<Void, Void, DreamResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showLoading(mContext, "正在处理，请稍候...");
		}

		@Override
		protected DreamResult doInBackground(Void... params) {
			DreamResult bean = null;
			HashMap<String, String> mapGet = new HashMap<String, String>();
			// The messagename goes into the URL query, while the form fields in map are posted as
			// the body.
			mapGet.put("messagename", "addmydream");
			NetManager manager = new NetManager();
			String url = NetConstant.URL_HEAD + manager.buildUrl(mapGet);
			// The user id is added here on the background thread, after onClick has filled the
			// rest of map.
			map.put("userid", mApp.getUserInfo().result);
			// A dreamid is sent only when editing, which is how the request marks an update rather
			// than a new dream.
			if (mDream != null) {
				map.put("dreamid", mDream.mydreamid);
			}
			try {
				InputStream is = manager.createPostRequest(url, map);
				bean = XmlParserManager.getBean(is, DreamResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(DreamResult result) {
			Common.cancelLoading();
			if (result != null) {
				// "1" means success; any other result shows the server's message.
				if ("1".equals(result.result)) {
					Intent intent = new Intent(mContext,
							DreamCreateSuccessActivity.class);
					// A new dream sends no "from" extra, so the success screen keeps its default
					// text.
					if (mDream != null) {
						intent.putExtra("from", "update");
					}
					startActivityForAnima(intent);
					// The result is set before finish so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
			super.onPostExecute(result);
		}
	}
}
