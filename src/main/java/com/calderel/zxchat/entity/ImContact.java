/*
 * Contact record whose identity is its name, or its managername when name is null, so contacts
 * filled from sources that set only one of the two can still compare equal and hash alike.
 * usertype is read from ChatInit each time an instance is created, and isdelete starts as "1"
 * until a constructor or caller sets it. The full constructor copies the avatar into both potrait
 * and photourl and then normalizes names through transform.
 */
package com.calderel.zxchat.entity;

import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.io.Serializable;

public class ImContact implements Serializable {

	public int _id;
	public String name;
	public String agentid;
	public String nickname;
	public String potrait;
	public String online;
	public String isdelete = "1";
	public String contact_group_id; // 联系人分组id
	public String managername;
	public String photourl;
	public String agentname;
	public String RemarksName;
	
	public String imusername;
	public String username;
	/**
	 * This initializer runs for every instance, including ones made with the no-argument
	 * constructor.
	 */
	public String usertype = ChatInit.getUserType();
	public String SolvivoId;
	public String SolvivoName;
	public String LogoUrl;
	public String CityName;
	public String OrgName;
	public String Phone;
	public String TrueName;
	public String Introduction;
	
	public char FirstLetter;


	public ImContact(String name, String nickname, String potrait, String online, String company, String tel,
			String district, String comarea, String city, String platform, String isdelete, String contact_group_id,String RemarksName) {
		this.name = name;
		this.nickname = nickname;
		this.potrait = potrait;
		// The same avatar value goes into both potrait and photourl, so code reading either field
		// sees it.
		this.photourl = potrait;
		this.online = online;
		this.isdelete = isdelete;
		this.contact_group_id = contact_group_id;
		this.RemarksName = RemarksName;
		// TrueName is not assigned in this constructor, so transform always fills it from nickname
		// or, when nickname is empty, from name.
		transform();
	}
	
	/**
	 * 统一化
	 */
	private void transform(){
		// Empty TrueName takes nickname, and if that is empty too, both take name; a set TrueName
		// fills an empty nickname.
		if(ZxChatStringUtils.isNullOrEmpty(TrueName)){
			TrueName = nickname;
			if(ZxChatStringUtils.isNullOrEmpty(TrueName)){
				TrueName = name;
				nickname = name;
			}
		}else{
			if(ZxChatStringUtils.isNullOrEmpty(nickname)){
				nickname = TrueName;
			}
		}
		
		// imusername falls back to name, which may itself be null.
		if(ZxChatStringUtils.isNullOrEmpty(imusername)){
			imusername = name;
		}
	}
	
	/**
	 * Hashes the same key that equals compares (name, else managername), so equal contacts get
	 * equal hashes and both keys null hash to 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name != null) ? name.hashCode() : (managername == null) ? 0 : managername.hashCode());
		return result;
	}

	/**
	 * Compares the effective key of both sides, name or else managername; for example, name "x" on
	 * one side and a null name with managername "x" on the other are equal, and two contacts with
	 * both keys null are equal too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ImContact))
			return false;
		ImContact other = (ImContact) obj;
		if (name == null) {
			if (managername != null) {
				if (other.name != null) {
					return managername.equals(other.name);
				} else if (other.managername != null) {
					return managername.equals(other.managername);
				} else {
					return false;
				}
			} else {
				if (other.name != null) {
					return false;
				} else if (other.managername == null) {
					return true;
				} else {
					return false;
				}
			}
		} else if (!name.equals(other.name != null ? other.name : other.managername))
			return false;
		return true;
	}

	public ImContact() {
	}

	@Override
	public String toString() {
		return "ImContact{" + "_id=" + _id + ", name='" + name + '\'' + ", agentid='" + agentid + '\'' + ", nickname='"
				+ nickname + '\'' + ", potrait='" + potrait + '\'' + ", online='" + online + '\'' + ", isdelete='"
				+ isdelete + '\'' + ", contact_group_id='" + contact_group_id + '\'' + ", managername='" + managername
				+ '\'' + ", photourl='" + photourl + '\'' + ", agentname='" + agentname + '\'' + ", RemarksName='"
				+ RemarksName + '\'' +", imusername='"
				+ imusername + '\'' +", username='"
				+ username + '\'' +", usertype='"
				+ usertype + '\'' +", SolvivoId='"
				+ SolvivoId + '\'' +", SolvivoName='"
				+ SolvivoName + '\'' +", LogoUrl='"
				+ LogoUrl + '\'' +", CityName='"
				+ CityName + '\'' +", OrgName='"
				+ OrgName + '\'' +", Phone='"
				+ Phone + '\'' +", TrueName='"
				+ TrueName + '\'' +", Introduction='"
				+ Introduction + "'" +"}";
	}
}
