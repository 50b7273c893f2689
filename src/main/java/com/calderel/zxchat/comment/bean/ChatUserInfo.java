/*
 * Serializable wrapper that pairs a success flag with a single ChatUser; getData returns the field
 * directly.
 */
package com.calderel.zxchat.comment.bean;

import java.io.Serializable;

/**
 * 宿主返回的单个用户资料
 */
public class ChatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IsSuccess;
	public ChatUser data;

	public ChatUser getData() {
		return data;
	}
}
