/*
 * Serializable help entry made of one title and its content text.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class HelpList implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String content;
}
