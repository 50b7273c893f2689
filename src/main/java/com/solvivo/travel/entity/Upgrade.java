/*
 * Serializable upgrade-check record filled from server data: code, new version, download url,
 * description, size and an update flag, all strings.
 */
package com.solvivo.travel.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {

	/**
	 * 检查升级的实体，用作接收存放从服务器端获取到的数据
	 */
	private static final long serialVersionUID = 1L;
	public String code;
	public String newversion;
	public String url;
	public String describe;
	public String size;
	public String isupdate;

	/**
	 * Leaves every field null until it is assigned directly.
	 */
	public Upgrade() {
	}

	/**
	 * Copies the six arguments into the fields without checks, so null arguments stay null.
	 */
	public Upgrade(String code, String newversion, String url, String describe, String size,String isupdate) {
		this.code = code;
		this.newversion = newversion;
		this.url = url;
		this.describe = describe;
		this.size = size;
		this.isupdate = isupdate;
	}

	@Override
	public String toString() {
		return "Upgrade [code=" + code + ", newversion=" + newversion + ", url=" + url + ", describe=" + describe
				+ ", size=" + size + ", isupdate=" + isupdate + "]";
	}

}
