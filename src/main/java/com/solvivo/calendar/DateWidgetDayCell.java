/*
 * Draws one calendar day cell, whose background, day label, price and remaining count come from
 * the matching record in CalendarActivity.czList. The constructor reads today from
 * CalendarActivity.currentTime. setData gives the cell its date with a zero-based month, and
 * initObject, which needs that date, picks the record and parses its one-based date. onDraw fills
 * the background through makeDate or makeManageDate, as CalendarActivity.isTouch chooses, and then
 * drawDayNumber draws the labels. Every step shares one Paint, so each sets the color and size it
 * needs before drawing.
 */
package com.solvivo.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.util.Common;

import java.util.Calendar;

/**
 * 日期盒子封装
 */
public class DateWidgetDayCell extends View {
	public static int ANIM_ALPHA_DURATION = 100;
	private Context mContext;
	/**
	 * Shared by all drawing steps, so color, text size and underline carry over from one step to
	 * the next unless reset.
	 */
	private Paint pt = new Paint();
	/**
	 * Recomputed in every onDraw from the view's current size.
	 */
	private RectF rect = new RectF();
	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;
	/**
	 * Set by initObject; while null, no background, price or count is drawn.
	 */
	CzDate czDate;
	private boolean hasRecord = false;
	/**
	 * Parsed from czDate.riqi with a one-based month, which is why it is compared as month - 1
	 * against the zero-based iDateMonth.
	 */
	int year, month, day;
	Calendar initDate = Calendar.getInstance();

	public DateWidgetDayCell(Context c, int w, int h) {
		super(c);
		this.mContext = c;
		this.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		// currentTime must have three dash-separated numbers, or parsing throws; currentMonth
		// stays one-based while initDate gets month - 1.
		String[] ct = CalendarActivity.currentTime.split("-");
		currentYear = Integer.parseInt(ct[0]);
		currentMonth = Integer.parseInt(ct[1]);
		currentDay = Integer.parseInt(ct[2]);
		initDate.set(Integer.parseInt(ct[0]), Integer.parseInt(ct[1]) - 1,
				Integer.parseInt(ct[2]));
		dp_10 = getResources().getDimensionPixelOffset(R.dimen.offset_10_dp);
		dp_5 = getResources().getDimensionPixelOffset(R.dimen.offset_5_dp);
	}

	/**
	 * clear() zeroes the time fields, so the result is midnight of the cell's date.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(Calendar.YEAR, iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DAY_OF_MONTH, iDateDay);
		return calDate;
	}

	int currentYear, currentMonth, currentDay;
	private int dp_10;
	private int dp_5;

	/**
	 * iMonth is zero-based; a cell whose month differs from iActiveMonth belongs to a neighbouring
	 * month and gets the other font color.
	 */
	public void setData(int iYear, int iMonth, int iDay, Boolean bToday,
			Boolean bHoliday, int iActiveMonth, boolean hasRecord) {
		this.iDateYear = iYear;
		this.iDateMonth = iMonth;
		this.iDateDay = iDay;
		this.sDate = Integer.toString(iDateDay);
		bIsActiveMonth = (iDateMonth == iActiveMonth) ? true : false;
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.hasRecord = hasRecord;
	}

