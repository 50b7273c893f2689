/*
 * A four-field text record with no declared serialVersionUID.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class DateListItem implements Serializable{
	public String houseid;
	public String housetitle;
	public String housecount;
	public String houseprice;
}
