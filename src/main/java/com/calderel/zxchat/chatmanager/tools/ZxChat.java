/*
 * Holds one chat message as public fields and can be built from a JSON string, in which case it is
 * marked as a received, read message. Each JSON value is URL-decoded, with missing keys becoming
 * empty strings, and after the fields are filled a Command chosen for the message derives
 * user_key. Equality and hashing use only user_key, so sets and maps treat messages with the same
 * key as one. getMapFromChat turns the fields back into a string map, adding some keys only when
 * they have content.
 */
package com.calderel.zxchat.chatmanager.tools;

import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ZxChat implements Serializable {
	public long _id = 0;
	public String command;
	public String messageid;
	public String form;
	public String sendto;
	public String message;
	public String messagetime;
	public String datetime;
	public String type;
	public String houseid;
	public String clienttype;
	public String sendtime;
	public String state = "0";// 消息状态
	public String typeid;
	public String City;
	public Integer isComMsg = 0;// 是否为自己发出的消息    0：自己发出  1：别人发出
	public Integer newcount = 0;
	public String username;
	public String tousername;
	public String user_key;// 用来标识消息的唯一性
	public String business_id;
	public String housetype;
	public String agentId;//经纪人id
	public String msgContent;
	public String housetitle;
	public String purpose;
	public String falg= "0";// 列表已读未读标识  0 为未读  1为已读 默认为 未读
	public String messagekey;
	public String messagetype;// 消息类型
	public String dataname;
	public String videoInfo;// 视频信息
	public String callstate;// 呼叫状态
	public String agentname;
	public String agentcity;
	public String nickname;
	public Integer isdraft= 0 ;//是否为草稿
	public Integer issort= 0 ;//是否需要排序
	public String mallName;

	public ZxChat() {
		super();
	}

	/**
	 * Throws if the string is not valid JSON; a valid object with absent keys still constructs,
	 * those fields becoming "".
	 */
	public ZxChat(String string) throws Exception {
		super();
		JSONObject json = new JSONObject(string);
		messagekey = getString(json, "messagekey");
		command = getString(json, "command");
		messageid = getString(json, "messageid");
		houseid = getString(json, "houseid");
		form = getString(json, "form");
		sendtime = getString(json, "sendtime");
		sendto = getString(json, "sendto");
		agentname = getString(json, "agentname");
		message = getString(json, "message");
		messagetime = getString(json, "messagetime");
		type = getString(json, "type");
		clienttype = getString(json, "clienttype");
		state = getString(json, "state");
		typeid = getString(json, "typeid");
		City = getString(json, "City");
		business_id = getString(json, "business_id");
		housetype = getString(json, "housetype");
		agentId = getString(json, "agentId");
		msgContent = getString(json, "msgContent");
		housetitle = getString(json, "housetitle");
		nickname = getString(json, "nickname");
		// An empty housetitle falls back to the "title" key.
		if(ZxChatStringUtils.isNullOrEmpty(housetitle))
		{
			housetitle  = getString(json, "title");
		}
		purpose = getString(json, "purpose");
		// Overrides whatever state the JSON carried: a parsed message counts as sent by the other
		// side, with one new message and the read flag set.
		isComMsg = 1;
		state = "1";
		newcount = 1;
		datetime = Tools.getDateTime(messagetime);
		// An empty message is stored as the literal text "%20", which is not decoded afterwards.
		if (ZxChatStringUtils.isNullOrEmpty(message)) {
			message = "%20";
		}
		// The sender (form) becomes tousername and the recipient (sendto) becomes username.
		tousername = form;
		username = sendto;
		falg= "1";
		issort= 0;

		// Runs after most fields are filled so the command lookup and key derivation can read
		// them; mallName is assigned only afterwards, and user_key stays null when no command
		// matches.
		Command cmd = CommandControl.getCommandEntityByCommand(this);
		if (cmd != null) {
			user_key = cmd.getUserkey(this);
		}

		typeid = getString(json, "typeid");
		mallName = getString(json, "mallName");
	}

	/**
	 * A missing key or any other read error yields ""; a decode failure keeps the raw value, and
	 * decoding turns "a%20b" or "a+b" into "a b".
	 */
	private String getString(JSONObject json, String node) {
		String value = "";
		try {
			value = json.getString(node);
			try {
				value =  URLDecoder.decode(value, "utf-8");
			} catch (Exception e1) {
				
			}
			if (ZxChatStringUtils.isNullOrEmpty(value))
				value = "";
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	public String toString() {
		return "Chat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", houseid="
				+ houseid + ", clienttype=" + clienttype + ", sendtime="
				+ sendtime + ", state=" + state + ", typeid=" + typeid
				+ ", City=" + City + ", isComMsg=" + isComMsg + ", newcount="
				+ newcount + ", username=" + username + ", tousername=" + tousername 
				+ ", user_key=" + user_key+", business_id="+business_id+", housetype="+housetype+
				", agentId="+agentId+", msgContent="+msgContent+", housetitle="+housetitle+", purpose="+purpose+
				", falg="+falg+", messagekey="+messagekey+", messagetype="+messagetype+", dataname="+dataname+", videoInfo="+videoInfo+", callstate="+callstate+", agentname="+agentname+", agentcity="+agentcity+ ", nickname="+nickname+", isdraft="+isdraft+", issort="+issort
				+ ", mallName="+mallName+"]";
	}

	private static final long serialVersionUID = 1L;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only user_key, matching equals; every message with a null key hashes to the same
		// value.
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
		ZxChat other = (ZxChat) obj;
		// Two messages whose user_key is null compare equal.
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}

	public HashMap<String, String> getGroupMapFromChat() {
		HashMap<String, String> groupMap = getMapFromChat();
		groupMap.put("houseid", houseid);
		return groupMap;
	}

	public HashMap<String, String> getMapFromChat() {
		// Values may be null, since the fields are copied as they are.
		HashMap<String, String> dMap = new HashMap<String, String>();
		dMap.put("command", command);
		dMap.put("form", form);
		dMap.put("sendto", sendto);
		dMap.put("clienttype", clienttype);
		dMap.put("message", message);
		dMap.put("messagekey", messagekey);
		dMap.put("agentname", agentname);
		dMap.put("agentId", agentId);
		dMap.put("agentcity", agentcity);
		dMap.put("type", type);
		dMap.put("typeid", typeid);
		dMap.put("mallName", mallName);
		dMap.put("houseid", houseid);
		
		// These four keys are left out entirely when empty, instead of mapping to "".
		if(!ZxChatStringUtils.isNullOrEmpty(business_id))
			dMap.put("business_id", business_id);
		
		if(!ZxChatStringUtils.isNullOrEmpty(housetype))
			dMap.put("housetype", housetype);
		
		if(!ZxChatStringUtils.isNullOrEmpty(purpose))
			dMap.put("purpose", purpose);
		
		if(!ZxChatStringUtils.isNullOrEmpty(msgContent))
			dMap.put("msgContent", msgContent);
		
		// Always present, always empty strings.
		dMap.put("housecity", "");
		dMap.put("msgPageName", "");
		return dMap;
	}
}
