/*
 * Keeps a WebSocket chat connection open for the logged-in user and turns what arrives into stored
 * messages, screen refreshes or status-bar notifications. init logs in over HTTP on a worker
 * thread and posts TRANSIT_OK, TRANSIT_FAIL or TRANSIT_ERROR to MyHandler. TRANSIT_OK leads to
 * initConnect, which connects the shared WebSocketClient with a callback handler. The callbacks
 * run a heartbeat, store incoming chats through ChatDbManager and post COMMAND_MESSAGE, CHAT_ERROR
 * or SERVICE_CANCEL back to MyHandler. Errors go through reConnect, which schedules retries with
 * growing delays. The static fields (isConnect, count, client, toUserName, CurrentChatActivity)
 * are shared by the socket, heartbeat and main threads and by other classes.
 */
package com.solvivo.travel.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solvivo.travel.ConstantValues;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.activity.ChatActivity;
import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.travel.chatManager.WebSocketClient;
import com.solvivo.travel.chatManager.tools.Chat;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.chatManager.tools.ChatMessage;
import com.solvivo.travel.chatManager.tools.Tools;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;

public class ChatService extends Service implements ConstantValues {
	/**
	 * MyHandler refreshes this only when it is a ChatActivity, so the initial plain Activity never
	 * receives a refresh until another class assigns a real chat screen.
	 */
	public static Activity CurrentChatActivity = new Activity();
	private Context mContext;
	private ChatDbManager chatDbManager;
	private NotificationManager notifiManager;// 通知
	private static final String TAG = "ChatService";
	/**
	 * These codes go in Message.what for MyHandler: 1–5 and 10–11 report login and connection
	 * results, 100–103 report chat events.
	 */
	public static final int TRANSIT_OK = 1;// 执行返回成功
	public static final int TRANSIT_ERROR = 2;// 网络异常
	public static final int TRANSIT_FAIL = 3;// 执行返回失败
	public static final int SERVICE_CANCEL = 4;// 断开连接
	public static final int ALIVE = 5;// 检查连接
	public static final int CHAT_OK = 10;// 聊天信息返回成功
	public static final int CHAT_ERROR = 11;// 连接断开或出错
	public static final int COMMAND_MESSAGE = 100;// 已接受的信息
	public static final int COMMAND_RESP = 101;// 消息回执应答
	public static final int COMMAND_RESP_FAIL = 102;// 消息回执应答失败
	public static final int CHAT_SEND_OK = 103;// 发消息成功
	/**
	 * Built while the service is constructed on the main thread, so handleMessage and every
	 * postDelayed retry run on the main looper.
	 */
	MyHandler handler = new MyHandler();
	/**
	 * Reconnect attempt number; it picks the delay tier in reConnect and goes back to 1 on connect
	 * or on any received frame.
	 */
	public static int count = 1;
	private TravelApplication mApp;
	/**
	 * Set from the telephony device id in onCreate; init replaces an empty value with
	 * Apn.macAddress and keeps it here for the connection headers.
	 */
	public static String imei = "";
	public static boolean isConnect = false;
	/**
	 * Heartbeat interval in milliseconds, i.e. 80 seconds between "t" frames.
	 */
	public static int alive_time = 80000;
	public static long alive_from = 0;
	public static String messageKey = "";
	public static String message = "";
	private String foremostActivity;
	private boolean isFront;
	private SharedPreferences preferences;
	public static String toUserName;
	public static WebSocketClient client;
	HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Query for the HTTP heartbeat sent on each beat; init refills it with messagename and the
	 * current uid at every login.
	 */
	HashMap<String, String> chat_beat_map = new HashMap<String, String>();
	/**
	 * Once true, init and initConnect do nothing, so retries that are still pending stop quietly.
	 */
	private boolean isClose = false;// 服务是否关闭
	/**
	 * Marks a failed login so the next retry redoes the login instead of reusing chatMessage.
	 */
	private boolean isInitFail = false;
	/**
	 * Time of the last successful login in ms; a retry more than 12 hours after it logs in again.
	 */
	private long transiTime = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UtilLog.e(TAG, "onCreate");
		// userid appears only in the analytics error reports and stays empty if no one is logged
		// in at creation.
		if (TravelApplication.getSelf().getUserInfo() != null) {
			userid = TravelApplication.getSelf().getUserInfo().result;
		}
		mContext = this;
		mApp = TravelApplication.getSelf();
		preferences = getSharedPreferences("notification", MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		chatDbManager = TravelApplication.getSelf().getChatDbManager();
		imei = tm.getDeviceId();
		notifiManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		isConnect = false;
		// init only starts a worker thread, so this catch covers failures while starting it, not
		// failures of the login itself.
		try {
			init();
		} catch (Exception e) {
			UtilLog.e(TAG, e.getMessage());
		}
	}

