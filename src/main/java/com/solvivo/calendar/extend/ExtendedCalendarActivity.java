/*
 * Lets the user pick a check-in and a check-out date from a scrolling list of month grids, then
 * returns the pair to the caller. Without a house id it shows six months that carry no
 * availability data. With a house id it first loads per-month day states from the server through
 * CalendarListTask and builds the list from that response. Each list row clones the shared
 * calendar, moves it to its month, and hands the grid's CalendarAdapter that month plus the
 * current selection and mode. Taps on any grid update the shared checkin and checkout fields, and
 * a valid second tap puts both dates and the night count in the result and finishes.
 */
package com.solvivo.calendar.extend;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历选择入住日期界面
 */
public class ExtendedCalendarActivity extends BaseActivity {
	public static final String FROM_DREAM = "dream";
	public static final String FROM_BOOK = "booking";// 预订页面
	public static final int SHOW_START = 0;
	public static final int SHOW_END = 1;

	private String from;
	/**
	 * Screen width divided by seven, plus one, so the truncated integer division never leaves the
	 * seven columns short; a 1080-pixel screen gives 1080 / 7 + 1 = 155.
	 */
	private int cellWidth;// gridview中每个格子的宽度
	private String houseid;

	private ListView lv_calendar;

	/**
	 * Current selection, seeded from the intent; when both are non-null the pair is complete, and
	 * the next tap starts a new selection.
	 */
	Date checkin = null, checkout = null;
	/**
	 * Taken at creation and never moved, so it fixes the first month shown and the year and month
	 * sent in the request; rows clone it instead of changing it.
	 */
	Calendar calendar = Calendar.getInstance();
	public static Date maxEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		// Only the house-id branch contacts the server; the other branch shows six months at once
		// and prompts for the start date.
		if(Common.isNullOrEmpty(houseid)){
			setView(R.layout.calendar_selected_day, LAYOUT_TYPE_HEADER);
			lv_calendar = (ListView) findViewById(R.id.lv_calendar);

			lv_calendar.setAdapter(new CalendarListAdapter(6));
			showToast(SHOW_START);

		} else {
			setView(R.layout.calendar_selected_day, LAYOUT_TYPE_HEADER_PROGRESS);

			// Forces the booking wording in the prompts, whatever the caller passed as from.
			from = FROM_BOOK;
			lv_calendar = (ListView) findViewById(R.id.lv_calendar);
			new CalendarListTask().execute();
		}

