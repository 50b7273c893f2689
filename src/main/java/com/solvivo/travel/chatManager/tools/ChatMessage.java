/*
 * Parses a connection descriptor from JSON: a websocket url, description, public key, ip, port,
 * state and username.
 */
package com.solvivo.travel.chatManager.tools;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatMessage  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String wsurl;
	public String desc;
	public String publickey;
	public String ip;
	public String port;
	public String state;
	public String username;
	/**
	 * Each key is required. JSONObject.getString throws JSONException when one is missing, so
	 * construction fails instead of leaving fields null.
	 */
	public ChatMessage(String text) throws Exception {
		JSONObject jo = new JSONObject(text);
		this.wsurl = jo.getString("wsurl");
		this.desc = jo.getString("desc");
		this.publickey = jo.getString("publickey");
		this.ip = jo.getString("ip");
		this.port = jo.getString("port");
		this.state = jo.getString("state");
		this.username = jo.getString("username");
	}
}
