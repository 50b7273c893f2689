/*
 * Draws one day of a month grid from a CzDate record: a background chosen by the record's state
 * and counts, the day number or a today label, a price and, in one mode, a remaining count. The
 * static CalendarActivity.isTouch chooses between the user-mode and manage-mode paths, and
 * CalendarActivity.houseount also gates the count. setData fixes the cell's date, and onDraw
 * paints only when the record's riqi string names that same date. All drawing shares one Paint, so
 * the order of steps matters: the price and count steps set their own sizes but keep the color set
 * for the day number.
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
import java.util.Date;

public class DayCell extends View {
	private Paint pt = new Paint();
	private Calendar calendar;
	private RectF rect = new RectF();
	private int dp_10;
	private int dp_5;
	public CzDate czDate;

	/**
	 * Returns the internal Calendar itself, so changing it changes the date this cell matches.
	 */
	public Calendar getDate() {
		return calendar;
	}

	public void setData(Calendar c, CzDate pqd) {
		this.czDate = pqd;
		// Builds a fresh cleared Calendar with only year, month and day set, so its time fields
		// are zero and equals compares dates alone.
		calendar = Calendar.getInstance();
		calendar.clear();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		calendar.set(year, month, day);
	}

	public DayCell(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		dp_10 = getResources().getDimensionPixelOffset(R.dimen.dp_10);
		dp_5 = getResources().getDimensionPixelOffset(R.dimen.dp_5);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(1, 1);
		Calendar cc = Calendar.getInstance();
		cc.clear();
		try {
			if (czDate != null && czDate.riqi != null) {
				// riqi is expected as year, month and day separated by "-"; the month is reduced
				// by one because Calendar months start at 0, so a month part of 3 is stored as 2.
				String[] strs = czDate.riqi.split("-");
				int year = Integer.parseInt(strs[0]);
				int month = Integer.parseInt(strs[1]);
				int day = Integer.parseInt(strs[2]);
				cc.set(year, month - 1, day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (equals(cc)) {
			drawDayView(canvas);
			drawDayNumber(canvas);
		}
	}
	/**
	 * 每个日期的背景绘制
	 * @param canvas
	 */
	private void drawDayView(Canvas canvas) {
		if (CalendarActivity.isTouch == false) {
			makeDate(canvas);
		} else {
			makeManageDate(canvas);
		}
	}

	private void drawDayNumber(Canvas canvas) {
		float daySize = getResources().getDimension(R.dimen.calendar_day_size);
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(daySize);
		pt.setUnderlineText(false);
		// State "4" gets gray text and every other state white; that color stays on pt for the
		// price and count drawn afterwards.
		if(czDate.state.equals("4")){
			pt.setColor(this.getResources().getColor(R.color.mi_gray));
		}else{
			pt.setColor(this.getResources().getColor(R.color.white));
		}
		if (equals(Calendar.getInstance())) {
			// Using the text height as the baseline puts the top of the label just below the
			// cell's top edge, dp_10 in from the left.
			canvas.drawText("今天", dp_10, getTextHeight(), pt);
		} else {
			String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			canvas.drawText(day, dp_10, getTextHeight(), pt);	
		}
		if(true == CalendarActivity.isTouch){
			makeManagePrice(canvas, pt);
		}else{
			makePrice(canvas, pt);
		}
		//管理模式下剩余显示条件
		if (true == CalendarActivity.isTouch&&!"1".equals(CalendarActivity.houseount)) {
			makeSurplus(canvas, pt);
		}
	}
	/**
	 * 用户模式下日历背景的绘制
	 * @param canvas
	 */
	private void makeDate(Canvas canvas) {
		if (czDate == null) {
			return;
		}else{
			if ("4".equals(czDate.state)) {
				pt.setColor(this.getResources().getColor(R.color.cell_disablerent));
				canvas.drawRect(rect, pt);
			}else{
				// taoshu and youhuitype must be integer strings here: parseInt throws otherwise,
				// and the try in onDraw covers only the riqi parsing. The bitmap is decoded again
				// on each draw and stretched to fill rect.
				if(Integer.parseInt(czDate.taoshu)>0&&Integer.parseInt(czDate.youhuitype)>0){//有套数并且有套数优惠
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pq_promotion);
			        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
			            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
			        canvas.drawBitmap(bitmap, null, rect, pt);
				}else if(Integer.parseInt(czDate.taoshu)>0){//有套数但是无优惠
					pt.setColor(this.getResources().getColor(R.color.cell_forrent));
					canvas.drawRect(rect, pt);
				}else if(Integer.parseInt(czDate.taoshu)<=0){//无套数
					pt.setColor(this.getResources().getColor(R.color.cell_Scheduled));
					canvas.drawRect(rect, pt);
				}
			}
		}
	}
	/**
	 * 管理模式下日历背景的绘制
	 * @param canvas
	 */
	private void makeManageDate(Canvas canvas) {
		if (czDate == null) {
			return;
		}else{
			// Manage mode maps state 1 to the scheduled color and state 2 to the rent color, or to
			// an order bitmap when yudingcount is not "0". States 3 and 4 get the disabled color,
			// and any other state draws no background.
			if ("1".equals(czDate.state)) { //非服务期
				pt.setColor(this.getResources().getColor(R.color.cell_Scheduled));
				canvas.drawRect(rect, pt);
			}else if ("2".equals(czDate.state)) { //出租中
				if(!"0".equals(czDate.yudingcount)){//有有效预订
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_price_has_order);
			        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
			            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
			        canvas.drawBitmap(bitmap, null, rect, pt);
				}else{ //没有有效预订
					pt.setColor(this.getResources().getColor(R.color.cell_forrent));
					canvas.drawRect(rect, pt);
				}
			}else if ("3".equals(czDate.state)) { //出租中不可售
				pt.setColor(this.getResources().getColor(R.color.cell_disablerent));
				canvas.drawRect(rect, pt);
			}else if ("4".equals(czDate.state)) { //已预订
				pt.setColor(this.getResources().getColor(R.color.cell_disablerent));
				canvas.drawRect(rect, pt);
			}
		}
	}
	/**
	 * 用户模式下显示价格
	 * @param canvas
	 * @param pt
	 */
	private void makePrice(Canvas canvas, Paint pt) {
		float priceSize = getResources().getDimension(
				R.dimen.calendar_day_price_size);
		// The price shows only for a positive numeric taoshu in state "2". The text is
		// right-aligned dp_5 in from the right edge, with its baseline dp_5 above the bottom;
		// rect.right 99, text width 30 and a dp_5 of 5 give x = 64.
		if(czDate == null || !Common.isAllNumber(czDate.taoshu) || Integer.parseInt(czDate.taoshu)<=0 ||
				!"2".equals(czDate.state)){
			return;
		}else{
			pt.setTextSize(priceSize);
			int iPosX1 = (int) rect.right - (int) pt.measureText("¥" + czDate.pqprice)
					- dp_5;
			int iPosY1 = (int) rect.bottom - dp_5;
			canvas.drawText("¥" + czDate.pqprice, iPosX1, iPosY1, pt);
		}
	}
	/**
	 * 管理模式下显示价格
	 * @param canvas
	 * @param pt
	 */
	private void makeManagePrice(Canvas canvas, Paint pt){
		float priceSize = getResources().getDimension(R.dimen.calendar_day_price_size);
		// Since state must equal "2", the "4" and "3" tests never change the outcome; a price is
		// drawn only for a numeric pqprice in state 2.
		if(czDate == null || !Common.isAllNumber(czDate.pqprice) || 
				!czDate.state.equals("2")||"4".equals(czDate.state)||"3".equals(czDate.state)){
			return;
		}else{
			pt.setTextSize(priceSize);
			int iPosX1 = (int) rect.right - (int) pt.measureText("¥" + czDate.pqprice)
					- dp_5;
			int iPosY1 = (int) rect.bottom - dp_5;
			canvas.drawText("¥" + czDate.pqprice, iPosX1, iPosY1, pt);
		}
	}
	/**
	 * 管理模式下显示剩余套数
	 * @param canvas
	 * @param pt
	 */
	private void makeSurplus(Canvas canvas, Paint pt) {
		float countSize = getResources().getDimension(
				R.dimen.calendar_day_count_size);
		// Requires a numeric mytaoshu and a positive numeric taoshu, and skips states 1 and 4.
		if(czDate == null || !Common.isAllNumber(czDate.mytaoshu)|| !Common.isAllNumber(czDate.taoshu)|| Integer.parseInt(czDate.taoshu)<=0
				||"1".equals(czDate.state)||"4".equals(czDate.state)){
			return;
		}else{
			pt.setTextSize(countSize);
			int iPosX1 = (int) rect.right - (int) pt.measureText("余" + czDate.taoshu)
					- dp_10;
			// getTextHeight measures at the count size just set, and the extra dp_10 lifts this
			// line above the price line, whose baseline is dp_5 from the bottom.
			int iPosY1 = (int) rect.bottom - getTextHeight() - dp_10;
			canvas.drawText("余" + czDate.taoshu, iPosX1, iPosY1, pt);
		}
	}
	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	/**
	 * Matches on year, month and day only. A Calendar is compared directly, a Date is converted
	 * first, and any other object is compared against a cleared Calendar. drawDayNumber passes the
	 * current time here to detect today.
	 */
	public boolean equals(Object epoch) {
		Calendar c = Calendar.getInstance();
		c.clear();
		if (epoch instanceof Calendar)
			c = (Calendar) epoch;
		else if (epoch instanceof Date) {
			c.setTime((Date) epoch);
		}
		if (c.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
				|| c.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
				|| c.get(Calendar.DAY_OF_MONTH) != calendar
						.get(Calendar.DAY_OF_MONTH))
			return false;
		else
			return true;
	}
}