	/**
	 * 获取栈顶的activity
	 */
	public String getForemostActivity() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task is read: its top activity's class name, or "" when the list is
		// empty. MyHandler uses it to decide whether the app is in front.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(2);
		if (taskInfo == null || taskInfo.isEmpty())
			return "";
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String activityName = componentInfo.getClassName();
		return activityName;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		UtilLog.e(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UtilLog.e(TAG, "onStartCommand");
		// START_STICKY lets the system recreate the service after killing it; onCreate then runs
		// again and logs in anew.
		return START_STICKY;
	}

	/** 生成一个聊天指令信息 */
	public Chat createSendMessage(Chat c, String command) {
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.newcount = 0;
		c.isComMsg = 0;
		c.falg = "1"; // 用于界面显示是发送者还是接收者
		c.type = "client";
		if (!Common.isNullOrEmpty(command))
			c.command = command;
		// For these two video commands business_id travels as videoInfo, which sendMessages puts
		// under the business_id key, and type becomes "sf".
		if ("repvideo".equals(c.command) || "handupvideo".equals(c.command)) {
			c.videoInfo = c.business_id;
			c.type = "sf";
		}
		c.form = c.username;
		c.sendto = c.tousername;
		c.username = c.form;
		c.tousername = c.sendto;
		c.clienttype = "phone";
		c.messagekey = UUID.randomUUID().toString();
		// Conversation key, e.g. username "a" and tousername "b" give "a_b_chat"; MyHandler
		// compares it with toUserName.
		c.user_key = c.username + "_" + c.tousername + "_chat";
		return c;
	}

	/** 发送消息给服务器 */
	public void sendMessages(Chat c) {
		// Serializes the fields to JSON through Tools.getJsonForMap and writes it to the shared
		// client, so initConnect must have created client first.
		HashMap<String, String> messageMap = new HashMap<String, String>();
		messageMap.put("command", c.command);
		messageMap.put("form", c.form);
		messageMap.put("sendto", c.sendto);
		messageMap.put("clienttype", c.clienttype);
		messageMap.put("message", c.message);
		messageMap.put("type", c.type);
		messageMap.put("agentname", c.agentname);
		messageMap.put("houseid", c.houseid);
		messageMap.put("agentId", c.agentId);
		messageMap.put("agentcity", c.agentcity);
		messageMap.put("messagekey", c.messagekey);
		messageMap.put("business_id", c.videoInfo);
		client.send(Tools.getJsonForMap(messageMap));
	}

