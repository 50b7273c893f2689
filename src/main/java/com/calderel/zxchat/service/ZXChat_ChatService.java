/*
 * Keeps a WebSocket chat connection alive for the logged-in user. onCreate loads the user data and
 * recent stored chats, then init asks the dispatch HTTP API, on a worker thread, for the socket
 * URL and public key. Success posts TRANSIT_OK, so MyHandler opens the socket through initConnect.
 * Incoming messages are acknowledged, checked for duplicates against a small recent-message queue,
 * stored through the database managers and passed to the handler thread for observers. Errors post
 * CHAT_ERROR, which schedules either a direct reconnect or a repeated dispatch; serviceIsClose,
 * set on destroy or kick-out, stops further connects.
 */
package com.calderel.zxchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.calderel.zxchat.chatmanager.WebSocketClient;
import com.solvivo.travel.chatManager.tools.ChatMessage;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.comment.manage.ZxChatUtilsLog;
import com.calderel.zxchat.comment.manage.net.ChatHttpApi;
import com.calderel.zxchat.entity.ZxChatUserInfo;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

public class ZXChat_ChatService extends Service {
	/**
	 * Holds the socket URL and public key from the dispatch call; initConnect dereferences it, so
	 * it must be set before TRANSIT_OK is handled.
	 */
	private ChatMessage chatMessage;// 调度接口
	private ChatDbManager chatDbManager;
	private ImDbManager imDbManager;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * posts from worker threads run on that thread.
	 */
	private MyHandler handler = new MyHandler();
	private ZxChatUserInfo imUserinfo = null;
	/**
	 * Recently seen chats, used by contain() to spot duplicates; once it holds more than ten, each
	 * add drops the oldest entry first.
	 */
	private Queue<ZxChat> mQueue = null;
	private List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
	private String imUserName = "";
	/**
	 * Reconnect attempt number that reConnect uses to pick a delay; it is reset to 1 only on a
	 * successful connection.
	 */
	private int count = 1;
	private String imei = "";
	private boolean isInitFail = false;
	/**
	 * Time of the last successful dispatch; reconnects within 12 hours of it reuse the stored
	 * chatMessage.
	 */
	private long transiTime = 0l;

	private void getLog(String info) {
		ZxChatUtilsLog.log("ZxChatLogInfo", "ZXChat_ChatService______" + info + " ：：：：： " + imUserName + "===" + this + "====" + imUserName + "===" + ZxChatUtils.isNotificationEnabled(ChatManager.getInstance().getChatInterFaces().getApplication()) + "==" + client + "===" + Thread.currentThread() + "====="+android.os.Process.myPid()+"==="+serviceIsClose);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ChatManager is told of this instance first; onDestroy undoes this with
		// deleteChatService.
		ChatManager.getInstance().initChatService(this);
		initDate();
		getLog("service启动:");
		// Only failures in starting the dispatch thread land here; failures inside the request are
		// reported as CHAT_ERROR instead.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initDate() {
		mQueue = new LinkedList<ZxChat>();
		count = 1;
		imUserinfo = ChatInit.getUserInfo();
		imUserName = ChatInit.getImusername();
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is sent later as the imeinew header.
		imei = tm.getDeviceId();
		imDbManager = new ImDbManager(this);
		chatDbManager = new ChatDbManager(this);
		if (chatDbManager != null) {
			List<ZxChat> recent = chatDbManager.getLeate10();
			mQueue.addAll(recent);
		}
	}

	/**
	 * count is read before it is incremented, so the fourth failure is the first to wait 5 s, and
	 * the fifth failure also waits 5 s before count becomes 6. Since only onConnectNew resets
	 * count, a long run of failures stays on the 6-second tier.
	 */
	private synchronized void reConnect() {
		getLog("socket开始重连接");
		if (count <= 3) {
			setDelayed(3);// 前三次每三秒重连
		} else if (count > 3 && count <= 13) {
			setDelayed(5);// 第4到13次每五秒重连
		} else if (count > 13) {
			setDelayed(6);// 之后每六秒重连
		}
		count++;
	}

