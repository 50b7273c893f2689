package com.solvivo.travel.view;

/**
 * 	滚轮适配器接口
 */
public interface BottomWheelViewAdpter {
    
    /**
     * 获取条目项
     * @param index 条目所对应的索引
     * @return String 条目内容
     */
    String getItem(int index);
    
    /**
     * 获取条目数量
     * @return 条目数量
     */
    int getItemsCount();

    /**
     * 获取最大长度
     * @return 最大长度 或者 DEFAULT_LENGTH条目长度
     */
    int getMaximumLength();
}
