/*
 * Serializable wrapper that pairs a success flag with a list of ChatUser records; getData returns
 * the list field itself, which is null until set.
 */
package com.calderel.zxchat.comment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 宿主批量返回的用户资料，IsSuccess 为 "1" 表示成功
 */
public class ChatUsers implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IsSuccess;
	public List<ChatUser> data;

	public List<ChatUser> getData() {
		return data;
	}
}
