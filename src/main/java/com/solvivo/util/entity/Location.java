/*
 * A location record with no declared serialVersionUID; its coordinates and update time are kept as
 * text.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class Location implements Serializable{
	
	
	public String CategoryID;
	public String LocationName;
	public String LocationID;
	public String ParentLocationID;
	public String Path;
	public String UpdateTime;
	public String Lng;
	public String Lat;

}
