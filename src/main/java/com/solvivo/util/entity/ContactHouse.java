/*
 * A large Serializable holder of public text fields for one listing and its contact details, with
 * no methods.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class ContactHouse implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * No field is typed as a number or a boolean, so any arithmetic or flag test, for example on
	 * price, buildarea or checked, needs the caller to parse the text and handle null.
	 */
	public String checked;
	public String registdate;
	public String city;
	public String zftype;
	public String projname;
	public String room;
	public String hall;
	public String toilet;
	public String price;
	public String title;
	public String buildarea;
	public String purpose;
	public String newroom;

	public String contractperson;
	public String phone;
	public String time;
	public String posttime;
	public String mobilecode;
	public String gender;
	public String isrealhouse;
	public String roomsets;
	public String forward;
	public String houseage;
	public String chinesename;
	public String floor;
	public String tags;
	public String usertel;
	public String istel;
	public String allacreage;
	public String faceto;
	public String district;
	public String comarea;
	public String floortype;
	public String kitchen;
	public String issms;
	public String contact_name;
	public String x;
	public String y;
	public String area;
	public String housetype;
	public String type;
	public String housedetail;
	public String smsbody;
	public String price_unit;
	public String houseid;
	public String _id;
	public String projcode;
	public String boardcontent;
	public String imgurl;
}
