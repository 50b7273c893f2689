/*
 * Group-chat member record built from a contact or from user info, whose constructors copy source
 * fields and then call transform to fill blank display fields from fallbacks. transform gives
 * TrueName and nickname a value from each other or from name, sets imusername from name, and makes
 * chat_group_potrait and LogoUrl fill each other. Every field is public, so code that builds an
 * instance with the no-argument constructor gets none of this normalization.
 */
package com.calderel.zxchat.entity;

import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.io.Serializable;

public class ImChatGroupMember implements Serializable{
	public int _id;
	public String contact_id;
	public String chat_group_id;
	public String name;
	public String nickname;
	public String chat_group_name;
	public String chat_group_potrait;
	public String online;
	public String company;
	public String tel;
	public String district;
	public String comarea;
	public String city;
	public String isdelete;
	public String joinTime;
	public String jobskill;
	public String interest;
	public String motto;
	public String imusername;
	public String username;
	public String usertype;
	public String SolvivoId;
	public String SolvivoName;
	public String LogoUrl;
	public String CityName;
	public String OrgName;
	public String Phone;
	public String TrueName;
	public String Introduction;
	public String RemarksName;

	/**
	 * A non-empty group id takes name, nickname and avatar from the contact's name, nickname and
	 * potrait; otherwise it takes managername, photourl and agentid, and chat_group_id stays null.
	 */
	public ImChatGroupMember(ImContact member, String chat_group_id) {
		if (!ZxChatStringUtils.isNullOrEmpty(chat_group_id)) {
			this.chat_group_id = chat_group_id;
			this.name = member.name;
			this.nickname = member.nickname;
			this.chat_group_potrait = member.potrait;
		} else {
			chat_group_potrait = member.photourl;
			name = member.managername;
			contact_id = member.agentid;
		}
		this.imusername = member.imusername;
		// nickname is reassigned here after either branch, so the contact's nickname is what both
		// branches keep.
		this.nickname = member.nickname;
		this.username = member.username;
		this.usertype = member.usertype;
		this.SolvivoId = member.SolvivoId;
		this.SolvivoName = member.SolvivoName;
		this.LogoUrl = member.LogoUrl;
		this.CityName = member.CityName;
		this.OrgName = member.OrgName;
		this.Phone = member.Phone;
		this.TrueName = member.TrueName;
		this.Introduction = member.Introduction;
		this.RemarksName  = member.RemarksName;
		// transform must run after every field is copied, because its fallbacks read TrueName,
		// nickname, name, imusername and both avatar fields.
		transform();
	}
	
	/**
	 * Example: TrueName empty, nickname null and name "li" give TrueName "li" and nickname "li",
	 * and an empty imusername also becomes "li". A set TrueName with an empty nickname copies
	 * TrueName into nickname.
	 */
	private void transform(){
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
		
		if(ZxChatStringUtils.isNullOrEmpty(imusername)){
			imusername = name;
		}
		
		// Only one avatar field is filled from the other, and only when it is empty; if both are
		// empty, both stay empty.
		if(ZxChatStringUtils.isNullOrEmpty(chat_group_potrait)){
			chat_group_potrait = LogoUrl;
		}else{
			if(ZxChatStringUtils.isNullOrEmpty(LogoUrl)){
				LogoUrl = chat_group_potrait;
			}
		}
	}

	public ImChatGroupMember() {
	}

	/**
	 * nickname comes from agentname and name from the argument; LogoUrl falls back to photourl,
	 * and usertype defaults to "home" when empty, before transform runs.
	 */
	public ImChatGroupMember(ImContact agentInfo, String name, String online, String chat_group_id) {
		nickname = agentInfo.agentname;;
		contact_id = agentInfo.agentid;
		this.name = name;
		chat_group_potrait = agentInfo.photourl;
		this.online = online;
		tel = agentInfo.Phone;
		city = agentInfo.CityName;
		this.chat_group_id = chat_group_id;
		username = agentInfo.username;
		imusername = agentInfo.imusername;
		usertype = agentInfo.usertype;
		SolvivoId = agentInfo.SolvivoId;
		SolvivoName = agentInfo.SolvivoName;
		LogoUrl = agentInfo.LogoUrl;
		CityName = agentInfo.CityName;
		OrgName = agentInfo.OrgName;
		Phone = agentInfo.Phone;
		TrueName = agentInfo.TrueName;
		Introduction = agentInfo.Introduction;
		RemarksName  = agentInfo.RemarksName;
		if(ZxChatStringUtils.isNullOrEmpty(LogoUrl)){
			LogoUrl = agentInfo.photourl;
		}
		if(ZxChatStringUtils.isNullOrEmpty(usertype)){
			usertype = "home";
		}
		transform();
	}

	/**
	 * soufunid becomes contact_id and username becomes name; TrueName is not set here, so
	 * transform always derives it from nickname or, failing that, from name.
	 */
	public ImChatGroupMember(ZxChatUserInfo userinfo, String online, String chat_group_id) {
		this.chat_group_id = chat_group_id;
		nickname = userinfo.agentname;
		contact_id = userinfo.soufunid;
		name = userinfo.username;
		chat_group_potrait = userinfo.photourl;
		LogoUrl  = userinfo.photourl;
		this.online = online;
		company = userinfo.companyname;
		tel = userinfo.mobilecode;
		city = userinfo.cityname;
		transform();
	}
	

	@Override
	public String toString() {
		return "ImChatGroupMember [_id=" + _id + ", contact_id=" + contact_id + ", chat_group_id=" + chat_group_id
				+ ", name=" + name + ", nickname=" + nickname + ", chat_group_name=" + chat_group_name
				+ ", chat_group_potrait=" + chat_group_potrait + ", online=" + online + ", company=" + company
				+ ", tel=" + tel + ", district=" + district + ", comarea=" + comarea + ", city=" + city + ", isdelete="
				+ isdelete + ", joinTime=" + joinTime + ",jobskill=" + jobskill + ",interest=" + interest + ",motto="
				+ motto + ",imusername=" + imusername + ",username=" + username + ",usertype=" + usertype + ",SolvivoId="
				+ SolvivoId + ",SolvivoName=" + SolvivoName + ",LogoUrl=" + LogoUrl + ",CityName=" + CityName + ",OrgName="
				+ OrgName + ",Phone=" + Phone + ",TrueName=" + TrueName + ",Introduction=" + Introduction
				+ ",RemarksName=" + RemarksName + "]";
	}
}
