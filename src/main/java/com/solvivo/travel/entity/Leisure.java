/*
 * Serializable record of a nearby leisure place: picture, title, phone and address strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 周边休闲
 */
public class Leisure implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pic;
	public String title;
	public String tel;
	public String address;
}
