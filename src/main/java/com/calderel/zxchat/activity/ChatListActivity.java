/*
 * Shows a paged list of chat conversations read from ChatDbManager, with entries supplied by the
 * registered Commands placed ahead of the stored chats. onCreate builds the views, wires the
 * adapter and listeners, and subscribes an Observer to the chat message manager so that each
 * notification reloads from page 0; onDestroy removes that Observer. setChatList does all the
 * loading: it reads page PAGE_INDEX, replaces or appends to the shared list, advances PAGE_INDEX,
 * then rebuilds the adapter and restores the scroll position recorded by the scroll listener. Row
 * views are built by reflection from the Command resolved for each chat, and clicks are handed to
 * that Command.
 */
package com.calderel.zxchat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.adapter.BaseListAdapter;
import com.calderel.zxchat.chatmanager.tools.ZxChat;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.interfaces.ViewCallBack;
import com.calderel.zxchat.manager.ChatDbManager;
import com.calderel.zxchat.manager.ImDbManager;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatListActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; it holds the next page to read, is reset to 0 by
	 * refresh1 and is advanced only after a non-empty read.
	 */
	public static Integer PAGE_INDEX = 0;
	ChatListAdapter adapter;
	ArrayList<ZxChat> list = new ArrayList<ZxChat>();

	/**
	 * Position and pixel offset of the first visible row, recorded while scrolling and reapplied
	 * after setChatList swaps in a new adapter, so loading a page does not jump to the top.
	 */
	private int first;
	private int scrollY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_chat_list);
		// Order matters: initData uses lv and loadmoreView from initViews, and registerListeners
		// needs btn_detail found in initData.
		initViews();
		initData();
		registerListeners();
		chatMsgObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				refresh();
			}
		};
		ChatManager.getInstance().getChatMsgManager().addObserver(chatMsgObserver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (chatManager == null) {
			chatManager = new ChatDbManager(mContext);
		}
	}

	private void initData() {
		chatDbManager = new ChatDbManager(this);
		imDbManager = new ImDbManager(mContext);
		error_view = findViewById(R.id.error_view);
		error_view.setVisibility(View.GONE);
		btn_detail = (Button) error_view.findViewById(R.id.btn_detail);
		// The footer is added after all rows with no header, so click positions index list
		// directly.
		lv.addFooterView(loadmoreView, null, false);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongListener);
		adapter = new ChatListAdapter(mContext, list);
		// The adapter is also the scroll listener that loads the next page once scrolling stops at
		// the end.
		lv.setOnScrollListener(adapter);
		lv.setAdapter(adapter);
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.lv);
		loadmoreView = getLayoutInflater().inflate(R.layout.zxchat_zf_more, null);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) loadmoreView.findViewById(R.id.pb_loading);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	protected void registerListeners() {
		btn_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, NetErrorActivity.class);
				startActivity(intent);
			}
		});
		tv_nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh1();
			}
		});
		loadmoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChatList();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
		flag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			flag = true;
		} catch (RuntimeException e) {

		}
	}

	/**
	 * Set by onPause and cleared by onRestart, so a return after the activity was stopped forces a
	 * full reload in onResume.
	 */
	private boolean flag = true;

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate, flag is true but list is empty, so refresh1 loads
		// page 0; otherwise the current rows are only redrawn.
		if (adapter != null && list.size() > 0 && flag) {
			adapter.notifyDataSetChanged();
		} else {
			refresh1();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void refresh() {
		refresh1();
	}

	/**
	 * Shows the network error banner when disconnected and hides it otherwise.
	 */
	public void refresh(boolean isConnect) {
		if (isConnect) {
			error_view.setVisibility(View.GONE);
		} else {
			error_view.setVisibility(View.VISIBLE);
		}
	}

	public void refresh1() {
		PAGE_INDEX = 0;
		setChatList();
	}

	public void setChatList() {
		// The footer shows its loading state while the page is read.
		pb_loading.setVisibility(View.VISIBLE);
		tv_loadmore.setText("正在加载...");
		loadmoreView.setVisibility(View.VISIBLE);
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// The progress dialog is attached to the parent activity; the read below runs
		// synchronously on this thread, so the dialog is shown and dismissed around it.
		if (!getParent().isFinishing()) {
			dialog = ZxChatUtils.showProcessDialog(getParent());
		}
		tv_nodata.setVisibility(View.GONE);
		List<ZxChat> list_temp = new ArrayList<ZxChat>();
		ChatDbManager chatDbManager = new ChatDbManager(mContext);
		// A null result is treated as a failed read, and an empty one as no more rows.
		list_temp = chatDbManager.getAllList(PAGE_INDEX);
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		lv.setVisibility(View.VISIBLE);
		if (list_temp != null) {
			if (list_temp.size() == 0) {
				loadmoreView.setVisibility(View.GONE);
				// Even with no stored chats, page 0 still shows Command-supplied entries; the
				// no-data text appears only if those are empty too.
				if (PAGE_INDEX == 0) {
					list.clear();
					getExtraData();
					adapter.update(list);
					if (list.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						tv_nodata.setText("您暂时没有消息");
						lv.setVisibility(View.GONE);
					}
				} else {
					pb_loading.setVisibility(View.GONE);
					tv_loadmore.setText("点击加载");
				}
			} else {
				// A page shorter than PAGE_SIZE is the last one, and hiding the footer also stops
				// the scroll listener from asking for more.
				if (list_temp.size() < ChatDbManager.PAGE_SIZE) {
					loadmoreView.setVisibility(View.GONE);
				}
				if (PAGE_INDEX == 0) {
					if (list != null) {
						list.clear();
						// The Command entries go in first, so the stored chats come after them.
						getExtraData();
						list.addAll(list_temp);
					} else {
						list = new ArrayList<ZxChat>(list_temp);
					}
				} else {
					list.addAll(list_temp);
				}
				pb_loading.setVisibility(View.GONE);
				tv_loadmore.setText("点击加载");
				// Advanced only here, so a retry after an empty page reads the same index again.
				PAGE_INDEX++;
			}
			adapter = new ChatListAdapter(mContext, list);
			lv.setAdapter(adapter);
			lv.setSelectionFromTop(first, scrollY);
		} else {
			loadmoreView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("加载失败...点击屏幕重新加载");
		}
	}

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ZxChat chat = list.get(position);
			try {
				String myid = ChatInit.getImusername();
				String sendname = chat.form;
				// Null-safe comparison: if the current user sent the chat, the conversation is
				// named by its recipient. The mark-read method is invoked statically by
				// reflection.
				if (sendname == null ? myid == null : sendname.equals(myid)) {
					sendname = chat.sendto;
				}
				ChatManager.getInstance().getActivityStyle().SetMessageRead().invoke(null, sendname);
			} catch (Exception e) {
			}
			// Navigation still happens if marking as read throws.
			Command command = CommandControl.getCommandEntityByCommand(chat);
			command.jumpChatListActivityItem(mContext, chat);
		}
	};
	AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final ZxChat chat = list.get(position);
			Command command = CommandControl.getCommandEntityByCommand(chat);
			// In the callback, viewId 1 deletes the row and 0 opens the chat; position was
			// captured when the row was pressed.
			command.showDialog(getParent(), chat, new ViewCallBack() {
				@Override
				public void viewCallBack(int viewId) {
					if (viewId == 1) {
						list.remove(position);
						adapter.update(list);
						ZxChatUtils.showToast(mContext, "删除成功");
						// The removed chat is passed to the chat message manager's observers.
						ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
						if (list.size() == 0) {
							tv_nodata.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}
					}
					if (viewId == 0) {
						chat.newcount = 0;
						Command command = CommandControl.getCommandEntityByCommand(chat);
						command.jumpChatListActivityItem(mContext, chat);
					}
				}
			});
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
	};

	class ChatListAdapter extends BaseListAdapter<ZxChat> implements AbsListView.OnScrollListener {

		public ChatListAdapter(Context context, List<ZxChat> values) {
			super(context, values);
		}

		@Override
		public int getViewTypeCount() {
			// The type count comes from CommandControl, so the ListView recycles a row only into a
			// row of the same Command type, which getItemView relies on.
			return CommandControl.getChatListActivityTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			ZxChat chat = mValues.get(position);
			return CommandControl.getChatListActivityTypeInt(chat);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ZxChat chat = mValues.get(position);
			// A new row is built through the item class's Context constructor; initView runs once
			// per view, while initData runs on every bind.
			if (convertView == null) {
				try {
					Command entity = CommandControl.getCommandEntityByCommand(chat);
					Constructor<?> c = entity.getListActivityItem().getConstructor(Context.class);
					BaseChatListItemView view = (BaseChatListItemView) c.newInstance(mContext);
					view.initView(chat);
					convertView = view;
					convertView.setTag(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			((BaseChatListItemView) convertView).initData(position, chat, mValues);
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			first = lv.getFirstVisiblePosition();
			if (first > 0) {
			}
			View v = lv.getChildAt(0);
			// The top of the first child is negative when it is partly scrolled off.
			scrollY = (v == null) ? 0 : v.getTop();
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// For example, first 15 plus 5 children on screen reaching a total count of 20
				// triggers the load.
				int count = lv.getChildCount();
				int total = getCount();
				// Loads more only once scrolling stops with the last row on screen and the footer
				// is still shown, that is the last page read was full.
				if (first + count >= total) {
					if (loadmoreView.getVisibility() == View.VISIBLE) {
						try {
							setChatList();
						} catch (Exception e) {
						}
					}
				}
				break;
			}
		}

	}

	ProgressBar pb_loading;
	private TextView tv_loadmore;
	private View loadmoreView;
	ListView lv;
	public ImDbManager imDbManager;
	private ChatDbManager chatDbManager;
	TextView tv_nodata;
	long sum = 0;
	View error_view;
	Button btn_detail;
	private String nickName;
	private Dialog dialog;
	private ChatDbManager chatManager;
	private Observer chatMsgObserver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribing stops the manager from holding and refreshing a destroyed activity.
		if (chatMsgObserver != null) {
			ChatManager.getInstance().getChatMsgManager().deleteObserver(chatMsgObserver);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Inserts the entries of the Commands, in their order, at the front of list; j tracks the
	 * insertion point. With command A giving 2 entries and B giving 1, A fills positions 0 and 1,
	 * B position 2, and any rows already there shift down. It is called right after list.clear.
	 */
	private void getExtraData() {
		List<Command> commandList = ChatManager.getInstance().commandList;
		int j = 0;
		for (int i = 0; i < commandList.size(); i++) {
			Command entity = commandList.get(i);
			List<ZxChat> dataList = entity.getStructureDataList();
			if (dataList != null && dataList.size() != 0) {
				list.addAll(j, dataList);
				j = j + dataList.size();
			}
		}
	}

}