		setHeaderBar("请选择日期");
	}

	private void initData() {
		from = getIntent().getStringExtra("from");
		houseid = getIntent().getStringExtra("houseid");

		checkin = (Date) getIntent().getSerializableExtra("checkin");
		checkout = (Date) getIntent().getSerializableExtra("checkout");

		int widthPix = getResources().getDisplayMetrics().widthPixels;
		cellWidth = widthPix / 7 + 1;
	}

	/**
	 * Picks the prompt wording from the from mode: the dream mode asks for start and end dates,
	 * and every other mode asks for check-in and check-out dates.
	 */
	private void showToast(int type) {
		switch (type) {
		case SHOW_START:
			if (FROM_DREAM.equals(from)) {
				Common.createCustomToast(mContext, "请选择开始日期");
			} else {
				Common.createCustomToast(mContext, "请选择入住日期");
			}
			break;
		case SHOW_END:
			if (FROM_DREAM.equals(from)) {
				Common.createCustomToast(mContext, "请选择结束日期");
			} else {
				Common.createCustomToast(mContext, "请选择退房日期");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickLoadError() {
		super.onClickLoadError();
		// Repeats the same month query after the error view is tapped.
		new CalendarListTask().execute();
	}

	private class CalendarListTask extends AsyncTask<Void, Void, QueryListArray<CzDate>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onPreLoading();
		}

		@Override
		protected QueryListArray<CzDate> doInBackground(Void... arg0) {
			QueryListArray<CzDate> queryResult = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
				// Calendar months are zero-based, so one is added; January is sent as 1.
				params.put("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
				params.put("houseid", houseid);
				params.put("type", "1");
				params.put("messagename", "pq");

				queryResult = HttpApi.getQueryBeanAndListArray(params, "month", CzDate.class, "threedays",
						ResultMessage.class, "threedayslist");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryListArray<CzDate> result) {
			// Only a bean whose result field equals "1" counts as success; a failed request, a
			// missing bean or any other code goes to the error view, and the server's message is
			// shown when the bean exists.
			if (result != null) {
				ResultMessage msg = (ResultMessage) result.getBean();
				SparseArray<List<CzDate>> datas = result.getAllList();
				if (msg != null && "1".equals(msg.result)) {
					lv_calendar.setAdapter(new CalendarListAdapter(datas));
					showToast(SHOW_START);
					onLoadSuccess();
				} else {
					if (msg != null) {
						Common.createCustomToast(mContext, msg.message);
					}
					onLoadError();
				}
			} else {
				onLoadError();
			}
			super.onPostExecute(result);
		}

	}

	private class CalendarListAdapter extends BaseAdapter {

		/** 数据  日期 状态*/
		private SparseArray<List<CzDate>> datas;

		private int months;// 显示日历的个数

		public CalendarListAdapter(int count) {
			this.months = count;
		}

		public CalendarListAdapter(SparseArray<List<CzDate>> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// With server data the row count follows the response; otherwise months is used, which
			// is 6 for the local constructor and 0 when the data constructor got an empty array.
			return (datas != null && datas.size() > 0) ? datas.size() : months;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row position is a month offset from the first day of the current month; for example,
			// position 2 shown in May gives July.
			Calendar calendarMonth = (Calendar) calendar.clone();
			calendarMonth.set(Calendar.DAY_OF_MONTH, 1);
			calendarMonth.add(Calendar.MONTH, position);

			// Views are recycled, so the holder and the grid adapter are created once, and
			// everything month-specific is reset below on every call.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.calendar_view, null);

				holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
				holder.gv_calender = (GridViewExtend) convertView.findViewById(R.id.gv_calender);
				holder.gv_calender.setColumnWidth(cellWidth);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.tv_month.setText(String.format("%d年%d月", calendarMonth.get(Calendar.YEAR),
					calendarMonth.get(Calendar.MONTH) + 1));

			ListAdapter a = holder.gv_calender.getAdapter();
			if (a == null) {
				holder.gv_calender.setAdapter(new CalendarAdapter(mContext));
			}

			final CalendarAdapter mAdapter = (CalendarAdapter) holder.gv_calender.getAdapter();
			// Day states are passed only when the response has an entry for this row.
			if (datas != null && datas.size() > position) {
				mAdapter.setMonthData(datas.get(position));// 相应月份的数据 状态 日期
			}
			mAdapter.setCalendarDate(checkin, checkout);
			mAdapter.setType(from);
			mAdapter.setCalendarMonth(calendarMonth);
			mAdapter.notifyDataSetChanged();
			holder.gv_calender.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Day day = (Day) mAdapter.getItem(position);
					// Cells whose day value is 0 are ignored, so taps on them do nothing.
					if (day.getDay() != 0) {
						if (day.czDate.disabled) {// 日期不可选时
							Common.createCustomToast(mContext, "该日期不可选");
						} else {
							// With no check-in, the tap sets it; with only a check-in, an earlier
							// day moves the check-in and a later day completes the pair and
							// returns; with both set, the tap drops them and starts a new
							// check-in.
							if ((checkin == null || checkout == null)){
								if (checkin == null) {
									checkin = (Date) day.getDate().clone();
									checkout = null;
									showToast(SHOW_END);
								} else {
									if (checkout == null) {// 第二次选择
										if (day.equals(checkin)) {
											checkin = null;
											checkout = null;
											showToast(SHOW_START);
										} else {
											// An earlier day replaces the check-in instead of
											// forming a reversed range.
											if (day.getDate().before(checkin)) {
												checkin = (Date) day.getDate().clone();
												
												maxEndDate = null;
												
												showToast(SHOW_END);
											} else {
												checkout = (Date) day.getDate().clone();

												// Nights are the millisecond gap divided by one day
												// and rounded, so a daylight-saving shift still
												// counts whole days: a 47-hour gap gives 1.96, which
												// rounds to 2.
												int dayCount = (int) Math.round((checkout.getTime() - checkin.getTime()) / (double) (24 * 60 * 60 * 1000));
												Intent intent = new Intent();
												intent.putExtra("checkin", checkin);
												intent.putExtra("checkout", checkout);
												intent.putExtra("dayCount", Integer.toString(dayCount));
												// The caller reads checkin, checkout and dayCount,
												// with dayCount passed as a string.
												setResult(RESULT_OK, intent);
												finish();
											}
										}
									}
								}
							}else{// 已选过入住和退房日期，重新开始选择
								checkin = (Date) day.getDate().clone();
								checkout = null;
								
								showToast(SHOW_END);
							}
						}
						((BaseAdapter) lv_calendar.getAdapter()).notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
		
		private class ViewHolder {
			TextView tv_month;
			GridViewExtend gv_calender;
		}
	}
}
