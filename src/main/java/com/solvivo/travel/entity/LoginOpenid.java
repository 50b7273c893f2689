/*
 * Result of a login by WeChat openid: the user id, result and message, and the WeChat profile.
 */
package com.solvivo.travel.entity;

public class LoginOpenid {
	public String userid;
	public String result;
	public String message;
	public String nickname;//微信昵称
	public String openid;//微信用户在本公众号的唯一ID
	public String headimgurl;//微信用户头像下载地址
}
