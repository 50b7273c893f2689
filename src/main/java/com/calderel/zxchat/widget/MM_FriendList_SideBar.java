/*
 * Draws the letter table shared with MM_FriendList_SideBar_V2 down a strip. On touch down or move,
 * it maps the finger's Y position to one of those letters, asks the attached ListView's adapter
 * where that letter's section starts, and jumps the list there. Drawing and touch both use the
 * same letter area, so the letter a finger lands on matches the drawn one. That area is the
 * configured size capped at the view height, or the whole height when no size is set.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 选择联系人界面右侧的字母索引条（# A-Z）：手指所在的字母交给列表适配器（SectionIndexer）定位，列表滚到该字母的第一行
 */
public class MM_FriendList_SideBar extends View {

	/**
	 * Set through setListView. While it is null, every touch is consumed without scrolling
	 * anything.
	 */
	private ListView listView;
	private int size;
	private Paint paint = new Paint();

	public MM_FriendList_SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#666666"));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 字母条的总高度（像素）
	 */
	public void setSize(int size) {
		this.size = size;
		requestLayout();
	}

	/**
	 * Example: with size 540 on a 600-pixel view this gives 540, so touches below 540 fall outside
	 * the letters. With size 0 it gives 600.
	 */
	private int letterAreaHeight() {
		return size > 0 ? Math.min(size, getHeight()) : getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = letterAreaHeight();
		if (height == 0)
			return;
		// Example: 27 letters over 540 pixels gives 20 per row. The text size is then 16 unless
		// 0.8 of the width is smaller, and row i's baseline sits at 20*(i+1)-4.
		float singleHeight = (float) height / MM_FriendList_SideBar_V2.LETTERS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < MM_FriendList_SideBar_V2.LETTERS.length; i++) {
			canvas.drawText(MM_FriendList_SideBar_V2.LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = letterAreaHeight();
		if (height == 0 || listView == null)
			return true;
		// Example: y 250 in a 540 area gives 250/540*27 = 12.5, which truncates to 12, the letter
		// "L". A Y below the area yields 27 or more and is ignored below.
		int index = (int) (event.getY() / height * MM_FriendList_SideBar_V2.LETTERS.length);
		if (index < 0 || index >= MM_FriendList_SideBar_V2.LETTERS.length)
			return true;
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				// The letter's char value is passed as the section argument, so the adapter's
				// getPositionForSection has to accept character codes rather than section indexes.
				// A result of -1 leaves the list where it is.
				int position = ((SectionIndexer) adapter).getPositionForSection(MM_FriendList_SideBar_V2.LETTERS[index].charAt(0));
				if (position != -1)
					listView.setSelection(position);
			}
		}
		// True is returned for every event, including ignored ones, so this view keeps receiving
		// the rest of the gesture.
		return true;
	}
}
