/*
 * Polls the server every five minutes for new notices and messages for the current user and raises
 * system notifications for them. Two timer tasks share one Timer thread, refresh the verify code
 * and user id through initVerify, query since a stored last time, and pass results as Message
 * codes to a Handler built in onCreate. The handler builds a notification whose tap sends a
 * broadcast to CodeBroadcastReceiver. onCreate must run before initVerify, since initVerify reads
 * preferences through the static context.
 */
package com.solvivo.travel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.solvivo.travel.R;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.entity.MessageList;
import com.solvivo.util.entity.Notifi;
import com.solvivo.util.entity.QueryResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

	private NotificationManager mNotificationManager;
	private SharedPreferences preferences;
	private SharedPreferences notifi_pref;
	private int icon;
	/**
	 * Created in onCreate on the thread that runs service callbacks, so results posted from the
	 * timer thread are handled there.
	 */
	private NitifiHandler handler;
	private Timer timer;
	/**
	 * Set in onDestroy; each task checks it after refreshing credentials, so a run the Timer
	 * already started returns before any network work.
	 */
	private boolean stop = false;
	/**
	 * initVerify reads preferences through this static context, so it must be assigned before
	 * initVerify runs; onCreate assigns it first.
	 */
	public static Context mContext;
	/**
	 * Zero means no run has stored a time yet; otherwise each holds the lower bound sent as
	 * "lasttime" by its task.
	 */
	public static long notiCurrentTime = 0, messageCurrentTime = 0;
	private boolean isVoice;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initVerify();
		new NetManager().getInstance(this);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = getSharedPreferences("isfinish", Context.MODE_PRIVATE);
		notifi_pref = getSharedPreferences("notifi", Context.MODE_PRIVATE);
		icon = R.drawable.icon;
		handler = new NitifiHandler();
		if (timer == null)
			timer = new Timer();
		// The first run comes after 5000 ms, then every 300000 ms (five minutes); both tasks run
		// on the single Timer thread, one after the other.
		timer.schedule(new NotifiTimerTask(), 5000, 300000);
		timer.schedule(new MessageTimerTask(), 5000, 300000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stop = true;
		// Stops future runs; a run already in progress continues to its end.
		timer.cancel();
		super.onDestroy();
	}

	private final class NotifiTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (Common.isNullOrEmpty(TravelApplication.VERIFYCODE))
					initVerify();
				if (stop)
					return;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", TravelApplication.UID);
				params.put("page", "0");
				params.put("pagesize", "20");

				SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date;
				// scheduledExecutionTime is this run's planned start; subtracting 300000 ms turns,
				// for example, 12:10:00 into 12:05:00.
				long current = this.scheduledExecutionTime() - 5 * 60 * 1000;
				// A stored time wins, so only the first run uses its own shifted time and later
				// runs use the previous run's value.
				if (notiCurrentTime != 0) {
					date = sdFormatter.format(notiCurrentTime);
				} else {
					date = sdFormatter.format(current);// 延迟5分钟,为了防止网络的延迟,和服务器时间不同步,漏掉信息
				}

				params.put("lasttime", date);
				// Each query asks from the previous run's shifted time, e.g. 12:05:00 on the next
				// run. The value is stored only after the request returns a result, so a failed
				// request keeps the window.
				QueryResult<Notifi> qr = (QueryResult<Notifi>) HttpResult.getQueryResultByPullXml("nl.ashx", params,
						"notice", Notifi.class);
				if (qr != null)
					notiCurrentTime = current;

				// A missing or "0" havenew means nothing new, so no message is posted.
				if (qr.havenew != null && !"0".equals(qr.havenew) && qr.getList() != null) {
					Message msg = handler.obtainMessage();
					// Handler codes: 1 for notices, 3 for messages, 4 for a verification failure.
					msg.what = 1;
					msg.obj = qr;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class NitifiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Read on every message, so a change to the "isVoice" preference applies to the next
			// notification; it defaults to true.
			isVoice = notifi_pref.getBoolean("isVoice", true);
			switch (msg.what) {
			case 1:
				Notification notification1;
				QueryResult<Notifi> qrn = (QueryResult<Notifi>) msg.obj;
				if (qrn != null && !"0".equals(qrn.havenew)) {
					notification1 = new Notification(icon, "新通知", System.currentTimeMillis());
					if (isVoice)
						notification1.defaults = Notification.DEFAULT_SOUND;
					Log.e("notification", "1");
					notification1.flags = Notification.FLAG_AUTO_CANCEL;
					// Tapping sends a broadcast instead of opening a screen; the "form" extra
					// tells the receiver whether "notifis" or "msgs" is attached.
					Intent openintent = new Intent(NotificationService.this, CodeBroadcastReceiver.class);
					ArrayList<Notifi> notifis = qrn.getList();

					openintent.putParcelableArrayListExtra("notifis", notifis);

					openintent.putExtra("is", "is");
					openintent.putExtra("noticount", qrn.count);
					openintent.putExtra("form", "noti");
					// Request code and notification id 0 are for notices, 1 for messages and 2 for
					// the code error. Each kind therefore replaces only its own earlier
					// notification, and FLAG_UPDATE_CURRENT refreshes the extras of the existing
					// PendingIntent.
					PendingIntent contentIntent = PendingIntent.getBroadcast(NotificationService.this, 0, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// The text shown is the havenew value followed by the noti_content string.
					notification1.setLatestEventInfo(NotificationService.this, getResources().getString(
							R.string.app_name), qrn.havenew + getResources().getString(R.string.noti_content),
							contentIntent);
					mNotificationManager.notify(0, notification1);
				}
				break;
			case 3:
				Notification notification3;
				QueryResult<MessageList> qrm = (QueryResult<MessageList>) msg.obj;
				if (qrm != null && !"0".equals(qrm.havenew)) {
					notification3 = new Notification(icon, "新信息", System.currentTimeMillis());
					if (isVoice)
						notification3.defaults = Notification.DEFAULT_SOUND;
					notification3.flags = Notification.FLAG_AUTO_CANCEL;
					Intent openintent = new Intent(NotificationService.this, CodeBroadcastReceiver.class);
					ArrayList<MessageList> msgs = qrm.getList();
					openintent.putParcelableArrayListExtra("msgs", msgs);
					openintent.putExtra("msgcount", qrm.count);
					openintent.putExtra("is", "is");
					openintent.putExtra("form", "msg");

					PendingIntent contentIntent = PendingIntent.getBroadcast(NotificationService.this, 1, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification3.setLatestEventInfo(NotificationService.this, getResources().getString(
							R.string.app_name), qrm.havenew + getResources().getString(R.string.msg_content),
							contentIntent);
					mNotificationManager.notify(1, notification3);
				}
				break;
			case 4:
				// The code-error notification is shown only while "is" is absent from the
				// "isfinish" preferences; cancelAll first clears the notice and message
				// notifications.
				String is = preferences.getString("is", null);
				if (is == null) {
					mNotificationManager.cancelAll();
					Notification notification2 = new Notification(icon, null, System.currentTimeMillis());
					if (isVoice)
						notification2.defaults = Notification.DEFAULT_SOUND;
					notification2.flags = Notification.FLAG_AUTO_CANCEL;
					Intent openintent = new Intent(NotificationService.this, CodeBroadcastReceiver.class);
					openintent.putExtra("is", "code");
					PendingIntent contentIntent = PendingIntent.getBroadcast(NotificationService.this, 2, openintent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification2.setLatestEventInfo(NotificationService.this, getResources().getString(
							R.string.app_name), getResources().getString(R.string.code_error), contentIntent);
					mNotificationManager.notify(2, notification2);
				}
				break;
			}
		}
	}

	private final class MessageTimerTask extends TimerTask {
		@Override
		public void run() {
			try {

				if (Common.isNullOrEmpty(TravelApplication.VERIFYCODE))
					initVerify();
				if (stop)
					return;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", TravelApplication.UID);
				params.put("page", "0");
				params.put("pagesize", "20");

				SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date;
				long current = this.scheduledExecutionTime() - 5 * 60 * 1000;
				if (messageCurrentTime != 0) {
					date = sdFormatter.format(messageCurrentTime);
				} else {
					date = sdFormatter.format(current);// 延迟5分钟,为了防止网络的延迟,和服务器时间不同步,漏掉信息
				}
				params.put("lasttime", date);
				
				QueryResult<MessageList> qr = (QueryResult<MessageList>) HttpResult.getQueryResultByPullXml("ml.ashx",
						params, "messageinfo", MessageList.class);
				if (qr != null)
					messageCurrentTime = current;

				if (qr.havenew != null && !"0".equals(qr.havenew) && qr.getList() != null) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = qr;
					handler.sendMessage(msg);
				}
				// A result of "-1" from the message query posts code 4; the notice task makes no
				// such check.
				if (qr.result != null) {
					if (qr.result.equals("-1")) {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies "verify" and "result" from the "user_info" preferences into the application's
	 * globals. Each is written only when non-empty, so an empty stored value keeps the current
	 * global. Exceptions, such as a null context before onCreate, are printed and swallowed.
	 */
	public static void initVerify() {
		try {
			SharedPreferences spf = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			String verify = spf.getString("verify", "");
			String uid = spf.getString("result", "");
			if (!Common.isNullOrEmpty(verify)) {
				TravelApplication.VERIFYCODE = verify;
			}
			if (!Common.isNullOrEmpty(uid)) {
				TravelApplication.UID = uid;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置各个定时器的时间
	 */
	public static void setTimerCurrentTime() {
		// Both windows start at this moment, so the next runs ask only for items after it instead
		// of using the five-minute lookback.
		notiCurrentTime = System.currentTimeMillis();
		messageCurrentTime = System.currentTimeMillis();
	}
}
