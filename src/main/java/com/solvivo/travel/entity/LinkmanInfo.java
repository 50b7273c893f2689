/*
 * Serializable contact record held as strings: name, sex, phone, nation and country each with an
 * id, the id document's type and name, and add and shelf values.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

/**
 * 联系人的实体类
 * 
 */
public class LinkmanInfo implements Serializable {
	public String checkID;

	public String cuname;

	public String cnation;
	public String ccountry;
	public String cidtype;
	public String cidname;

	public String ctelephone;
	public String caddtime;
	public String cisshelf;
	public String cusersex;

	public String cnationID;
	public String ccountryid;
	public String cncode;
}
