/*
 * A Serializable profile record of public text fields. Counts, rates and check flags such as
 * housecount, replyrate and mailcheck are stored as strings, so numeric or boolean use needs
 * parsing and a null check. The groups prefixed newcomment, newfriend and newhouse each hold one
 * item as separate parallel fields, not as a nested object or a list.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class Member implements Serializable {

	private static final long serialVersionUID = 350954527188831321L;
	public String ctime;
	public String firstname;
	public String friendcount;
	public String housecount;
	public String icon;
	public String lastname;
	public String mail;
	public String mailcheck;
	public String tel;
	public String acceptrate;
	public String commentcount;
	public String telephonecheck;
	public String verify;
	public String result;
	public String message;
	public String oauthid;
	public String newcommentcontent;
	public String newcommentctime;
	public String newcommentfirstname;
	public String newcommenticon;
	public String newcommentlastname;
	public String newcommentuid;
	public String newfriendcontent;
	public String newfriendctime;
	public String newfriendfirstname;
	public String newfriendicon;
	public String newfriendlastname;
	public String newfrienduid;
	public String newhousearea;
	public String newhouseid;
	public String newhousepic;
	public String newhousetitle;
	public String replyrate;
}
