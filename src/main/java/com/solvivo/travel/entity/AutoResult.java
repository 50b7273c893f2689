/*
 * Serializable result item holding a city, a path and a display form of that path.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class AutoResult implements Serializable{
	private static final long serialVersionUID = 1L;
	// city,path,displaypath
	public String city;
	public String path;
	public String displaypath;
}
