/*
 * Process-wide hub for the chat library. It is a lazily created singleton that caches screen size,
 * device id and app version, and holds the service, database, callback and interface objects the
 * host app registers. init must run first because it sets mActivity, which the database manager,
 * callback manager and cache setup use. setChatInterFaces must follow, because setLogin, isLogin
 * and the start/stop methods get the application from it. startChatService sets a persisted login
 * flag and starts two services; stopChatService clears the flag, sends an offline notice in the
 * background and stops them. The running service attaches itself with initChatService, and
 * sendSocketMessage fails with false while none is attached.
 */
package com.calderel.zxchat.comment.manage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.solvivo.chat.comment.R;
import com.calderel.zxchat.activity.ChatAdressBlackListActivity;
import com.calderel.zxchat.activity.ChatAdressTemporaryCustomersActivity;
import com.calderel.zxchat.activity.LockActivity;
import com.calderel.zxchat.activity.QChatListActivity;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.comment.ChatBreak;
import com.calderel.zxchat.comment.ChatConstants;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.SettingNotityManager;
import com.calderel.zxchat.comment.bean.SettingNotityBean;
import com.calderel.zxchat.comment.manage.net.ChatHttp;
import com.calderel.zxchat.comment.manage.net.ChatHttpApi;
import com.calderel.zxchat.entity.ChatMsgHistoryInfo;
import com.calderel.zxchat.entity.RemarksNameInfo;
import com.calderel.zxchat.eventbus.EventBus;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.service.SynchImService;
import com.calderel.zxchat.service.ZXChat_ChatService;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatinterfaces.external.ChatInterFaces;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByCommand;
import com.calderel.zxchatinterfaces.external.ChatInterFacesBySocketAndHttp;
import com.calderel.zxchatinterfaces.external.ChatInterFacesByView;
import com.calderel.zxchatinterfaces.external.ChatInterfacesByActivityStyle;
import com.calderel.zxchatinterfaces.observable.ChatSendCallBackManager;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandZChat;
import com.calderel.zxchatz.command.CommandZMiddle;
import com.calderel.zxchatz.command.CommandZVideo;
import com.calderel.zxchatz.command.CommandZVoice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solvivo.zcb.jni.ProService;

public class ChatManager implements ChatConstants{
	/**
	 * Created on the first getInstance call.
	 */
	public static ChatManager instance;
	/**
	 * screenWidth and screenHeight are filled once by init from the default display, in pixels at
	 * that moment.
	 */
	public static float screenWidth, screenHeight, density;
	public static String imei, version = "";

	/**
	 * Creates the instance on first call; later calls return the same object.
	 */
	public static ChatManager getInstance() {
		if (instance == null)
			instance = new ChatManager();
		return instance;
	}

	/**
	 * The Context given to init, reused to build ChatDbManager and ChatSendCallBackManager.
	 */
	public Context mActivity;
	/**
	 * Set by initChatService and cleared by deleteChatService; all access goes through
	 * synchronized methods.
	 */
	private ZXChat_ChatService chatService;
	private LockActivity lockActivity;
	public ChatInterFaces chatInterFaces;// 接口类
	public ChatDbManager chatDbManager;

	public ChatSendCallBackManager chatSendCallBackManager;
	private ChatInterFacesByView chatInterFacesByView;
	private ChatInterFacesBySocketAndHttp chatInterFacesBySocketAndHttp;
	private ChatInterFacesByCommand chatInterFacesByCommand;
	private ChatInterfacesByActivityStyle chatInterfacesByActivityStyle;
	/**
	 * Rebuilt by CreateInterFaces: the four built-in commands followed by the caller's list.
	 */
	public List<Command> commandList = new ArrayList<Command>();// 上层用与初始化的command接口类
	public ChatBreak chatBreak;
	private EventBus eBus;
	/**
	 * Both comma-separated command-name strings are passed to every EventBus this class builds, in
	 * init and in geteBus.
	 */
	String one = "deletebuddy,deleteteam,message,img,video,voice,setGroupFlag";
	String two = "creategroup,invitegroup,modifygroup,groupinfo,groupuserlist,grouplist,addbuddy,getbuddy,getonlinestate,addteam,deletegroup,batchInviteCreate,batchInvite,getgrouplist,getgroupinfo,getgroupuserlist,exitgroup,kick,movetoteam,chat_history,getbuddyV2";
	private ChatMessageManager myChatMsgManager;
	