	private synchronized void setDelayed(final int time) {
		// The task is posted to handler so that stopSocket's removeCallbacksAndMessages can cancel
		// it; for example, a dispatch at time T followed by an error 13 hours later takes the init
		// branch.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 调度成功且不超过12小时则直接重连，否则重新请求调度接口
				if ((!isInitFail && (System.currentTimeMillis() - transiTime <= 3600 * 12 * 1000))) {
					getLog("socket准备开始重连:" + count);
					initConnect();// 重连
				} else {
					getLog("socket准备开始重新调度:" + count);
					init();
				}
			}
		}, time * 1000);
	}

	private WebSocketClient.Handler connectionHandler;
	public volatile WebSocketClient client;
	/**
	 * Set once the service is closing; initConnect, error reporting and CHAT_ERROR handling each
	 * check it, so no new connection is started afterwards.
	 */
	private volatile AtomicBoolean serviceIsClose = new AtomicBoolean();

	/**
	 * Fresh headers are built on each attempt: the device id, the URL-encoded city and user name,
	 * and the dispatch public key as Sec-WebSocket-Protocol. If encoding the city throws, that
	 * header is simply left out.
	 */
	public synchronized void initConnect() {
		getLog("socket开始连接");
		if (!serviceIsClose.get()) {
			extraHeaders = new ArrayList<BasicNameValuePair>();
			extraHeaders.add(new BasicNameValuePair("imeinew", imei));
			try {
				extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(imUserinfo.cityname, "utf-8")));
			} catch (Exception e) {
			}
			extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", chatMessage.publickey));
			try {
				extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(imUserName, "utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			client = new WebSocketClient(this);
			connectionHandler = new WebSocketClient.Handler() {
				@Override
				public void onConnectNew() {
					getLog("socket连接成功:" + connectionHandler);
					ChatManager.getInstance().getChatInterFacesBySocketAndHttp().sendChatSocketState(true);
					// Resetting count makes the next failure start again at the 3-second delay.
					count = 1;
				}

				@Override
				public void onMessageNew(String message) throws Exception {
					getLog("socket收到服务器的消息:" + message);
					// Replies starting with messagekey are send receipts for outgoing messages,
					// not chats.
					if (message.startsWith("messagekey")) {
						// Skips "messagekey" plus one separator character. For "messagekey=-abc"
						// this gives "-abc"; a leading '-' marks a failed send, and the key is the
						// part after it.
						String messagekey = message.substring("messagekey".length() + 1);
						if (messagekey.startsWith("-")) {
							// The key is cut from message rather than messagekey, so the offset
							// skips one more character: "messagekey".length() + 2 is 12.
							messagekey = message.substring("messagekey".length() + 2);
							chatDbManager.updateSendFail(messagekey);
							// A failed send also notifies observers, through NOT_IM_SEND_ERROR_MSG
							// on the handler thread.
							handler.sendEmptyMessage(NOT_IM_SEND_ERROR_MSG);
						} else {
							chatDbManager.updateSendSecess(messagekey);
							ChatManager.getInstance().geteBus().startRegister(messagekey, message, "command");
						}
					} else if ("break".equals(message)) {// 中断
						getLog("socket被服务器提下线");
						handler.sendEmptyMessage(SERVICE_CANCEL);
					} else if ("sysKickOutV2".equals(message)) {// 离职
						handler.sendEmptyMessage(COMMONT_MOD_SYSKICK);
					} else {
						Message msg = new Message();
						// Any other text is parsed as a chat and published on the event bus under
						// its messagekey and command before any further checks.
						final ZxChat chat = new ZxChat(message);
						ChatManager.getInstance().geteBus().startRegister(chat.messagekey, message, chat.command);
						if ("modPassAndNoticeUser".equals(chat.command)) {// 修改密码
							getLog("socket修改密码通知");
							handler.sendEmptyMessage(COMMONT_MOD_PASS);
						} else {
							// movetoteam_ret replies skip the duplicate check and the queue, but
							// are still acknowledged and handed to their Command.
							if (!"movetoteam_ret".equals(chat.command)) {
								// A repeated message id is acknowledged again but not
								// stored or processed.
								if (contain(chat)) {
									if (!ZxChatStringUtils.isNullOrEmpty(chat.messageid)) {
										new Thread(new Runnable() {
											@Override
											public void run() {
												client.send("messageid=" + chat.messageid);
											}
										}).start();
									}
									// Returning here skips storage and the command pipeline for
									// the duplicate.
									return;
								}
								addToQueue(chat);// 添加到缓存
							}
							if (chat != null) {
								msg.obj = chat;
								try {
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (!ZxChatStringUtils.isNullOrEmpty(chat.messageid))
												client.send("messageid=" + chat.messageid);
										}
									}).start();
								} catch (Exception e) {
								}
								// The Command chosen for the chat's command decides what is
								// stored: a null from getChatFromService skips both storing and
								// the UI dispatch, and the Command's flags choose which tables
								// insertToIM writes.
								Command command = CommandControl.getCommandEntityByCommand(chat);
								if (command != null) {
									command.initServiceChat(chat, imDbManager, chatDbManager, ZXChat_ChatService.this);
									ZxChat chatFromService = command.getChatFromService(chat);
									if (chatFromService != null) {
										chatDbManager.insertToIM(chatFromService,command.isInsertChatListTable(chat), command.isInsert());
										msg.what = COMMAND_MESSAGE;
										// The handler receives the original chat, not
										// chatFromService, and raises UI notification on its own
										// thread.
										handler.sendMessage(msg);
									}
								}
							}
						}
					}
				}

				@Override
				public void onErrorDisConnectNew(String error) {
					getLog("socket错误=====" + error.toString());
					// Errors after shutdown are dropped so that they do not trigger reconnects.
					if (!serviceIsClose.get()) {
						handler.sendEmptyMessage(CHAT_ERROR);
					}
				}
			};
			// URI.create throws IllegalArgumentException if wsurl is malformed.
			client.setParams(URI.create(chatMessage.wsurl), connectionHandler, extraHeaders);
			client.connect();
			getLog("socket连接操作结束等待回应");
		}
	}

	/**
	 * Runs the dispatch request off the main thread; the result reaches MyHandler as TRANSIT_OK or
	 * CHAT_ERROR, and isInitFail tells the next reconnect to redo the dispatch.
	 */
	public void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getLog("请求聊天调度接口获取socket连接地址");
				try {
					chatMessage = ChatHttpApi.getChatMessage(ChatInit.getChatZhongzhuan());
					if (chatMessage != null && !ZxChatStringUtils.isNullOrEmpty(chatMessage.wsurl)) {
						getLog("调度接口成功__" + chatMessage.wsurl + "__" + chatMessage.publickey);
						// The public key is also stored in ChatInit for use outside this service.
						ChatInit.publickey = chatMessage.publickey;
						handler.sendEmptyMessage(TRANSIT_OK);
					} else {
						getLog("调度接口请求失败");
						isInitFail = true;
						handler.sendEmptyMessage(CHAT_ERROR);
					}
				} catch (Exception e) {
					getLog("聊天调度接口异常:" + e);
					isInitFail = true;
					handler.sendEmptyMessage(CHAT_ERROR);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		getLog("onDestroy__service主动关闭");
		// The flag is set before stopSocket so that callbacks and errors arriving during teardown
		// see the service as closed.
		serviceIsClose.set(true);
		stopSocket();
		ChatManager.getInstance().deleteChatService(this);
		super.onDestroy();
	}

	/**
	 * Marks the service as closing and asks ChatManager to stop it; the socket is disconnected
	 * only by stopSocket, which onDestroy calls.
	 */
	public void stopService() {
		serviceIsClose.set(true);
		ChatManager.getInstance().stopChatService(this);
	}

	public synchronized void stopSocket() {
		getLog("scocket主动关闭" + client);
		// Clears every pending handler message and delayed reconnect task before disconnecting.
		handler.removeCallbacksAndMessages(null);
		if (client != null) {
			try {
				client.disconnect();
				// client is set to null only when disconnect does not throw.
				client = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message codes read by MyHandler; each must stay distinct for the switch to route correctly.
	 */
	private final int COMMAND_MESSAGE = 100;
	private final int TRANSIT_OK = 1; // 调度结束
	private final int CHAT_ERROR = 2;// 推送错误
	private final int SERVICE_CANCEL = 3;// service 下线
	private final int COMMONT_MOD_PASS = 101;// 服务端修改用户密码
	private final int COMMONT_MOD_SYSKICK = 102;// 离职

	private final int NOT_IM_SEND_ERROR_MSG = 1001;// 不是IM的错误消息

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A Command with isNotify handles its own notification, and other chats go to the chat
			// observers; the socket-and-HTTP listener receives the chat either way, even when no
			// Command matches.
			case COMMAND_MESSAGE:
				ZxChat chat = (ZxChat) msg.obj;
				if (chat != null) {
					Command cmd = CommandControl.getCommandEntityByCommand(chat);
					if (cmd != null) {
						if (cmd.isNotify()) {
							cmd.notifyCommand(chat);
						} else {
							ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
						}
					}
					ChatManager.getInstance().getChatInterFacesBySocketAndHttp().getZxChatFromService(chat);
				}
				break;
			case TRANSIT_OK:
				// Records the dispatch time and clears the failure flag, so reconnects within the
				// next 12 hours skip the dispatch.
				transiTime = System.currentTimeMillis();
				isInitFail = false;
				getLog("handler__准备开始进行socket连接");
				initConnect();
				break;
			case CHAT_ERROR:
				// Disconnected state is reported even when the service is closing; only the
				// reconnect is skipped.
				ChatManager.getInstance().getChatInterFacesBySocketAndHttp().sendChatSocketState(false);
				if (!serviceIsClose.get()) {
					reConnect();
				}
				break;
			 case SERVICE_CANCEL:
				// Each kick-out case marks the service closed and shows a break message, and no
				// reconnect follows.
				stopService();
				ChatManager.getInstance().getChatBreak().chatMessageBreak(getApplicationContext(),"当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服");
				break;
			case COMMONT_MOD_PASS:
				stopService();
				ChatManager.getInstance().getChatBreak().chatMessageBreak(getApplicationContext(),"身份验证失败，请您重新登录");
				break;
			case COMMONT_MOD_SYSKICK:
				stopService();
				ChatManager.getInstance().getChatBreak().chatMessageBreak(getApplicationContext(),"您已经离职，请联系助理注销电商账户");
				break;
			case NOT_IM_SEND_ERROR_MSG:
				// An empty ZxChat whose command is NOT_IM_SEND_ERROR_MSG tells observers about the
				// failed send.
				ZxChat send_error_chat = new ZxChat();
				send_error_chat.command = "NOT_IM_SEND_ERROR_MSG";
				ChatManager.getInstance().getChatMsgManager().notifyObservers(send_error_chat);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binding gives callers no interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getLog("onStartCommand__service启动");
		// START_STICKY asks the system to recreate the service after it is killed; init runs from
		// onCreate, not here, so repeated starts do not redo the dispatch.
		return START_STICKY;
	}

	/**
	 * Starting from ten entries, every add keeps the size at eleven: it polls only when the size
	 * is over ten, then offers.
	 */
	private synchronized void addToQueue(ZxChat zxChat) {
		if (mQueue != null && mQueue.size() > 10) {
			mQueue.poll();
		}
		mQueue.offer(zxChat);
	}

	/**
	 * Matches by messageid only: stored chats with a null id never match, and an incoming null id
	 * matches none, because equals(null) is false.
	 */
	private synchronized boolean contain(ZxChat zxChat) {
		if (mQueue == null || mQueue.size() == 0)
			return false;
		for (ZxChat chat : mQueue) {
			if (chat.messageid != null && chat.messageid.equals(zxChat.messageid))
				return true;
		}
		return false;
	}

}
