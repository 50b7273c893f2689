/*
 * Draws a row header cell whose background follows a status code and which shows a name only for
 * status -1. Callers fill it with setData and later change it with setTouch, setNormal and
 * setStatus, which repaint; setData does not repaint. While the touch flag is set, its color
 * overrides the status color, until setNormal or setStatus clears the flag.
 */
package com.solvivo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solvivo.travel.R;
import com.solvivo.travel.util.UtilLog;

public class CalendarHouseView extends View {
	private Paint pt = new Paint();
	private RectF rect = new RectF();
	private String subID;
	private int status;
	private boolean isTouch = false;
    private float fTextSize;
    private int offset;

	public CalendarHouseView(Context context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(iWidth, iHeight));
		fTextSize = this.getResources().getDimension(R.dimen.calendar_day_size);
		offset = (int) this.getResources().getDimension(R.dimen.dp_3);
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
		// Status -1, 1, 2 and 3 each pick a color; any other value keeps the color pt already
		// holds, which after an earlier draw is the gray text color.
		switch (status) {
		case -1:
			pt.setColor(this.getResources().getColor(
					R.color.Calendar_WeekBgColor));
			break;
		case 1:
			pt.setColor(this.getResources().getColor(R.color.cell_forrent));
			break;
		case 2:
			pt.setColor(this.getResources().getColor(R.color.cell_disablerent));
			break;
		case 3:
			pt.setColor(this.getResources().getColor(R.color.cell_Scheduled));
			break;
		default:
			break;
		}
		if (isTouch) {
			pt.setColor(getResources().getColor(R.color.cell_Touched));
		}
		/**
		 * 背景绘制
		 */
		canvas.drawRect(rect, pt);
		pt.setTypeface(null);
		pt.setTextSize(fTextSize);
		pt.setColor(this.getResources().getColor(R.color.mi_gray));
		/**
		 * 房屋名称绘制
		 */
		if (status == -1) {
			String sDayName = subID;
			UtilLog.i("houseView", sDayName);
			// Names of up to 3 characters go on one centred line; longer ones split into two lines
			// at two thirds of the size, so "ABCDEFGH" becomes "ABC" and "DEF...", and "ABCDE"
			// becomes "ABC" and "DE".
			if (subID.length() <= 3) {
				int iPosX = (int) rect.left + ((int) rect.width() >> 1)
						- ((int) pt.measureText(sDayName) >> 1);
				int iPosY = (int) (getHeight()
						- ((getHeight() - getTextHeight()) / 2) - pt
						.getFontMetrics().bottom);
				canvas.drawText(sDayName, iPosX, iPosY, pt);
			} else if (subID.length() > 3) {
			String sDayName1 = subID.substring(0, 3);
			String sDayName2;
				int iPosX ;
				int iPosY ;
				int iPosY2 ;
			if (subID.length() > 6) {
				sDayName2 = subID.substring(3, 6) + "...";
			} else {
				sDayName2 = subID.substring(3, subID.length());
				}
			pt.setTypeface(null);
			pt.setTextSize(fTextSize / 3 * 2);
			pt.setColor(this.getResources().getColor(R.color.mi_gray));
			// Both lines use the x computed for the first line, so a shorter second line starts at
			// the same left edge instead of being centred.
			iPosX = (int) rect.left + ((int) rect.width() >> 1) - ((int) pt.measureText(sDayName1) >> 1);
			// The two baselines sit the same distance above and below the middle, half of text
			// height plus offset; a height of 80, text height 20 and offset 4 put them at 28 and
			// 52.
			iPosY = getHeight() / 2 - (getTextHeight() + offset) / 2;
			iPosY2 = getHeight() / 2 + (getTextHeight() + offset) / 2;
				canvas.drawText(sDayName1, iPosX, iPosY, pt);
				canvas.drawText(sDayName2, iPosX, iPosY2, pt);
		}
		}
	}

	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	public void setData(int status, String subID) {
		this.status = status;
		this.subID = subID;
	}

	public void setTouch() {
		isTouch = true;
		invalidate();

	}

	public void setNormal() {
		isTouch = false;
		invalidate();
	}

	/**
	 * Also clears the touch highlight, so the new status color shows at once.
	 */
	public void setStatus(int status) {
		isTouch = false;
		this.status = status;
		invalidate();
	}

	public int getStatus() {
		return status;
	}
}
