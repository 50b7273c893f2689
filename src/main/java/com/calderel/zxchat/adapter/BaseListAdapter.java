/*
 * Adds nothing to the shared base adapter. Chat-module adapters extend it under this package name
 * and implement getItemView against its mContext, mInflater and mValues.
 */
package com.calderel.zxchat.adapter;

import android.content.Context;

import java.util.List;

/**
 * 列表适配器基类：与 com.solvivo.travel.adapter.BaseListAdapter 是同一个类，聊天模块用这个名字
 */
public abstract class BaseListAdapter<T> extends com.solvivo.travel.adapter.BaseListAdapter<T> {

	public BaseListAdapter(Context context, List<T> values) {
		super(context, values);
	}
}
