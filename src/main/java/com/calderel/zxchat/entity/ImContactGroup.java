/*
 * Serializable record of one contact group. The two-argument constructor sets the name and member
 * count and leaves _id at 0.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

/**
 * 联系人分组（im_contact_group 表的一行）
 */
public class ImContactGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	public int _id;
	public String name;
	public String num_member;

	public ImContactGroup() {
	}

	public ImContactGroup(String name, String num_member) {
		this.name = name;
		this.num_member = num_member;
	}
}
