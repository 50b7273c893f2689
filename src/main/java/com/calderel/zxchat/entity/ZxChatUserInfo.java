/*
 * Plain serializable record of the logged-in user's account fields. All fields are public, and
 * isSendNotification defaults to false.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 宿主应用提供的当前登录用户信息
 */
public class ZxChatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String agentname;
	public String cityname;
	public String mobilecode;
	public String password;
	public String photourl;
	/** 用户 id */
	public String soufunid;
	public String username;
	public String verifycode;
	public String validate;
	public String companyname;
	/** 是否有发送通知的权限 */
	public boolean isSendNotification;
}
