/*
 * Serializable holder for the single string result of the group reminder request.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 设置群消息提醒的返回，value 为 "1" 表示成功
 */
public class GroupFlag implements Serializable {

	private static final long serialVersionUID = 1L;
	public String value;
}
