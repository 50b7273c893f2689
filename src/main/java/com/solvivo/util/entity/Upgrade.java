/*
 * Holds app upgrade data as six public strings: current and newest version, download URL,
 * description, size and the upgrade flag. It can be filled field by field after the empty
 * constructor or all at once through the full constructor, and toString prints every field.
 */
package com.solvivo.util.entity;

import java.io.Serializable;

/**
 * 升级信息
 */
public class Upgrade implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;//当前版本号
	public String newversion;//最新版本号
	public String url;//下载链接
	public String describe;//描述
	public String size;//文件大小
	public String isupdate;//是否升级
	public Upgrade() {}
	
	public Upgrade(String code, String newversion, String url,
			String describe, String size, String isupdate) {
		super();
		this.code = code;
		this.newversion = newversion;
		this.url = url;
		this.describe = describe;
		this.size = size;
		this.isupdate = isupdate;
	}
	@Override
	public String toString() {
		return "Upgrade [code=" + code + ", newversion=" + newversion + ", url=" + url + ", describe="
				+ describe + ", size=" + size + ", isupdate=" + isupdate + "]";
	}
}
