/*
 * Small serializable response holding result and message strings plus a usercount string.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class ResultMessage implements Serializable {
	
	
	/**
	 * ResultMessage  常用信息	
	 */
	private static final long serialVersionUID = 4909365941225289574L;
	public String result;
	public String message;
	public String usercount;
}
