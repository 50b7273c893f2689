/*
 * Lays out one month as a grid of day cells showing each date's price and room availability.
 * refreshDays places blank cells before day 1, then one Day per date carrying the CzDate at index
 * day-1 of the month list, then blanks to finish the last week. getView colours each cell from
 * that data. setMonthData has to be called before setCalendarMonth, because the latter rebuilds
 * the cells at once.
 */
package com.solvivo.calendar.extend;

import android.content.Context;
import android.graphics.Color;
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

public class CalendarScheduleAdapter extends BaseAdapter {

	private Context context;

	private Calendar calendar;

	private Calendar calendarToday = Calendar.getInstance();

	private List<Day> dayList = new ArrayList<Day>();
	
	private List<CzDate> month;

	private int color_day = Color.parseColor("#4d4d4d"); // 字体颜色
	private int color_price = Color.parseColor("#888888"); // 价格颜色

	public CalendarScheduleAdapter(Context context) {
		this.context = context;
	}

	public void setCalendarMonth(Calendar calendar) {
		this.calendar = calendar;
		refreshDays();
	}

	public void setMonthData(List<CzDate> month) {
		this.month = month;
	}

	/** 生成日历 */
	public void refreshDays() {
		// 每周第一天: 1=周日, 2=周一
		int iStartDay = 1;
		calendarToday.clear();
		calendarToday.setTime(new Date());
		// Moves the caller's calendar object to day 1; the blank count is measured from that day.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		dayList.clear();
		int iMonthViewCurrentMonth = 0;

		if (iStartDay == Calendar.MONDAY) {
			iMonthViewCurrentMonth = calendar.get(Calendar.DAY_OF_WEEK) - 2;
			if (iMonthViewCurrentMonth < 0)
				iMonthViewCurrentMonth = 6;
		}
		// With Sunday first, blanks = DAY_OF_WEEK - 1: a month starting on a Saturday (7) gets 6
		// blank cells.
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
				// Blank cells carry a cleared Calendar, 1 January 1970, and an empty CzDate, so
				// getView hides them.
				Calendar cal = Calendar.getInstance();
				cal.clear();
				Day day = new Day(cal);
				day.czDate = new CzDate();
				dayList.add(day);
			}else{
				Day day = new Day(calendarDay);
				
				// If the month list is shorter than the month, the later days get an empty CzDate.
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
		// E.g. 6 blanks plus 31 days is 37 cells; 37 % 7 = 2, so 5 blanks are added to make 42,
		// six weeks.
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
			convertView = View.inflate(context, R.layout.day_schedule, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		Day day = dayList.get(position);
		// Every branch sets the background, because a recycled view may still carry another cell's
		// colour; blanks get plain white.
		if (day.getDate().before(calendar.getTime())) {
			holder.tv_day.setVisibility(View.INVISIBLE);
			holder.tv_desc.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.color.white);
		} else {
			holder.tv_day.setVisibility(View.VISIBLE);
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_day.setText(String.valueOf(day.getDay()));
			holder.tv_desc.setText("￥" + day.czDate.pqprice);
			// State "4" is checked before taoshu is parsed, so those days show a disabled cell
			// with the price hidden whatever their room count.
			if("4".equals(day.czDate.state)){
				holder.tv_day.setTextColor(color_day);
				holder.tv_desc.setVisibility(View.INVISIBLE);
				convertView.setBackgroundResource(R.color.cell_rent_disable);
			}else{
				// taoshu and youhuitype must parse as integers, or parseInt throws. With rooms
				// left, the promotion colour is used when youhuitype > 0, and text is white.
				if (Integer.parseInt(day.czDate.taoshu) > 0) {
					if(Integer.parseInt(day.czDate.youhuitype) > 0){
						convertView.setBackgroundResource(R.color.cell_promotion);
					}else{
						convertView.setBackgroundResource(R.color.cell_rent_enable);
					}
					holder.tv_day.setTextColor(Color.WHITE);
					holder.tv_desc.setTextColor(Color.WHITE);
				} else if (Integer.parseInt(day.czDate.taoshu) <= 0){
					holder.tv_day.setTextColor(color_day);
					holder.tv_desc.setTextColor(color_price);
					holder.tv_desc.setText("无房");
					convertView.setBackgroundResource(R.color.cell_rent_disable);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_day;
		TextView tv_desc;
	}
}
