/*
 * Two-thumb range bar over values 0 to 50. A touch picks the thumb nearer the finger, converts x
 * to a value with progressOf, and sets that thumb through clamps that keep low at or below high.
 * Drawing maps values back to x with xOf. The listener hears each change with low and high, then
 * max and min.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块的范围选择条：低值和高值两个滑块，取值 0 到 50（价格筛选每格 10 元）
 */
public class SeekBarPressure extends View {
	private static final double MIN = 0;
	private static final double MAX = 50;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh, double max, double min);
	}

	private OnSeekBarChangeListener listener;
	private double progressLow = MIN;
	private double progressHigh = MAX;
	private boolean draggingLow;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;

	public SeekBarPressure(Context context) {
		this(context, null);
	}

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setProgressLow(double progressLow) {
		// Clamped to MIN and progressHigh, so low never passes high. This only redraws; the
		// listener is not told here.
		this.progressLow = Math.max(MIN, Math.min(progressLow, progressHigh));
		invalidate();
	}

	public void setProgressHigh(double progressHigh) {
		// Clamped to progressLow and MAX, then reported to the listener.
		this.progressHigh = Math.min(MAX, Math.max(progressHigh, progressLow));
		notifyChanged();
	}

	private void notifyChanged() {
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progressLow, progressHigh, MAX, MIN);
		}
	}

	/**
	 * The track runs from the left padding plus one radius to the right edge minus padding and one
	 * radius, so thumbs stay inside. Example: width 300, no padding and radius 24 map value 25 to
	 * 24 + 252 × 0.5 = 150.
	 */
	private float xOf(double progress) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		return (float) (left + (right - left) * (progress - MIN) / (MAX - MIN));
	}

	private double progressOf(float x) {
		float left = getPaddingLeft() + thumbRadius;
		float right = getWidth() - getPaddingRight() - thumbRadius;
		// Before layout, or when too narrow, the track has no length; returning MIN avoids
		// dividing by zero.
		if (right <= left) {
			return MIN;
		}
		// Touches outside the track clamp to MIN or MAX.
		return MIN + (MAX - MIN) * Math.max(0, Math.min(1, (x - left) / (right - left)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Three radii tall, leaving space around the thumb's diameter.
		int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(xOf(MIN), cy, xOf(MAX), cy, paint);
		paint.setColor(Color.rgb(0xFF, 0x7A, 0x1A));
		canvas.drawLine(xOf(progressLow), cy, xOf(progressHigh), cy, paint);
		canvas.drawCircle(xOf(progressLow), cy, thumbRadius, paint);
		canvas.drawCircle(xOf(progressHigh), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double progress = progressOf(event.getX());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The nearest thumb wins, and equal distances go to high. When the thumbs overlap, a
			// touch left of them takes low so it can move down.
			draggingLow = Math.abs(progress - progressLow) < Math.abs(progress - progressHigh)
					|| (progressLow == progressHigh && progress < progressLow);
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// setProgressLow does not notify, so notifyChanged follows it; setProgressHigh
			// notifies on its own.
			if (draggingLow) {
				setProgressLow(progress);
				notifyChanged();
			} else {
				setProgressHigh(progress);
			}
			return true;
		// Other actions are consumed too, so the gesture stays with this view.
		default:
			return true;
		}
	}
}
