/*
 * Plain serializable record of one user's profile. Its field names match profile columns of the
 * im_contact table.
 */
package com.calderel.zxchat.comment.bean;

import java.io.Serializable;

/**
 * 宿主返回的一个用户的资料
 */
public class ChatUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String SolvivoId;
	public String SolvivoName;
	public String LogoUrl;
	public String CityName;
	public String OrgName;
	public String Phone;
	public String TrueName;
	public String Introduction;
}
