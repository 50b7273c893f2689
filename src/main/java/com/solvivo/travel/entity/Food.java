/*
 * Serializable record of a nearby food place: picture, title, phone and address strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 周边美食
 */
public class Food implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pic;
	public String title;
	public String tel;
	public String address;
}
