package com.solvivo.travel.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮view的适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 返回项目的大小
     * @return  the items count
     */
    int getItemsCount();
    
    /**
     * 返回视图类别的滚轮为不同类型的项目
     * @param index 视图对象的键入位置
     * @param convertView 被键入滚轮对象,现在是空的
     * @param parent 这个视图的父母
     * @return 看法键入 index.
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 返回一个视图，用来填充卷轴结束.
     * 滚轮将无限制盛产项目如果这图不是零
     * @param convertView 被键入滚轮对象,现在是空的
     * @param parent 这个视图的父母
     * @return 空项目
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册一个 dataset observer (observer)
     * @param observer dataset observer
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册一个 dataset observer (observer)
     * @param observer dataset observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
