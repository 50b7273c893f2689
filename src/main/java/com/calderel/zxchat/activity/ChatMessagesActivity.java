/*
 * Pages backwards through the locally saved messages of one conversation. onCreate builds the
 * conversation key from the intent, seeds the cursor list with Long.MAX_VALUE and loads page 0.
 * The two arrow buttons change page and call load, which asks ChatDbManager for the page at that
 * cursor and sets a fresh adapter. Each row is built by reflection from the item class that the
 * message's command supplies. MessageTypes gives each distinct item class its own view type, so
 * recycled rows are reused only for messages of the same kind.
 */
package com.calderel.zxchat.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录：按页（每页 20 条）查看本地保存的一个会话的消息。
 * 单聊传 from、sendto，chat_type 为 chat_single；群聊传 groupid，chat_type 为 chat_group。
 */
public class ChatMessagesActivity extends BaseActivity {

	private ListView chatmessage_lv;
	private TextView chatmessage_time_tv;
	private ImageView chatmessage_turn_prepage_iv, chatmessage_turn_nextpage_iv;
	private TextView tv_nodata;
	private ChatDbManager chatDbManager;
	private String user_key;
	/** 每一页最早一条的 _id，页码为下标；pageStarts.get(i) 为取第 i 页时用的游标 */
	private List<Long> pageStarts = new ArrayList<Long>();
	private int page = 0;
	private List<ZxChat> list = new ArrayList<ZxChat>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_chatmessage);
		setTitle("聊天记录");
		setLeft("返回");
		setRight1("");
		chatmessage_lv = (ListView) findViewById(R.id.chatmessage_lv);
		chatmessage_time_tv = (TextView) findViewById(R.id.chatmessage_time_tv);
		chatmessage_turn_prepage_iv = (ImageView) findViewById(R.id.chatmessage_turn_prepage_iv);
		chatmessage_turn_nextpage_iv = (ImageView) findViewById(R.id.chatmessage_turn_nextpage_iv);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		chatDbManager = new ChatDbManager(this);
		String me = ChatInit.getImusername();
		if ("chat_group".equals(getIntent().getStringExtra("chat_type"))) {
			// For a group, the group id takes the place of the peer. Both key shapes end in
			// "chat_", the same form RecentContactActivity.transmit writes for single chats.
			user_key = me + "_" + getIntent().getStringExtra("groupid") + "chat_";
		} else {
			String from = getIntent().getStringExtra("from");
			String sendto = getIntent().getStringExtra("sendto");
			// The peer is whichever of from and sendto is not the current user, so the key is the
			// same whether the caller passes a sent or a received message.
			String peer = me.equals(from) ? sendto : from;
			user_key = me + "_" + peer + "chat_";
		}
		// The cursor for page 0 is the largest possible id.
		pageStarts.add(Long.MAX_VALUE);
		// 上一页是更早的消息，下一页是更新的消息
		chatmessage_turn_prepage_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a full page moves further back; a short page is treated as the last one.
				if (list.size() == ChatDbManager.PAGE_SIZE) {
					// A cursor is added only the first time a page is left, so moving back and
					// forth reuses the cursors already recorded. Example: on page 0 with 20
					// messages whose first has _id 500, pageStarts becomes [MAX_VALUE, 500], and
					// page 1 loads with cursor 500.
					if (pageStarts.size() == page + 1)
						pageStarts.add(list.get(0)._id);
					page++;
					load();
				}
			}
		});
		chatmessage_turn_nextpage_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page > 0) {
					page--;
					load();
				}
			}
		});
		load();
	}

	private void load() {
		// list is replaced on every load, and the previous-page handler reads it, so it always
		// holds the page on screen.
		list = chatDbManager.getChatList(user_key, pageStarts.get(page));
		tv_nodata.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		chatmessage_lv.setAdapter(new MessageAdapter(this, list));
		if (list.size() > 0)
			chatmessage_time_tv.setText(list.get(0).messagetime);
		else
			chatmessage_time_tv.setText("");
		// The enabled states use the same tests as the click handlers, so a disabled arrow matches
		// a click that would do nothing.
		chatmessage_turn_prepage_iv.setEnabled(list.size() == ChatDbManager.PAGE_SIZE);
		chatmessage_turn_nextpage_iv.setEnabled(page > 0);
	}

	private class MessageAdapter extends BaseListAdapter<ZxChat> {

		MessageAdapter(Context context, List<ZxChat> values) {
			super(context, values);
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs this count to cover every value getItemViewType returns. count()
			// includes the extra slot that indexOf gives to messages without an item class.
			return Math.max(1, MessageTypes.count());
		}

		@Override
		public int getItemViewType(int position) {
			// The type list is rebuilt from the command list on each call, so indexes stay in step
			// with count().
			return MessageTypes.indexOf(mValues.get(position));
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ZxChat chat = mValues.get(position);
			if (convertView == null) {
				// A new row is built only when nothing is recycled. Because view types separate
				// the item classes, a recycled view already has the right class.
				try {
					Command command = CommandControl.getCommandEntityByCommand(chat);
					Constructor<?> c = command.getchatMessageListActivityItem().getConstructor(Context.class);
					// The item class must have a public Context constructor and extend
					// BaseChatMessageItemView. Any failure, including a null command or item
					// class, goes to the catch.
					BaseChatMessageItemView view = (BaseChatMessageItemView) c.newInstance(mContext);
					view.initView();
					convertView = view;
				} catch (Exception e) {
					// 没有聊天记录条目的消息（如系统提示）只显示文字
					TextView tv = new TextView(mContext);
					tv.setPadding(20, 10, 20, 10);
					tv.setText(ZxChatStringUtils.isNullOrEmpty(chat.message) ? "" : chat.message);
					// The fallback text view is returned at once, with its text already set.
					return tv;
				}
			}
			// A recycled plain text row belongs to a message without an item class, so only its
			// text is refreshed.
			if (convertView instanceof BaseChatMessageItemView)
				((BaseChatMessageItemView) convertView).initData(chat, position, mValues);
			else if (convertView instanceof TextView)
				((TextView) convertView).setText(ZxChatStringUtils.isNullOrEmpty(chat.message) ? "" : chat.message);
			return convertView;
		}
	}

	/**
	 * 聊天记录条目类型：各命令的聊天记录条目类，没有条目类的消息为最后一种
	 */
	private static class MessageTypes {
		/**
		 * Built fresh from ChatManager's command list on each call. The order of first appearance
		 * fixes the indexes, and repeated classes are skipped, so commands that share an item
		 * class share a view type.
		 */
		static List<Class<?>> types() {
			List<Class<?>> types = new ArrayList<Class<?>>();
			for (Command command : ChatManager.getInstance().commandList) {
				Class<?> item = command.getchatMessageListActivityItem();
				if (item != null && !types.contains(item))
					types.add(item);
			}
			return types;
		}

		static int count() {
			return types().size() + 1;
		}

		static int indexOf(ZxChat chat) {
			List<Class<?>> types = types();
			Command command = CommandControl.getCommandEntityByCommand(chat);
			int index = command == null ? -1 : types.indexOf(command.getchatMessageListActivityItem());
			// Example: with item classes [A, B], a message whose command uses B gets 1. A message
			// with no command, or with an unlisted class, gets 2, the extra slot that count()
			// adds.
			return index == -1 ? types.size() : index;
		}
	}
}
