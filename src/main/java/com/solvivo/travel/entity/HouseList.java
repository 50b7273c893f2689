/*
 * Serializable row for one house in a search list: pictures, location, day, week, month, last and
 * promotion prices, ratings, capacity, booking and status flags, and userid. Every field is a
 * public String, so numeric and flag values need parsing or string comparison.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseList implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String pics;
	public String city;
	public String district;
	public String houseid;
	public String promotiontext;
	public String promotionprice;
	public String point;
	public String xingji;
	public String area;
	public String housetype;
	public String housetitle;
	public String distance;
	public String evaluatenum;
	public String price;
	public String monthprice;
	public String dayprice;
	public String rooms;
	public String livemannum;
	public String isfavourite;
	public String isphoto;  // 是否真实图片：1是真实，0是非真实
	public String bookingdays;
	public String weekprice;
	public String isshanding;
	public String zhekou;
	public String freezestate;
	/**
	 * Promotion data is spread over promotiontype, promotionprice, promotiontext and a begin and
	 * end time, all held as independent strings.
	 */
	public String promotiontype;
	public String userid; //房东id
	public String promotionbegintime;
	public String promotionendtime;
	public String lastprice;
	public String isphoto140;
	public String housestate;
	public String roomtype;
	public String commentcount;
	public String bedroomnum;
	public String onlinestate;
	
	public String isapprove;
	
	public String isyouhui;
}
