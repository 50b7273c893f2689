/*
 * Base for the per-command chat handlers. Subclasses decide whether a ZxChat belongs to them,
 * convert chats coming from the server or built from the view, and supply the list, chat and grid
 * item classes and the notification content. The shared code builds outgoing chats from a field
 * map, rewrites a chat into its group form, records unknown senders as temporary contacts, raises
 * notifications and checks which activity is in front. initServiceChat stores the context and
 * database managers that later calls rely on. notifyCommand relies on preChatNotify to create and
 * fill notificationUtils before it builds the notification.
 */
package com.calderel.zxchatz.command;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.NotificationUtils;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.interfaces.ViewCallBack;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class Command {

	/**
	 * 聊天界面 GridView 的条目类
	 */
	public List<Class> baseChatGridItemViews;
	public Context mContext;
	protected NotificationUtils notificationUtils;
	protected Class<?> baseChatListItemView;
	protected Class<?> baseChatMessageListItemView;
	protected Class<?> baseChatItemViewLeft;
	protected Class<?> baseChatItemViewRight;
	public ImDbManager imDbManager;
	public ChatDbManager chatDbManager;

	/**
	 * The constructor creates this as an empty ZxChat; dealChat builds its own local ZxChat and
	 * leaves this field untouched.
	 */
	public ZxChat c;

	protected boolean isCreateChat;

	public Command() {
		c = new ZxChat();
	}

	public abstract boolean isSendByView();

	/*
	 * 判断是否在数据库中生成conversation
	 */
	public boolean isInsertChatListTable(ZxChat chat) {
		// By default this returns true, so every chat creates a conversation row unless a subclass
		// overrides it.
		return true;
	}

	/*
	 * 判断 ZxChat 是否属于该命令
	 */
	public abstract Command isCommand(ZxChat chat);

	/**
	 * 处理服务端下发的 ZxChat
	 */
	public abstract ZxChat getChatFromService(ZxChat chat);

	/**
	 * 从传进来的界面的对象获取转化后的ZxChat
	 */
	public abstract ZxChat getChatFromSend(ZxChat chat,HashMap<String, String> mapMsg,String houseid);

	/**
	 * 获取Activity带回来的命令
	 */
	public ZxChat getChatTransmit(ZxChat chat,String houseid) {
		return null;
	}

	/**
	 * 根据发送参数构造 ZxChat
	 */
	public ZxChat dealChat(ZxChat chat, HashMap<String, String> hashMap) {
		// Copies each map entry onto the ZxChat field with the same declared name. Keys with no
		// such field, or whose field cannot take a String, throw and are skipped. For example,
		// {message: hi, foo: x} sets message to hi and drops foo.
		ZxChat c = new ZxChat();
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			try {
				Field field = ZxChat.class.getDeclaredField(entry.getKey());
				field.setAccessible(true);
				field.set(c, entry.getValue());
			} catch (Exception e) {
				// 忽略 ZxChat 中不存在的字段
			}
		}
		// The fixed assignments below run after the copy, so they replace any map value for the
		// same fields, such as form, state or messagekey.
		c.form = chat.username;
		c.sendto = chat.tousername;
		c.username = c.form;
		c.tousername = c.sendto;
		c.type = ChatManager.getInstance().getChatInterFacesBySocketAndHttp().imUserType();
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = chat.user_key;
		c.newcount = 0;
		c.isComMsg = 0;
		c.purpose = chat.purpose;
		// A new UUID for each outgoing chat, whatever the map or the source chat held.
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		c.agentname = ChatInit.getNickname();
		c.agentId = ChatInit.getUserInfo().soufunid;
		c.agentcity = ChatInit.getUserInfo().cityname;
		// msgContent copies message, which only the map can have set.
		c.msgContent = c.message;
		c.City = chat.City;
		c.housetitle = chat.housetitle;
		c.houseid = chat.houseid;
		c.mallName = chat.mallName;
		c.mallName = ChatManager.getInstance().getChatInterFaces().getUserInfo().photourl;
		return c;
	}

	public void forGroupChat(ZxChat ch, String house_id) {
		// An empty house id leaves the chat unchanged. Otherwise a command "chat" with house id 88
		// becomes "group_chat", with houseid 88 and an empty sendto; a command already containing
		// "group_" is not prefixed twice.
		if (!ZxChatStringUtils.isNullOrEmpty(house_id)) {
			if (!ch.command.contains("group_")) {
				ch.command = "group_" + ch.command;
			}
			ch.houseid = house_id;
			ch.sendto = "";
		}

	}

	
	/**
	 * Return userkey(add username and tousername together) that can judge what fragment will it show.
	 */
	public abstract String getUserkey(ZxChat chat);
	
	public String getOneCusUserkey(ZxChat chat,String userkey){
		// A tousername with one of the prefixes ml:, wl:, fl: or l: is rewritten to its c: form
		// inside the key. For example, username me and tousername ml:42 give "me_c:42chat_"; any
		// other tousername returns the given userkey unchanged.
		if(chat.tousername.startsWith("ml:") || chat.tousername.startsWith("wl:")
				|| chat.tousername.startsWith("fl:") || chat.tousername.startsWith("l:")){
			String[] split = chat.tousername.split(":");
			if(split[1]!=null){
				 String tousername = "c:"+split[1];
				 userkey=chat.username+"_"+tousername+"chat_";
			}
		}
		return userkey;
	}
	
	public abstract boolean isInsert();

	/*
	 * 判断是否为组聊命令
	 */
	public abstract boolean isGroupCommand(String command);

	/**
	 * @param context
	 * @param chat ZxChat
	 */
	public abstract void jumpChatListActivityItem(Context context,
			ZxChat chat);	

	/**
	 * Return the item class for use in ChatActivity
	 */
	public abstract Class getChatActivityItem(ZxChat chat);

	/**
	 * Return Holder for use in ActivityList
	 */
	public abstract Class getListActivityItem();

	/**
	 * Return Holder for use in ChatMessageListActivity
	 */
	public abstract Class getchatMessageListActivityItem();

	/**
	 * 保存 imDbManager,chatDbManager,mContext，
	 * 需要进入聊天界面且发送者不是自己时，将发送者作为临时客户存入联系人表
	 */
	public void initServiceChat(ZxChat chat, ImDbManager imDbManager,
			ChatDbManager chatDbManager, Context mContext) {
		// These are stored before anything else so the notification and group-ignore code can use
		// this context and these managers later.
		this.mContext = mContext;
		this.imDbManager = imDbManager;
		this.chatDbManager = chatDbManager;
		if (Tools.isToChatActivity(chat, imDbManager)) {
			// Chats sent by the current user never create a contact.
			if (!chat.form.equals(ChatInit.getImusername())) {

				ImContact im = imDbManager.getAllContact(chat.form);
				ImContact imContact;
				// The display name comes from the stored contact's nickname, otherwise from the
				// chat's agentname, otherwise from the sender id itself.
				if (im != null
						&& !ZxChatStringUtils.isNullOrEmpty(im.nickname)) {
					imContact = new ImContact(chat.form, im.nickname, "", "0",
							"", "", "", "", "", "", "1", "临时客户", "");
				} else {
					if (!ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
						imContact = new ImContact(chat.form, chat.agentname,
								"", "0", "", "", "", "", "", "", "1", "临时客户",
								"");
					} else {
						imContact = new ImContact(chat.form, chat.form, "", "0",
								"", "", "", "", "", "", "1", "临时客户", "");
					}
				}
				// Senders whose id starts with the host's IM user type prefix get isdelete "0".
				if (chat.form.startsWith(ChatManager.getInstance()
						.getChatInterFacesBySocketAndHttp().imUserTypePref())) {
					imContact.isdelete = "0";
				}
				imDbManager.insertContact(imContact);
			}

		}
	}

	public abstract void createChat(HashMap<String, String> hashMapChat);

	public abstract void afterChatActivityGridViewOnActivityResult(
			Context context, ZxChat chat, int requestCode, Intent data);

	public abstract void beforeChatActivityGridViewOnActivityResult(
			Context context, ZxChat chat, int requestCode);

	public abstract Class getChatActivityGridViewItem(int i);

	/**
	 * 列表
	 * 
	 * @return
	 */
	public List<ZxChat> getStructureDataList() {
		return null;
	}

	/*
	 * notification
	 */

	public abstract Intent getNotificationIntent(ZxChat chat);
	public abstract String getNotificationContent(ZxChat chat);

	public final void notifyCommand(ZxChat chat) {
		try {
			// The host decides first. With no intent, or when preChatNotify returns true, nothing
			// is shown, and any exception is printed and swallowed.
			boolean show = ChatManager.getInstance()
					.getChatInterFacesByCommand()
					.isShouldShowNotification(chat);
			if (show) {
				Intent intent = getNotificationIntent(chat);
				if (intent != null) {
					boolean stop = preChatNotify(chat, intent);
					if (stop)
						return;
					// This runs after preChatNotify set chat.message as the text, so the content
					// from getNotificationContent replaces it in the built notification.
					String messageContent = getNotificationContent(chat);
					Notification notification = notificationUtils
							.setMessage(messageContent).build();
					NotificationUtils.getNotifiManager().notify(
							NotificationUtils.resetAndGetI(chat), notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final boolean preChatNotify(ZxChat chat, Intent intent) {
		// The result starts as "stop" and becomes false only when the chat is not in an ignored
		// group and notificationUtils.notice() allows the notification.
		boolean changeChatMessage = true;

		// Falls back to the host application context when initServiceChat has not run.
		if (mContext == null) {
			mContext = ChatManager.getInstance()
					.getChatInterFaces().getApplication();
		}

		if (!isGroupIgnore(chat)) {
			String name = chat.agentname;
			// The title falls back from agentname to the sender id, then to the app name.
			if (ZxChatStringUtils.isNullOrEmpty(chat.agentname)) {
				name = chat.form;
				if (ZxChatStringUtils.isNullOrEmpty(name)) {
					name = ChatManager.getInstance()
							.getChatInterFaces().getAppName();
				}
			}
			if (notificationUtils == null) {
				notificationUtils = new NotificationUtils(mContext);
			}
			notificationUtils.setName(name);
			if (notificationUtils.notice()) {
				// resetAndGetI(chat) supplies the PendingIntent request code here and the
				// notification id in notifyCommand. FLAG_UPDATE_CURRENT refreshes the extras of an
				// existing PendingIntent with the same request code.
				int i = NotificationUtils.resetAndGetI(chat);
				PendingIntent chatPending = PendingIntent.getActivity(mContext,
						i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notificationUtils.setMessage(chat.message);
				notificationUtils.setChatPending(chatPending);

				changeChatMessage = false;
			}
		}
		return changeChatMessage;

	}

	/**
	 * 是否设置忽略该群的消息
	 * 
	 * @param chat
	 * @return
	 */
	protected boolean isGroupIgnore(ZxChat chat) {
		boolean isGroupIgnore = false;
		String isIgnore = null;
		// Only chats with a houseid are checked, in the per-user preferences file
		// "<imusername>_msgignore" keyed by houseid. A missing entry defaults to "1", and only a
		// stored "0" marks the group as ignored; without a context the result is false.
		if (!ZxChatStringUtils.isNullOrEmpty(chat.houseid)) {
			if(mContext!=null){
				SharedPreferences preferences = mContext
						.getSharedPreferences(ChatInit.getImusername()
								+ "_msgignore", Context.MODE_PRIVATE);
				isIgnore = preferences.getString(chat.houseid, "1");
			}
		}
		if (!ZxChatStringUtils.isNullOrEmpty(isIgnore) && "0".equals(isIgnore)) {
			isGroupIgnore = true;
		}

		return isGroupIgnore;
	}

	public static ComponentName getForemostActivity() {
		ActivityManager am = (ActivityManager) ChatManager.getInstance().getChatInterFaces().getApplication()
				.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the first task is used. An empty result returns an empty
		// ComponentName, which matches neither of the foreground checks below.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2);
		if (taskList == null || taskList.isEmpty())
			return new ComponentName("", "");
		ActivityManager.RunningTaskInfo task = taskList.get(0);
		return task.topActivity;
	}

	public static boolean pdAppActivityForemost(ComponentName com) {
		boolean isPush = false;
		String[] appActivityPackage = ChatManager.getInstance().getActivityStyle()
				.getAppActivityPackage();
		// Returns true only when the front activity is in this app's own package and that package
		// starts with one of the host's prefixes; a null prefix array gives false.
		if (appActivityPackage != null) {
			for (String string : appActivityPackage) {
				if (ChatManager.getInstance().getChatInterFaces().getApplication().getPackageName()
						.equals(com.getPackageName())
						&& com.getPackageName().startsWith(string)) {
					isPush = true;
					break;
				}
			}
		}
		return isPush;
	}

	public static boolean pdSdkActivityForemost(ComponentName com) {
		// Recognises the chat module's own screens: this app's package, with a class name that
		// contains com.calderel.zxchat.activity.
		return ChatManager.getInstance().getChatInterFaces().getApplication().getPackageName()
				.equals(com.getPackageName())
				&& com.getClassName()
						.contains("com.calderel.zxchat.activity");
	}

	public boolean isNotify() {
		boolean isPush = true;
		ComponentName com = getForemostActivity();
		// A notification is shown unless an activity of this app or of the chat module is in
		// front; for example, a chat screen in front means no notification.
		isPush = !(pdAppActivityForemost(com) || pdSdkActivityForemost(com));

		if (!isPush) {
			KeyguardManager mKeyguardManager = (KeyguardManager) ChatManager
					.getInstance().getChatInterFaces().getApplication()
					.getSystemService(Context.KEYGUARD_SERVICE);
			// A locked screen turns notifications back on even when the app is in front.
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				isPush = true;
			}
		}
		return isPush;
	}

	public void showDialog(final Context mContext, final ZxChat chat,
			final ViewCallBack viewCallBack) {
		// The index of the chosen item goes to deleteItem: 0 views, 1 deletes.
		String[] items = new String[] { "查看", "删除" };
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteItem(mContext, chat, which, viewCallBack);
						dialog.dismiss();
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	public static void deleteItem(Context mContext, ZxChat chat, int which,
			ViewCallBack viewCallBack) {

		// Item 0 only calls back with 0. Item 1 deletes the conversation by user_key and then
		// calls back with 1; if the delete throws, the exception is swallowed and no callback
		// happens. Other indices do nothing.
		switch (which) {
		case 0:
			viewCallBack.viewCallBack(0);
			break;
		case 1:
			try {
				new ChatDbManager(mContext).deleteListChat(chat.user_key);
				viewCallBack.viewCallBack(1);
			} catch (Exception e) {
			}

			break;
		}
	}
	
}
