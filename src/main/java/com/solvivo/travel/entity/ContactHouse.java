/*
 * Serializable flat record of one listing contact: ids, phone, x and y, price, area, title and
 * contact details, then loan-use and rental groups. Every field is a public String that starts
 * null, so flags such as istel, issms and checked are compared as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class ContactHouse implements Serializable {
	private static final long serialVersionUID = 1L;
	public String  _id;
	public String  houseid;
	public String  phone;	
	public String  posttime;
	public String  x;
	public String  y;
	public String  checked;
	public String  type;
	public String  city;
	public String  district;	
	public String  area;
	public String  price;
	public String  purpose;
	public String  title;
	public String  buildarea;
	public String  projcode;
	public String  chinesename;
	public String  mobilecode;
	public String  contractperson;
	
	// 佣金单位
	public String price_unit;
	// 贷款公用
	public String usertel;
	public String smsbody;
	public String istel;
	public String issms;
	public String gender;
	public String isrealhouse;
	// 出租
	public String newroom;
	public String allacreage;
	public String projname;
	public String houseage;
	public String housedetail;
	public String housetype;	
	public String room;
	public String hall;
	public String kitchen;
	public String toilet;
	public String floor;	
	public String comarea;
	public String forward;
	public String floortype;
	public String zftype;
	public String roomsets;
	// 1=百度定位随便填 2=手机网页房源点亮 3=房源图片是身份证
	public String tags;
	public String imgurl;
	public String time;
	public String registdate;
	public String contact_name;
	public String faceto;
	public String boardcontent;

}
