/*
 * Shows the user's chat conversations as a list read from the local chat database, and reloads it
 * whenever the shared chat message manager signals a change. refresh() empties the list and starts
 * MessageListTask, which queries the database off the main thread and fills msgs, which the inner
 * adapter renders. The isref flag keeps two loads from running at once. Tapping a row opens
 * ChatActivity with the other party's id. The footer row can start a further load. On pause, the
 * current list and its count are handed to MsgNotifiTabActivity.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.MessageList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessageListActivity extends Activity implements
		AdapterView.OnItemClickListener, Observer {

	protected Context mContext;
	private ListView listView;
	private LayoutInflater inflater;
	private View progressbg;
	private View more;
	private TextView tv_more_text;
	private ProgressBar pb_loading;
	private MessageListAdapter adapter;
	/**
	 * Page counter, reset to 0 by refresh() and advanced only when the total exceeds the rows
	 * already loaded.
	 */
	private int PAGE_INDEX = 0;
	/**
	 * Total message count, taken from the size of the most recent non-empty query result.
	 */
	private int allcount = 0;
	public List<MessageList> msgs;
	/**
	 * True while a MessageListTask is between onPreExecute and onPostExecute, so refresh() skips
	 * starting another load.
	 */
	private boolean isref = false;
	private View load_error;

	/**
	 * Fixed first argument passed with the user id to getAllMessageList on every load.
	 */
	long _id = 1000000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_list);
		mContext = this;
		inflater = LayoutInflater.from(this);
		progressbg = findViewById(R.id.progress);
		progressbg.setVisibility(View.GONE);
		TextView tv_count = (TextView) findViewById(R.id.tv_count);
		tv_count.setVisibility(View.GONE);
		load_error = findViewById(R.id.not_load_msg);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		// The "more" footer is inflated once and reused; it is removed and re-added as paging
		// state changes.
		more = inflater.inflate(R.layout.more, null);
		tv_more_text = (TextView) more.findViewById(R.id.tv_more_text);
		pb_loading = (ProgressBar) more.findViewById(R.id.pb_loading);
		listView.addFooterView(more);
		adapter = new MessageListAdapter();
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);

		// Registered here and removed in onDestroy, so the manager keeps no reference to a
		// destroyed activity.
		TravelApplication.getSelf().getChatMsgManager().addObserver(
				MessageListActivity.this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		listView.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.setVisibility(View.VISIBLE);
		refresh();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the list here pairs with making it visible again in onResume and onNewIntent,
		// which also reload it.
		listView.setVisibility(View.GONE);
		MsgNotifiTabActivity.msgs = msgs;// 把消息列表传到消息通知首页
		MsgNotifiTabActivity.msgcount = allcount;// 把消息总数传到消息通知首页显示
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TravelApplication.getSelf().getChatMsgManager().deleteObserver(
				MessageListActivity.this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the footer loads more only if its spinner is not already shown; this path does
		// not check isref.
		if (view.equals(more)) {
			if (!pb_loading.isShown()) {
				tv_more_text.setVisibility(View.GONE);
				new MessageListTask(pb_loading).execute();
			}
		} else {

			// Position maps straight into msgs because the list has no header views.
			MessageList message = msgs.get(position);
			if (message != null) {
				String lessorId = "";
				// The other party is the sender when the current user is the recipient, and the
				// recipient otherwise.
				if (TravelApplication.UID.equals(message.touid)) {
					lessorId = message.fromuid;
				} else {
					lessorId = message.touid;
				}
				String lessorName = message.tousername;
				Intent intent = new Intent(MessageListActivity.this,
						ChatActivity.class);
				intent.putExtra("houseid", message.houseid);
				intent.putExtra("lessor_name", lessorName);
				intent.putExtra("Id", lessorId);
				intent.putExtra("lessor_icon", message.ficon);
				// The chat screen is started through this activity's grandparent, so this activity
				// must be hosted two levels deep.
				ActivityAnimaUtils.startActivity(intent, getParent()
						.getParent());
			}
		}
	}

	@Override
	public void onBackPressed() {
		TravelMainTabActivity.noti = -1;
		Common.showExitDialog(getParent());
	}

	/**
	 * Clears paging state and the current rows and notifies the adapter, so the list empties
	 * before the reload starts; nothing happens while a load is running.
	 */
	public void refresh() {
		if (!isref) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(more);
			}
			PAGE_INDEX = 0;
			msgs = null;
			adapter.notifyDataSetChanged();
			new MessageListTask(progressbg).execute();
		}
	}

	private class MessageListTask extends
			AsyncTask<String, Void, ArrayList<MessageList>> {

		/**
		 * Either the full-screen progress view or the footer spinner; it is hidden when the load
		 * finishes.
		 */
		View progress;

		public MessageListTask(View progress) {
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isref = true;
			tv_more_text.setVisibility(View.GONE);
			load_error.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<MessageList> doInBackground(String... params) {
			ArrayList<MessageList> list = null;
			try {
				// Any exception leaves list null, which onPostExecute handles the same way as an
				// empty result.
				ChatDbManager chatDb = new ChatDbManager(mContext);
				list = (ArrayList<MessageList>) chatDb.getAllMessageList(_id,
						TravelApplication.UID);
			} catch (Exception e) {

			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<MessageList> result) {

			tv_more_text.setVisibility(View.VISIBLE);
			isref = false;
			progress.setVisibility(View.GONE);
			progress = null;
			// A non-empty result is appended to the existing rows, or becomes the list if none are
			// loaded.
			if (result != null && result.size() != 0) {
				if (result.size() > 0) {
					allcount = result.size();
				}
				if (msgs != null) {
					msgs.addAll(result);
				} else {
					msgs = result;
				}
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(more);
				}
				// The footer comes back only when the total exceeds the loaded rows. For example,
				// 20 rows loaded into an empty list set both allcount and msgs.size() to 20, so no
				// footer is added.
				if (allcount > msgs.size()) {
					PAGE_INDEX++;
					listView.addFooterView(more);
					tv_more_text.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			} else {
				// When nothing came back, the error panel is shown without its icon if nothing is
				// loaded, nothing more is expected, or the footer is off screen; otherwise the
				// footer text reappears so the user can try again.
				if (msgs == null || allcount <= msgs.size()
						|| !more.isShown()) {
					load_error.setVisibility(View.VISIBLE);
					ImageView iv = (ImageView) load_error
							.findViewById(R.id.iv_noti_load_error);
					iv.setVisibility(View.GONE);
				} else {
					if (tv_more_text != null && !tv_more_text.isShown()) {
						tv_more_text.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

	/** 消息适配器 */
	private class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgs != null ? msgs.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < getCount()) {
				return msgs.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (msgs != null) {
				View v;
				ViewHolder holder;
				// A recycled view is reused only if it has the avatar image, which means it was
				// inflated from message_item.
				if (convertView != null
						&& convertView.findViewById(R.id.iv_house_img) != null)
				{
					v = convertView;
					holder = (ViewHolder) v.getTag();
				} else {
					v = inflater.inflate(R.layout.message_item, null);
					holder = new ViewHolder();
					holder.iv_house_img = (ImageView) v
							.findViewById(R.id.iv_house_img);
					holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
					holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
					holder.tv_message = (TextView) v
							.findViewById(R.id.tv_message);
					holder.tv_newmessage = (TextView) v
							.findViewById(R.id.tv_newmessage);
					v.setTag(holder);
				}
				MessageList house = msgs.get(position);

				TravelApplication.dcm.setImageViewDrawable(holder.iv_house_img,
						Common.getImgPath(house.ficon, 128, 128),
						R.drawable.a_avatar);

				holder.tv_title.setText(house.tousername);
				holder.tv_time.setText(house.ctime);
				if ("chat".equals(house.command)) {
					String ss = house.content;
					// Long text is cut to 35 characters plus a marker. A 40-character message
					// shows its first 35 characters followed by "···".
					if (house.content.length() > 35) {
						ss = house.content.substring(0, 35) + "···";
					}
					holder.tv_message.setText(ss);
				} else if ("img".equals(house.command)) {
					holder.tv_message.setText("[图片]");
				} else if ("voice".equals(house.command)) {
					holder.tv_message.setText("[语音]");
				} else if ("video".equals(house.command)) {
					holder.tv_message.setText("[视频]");
				} else if ("houseinfo".equals(house.command)) {
					holder.tv_message.setText("[推荐房源]");
				}
				try {
					// Badge rules: 0 hides the badge, 1 to 99 shows the number on news_tips, above
					// 99 shows "99+" on news_tip, and a value that cannot be parsed hides it.
					int ncount = Integer.valueOf(house.newcount);
					if (ncount == 0) {
						holder.tv_newmessage.setVisibility(View.GONE);
					} else {
						holder.tv_newmessage.setVisibility(View.VISIBLE);
						if (ncount > 99) {
							holder.tv_newmessage.setText("99+");
							holder.tv_newmessage
									.setBackgroundResource(R.drawable.news_tip);
						} else {
							holder.tv_newmessage.setText(ncount + "");
							holder.tv_newmessage
									.setBackgroundResource(R.drawable.news_tips);
						}
					}
				} catch (Exception e) {
					holder.tv_newmessage.setVisibility(View.GONE);
				}

				return v;
			}
			return null;
		}

		public class ViewHolder {
			public ImageView iv_house_img;
			public TextView tv_title, tv_time, tv_message, tv_newmessage;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽搜索键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void update(Observable observable, Object data) {
		UtilLog.d("new", "refresh");
		final String command = (String) data;
		refresh();
	}

}
