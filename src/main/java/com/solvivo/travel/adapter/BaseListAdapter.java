/*
 * Base adapter that keeps the item list and leaves only row creation to subclasses. getView hands
 * convertView and the position to getItemView, dropping the parent, and items are fetched by
 * position from mValues.
 */
package com.solvivo.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类只需实现getItemView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mValues;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> values) {
		mContext = context;
		// A null list becomes an empty one, so getCount never sees null; a non-null list is kept
		// as the same object, not copied.
		mValues = values == null ? new ArrayList<T>() : values;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的数据并刷新列表
	 */
	public void update(List<T> values) {
		mValues = values == null ? new ArrayList<T>() : values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public T getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, position);
	}

	protected abstract View getItemView(View convertView, int position);
}
