/*
 * Shows the message thread between the current user and one lessor about one house, and lets the
 * user send new messages to that lessor. onCreate reads the house id, lessor id and name, and a
 * type flag from the Intent, then starts MessageListAsyncTask. That task fetches pages of 20
 * messages from "ml.ashx" into the static list, which MessageAdapter draws as left or right
 * bubbles. MessageSendAsyncTask posts text to "lf.ashx" and, on success, reloads from the first
 * page through refresh(). The two tasks and the click handlers share PAGE_INDEX, and the
 * visibility of the two progress bars is checked before a new load starts.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.MessageList;
import com.solvivo.util.entity.Prompt;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private TextView tv_title, tv_address, tv_send, tv_more;
	private ImageView iv_houseimage, iv_triangle;
	private EditText et_content;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Static list that is read directly by MessageAdapter; a first-page load replaces it whole,
	 * and each older page is put in front of it.
	 */
	public static List<MessageList> list = new ArrayList<MessageList>();
	private String houseId, lessorId, lessorName, toppic, title, address;
	Context mContext;
	private MessageSendAsyncTask mSendAsyncTask;
	private MessageListAsyncTask mListAsyncTask;
	private View ll_more;
	RelativeLayout ll_lessor;
	/**
	 * Type 1 means the house header comes from Intent extras and the header cannot be tapped; any
	 * other value fills the header from each successful list response.
	 */
	int type = 0;
	/**
	 * Next page to request. 0 marks a first-page load, and it goes up by one only after a
	 * successful, non-empty page.
	 */
	private int PAGE_INDEX = 0;// 用于上一页翻页
	private MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.message);
		mContext = this;
		houseId = getIntent().getStringExtra("houseid");
		lessorId = getIntent().getStringExtra("Id");
		lessorName = getIntent().getStringExtra("lessor_name");
		type = getIntent().getIntExtra("type", 0);
		setTitleBar(1, "返回", lessorName, "刷新");
		ll_lessor = (RelativeLayout) findViewById(R.id.ll_lessor);
		ll_lessor.setOnClickListener(onclicker);
		ll_more = findViewById(R.id.ll_more);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setText("显示更早的消息");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		iv_houseimage = (ImageView) findViewById(R.id.iv_houseimage);
		iv_triangle = (ImageView) findViewById(R.id.iv_triangle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_content = (EditText) findViewById(R.id.et_content);
		// OnKey swallows the Enter key, so Enter presses never reach the input box.
		et_content.setOnKeyListener(new OnKey());
		listView = (ListView) findViewById(R.id.lv_message);
		// Hides the keyboard on any touch of the list; returning false lets the list still handle
		// scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Common.hideSoftKeyBoard((Activity) mContext);
				return false;
			}
		});
		ll_more.setOnClickListener(onclicker);
		mListAsyncTask = new MessageListAsyncTask();
		mListAsyncTask.execute();
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(onclicker);
		if (type == 1) {
			iv_triangle.setVisibility(View.GONE);
			ll_lessor.setClickable(false);
			ll_lessor.setBackgroundResource(R.drawable.a_list_item_normal);
			toppic = getIntent().getStringExtra("houseToppic");
			title = getIntent().getStringExtra("houseTitle");
			address = getIntent().getStringExtra("houseAddress");
			// For type 1 the header image is built from the "houseToppic" extra at 128x128, with a
			// loading placeholder until it arrives.
			TravelApplication.dcm.setImageViewDrawable(iv_houseimage, Common.getImgPath(toppic, 128, 128), R.drawable.a_image_loding);
			tv_title.setText(title);
			tv_address.setText(address);
		}
	}

	/**
	 * Cancels any running list load before starting a new one from page 0; the send task calls
	 * this after a successful send.
	 */
	private void refresh() {
		PAGE_INDEX = 0;
		if (mListAsyncTask != null && !mListAsyncTask.isCancelled()) {
			mListAsyncTask.cancel(true);
		}
		mListAsyncTask = new MessageListAsyncTask();
		mListAsyncTask.execute();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {// titleBar监听事件
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			// Mode 0 reloads from page 0 only when neither spinner is visible. Unlike refresh() it
			// does not cancel a task, so this busy check is what keeps loads from overlapping.
			if (!progressBar.isShown() && !baseLayout.rlProgressBar.isShown()) {
				PAGE_INDEX = 0;
				mListAsyncTask = new MessageListAsyncTask();
				mListAsyncTask.execute();
			}
		}
	}

	View.OnClickListener onclicker = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_more:
				// Requests the next older page using the current PAGE_INDEX, unless a load is
				// already showing a spinner.
				if (!baseLayout.rlProgressBar.isShown() && !progressBar.isShown()) {
					mListAsyncTask = new MessageListAsyncTask();
					mListAsyncTask.execute();
				}
				break;
			case R.id.ll_lessor:
				if (type != 1) {
					ActivityAnimaUtils.startActivity(new Intent(mContext, HouseDetailActivity.class).putExtra("houseid", houseId), MessageActivity.this);
				}
				// finish() runs for every type, so tapping the header always closes this screen,
				// with or without opening the house detail.
				finish();
				break;
			case R.id.tv_send:
				String content = et_content.getText().toString();
				// A send is ignored while the title-bar spinner shows, that is, during a
				// first-page load or another send. The emptiness check uses the raw text, while
				// the trimmed text is what gets sent.
				if (!baseLayout.rlProgressBar.isShown()) {
					if (Common.isNullOrEmpty(content)) {
						Common.createCustomToast(MessageActivity.this, "请您输入消息");
						return;
					} else {
						mSendAsyncTask = new MessageSendAsyncTask();
						mSendAsyncTask.execute(content.trim());
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView("联系房东");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageView holder;
			MessageList message = list.get(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.message_show, null);
				holder = new MessageView();
				holder.ll_message_left = convertView.findViewById(R.id.ll_message_left);
				holder.ll_message_right = convertView.findViewById(R.id.ll_message_right);
				holder.iv_icon_left = (ImageView) convertView.findViewById(R.id.iv_icon_left);
				holder.iv_icon_right = (ImageView) convertView.findViewById(R.id.iv_icon_right);
				holder.tv_time_before = (TextView) convertView.findViewById(R.id.tv_time_before);
				holder.tv_content_left = (TextView) convertView.findViewById(R.id.tv_content_left);
				holder.tv_content_right = (TextView) convertView.findViewById(R.id.tv_content_right);
				// The holder is stored under the layout id as its tag key and read back the same
				// way when a row is reused.
				convertView.setTag(R.layout.message_show, holder);
			} else {
				holder = (MessageView) convertView.getTag(R.layout.message_show);
			}
			// If any step throws, the exception is only printed, and the reused row may keep the
			// previous message's content.
			try {
				holder.tv_time_before.setText(Common.getCreateAt(message.ctime));
				// Messages whose fromuid matches the current UID go in the left bubble with the
				// member's own icon; all others go in the right bubble with the sender's ficon,
				// each at 50x50.
				if (TravelApplication.UID.equals(message.fromuid)) {
					holder.ll_message_right.setVisibility(View.GONE);
					holder.ll_message_left.setVisibility(View.VISIBLE);
					TravelApplication.dcm.setImageViewDrawable(holder.iv_icon_left, Common.getImgPath(TravelApplication.member.icon, 50, 50), R.drawable.a_avatar);
					holder.tv_content_left.setText(message.content);
				} else {
					holder.ll_message_right.setVisibility(View.VISIBLE);
					holder.ll_message_left.setVisibility(View.GONE);
					TravelApplication.dcm.setImageViewDrawable(holder.iv_icon_right, Common.getImgPath(message.ficon, 50, 50), R.drawable.a_avatar);
					holder.tv_content_right.setText(message.content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class MessageView {
			protected View ll_message_right, ll_message_left;
			protected TextView tv_time_before, tv_content_right, tv_content_left;
			protected ImageView iv_icon_left, iv_icon_right;
		}
	}

	/**
	 * 异步请求加载数据
	 * */
	private final class MessageListAsyncTask extends AsyncTask<String, Void, Object> {

		Exception exception;

		@Override
		protected QueryResult<MessageList> doInBackground(String... params) {
			QueryResult<MessageList> messageResult = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The page number counts from 0 with a fixed page size of 20, so PAGE_INDEX 2 asks
				// for the third block of 20 messages.
				hashMap.put("uid", TravelApplication.UID);
				hashMap.put("fromuid", lessorId);
				hashMap.put("page", PAGE_INDEX + "");
				hashMap.put("pagesize", "20");
				hashMap.put("houseid", houseId);
				messageResult = HttpResult.getQueryResultByPullXml("ml.ashx", hashMap, "messageinfo", MessageList.class);
			} catch (Exception e) {
				exception = e;
			}
			return messageResult;
		}

		@Override
		protected void onPreExecute() {
			// PAGE_INDEX 0 uses the title-bar spinner and hides the title save button. Later pages
			// swap the "显示更早的消息" link for the inline progress bar. onPostExecute undoes the same
			// branch.
			if (PAGE_INDEX == 0) {
				baseLayout.rlProgressBar.setVisibility(View.VISIBLE);
				baseLayout.titleSave.setVisibility(View.INVISIBLE);
			} else {
				tv_more.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (PAGE_INDEX == 0) {
				baseLayout.rlProgressBar.setVisibility(View.INVISIBLE);
				baseLayout.titleSave.setVisibility(View.VISIBLE);
			} else {
				tv_more.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
			if (result != null) {
				QueryResult<MessageList> qr = (QueryResult) result;
				// "-1" sends the user to login, "1" is success, and any other code shows the
				// server's message as a toast.
				if ("-1".equals(qr.result)) {// 登录失效
					Common.login(mContext);
				} else if ("1".equals(qr.result)) {
					if (type != 1) {
						toppic = qr.housepic;
						TravelApplication.dcm.setImageViewDrawable(iv_houseimage, Common.getImgPath(toppic, 128, 128), R.drawable.a_image_loding);
						tv_title.setText(qr.housetitle3);
						tv_address.setText(qr.housearea);
					}
					// An empty page leaves both the list and PAGE_INDEX unchanged, so the same
					// page is asked for again next time.
					if (qr.getList() != null && qr.getList().size() > 0) {
						if (PAGE_INDEX == 0) {
							// A first page replaces the list, rebinds the adapter and scrolls to
							// the last row.
							list = qr.getList();
							listView.setAdapter(adapter);
							listView.setSelection(list.size() - 1);
						} else {
							// An older page goes in front of the loaded messages. For example, 20
							// new items before 20 old ones give 40 rows, with the new items at
							// positions 0 to 19, and the view jumps to the top.
							List<MessageList> list2 = qr.getList();
							list2.addAll(list);
							list = list2;
							listView.setSelection(0);
						}
						// count is the server's total. With count 45, the link stays visible at 40
						// loaded and is hidden once all 45 are loaded.
						int count = Integer.parseInt(qr.count);
						if (count <= list.size()) {// 总记录数不大于已加载条数时隐藏“显示更早的消息”
							ll_more.setVisibility(View.GONE);
						} else {
							ll_more.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						PAGE_INDEX = PAGE_INDEX + 1;
					}
				} else {
					Common.createCustomToast(mContext, qr.message);
				}
			} else {
				// A null result means the request threw, or the request returned nothing, in which
				// case exception may still be null.
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancellation resets only the inline "more" controls; the title-bar spinner is not
			// touched here.
			tv_more.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			this.cancel(true);
		}
	}

	/**
	 * 异步发送消息
	 * */
	private final class MessageSendAsyncTask extends AsyncTask<String, Void, Prompt> {

		Exception exception;

		@Override
		protected Prompt doInBackground(String... params) {
			Prompt messageResult = null;
			try {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The user's UID is sent as fromuid and the lessor as touid, which is the reverse
				// of the list request's fromuid.
				hashMap.put("houseid", houseId);
				hashMap.put("touid", lessorId);
				hashMap.put("fromuid", TravelApplication.UID);
				hashMap.put("content", params[0]);
				messageResult = HttpResult.getBeanByPullXml("lf.ashx", hashMap, Prompt.class);
			} catch (Exception e) {
				exception = e;
			}
			return messageResult;
		}

		@Override
		protected void onPreExecute() {
			baseLayout.rlProgressBar.setVisibility(View.VISIBLE);
			baseLayout.titleSave.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPostExecute(Prompt result) {
			baseLayout.rlProgressBar.setVisibility(View.INVISIBLE);
			baseLayout.titleSave.setVisibility(View.VISIBLE);
			if (result != null) {
				if ("-1".equals(result.result)) {// 登录失效
					Common.login(mContext);
				} else if ("1".equals(result.result)) {
					// On success the input is cleared and the keyboard is hidden, ignoring any
					// error. The thread is then reloaded from page 0 so the sent message appears.
					et_content.setText("");
					try {
						Common.hideSoftKeyBoard(MessageActivity.this);
					} catch (Exception e) {
					}
					refresh();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	private class OnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter is consumed; every other key goes on to the EditText.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}

	}

}
