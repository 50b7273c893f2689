/*
 * List view that grows to the height of all its items instead of scrolling, for use inside a
 * scroll view.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：在ScrollView中按全部内容的高度显示
 */
public class ListViewExtend extends ListView {

	public ListViewExtend(Context context) {
		super(context);
	}

	public ListViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large limit makes the list add up every item's height.
		// Shifting right by two keeps the value inside the bits MeasureSpec leaves for size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
