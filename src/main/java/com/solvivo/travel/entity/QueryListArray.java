/*
 * Holds one service result whose payload may span several lists, each kept in a SparseArray under
 * an integer key, beside an arbitrary bean object. SparseArray is not Serializable, so the map is
 * transient, and the custom writeObject and readObject store and rebuild it as a count followed by
 * key and list pairs.
 */
package com.solvivo.travel.entity;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 采集服务返回结果集可能会多个列表，封装到此bean     分别获取列表时选择对应筛选项对应的listArray所在位置
 */
public class QueryListArray<T> implements Serializable {

	private static final long serialVersionUID = 125992214643357376L;
	private Object bean;
	private transient SparseArray<List<T>> listArray;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A size of -1 marks a null map, so readObject can restore null rather than an empty
		// array; for example, two entries write 2, then key, list, key, list.
		int size = listArray == null ? -1 : listArray.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeInt(listArray.keyAt(i));
			// Each stored list and its elements must be serializable, or writing throws
			// NotSerializableException.
			out.writeObject(listArray.valueAt(i));
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int size = in.readInt();
		// A negative size leaves listArray null, mirroring the -1 written for a null map; the cast
		// is unchecked, so the element type T is not verified here.
		if (size >= 0) {
			listArray = new SparseArray<List<T>>(size);
			for (int i = 0; i < size; i++) {
				int key = in.readInt();
				listArray.put(key, (List<T>) in.readObject());
			}
		}
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public SparseArray<List<T>> getAllList() {
		return listArray;
	}

	public void setAllList(SparseArray<List<T>> listArray) {
		this.listArray = listArray;
	}
	
	/**
	 * Looks up by key, not by index, so it returns null when no list is stored under position;
	 * listArray must already be set.
	 */
	public List<T> getListAtPosition(int position){
		return listArray.get(position);
	}
}
