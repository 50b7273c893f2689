/*
 * Serializable downloadable-item entry: result and message, name, tubiao, miaoshu, baoming and a
 * download URL.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class DownloadListItem implements Serializable {

	private static final long serialVersionUID = 4604651014722578704L;

	public String result;

	public String name;

	public String tubiao;

	public String miaoshu;

	public String baoming;

	public String downurl;

	public String message;
}
