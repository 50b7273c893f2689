/*
 * Serializable record of an area name with arealat and arealng, all as text that readers must
 * parse.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class City_Area   implements Serializable{	
	private static final long serialVersionUID = 1L;
	
	public String areaname;
	
	public String arealat;
	
	public String arealng;
}
