/*
 * A Serializable list entry of public text fields. Price, point and the promotion fields are all
 * strings, so comparisons and sums need the caller to parse them and handle null.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class HouseList implements Serializable{

	/**
	 * This value is also declared in CommentEntity and Member. Only the combination of class name
	 * and this ID is checked on deserialization.
	 */
	private static final long serialVersionUID = 350954527188831321L;
	public String userid;
	public String houseid;
	public String housetitle;
	public String bookingdays;
	public String area;
	public String price;
	public String pics;
	public String commentcount;
	public String point;
	public String promotionprice;
	public String promotiontype;
	public String promotiontext;
	public String promotionbegintime;
	public String promotionendtime;
	public String zhekou;
	public String lastprice;
	public String isshanding;
	public String isyouhui;

	public String onlinestate;
	public String isphoto;
	public String isphoto140;
	public String isapprove;
	
	public String housestate;
	public String city;
}
