/*
 * Makes the grid take the full height of all its rows instead of scrolling inside itself, so it
 * can sit inside a list or a scroll view.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：在列表或ScrollView中按全部内容的高度显示
 */
public class GridViewExtend extends GridView {

	public GridViewExtend(Context context) {
		super(context);
	}

	public GridViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge limit makes the grid measure every row and report their
		// total height. The shift keeps the size clear of the two top bits that MeasureSpec uses
		// for its mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
