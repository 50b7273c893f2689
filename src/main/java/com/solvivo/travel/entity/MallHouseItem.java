/*
 * Serializable list entry for one house in a shop, with its id, picture, price, title, city and
 * area, all as strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class MallHouseItem implements Serializable{

	private static final long serialVersionUID = 1647376421227216139L;

	public String mallhouseid;

	public String mallhousepic;

	public String mallhouseprice;

	public String mallhousetitle;
	public String mallhousecity;

	public String mallhousearea;

}
