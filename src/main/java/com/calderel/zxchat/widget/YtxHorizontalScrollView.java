/*
 * Horizontal scroller that holds its pages in one LinearLayout row, created by initLayout in every
 * constructor; addChildView and addViewList add views to that row. Page indices come from dividing
 * a scroll offset or touch X by the first child's width, so all pages are taken to be as wide as
 * the first. mPosition is shared state: getCurrentItemPosition and getFocusPosition write it,
 * while getPosition, getCurrentChildView and onTouchEvent read it. On the first touch a blank view
 * is appended after the pages, and getPosition maps that extra last index back by one.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * <p>
 * 左右滑动的控件
 * </p>
 * 
 */
public class YtxHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout childLayout;
    private int mPosition = -1;// 当前显示窗口
    private View lastBlankView;// 空的占位视图
    /**
     * X and Y keep the ACTION_DOWN coordinates that ACTION_UP compares against.
     */
    float X;
    float Y;
    private Context mContext;

    public LinearLayout getChildLayout() {
        return childLayout;
    }

    public YtxHorizontalScrollView(Context context) {
        super(context);
        initLayout(context);

    }

    public YtxHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public YtxHorizontalScrollView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        childLayout = new LinearLayout(context);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(childLayout, params);
        mContext = context;
    }

    public void addChildView(View view, int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                height);
        childLayout.addView(view, params);
    }

    public int getPosition() {
        // With three pages plus the blank view there are 4 children, so an mPosition of 3 returns
        // 2.
        if (mPosition == childLayout.getChildCount() - 1) {
            return (mPosition - 1);
        }
        return mPosition;
    }

    /**
     * get currentPostion
     */
    private int getCurrentItemPosition() {
        if (childLayout.getChildCount() == 0) {
            return -1;
        }
        // Before layout the first child is 0 wide, and mPosition keeps its last value; for
        // example, scrollX 720 with a width of 360 gives page 2.
        if (childLayout.getChildAt(0).getWidth() != 0) {
            mPosition = this.getScrollX()
                    / childLayout.getChildAt(0).getWidth();
        }
        return mPosition;
    }

    /**
     * 获得当前显示的窗口视图
     *
     * @return 当前窗口视图，位置越界时为null
     */
    public View getCurrentChildView() {
        // Returns null when mPosition reaches the child count, e.g. mPosition 3 with 3 children.
        if (mPosition + 1 > childLayout.getChildCount()) {
            return null;
        }
        return childLayout.getChildAt(mPosition);
    }

    /**
     * 在最后一个Child之后添加一个空白的视图
     */
    public void addBlankView() {
        lastBlankView = new LinearLayout(mContext);
        // The blank view is 0 wide and as tall as the scroller, so it takes no horizontal space
        // but raises the child count by one.
        addChildView(lastBlankView, 0, this.getHeight());
    }

    /**
     * 判断触点位于第几个page
     *
     * @param position
     *            X坐标
     * @return 触点所在page的位置，没有子视图时为-1
     */
    public int getFocusPosition(float position) {
        if (childLayout.getChildCount() == 0) {
            return -1;
        }
        // Converts the touch X to content space: scrollX 360, position 500, left 20 and width 360
        // give 840 / 360 = page 2.
        mPosition = (int) ((this.getScrollX() + position - this.getLeft()) / childLayout
                .getChildAt(0).getWidth());
        return mPosition;
    }

    public void addViewList(List<View> contentList, int width, int height) {
        for (View v : contentList) {
            addChildView(v, width, height);
        }
    }

    /**
     * 首次触摸时在最后添加空白视图（{@link #lastBlankView}），抬起时按滑动方向处理当前页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This call also refreshes mPosition from the scroll offset; with an empty row the event
        // is not consumed and no blank view is added.
        if (getCurrentItemPosition() == -1) {
            return false;
        }
        if (lastBlankView == null) {
            addBlankView();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                X = event.getX();
                Y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                // 滑动过小时不处理
                if (!(Math.abs(x - X) < 8)) {
                    // 判断滑动的方向
                    boolean isLeft;
                    isLeft = x < X ? true : false;
                    // On the last index, which is the blank view once it exists, the event goes
                    // straight to the superclass.
                    if (mPosition == childLayout.getChildCount() - 1) {
                        return super.onTouchEvent(event);
                    }
                    smoothScrollToCurrentChild(mPosition, isLeft, false);
                }

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Posts the work on a new Handler 5 ms later, so it runs after this touch has reached super,
     * and it finds the view through the field mPosition.
     */
    private void smoothScrollToCurrentChild(int mPosition, final boolean isLeft,
                                            final boolean isClick) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                View v;

                v = getCurrentChildView();
                if (null == v) {
                    return;
                }
                if (isLeft) {
                    float edge = v.getRight();
                } else {
                    float edge = v.getLeft();
                }
                Log.d("firefly", ""+YtxHorizontalScrollView.this.mPosition);
            }

        }, 5);
    }

}
