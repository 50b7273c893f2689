/*
 * Serializable record of one dream: name, cost, begin and end times, sharing data, progress
 * percent, account fields, plans, state and id, then timing, rule and limit data. All fields are
 * public Strings that start null.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Dream implements Serializable {
	
	public String mydreamname;
	
	public String cost;
	
	public String begintime;
	
	public String endtime;
	
	public String usericon;
	
	public String sharetitle;
	
	public String shareurl;
	
	public String allreadypercent;
	
	public String account;
	
	public String regaccount2;
	
	public String fullname;
	
	public String plans;

	public String state;

	public String mydreamid;
	
	/*
    <leavetime>String型，剩余时间</leavetime>
    <regaccount>String型，内容</regaccount>
    <declaration>String型，规则</declaration>
	 */
	public String leavetime;
	
	public String regaccount;
	
	public String declaration;
	
	public String isshowbutton;
	
	public String reason;
	
	/*
	 <upperlimitmoney>额度</upperlimitmoney>
    <upperlimitpercent>百分比</upperlimitpercent>
    <upperlimitstate>额度达到百分之多少，应该加入到储值中， 1表示有额度值，0表示无额度值</upperlimitstate>
    <allreadycost>String 型，返回当前梦想已经筹到多少金额</allreadycost>
	 */
	public String upperlimitmoney;
	
	public String upperlimitpercent; 
	
	/**
	 * This value is compared as text; the note above gives "1" and "0" as its values.
	 */
	public String upperlimitstate;
	
	public String allreadycost;
}
