/*
 * Serializable house item with price, id, picture, title and count, all held as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

//详情页地图中的房源
public class DateListItem implements Serializable {
	public String houseprice;
	public String houseid;
	public String housepic;
	public String housetitle;
	public String housecount;
	
}
