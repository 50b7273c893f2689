/*
 * Handles a broken chat connection. It first broadcasts the "finish" action. When
 * CommandZChat.isNotify() is false it opens DialogActivity with the message. Otherwise it posts a
 * status-bar notification that opens the break activity taken from ChatManager's activity style.
 * In both cases it finishes by calling chatSocketBreak() on the socket-and-HTTP interface.
 */
package com.calderel.zxchat.comment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.calderel.zxchat.activity.DialogActivity;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchatz.command.CommandZChat;

public class ChatBreak {

    public void chatMessageBreak(Context mContext, String message) {
        Intent intent;
        PendingIntent chatPending;

        // Goes out before either branch, so receivers registered for the "finish" action hear
        // about the break before the dialog or notification appears.
        mContext.sendBroadcast(new Intent("finish"));
        Notification noti = null;
        CommandZChat command = new CommandZChat();

        // isNotify() picks the path: false shows a dialog right away, true posts a notification
        // the user taps later.
        if (!command.isNotify()) {
            intent = new Intent(mContext, DialogActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // setFlags replaces the SINGLE_TOP|NEW_TASK set just above with CLEAR_TOP alone. The
            // next line adds NEW_TASK back, which is required to start an activity from a
            // non-Activity Context. The flags that end up in effect are CLEAR_TOP|NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", message);

            mContext.startActivity(intent);

        } else {
            NotificationManager notifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // API 11 and above use Notification.Builder; older releases fall back to the legacy
            // constructor with the chat icon and app name as ticker.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Notification.Builder builder = new Notification.Builder(mContext);
                builder.setSmallIcon(ChatManager.getInstance().getChatInterFacesByView().getSmallIcon());
                builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                        ChatManager.getInstance().getChatInterFacesByView().getChatIcon()));
                builder.setTicker(ChatManager.getInstance().getChatInterFaces().getAppName());
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                noti = builder.getNotification();
            } else {
                noti = new Notification(ChatManager.getInstance().getChatInterFacesByView().getChatIcon(),
                        ChatManager.getInstance().getChatInterFaces().getAppName(), System.currentTimeMillis());

                noti.flags = Notification.FLAG_AUTO_CANCEL;
            }

            Intent openintent = new Intent();
            openintent.setClass(mContext, ChatManager.getInstance().getActivityStyle().getBreakActivity());
            openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching pending intent from an
            // earlier break and replaces its extras rather than creating another.
            chatPending = PendingIntent.getActivity(mContext, 1, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Applied to the notification from either branch; it sets the app name as title, the
            // break message as text, and the tap action.
            noti.setLatestEventInfo(mContext, ChatManager.getInstance().getChatInterFaces().getAppName(), message, chatPending);

            // Fixed id 110, so a second break replaces the earlier notification instead of
            // stacking another one.
            notifiManager.notify(110, noti);
        }
        ChatManager.getInstance().getChatInterFacesBySocketAndHttp().chatSocketBreak();
    }
}
