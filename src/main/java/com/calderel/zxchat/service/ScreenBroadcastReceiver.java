/*
 * Ties a lock-screen activity to the screen state: turning the screen off launches LockActivity,
 * and turning it on finishes the lock activity that ChatManager holds. Every broadcast, whatever
 * its action, then ends by starting ZXPreChat_ChatService if it is not running.
 */
package com.calderel.zxchat.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calderel.zxchat.activity.LockActivity;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.comment.manage.ZxChatUtilsLog;
import com.calderel.zxchat.utils.ZxChatUtils;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ZxChatUtilsLog.log("ZxChatLogInfo", "屏幕监听广播");
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// 屏幕点亮了
			ZxChatUtilsLog.log("ZxChatLogInfo", "解锁广播__11");
			// 结束当前的锁屏页面
			Activity activity = ChatManager.getInstance().getLockActivity();
			if (activity != null)
				activity.finish();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// 锁屏了 启动锁屏页面
			ZxChatUtilsLog.log("ZxChatLogInfo", "锁屏广播__22");
			Intent lockIntent = new Intent(context, LockActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity,
			// and startActivity from such a context throws without it.
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);
		}
		// This runs for every action, including ones other than screen on and off.
		if (!ZxChatUtils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
			Intent i = new Intent(context, ZXPreChat_ChatService.class);
			context.startService(i);
		}
	}
}
