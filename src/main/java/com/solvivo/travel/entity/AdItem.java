/*
 * Serializable ad entry: id, name, image, show flag, link and content, all held as public Strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class AdItem implements Serializable {
    
	public String adid;
	
	public String adname;
	
	public String adimg;
	
	public String isshow;
	
	public String adurl;
	
	public String adcontent;
	
}
