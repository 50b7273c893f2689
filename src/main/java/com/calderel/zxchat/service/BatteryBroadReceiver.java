/*
 * Whenever this receiver gets a broadcast, it starts ZXPreChat_ChatService, but only if
 * ZxChatUtils.isServiceRunning, looking the service up by class name, reports it is not running.
 */
package com.calderel.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calderel.zxchat.utils.ZxChatUtils;

public class BatteryBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ZxChatUtils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
            Intent i = new Intent(context, ZXPreChat_ChatService.class);
            context.startService(i);
        }
    }
}
