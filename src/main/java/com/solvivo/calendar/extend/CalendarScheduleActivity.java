/*
 * Shows a house's availability and prices as a scrolling list of month grids. onCreate reads
 * houseid and housecount from the intent, shows the count, and starts CalendarListTask. In the
 * background, the task sends the current year and month with the house id through HttpApi. On a
 * "1" result it installs CalendarListAdapter over the returned month lists, and each row then
 * drives a CalendarScheduleAdapter for its grid.
 */
package com.solvivo.calendar.extend;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.QueryListArray;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.GridViewExtend;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarScheduleActivity extends BaseActivity {

	private ListView lv_calendar;
	private ImageView iv_close;
	/**
	 * Fixed when the activity is created; it sets both the year and month sent in the request and
	 * the month of the first row.
	 */
	private Calendar calendar = Calendar.getInstance();
	private String houseid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_calendar_schedule, LAYOUT_TYPE_PROGRESS);
		tintManager.setStatusBarTintColor(Color.WHITE);

		lv_calendar = (ListView) findViewById(R.id.lv_calendar);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		TextView tv_count = (TextView) findViewById(R.id.tv_count);

		iv_close.setOnClickListener(this);

		houseid = getIntent().getStringExtra("houseid");
		String housecount = getIntent().getStringExtra("housecount");
		
		// The count is shown as given; a missing extra prints as "null", as String.format does
		// with a null argument.
		tv_count.setText(String.format("共%s套", housecount));
		
		new CalendarListTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_close:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private class CalendarListAdapter extends BaseAdapter {

		/**
		 * getView reads this with get(position), which looks up by key, so row n shows the list
		 * stored under key n.
		 */
		private SparseArray<List<CzDate>> datas;

		public CalendarListAdapter(SparseArray<List<CzDate>> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row n is n months after the current one: day 1 is set first, then the months are
			// added. For example, position 2 in November gives January of the next year, headed
			// with MONTH + 1 because Calendar months count from 0.
			Calendar calendarMonth = (Calendar) calendar.clone();
			calendarMonth.set(Calendar.DAY_OF_MONTH, 1);
			calendarMonth.add(Calendar.MONTH, position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.calendar_schedule, null);
				holder.tv_month = (TextView) convertView
						.findViewById(R.id.tv_month);
				holder.gv_calender = (GridViewExtend) convertView
						.findViewById(R.id.gv_calender);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();

			holder.tv_month.setText(String.format("%d年%d月",
					calendarMonth.get(Calendar.YEAR),
					calendarMonth.get(Calendar.MONTH) + 1));

			ListAdapter adapter = holder.gv_calender.getAdapter();
			// The grid adapter is created once per row view and reused when rows are recycled.
			if (adapter == null) {
				holder.gv_calender
						.setAdapter(new CalendarScheduleAdapter(mContext));
			}
			CalendarScheduleAdapter mAdapter = (CalendarScheduleAdapter) holder.gv_calender
					.getAdapter();
			// Month data must be set before setCalendarMonth, which rebuilds the cells at once
			// from it.
			if (datas != null && datas.size() > position)
				mAdapter.setMonthData(datas.get(position));
			mAdapter.setCalendarMonth(calendarMonth);
			mAdapter.notifyDataSetChanged();
			return convertView;
		}

		private class ViewHolder {
			GridViewExtend gv_calender;
			TextView tv_month;
		}
	}
	
	private class CalendarListTask extends AsyncTask<Void, Void, QueryListArray<CzDate>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPreLoading();
		}
		
		@Override
		protected QueryListArray<CzDate> doInBackground(Void... params) {
			// Any exception is printed and becomes a null result, which onPostExecute treats as a
			// load error.
			QueryListArray<CzDate> queryBeanAndListArray = null;
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				// The year and month come from calendar, with the month sent 1-based; the
				// remaining fields are fixed values.
				pairs.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
				pairs.put("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
				pairs.put("houseid", houseid);
				pairs.put("type", "1");
				pairs.put("messagename", "pq");
				queryBeanAndListArray = HttpApi.getQueryBeanAndListArray(pairs, "month", CzDate.class, "threedays", ResultMessage.class, "threedayslist");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryBeanAndListArray;
		}
		
		@Override
		protected void onPostExecute(QueryListArray<CzDate> result) {
			if(result != null){
				ResultMessage message = (ResultMessage) result.getBean();
				SparseArray<List<CzDate>> listArray = result.getAllList();
				// Only result "1" fills the list; otherwise the server's message, if there is one,
				// is shown in a toast and the error state is shown.
				if(message != null && "1".equals(message.result)){
					lv_calendar.setAdapter(new CalendarListAdapter(listArray));
					onLoadSuccess();
				}else{
					if (message != null)
						Common.createCustomToast(mContext, message.message);
					onLoadError();
				}
			}else{
				onLoadError();
			}
			super.onPostExecute(result);
		}
	}
}
