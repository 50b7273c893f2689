/*
 * Represents one chat message or conversation entry parsed from a JSON frame, plus local extras
 * such as _id, state and newcount used for storage and display. equals and hashCode use only
 * user_key, which is built from recipient, sender and either house id or command. So two messages
 * of the same conversation compare equal, and a HashSet keeps one Chat per key.
 */
package com.solvivo.travel.chatManager.tools;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.util.Common;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

public class Chat implements Serializable {
	private static final long serialVersionUID = 1L;
	public long _id = 0;
	public String command;
	public String messageid;
	public String form;
	public String sendto;
	public String message;
	public String messagetime;
	public String datetime;
	public String dataname;
	public String type;
	public String clienttype;
	public String sendtime;
	/**
	 * Defaults to "0"; ChatContactAdapter shows the unread count only when this is "1".
	 */
	public String state = "0";
	public String messagetype;
	public String typename;
	public Integer isComMsg = 0;
	public String videoInfo;
	public String msgContent;
	public Integer newcount=0;
	public String falg="0";
	public String agentname;
	public String agentId;
	public String agentcity;
	public String token;
	public String houseid;
	public String housecity;
	public String housetitle;
	public String msgPageName;
	public String business_id;
	public String ficon;
	public String purpose;
	public String orderid;
	public String username;
	public String tousername;
	public String messagekey;

	public String user_key;
	

	public Chat() {
	}

	/**
	 * Throws if text is not a JSON object. Missing keys come back as "" from getString, so the
	 * replace calls never see null. state is overwritten from the JSON, ficon comes from
	 * "mallName", orderid comes from "typeid", and isComMsg is set to 1 for every parsed message.
	 */
	public Chat(String text) throws Exception {
		JSONObject jo = new JSONObject(text);
		this.command = getString(jo, "command");
		this.messageid = getString(jo, "messageid");
		// Removes every "y:" occurrence, so "y:1001" becomes "1001".
		this.form = getString(jo, "form").replace("y:", "");
		this.sendtime = getString(jo, "sendtime");
		this.sendto = getString(jo, "sendto").replace("y:", "");
		this.message = getString(jo, "message");
		this.messagetime = getString(jo, "messagetime");
		this.type = getString(jo, "type");
		this.clienttype = getString(jo, "clienttype");
		this.state = getString(jo, "state");
		this.agentname=getString(jo, "agentname");
		this.agentId=getString(jo, "agentId");
		this.agentcity=getString(jo, "agentcity");
		this.token=getString(jo, "token");
		this.houseid=getString(jo, "houseid");
		this.housecity=getString(jo, "housecity");
		this.housetitle=getString(jo, "housetitle");
		this.msgPageName=getString(jo, "msgPageName");
		this.msgContent = getString(jo, "msgContent");
		this.business_id = getString(jo, "business_id");
		this.ficon = getString(jo, "mallName");
		this.purpose = getString(jo, "purpose");
		this.isComMsg=1;
		this.orderid = getString(jo, "typeid");
		// username mirrors the agent name, and tousername joins the current member's first and
		// last names with no separator, only when both are non-empty.
		this.username=this.agentname;
		Member m = TravelApplication.getSelf().getUserInfo();
		if (m != null) {
			if (!Common.isNullOrEmpty(m.firstname)
					&& !Common.isNullOrEmpty(m.lastname))
				this.tousername = m.firstname + m.lastname;
		}
		// Media, house-info and chat commands share one key ending in "_chat". For example, sendto
		// "5", form "7", houseid "h9" and command "img" give "5_7_h9_chat", while command "notice"
		// gives "5_7_notice". A missing houseid gives "5_7__chat".
		if ("img".equals(this.command)||"video".equals(this.command)||"voice".equals(this.command)||"handupvideo".equals(this.command)||"reqvideo".equals(this.command)||"houseinfo".equals(this.command)||"chat".equals(this.command) ) {
			this.user_key = this.sendto + "_" + this.form+"_"+this.houseid+"_chat";
		} else {
			this.user_key = this.sendto + "_" + this.form+"_"+this.command;
		}
	}

	@Override
	public String toString() {
		return "Chat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", clienttype="
				+ clienttype + ", sendtime=" + sendtime + ", state=" + state
				+ ", isComMsg=" + isComMsg + ", newcount=" + newcount + ", username="
				+ username + ", tousername=" + tousername + ", user_key="
				+ user_key + ", houseid=" + houseid + ", agentname=" + agentname
				+ ", AgentId=" + agentId + ", agentcity=" + agentcity + ", ficon=" + ficon
				+ ", orderid=" + orderid + ", typename=" + typename+ "]";
	}

	/**
	 * Same lookup as CallAgentInfo.getString: "" for a missing or empty key, otherwise the
	 * URL-decoded value; errors are swallowed silently.
	 */
	private String getString(JSONObject jo, String key) {
		String v = "";
		try {
			v = jo.getString(key);
			if (Common.isNullOrEmpty(v)) {
				v = "";
				return v;
			}

			try {
				v = URLDecoder.decode(v, "utf-8");
			} catch (Exception e) {

			}
		} catch (Exception e) {
		}
		return v;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chat other = (Chat) obj;
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}
	
 
}
