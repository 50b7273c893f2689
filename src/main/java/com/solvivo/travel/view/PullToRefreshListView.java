/*
 * List with a pull-down header. The header starts hidden by a negative top padding equal to its
 * height, and finger moves while the first row shows pull it out. Lifting after pulling past its
 * full height starts a refresh and calls the listener. State goes from DONE to PULL or RELEASE,
 * then to REFRESHING, and onRefreshComplete hides the header again.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * 下拉刷新的 ListView：列表在顶部时下拉超过头部高度再松开，显示"正在加载..."并回调 OnRefreshListener，
 * 加载完后调用 onRefreshComplete 收起头部
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 marks a gesture that did not start at the top of the list; no pull is tracked then.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// Measured once without limits to learn its natural height before it is hidden.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header so it scrolls with the rows.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		state = DONE;
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText("下拉刷新");
		headView.setPadding(0, -headHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the touch starts with the first row visible.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != REFRESHING && startY >= 0 && getFirstVisiblePosition() == 0) {
				// Half the finger distance, which gives resistance. For example, a 100px header
				// and a 250px drag give offset 125, which is more than 100, so the state is
				// RELEASE and the top padding is 25.
				int offset = (int) ((event.getY() - startY) / 2);
				// Upward moves leave the header and state as they were.
				if (offset > 0) {
					state = offset > headHeight ? RELEASE : PULL;
					tipsTextView.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
					headView.setPadding(0, offset - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting short of full height collapses the header through onRefreshComplete. While
			// refreshing, the header stays open until onRefreshComplete is called.
			if (state == RELEASE) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText("正在加载...");
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL) {
				onRefreshComplete();
			}
			startY = -1;
			break;
		}
		// Events always reach the list, so normal scrolling still happens.
		return super.onTouchEvent(event);
	}
}
