/*
 * A Serializable record whose fee, price and time fields are all text, so any sum of cost,
 * orderfee, cleanprice or cashpledge needs parsing by the caller.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class HouseScheduled implements Serializable{

	private static final long serialVersionUID = 1L;
	public String cost;
	public String result;
	public String message;
	public String telephonecheck;
	public String houseid;
	public String username;
	public String telephone;
	public String increase;
	public String margin;
	public String punishment;
	public String guide;
	public String intime;
	public String outtime;
	public String cashpledge;
	public String orderfee;
	public String dayprice;
	public String cleanprice;
	
	
	
	

}
