/*
 * Serializable holder for one recommended topic's id, name, image, description, keyword and
 * related strings.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

public class Recommend implements Serializable {
	private static final long serialVersionUID = 350954527188831321L;
	public String ztid, ztname, ztimg, discription,ztkeyword;
	public String istonight, zthousecount,countdown;// 单体房源标示,单体房源所属专题，距离结束倒计时
}
