/*
 * Serializable review row: star and grade, content and reply time, house id and title, user name
 * and icon.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class EvalutionListItem implements Serializable{

	private static final long serialVersionUID = -4185872312623536142L;
	public String star;
	public String grade;
	public String content;
	public String replytime;
	public String houseid;
	public String username;
	public String housetitle;
	public String usericon;
	// 1为租客过来 5为房东过来
	public String jumptype;
}