	// 绘制单元格
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by one pixel per side makes a 100x80 cell fill the area from (1,1) to (99,79).
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(1, 1);
		// Background first so the day text is painted over it.
		drawDayView(canvas, IsViewFocused());
		drawDayNumber(canvas);
	}

	public boolean IsViewFocused() {
		return (super.isFocused() || bTouchedDown) ? true : false;
	}

	private void drawDayView(Canvas canvas, boolean bFocused) {
		if (!CalendarActivity.isTouch) {
			makeDate(canvas);

		} else {
			makeManageDate(canvas);
		}
	}

	/**
	 * czList holds one record per day of the month at index day - 1, so for day 12 it reads index
	 * 11; with 30 records and day 31 the size check fails and czDate keeps its old value.
	 */
	public void initObject() {
		if (CalendarActivity.czList != null
				&& CalendarActivity.czList.size() > 0
				&& CalendarActivity.czList.size() >= iDateDay) {
			czDate = CalendarActivity.czList.get(iDateDay - 1);
			if (czDate != null) {
				String[] times = czDate.riqi.split("-");
				// With fewer than three parts, year, month and day keep their earlier values.
				if (times != null && times.length >= 3) {
					year = Integer.parseInt(times[0]);
					month = Integer.parseInt(times[1]);
					day = Integer.parseInt(times[2]);
				}
			}
		}
	}

	// 租房日历
	private void makeDate(Canvas canvas) {

		if (czDate != null) {
			Calendar czTime = Calendar.getInstance();
			czTime.set(year, month - 1, day);
			// Nothing is drawn unless the record's date is the cell's date.
			if (iDateYear == year && iDateMonth == month - 1
					&& iDateDay == day) {
				// 今天之前 显示灰色
				if (initDate.after(czTime)) {
					// initDate and czTime both keep the time of day of their getInstance calls,
					// and czTime is made later, so a record dated today is not treated as past.
					// Past days get the disabled color.
					pt.setColor(getResources().getColor(R.color.cell_disablerent));
					canvas.drawRect(rect, pt);
				} else if (Integer.parseInt(czDate.taoshu) > 0
						&& Integer.parseInt(czDate.youhuitype) > 0) {
					// taoshu "3" with youhuitype "1" shows the promotion image; with youhuitype
					// "0" it gets the for-rent color; taoshu "0" gets the scheduled color.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.bg_pq_promotion);
					// Turns on anti-aliasing and bitmap filtering, because the bitmap is scaled to
					// fit rect.
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(bitmap, null, rect, pt);
				} else if(Integer.parseInt(czDate.taoshu) > 0) {
					pt.setColor(getResources().getColor(R.color.cell_forrent));
					canvas.drawRect(rect, pt);
				} else if (Integer.parseInt(czDate.taoshu) <= 0) {
					pt.setColor(getResources().getColor(R.color.cell_Scheduled));
					canvas.drawRect(rect, pt);
				}
			}
		}
	}

	// 租房日历价格

	private void makePrice(Canvas canvas, Paint pt) {

		int iPosX1 = 0;
		int iPosY1 = 0;

		float priceSize = getResources().getDimension(
				R.dimen.calendar_day_price_size);
		// A price shows only for a numeric taoshu above zero, state "2", a matching day of year,
		// and a record date not before today.
		if (czDate != null) {
			Calendar czTimes = Calendar.getInstance();
			czTimes.set(year, month - 1, day);
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(iDateYear, iDateMonth, iDateDay);
			// 不早于今天 且有剩余
			if (Common.isAllNumber(czDate.taoshu)
					&& Integer.parseInt(czDate.taoshu)>0 && czDate.state.equals("2")
					&& currentDate.get(Calendar.DAY_OF_YEAR) == czTimes
							.get(Calendar.DAY_OF_YEAR) && czTimes
							.getTimeInMillis() >= initDate.getTimeInMillis()) {
				pt.setTextSize(priceSize);
				// Right-aligns the text: with rect.right 99, a text width of 40 and dp_5 of 10, x
				// is 49, and the baseline sits dp_5 above the bottom.
				iPosX1 = (int) rect.right - (int) pt.measureText("¥"+czDate.pqprice) - dp_5;
				iPosY1 = (int) rect.bottom + 0 - dp_5;
				canvas.drawText("¥"+czDate.pqprice, iPosX1, iPosY1, pt);
			}
		}
	}

	// 租房详情经营

	private void makeManageDate(Canvas canvas) {
		// State "1" is painted gray, "2" shows the has-order image when yudingcount is not "0" and
		// otherwise the for-rent color, "3" and "4" get the disabled color, and any other state
		// leaves the background empty.
		if (czDate != null && iDateYear == year && iDateMonth == month - 1
				&& iDateDay == day) {
			// 待发布 灰色
			if ("1".equals(czDate.state)) {
				pt.setColor(getResources().getColor(R.color.cell_Scheduled));
				canvas.drawRect(rect, pt);
			} else // 待出房(已发布)
			if ("2".equals(czDate.state)) {
				if (!"0".equals(czDate.yudingcount)) {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.bg_price_has_order);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(bitmap, null, rect, pt);
				} else {
					pt.setColor(getResources().getColor(R.color.cell_forrent));
					canvas.drawRect(rect, pt);
				}
			} else // 待入住(已下架)
			if ("3".equals(czDate.state)) {
				pt.setColor(getResources().getColor(R.color.cell_disablerent));
				canvas.drawRect(rect, pt);
			} else // 已订住
			if ("4".equals(czDate.state)) {
				pt.setColor(getResources().getColor(R.color.cell_disablerent));
				canvas.drawRect(rect, pt);
			}
		}
	}
	private void makeManagePrice(Canvas canvas, Paint pt) {

		int iPosX1 = 0;
		int iPosY1 = 0;

		float priceSize = getResources().getDimension(
				R.dimen.calendar_day_price_size);
		// Shows the price of a published day (state "2") whose pqprice is all digits.
		if (czDate != null) {
			Calendar czTimes = Calendar.getInstance();
			czTimes.set(year, month - 1, day);
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(iDateYear, iDateMonth, iDateDay);
			// 已发布的日期显示价格
			if (Common.isAllNumber(czDate.pqprice)
					&& czDate.state.equals("2")
					&& (currentDate.get(Calendar.DAY_OF_YEAR) == czTimes
							.get(Calendar.DAY_OF_YEAR))
							&& !"4".equals(czDate.state) && !"3".equals(czDate.state)) {
				pt.setTextSize(priceSize);
				iPosX1 = (int) rect.right - (int) pt.measureText("¥"+czDate.pqprice) - dp_5;
				iPosY1 = (int) rect.bottom + 0 - dp_5;
				canvas.drawText("¥"+czDate.pqprice, iPosX1, iPosY1, pt);
			}
		}
	}

	//租房详情剩余

	private void makeSurplus(Canvas canvas, Paint pt) {

		int iPosX1 = 0;
		int iPosY1 = 0;

		float countSize = getResources().getDimension(
				R.dimen.calendar_day_count_size);
		if (czDate != null) {
			Calendar czTimes = Calendar.getInstance();
			czTimes.set(year, month - 1, day);
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(iDateYear, iDateMonth, iDateDay);
			// 有剩余时显示剩余套数
			if (Common.isAllNumber(czDate.mytaoshu) && Common.isAllNumber(czDate.taoshu) && Integer.parseInt(czDate.taoshu)>0
					&& (currentDate.get(Calendar.DAY_OF_YEAR) == czTimes
							.get(Calendar.DAY_OF_YEAR))
							&& !"1".equals(czDate.state) && !"4".equals(czDate.state)) {
				pt.setTextSize(countSize);
				iPosX1 = (int) rect.right - (int)pt.measureText("¥"+czDate.taoshu) - dp_10;
				// Places the count one text height plus dp_10 above the bottom, clear of the price
				// line.
				iPosY1 = (int) rect.bottom + 0 - getTextHeight() - dp_10;
				canvas.drawText("余"+czDate.taoshu, iPosX1, iPosY1, pt);
			}
		}
	}

	// 绘制日期数据(1~31号)
	private void drawDayNumber(Canvas canvas) {

		// The typeface, shader and bold flag are reset because earlier steps may have changed the
		// shared paint.
		float daySize = getResources().getDimension(R.dimen.calendar_day_size);
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);

		pt.setFakeBoldText(true);

		pt.setTextSize(daySize);
		pt.setColor(CalendarActivity.isPresentMonth_FontColor);

		pt.setUnderlineText(false);
		if (!bIsActiveMonth) {
			pt.setColor(CalendarActivity.unPresentMonth_FontColor);
		}

		if (bToday) {
			pt.setUnderlineText(true);
		}
		// Both branches test the same date match, so whatever isTouch is, the number is drawn only
		// on a cell with a matching record.
		if ((!CalendarActivity.isTouch && iDateYear == year
				&& iDateMonth == month - 1 && iDateDay == day)
				|| (CalendarActivity.isTouch && iDateYear == year
						&& iDateMonth == month - 1 && iDateDay == day)) {
			if (czDate.state.equals("4")) {
				pt.setColor(getResources().getColor(R.color.mi_gray));
			} else {
				pt.setColor(getResources().getColor(R.color.white));
			}
			// currentMonth is one-based, hence the - 1; today's cell shows "今天" instead of its
			// number.
			if(currentYear==iDateYear && currentDay==iDateDay && (currentMonth-1) == iDateMonth){
				canvas.drawText("今天", dp_10, getTextHeight(), pt);
			}else{
				canvas.drawText(sDate, dp_10, getTextHeight(), pt);
			}
		}
		if (CalendarActivity.isTouch) {
			makeManagePrice(canvas, pt);
		} else {
			makePrice(canvas, pt);
		}

		// The remaining count is shown only in management mode when houseount is not "1".
		if (CalendarActivity.isTouch && !(CalendarActivity.houseount).equals("1")) {
			makeSurplus(canvas, pt);
		}

		pt.setUnderlineText(false);

	}

	// 获取Text的高度
	private int getTextHeight() {
		// ascent is negative, so ascent -28 and descent 7 give 35; the value follows whichever
		// text size was set last.
		return (int) (-pt.ascent() + pt.descent());
	}

}