	// 断开连接后按重连次数延时重连
	private void reConnect() {
		// The old client is stopped and disconnected before a retry is scheduled; failures during
		// teardown are only printed.
		isConnect = false;
		if (client != null) {
			try {
				client.stopThread();
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Delay tiers: attempts 1–3 wait 1 s, 4–8 wait 10 s, then 60 s each. For example count 5
		// waits 10 s and then becomes 6.
		if (count <= 3) {
			setDelayed(1);
		} else if (count <= 8) {
			setDelayed(10);
		} else if (count > 8) {
			setDelayed(60);
		}
		count++;
	}

	private void setDelayed(int time) {
		UtilLog.e(TAG, "重连次数==" + count + "~~重连时间==" + time);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A full login runs if the last one failed or is over 43,200,000 ms old. Since
				// transiTime starts at 0, a retry before any successful login always logs in.
				// Otherwise the cached chatMessage is reused to reconnect.
				if (isInitFail || System.currentTimeMillis() - transiTime > 12 * 3600 * 1000) {
					init();
				} else {
					initConnect();
				}
			}
		}, time * 1000);
	}

	/** 接收到聊天信息通知 */
	private void notifyChat(Chat chat) {
		UtilLog.e(TAG, "收到聊天消息~~chat");
		// One contact (or none) with new messages gives a per-contact notification that opens
		// through the refresh action with the sender's details. Several contacts give a summary
		// that opens the main tab.
		int contact_count = chatDbManager.getCountNewContact();
		int new_count = chatDbManager.getAllNewCount();
		String title, message, notific;
		Intent openintent;
		if (contact_count <= 1) {
			title = chat.agentname;
			// With a single new message, media commands are shown as fixed placeholder text
			// instead of the raw payload.
			if (new_count <= 1) {
				title += "发来1条消息";
				if ("img".equals(chat.command)) {
					message = "[图片]";
				} else if ("video".equals(chat.command)) {
					message = "[视频]";
				} else if ("voice".equals(chat.command)) {
					message = "[语音]";
				} else if ("houseinfo".equals(chat.command)) {
					message = "[推荐房源]";
				} else {
					message = chat.message;
				}
				// Forces the ticker to say one message even when the database count was 0.
				new_count = 1;
			} else {
				message = "发来" + new_count + "条消息";
			}
			UtilLog.e(TAG, "消息来自" + chat.form);
			notific = chat.agentname + "发来" + new_count + "条消息";
			openintent = new Intent("com.solvivo.intent.chat.refresh");
			openintent.putExtra("lessor_name", chat.agentname);
			openintent.putExtra("Id", chat.form);
			openintent.putExtra("agentcity", chat.agentcity);
			openintent.putExtra("houseid", chat.houseid);
		} else {
			title = "游天下";
			// Each contact adds at least one message, so e.g. 3 contacts with a count of 2 are
			// shown as 3 messages.
			if (new_count < contact_count) {
				new_count = contact_count;
			}
			message = contact_count + "个联系人发来" + new_count + "条消息";
			notific = message;
			openintent = new Intent(this, TravelMainTabActivity.class);
			openintent.putExtra("from", "msg");
		}
		Notification notifiChat = new Notification(R.drawable.ic_launcher, notific, System.currentTimeMillis());
		setNotification(notifiChat);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
		// tap opens the latest sender.
		PendingIntent chatPending = PendingIntent.getActivity(this, 0, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifiChat.setLatestEventInfo(this, title, message, chatPending);// 显示到通知栏
		// A fixed id makes each new chat notification replace the previous one instead of
		// stacking.
		notifiManager.notify(R.id.notification_chat, notifiChat);
	}

	/** 接收到系统通知 */
	private void notifyNotice(Chat chat) {
		UtilLog.e(TAG, "收到通知~~notice");
		String title = "系统通知", message = chat.message, notific = "游天下系统通知";
		Intent openintent = new Intent(this, TravelMainTabActivity.class);
		openintent.putExtra("from", "noti");
		Notification notifiChat = new Notification(R.drawable.ic_launcher, notific, System.currentTimeMillis());
		setNotification(notifiChat);
		PendingIntent chatPending = PendingIntent.getActivity(this, 0, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifiChat.setLatestEventInfo(this, title, message, chatPending);
		// Notices use their own fixed id, so they replace each other but not the chat
		// notification.
		notifiManager.notify(R.id.notification_notice, notifiChat);// 显示到通知栏
	}

	/** 设置通知 */
	private void setNotification(Notification notification) {
		// Runs on its own thread and returns at once.
		wakeLock();// 唤醒屏幕
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Defaults are sound on and vibration off. With both off, defaults keeps its initial value
		// and the notification is silent.
		boolean voice = preferences.getBoolean("voice", true);
		boolean vibrate = preferences.getBoolean("vibrate", false);
		if (voice && !vibrate) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (vibrate && !voice) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else if (voice && vibrate) {
			notification.defaults = Notification.DEFAULT_ALL; // 同时设置铃声和震动
		}
	}

	/**
	 * Needs chatMessage from a successful init (username, publickey, wsurl). If encoding the city
	 * fails, the city header is dropped and the connection goes ahead.
	 */
	public void initConnect() {
		if (!isClose) {
			extraHeaders = new ArrayList<BasicNameValuePair>();
			extraHeaders.add(new BasicNameValuePair("username", chatMessage.username));
			extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
			try {
				extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(UtilsVar.CITY, "utf-8")));
			} catch (Exception e) {
			}
			extraHeaders.add(new BasicNameValuePair("imeinew", imei));
			// The same singleton client is reused; setParams below swaps in this new handler and
			// these headers on every reconnect.
			client = WebSocketClient.getInstance();
			connectionHandler = new WebSocketClient.Handler() {
				// Each handler instance has its own flag, so stopping an old client's heartbeat
				// does not affect the heartbeat started for a new connection.
				private boolean isStopThread = false;

				@Override
				public void onStopThread() {
					isStopThread = true;
				}

				@Override
				public void onConnect() {
					count = 1;// 连接成功,次数还原
					isConnect = true;
					UtilLog.e(TAG, "Connected!");
					// 心跳线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (true) {
									if (isStopThread) {
										break;
									} else {
										if (isConnect) {
											client.send("t");
											HttpApi.getString(chat_beat_map);
											UtilLog.e(TAG, Thread.currentThread() + "t");
											Thread.sleep(alive_time);
										} else {
											UtilLog.e(TAG, Thread.currentThread() + "停止心跳");
											break;
										}
									}
								}
							} catch (Exception e) {
								UtilLog.e(TAG, "error" + e.getMessage());
							}
						}
					}).start();
				}

				@Override
				public void onMessage(String message) {
					UtilLog.e(TAG, "服务器收到=" + message);
					// Any incoming frame counts as proof of life and resets the backoff counter.
					alive_from = System.currentTimeMillis();// 连接正常
					count = 1;
					isConnect = true;
					if (message.startsWith("messagekey")) {// 发送消息成功
						// Drops "messagekey" plus one separator character, e.g. "messagekey=abc"
						// gives "abc"; the separator itself is not checked.
						String messagekey = message.substring("messagekey".length() + 1);
						chatDbManager.updateSendSecess(messagekey);
						handler.sendEmptyMessage(CHAT_SEND_OK);
					} else if ("break".equals(message)) {// 在其他客户端登录，break
						UtilLog.e(TAG, "服务器断开连接");
						handler.sendEmptyMessage(SERVICE_CANCEL);
						MobclickAgent.reportError(ChatService.this, "userid=" + userid + ",username=" + chatMessage.username + ",imei=" + imei+ ",login fail");
					} else {
						try {
							// Any other frame is parsed as a Chat; a parse exception is caught
							// below and the frame is dropped.
							Chat chat = new Chat(message);
							UtilLog.e(TAG, chat.toString());
							if (chat != null) {
								chat.state = "1";
								chat.newcount = 1;
								chat.datetime = Tools.getDateTime(chat.messagetime);// 转化成date类型
								final Chat receivedChat = chat;
								Message msg = Message.obtain();
								msg.obj = chat;
								// The messageid receipt is sent before the duplicate check, so the
								// server gets a receipt even for a message that is already stored.
								try {
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (!Common.isNullOrEmpty(receivedChat.messageid)) {
												client.send("messageid=" + receivedChat.messageid);
											}
										}
									}).start();
								} catch (Exception e) {
								}
								// A message already in the database is neither inserted again nor
								// passed to MyHandler.
								if (!chatDbManager.IsExists(chat)) {
									UtilLog.e(TAG, chat.toString());
									if ("chat".equals(chat.command)) {// 文字交谈
										chat._id = chatDbManager.insertChat(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("img".equals(chat.command)) {// 图片
										chat.messagetype = "imgMessage";
										chat._id = chatDbManager.insertChat(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("video".equals(chat.command)) {// 视频
										chat.messagetype = "videoMessage";
										// Splits at the first ';', e.g. "a;b;c" gives message "a"
										// and videoInfo "b;c"; without ';' the whole text stays in
										// message.
										if (chat.message.contains(";")) {
											int position = chat.message.indexOf(";");
											chat.videoInfo = chat.message.substring(position + 1);
											chat.message = chat.message.substring(0, position);
										}
										chat._id = chatDbManager.insertChat(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("checkMultimedia".equals(chat.command)) {// 版本控制返回值
										UtilLog.e(TAG, "版本控制返回值：" + chat.command + "~~~" + chat.message);
										// Values other than "true" or "false" leave the switch
										// unchanged; the return skips the handler, so nothing is
										// shown.
										if ("true".equals(chat.message)) {// 控制
											UtilsVar.chatFunctionSWitcher = true;
										} else if ("false".equals(chat.message)) {
											UtilsVar.chatFunctionSWitcher = false;
										}
										return;
									} else if ("voice".equals(chat.command)) {//语音消息
										// Voice, houseinfo and notice rows are forced to falg "0";
										// chat and img keep whatever value was parsed.
										chat.falg = "0";
										chat.messagetype = "voiceMessage";
										chat.videoInfo = chat.message;
										chat._id = chatDbManager.insertChat(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("houseinfo".equals(chat.command)) {//推荐房源
										chat.falg = "0";
										chat.messagetype = "houseinfo";
										chat._id = chatDbManager.insertChat(chat);
										msg.what = COMMAND_MESSAGE;
									} else if ("notice".equals(chat.command)) {// 系统通知
										chat.falg = "0";
										chat.messagetype = "notice";
										// Notices go to a separate store, and chat._id is left
										// unset.
										chatDbManager.insertNotice(chat);
										msg.what = COMMAND_MESSAGE;
									}
									// For an unrecognized command nothing is stored and what stays
									// 0, so MyHandler's default case ignores it.
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onMessage(byte[] data) {
					UtilLog.e(TAG, "==");
				}

				@Override
				public void onDisconnect(int code, String reason) {
					isConnect = false;
					UtilLog.e(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));
					handler.sendEmptyMessage(CHAT_ERROR);
					if (TravelApplication.getSelf().getUserInfo() != null && isNetworkConnected()) {
						MobclickAgent.reportError(ChatService.this, "userid=" + userid + ",datetime=" + dateFormat.format(new Date()) + ",socket connect fail:" + reason);
					}
				}

				@Override
				public void onError(Exception error) {
					isConnect = false;
					UtilLog.e(TAG, "Error!" + error);
					handler.sendEmptyMessage(CHAT_ERROR);
					if (TravelApplication.getSelf().getUserInfo() != null && isNetworkConnected()) {
						MobclickAgent.reportError(ChatService.this, "userid=" + userid + ",datetime=" + dateFormat.format(new Date()) + ",socket connect error:" + error.getMessage());
					}
				}
			};
			UtilLog.i(TAG, "hashcode:" + client.hashCode() + "imei:" + imei);
			client.setParams(URI.create(chatMessage.wsurl), connectionHandler, extraHeaders);
			client.connect();
		}
	}

	String userid = "";
	private ChatMessage chatMessage;
	public WebSocketClient.Handler connectionHandler;
	List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();

	/**
	 * HTTP login on a worker thread. If no user is logged in it returns without posting anything,
	 * so no retry is scheduled until init is called again.
	 */
	public void init() {
		if (!isClose) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("command", "login");
					if (!Common.isNullOrEmpty(imei)) {
						map.put("imei", imei);
					} else {
						map.put("imei", Apn.macAddress);
						imei = Apn.macAddress;
					}
					Member member = TravelApplication.getSelf().getUserInfo();
					if (member == null || Common.isNullOrEmpty(member.result))
						return;
					try {
						map.put("os", "android");
						// The chat username is "y:" plus the member's result; agentid carries the
						// bare result.
						map.put("username", "y:" + member.result);
						map.put("usertype", "youtx");
						map.put("city", UtilsVar.CITY);
						map.put("agentid", member.result);
						String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
						map.put("version", version);
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					chat_beat_map.clear();
					chat_beat_map.put("messagename", "updategonetime");
					chat_beat_map.put("uid", member.result);
					UtilLog.e(TAG, "Apn.version=" + Apn.version + "~~imei=" + imei + "~~Apn.macAddress=" + Apn.macAddress);
					try {
						String s = Tools.getJson(map);
						UtilLog.e(TAG, "response==" + s);
						chatMessage = new ChatMessage(s);
						// Success requires a non-empty wsurl. Otherwise TRANSIT_FAIL is posted,
						// and an exception posts TRANSIT_ERROR; both make the next retry log in
						// again.
						if (chatMessage != null && !Common.isNullOrEmpty(chatMessage.wsurl)) {
							handler.sendEmptyMessage(TRANSIT_OK);
						} else {
							handler.sendEmptyMessage(TRANSIT_FAIL);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(TRANSIT_ERROR);
						if (TravelApplication.getSelf().getUserInfo() != null && isNetworkConnected()) {
							MobclickAgent.reportError(ChatService.this, "userid=" + userid + ",datetime=" + dateFormat.format(new Date()) + ",network=true,http connect error:" + e.getMessage());
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onclose sets isClose before disconnecting, so callbacks and retries still pending
		// afterwards find init and initConnect inert.
		onclose();
		UtilLog.e(TAG, "onDestroy");
	}

	public void onclose() {
		isClose = true;
		if (client != null)
			try {
				client.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		stopSelf();
	}

	@SuppressWarnings("deprecation")
	private void wakeLock() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				long time = 2000;
				try {
					KeyguardManager m = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
					PowerManager.WakeLock mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "solvivo");
					if (m.inKeyguardRestrictedInputMode()) {
						mWakeLock.setReferenceCounted(false);
						mWakeLock.acquire();
					}
					try {
						Thread.sleep(time);// 保证唤醒时间
					} catch (Exception e) {
					}
					if (mWakeLock != null && mWakeLock.isHeld())
						mWakeLock.release();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Counts a network that is still connecting as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			foremostActivity = getForemostActivity();
			isFront = false;
			if (!TextUtils.isEmpty(foremostActivity) && foremostActivity.indexOf("com.solvivo.travel") > -1) {
				isFront = true;
			}
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				isFront = false;
			}
			UtilLog.e(TAG, foremostActivity+"");
			switch (msg.what) {
			case TRANSIT_OK:
				// A successful login clears the failure flag and opens the socket with the new
				// chatMessage.
				transiTime = System.currentTimeMillis();
				isConnect = false;
				isInitFail = false;
				initConnect();
				break;
			case TRANSIT_ERROR:// 网络连接异常
			case TRANSIT_FAIL:
				isInitFail = true;
				reConnect();
				break;
			// Another client took the session: the service closes for good, the user is logged
			// out, and observers are told to refresh.
			case SERVICE_CANCEL:
				isConnect = false;
				isClose = true;
				UtilLog.i(TAG, "break");
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("通知");
				builder.setMessage("您的游天下账号已在另一客户端登录");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String packageName = getPackageName();
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						@SuppressWarnings("deprecation")
						List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
						if (info != null && info.size() > 0) {
							if (info.get(0).topActivity.toString().contains(packageName)) {
								Intent intent = new Intent(mContext, TravelMainTabActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("from", "chat");
								mContext.startActivity(intent);
							}
						}
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				// The context is the service, which has no activity window, so the dialog needs
				// the system-alert window type.
				dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
				dialog.show();
				// Shutdown runs right after show, without waiting for the button. The click only
				// reopens the main tab when the app's task is on top.
				onclose();
				mApp.clearUserInfo();
				mApp.getChatMsgManager().notifyObservers();
				break;
			case ALIVE:
				isConnect = false;
				isInitFail = true;
				reConnect();
				break;
			case CHAT_ERROR:
				reConnect();
				break;
			case COMMAND_MESSAGE:// 发通知
				if (msg.obj != null) {
					final Chat chat = (Chat) msg.obj;
					UtilLog.d(TAG, isFront + " " + foremostActivity);
					// 刷新个人消息和私信界面
					mApp.getChatMsgManager().notifyObservers(chat.user_key);
					// While a chat screen is in front, only a message whose user_key equals
					// toUserName refreshes it. Messages for other conversations then get no
					// notification.
					if (isFront && CurrentChatActivity != null && CurrentChatActivity instanceof ChatActivity && foremostActivity.indexOf("com.solvivo.travel") > -1) {
						// 刷新聊天界面
						UtilLog.e(TAG, "chat.toUserName=" + toUserName + "~~chat.user_key=" + chat.user_key);
						if (!Common.isNullOrEmpty(toUserName) && chat.user_key.equals(toUserName))
							((ChatActivity) CurrentChatActivity).refresh(chat);
					} else {
						if (!isLogin()) {
							return;
						}
						// The "message" preference defaults to on; notices and chats get separate
						// notifications.
						if (preferences.getBoolean("message", true)) {
							if (chat.command.equals("notice")) {
								notifyNotice(chat);
							} else {
								notifyChat(chat);
							}
						}
					}
				}
				break;
			case CHAT_SEND_OK:// 发送成功
				UtilLog.e(TAG, "发送成功");
				break;
			default:
				break;
			}
		}

		/**
		 * Logged in means a user object with a non-empty result, the same test init uses before
		 * logging in.
		 */
		private boolean isLogin() {
			return mApp.getUserInfo() != null && !Common.isNullOrEmpty(mApp.getUserInfo().result);
		}
	}
}
