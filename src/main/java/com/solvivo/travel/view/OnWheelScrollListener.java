package com.solvivo.travel.view;

import android.view.View;

/**
 * 当滚轮滚动监听器.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时
     * @param wheel 滚轮 view
     */
    void onScrollingStarted(View wheel);
    
    /**
     * 滚动已经结束
     * @param wheel 滚轮 view
     */
    void onScrollingFinished(View wheel);
}
