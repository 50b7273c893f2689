/*
 * Listens for incoming SMS on the application context, joins the parts of each message and posts
 * the text to the handler set on it. handleSms then gives the text to the registered SmsCallback,
 * or to the SmsCodeParser when no callback is set. Creating a new receiver unregisters the
 * previous one, so this class keeps at most one receiver registered at a time.
 */
package com.zenbevio.secure.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 收到短信时把内容交给 handler（消息 1），再由 handleSms 交给当前页面登记的解析器
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The last receiver constructed, kept so the next constructor can unregister it.
     */
    private static SmsReceiver current;
    /**
     * Static, so one registration serves whichever receiver gets the message; register(null)
     * removes it.
     */
    private static SmsCallback smsCallback;
    private static SmsCodeParser codeParser;

    private final Context context;
    private Handler handler;

    public SmsReceiver(Context context) {
        this.context = context.getApplicationContext();
        synchronized (SmsReceiver.class) {
            if (current != null) {
                try {
                    current.context.unregisterReceiver(current);
                } catch (IllegalArgumentException e) {
                    // 已经注销
                }
            }
            current = this;
        }
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // High priority gets this receiver the broadcast ahead of lower-priority receivers.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // From API 33 the call takes an explicit exported flag; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 登记当前页面的短信处理（传 null 取消）
     */
    public static void register(SmsCallback callback) {
        smsCallback = callback;
    }

    public static void register(SmsCodeParser parser) {
        codeParser = parser;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Without a handler there is nowhere to post, so the broadcast is dropped.
        if (messages == null || handler == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A long SMS arrives as several parts, and their bodies are joined in order into one text.
        for (SmsMessage message : messages) {
            if (message != null) {
                text.append(message.getMessageBody());
            }
        }
        if (text.length() > 0) {
            // Message what 1 carries the text as obj; an empty body sends nothing.
            handler.obtainMessage(1, text.toString()).sendToTarget();
        }
    }

    public void handleSms(Activity activity, String sms, Handler handler) {
        if (sms == null) {
            return;
        }
        // A registered SmsCallback takes precedence, and the code parser is used only when no
        // callback is set.
        if (smsCallback != null) {
            SmsResult result = smsCallback.parse(sms);
            if (result.matched) {
                smsCallback.onMatched(result);
            }
        } else if (codeParser != null) {
            SmsCodeResult result = codeParser.parse(sms);
            if (result.found) {
                codeParser.showResult(result);
            }
        }
    }
}
