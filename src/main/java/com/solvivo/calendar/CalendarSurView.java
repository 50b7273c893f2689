/*
 * Draws a cell that shows either a fixed title, when Price is -1, or a remaining-count line above
 * a price line. Every method that changes iSur also rebuilds SSur from it, so the two stay in
 * step. setSur, addSur and minusSur repaint, while the two setData overloads do not. The scheduled
 * flag changes only the background color; the text logic stays the same.
 */
package com.solvivo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.travel.R;

public class CalendarSurView extends View {
	private Paint pt = new Paint();
	private Paint font_pt = new Paint();
	private RectF rect = new RectF();
	private String SSur =null;
	private int Price;
	private int iSur;
	private boolean isScheduled;
	private int dp_3;
    private float fTextSize;
    private float fNumberSize;
	public CalendarSurView(Context context, int iWidth, int iHeight) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		dp_3 = (int) this.getResources().getDimension(R.dimen.dp_3);
		// Both text sizes come from the same dimension, so the count line and the price line are
		// drawn at equal size.
		fTextSize = this.getResources().getDimension(
				R.dimen.calendar_header_num_size);
		fNumberSize = this.getResources().getDimension(
				R.dimen.calendar_header_num_size);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth() - 1, getHeight() - 1);
		drawDayHeader(canvas);
	}

	private void drawDayHeader(Canvas canvas) {

		pt.setStyle(Paint.Style.FILL);
		pt.setStrokeJoin(Paint.Join.ROUND);
		pt.setStrokeCap(Paint.Cap.ROUND);
		// For the background, the scheduled flag wins; otherwise a Price of -1 uses the title
		// color and any other price uses the second header color.
		if (isScheduled == false) {
			if(Price == -1){
				pt.setColor(this.getResources().getColor(R.color.Calendar_WeekBgColor));
			}else{
				pt.setColor(this.getResources().getColor(R.color.Calendar_Header2BgColor));
			}
			canvas.drawRect(rect, pt);
		} else {
			pt.setColor(this.getResources().getColor(R.color.cell_Scheduled));
			canvas.drawRect(rect, pt);
		}
		pt.setTypeface(null);
		pt.setTextSize(fTextSize);
		pt.setColor(this.getResources().getColor(R.color.mi_gray));
		font_pt.setTypeface(null);
		font_pt.setTextSize(fNumberSize);
		font_pt.setColor(this.getResources().getColor(R.color.mi_gray));
		if(Price == -1){
			String sTitle = "房名";
			int iPosX = (int) rect.left + ((int) rect.width() >> 1)
					- ((int) pt.measureText(sTitle) >> 1);
			int iPosY = (int) (getHeight()
					- ((getHeight() - getTextHeight()) / 2) - pt.getFontMetrics().bottom);
			canvas.drawText(sTitle, iPosX, iPosY, pt);
		}else{
			int iPosX;
			int iPosY;
			iPosX = (int) rect.left + ((int) rect.width() >> 1)
					- ((int) pt.measureText(SSur) >> 1);
			// The baseline is the integer middle minus the font bottom, moved down by dp_3; a
			// height of 61 gives 61 - 30 = 31 before those adjustments. The price baseline below
			// sits dp_3 above the bottom edge.
			iPosY = (int) (getHeight() - (getHeight() / 2) - pt.getFontMetrics().bottom)+dp_3;
			canvas.drawText(SSur, iPosX, iPosY, pt);
			String sDayName = "￥" + Price;
			iPosX = (int) rect.left + ((int) rect.width() >> 1)
					- ((int) font_pt.measureText(sDayName) >> 1);
			iPosY = (int) (getHeight() - dp_3);
			canvas.drawText(sDayName, iPosX, iPosY, font_pt);
		}
	}

	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	public void setData(int iWeekDay, int iSur, boolean Scheduled) {
		this.Price = iWeekDay;
		this.iSur = iSur;
		this.SSur = String.format("余%d间",this.iSur);
		this.isScheduled = Scheduled;
	}

	public int getSur(){
		return iSur;
	}
	public void setSur(int sur){
		this.iSur = sur;
		this.SSur = String.format("余%d间", this.iSur);
		invalidate();
	}
	public void addSur(){
		iSur++;
		this.SSur = String.format("余%d间",this.iSur);
		invalidate();
	}
	public void minusSur(){
		// The count stops at zero, so repeated calls never make it negative; addSur has no upper
		// limit.
		if(iSur>0)
			iSur--;
		this.SSur = String.format("余%d间", this.iSur);
		invalidate();
	}
	/**
	 * Changes only the price and the scheduled state; iSur and SSur keep their earlier values.
	 */
	public void setData(int iWeekDay, boolean Scheduled) {
		this.Price = iWeekDay;
		this.isScheduled = Scheduled;
	}
}
