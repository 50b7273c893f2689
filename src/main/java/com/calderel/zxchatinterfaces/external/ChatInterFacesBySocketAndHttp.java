package com.calderel.zxchatinterfaces.external;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.bean.ChatUserInfo;
import com.calderel.zxchat.comment.bean.ChatUsers;

import java.util.HashMap;

/*
 * 接口类，提供给外部使用
 */
public interface ChatInterFacesBySocketAndHttp {
	
	/*
	 * 用户是否登陆
	 */
	public boolean getUserLoginState();
	
	
	/*
	 * 用户IM类型
	 */
	public String imUserType();
	
	/*
	 * 用户IM类型前缀
	 */
	public String imUserTypePref();
	
	/*
	 * 接收服务端下发的 ZxChat
	 */
	public void getZxChatFromService(ZxChat chat);
	
	/*
	 * 给外层发送Socket连接状态
	 */
	public void sendChatSocketState(boolean state);
	
	/*
	 * 给外层一个断开Socket连接的接口
	 */
	public void chatSocketBreak();
	
	/*
	 * 服务对应的HTTP接口
	 */
	public String chatHttpInterFace(ZxChat chat);

	/*
	 * 获取用户信息
	 * 
	 * return  ChatUserInfo
	 */
	public ChatUserInfo getUserInfo(String userName);
	
	
	/*
	 *群Im获取用户信息
	 */
	public ChatUsers getMassUserInfo(String imuserName);
	
	
	/*
	 * 获取 HTTP Headers
	 */
	public HashMap<String, String> getHttpHeaders();

}
