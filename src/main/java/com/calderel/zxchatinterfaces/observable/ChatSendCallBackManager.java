/*
 * Sends friend-list requests (add, delete, move to blacklist) and raw message maps over the chat
 * socket, then turns the replies into java.util.Observable notifications. Each request method
 * first stores its target in fields and builds a command map with a fresh UUID message key. It
 * then registers this object on the event bus under that command and key and sends the map as
 * JSON. The matching <command>Start or <command>End method later reads the stored fields, updates
 * the contact database and notifies observers. Those fields and resultMap are shared, so a second
 * request made before the first reply arrives replaces the stored target.
 */
package com.calderel.zxchatinterfaces.observable;

import android.content.Context;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class ChatSendCallBackManager extends Observable {

	/**
	 * Shared result for the friend-list callbacks. Each callback clears it and passes the map
	 * itself, not a copy, to observers, so an observer that keeps it will see the next callback
	 * overwrite it.
	 */
	Map<String, String> resultMap; 
	private ImDbManager db;
	private Context mContext;
	
	private ImContact imContactInfo;
	private String imUserName;
	private String agentName;
	private String online;

	@Override
	public void notifyObservers(Object obj) {
		// java.util.Observable only delivers to observers while its changed flag is set, so each
		// notification sets the flag first; without this every call here would reach no one.
		setChanged();
		super.notifyObservers(obj);
	}

	public ChatSendCallBackManager(Context mContext) {
		this.mContext = mContext;
		db = new ImDbManager(mContext);
		resultMap = new HashMap<String, String>();
	}

	/**
	 * 
	 * 根据消息发送提交HashMap<String, String> map ，对于获得返回消息json不做处理 直接返回调用者
	 */
	public void sendMessage(HashMap<String, String> map) {
		// Registration on the bus comes before the socket send. The map must already hold the
		// command and messagekey entries, since both are read from it as given.
		ChatManager.getInstance().geteBus().register(this, map.get("command"), map.get("messagekey"));
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
	}

	/**
	 * 消息发送成功回调
	 */
	public void messageStart(String data) {
		// The data string reaches observers unchanged, as in the other message and upload
		// callbacks below.
		notifyObservers(data);
	}

	/**
	 * 消息发送失败回调
	 */
	public void messageEnd(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 * 图片上传成功时获得返回值
	 */
	public void imgStart(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 *  图片上传失败
	 */
	public void imgEnd(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 * 视频上传成功
	 */
	public void videoStart(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 *  语音上传失败
	 */

	public void voiceEnd(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 *  语音上传成功
	 */
	public void voiceStart(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 *  视频上传失败
	 */
	public void videoEnd(String data) {
		notifyObservers(data);
	}

	/**
	 * 
	 * 
	 *  添加好友，向服务器发送请求
	 */
	public void addbuddy(HashMap<String, String> map,String agentName,String online,ImContact imContact) {
		this.agentName = agentName;
		this.imContactInfo = imContact;
		this.online = online;
		// A fresh UUID for each request, so two requests with the same command register under
		// different keys.
		String messagekey = getMessageKey();
		// getMap reads the agentName field, so that field has to be assigned above before this
		// call.
		HashMap<String, String> hashMap = getMap("addbuddy", "我的好友",messagekey);
		ChatManager.getInstance().geteBus().register(this, hashMap.get("command"), hashMap.get("messagekey"));
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(hashMap));
	}
	
	public void addbuddyStart(String data) {
		// Clearing first keeps keys left by an earlier callback, such as resultMsg, out of this
		// result.
		resultMap.clear();
		resultMap.put("command",  "addbuddy");
		
		// The early returns below still pass through finally, so observers are notified exactly
		// once on every path.
		try {
			ZxChat chat = new ZxChat(data);
			if(chat == null || chat.command == null || ZxChatStringUtils.isNullOrEmpty(chat.command)) {
				resultMap.put("result",  "添加失败");
				return;
			}
			if(!chat.command.equals("addbuddy_ret")) {
				resultMap.put("result",  "添加失败");
				return;
			}
			// The reply message has the form "group,status". For example, "12,1" gives group id 12
			// and status 1, while "12" alone has one part and fails.
			String[] messages = chat.message.split(",");
			if(messages == null || messages.length < 2) {
				resultMap.put("result",  "添加失败");
				return;
			}else if("1".equals(messages[1]) || "4".equals(messages[1])) {
				// Status 1 or 4 stores a contact with imusername taken from agentName, name taken
				// from the stored contact's imusername, and the group id from the reply; for
				// example, "12,4" files it under group 12.
				ImContact imcontactInfo = new ImContact();
				imcontactInfo.imusername = agentName;
				imcontactInfo.name = imContactInfo.imusername;
				imcontactInfo.nickname = imContactInfo.nickname;
				imcontactInfo.LogoUrl = imContactInfo.LogoUrl;
				imcontactInfo.online = online;
				imcontactInfo.contact_group_id = messages[0];
				imcontactInfo.RemarksName = "";
				imcontactInfo.isdelete = "1";
				db.insertContact(imcontactInfo);
				resultMap.put("result",  "添加成功");
				resultMap.put("resultMsg",  imcontactInfo.name);
			}else if("2".equals(messages[1])) {
				// Statuses 2 and 3 come with their own resultMsg texts; 0, -1 and any other status
				// only set the failed result.
				resultMap.put("result",  "添加失败");
				resultMap.put("resultMsg", "添加好友人数已经达到300人上限，不能继续添加");
			}else if("3".equals(messages[1])) {
				resultMap.put("result",  "添加失败");
				resultMap.put("resultMsg",  "对方拒绝添加好友");
			}else if("0".equals(messages[1])) {
				resultMap.put("result",  "添加失败");
			}else if("-1".equals(messages[1])) {
				resultMap.put("result",  "添加失败");
			}else {
				resultMap.put("result",  "添加失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result",  "添加失败");
		} finally {
			notifyObservers(resultMap);
		}
	}

	public void addbuddyEnd(String data) {
		// This failure callback ignores data and always reports the failed result with a
		// try-again-later message.
		resultMap.clear();
		resultMap.put("result",  "添加失败");
		resultMap.put("resultMsg",  "操作失败，请稍后再试");
		notifyObservers(resultMap);
	}

	/**
	 * 
	 * deletebuddy
	 */
	public void deletebuddy(String imUserName,String agentName) {
		//删除时向服务器发送包
		this.agentName = agentName;
		// imUserName is kept for deletebuddyStart, and agentName becomes the sendto that getMap
		// writes.
		this.imUserName  = imUserName;
		String messagekey = getMessageKey();
		HashMap<String, String> hashMap = getMap("deletebuddy", "",messagekey);
		ChatManager.getInstance().geteBus().register(this, hashMap.get("command"), hashMap.get("messagekey"));
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(hashMap));
	}

	public void deletebuddyStart(String data) {
		// Any reply counts as success: data is not parsed, and the stored chat and group
		// membership are removed before observers are told.
		resultMap.clear();
		resultMap.put("command", "deletebuddy");
		// The chat key has the form "<own imusername>_<imUserName>chat_", for example
		// "me_bobchat_", so it uses whatever imUserName holds when the reply arrives.
		new ChatDbManager(mContext).deleteUserChat(ChatInit.getImusername()+ "_" + imUserName+"chat_");
		db.deleteMemeberFromGroup(imUserName);
		resultMap.put("result", "删除成功");
		notifyObservers(resultMap);
	}

	public void deletebuddyEnd(String data) {
		resultMap.clear();
		resultMap.put("result", "删除失败");
		resultMap.put("resultMsg", "操作失败，请稍后再试");
		notifyObservers(resultMap);
	}

	/**
	 * 
	 * 移入黑名单
	 */
	public void moveToBlackList(String agentName,String online,ImContact imContactInfo) {
		//移入黑名单时向服务器发送包
		this.agentName = agentName;
		this.online = online;
		this.imContactInfo = imContactInfo;
		String messagekey = getMessageKey();
		HashMap<String, String> hashMap = getMap("movetoteam", "黑名单",messagekey);
		ChatManager.getInstance().geteBus().register(this, hashMap.get("command"), hashMap.get("messagekey"));
		ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(hashMap));
	}

	/**
	 * The reply has the same "group,status" form as addbuddy. If an exception is thrown, observers
	 * get a failed result.
	 */
	public void movetoteamStart(String data) {
		resultMap.clear();
		resultMap.put("command", "movetoteam");
		try {
			ZxChat chat = new ZxChat(data);
			if(chat == null || chat.command == null || ZxChatStringUtils.isNullOrEmpty(chat.command)) {
				resultMap.put("result",  "添加失败");
				return;
			}
			if(chat.command.equals("movetoteam_ret")) {
				String[] messages = chat.message.split(",");
				if(messages != null && messages.length >= 2) {
					// The contact's old group membership is removed before it is inserted again
					// under the group id from the reply.
					db.deleteMemeberFromGroup(imContactInfo.imusername);
					ImContact imcontactInfo = new ImContact();
					imcontactInfo.imusername = agentName;
					imcontactInfo.name = imContactInfo.imusername;
					imcontactInfo.LogoUrl = imContactInfo.LogoUrl;
					imcontactInfo.online = online;
					imcontactInfo.contact_group_id = messages[0];
					imcontactInfo.RemarksName = "";
					imcontactInfo.isdelete = "1";
					imcontactInfo.nickname = imContactInfo.nickname;
					db.insertContact(imcontactInfo);
					resultMap.put("result", "加入黑名单成功");
					resultMap.put("resultMsg", imcontactInfo.name);
				}else {
					resultMap.put("result", "加入黑名单失败");
				}
			}else {
				resultMap.put("result", "加入黑名单失败");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("result", "加入黑名单失败");
		}finally {
			notifyObservers(resultMap);
		}
	}

	public void movetoteamEnd(String data) {
		// Unlike the other End callbacks for friend-list requests, observers here receive the raw
		// data String rather than resultMap.
		notifyObservers(data);
	}

	private String getMessageKey() {
		// The random UUID string serves both as the bus key and as the messagekey sent to the
		// server.
		return UUID.randomUUID().toString();
	}
	private HashMap<String, String> getMap(String command,String message,String messagekey ) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("command", command);
		// Only addbuddy carries the target in msgContent. Every command is sent from the current
		// user to the agentName field, with ChatInit's user type and nickname.
		if(command.equals("addbuddy")){
			hashMap.put("msgContent",agentName);
		}
		hashMap.put("form", ChatInit.getImusername());
		hashMap.put("sendto", agentName);
		hashMap.put("clienttype", "phone");
		hashMap.put("type", ChatInit.getUserType());
		hashMap.put("message", message);
		hashMap.put("agentname", ChatInit.getNickname());
		hashMap.put("messagekey", messagekey);
		return hashMap;
	}
}
