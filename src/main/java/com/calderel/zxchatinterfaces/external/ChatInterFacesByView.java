package com.calderel.zxchatinterfaces.external;

import android.view.View;

import com.calderel.zxchat.chatmanager.tools.ZxChat;

/*
 * 接口类，提供给外部使用：界面的图标和颜色
 */
public interface ChatInterFacesByView {

	/*
	 * 通知的大图标
	 */
	public int getChatIcon();

	/*
	 * 通知栏小图标
	 */
	public int getSmallIcon();

	/*
	 * 图片加载中显示的图
	 */
	public int getloading_pic();

	/*
	 * 图片加载失败显示的图
	 */
	public int getloading_error();

	/*
	 * 项目基色
	 */
	public int getBaseActivityColor();

	/*
	 * 标题栏背景色，-1 表示用布局里的背景
	 */
	public int getTitleBarBackgroundColor();

	/*
	 * 会话列表条目的附加标签
	 */
	public View getChatListItemTag(View convertView, ZxChat chat);

	/*
	 * 聊天界面"更多"格子创建前的回调
	 */
	public void createChatActivityGridViewItem(ZxChat chat);
}
