/*
 * Serializable comment record: content, grade, time, first and last name, an icon and fid.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String content;
	public String grade;
	public String ctime;
	public String firstname;
	public String lastname;
	public String ficon;
    public String fid;
}
