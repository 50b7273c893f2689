/*
 * Declares what the host app must supply to the chat module: its name, the current user's info and
 * its application Context.
 */
package com.calderel.zxchatinterfaces.external;

import android.content.Context;

import com.calderel.zxchat.entity.ZxChatUserInfo;

/*
 * 接口类，提供给外部使用
 */
public interface ChatInterFaces {

	/*
	 * 应用名称
	 */
	public String getAppName();


	/*
	 * 获取用户信息
	 * 
	 * return  ZxChatUserInfo
	 */
	public ZxChatUserInfo getUserInfo();

	/**
	 * Command falls back to this Context when it has none of its own, and uses it to reach system
	 * services.
	 */
	public Context getApplication();

}
