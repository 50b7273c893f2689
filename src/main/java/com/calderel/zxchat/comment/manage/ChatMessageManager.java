/*
 * An Observable whose notify methods always reach the observers. Each override marks the object
 * changed before delegating to Observable.
 */
package com.calderel.zxchat.comment.manage;

import java.util.Observable;

/**
 * 新消息的被观察者：服务收到或界面改动消息后通知各界面刷新，传的是 ZxChat（或刷新用的其他对象）
 */
public class ChatMessageManager extends Observable {

	/**
	 * Observable 只在设置了 changed 后才通知，所以每次通知前先设置
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}
}
