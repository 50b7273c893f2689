/*
 * Reacts to a broadcast by checking the active network through ConnectivityManager. When a network
 * is present and available, it starts ZXPreChat_ChatService; when there is none, it only logs.
 */
package com.calderel.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calderel.zxchat.comment.manage.ZxChatUtilsLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getSystemService may return null, and in that case the receiver does nothing at all.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			ZxChatUtilsLog.log("ZxChatLogInfo", "网络变化广播~");
			if (info != null && info.isAvailable()) {
				info.getTypeName();
				ZxChatUtilsLog.log("ZxChatLogInfo", "ConnectionChangeReceiver" + "连网，准备启动聊天服务");
				Intent i = new Intent(context, ZXPreChat_ChatService.class);
				// No running check is made here, unlike the other receivers; startService on a
				// service that is already running delivers another start request rather than
				// creating a second instance.
				context.startService(i);
			} else {
				ZxChatUtilsLog.log("ZxChatLogInfo", "ConnectionChangeReceiver" + "断网，准备关闭聊天服务");
			}
		}
	}
}
