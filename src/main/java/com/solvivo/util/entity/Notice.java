/*
 * Serializable holder for one notice: the reply's result and message, plus its id, title, content,
 * image and display strings.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/*
 * 公告数据对象
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 6656651027089292641L;
	public String result;
	public String message;
	public String noticeid;
	public String title;
	public String content;
	public String noticeimg;
	public String display;
}
