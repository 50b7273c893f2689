/*
 * Lists the stored notices for the current user and reloads them on resume and whenever the chat
 * message manager calls update. NotifiAsyncTask loads them through ChatDbManager.getAllNoticeList
 * off the UI thread and then replaces notifis on the UI thread, while isref drops any refresh
 * requested during a load. Tapping a row updates a count for unread notices and opens a dialog
 * chosen by the numeric ntype. It then marks the notice read and passes its nid to the message
 * manager's observers. A leftward fling reveals the delete button of the row touched last
 * (curDel_btn), and pressing that button deletes the notice and reloads the list.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.travel.entity.Notifi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NotificationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnTouchListener, Observer {
	/** 系统通知 */
	public static final int NO_DEAL = 0;
	/**
	 * Each value is compared with Integer.parseInt(n.ntype) in onItemClick. An ntype outside this
	 * set opens no dialog, but the notice is still marked read.
	 */
	public static final int COLLECTION_ACCOUNT = 1;
	public static final int ROOM_APPROVED = 2;
	public static final int ROOM_NOT_APPROVED = 3;
	public static final int ADD_HOUSE_PIC = 4;
	public static final int NEW_BOOKING_REQUEST = 5;
	public static final int ORDER_EXPIRED = 6;
	public static final int TENANT_CANCEL_ORDER = 7;
	public static final int TENANT_PAID = 8;
	public static final int LANDLORD_RECEIVE_ORDER = 9;
	public static final int LANDLORD_CANCEL_REQUEST = 10;
	public static final int LANDLORD_CANCEL_ORDER = 11;
	public static final int BOOKING_EXPIRED = 12;
	public static final int EVALUATE_LANDLORD = 13;
	public static final int RECEIVE_EVALUATE = 14;
	public static final int RECEIVE_FRIENDS = 15;
	public static final int EVALUATE_TENANT = 16;
	public static final int REGIST_TICKET = 17;

	/**
	 * Action codes for doResult: RIGHT hides the current delete button and LEFT reveals it with an
	 * animation.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;

	private GestureDetector gestureDetector;
	private ChatDbManager mChatDbManager;

	private boolean isClick = true;
	/**
	 * True from onPreExecute until onPostExecute. A refresh arriving in that window is dropped,
	 * not queued.
	 */
	private boolean isref = false;

	private NotificationManager manager;

	private View iv_empty_notification;
	private ListView listView;
	public List<Notifi> notifis;
	private View progressbg;

	private NotifiItemAdpater adapter;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.notification, LAYOUT_TYPE_HEADER);
		setHeaderBar("系统消息");

		mInflater = LayoutInflater.from(this);
		iv_empty_notification = findViewById(R.id.iv_empty_notification);
		listView = (ListView) findViewById(R.id.lv_notifi_item);
		progressbg = findViewById(R.id.progress);
		notifis = new ArrayList<Notifi>();
		adapter = new NotifiItemAdpater();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// This observer registration is undone in onDestroy so the manager stops calling update on
		// a destroyed activity.
		mChatDbManager = mApp.getChatDbManager();
		mApp.getChatMsgManager().addObserver(this);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		gestureDetector = new GestureDetector(mContext, onGestureListener);
		// When the detector reports an event as handled, this listener's true return keeps the
		// ListView from handling that event itself.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		Analytics.trackEvent("游天下-1.5.2-推送页", "点击", "推送,1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// Removes the status-bar notification posted under R.id.notification_notice once the list
		// is on screen.
		manager.cancel(R.id.notification_notice); // 清除通知信息
	}

	@Override
	protected void onDestroy() {
		mApp.getChatMsgManager().deleteObserver(this);
		super.onDestroy();
	}

	public void refresh() {
		if (!isref) {
			new NotifiAsyncTask(progressbg).execute();
		}
	}

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// x is the leftward distance. Example: e1.x 300 and e2.x 200 give x 100; with a
			// vertical change of 20 and velocityX -800, all three tests pass and LEFT is used. A
			// rightward fling gives a negative x and never qualifies.
			float x = e1.getX() - e2.getX();
			float y = Math.abs(e2.getY() - e1.getY());
			if (x > 50 && x > y && Math.abs(velocityX) > 100) {
				isClick = false;
				doResult(LEFT);
				result = true;
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// A confirmed single tap hides any revealed delete button.
			if (curDel_btn != null) {
				curDel_btn.setVisibility(View.GONE);
				isClick = true;
			}
			UtilLog.i("messagelist", "Gesture Touch");
			return true;
		}
	};

	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			if (curDel_btn != null) {
				curDel_btn.setVisibility(View.GONE);
			}
			break;
		case LEFT:
			if (curDel_btn != null) {
				curDel_btn.setVisibility(View.VISIBLE);
				// Width scales from 0.1 to 1.0 while height stays at 1.0. The pivot is the right
				// edge at mid-height, so the button grows leftward over 100 ms.
				Animation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 1.0f,
						1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setInterpolator(mContext,
						android.R.interpolator.linear);
				scaleAnimation.setDuration(100);
				curDel_btn.startAnimation(scaleAnimation);
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Notifi n = notifis.get(position);
		if (n != null) {
			// An isread of "0" marks an unread notice, the same test the adapter uses for the
			// unread icon. Only such notices make this count call.
			if("0".equals(n.isread))
			{
				TravelApplication.getSelf()
				.getImChatDbManager()
				.updateNoticeNewCount2("y:" + n.sendto + "_y:0chat_",
						1);
			}
			// ntype must be a decimal integer string, because Integer.parseInt throws otherwise.
			// Types 5 to 8 lead to order detail (type "1"), and 9 to 12 lead to travel detail
			// (type "2").
			switch (Integer.parseInt(n.ntype)) {
			case NO_DEAL:
				createAlertDialog("请登录旅居网www.lodging.example进行管理").show();
				break;
			case COLLECTION_ACCOUNT:
				createAlertDialog("请登录旅居网www.lodging.example “个人中心”—“账户管理”设置收款帐号")
						.show();
				break;
			case ROOM_APPROVED:
				Intent intent = new Intent(this, HouseDetailActivity.class);
				intent.putExtra("houseid", n.houseid);
				createAlertDialog(intent, new String[] { "查看房间" }).show();
				break;
			case ROOM_NOT_APPROVED:
				createAlertDialog("请登录旅居网www.lodging.example“个人中心”— “我是房东”编辑房间信息")
						.show();
				break;
			case ADD_HOUSE_PIC:
				createAlertDialog("请登录旅居网www.lodging.example“个人中心”— “我是房东”添加房间照片")
						.show();
				break;
			case NEW_BOOKING_REQUEST:
				createAlertDialog(n, new String[] { "查看订单" }, "1").show();
				break;
			case ORDER_EXPIRED:
				createAlertDialog(n, new String[] { "查看订单" }, "1").show();
				break;
			case TENANT_CANCEL_ORDER:
				createAlertDialog(n, new String[] { "查看订单" }, "1").show();
				break;
			case TENANT_PAID:
				createAlertDialog(n, new String[] { "查看订单" }, "1").show();
				break;
			case LANDLORD_RECEIVE_ORDER:
				createAlertDialog(n, new String[] { "查看行程" }, "2").show();
				break;
			case LANDLORD_CANCEL_REQUEST:
				createAlertDialog(n, new String[] { "查看行程" }, "2").show();
				break;
			case LANDLORD_CANCEL_ORDER:
				createAlertDialog(n, new String[] { "查看行程" }, "2").show();
				break;
			case BOOKING_EXPIRED:
				createAlertDialog(n, new String[] { "查看行程" }, "2").show();
				break;
			case EVALUATE_LANDLORD:
				Intent myOrderIntent = new Intent();
				myOrderIntent.setClass(this, EditEvalutionActivity.class);
				myOrderIntent.putExtra("current", 0);
				myOrderIntent.putExtra("isfromorder", true);
				createAlertDialog(myOrderIntent, new String[] { "评价房东" })
						.show();
				break;
			case EVALUATE_TENANT:
				Intent evaluateIntent = new Intent();
				evaluateIntent.setClass(this, EditEvalutionActivity.class);
				evaluateIntent.putExtra("current", 1);
				evaluateIntent.putExtra("isfromorder", true);
				createAlertDialog(evaluateIntent, new String[] { "评价租客" })
						.show();
				break;
			case RECEIVE_EVALUATE:
				Intent myEvalutionIntent = new Intent(this,
						MyEvalutionActivity.class);
				myEvalutionIntent.putExtra("current", 1);
				createAlertDialog(myEvalutionIntent, new String[] { "查看评价" })
						.show();
				break;
			case RECEIVE_FRIENDS:
				createAlertDialog("请登录www.lodging.example进行操作").show();
				break;
			case REGIST_TICKET:
				Intent myAssetIntent = new Intent();
				myAssetIntent.setClass(this, MyAssetActivity.class);
				myAssetIntent.putExtra("type", 4);
				createAlertDialog(myAssetIntent, new String[] { "查看代金券" })
						.show();
				break;
			}
			// Runs after whichever dialog was shown, so the notice is marked read even if the
			// dialog is dismissed without choosing.
			handleRead(n.nid);
		}
	}

	/** 更改标记未已读 */
	private void handleRead(String nid) {
		mChatDbManager.setIsRead(nid);
		mApp.getChatMsgManager().notifyObservers(nid);
	}

	private AlertDialog createAlertDialog(String name) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.prompt);
		ab.setMessage(name);
		ab.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return ab.create();
	}

	/**
	 * The dialog lists names, and tapping any item starts the prepared intent.
	 */
	private AlertDialog createAlertDialog(final Intent intent, String[] names) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.prompt);
		ab.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				startActivityForAnima(intent);

			}
		});
		return ab.create();
	}

	/**
	 * type "1" opens OrderDetailActivity and "2" opens TravelDetailActivity, both with n.orderid;
	 * any other type only dismisses the dialog.
	 */
	private AlertDialog createAlertDialog(final Notifi n, String[] names,
			final String type) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.prompt);
		ab.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				if ("1".equals(type)) {
					Intent intent = new Intent(mContext,
							OrderDetailActivity.class);
					intent.putExtra("orderid", n.orderid);
					startActivityForAnima(intent);
				} else if ("2".equals(type)) {
					Intent intent = new Intent(mContext,
							TravelDetailActivity.class);
					intent.putExtra("orderid", n.orderid);
					startActivityForAnima(intent);
				}
			}
		});
		return ab.create();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Delete button of the row touched last. Each row's touch listener sets it, doResult(LEFT)
	 * reveals it, and taps or a delete hide it.
	 */
	private LinearLayout curDel_btn;
	long _id = 1000000000;

	@Override
	public void update(Observable observable, Object data) {
		UtilLog.d("new", "refresh");
		refresh();
	}

	private final class NotifiItemAdpater extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null list and reports zero rows.
			return notifis != null ? notifis.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position >= 0 && position < getCount() ? notifis
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView tv_text, tv_date;
			ImageView iv_read;
			LinearLayout btn_del;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (notifis != null) {
				// A recycled view without tv_date is not this row layout, so a new one is inflated
				// instead of reading its tag.
				if (convertView == null
						|| convertView.findViewById(R.id.tv_date) == null) {
					convertView = mInflater.inflate(R.layout.notification_item,
							null);
					viewHolder = new ViewHolder();
					viewHolder.tv_text = (TextView) convertView
							.findViewById(R.id.tv_text);
					viewHolder.tv_date = (TextView) convertView
							.findViewById(R.id.tv_date);
					viewHolder.iv_read = (ImageView) convertView
							.findViewById(R.id.iv_read);
					viewHolder.btn_del = (LinearLayout) convertView
							.findViewById(R.id.ll_btn_del);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				Notifi notifi = notifis.get(position);
				if (notifi != null) {
					if (notifi.isread.equals("0")) {
						viewHolder.iv_read.setVisibility(View.VISIBLE);
						viewHolder.iv_read
								.setImageResource(R.drawable.a_unread);
					} else {
						viewHolder.iv_read.setVisibility(View.INVISIBLE);
						viewHolder.iv_read.setImageResource(R.drawable.a_read);
					}
					viewHolder.tv_text.setText(notifi.housetitle);
					// This default text is kept when Common.getCreateAt throws for ctime.
					String createdAt = "刚刚";
					try {
						createdAt = Common.getCreateAt(notifi.ctime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					viewHolder.tv_date.setText(createdAt);

					// Returns false so the ListView and gesture detector still receive the touch.
					// It only hides the previous row's delete button and makes this row's button
					// current.
					convertView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							ViewHolder holder = (ViewHolder) v.getTag();
							if (curDel_btn != null) {
								curDel_btn.setVisibility(View.GONE);
							}

							curDel_btn = holder.btn_del;
							if (curDel_btn != null) {

								curDel_btn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												curDel_btn
														.setVisibility(View.GONE);
												Notifi n = notifis
														.get(position);
												mChatDbManager
														.deleteNotice(n.nid);
												refresh();
											}
										});
							}
							return false;
						}
					});
				}
				return convertView;
			}
			return null;
		}
	}

	private final class NotifiAsyncTask extends
			AsyncTask<Void, Void, ArrayList<Notifi>> {
		private View progress;

		public NotifiAsyncTask(View progress) {
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the background load starts, so refresh calls made after
			// this point are ignored.
			isref = true;
			iv_empty_notification.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<Notifi> doInBackground(Void... params) {
			ArrayList<Notifi> list = null;
			try {
				// Any exception, including a failure to read the user info, leaves list null and
				// leads to the empty state.
				String uid = TravelApplication.getSelf().getUserInfo().result;
				list = (ArrayList<Notifi>) mChatDbManager.getAllNoticeList(
						_id, uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Notifi> result) {
			// A null or empty result clears notifis and shows the empty image.
			if (result != null && result.size() != 0) {
				// Replaces rather than appends the old rows. The empty image hidden in
				// onPreExecute stays hidden on this path.
				if (notifis.size() > 0) {
					notifis.clear();
				}
				notifis.addAll(result);
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);

			} else {
				notifis.clear();
				adapter.notifyDataSetChanged();
				iv_empty_notification.setVisibility(View.VISIBLE);
			}
			isref = false;
			progress.setVisibility(View.GONE);
		}
	}

}
