/*
 * Shows the local contact list, sorted by the pinyin of nickname plus name, so the user can pick a
 * recipient for a message whose fields arrive as a string map in the intent extra "map". onCreate
 * loads the contacts on a worker thread, which posts MESSAGE_OK to myHandler. The handler then
 * calls initializeData on the main thread to read the map and bind the adapter. Tapping a contact
 * opens a confirm dialog; confirming copies the map onto a ZxChat by reflection, stores it through
 * ChatDbManager and opens ChatActivity. The header rows pass the same map on to the group,
 * temporary-customer and blacklist pickers.
 */
package com.calderel.zxchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.MyFriendAdapter;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.entity.ImContact;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.MM_FriendList_SideBar_V2;
import com.calderel.zxchatz.command.CommandControl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectCumstomerActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private ListView elv_haoyou_menu;
	// 顶部header需要的空间
	private LinearLayout ll_groupchat;// 群聊
	private LinearLayout ll_temporary;// 临时客户
	private LinearLayout ll_blacklist;// 黑名单
	private HashMap<String, String> map ;
	private ChatDbManager chatManager;
	/**
	 * getFriendList replaces this list wholesale on the worker thread; item clicks read it with
	 * position - 1 because the header view takes position 0.
	 */
	private List<ImContact> listMyFriend = new ArrayList<ImContact>();
	/**
	 * Holds one upper-case initial, or '#', per contact with a non-empty name, in sorted order,
	 * and is handed to the adapter. Its indices match listMyFriend only when every contact has a
	 * name.
	 */
	private List<Character> pinyin_list = new ArrayList<Character>();
	private MM_FriendList_SideBar_V2 sideBarV2;
	public HashMap<String,ImContact> pairs;
	private TextView midLetterTextView;
	private MyFriendAdapter myFriendAdapter;
	private ImDbManager imDbManager;
	private static final int MESSAGE_OK = 0;
	boolean flag=true;

	public static final int C_SEND_FAIL = 1;
	
	/**
	 * Passed to setSelectionFromTop in initializeData; at their default of 0 the list opens at its
	 * top.
	 */
	private int scrollPos, scrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_chat_customer_list);
		setTitle("选择联系人");
		setLeft("返回");
		setRight1("");
		initView();
		initListener();
		// The database read runs off the main thread, and getFriendList hands control back through
		// myHandler so the adapter is set on the thread that created the handler.
		new Thread(){
			public void run() {
				getFriendList();
			}
			}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		View viewHeader = View.inflate(mContext,
				R.layout.zxchat_chat_customer_list_header, null);
		elv_haoyou_menu = (ListView) findViewById(R.id.elv_haoyou_menu);
		elv_haoyou_menu.addHeaderView(viewHeader);
		ll_groupchat = (LinearLayout) viewHeader.findViewById(R.id.ll_groupchat);// 群聊
		ll_temporary = (LinearLayout) viewHeader.findViewById(R.id.ll_temporary);// 临时客户
		ll_blacklist = (LinearLayout) viewHeader.findViewById(R.id.ll_blacklist);// 黑名单

		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
	}

	@SuppressWarnings("unchecked")
	private void initializeData() {
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
		
		// Requires the launching intent to carry extras with a "map" entry holding a
		// HashMap<String, String>. Until this runs after the background load, map is null, and the
		// header rows and the confirm button depend on it.
		map = (HashMap<String, String>) getIntent().getExtras().get("map");
		
		// getFriendList has already swapped in the sorted list and filled pinyin_list before
		// posting MESSAGE_OK, so the adapter receives both in their final order.
		myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend, pinyin_list);
		
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		// 设置选中项
		elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * Runs on the worker thread. The contacts are copied into a new ArrayList so the sort reorders
	 * this activity's copy and not the list returned by ImDbManager. Then MESSAGE_OK is posted.
	 */
	private void getFriendList() {
		imDbManager=new ImDbManager(mContext);
		List<ImContact> child = imDbManager.getListContact();
		listMyFriend = new ArrayList<ImContact>(child);
		// 获取本地数据库进行排序

		// 对分组里面的好友集合根据名字字母进行排序
		sortGroupItem(listMyFriend);
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		myHandler.sendMessage(msgMessage);
	}

	/**
	 * 排序
	 * 
	 * @param list_member
	 */
	private void sortGroupItem(List<ImContact> list_member) {
		// 好友集合根据名字字母进行排序
		if (null != list_member) {
			
			// The sort key is the pinyin of the nickname followed by the name, upper-cased, so the
			// nickname decides first. For example, nickname "张三" with an empty name gives
			// "ZHANGSAN" and sorts after "AMY". getPinyin runs on both sides of every comparison.
			Collections.sort(list_member, new Comparator<ImContact>() {
				@Override
				public int compare(ImContact lhs, ImContact rhs) {
					String name1 = ZxChatStringUtils
							.deleteMH(lhs.nickname)
							+ ZxChatStringUtils
									.deleteMH(lhs.name);

					String name2 = ZxChatStringUtils
							.deleteMH(rhs.nickname)
							+ ZxChatStringUtils
									.deleteMH(rhs.name);
					return getPinyin(name1).toUpperCase().compareTo(getPinyin(name2).toUpperCase());
				}
			});
		}

		// Each initial comes from the nickname if it is non-empty, otherwise from the name. The
		// first pinyin character is upper-cased, and anything outside A–Z becomes '#'. For
		// example, "王五" gives 'W' and "3号" gives '#'.
		pinyin_list.clear();
		if (null != list_member) {
			for (ImContact member : list_member) {
				if (!ZxChatStringUtils.isNullOrEmpty(member.name)) {
					if(!ZxChatStringUtils.isNullOrEmpty(member.nickname)){
						Character temp = getPinyin(
								ZxChatStringUtils
										.deleteMH(member.nickname)).toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A') {
							temp = '#';
						}
						pinyin_list.add(temp);
					}else{
						Character temp = getPinyin(
								ZxChatStringUtils.deleteMH(member.name)).toUpperCase().charAt(0);
						if (temp > 'Z' || temp < 'A') {
							temp = '#';
						}
						pinyin_list.add(temp);
					}
				}
			}
		}
	}

	private void initListener() {
		ll_groupchat.setOnClickListener(this);
		ll_temporary.setOnClickListener(this);
		ll_blacklist.setOnClickListener(this);
		elv_haoyou_menu.setOnScrollListener(this);
		// 选中项发生的单击动作添加事件监听器
		elv_haoyou_menu
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// Position 0 is the header added in initView, so it is ignored and
							// contact rows are shifted by one.
							if (position < 1) {
								return;
							}
							ImContact imContact = listMyFriend.get(position -1);
							showSendDialog(imContact ,position);

					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	private void showSendDialog(final ImContact imContact,final int position){
		// The dialog is widened to four fifths of the display width, so 1080 px gives 864. The
		// size is applied after show(), and clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard
		// work inside the custom content.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		Button confirmBtn = ((Button)dialogView.findViewById(R.id.dialog_confirm_btn));
		Button cancelBtn = ((Button)dialogView.findViewById(R.id.dialog_cancel_btn));
		TextView sendtoTV = (TextView)dialogView.findViewById(R.id.send_to_user);
		
		sendtoTV.setText(ZxChatStringUtils.deleteMH(imContact.nickname));
		
        final AlertDialog  dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth*4/5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 转发
				final String imgPath = map.get("dataname");
				
				// Forwarding goes ahead only when the map has a non-empty "dataname"; otherwise
				// confirm only closes the dialog.
				if(!ZxChatStringUtils.isNullOrEmpty(imgPath)){
					
					sendTansmitMessage(imContact.imusername);
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every header row starts another picker with the same map in a bundle so the message can
		// be forwarded from there; the temporary and blacklist screens also receive fromWhere
		// "zhuanfa".
		if (v.getId() == R.id.ll_groupchat) {// 群聊
			Intent intent = new Intent(mContext, SelectQChatListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", map);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_temporary) {// 临时客户
			Intent intent = new Intent(mContext,
					ChatAdressTemporaryCustomersActivity.class);
			intent.putExtra("fromWhere", "zhuanfa");
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", map);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == R.id.ll_blacklist) {// 黑名单
			Intent intent = new Intent(mContext,
					ChatAdressBlackListActivity.class);
			intent.putExtra("fromWhere", "zhuanfa");
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", map);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}
	/**
	 * Converts each char to its first toneless pinyin reading, and chars with no reading, such as
	 * Latin letters or digits, are kept as they are. For example, "A李" gives "Ali". The input must
	 * be non-null because toCharArray is called on it.
	 */
	public static String getPinyin(String chinese) {
		StringBuilder sb = new StringBuilder();
		String tempPinyin = null;
		char[] arrChar = chinese.toCharArray();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 不带声调

		for (int i = 0; i < arrChar.length; i++) {
			tempPinyin = getCharacterPinyin(arrChar[i], format);
			if (tempPinyin == null) {
				sb.append(arrChar[i]);
				continue;
			}

			sb.append(tempPinyin);
		}
		return sb.toString();
	}

	/**
	 * For a character with several readings, only the first is used. The method returns null when
	 * the char has no Chinese reading or the format is rejected, which tells getPinyin to keep the
	 * raw char.
	 */
	public static String getCharacterPinyin(char c,
			HanyuPinyinOutputFormat format) {
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c,format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyin == null || pinyin.length == 0) {
			return null;
		}
		return pinyin[0];
	}
	public void sendTansmitMessage(String tousername){
			ZxChat sendChat = new ZxChat();
			// Copies each map key that matches a declared ZxChat field name. If a key has no
			// matching field, or the field cannot hold a String, the exception is swallowed and
			// that entry is skipped.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				try {
					Field field = ZxChat.class.getDeclaredField(entry.getKey());
					field.setAccessible(true);
					field.set(sendChat, entry.getValue());
				} catch (Exception e) {
					
				}
			}
			
			sendChat.sendto = tousername;
	        sendChat.tousername = tousername;
	        // The key is the own IM username, "_", the recipient, then "chat_"; for example, "u1"
	        // and "u2" give "u1_u2chat_".
	        sendChat.user_key = ChatInit.getImusername() + "_" + tousername + "chat_";
			
			// The command handler is chosen from the map. Here getChatTransmit is called with "0",
			// while the group picker passes "1", and its result c is what gets stored and opened.
			ZxChat c = CommandControl.getCommandEntityByCommand(
					ZxChatStringUtils.getChatForMap(map)).getChatTransmit(sendChat, "0");
			
			// 将数据存入数据库并展示在列表上
			chatManager.insertToIM(c, true,true);
			// After the insert, form becomes the recipient and sendto the own username, and
			// ChatActivity receives these as sendtowhere and fromwhere.
			c.form = tousername;
			c.sendto = ChatInit.getImusername();
			
			Intent intent=new Intent();
			intent.setClass(SelectCumstomerActivity.this, ChatActivity.class);
			intent.putExtra("chat", c);
			intent.putExtra("sendtowhere", c.form);
			intent.putExtra("fromwhere", c.sendto);
			startActivity(intent);
	}
	
	/**
	 * Created with the activity on the main thread. MESSAGE_OK finishes loading through
	 * initializeData, and C_SEND_FAIL shows the failure toast.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_OK:
				initializeData();
				break;
			case C_SEND_FAIL:
				ZxChatUtils.showToast(SelectCumstomerActivity.this, "消息发送失败，请稍后重试！");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Errors from the socket send are swallowed. A watcher thread sleeps 10 s, then asks
	 * chatManager whether the messagekey failed; if so, it sets falg to "2" and posts C_SEND_FAIL.
	 * chatManager must already exist, which initializeData ensures.
	 */
	public void sendMessage(final ZxChat c){
		
		// 拼装成需要的格式
		HashMap<String, String> map = assembleChatMap(c);
		
		try {
			ChatManager.getInstance().sendSocketMessage(Tools.getJsonForMap(map));
		} catch (Exception e) {
			// 消息发送失败
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 10秒延时未收到服务器确认消息
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				if(chatManager.isFail(c.messagekey)){
					c.falg="2";
					myHandler.sendEmptyMessage(C_SEND_FAIL);
				}
			}
		}).start();
	}
	
	/**
	 * The five group commands get a shorter key set without business_id, agentId, agentcity or
	 * housetype, and every other command gets the full set. msgContent is added only when it is
	 * non-empty, while other values are put even when null.
	 */
	private HashMap<String, String> assembleChatMap(ZxChat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		// 群聊
		if("group_chat".equals(c.command)
				|| "group_img".equals(c.command)
				|| "group_voice".equals(c.command)
				|| "group_video".equals(c.command)
				|| "batchInvite_ret".equals(c.command)){
			map.put("command", c.command);			// 命令字
			map.put("form", c.form);				// 消息来源
			map.put("sendto", c.sendto);			// 发送至
			map.put("clienttype", c.clienttype);	// 客户端类型
			map.put("message", c.message);			// 消息内容
			map.put("type", c.type);			// 消息类型
			map.put("messagekey", c.messagekey);			// 消息ID
			map.put("agentname", c.agentname);			
			map.put("houseid", c.houseid);			

			if(!ZxChatStringUtils.isNullOrEmpty(c.msgContent)){
				map.put("msgContent", c.msgContent);
			}
			
		} else {
			map.put("command", c.command);			// 命令字
			map.put("form", c.form);				// 消息来源
			map.put("sendto", c.sendto);			// 发送至
			map.put("clienttype", c.clienttype);	// 客户端类型
			map.put("message", c.message);			// 消息内容
			map.put("type", c.type);				// 消息类型
			map.put("business_id", c.business_id);	// 业务ID
			map.put("messagekey", c.messagekey);			// 消息ID
			map.put("agentname", c.agentname);
			map.put("agentId", c.agentId);
			map.put("agentcity", c.agentcity);			
			map.put("housetype", c.housetype);			
			map.put("houseid", c.houseid);			

			if(!ZxChatStringUtils.isNullOrEmpty(c.msgContent)){
				map.put("msgContent", c.msgContent);
			}
		}
		return map;
	}
}
