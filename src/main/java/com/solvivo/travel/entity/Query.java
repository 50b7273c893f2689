/*
 * Serializable pair of one bean of type B and a list of L items, filled through its setters;
 * setList can replace the default empty list, null included.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 接口返回的一个实体加一个列表（如房源详情加排期）
 */
public class Query<B, L> implements Serializable {

	private static final long serialVersionUID = 1L;
	private B bean;
	/**
	 * 默认为空列表，没有列表项时也不为null
	 */
	private ArrayList<L> list = new ArrayList<L>();

	public B getBean() {
		return bean;
	}

	public void setBean(B bean) {
		this.bean = bean;
	}

	public ArrayList<L> getList() {
		return list;
	}

	public void setList(ArrayList<L> list) {
		this.list = list;
	}
}
