/*
 * A minimal AdapterView that creates a child for every adapter item at once, with no recycling,
 * and lays the children side by side from the left. Drags shift a single mScrollX offset, which
 * onLayout subtracts from each child's x. Taps are matched to the child under the touch's x. Any
 * adapter change rebuilds all children and resets the offset to zero. All touch events go to the
 * GestureDetector, so children never receive touches themselves.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表（如已选联系人）：所有项从左到右排开，可左右拖动，点击一项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left edge, kept between 0 and the content width minus the view
	 * width.
	 */
	private int mScrollX;
	private GestureDetector mGesture;

	/**
	 * A change and an invalidation both rebuild everything, and the scroll position is lost.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetChildren();
		}

		@Override
		public void onInvalidated() {
			resetChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here lets the detector go on to report the scrolls and taps that
				// follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old x minus the new x, so dragging left gives a positive value
				// and reveals later items.
				scrollByX((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The child index equals the adapter position, because children are added in
				// adapter order and never recycled. Only x is tested, so a tap below a shorter
				// child still hits that child.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// performItemClick calls the OnItemClickListener set on this AdapterView.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter stops a replaced adapter from rebuilding this view.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		resetChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void resetChildren() {
		// These in-layout variants skip the per-call layout request. requestLayout below asks for
		// one layout pass instead.
		removeAllViewsInLayout();
		mScrollX = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so every item gets a fresh view, and a large adapter
				// creates all of its views up front.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private int contentWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++)
			width += getChildAt(i).getMeasuredWidth();
		return width;
	}

	private void scrollByX(int dx) {
		// For example, 500 px of children in a 300 px view gives a max of 200, so a drag of 250
		// from 0 stops at 200. Content narrower than the view gives a max of 0, so it cannot
		// scroll.
		int max = Math.max(0, contentWidth() - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get an UNSPECIFIED width, so each takes its natural width, and this view's
		// measured height as an upper limit.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With mScrollX at 200, the first child's left edge is at -200.
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed at top 0, with no padding and no vertical centering.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is returned as handled. Because onDown returns true, the rest of
		// each gesture keeps arriving here.
		return mGesture.onTouchEvent(ev);
	}
}
