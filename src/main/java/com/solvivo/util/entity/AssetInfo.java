/*
 * A Serializable record of five text fields with no logic.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class AssetInfo implements Serializable {
	private static final long serialVersionUID = -3290626436286629448L;
	public String ordertype;
	public String content;
	public String datetime;
	public String orderid;
	public String paycode;

}
