/*
 * A plain Serializable record of three text fields.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class AutoResult implements Serializable {
	
	
	private static final long serialVersionUID = 1L;
	public String displaypath;
	public String path;
	public String city;
}
