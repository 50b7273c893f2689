/*
 * Empty serializable type: it has no fields, only a serial version.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 修改好友备注接口的返回
 */
public class RemarksNameInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
