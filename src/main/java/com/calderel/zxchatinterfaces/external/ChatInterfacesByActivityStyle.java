/*
 * Declares the style settings, reflective Method hooks and Activity classes that the host app
 * hands to the chat module. Command.pdAppActivityForemost matches the getAppActivityPackage
 * prefixes against the activity currently in front.
 */
package com.calderel.zxchatinterfaces.external;

import android.content.Context;

import java.lang.reflect.Method;

public interface ChatInterfacesByActivityStyle {

	/*
	 * 是否设置 ChenJin 样式
	 */
	public boolean IsSetChenJinStyle();

	/*
	 * ChenJin 样式文字颜色
	 */
	public int getChenJinTextColor();

	/*
	 * ChenJin 样式id
	 */
	public int getActivityChenJinStyle();

	/*
	 * 设置消息已读时调用的反射方法
	 */
	public Method SetMessageRead();

	public Class getChatUserDetailActivity();
	
	public Class getTongShiListActivity();

	
	public void jumpChatOrTabActivity(Context context);

	/*
	 * 应用自身 Activity 所在的包名前缀
	 */
	public String[] getAppActivityPackage();

	public Class getChatAddFriendBySearchActivity();

	public Class getNotificationActivity();
	
	public Class getBreakActivity();
	
	
	public Class getHouserDetailActivity();
	
	public Method getHouseDetailInfo();


}
