/*
 * Serializable item whose name, title and int resId are all set by its single constructor. There
 * is no no-argument constructor.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CityItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String title;
	public int resId;
	public CityItem(String name, String title, int resId) {
		this.name = name;
		this.title = title;
		this.resId = resId;
	}
	
	
}
