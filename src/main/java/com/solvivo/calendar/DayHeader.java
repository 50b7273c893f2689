/*
 * Draws one weekday label, a single Chinese numeral or 日, centred in a fixed-size view. The
 * constructor sets the view's size, setData picks the Calendar weekday and requests a redraw, and
 * onDraw measures the text on every pass so it can be centred.
 */
package com.solvivo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.R;

import java.util.Calendar;

/**
 * Weekday name above one column of the month grid.
 */
public class DayHeader extends View {
	private Paint pt = new Paint();
	private RectF rect = new RectF();
	private int iWeekDay = Calendar.SUNDAY;
	private float fTextSize;

	public DayHeader(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		fTextSize = this.getResources().getDimension(R.dimen.calendar_header_text_size);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		pt.setAntiAlias(true);
		pt.setTextSize(fTextSize);
		pt.setColor(this.getResources().getColor(R.color.mi_gray));
		String sDayName = getWeekDayName(iWeekDay);
		// Horizontal centre: with a width of 100 and a text width of 30, this gives 0 + 50 - 15 =
		// 35.
		int iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) pt.measureText(sDayName) >> 1);
		// Centres the text block vertically, then lifts it by the font's bottom: a height of 60,
		// text height of 20 and bottom of 4 give a baseline at 60 - 20 - 4 = 36.
		int iPosY = (int) (getHeight() - ((getHeight() - getTextHeight()) / 2) - pt.getFontMetrics().bottom);
		canvas.drawText(sDayName, iPosX, iPosY, pt);
	}

	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	private static String getWeekDayName(int weekDay) {
		switch (weekDay) {
		case Calendar.MONDAY:
			return "一";
		case Calendar.TUESDAY:
			return "二";
		case Calendar.WEDNESDAY:
			return "三";
		case Calendar.THURSDAY:
			return "四";
		case Calendar.FRIDAY:
			return "五";
		case Calendar.SATURDAY:
			return "六";
		// Any value other than MONDAY through SATURDAY, including SUNDAY or an out-of-range
		// number, shows 日.
		default:
			return "日";
		}
	}

	/**
	 * weekDay is a Calendar.DAY_OF_WEEK value.
	 */
	public void setData(int weekDay) {
		this.iWeekDay = weekDay;
		invalidate();
	}
}
