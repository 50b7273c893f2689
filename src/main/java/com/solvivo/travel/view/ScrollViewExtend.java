/*
 * Scroll view that reports every change of scroll offset to a single optional listener, after
 * ScrollView has handled it. The listener receives this view, so one listener can serve several
 * views.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的ScrollView
 */
public class ScrollViewExtend extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With a null listener, scrolling proceeds and nothing is reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	/**
	 * Offsets are scroll positions in pixels: the new ones first, then the previous ones.
	 */
	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy);
	}
}
