/*
 * Serializable profile summary held as strings: address, openid, mail, icon, name, phone, check
 * and rate values, and medal flags.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class MyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address;// 地址
	public String openid;// 平台ID
	public String mail;// 邮箱
	public String icon;// 头像地址
	public String username;
	public String telephone;
	public String papercheck;
	public String oauthid;
	public String acceptrate;
	public String replyrate;// 回复率
	public String zmlevelmedal;
	public String mobiletalentmedal;

}
