/*
 * Lists the user's notices, loads them on a background task through
 * ChatDbManager.getAllNoticeList, and opens a dialog for a tapped notice based on its numeric
 * type. refresh() clears the list and starts NotifiAsyncTask, which fills the notifis list that
 * the adapter and the click handler both read. A footer row acts as a load-more button. Each
 * tapped notice is also reported as read through ReadNotifiAsyncTask. The list and count are
 * copied into MsgNotifiTabActivity's static fields after each load and on pause, and dialogs and
 * new screens are opened from getParent().
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.OrderTransfer;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Notifi;
import com.solvivo.util.entity.Prompt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationActivity extends Activity implements AdapterView.OnItemClickListener {
	private LayoutInflater mInflater;
	private Context mContext;
	private ListView listView;
	private NotifiItemAdpater adapter;
	private View more;
	private ProgressBar pb_loading;
	private View progressbg;
	private View load_error;
	private TextView tv_more_text;
	/**
	 * Size of the last non-empty batch; compared with notifis.size() to decide whether the
	 * load-more footer is shown again.
	 */
	private int allcount = 0;
	/**
	 * Raised by one each time the footer is re-added after a load.
	 */
	private int currentPage = 1;
	/**
	 * True from onPreExecute until onPostExecute of any NotifiAsyncTask, including a load-more.
	 * refresh() does nothing while it is set, so a resume during a load does not start a second
	 * task.
	 */
	private boolean isref = false;
	// 从本地读取消息的最大id,(应当为下一page需展示的最小id,减1)
	long _id = 1000000000;
	/**
	 * Shared by the adapter, the click handler and the load task. Null means nothing is loaded,
	 * and refresh() resets it to null before reloading.
	 */
	public List<Notifi> notifis;

	/**
	 * Values of Notifi.ntype, which onItemClick parses to pick a dialog. A parsed type outside 0
	 * to 16 shows no dialog but is still marked read.
	 */
	public static final int NO_DEAL = 0;// 未交易
	public static final int COLLECTION_ACCOUNT = 1;// 可以收款
	public static final int ROOM_APPROVED = 2;// 房间发布审核通过
	public static final int ROOM_NOT_APPROVED = 3;// 房间发布审核未通过
	public static final int ADD_HOUSE_PIC = 4;// 房间描述待完成，去补充图片
	public static final int NEW_BOOKING_REQUEST = 5;// 房客提交下单申请，房东可选择下一步操作
	public static final int ORDER_EXPIRED = 6;// 长时间房东未操作，关闭涉及房间所有预订，消息提示用户
	public static final int TENANT_CANCEL_ORDER = 7;// 房东拒绝后，房客取消预定
	public static final int TENANT_PAID = 8;// 房客线上支付订金后，完成预订，消息提示房东。
	public static final int LANDLORD_RECEIVE_ORDER = 9;// 房东接受预定，自动订房完成，消息提示房客。
	public static final int LANDLORD_CANCEL_REQUEST = 10;// 房东拒绝预定，预订关闭，消息提示房客。
	public static final int LANDLORD_CANCEL_ORDER = 11;// 房东在接受预定后，取消房定，消息提示房客。
	public static final int BOOKING_EXPIRED = 12;// 房东(房客)点击预定按钮后，再未进行其他操作自动关闭预定权限。
	public static final int EVALUATE_LANDLORD = 13;// 房客在入住结束后，待评价房东
	public static final int RECEIVE_EVALUATE = 14;// 房东收到房客评价
	public static final int RECEIVE_FRIENDS = 15;// 房东收到有兴趣的朋友点击八卦按钮
	public static final int EVALUATE_TENANT = 16;// 房客在离店后 ，房东评价房客 房东看到的消息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.lv_notifi_item);
		progressbg = findViewById(R.id.progress);
		progressbg.setVisibility(View.GONE);
		load_error = findViewById(R.id.not_load_noti);
		// Kept as a field so refresh() and onPostExecute can remove and re-add it, and onItemClick
		// can recognise a tap on it.
		more = mInflater.inflate(R.layout.more, null);
		tv_more_text = (TextView) more.findViewById(R.id.tv_more_text);
		pb_loading = (ProgressBar) more.findViewById(R.id.pb_loading);
		adapter = new NotifiItemAdpater();
		// Adding a footer before setAdapter makes the list wrap its adapter for footers; on older
		// platforms the later addFooterView calls in onPostExecute depend on that.
		listView.addFooterView(more);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 每消息页进入，统计一次推送频次
		Analytics.trackEvent("游天下-1.5.2-推送页", "点击", "推送,1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen; the isref check in refresh() prevents overlapping
		// loads.
		refresh();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refresh();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Publishes the current list and count so the tab activity can read them while this screen
		// is not in front.
		MsgNotifiTabActivity.notifis = notifis;
		MsgNotifiTabActivity.noticount = allcount;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Removes the footer, empties the list and starts a load that shows the full-screen progress
	 * view. Ignored while a load is running.
	 */
	public void refresh() {
		if (!isref) {
			if (listView.getFooterViewsCount() > 0)
				listView.removeFooterView(more);
			// Clearing first makes the adapter report zero rows at once, and onPostExecute then
			// assigns the new batch instead of appending to the old list.
			notifis = null;
			adapter.notifyDataSetChanged();
			new NotifiAsyncTask(progressbg).execute();
		}
	}

	/**
	 * The view passed in is the indicator to show and hide: the full-screen view for a refresh, or
	 * the footer spinner for load-more.
	 */
	private final class NotifiAsyncTask extends AsyncTask<Void, Void, ArrayList<Notifi>> {
		private View progress;
		private Exception mException;

		public NotifiAsyncTask(View progress) {
			this.progress = progress;
		}

		@Override
		protected ArrayList<Notifi> doInBackground(Void... params) {
			ArrayList<Notifi> notificationList = null;
			try {
				ChatDbManager chatDbManager = new ChatDbManager(mContext);
				// A failure is stored in mException and shown as a toast in onPostExecute, because
				// the UI cannot be touched from this thread.
				notificationList = (ArrayList<Notifi>) chatDbManager.getAllNoticeList(_id, TravelApplication.UID);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return notificationList;
		}

		@Override
		protected void onPreExecute() {
			load_error.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			// Set on the UI thread before doInBackground starts, so a refresh() call in between is
			// ignored.
			isref = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Notifi> result) {
			isref = false;
			progress.setVisibility(View.GONE);
			// Drops the view reference once it is hidden, so the finished task holds no view.
			progress = null;
			if (mException != null) {
				Toast.makeText(mContext, R.string.data_error, Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				if (result != null && result.size() > 0) {
					if (result.size() > 0) {
						// Example: a batch of 20 into an empty list gives allcount 20 and size 20,
						// so the footer stays off. Appending 20 to 20 gives allcount 20 and size
						// 40, so it also stays off.
						allcount = new Integer(result.size());
					}
					if (notifis != null) {
						notifis.addAll(result);
					} else {
						notifis = result;
					}
					// Removed first so the footer is never added twice; it comes back only when
					// allcount exceeds the loaded size.
					if (listView.getFooterViewsCount() > 0)
						listView.removeFooterView(more);
					if (allcount > notifis.size()) {
						currentPage++;
						listView.addFooterView(more);
						tv_more_text.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					MsgNotifiTabActivity.notifis = notifis;
					MsgNotifiTabActivity.noticount = allcount;
				} else if (notifis != null && allcount > notifis.size() && more.isShown()) {
					if (tv_more_text != null && !tv_more_text.isShown()) {
						tv_more_text.setVisibility(View.VISIBLE);
					}
				} else {
					load_error.setVisibility(View.VISIBLE);
					ImageView iv = (ImageView) load_error.findViewById(R.id.iv_msg_load_error);
					iv.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Reads notifis directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private final class NotifiItemAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return notifis != null ? notifis.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < getCount() - 1 ? notifis.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (notifis != null) {
				ViewHolder holder;
				// A recycled view is reused only if it has tv_date, meaning it came from
				// notification_item. Any other view is replaced by a fresh inflation with a new
				// holder in its tag.
				if (convertView != null && convertView.findViewById(R.id.tv_date) != null) {
					view = convertView;
					holder = (ViewHolder) convertView.getTag();
				} else {
					view = convertView = mInflater.inflate(R.layout.notification_item, null);
					holder = new ViewHolder();
					holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
					holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					convertView.setTag(holder);
				}
				Notifi notifi = notifis.get(position);
				if (notifi != null) {
					holder.tv_text.setText(notifi.housetitle);
					// Shown when Common.getCreateAt throws for the stored ctime.
					String ctime = "刚刚";
					try {
						ctime = Common.getCreateAt(notifi.ctime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.tv_date.setText(ctime);
				}
			}
			return view;
		}

		class ViewHolder {
			TextView tv_text;
			TextView tv_date;
			ImageView iv_read;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击更多
		if (view.equals(more)) {
			if (!pb_loading.isShown()) {
				tv_more_text.setVisibility(View.GONE);
				new NotifiAsyncTask(pb_loading).execute();
			}
		} else {
			// Position indexes notifis directly; the footer, the only row after the notices, is
			// handled above.
			Notifi notifi = notifis.get(position);
			if (notifi != null) {
				// ntype is parsed as an int, so a non-numeric value throws NumberFormatException
				// here.
				switch (Integer.parseInt(notifi.ntype)) {
				case NO_DEAL:
					AlertDialog builder1 = createAlertDialog("请登录游天下www.lodging.example进行管理");
					builder1.show();
					break;
				case COLLECTION_ACCOUNT:
					AlertDialog builder2 = createAlertDialog(notifi.typename);
					builder2.show();

					break;
				case ROOM_APPROVED:
					final Intent intent3 = new Intent(this, HouseDetailActivity.class);
					intent3.putExtra("houseid", notifi.houseid);
					AlertDialog builder3 = createAlertDialog(intent3, new String[] { "查看房间" });
					builder3.show();

					break;
				case ROOM_NOT_APPROVED:
					AlertDialog builder4 = createAlertDialog(notifi.typename);
					builder4.show();

					break;
				case ADD_HOUSE_PIC:
					AlertDialog builder5 = createAlertDialog(notifi.typename);
					builder5.show();

					
					break;
				// Types 5 to 8 pass tag "1" to OrderTransfer and types 9 to 12 pass tag "2", each
				// with one button that opens the order.
				case NEW_BOOKING_REQUEST:
					String tag1 = "1";// 房东
					AlertDialog builder8 = createAlertDialog(notifi, new String[] { "查看订单" }, tag1);
					builder8.show();

					break;
				case ORDER_EXPIRED:
					String tag = "1";// 房东
					AlertDialog builder7 = createAlertDialog(notifi, new String[] { "查看订单" }, tag);
					builder7.show();

					break;
				case TENANT_CANCEL_ORDER:
					String tag2 = "1";// 房东
					AlertDialog builder9 = createAlertDialog(notifi, new String[] { "查看订单" }, tag2);
					builder9.show();

					break;
				case TENANT_PAID:
					String tag3 = "1";// 房东
					AlertDialog builder10 = createAlertDialog(notifi, new String[] { "查看订单" }, tag3);
					builder10.show();

					break;
				case LANDLORD_RECEIVE_ORDER:
					String tag4 = "2";// 房客
					AlertDialog builder11 = createAlertDialog(notifi, new String[] { "查看行程" }, tag4);
					builder11.show();
					break;
				case LANDLORD_CANCEL_REQUEST:
					String tag5 = "2";// 房客
					AlertDialog builder12 = createAlertDialog(notifi, new String[] { "查看行程" }, tag5);
					builder12.show();

					break;
				case LANDLORD_CANCEL_ORDER:
					String tag6 = "2";// 房客
					AlertDialog builder13 = createAlertDialog(notifi, new String[] { "查看行程" }, tag6);
					builder13.show();

					break;
				case BOOKING_EXPIRED:
					String tag7 = "2";// 房客
					AlertDialog builder14 = createAlertDialog(notifi, new String[] { "查看行程" }, tag7);
					builder14.show();

					break;
				case EVALUATE_LANDLORD:
					AlertDialog builder15 = createAlertDialog(notifi.typename);
					builder15.show();

					break;
				case RECEIVE_EVALUATE:
					final Intent intent4 = new Intent(this, CommentActivity.class);
					intent4.putExtra("Id", TravelApplication.UID);
					intent4.putExtra("commenttype", 1);
					AlertDialog builder16 = createAlertDialog(intent4, new String[] { "查看评价" });
					builder16.show();

					
					break;
				case RECEIVE_FRIENDS:
					AlertDialog builder6 = createAlertDialog(notifi.typename);
					builder6.show();

					break;
				case EVALUATE_TENANT:
					AlertDialog builder17 = createAlertDialog(notifi.typename);
					builder17.show();

					break;
				}
				// Runs for every notice whose type parses, whether or not a dialog was shown, and
				// before the user answers the dialog.
				handleRead(notifi.nid);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Sets the tab activity's static noti field to -1, then asks the parent to show the exit
		// dialog.
		TravelMainTabActivity.noti = -1;
		Common.showExitDialog(getParent());
	}

	/**
	 * @param nid
	 *            处理消息已读
	 */
	private void handleRead(String nid) {
		// hand is always "1" here; uid, hand and nid are sent to hn.ashx through HttpResult.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", TravelApplication.UID);
		param.put("hand", "1");
		param.put("nid", nid);
		new ReadNotifiAsyncTask().execute(param);
	}

	private final class ReadNotifiAsyncTask extends AsyncTask<HashMap<String, String>, Void, Prompt> {
		private Exception mException;

		@Override
		protected Prompt doInBackground(HashMap<String, String>... params) {
			Prompt prompt = null;
			try {
				if (params[0] == null)
					return null;
				// Parses the reply into a Prompt. An exception leaves prompt null and is kept for
				// the failure toast.
				prompt = HttpResult.getBeanByPullXml("hn.ashx", params[0], Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return prompt;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (result != null) {
				// A result of "-1" sends the user to log in; "1" needs no further action.
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)) {

				}
			} else {
				// A null Prompt covers both a thrown exception and a null parameter map; in the
				// second case mException is null.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}
	}

	/**
	 * Builds a message dialog on the parent activity with a single close button.
	 */
	private AlertDialog createAlertDialog(String message) {
		AlertDialog.Builder normalDia = new AlertDialog.Builder(getParent());
		normalDia.setTitle(R.string.prompt);
		normalDia.setMessage(message);
		normalDia.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return normalDia.create();
	}

	/**
	 * Every item starts the same intent from the grandparent activity; the index of the tapped
	 * item is not used.
	 */
	private AlertDialog createAlertDialog(final Intent intent, String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.prompt);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		return builder.create();
	}

	/**
	 * Any item passes the notice's orderid and the side tag to OrderTransfer, which is started
	 * from the grandparent activity.
	 */
	private AlertDialog createAlertDialog(final Notifi notifi, String[] items, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.prompt);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				new OrderTransfer(getParent().getParent(), notifi.orderid, type).DealState();
			}
		});
		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so it has no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
