/*
 * Serializable subset of a dream: id, cost, state, name, progress percent and plans, all as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class DreamDetail implements Serializable {

	public String mydreamid;
	
	public String cost;
	
	public String state;
	
	public String mydreamname;
	
	public String allreadypercent;
	
	public String plans;
	
	/*
	 <plans>String型，规划</plans>
	 */
}
