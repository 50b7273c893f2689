/*
 * Plain marker item for a nearby house: id, title, picture, price and a distance string kept as
 * display text.
 */
package com.solvivo.travel.entity;

/**
<houseid>房源id</houseid> 
<housetitle>房源名称</housetitle>
<housepic>房源主图【用于在maker上显示】</housepic>
<houseprice>房源每日经济价【用于显示到maker上】</houseprice>
<housedistance>都区下是米，100-999米，1公里-2.5公里</housedistance>
 */
public class HouseDetailNearby {

	public String houseid;
	public String housetitle;
	public String housepic;
	public String houseprice;
	public String housedistance;
}
