/*
 * Builds chat notifications that work on both old and new Android releases. The constructor
 * prepares a Notification.Builder on API 11 and above, or a bare legacy Notification below that.
 * The fluent setters store each value and mirror it into that object, and build() checks all four
 * fields before producing the result. notice() applies the user's sound, vibrate and wake settings
 * from SettingNotityManager and returns whether notifications are enabled. Static state gives each
 * chat user_key a stable notification id and a single shared NotificationManager. Call order
 * matters: set the fields, call notice(), then build().
 */
package com.calderel.zxchat.comment;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.bean.SettingNotityBean;
import com.calderel.zxchat.comment.manage.ChatManager;

import java.util.HashMap;

public class NotificationUtils {

	/**
	 * Read once, when the class loads.
	 */
	private final static int mVersion = android.os.Build.VERSION.SDK_INT;
	
	/**
	 * Match Build.VERSION_CODES.HONEYCOMB and JELLY_BEAN; the code compares against them to pick
	 * the builder or legacy path.
	 */
	private final static int HONEYCOMB = 11;
	private final static int JELLY_BEAN = 16;
	/**
	 * The notification id last returned by resetAndGetI. It is static, so every instance shares
	 * it, and setI can overwrite it.
	 */
	protected static int i = 100;
	protected String name = "";
	/**
	 * Field initializers run before the constructor body, so the constructor's
	 * setContentTitle(title) already sees the app name.
	 */
	protected String title = ChatManager.getInstance().getChatInterFaces().getAppName();
	protected String message = "";
	@SuppressWarnings("deprecation")
	protected PendingIntent chatPending;
	private Context mContext;
	private Notification.Builder builder;
	private Notification notification;
	private static NotificationManager notifiManager = null;
	/**
	 * Maps a chat's user_key to its notification id. Entries are never removed, so an id stays the
	 * same for that key while the process lives.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();

	@SuppressLint("NewApi")
	public NotificationUtils(Context context) {
		mContext = context;
		if (mVersion >= HONEYCOMB) {
			builder = new Notification.Builder(mContext);
			builder.setSmallIcon(ChatManager.getInstance().getChatInterFacesByView().getSmallIcon());
			builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
					ChatManager.getInstance().getChatInterFacesByView().getChatIcon()));
			builder.setTicker(name);
			builder.setContentTitle(title);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
		} else {
			// The legacy notification starts with an empty ticker; setName, setChatPending and
			// build() fill in the rest.
			notification = new Notification(ChatManager.getInstance().getChatInterFacesByView().getChatIcon(), name,
					System.currentTimeMillis());
		}
	}

	@SuppressWarnings("deprecation")
	public PendingIntent getChatPending() {
		return chatPending;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public NotificationUtils setChatPending(PendingIntent chatPending) {
		this.chatPending = chatPending;
		if (mVersion >= HONEYCOMB) {
			builder.setContentIntent(chatPending);
		} else {
			notification.contentIntent = chatPending;
		}
		return this;
	}

	public String getName() {
		return name;
	}

	@SuppressLint("NewApi")
	public NotificationUtils setName(String name) {
		this.name = name;
		if (mVersion >= HONEYCOMB) {
			builder.setTicker(name);
		} else {
			notification.tickerText = name;
		}
		return this;
	}

	public String getMessage() {
		return message;
	}

	@SuppressLint("NewApi")
	public NotificationUtils setMessage(String message) {
		this.message = message;
		if (mVersion >= HONEYCOMB) {
			// Below API 11 only the field is stored; build() then passes it to setLatestEventInfo.
			builder.setContentText(message);
		}
		return this;
	}

	public String getTitle() {
		return title;
	}

	@SuppressLint("NewApi")
	public NotificationUtils setTitle(String title) {
		this.title = title;
		if (mVersion >= HONEYCOMB) {
			// This writes the title into the content text. build() later sets both title and text
			// explicitly, so the built notification gets them right.
			builder.setContentText(title);
		}
		return this;
	}

	/**
	 * 每个聊天对象对应一个固定的通知 id
	 */
	public static int resetAndGetI(ZxChat chat) {
		// Example: with an empty map, key is 100, a new user_key bumps it to 101 and stores it,
		// and the next new key gets 102. A key already in the map returns its stored id.
		int key = 100 + map.size();
		if (map.containsKey(chat.user_key)) {
			i = map.get(chat.user_key);
		} else {
			key++;
			i = key;
			map.put(chat.user_key, key);

		}
		return i;
	}

	public static void setI(int i) {
		NotificationUtils.i = i;
	}

