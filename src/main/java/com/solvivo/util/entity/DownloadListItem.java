/*
 * A Serializable record of seven text fields, with no logic.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class DownloadListItem implements Serializable {

	private static final long serialVersionUID = 4604651014722578704L;
	public String downurl;
	public String tubiao;
	public String name;
	public String miaoshu;
	public String baoming;
	public String result;
	public String message;
}
