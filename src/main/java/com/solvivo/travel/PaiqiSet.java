/*
 * Lets the user mark a house as rentable or not rentable over a date range and, when the house has
 * several rooms, choose which rooms the setting covers. onCreate reads the dates and DateListItem
 * from the launching intent and loads the room list in HouseListTask only when housecount exceeds
 * 1; fillResult then builds one checkbox row per room. Confirming, through btn_confirm or the
 * header, collects the checked room ids in ConfirmClick and sends them with the radio choice in
 * CalendarTask. A success response hands the returned CzDate list back to the caller as the
 * activity result and closes the screen.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.calendar.CalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.DateListItem;
import com.solvivo.util.entity.HouseChild;
import com.solvivo.travel.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设定排期
 */
public class PaiqiSet extends BaseActivity {

	TextView tv_title, tv_date, tv_content;
	LinearLayout ll_houselist, ll_housemore, ll_houseselall;
	ListView lv_house_list;
	RadioGroup rg;
	String isSales;
	/**
	 * isAvailable becomes the request's type parameter: 1 for rb1 (rentable), 0 for rb2 (not
	 * rentable).
	 */
	int isAvailable, orderNum, surplus;
	/**
	 * Comma-joined housechildid values of the checked rooms, rebuilt on each confirm; stays empty
	 * when no room list is shown.
	 */
	String housechildids = "";
	CheckBox cb_sel_all;
	DateListItem dateItem;
	/**
	 * mBox holds one checkbox per room in the same order as mlist, so index i in one matches index
	 * i in the other; both are set only once fillResult has run.
	 */
	private List<CheckBox> mBox;
	/**
	 * Holds only the rows from the fourth room onward, the ones the more toggle shows and hides.
	 */
	private List<LinearLayout> mLinearLayout;
	private List<HouseChild> mlist;
	String beginDate, endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.paiqiset, LAYOUT_TYPE_HEADER);
		setHeaderBar("设定排期", "确定");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initDatas();
		initViews();
		tv_title.setText("选定房源：" + dateItem.housetitle);
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("选定日期：" + beginDate);
		// initDatas already replaces an empty endDate with beginDate, so a single day prints only
		// the start, e.g. "选定日期：X", while a range prints "X至Y".
		if (!Common.isNullOrEmpty(endDate) && !beginDate.equals(endDate))
			sBuilder.append("至" + endDate);
		tv_date.setText(sBuilder.toString());
		// parseInt throws if housecount is not a number; for a single room no list is fetched and
		// roomids is sent empty.
		if (Integer.parseInt(dateItem.housecount) > 1)
			new HouseListTask().execute();
		Analytics.showPageView("游天下-1.5.3-设定排期页");
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ll_houselist = (LinearLayout) findViewById(R.id.houselist);
		ll_housemore = (LinearLayout) findViewById(R.id.ll_housemore);
		final TextView tv_housemore = (TextView) findViewById(R.id.tv_housemore);
		final ImageView iv_housemore = (ImageView) findViewById(R.id.iv_housemore);
		// Toggles by the label text: "更多" expands and flips the arrow up, anything else collapses;
		// every row stored in mLinearLayout gets the same visibility.
		ll_housemore.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i_view = View.GONE;
				if ("更多".equals(tv_housemore.getText())) {
					tv_housemore.setText("收起");
					iv_housemore.setImageResource(R.drawable.arrow_up);
					i_view = View.VISIBLE;
				} else {
					tv_housemore.setText("更多");
					iv_housemore.setImageResource(R.drawable.arrow_down);
					i_view = View.GONE;
				}
				for (int i = 0; i < mLinearLayout.size(); i++) {
					mLinearLayout.get(i).setVisibility(i_view);
				}
			}
		});
		rg = (RadioGroup) findViewById(R.id.rg);
		// The choice is only logged here; ConfirmClick reads the checked button itself.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.rb1 == checkedId)
					Analytics.trackEvent("游天下-1.5.3-设定排期页", "点击", "可被租用,1");
				else if (R.id.rb2 == checkedId)
					Analytics.trackEvent("游天下-1.5.3-设定排期页", "点击", "不可被租用,1");
			}
		});
		cb_sel_all = (CheckBox) findViewById(R.id.cb_sel_all);
		ll_houseselall = (LinearLayout) findViewById(R.id.house_sel_all);
		// Tapping the whole select-all row flips the checkbox, which fires the listener below.
		ll_houseselall.setOnClickListener(new AllClickListener());
		cb_sel_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box state, then copies it to every room checkbox, so checking
				// select-all checks all rooms and unchecking clears them all.
				isChecked = cb_sel_all.isChecked();
				for (int i = 0; i < mlist.size(); i++)
					mBox.get(i).setChecked(isChecked);
			}
		});

		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new ConfirmClickListener());
	}

	@Override
	public void onClick(View v) {
		// tv_back closes the screen; any other view sent here runs the same confirm path as
		// btn_confirm.
		int mode = v.getId() == R.id.tv_back ? 1 : 0;
		switch (mode) {
		case 0:
			ConfirmClick();
			break;
		case 1:
			finish();
			break;
		}
	}

	private void ConfirmClick() {
		// If neither radio button is checked, isAvailable keeps its previous value, which is 0
		// before any confirm.
		if (R.id.rb1 == rg.getCheckedRadioButtonId())
			isAvailable = 1;
		else if (R.id.rb2 == rg.getCheckedRadioButtonId())
			isAvailable = 0;
		housechildids = "";
		// With a room list, at least one room must be checked; otherwise a hint toast appears and
		// nothing is sent.
		if (mlist != null && mlist.size() > 0) {
			for (int i = 0; i < mBox.size(); i++) {
				if (mBox.get(i).isChecked())
					housechildids += mlist.get(i).housechildid + ",";
			}
			if ("".equals(housechildids)) {
				Common.createCustomToast(mContext, R.string.no_house_hint);
				return;
			}
			// Drops the trailing comma, e.g. checked ids 12 and 15 give "12,15," and then "12,15".
			housechildids = housechildids.substring(0, housechildids.length() - 1);
		} else {
			housechildids = "";
		}
		new CalendarTask().execute();
	}

	/**
	 * 全选房间
	 */
	private class AllClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean b = !cb_sel_all.isChecked();
			cb_sel_all.setChecked(b);
		};
	}

	/**
	 * 确认按钮点击
	 * 
	 */
	private class ConfirmClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			ConfirmClick();
		}
	}

	/**
	 * 设定排期任务类
	 * 
	 */
	private class CalendarTask extends AsyncTask<String, Void, QueryResult<CzDate>> {

		private boolean isCancel = false;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancels the task and sets isCancel, so onPostExecute ignores any late result.
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the loading dialog also cancels the task and closes the whole screen.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					CalendarTask.this.onCancelled();
					finish();
				}
			});
		}

		@Override
		protected QueryResult<CzDate> doInBackground(String... params) {
			QueryResult<CzDate> result = null;
			try {
				HashMap<String, String> panrs = new HashMap<String, String>();
				panrs.put("houseid", dateItem.houseid);
				panrs.put("roomids", housechildids);
				panrs.put("stime", beginDate);
				panrs.put("jtime", endDate);
				panrs.put("type", isAvailable + "");
				panrs.put("messagename", "setPQ");
				// Any exception is printed and leaves result null, which onPostExecute reports as
				// a network failure.
				result = HttpApi.getQueryResultByPullXml(panrs, "threedays", CzDate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CzDate> result) {
			super.onPostExecute(result);
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// Result codes "1" and "2" with a list count as success: the CzDate list is
					// returned to the caller under "czList" with RESULT_OK; any other code only
					// shows the server message and keeps the screen open.
					if (("1".equals(result.result) || "2".equals(result.result)) && result.getList() != null) {
						Intent intent = new Intent(mContext, CalendarActivity.class);
						intent.putParcelableArrayListExtra("czList", result.getList());
						Common.createCustomToast(mContext, result.message);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					Common.createCustomToast(mContext, "网络请求失败");
				}
			}
		}

	}

	/**
	 * 房间号列表任务类
	 * 
	 */
	private class HouseListTask extends AsyncTask<String, Void, QueryResult<HouseChild>> {

		private boolean isCancel = false;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					HouseListTask.this.onCancelled();
					finish();
				}
			});
		}

		@Override
		protected QueryResult<HouseChild> doInBackground(String... params) {
			QueryResult<HouseChild> result = null;
			// Skips the request if the task was cancelled before it ran.
			if (!isCancel) {
				try {
					Map<String, String> panrs = new HashMap<String, String>();
					panrs.put("vid", TravelApplication.getSelf().getUserInfo().result);
					panrs.put("houseid", dateItem.houseid);
					panrs.put("messagename", "ShowHouseRooms");
					result = HttpApi.getQueryResultByPullXml(panrs, "list", HouseChild.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<HouseChild> result) {
			super.onPostExecute(result);
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// Rows appear only when ismore is "1" and a list came back; any other non-null
					// reply leaves the room section hidden without a message.
					if ("1".equals(result.ismore) && result.getList() != null) {
						ll_houselist.setVisibility(View.VISIBLE);
						// The "more" toggle appears for more than three rooms, and fillResult hides
						// rows from index 3 on.
						if ((result.getList().size()) > 3)
							ll_housemore.setVisibility(View.VISIBLE);
						mlist = result.getList();
						fillResult();
					}
				} else {
					Common.createCustomToast(mContext, "网络请求失败");
				}
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		beginDate = getIntent().getStringExtra("beginDate");
		endDate = getIntent().getStringExtra("endDate");
		if (Common.isNullOrEmpty(endDate))
			endDate = beginDate;
		dateItem = (DateListItem) getIntent().getSerializableExtra("datelistitem");
		orderNum = getIntent().getIntExtra("orderNum", 0);
		surplus = getIntent().getIntExtra("surplus", 0);
	}

	/**
	 * 填充房间号列表
	 */
	private void fillResult() {
		mBox = new ArrayList<CheckBox>();
		mLinearLayout = new ArrayList<LinearLayout>();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mlist.size(); i++) {
			// Rows are inflated without a parent and added to ll_houselist directly, not through
			// lv_house_list.
			final LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.paiqiset_item, null);
			final CheckBox cb_house_id = (CheckBox) convertView.findViewById(R.id.cb_house_id);
			TextView tv_house_name = (TextView) convertView.findViewById(R.id.tv_house_name);
			// Names longer than 10 characters are cut to the first 10 plus "..."; the cut value is
			// written back into mlist.
			if (mlist.get(i).housename.length() > 10)
				mlist.get(i).housename = mlist.get(i).housename.substring(0, 10) + "...";
			tv_house_name.setText(mlist.get(i).housename);
			// Indexes 3 and up start hidden, so the first three rooms always show; e.g. five rooms
			// show three until more is tapped.
			if(i>2){
				convertView.setVisibility(View.GONE);
				mLinearLayout.add(convertView);
			}
			// The last row gets the bottom-edge background.
			if (i == mlist.size() - 1)
				convertView.setBackgroundResource(R.drawable.a_menu_item_bottom);
			// Tapping anywhere on a row toggles its checkbox.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean b = !cb_house_id.isChecked();
					cb_house_id.setChecked(b);
				}
			});
			mBox.add(cb_house_id);
			ll_houselist.addView(convertView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent pause and resume calls bracket the page session for Umeng analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
