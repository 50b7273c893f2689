/*
 * On each start command, restarts the chat service if a chat interface is set, the user is logged
 * in and ZXChat_ChatService is not among the running services.
 */
package com.calderel.zxchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.comment.manage.ZxChatUtilsLog;
import com.calderel.zxchat.utils.ZxChatUtils;

/**
 * 守护服务：被守护进程或广播（网络、电量）拉起时，若用户已登录而聊天服务没有运行，就重新启动聊天服务
 */
public class ZXPreChat_ChatService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An exception from these checks is only printed, so the method still returns
		// START_STICKY.
		try {
			if (ChatManager.getInstance().getChatInterFaces() != null && ChatManager.getInstance().isLogin()
					&& !ZxChatUtils.isServiceRunning(this, ZXChat_ChatService.class.getName())) {
				ZxChatUtilsLog.log("ZxChatLogInfo", "守护服务重启聊天服务");
				ChatManager.getInstance().startChatService(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate this service after it has been killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
