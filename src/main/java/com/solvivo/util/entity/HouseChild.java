/*
 * Three text fields with no declared serialVersionUID.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class HouseChild implements Serializable {
	public String housechildid;
	public String housename;
	public String flagid;

}
