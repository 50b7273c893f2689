/*
 * Holds one agent-card chat message, filled either column by column from a database row or by
 * parsing a JSON message. The JSON constructor URL-decodes each field and splits the
 * comma-separated message into the agent's details.
 */
package com.solvivo.travel.chatManager.tools;

import com.solvivo.travel.util.Common;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;

public class CallAgentInfo  implements Serializable {
	private static final long serialVersionUID = -3976470631476116944L;
	public String _id;
	public String messageid;
	public String form;
	public String sendto;
	public String message;
	public String type;
	public String clienttype;
	public String messageTime;
	public String command;
	public String msgContent;
	public String agentId;
	public String agentName;
	public String agentCompany;
	public String phone;
	public String district;
	public String comarea;
	public String isLive;
	public String picUrl;
	public String rate;
	public String isConnectedFlag;
	public String messageKey;
	
	public CallAgentInfo() {
	}
	
	@Override
	public String toString() {
		return "CallAgentInfo [_id=" + _id + ", messageid=" + messageid
				+ ", form=" + form + ", sendto=" + sendto + ", message="
				+ message + ", type=" + type + ", clienttype=" + clienttype
				+ ", command=" + command + ", msgContent=" + msgContent
				+ ", agentId=" + agentId + ", agentName=" + agentName
				+ ", phone=" + phone + ", agentCompany=" + agentCompany
				+ ", district=" + district + ", comarea=" + comarea
				+ ", isLive=" + isLive + ", picUrl=" + picUrl
				+ ", messageTime=" + messageTime+ ", isConnectedFlag=" + isConnectedFlag + ", messageKey="
				+ messageKey+ "]";
	}


	/**
	 * A null or empty text leaves every field null. Note that messageKey is read from the
	 * lowercase key "messagekey".
	 */
	public CallAgentInfo(String text) throws Exception {
		if (!Common.isNullOrEmpty(text)) {
			JSONObject jo = new JSONObject(text);
			this.messageid = getString(jo, "messageid");
			this.form = getString(jo, "form");
			this.sendto = getString(jo, "sendto");
			this.message = getString(jo, "message");
			this.type = getString(jo, "type");
			this.clienttype = getString(jo, "clienttype");
			this.command = getString(jo, "command");
			this.msgContent = getString(jo, "msgContent");
			this.messageKey = getString(jo, "messagekey");
			if (!Common.isNullOrEmpty(message)) {

				String[] ms = message.split(",");
				// Padding to at least 7 keeps indexes 0 to 6 in bounds, with missing parts left
				// null. For example, "12,Ann,Co" has length 3 and is padded to 7: agentId "12" and
				// phone through isLive null. split also drops trailing empty parts, so "a,b,,"
				// yields two parts.
				ms = Arrays.copyOf(ms, Math.max(ms.length, 7));
				this.agentId = ms[0];
				this.agentName = ms[1];
				this.agentCompany = ms[2];
				this.phone = ms[3];
				this.district = ms[4];
				this.comarea = ms[5];
				this.isLive = ms[6];
				if(ms.length>=8){
					this.picUrl = ms[7];
				}
				if(ms.length>=9){
					this.rate = ms[8];
				}

			}
		}
	}

	/**
	 * Returns "" when the key is missing or empty, and otherwise the URL-decoded value (so "+"
	 * becomes a space). If decoding fails, the raw value is kept.
	 */
	public String getString(JSONObject jo, String key) {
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
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
