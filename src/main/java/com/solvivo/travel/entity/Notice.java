/*
 * Serializable notice with its title, display value, id, content and image, plus a result and
 * message.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Notice implements Serializable{

	private static final long serialVersionUID = 6656651027089292641L;
	public String title;
	public String display;
	public String noticeid;
	public String content;
	public String noticeimg;
	
	public String result;
	public String message;
}
