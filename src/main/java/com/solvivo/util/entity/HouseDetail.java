/*
 * A Serializable detail record of many public text fields plus a private list of CzDate entries.
 * That list is reached only through getList and setList.
 */
package com.solvivo.util.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HouseDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String housetype;
	public String houseid;
	public String fdicon;
	public String commentcount;
	public String fdid;
	public String fdlastname;
	public String replyrate;
	public String fdfirstname;
	public String fdctime;
	public String point;
	public String commentid;
	public String commentcontent;
	public String commenticon;
	public String commentlastname;
	public String commenttime;
	public String title;
	public String commentfirstname;
	public String calltime;
	public String dayprice;
	public String monthprice;
	public String promotionprice;
	public String allpic;
	public String area;
	public String guide;
	public String bedtype;
	public String outtime;
	public String intime;
	public String margin;
	public String punishment;
	public String increase;
	public String rooms;
	public String bednum;
	public String bianli;
	public String mannum;
	public String toppic;
	public String setime;
	public String spaytime;
	public String sbtime;
	public String lastprice;
	public String roomtype;
	public String toliettype;
	public String isfav;
	public String tolietcount;
	public String pet;
	public String weekprice;
	public String callnum;
	public String bathnum;
	public String roomnum;
	public String housearea;
	public String haveinvoice;
	public String ordercount;
	public String isphoto;
	public String result;
	public String isapprove;
	public String cleanprice;
	public String pingcount;
	public String promotionendtime;
	public String promotiontype;
	public String promotionbegintime;
	public String promotiontext;
	public String promotioncheckid;
	public String message;
	public String description;
	public String minday;
	public String isshan;

	/**
	 * ArrayList and CzDate are both Serializable, so serializing a HouseDetail also writes every
	 * entry in this list.
	 */
	private ArrayList<CzDate> list;

	/**
	 * Returns null until setList has been called. It returns the stored list itself, so changes
	 * made by the caller show up in this object.
	 */
	public ArrayList<CzDate> getList() {
		return list;
	}

	/**
	 * Stores the given reference as-is. Later changes to that list by the caller are seen here,
	 * and passing null clears the list.
	 */
	public void setList(ArrayList<CzDate> list) {
		this.list = list;
	}
}
