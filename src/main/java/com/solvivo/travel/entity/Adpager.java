/*
 * Serializable record for one pager slide: a type id, link and picture URLs, two titles, an
 * address and a daily price, all held as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Adpager implements Serializable {

	private static final long serialVersionUID = 1L;
	public String typeid;
	public String piclinkurl;
	public String picurl;
	public String adtitle;
	public String housetitle;
	public String address;
	public String dayprice;
}
