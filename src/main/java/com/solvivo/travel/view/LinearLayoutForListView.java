/*
 * Vertical layout that shows an adapter's rows as plain child views, so they can go inside a
 * scroll view without a nested list.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView：把适配器的每一项依次加入，可放在ScrollView中
 */
public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	/**
	 * Rebuilds all children from the adapter, making each one with no view to reuse. Later data
	 * changes show only after this is called again, and the adapter must not be null.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
