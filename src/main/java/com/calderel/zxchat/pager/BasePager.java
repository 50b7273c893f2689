/*
 * Holds the Activity that a page belongs to and a view field that subclasses fill in. The
 * constructor only stores the Activity, so nothing is built until initView is called.
 */
package com.calderel.zxchat.pager;

import android.app.Activity;
import android.view.View;

/**
 * 放在 ViewPager 中的一页：initView 建立并返回这一页的 View，initData 加载数据，initListener 注册事件
 */
public abstract class BasePager {

	public Activity context;
	public View view;

	public BasePager(Activity context) {
		this.context = context;
	}

	public abstract View initView();

	public abstract void initData();

	protected abstract void initListener();
}
