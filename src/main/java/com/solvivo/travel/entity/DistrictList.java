/*
 * Serializable reply with result, message, type, city and a title name, all as text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class DistrictList implements Serializable {

	public String result;
	public String message;
	public String type;
	public String city;
	public String titlename;
}
