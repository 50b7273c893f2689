/*
 * Serializable holder for a link preview's title, picture and description strings, with no
 * behaviour.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 链接预览：网页的标题、图片和描述
 */
public class ParsedURLInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String title;
	public String pic;
	public String desc;
}
