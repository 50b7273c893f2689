/*
 * List with a pull-down header for refresh and a pull-up footer for loading more. onTouchEvent
 * turns finger moves into header height or footer bottom padding, each divided by OFFSET_RADIO. On
 * release it compares them with mHeaderViewHeight and PULL_LOAD_MORE_DELTA to start a refresh or a
 * load through IXListViewListener. mPullRefreshing and mPullLoading stay true until stopRefresh or
 * stopLoadMore is called, and they block repeated requests. The list listens to its own scrolling
 * to learn the item count and forwards scroll events to the caller's listener.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 松手后按这个比例收拢拉出的距离，拉起来有阻力 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Last raw y. -1 means no gesture is in progress, so the next event sets it before any delta
	 * is taken.
	 */
	private float mLastY = -1;
	/**
	 * The caller's scroll listener, kept separately because the list registers itself as the real
	 * one.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/**
	 * Header height needed to trigger a refresh, and also the height held open while refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private int mFooterState = STATE_NORMAL;
	/**
	 * Off by default; the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Ensures the footer is added only once.
	 */
	private boolean mIsFooterReady = false;

	/**
	 * Total row count including header and footer, updated in onScroll; used to tell when the last
	 * row is showing.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registers through super, because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Fixed at 60dp in pixels rather than measured from the layout.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed.
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Footer content stays hidden until load-more is enabled.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在setAdapter之前加
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// With refresh off, pulling still opens the header, but its state is not updated and
		// lifting always collapses it.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling hides the footer and removes its tap action.
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears the loading flag, so an earlier load that never stopped does not
			// block the next one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// Tapping the footer also starts a load.
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * Has no effect unless a refresh is running; it then fully collapses the header.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * The footer stays visible in its normal state, ready for the next load.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * 进入加载状态并通知加载更多；已在加载时不重复通知
	 */
	public void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		// The flag is set before the callback, so a listener that calls stopLoadMore right away
		// leaves the list ready again.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * The list stays the real scroll listener; the caller's listener only receives forwarded
	 * events.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to zero, so pushing up past the top hides the header fully.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderViewContent.getLayoutParams();
		// Layout params may be missing before the first layout, so new ones are made.
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderViewContent.setLayoutParams(lp);
	}

	/**
	 * Returns 0 when there are no layout params yet.
	 */
	private int getHeaderVisibleHeight() {
		ViewGroup.LayoutParams lp = mHeaderViewContent.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void setHeaderState(int state) {
		// Skips repeats, so the hint text and arrow are not reset on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				// The arrow flips to show that releasing will refresh.
				mHeaderArrow.setRotation(180);
				mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderArrow.setRotation(0);
				mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		// Always applied, with no repeat check, unlike the header.
		mFooterState = state;
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Height grows by delta; for example, a 90px finger move divided by 1.8 adds 50px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While a refresh runs, the state stays LOADING whatever the height.
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top row while the header grows, so the content follows the finger.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		// The footer pull is stored as bottom padding in pixels and never drops below 0. Passing
		// 50 marks it ready.
		int bottom = mFooterView.getPaddingBottom() + (int) delta;
		if (bottom < 0) {
			bottom = 0;
		}
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(bottom > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		mFooterView.setPadding(0, 0, 0, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a first event that arrives after a reset.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes priority while the first row shows, either pulling down or
			// shrinking an open header. Otherwise, when the last row shows, pulling up or
			// shrinking an open footer changes its padding. -deltaY makes upward movement
			// positive.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 第一项可见时往下拉，拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				// 最后一项可见时往上拉，拉出底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, including up and cancel, ends the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Pulling past full height starts one refresh and holds the header at
				// mHeaderViewHeight. Otherwise the header collapses unless a refresh is already
				// running.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight && !mPullRefreshing) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderVisibleHeight(mHeaderViewHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (!mPullRefreshing) {
					setHeaderVisibleHeight(0);
				}
			}
			// Footer padding is always released. A load starts only if the footer reached READY by
			// being pulled past 50px.
			if (mFooterView.getPaddingBottom() > 0) {
				if (mEnablePullLoad && mFooterState == STATE_READY) {
					startLoadMore();
				}
				mFooterView.setPadding(0, 0, 0, 0);
			}
			break;
		}
		// Events still reach ListView, so normal scrolling works.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called on release after pulling past the header height; stopRefresh ends it.
		 */
		public void onRefresh();

		/**
		 * Called when the footer is tapped or pulled past the limit; stopLoadMore ends it.
		 */
		public void onLoadMore();
	}
}
