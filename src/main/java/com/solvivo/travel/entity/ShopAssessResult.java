/*
 * Serializable assessment summary of plain strings: total count and overall level, six aspect
 * levels, fd icon, name and call fields, mall logo, name, picture, star level and count, and high,
 * mid and low counts.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class ShopAssessResult implements Serializable {
	private static final long serialVersionUID = -6504762631039166534L;
	public String result;
	public String message;	
	public String assesscount;
	public String allassesslevel;
	
	/**
	 * The six per-aspect levels, kept as strings like every other field, so they must be parsed
	 * before any arithmetic.
	 */
	public String wyszlevel;
	public String gtyylevel;
	public String zjcdlevel;
	public String fhmslevel;
	public String rzlclevel;
	public String zbhjlevel;
	public String fdicon;
	public String fdname;
	public String fd400call;
	public String malllogo;
	public String mallname;
	public String mallpic;
	public String mallstarlevel;
	public String mallassesscount;
	public String highcount;
	public String midcount;
	public String lowcount;
}
