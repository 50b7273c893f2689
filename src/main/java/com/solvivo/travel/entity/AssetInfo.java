/*
 * Serializable asset entry: order id and type, pay code, content and a date-time, all kept as
 * text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class AssetInfo implements Serializable {

	private static final long serialVersionUID = -3290626436286629448L;

	public String orderid;
	
	public String ordertype;
	
	public String paycode;
	
	public String content;
	
	public String datetime;
	
}
