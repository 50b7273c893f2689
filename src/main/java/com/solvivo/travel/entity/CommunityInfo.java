/*
 * Serializable record placing a community by province, city, district, area and address, with
 * newcode and xiaoqu kept as given.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CommunityInfo  implements Serializable{	
	public String address;
	
	public String area;
	
	public String city;
	
	public String district;	
	
	public String newcode;
	
	public String province;
	
	public String xiaoqu;
}
