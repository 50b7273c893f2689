/*
 * Serializable short house record: id, fduserid, daily price, call number, picture and title, all
 * as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HouseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String houseid;
	
	public String fduserid;
	
	public String dayprice;
	
	public String callnum;
	
	public String housepic;
	
	public String housetitle;

}
