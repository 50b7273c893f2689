/*
 * Horizontal radio group of tabs that draws a 2dp line under the current tab, on top of the tabs.
 * Callers pass a pager's position and offset to scroll, which moves the line and redraws.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.solvivo.travel.R;

/**
 * 横排的标签栏（单选组，每个子View是一个标签），底部画一条随ViewPager滑动的指示线
 */
public class Indicator extends RadioGroup {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLineHeight;
	private int mPosition;
	private float mOffset;

	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mPaint.setColor(getResources().getColor(R.color.bg_header));
		// 2dp converted to pixels; for example, density 3 gives a 6-pixel line.
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 指示线移到第position个标签，再往后偏移offset（0~1）个标签宽
	 */
	public void scroll(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		// With no tabs there is no width to divide, so no line is drawn.
		if (count == 0) {
			return;
		}
		// Every tab gets an equal share of the width. For example, width 300 with 3 tabs gives 100
		// each, and position 1 with offset 0.5 puts the line from 150 to 250.
		float tabWidth = (float) getWidth() / count;
		float left = (mPosition + mOffset) * tabWidth;
		canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
