/*
 * Plain, non-serializable row holding a name, a cost and a time, all strings.
 */
package com.solvivo.travel.entity;

public class DreamRecord {

	public String name;
	public String cost;
	public String time;
}