	/**
	 * 调用该方法前，请先调用
	 * {@link #setMessage(String)}
	 * {@link #setChatPending(PendingIntent)} 
	 * {@link #setName(String)} 
	 * {@link #setTitle(String)}
	 * ，否则notification为null
	 */
	@SuppressLint("NewApi")
	public Notification build() {
		// Returns null and logs the first failing check when the pending intent is null or name,
		// title or message is empty. Title starts as the app name, so it passes unless that name
		// is empty.
		Notification result = null;
		if (chatPending == null) {
			Log.e("Notification", "pendingIntent is null");
		} else if (TextUtils.isEmpty(name)) {
			Log.e("Notification", "name is null");
		} else if (TextUtils.isEmpty(title)) {
			Log.e("Notification", "title is null");
		} else if (TextUtils.isEmpty(message)) {
			Log.e("Notification", "message is null");
		} else {
			// API 16 added Builder.build(); from 11 to 15 the older getNotification() does the
			// same job.
			if (mVersion >= JELLY_BEAN) {
				builder.setContentIntent(chatPending);
				builder.setTicker(name);
				builder.setContentTitle(title);
				builder.setContentText(message);
				result = builder.build();
			} else if (mVersion >= HONEYCOMB) {
				builder.setContentIntent(chatPending);
				builder.setTicker(name);
				builder.setContentTitle(title);
				builder.setContentText(message);
				result = builder.getNotification();
			} else {
				notification.setLatestEventInfo(mContext, title, message, chatPending);
				result = notification;
			}
		}
		return result;
	}

	public boolean notice() {
		// On the builder path these defaults only reach the result if notice() runs before
		// build(), because build() takes a snapshot. The legacy path edits the same Notification
		// object, so order does not matter there.
		SettingNotityBean snb = SettingNotityManager.getInstance().getSettingNotityManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (snb.isOpen) {
				// With both sound and vibrate off, no defaults are set and the notification
				// arrives silently.
				if (snb.isSoundOn && snb.isVibrateOn)
					builder.setDefaults(Notification.DEFAULT_ALL);
				else if (snb.isSoundOn && (!snb.isVibrateOn))
					builder.setDefaults(Notification.DEFAULT_SOUND);
				else if ((!snb.isSoundOn) && snb.isVibrateOn)
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				if (snb.isWakeLockOn) {
					wakeLock();
				}
			}
		} else {
			if (snb.isOpen) {
				if (snb.isSoundOn && snb.isVibrateOn)
					notification.defaults = Notification.DEFAULT_ALL;
				else if (snb.isSoundOn && (!snb.isVibrateOn))
					notification.defaults = Notification.DEFAULT_SOUND;
				else if ((!snb.isSoundOn) && snb.isVibrateOn)
					notification.defaults = Notification.DEFAULT_VIBRATE;
				// Auto-cancel is set here only when notifications are enabled; the builder path
				// already set it in the constructor.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				if (snb.isWakeLockOn) {
					wakeLock();
				}
			}
		}
		// Lets the caller skip posting when the user has turned chat notifications off.
		return snb.isOpen;
	}

	/**
	 * 唤醒屏幕无论多久都会息屏
	 */
	public void wakeLock() {
		// Runs on its own thread so the two-second sleep does not block the caller.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					KeyguardManager mKeyguardManager = (KeyguardManager) mContext
							.getSystemService(Context.KEYGUARD_SERVICE);
					PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
							| android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "agent");
					// The screen is woken only while the keyguard is showing; an unlocked device
					// gets no wake lock.
					boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
					if (flag) {
						// Not reference counted, so a single release() frees the lock however many
						// times it was acquired.
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}

					// 2 × 1000 gives 2000 ms, so the screen stays lit for two seconds, not
					// minutes.
					final int Minute = 2;
					long time = Minute * 1000;

					try {
						Thread.sleep(time);
					} catch (Exception ex) {
					} finally {
						// isHeld() guards the case where the device was unlocked and the lock was
						// never acquired.
						if (mWakeLock != null && mWakeLock.isHeld()) {
							mWakeLock.release();
						}
					}
				} catch (Exception e) {

				}

			}
		}).start();

	}

	/**
	 * Synchronized lazy init that uses the Application context, so every instance shares one
	 * manager no matter which Context it was built with.
	 */
	public static synchronized NotificationManager getNotifiManager() {
		if (notifiManager == null) {
			notifiManager = (NotificationManager) ChatManager.getInstance().getChatInterFaces().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notifiManager;
	}
}
