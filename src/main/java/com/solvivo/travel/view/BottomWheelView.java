/*
 * A hand-drawn wheel picker: the selected item sits on the centre row between two lines, with
 * neighbours above and below in a smaller grey paint, and the items wrap around when cyclic. Touch
 * drags build up in scrollY, and each half row dragged moves the selection by one through
 * setCurrentItem. setCurrentItem is the only place that changes currentItem and notifies the
 * listeners. A short tap instead jumps to the tapped row. Measuring, drawing and touch all use
 * getItemHeight, which derives from the selected text size.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件: 显示 visibleItems 行文字, 中间一行是当前选中项. 上下拖动或点击上下的行换选中项,
 * 每次换项都通知 addChangingListener 加入的监听器(旧值, 新值).
 */
public class BottomWheelView extends View {
	private BottomWheelViewAdpter adapter;
	/**
	 * Index of the selected item; only setCurrentItem changes it.
	 */
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	/**
	 * Called in the order they were added, on every change of selection.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	/**
	 * Y of the ACTION_DOWN, used to tell a tap from a drag.
	 */
	private float downY;
	/**
	 * Y of the previous event, so each MOVE adds only its own distance.
	 */
	private float lastY;
	/** 未满一行的拖动距离 */
	private float scrollY;

	public BottomWheelView(Context context) {
		this(context, null);
	}

	public BottomWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BottomWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint.setTextSize(16 * density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(18 * density);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setAdapter(BottomWheelViewAdpter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 超出范围的下标: 循环时折回, 否则不变. animated 时也是直接跳到该项.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// With count 5, index -1 gives (-1 % 5 + 5) % 5 = 4, and index 7 gives 2.
			index = ((index % count) + count) % count;
		}
		// The same index does nothing: no listener call and no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// At density 2 the selected text is 36px, giving rows of 79px.
		return (int) (currentPaint.getTextSize() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Without an exact spec, the height is one row per visible item; an exact height from the
		// layout takes precedence.
		int height = getItemHeight() * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One extra row on each side, so rows sliding in during a drag are already drawn; 5
		// visible items draw offsets -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!isCyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? currentPaint : itemPaint;
			// Subtracting scrollY moves every row with the finger; the ascent/descent term centres
			// the text vertically on its row.
			float baseline = centerY + i * itemHeight - scrollY - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			scrollY = 0;
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up makes scrollY positive and moves to later items.
			scrollY += lastY - event.getY();
			lastY = event.getY();
			// 每拖过一行换一项
			while (scrollY >= itemHeight / 2f) {
				// Each pass removes a full row, so scrollY stays within half a row. With 79px
				// rows, a 100px drag passes once (100 ≥ 39.5) and leaves 21. At the ends of a
				// non-cyclic list, setCurrentItem ignores the step, but scrollY is still reduced.
				scrollY -= itemHeight;
				setCurrentItem(currentItem + 1, false);
			}
			while (scrollY <= -itemHeight / 2f) {
				scrollY += itemHeight;
				setCurrentItem(currentItem - 1, false);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 没有拖动就是点击: 点中哪一行就选哪一项
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < itemHeight / 4f) {
				// Counts rows from the centre, rounded; with 79px rows, a tap 100px below the
				// centre gives 1.27, which rounds to 1 and selects the next item.
				int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				if (rows != 0) {
					setCurrentItem(currentItem + rows, false);
				}
			}
			// Drops the partial-row offset so the wheel snaps back to the selected row.
			scrollY = 0;
			invalidate();
			break;
		}
		// Consumes the whole gesture while the view is enabled and has an adapter.
		return true;
	}
}
