/*
 * Builds one month of day cells for a grid view and styles each cell for picking a date range in
 * booking or dream mode. refreshDays lays out blank leading cells, then one Day per date carrying
 * its CzDate from the month list, then blank trailing cells. getView works out each date's
 * disabled flag from today, date1, date2 and the room count taoshu, then picks colours and labels.
 * setMonthData must come before setCalendarMonth, because setCalendarMonth rebuilds the cells at
 * once from whatever month list is held.
 */
package com.solvivo.calendar.extend;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.CzDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

	private Context context;

	private Calendar calendar;

	private Calendar calendarToday = Calendar.getInstance();

	private List<Day> dayList = new ArrayList<Day>();

	public static final String TYPE_BOOK = "booking";

	public static final String TYPE_DREAM = "dream";

	/**
	 * date1 is the selected start and date2 the selected end; while only date1 is set, getView
	 * limits which later days stay selectable.
	 */
	private Date date1, date2;
	
	/**
	 * Day n of the month takes element n-1; cells hold these same CzDate objects, so the disabled
	 * flags getView writes land on them.
	 */
	private List<CzDate> month;

	private String type;

	public static final int colorToday = Color.parseColor("#f98700");

	public static final int colorEnable = Color.parseColor("#555555");

	public static final int colorDisable = Color.parseColor("#aaaaaa");

	public static final int colorSelected = Color.parseColor("#38b7ea");

	public static final int colorSelectedDay = Color.parseColor("#f3f3f3");

	public CalendarAdapter(Context context) {
		this.context = context;
	}

	public void setCalendarMonth(Calendar calendar) {
		this.calendar = calendar;
		refreshDays();
	}

	public void setCalendarDate(Date date1, Date date2) {
		this.date1 = date1;
		this.date2 = date2;
	}

	public void setMonthData(List<CzDate> month) {
		this.month = month;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 生成日历 */
	public void refreshDays() {
		// 每周第一天: 1=周日, 2=周一
		int iStartDay = 1;
		calendarToday.clear();
		calendarToday.setTime(new Date());
		// Moves the caller's calendar object itself to day 1; the blank count below is measured
		// from that day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		dayList.clear();
		int iMonthViewCurrentMonth = 0;

		if (iStartDay == Calendar.MONDAY) {
			iMonthViewCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK) - 2;
			if (iMonthViewCurrentMonth < 0)
				iMonthViewCurrentMonth = 6;
		}
		// With Sunday first, blanks = DAY_OF_WEEK - 1, always 0..6: a month starting on a
		// Wednesday (4) gets 3 blank cells.
		if(iStartDay == Calendar.SUNDAY){
			iMonthViewCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (iMonthViewCurrentMonth < 0)
				iMonthViewCurrentMonth = 6;
		}
		Calendar calendarDay = (Calendar) calendar.clone();
		calendarDay.add(Calendar.DAY_OF_WEEK, -iMonthViewCurrentMonth);
		while (calendarDay.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				|| calendarDay.before(calendar)) {
			if(calendarDay.before(calendar)){
				// A cleared Calendar is 1 January 1970, so getView's before(calendar) test hides
				// these blanks.
				Calendar cal = Calendar.getInstance();
				cal.clear();
				Day day = new Day(cal);
				day.czDate = new CzDate();
				dayList.add(day);
			}else{
				Day day = new Day(calendarDay);
				
				if(month != null && month.size()>=day.getDay()){
					day.czDate = month.get(day.getDay() - 1);
				}else{
					day.czDate = new CzDate();
				}
				dayList.add(day);
			}
			calendarDay.add(Calendar.DATE, 1);
		}
		// 将最后一周补齐，如果是0则不会补
		int s = dayList.size() % 7;
		// E.g. 3 blanks plus 30 days is 33 cells; 33 % 7 = 5, so 2 blanks are added to make 35,
		// five full weeks.
		if (s != 0) {
			for (int i = 0; i < 7 - s; i++) {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				Day day = new Day(cal);
				day.czDate = new CzDate();
				dayList.add(day);
			}
		}
	}

	@Override
	public int getCount() {
		return dayList.size();
	}

	@Override
	public Object getItem(int position) {
		return dayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.day_view, null);
			holder.dayTV = (TextView) convertView.findViewById(R.id.tv_day);
			holder.dayDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		Day day = dayList.get(position);
		if (day.getDate().before(calendar.getTime())) {
			holder.dayTV.setVisibility(View.INVISIBLE);
			holder.dayDesc.setVisibility(View.INVISIBLE);
		} else {
			holder.dayTV.setVisibility(View.VISIBLE);
			holder.dayDesc.setVisibility(View.INVISIBLE);
			holder.dayTV.setText(day.getDay() + "");
			// equals matches year, month and date, so today counts whatever its time; after
			// compares exact instants.
			if (day.equals(calendarToday)
					|| day.calendar.after(calendarToday)) {
				day.czDate.disabled = false;
				if (TYPE_BOOK.equals(type)) {
					// Start chosen, end not yet: days before the start are disabled only when sold
					// out. On or after the start, the first sold-out day drawn becomes the shared
					// maxEndDate and every later day is disabled. For example, with a start on the
					// 10th and the 13th sold out, the 13th stays selectable and the 14th onward
					// are disabled. This relies on cells being drawn in ascending date order.
					if (date1 != null && date2 == null) {
						if (day.before(date1))
							day.czDate.disabled = "0".equals(day.czDate.taoshu)?true:false;
						else {
							if (ExtendedCalendarActivity.maxEndDate == null
									&& "0".equals(day.czDate.taoshu))
								ExtendedCalendarActivity.maxEndDate = day.getDate();
							if (ExtendedCalendarActivity.maxEndDate != null
									&& day.after(ExtendedCalendarActivity.maxEndDate))
								day.czDate.disabled = true;
						}
					} else {
						// With no start, or both ends set, the stored limit is cleared and only
						// sold-out days are disabled.
						ExtendedCalendarActivity.maxEndDate = null;
						day.czDate.disabled = "0".equals(day.czDate.taoshu);
					}
				}
			} else {
				day.czDate.disabled = true;
			}
		}

		// The first match wins, in this order: start, end, days between, disabled, then normal.
		if (date1 != null && day.equals(date1)) {
			holder.dayTV.setTextColor(colorSelectedDay);
			holder.dayTV.setBackgroundResource(R.drawable.day_selected);
			holder.dayDesc.setTextColor(colorSelected);
			holder.dayDesc.setVisibility(View.VISIBLE);
			if (TYPE_DREAM.equals(type))
				holder.dayDesc.setText("开始");
			else
				holder.dayDesc.setText("入住");
		} else if (date2 != null && day.equals(date2)) {
			holder.dayTV.setTextColor(colorSelectedDay);
			holder.dayTV.setBackgroundResource(R.drawable.day_selected);
			holder.dayDesc.setTextColor(colorSelected);
			holder.dayDesc.setVisibility(View.VISIBLE);
			if (TYPE_DREAM.equals(type))
				holder.dayDesc.setText("结束");
			else
				holder.dayDesc.setText("退房");
		} else if (date1 != null && date2 != null && day.after(date1)
				&& day.before(date2)) {
			holder.dayTV.setTextColor(colorSelectedDay);
			holder.dayTV.setBackgroundResource(R.drawable.day_selected);
		} else if (day.czDate.disabled) {
			// Sold-out days show 订完 on a disabled background; other disabled days, such as past
			// ones, are greyed with no label.
			if("0".equals(day.czDate.taoshu)){
				holder.dayTV.setTextColor(colorSelectedDay);
				holder.dayDesc.setTextColor(colorDisable);
				holder.dayDesc.setText("订完");
				holder.dayDesc.setVisibility(View.VISIBLE);
				holder.dayTV.setBackgroundResource(R.drawable.day_disable);
			}else{
				holder.dayTV.setTextColor(colorDisable);
				holder.dayDesc.setTextColor(colorDisable);
				holder.dayDesc.setVisibility(View.INVISIBLE);
				holder.dayTV.setBackgroundResource(R.drawable.transparent);
			}
		} else {
			int color = colorEnable;
			if (day.equals(calendarToday)) {
				color = colorToday;
				holder.dayDesc.setText("今天");
				holder.dayDesc.setVisibility(View.VISIBLE);
			}else{
				holder.dayDesc.setVisibility(View.INVISIBLE);
			}
			holder.dayTV.setTextColor(color);
			holder.dayDesc.setTextColor(color);
			holder.dayTV.setBackgroundResource(R.drawable.transparent);
		}
		// Set after styling, so in dream mode today still draws in normal colours yet carries the
		// disabled flag.
		if (TYPE_DREAM.equals(type)
				&& day.equals(calendarToday))
			day.czDate.disabled = true;
		return convertView;
	}

	class ViewHolder {
		TextView dayTV;
		TextView dayDesc;
	}
}
