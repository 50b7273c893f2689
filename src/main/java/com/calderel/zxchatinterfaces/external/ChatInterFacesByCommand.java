package com.calderel.zxchatinterfaces.external;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

/*
 * 接口类，提供给外部使用：命令相关
 */
public interface ChatInterFacesByCommand {

	/*
	 * 宿主另外处理的命令
	 */
	public String[] getChatCommandOther();

	/*
	 * 收到该消息时是否弹出通知
	 */
	public boolean isShouldShowNotification(ZxChat chat);
}
