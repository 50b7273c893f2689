/*
 * Empty serializable type: it has no fields, only a serial version.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 聊天记录接口（及断开连接接口）的返回
 */
public class ChatMsgHistoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
