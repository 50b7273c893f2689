package com.solvivo.travel.view;

import android.view.View;

/**
 * 当值改变的时候触发的监听器接口.
 */
public interface OnWheelChangedListener {
    /**
     * 当前元素的值已经改变
     * @param wheel  The wheel view
     * @param oldValue 原来的值
     * @param newValue 新值
     */
    void onChanged(View wheel, int oldValue, int newValue);
}
