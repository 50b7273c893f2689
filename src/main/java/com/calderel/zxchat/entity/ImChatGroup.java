/*
 * Serializable record of one chat group. The im_chat_group table stores the count and group-host
 * fields under the columns Count and group_manager.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 群（im_chat_group 表的一行）
 */
public class ImChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	public int _id;
	public String name;
	public String num_member;
	public String potrait;
	public String description;
	/** 服务端的群 id */
	public String serverid;
	/** 群成员数 */
	public String count;
	/** 群主的 IM 用户名 */
	public String grouphost_agentid;
	/** 消息提醒状态 */
	public String notifyState;

	public ImChatGroup() {
	}
}
