/*
 * A HorizontalScrollView with no added behaviour, plus a static width shared across the whole
 * process.
 */
package com.calderel.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单用的横向滚动布局；ENLARGE_WIDTH 为通讯录界面算出的菜单露出宽度（屏宽的 1/6）
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	public static int ENLARGE_WIDTH = 0;

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
