/*
 * A Serializable comment record; every field, including ctime, is stored as text.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable{

	private static final long serialVersionUID = 350954527188831321L;
	public String fid;
	public String ctime;
	public String content;
	public String ficon;
	public String firstname;
	public String lastname;
}
