/*
 * Names a keyword group and its type; isOpen starts false, so a new group is shown collapsed.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class KeyWordGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	public String type;
	//true展开，false不展开
	public boolean isOpen; 
}
