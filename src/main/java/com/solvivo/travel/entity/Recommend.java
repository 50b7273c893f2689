/*
 * Serializable record of one recommended item: name, type, address, keyword, images, price, house
 * count, city, favourite and tonight flags, countdown and id, all stored as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Recommend implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;
	public String zthousecount;
	public String city;
	public String isfav;
	public String ztimg;
	public String zttype;
	public String istonight;
	public String ztname;
	public String countdown;
	public String zthouseprice;
	public String ztpics;
	public String discription;
	public String ztaddress;
	public String ztkeyword;
	public String ztid;
}
