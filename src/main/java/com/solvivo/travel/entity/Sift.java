/*
 * Serializable set of search filter values. Each one is an optional public String that callers set
 * directly, and the whole object can be put into an Intent or Bundle extra.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 搜索筛选条件
 */
public class Sift implements Serializable {

	/**
	 * A fixed version id, which Java serialization compares instead of a computed one, so adding
	 * fields does not by itself break deserialization.
	 */
	private static final long serialVersionUID = 1L;
	public String city;
	public String tag;
	public String type;
	public String roomType;
	public String roomNum;
	public String bedNum;
	public String bathNum;
	public String manNum;
	public String sort;
	public String price;
	public String inTime;
	public String outTime;
	public String point;
	public String point1;
	public String point2;
	public String distance;
	public String path;
	public String displaypath;
	public String taginfo;
	public String tese;
	public String leixing;
	public String rctype;
	public String rtype;
	public String housetype;
	public String uid;
	public String iscity;
	public String islongrent;
	public String isboutique;
	public String promotetype;
	public String promotype;
	public String IsShanding;
	public String IsYanzhen;
	public String IsShipai;
	public String IsWifi;
	public String IsLinyu;
	public String IsKongtiao;
}
