/*
 * Draws one header cell of the calendar grid: a filled background plus either a fixed title or two
 * centred text lines. The owner supplies the text through setData. setData does not call
 * invalidate, so it must run before the first draw or be followed by an invalidate. Each onDraw
 * rebuilds the rect and both paints from resources, so only the two strings carry state between
 * draws.
 */
package com.solvivo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.R;

public class CalendarDateView extends View {
	private Paint pt = new Paint();
	private Paint font_pt = new Paint();
	private RectF rect = new RectF();
	private String SWeekDay = "-1"; // -1时显示标题，其余为星期几
	private String SDay;
    private float fTextSize;
    private float fNumberSize;

	public CalendarDateView(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		fTextSize = this.getResources().getDimension(R.dimen.calendar_header_text_size);
		fNumberSize = this.getResources().getDimension(R.dimen.calendar_header_num_size);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The top edge starts at 1, which leaves a one-pixel strip unpainted above the fill; the
		// right and bottom edges stop one pixel short.
		rect.set(0, 1, getWidth() - 1, getHeight() - 1);
		drawDayHeader(canvas);
	}

	private void drawDayHeader(Canvas canvas) {
		pt.setStyle(Paint.Style.FILL);
		pt.setStrokeJoin(Paint.Join.ROUND);
		pt.setStrokeCap(Paint.Cap.ROUND);
		pt.setColor(this.getResources().getColor(R.color.Calendar_WeekBgColor));
		canvas.drawRect(rect, pt);
		pt.setTypeface(null);
		pt.setTextSize(fTextSize);
		pt.setColor(this.getResources().getColor(R.color.mi_gray));
		font_pt.setTypeface(null);
		font_pt.setTextSize(fNumberSize);
		font_pt.setColor(this.getResources().getColor(R.color.mi_gray));

		if (SWeekDay.equals("-1")) {
			String sTitle = "日期";
			// Centres horizontally as left + width/2 - textWidth/2 with integer halving; a 100px
			// cell and 40px text give x = 0 + 50 - 20 = 30.
			int iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) pt.measureText(sTitle) >> 1);
			int iPosY = (int) (getHeight() - ((getHeight() - getTextHeight()) / 2) - pt.getFontMetrics().bottom);
			canvas.drawText(sTitle, iPosX, iPosY, pt);
		} else {
			int iPosX;
			int iPosY;
			float offsetNum = this.getResources().getDimension(R.dimen.dp_3);
			iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) pt.measureText(SDay) >> 1);
			// SDay's baseline is the vertical middle minus the font bottom, moved down by dp_3;
			// the weekday line below has its baseline dp_3 above the bottom edge, so the two lines
			// share the lower half.
			iPosY = (int) (getHeight() - (getHeight() / 2) - pt.getFontMetrics().bottom + offsetNum);
			canvas.drawText(SDay, iPosX, iPosY, pt);
			String sDayName = SWeekDay;
			iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) font_pt.measureText(sDayName) >> 1);
			iPosY = (int) (getHeight() - offsetNum);
			canvas.drawText(sDayName, iPosX, iPosY, font_pt);
		}
	}

	/**
	 * ascent() is negative, so this is the full text height at pt's current size; it relies on
	 * drawDayHeader having set the text size first.
	 */
	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	public void setData(String SWeekDay, String SDay) {
		this.SWeekDay = SWeekDay;
		this.SDay = SDay;
	}
}
