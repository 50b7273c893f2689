/*
 * Temporary IM contact holding group name, logo, nickname, remark and user names. The constructor
 * copies its lowercase parameters one to one into the camel-case fields; _id is not set by it and
 * stays 0 until assigned.
 */
package com.calderel.zxchat.entity;

import java.io.Serializable;

public class SolviVoIMTempContact implements Serializable{
	public int _id;
	public String contactGroupName;
	public String logoUrl;
	public String nickName;
	public String remark;
	public String userName;
	public String imuserName;
	
	public SolviVoIMTempContact(String contactgroupname,String logourl,String nickname,String remark,String username,String imusername){
		this.contactGroupName = contactgroupname;
		this.logoUrl = logourl;
		this.nickName = nickname;
		this.remark = remark;
		this.userName = username;
		this.imuserName = imusername;
	}


	/**
	 * Leaves every string field null and _id 0, for callers that assign the public fields
	 * directly.
	 */
	public SolviVoIMTempContact() {
	}

	@Override
	public String toString() {
		return "SolviVoIMTempContact{" +
				"_id=" + _id +
				", contactGroupName='" + contactGroupName + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", nickName='" + nickName + '\'' +
				", remark='" + remark + '\'' +
				", userName='" + userName + '\'' +
				", imuserName='" + imuserName + '\'' +
				'}';
	}
}
