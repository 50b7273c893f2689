/*
 * Serializable row of four String fields, all null until they are assigned.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class BillList implements Serializable{
	public String todaytype;
	public String today;
	public String todayprice;
	public String todayprotype;
}
