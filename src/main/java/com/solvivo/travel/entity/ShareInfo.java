/*
 * Serializable share payload of four public strings: title, text, url and image url.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {

	/**
	 * 分享的实体
	 */
	private static final long serialVersionUID = 1L;
	public String title;
	public String text;
	public String url;
	public String imgurl;

}
