package com.solvivo.travel.view;

/**
 * 	滚轮的适配器类
 * @param <T>
 */
public class BottomWheelAdapter<T> implements BottomWheelViewAdpter {
	
	public static final int DEFAULT_LENGTH = -1; //长度
	
	private T[] items; //条目项
	
	private int length; //长度
	
	/**
	 * Contructor
	 * 
	 * @param items 数组
	 * @param length 长度
	 */
	public BottomWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}
	
	/**
	 * Contructor
	 * 
	 * @param items 数组
	 */
	public BottomWheelAdapter(T[] items) {
		// Here length is left at 0, not DEFAULT_LENGTH.
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index returns null instead of throwing; items itself must not be null.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
	
	@Override
	public int getMaximumLength() {
		return length;
	}

}
