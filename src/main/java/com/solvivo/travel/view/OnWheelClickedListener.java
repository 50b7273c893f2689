package com.solvivo.travel.view;

/**
 * 点击事件监听器
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(BottomWheelView wheel, int itemIndex);
}
