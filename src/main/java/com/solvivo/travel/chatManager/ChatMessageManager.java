package com.solvivo.travel.chatManager;

/**
 * 应用自己的消息通知（系统通知等）的被观察者，与聊天模块的同名类做同样的事
 */
public class ChatMessageManager extends com.calderel.zxchat.comment.manage.ChatMessageManager {
}