	private List<HashMap<String, Object>> addressListHeaderItem = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Steps run in order: start the guard process, set up toasts, cache screen size, IMEI and
	 * version, create the small-image cache folder, then build the EventBus.
	 */
	public void init(Context mActivity) {
		//开启守护程序
		startPreService(mActivity);
		
		ZxChatUtils.toastMgr.builder.init(mActivity);// init吐丝工具类
		this.mActivity = mActivity;
		WindowManager wm = (WindowManager) this.mActivity.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		try {
			// If the package lookup fails, version keeps its empty default.
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String path = ChatFileCacheManager.getInstance().getSmallImgPath();
		File f=new File(path);
		// mkdirs also creates any missing parent folders of the cache path.
		if(!f.exists()){
			f.mkdirs();
		}
		
		eBus = new EventBus(one, two);
	}

	
	/**
	 * Each call starts a new thread that asks ProService to start the component named by the
	 * package plus the pre-service class, with a root path from ZxChatUtils; synchronized covers
	 * only creating the thread, not the start itself.
	 */
	public synchronized void startPreService(final Context context){
		Log.e("ZxChatLogInfo", "初始化的时候开启守护进程");
		Thread preThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ProService.getInstance().startProService(context.getPackageName()+"/com.calderel.zxchat.service.ZXPreChat_ChatService", ZxChatUtils.createJniRootPath(context));
			}
		});
		preThread.start();
	}
	public synchronized void setLogin(boolean bol) {
		// The flag lives in a private preferences file under the key isLogin; chatInterFaces must
		// already be set.
		SharedPreferences  user_data = getChatInterFaces().getApplication().getSharedPreferences("IMUSERNAME_USER_LOGIN_STATE", Context.MODE_PRIVATE);  
		SharedPreferences.Editor e = user_data.edit();  
		e.putBoolean("isLogin", bol);  
		// commit writes synchronously, so the flag is stored before the method returns.
		e.commit();// 提交修改
	}
	
	public synchronized boolean isLogin() {
		SharedPreferences user_data = getChatInterFaces().getApplication().getSharedPreferences("IMUSERNAME_USER_LOGIN_STATE", Context.MODE_PRIVATE);  
		// Returns false when the flag has never been written.
		return user_data.getBoolean("isLogin", false);
	}
	
	
	/**
	 * Writes the login flag before starting the chat service and the sync service through the
	 * application context.
	 */
	public synchronized void startChatService(Context context) {
		Log.e("ZxChatLogInfo", "客户端启动服务");
		setLogin(true);
		chatInterFaces.getApplication().startService(new Intent(context, ZXChat_ChatService.class));
		chatInterFaces.getApplication().startService(new Intent(context, SynchImService.class));
	}

	public synchronized void stopChatService(Context context) {
		Log.e("ZxChatLogInfo", "客户端断开服务");
		setLogin(false);
		 // The offline notice for the current username runs in the background, and the services
		 // are stopped without waiting for it.
		 new OfflineAsyncTask().execute(ChatInit.getImusername());
		chatInterFaces.getApplication().stopService(new Intent(context, ZXChat_ChatService.class));
		chatInterFaces.getApplication().stopService(new Intent(context, SynchImService.class));
	}

	public synchronized ZXChat_ChatService getChatService() {
		return chatService;
	}
	
	public synchronized void initChatService(ZXChat_ChatService chatService) {
		this.chatService = chatService;
	}
	
	public synchronized LockActivity getLockActivity() {
		return lockActivity;
	}
	
	public synchronized void initLockActivity(LockActivity lockActivity) {
		this.lockActivity = lockActivity;
	}

	public synchronized void deleteChatService(ZXChat_ChatService chatService) {
		// Clears only when the caller is the registered service, so an older service shutting down
		// after a newer one attached does not detach the newer one.
		if (this.chatService == chatService) {
			this.chatService = null;
		}
	}

	/** 通过socket发送消息,socket断开时返回false */
	public synchronized boolean sendSocketMessage(String data) {
			ZxChatUtilsLog.log("ZxChatLogInfo","ChatManager__准备发送消息");
			// Both the service and its client must be present; otherwise the drop is logged and
			// false is returned.
			if (chatService != null && chatService.client != null) {
				// Returns whatever the client's send reports.
				return chatService.client.send(data);
			} else {
				ZxChatUtilsLog.log("ZxChatLogInfo","ChatManager__socket为断开状态，消息发送失败");
			}
		return false;
	}
	
	
	/**
	 * Serialises the map to JSON with Tools.getJsonForMap, then takes the synchronized string
	 * overload.
	 */
	public boolean sendSocketMessage(HashMap<String, String>maps) {
		return sendSocketMessage(Tools.getJsonForMap(maps));
	}
	
	public void setChatInterFaces(ChatInterFaces chatInterFaces) {
		this.chatInterFaces = chatInterFaces;
		// Builds a fresh ChatDbManager from mActivity, which init sets, replacing any earlier one.
		chatDbManager = new ChatDbManager(mActivity);
	}

	public ChatInterFaces getChatInterFaces() {
		return chatInterFaces;
	}

	public ChatDbManager getChatDbManager() {
		// Creates the database manager on first use if setChatInterFaces has not already done so.
		return chatDbManager != null ? chatDbManager : (chatDbManager = new ChatDbManager(mActivity));
	}

	public void setActivityStyle(ChatInterfacesByActivityStyle chatInterfacesByActivityStyle) {
		this.chatInterfacesByActivityStyle = chatInterfacesByActivityStyle;
	}

	public ChatInterfacesByActivityStyle getActivityStyle() {
		return chatInterfacesByActivityStyle;
	}

	public void setChatInterFacesByView(ChatInterFacesByView chatInterFacesByView) {
		this.chatInterFacesByView = chatInterFacesByView;
	}

	public ChatInterFacesByView getChatInterFacesByView() {
		return chatInterFacesByView;
	}

	public void setChatInterFacesBySocketAndHttp(ChatInterFacesBySocketAndHttp chatInterFacesBySocketAndHttp) {
		this.chatInterFacesBySocketAndHttp = chatInterFacesBySocketAndHttp;
	}

	public ChatInterFacesBySocketAndHttp getChatInterFacesBySocketAndHttp() {
		return chatInterFacesBySocketAndHttp;
	}

	public void setChatInterFacesByCommand(ChatInterFacesByCommand chatInterFacesByCommand) {
		this.chatInterFacesByCommand = chatInterFacesByCommand;
	}

	public ChatInterFacesByCommand getChatInterFacesByCommand() {
		return chatInterFacesByCommand;
	}

	public ChatSendCallBackManager getChatSendCallBackManager() {
		if (chatSendCallBackManager == null) {
			// Created on first use with the Context from init.
			chatSendCallBackManager = new ChatSendCallBackManager(mActivity);
		}
		return chatSendCallBackManager;
	}

	public ChatBreak getChatBreak() {
		if (chatBreak == null) {
			chatBreak = new ChatBreak();
		}
		return chatBreak;
	}

	public void CreateInterFaces(List<Command> list) {
		// The built-in commands always come first, followed by the caller's list. Any
		// earlier contents are discarded.
		commandList.clear();
		commandList.add(new CommandZMiddle());
		commandList.add(new CommandZChat());
		commandList.add(new CommandZVoice());
		commandList.add(new CommandZVideo());
		// A null list makes addAll throw NullPointerException after the four built-ins are already
		// added.
		commandList.addAll(list);
	}

	public EventBus geteBus() {
		// Covers calls made before init, which would otherwise have left eBus null.
		if (eBus == null) {
			eBus = new EventBus(one, two);
		}
		return eBus;
	}

	
	public ChatMessageManager getChatMsgManager(){
		if(myChatMsgManager == null){
			myChatMsgManager = new ChatMessageManager();
		}
		return myChatMsgManager;
	}
	
	/**
	 * Sends the username, the fixed os value android and the cached IMEI to the disconnect
	 * endpoint; with no onPostExecute, the result is thrown away and failures only print a stack
	 * trace.
	 */
	private class OfflineAsyncTask extends AsyncTask<String, Void, ChatMsgHistoryInfo> {
		@Override
		protected ChatMsgHistoryInfo doInBackground(String... params) {
			HashMap<String, String> addMaps = new HashMap<String, String>();
			addMaps.put("username", params[0]);
			addMaps.put("os", "android");
			addMaps.put("imei", imei);
			try {
				return offline(addMaps, "/HttpDisconnect");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	/**
	 * Performs a GET through ChatHttp and parses the JSON reply with Gson; any network or parse
	 * exception is printed and null is returned.
	 */
	public static ChatMsgHistoryInfo offline(Map<String, String> params, String url) {
		ChatMsgHistoryInfo msgHistoryInfo = null;
		try {
			String json = ChatHttp.doGet(params, url);
			Gson gson = new Gson();
			msgHistoryInfo = gson.fromJson(json, ChatMsgHistoryInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgHistoryInfo;

	}
	
	
	
	
	/**
	 * 修改好友的备注等信息
	 */
	public RemarksNameInfo setRemarkName(String friendname, String remarkname) {
		Map<String, String> infos = new HashMap<String, String>();
		String sign;
		infos.put("command", "setRemark");
		infos.put("friend", friendname);
		if (!ZxChatStringUtils.isNullOrEmpty(remarkname)) {
			infos.put("remark", remarkname);
			// The signed text joins command, friend and remark with no separators, then the public
			// key and a fixed key string; for friend bob and remark B it starts
			// command=setRemarkfriend=bobremark=B.
			String str = "command=setRemarkfriend=" + friendname + "remark=" + remarkname+ ChatInit.publickey + "YOUR_SIGN_KEY";
			sign = ZxChatStringUtils.getMD5Str(str);
		} else {
			// An empty remark is sent as the literal NULL, but the signed text leaves the remark
			// part empty.
			infos.put("remark", "NULL");
			String str = "command=setRemarkfriend=" + friendname + "remark=" + ChatInit.publickey + "YOUR_SIGN_KEY";
			sign = ZxChatStringUtils.getMD5Str(str);
		}
		infos.put("sign", sign);
		// im_username is added after signing, so it is not part of the MD5 input.
		infos.put("im_username", ChatInit.getImusername());
		
		return ChatHttpApi.getRemarksUpdateInfo(infos);
	}

	/**
	 * 判断该消息是否为失败状态
	 */
	public synchronized boolean isFail(String messageKey) {
			// Reads the field directly rather than calling getChatDbManager, so the database
			// manager must already exist.
			return chatDbManager.isFail(messageKey);
	}

	/**
	 * 获取通讯录第一个list
	 */
	public List<HashMap<String, Object>> getAddressListHeaderItem() {
		// Built once, when the list is empty: group chats, recent contacts and blacklist, each
		// with a title, a drawable id and the activity class to open.
		if (addressListHeaderItem == null || addressListHeaderItem.size() == 0) {
			HashMap<String, Object> groupHashMap =  new HashMap<String, Object>();
			groupHashMap.put("title", "群聊");
			groupHashMap.put("icon", R.drawable.zxchat_group_allchat);
			groupHashMap.put("jumpActivity", QChatListActivity.class);
			addressListHeaderItem.add(groupHashMap);
			
			HashMap<String, Object> temporaryHashMap =  new HashMap<String, Object>();
			temporaryHashMap.put("title", "最近联系人");
			temporaryHashMap.put("icon", R.drawable.zxchat_lscustomer);
			temporaryHashMap.put("jumpActivity", ChatAdressTemporaryCustomersActivity.class);
			addressListHeaderItem.add(temporaryHashMap);

			HashMap<String, Object> blackcommunityhash =  new HashMap<String, Object>();
			blackcommunityhash.put("title", "黑名单");
			blackcommunityhash.put("icon", R.drawable.zxchat_blacklist);
			blackcommunityhash.put("jumpActivity", ChatAdressBlackListActivity.class);
			addressListHeaderItem.add(blackcommunityhash);
		}
		return addressListHeaderItem;
	}

	public void setAddressListHeaderItem(List<HashMap<String, Object>> addressListHeaderItem) {
		// Clearing first makes the getter refill the three default entries, and the caller's items
		// go after them; passing two items leaves five entries.
		this.addressListHeaderItem.clear();
		this.addressListHeaderItem = getAddressListHeaderItem();
		this.addressListHeaderItem.addAll(addressListHeaderItem);
	}
	
	
	/**
	 * 获取用户设置的消息提醒类
	 */
	public SettingNotityBean getSettingNotityManager(){
		// Returns whatever the SettingNotityManager singleton currently holds.
		return SettingNotityManager.getInstance().getSettingNotityManager();
	}
	/**
	 * 设置用户设置的消息提醒类
	 */
	public void setSettingNotityManager(SettingNotityBean mSetNotityManager) {
		// Hands the new settings to the SettingNotityManager singleton.
		SettingNotityManager.getInstance().setSettingNotityManager(mSetNotityManager);
	}
	
}
