/*
 * Background service that polls the server twice a day for promotional pushes and shows a
 * notification for each item returned. A thread started in onCreate calls init, which puts one
 * morning task and one afternoon task on a shared Timer at random offsets, then sleeps until the
 * next midnight and repeats. A task that gets result "1" hands the result to NitifiHandler and
 * cancels itself. On failure it calls reload, which schedules a retry every five minutes until its
 * window closes. onDestroy sets stop and cancels the timer.
 */
package com.solvivo.travel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.solvivo.travel.HouseTabActivity;
import com.solvivo.travel.NotiWapActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.entity.ActivityPush;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每天生成上午、下午两个一次性的TimerTask，随机产生时间来请求网络，如果请求失败，则在时间段内每隔五分钟重试一次，
 * 如果请求成功，则启动通知，然后取消该TimerTask。
 * 
 * 类型3点击通知后跳入房源列表，类型4跳入内置WAP页
 * 
 */

public class NotifiActivityService extends Service {

	/**
	 * Set by onDestroy; each task checks it before making a request.
	 */
	private boolean stop = false;
	private boolean isVoice;

	private SharedPreferences notifi_pref;
	private NitifiHandler handler;

	private NotificationManager mNotificationManager;

	/**
	 * Shared by init and reload; reload formats with dft, so it relies on init having set it.
	 */
	Date currentTime;
	String currentDay;
	Date tomorrow;
	DateFormat dft;

	private int icon;

	private Timer timer;

	/**
	 * Static so that initVerify can read preferences without an instance; set in onCreate.
	 */
	public static Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = NotifiActivityService.this;
		NetManager netManager = new NetManager();
		netManager.getInstance(NotifiActivityService.this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		icon = R.drawable.icon;

		notifi_pref = getSharedPreferences("notifi", MODE_PRIVATE);
		handler = new NitifiHandler();

		timer = new Timer();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Each pass schedules today's tasks, then sleeps the milliseconds left until
					// the next midnight. Any exception ends the loop, including the one schedule
					// throws once onDestroy has cancelled the timer.
					while (true) {
						init();
						Thread.sleep(tomorrow.getTime()
								- currentTime.getTime());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void init() {
		try {
			Random r = new Random();

			dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currentTime = new Date();
			String currentTimeStr = dft.format(currentTime);
			// Keeps the date part, in the form yyyy-MM-dd.
			currentDay = currentTimeStr.split(" ")[0];
			// SimpleDateFormat is lenient by default, so hour 24 rolls over to 00:00 of the
			// following day.
			tomorrow = dft.parse(new StringBuilder(currentDay).append(" ")
					.append("24:00:00").toString());

			// Window arithmetic below is done in whole seconds.
			int currentLong = (int) (currentTime.getTime() / 1000);
			long beginTime1 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("09:00:00").toString()).getTime();
			long endTime1 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("12:00:00").toString()).getTime();

			long beginTime2 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("12:00:01").toString()).getTime();
			long endTime2 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("21:00:00").toString()).getTime();

			// 上午请求
			int beginLong1 = (int) (beginTime1 / 1000);
			int endLong1 = (int) (endTime1 / 1000);
			// A random instant inside the window, sent as the lasttime parameter; it is chosen
			// independently of the wait below.
			long lasttime1 = beginTime1
					+ r.nextInt(endLong1 - beginLong1) * 1000;
			int waitLong1 = 0;
			// Before 09:00 the wait is the gap to 09:00 plus a random part of the 10800-second
			// window: at 08:00 that is 3600 plus up to 10799 seconds. Inside the window the wait
			// is a random part of what remains. After 12:00 it stays 0.
			if (beginLong1 > currentLong) {
				waitLong1 = (beginLong1 - currentLong)
						+ r.nextInt(endLong1 - beginLong1);
			} else if (endLong1 > currentLong) {
				waitLong1 = r.nextInt(endLong1 - currentLong);
			}
			UtilLog.i("timewaitLong2", new StringBuilder().append(waitLong1)
					.toString());
			// A zero wait, reached after the window or when nextInt returns 0, schedules nothing
			// for this half-day.
			if (waitLong1 > 0) {
				String date = dft.format(lasttime1);
				UtilLog.i("time", date);
				timer.schedule(new ActivityTimerTask(lasttime1, 1),
						waitLong1 * 1000);
			}
			// 下午请求
			int beginLong2 = (int) (beginTime2 / 1000);
			// The afternoon window, 12:00:01 to 21:00, is 32399 seconds long; the same rules apply
			// as in the morning.
			int endLong2 = (int) (endTime2 / 1000);
			long lasttime2 = beginTime2
					+ r.nextInt(endLong2 - beginLong2) * 1000;
			int waitLong2 = 0;
			if (beginLong2 > currentLong) {
				waitLong2 = (beginLong2 - currentLong)
						+ r.nextInt(endLong2 - beginLong2);
			} else if (endLong2 > currentLong) {
				waitLong2 = r.nextInt(endLong2 - currentLong);
			}
			UtilLog.i("timewaitLong2", new StringBuilder().append(waitLong2)
					.toString());
			if (waitLong2 > 0) {
				String date = dft.format(lasttime2);
				UtilLog.i("time", date);
				timer.schedule(new ActivityTimerTask(lasttime2, 2),
						waitLong2 * 1000);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Tasks that are already running skip their request; timer.cancel discards the ones still
		// scheduled.
		stop = true;
		try {
			if (timer != null)
				timer.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// flag 1:上午请求 2：下午请求
	private final class ActivityTimerTask extends TimerTask {

		private long lasttime;
		private int flag;
		// End of the half-day window for a periodic retry scheduled by reload; 0 for init's tasks.
		private long end;

		public ActivityTimerTask(long lasttime, int flag) {
			this.lasttime = lasttime;
			this.flag = flag;
		}

		@Override
		public void run() {
			try {
				// A periodic retry that runs past its window cancels itself without making a
				// request.
				if (end > 0 && System.currentTimeMillis() >= end) {
					cancel();
				} else if (!stop) {

					Map<String, String> params = new HashMap<String, String>();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sdf.format(lasttime);
					UtilLog.i("time", date);
					params.put("lasttime", date);
					// Requests getpush.ashx with lasttime and parses the "list" entries into
					// ActivityPush objects.
					QueryResult<ActivityPush> qr = HttpResult
							.getQueryResultByPullXml("getpush.ashx", params,
									"list", ActivityPush.class);
					// Only result "1" counts as success. Success stops this task's retries; the
					// other half-day's task stays on the timer.
					if (qr.result != null && qr.result.equals("1")) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = qr;
						handler.sendMessage(msg);
						/** 关闭Service对应的TimerTask */
						cancel();
					} else {
						// Ensures a timer exists before reload schedules on it.
						if (timer == null) {
							timer = new Timer();
						}
						// Only the one-shot tasks from init (end 0) start a retry series. A retry
						// task simply waits for its next period, so repeated failures never stack
						// further series.
						if (end == 0)
							reload(flag);
					}
				}
			} catch (Exception e) {
				// Any exception, including a null result, takes the same retry path as a failed
				// result.
				if (timer == null) {
					timer = new Timer();
				}
				if (end == 0)
					reload(flag);
			}
		}

	}

	private final class NitifiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The sound preference is read on every message and defaults to on.
			isVoice = notifi_pref.getBoolean("isVoice", true);
			switch (msg.what) {

			case 1:
				QueryResult<ActivityPush> qr = (QueryResult<ActivityPush>) msg.obj;

				// 如果有多个广告，显示多个通知
				if (qr != null && qr.getList() != null && qr.getList().size() > 0) {
					ArrayList<ActivityPush> pushList = new ArrayList<ActivityPush>();
					pushList = qr.getList();
					// Each item gets notification id 3+i and request code 80+i, so items in one
					// batch do not replace each other. The next batch reuses those ids and
					// replaces them, and FLAG_UPDATE_CURRENT overwrites the extras of a matching
					// pending intent.
					for (int i = 0; i < pushList.size(); i++) {
						Notification notification = new Notification(icon,
								"新活动", System.currentTimeMillis());

						if (isVoice) {
							notification.defaults = Notification.DEFAULT_SOUND;
						} else
							notification.sound = null;
						
						
						notification.flags = Notification.FLAG_AUTO_CANCEL;

						Intent intent = new Intent();

						// Type 3 opens the house list with a Sift of type "1" whose tag is the
						// push url. Type 4 opens the in-app web page. Any other type leaves the
						// intent without a target class.
						if ("3".equals(pushList.get(i).typeid)) {
							intent.setClass(mContext, HouseTabActivity.class);
							Sift sift = new Sift();
							sift.type = "1";
							sift.tag = pushList.get(i).url;
							intent.putExtra("SIFT", sift);
							intent.putExtra("is_frompush", true);
							intent.putExtra("tsid", pushList.get(i).pushtaskid);
						} else if ("4".equals(pushList.get(i).typeid)) {
							intent.setClass(mContext, NotiWapActivity.class);
							intent.putExtra("url", pushList.get(i).url);
						}

						PendingIntent pendingIntent = PendingIntent
								.getActivity(mContext, 80 + i, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pendingIntent;

						// 设置自定义 notification视图
						RemoteViews contentView = new RemoteViews(
								mContext.getPackageName(),
								R.layout.notify_view);
						contentView.setTextViewText(R.id.tv_content,
								pushList.get(i).pushmessage);

						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						contentView.setTextViewText(R.id.tv_time,
								df.format(new Date()));

						notification.contentView = contentView;

						mNotificationManager.notify(3 + i, notification); // 显示

					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化verify,uid
	 */
	public static void initVerify() {
		// Copies the saved verify code and uid into the TravelApplication statics only when they
		// are non-empty, so existing values are kept otherwise. It needs mContext from onCreate;
		// before that, the resulting NullPointerException is caught and printed.
		try {
			// 得到共享参数
			SharedPreferences spf = mContext.getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			String verify = spf.getString("verify", "");
			String uid = spf.getString("result", "");
			if (!Common.isNullOrEmpty(verify)) {
				TravelApplication.VERIFYCODE = verify;
			}
			if (!Common.isNullOrEmpty(uid)) {
				TravelApplication.UID = uid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reload(int flag) {

		try {
			new Random();

			currentTime = new Date();
			String currentTimeStr = dft.format(currentTime);
			currentDay = currentTimeStr.split(" ")[0];
			long beginTime1 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("09:00:00").toString()).getTime();
			long endTime1 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("12:00:00").toString()).getTime();

			long beginTime2 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("12:00:01").toString()).getTime();
			long endTime2 = dft.parse(
					new StringBuilder(currentDay).append(" ")
							.append("21:00:00").toString()).getTime();

			if (flag == 1) {
				// 在时间内，每隔5分钟请求一次网络,超过时间段外，自动停止
				if (System.currentTimeMillis() > beginTime1
						&& System.currentTimeMillis() < endTime1) {
					ActivityTimerTask task = new ActivityTimerTask(
							System.currentTimeMillis(), flag);
					task.end = endTime1;
					// The first run comes 5 seconds later, then every 300000 ms. A failure at
					// 10:58 gives runs near 10:58:05 and 11:03:05, and the first run after 12:00
					// cancels the task.
					timer.schedule(task, 5000, 300000L);
				}
			} else if (flag == 2) {
				// 在时间内，每隔5分钟请求一次网络,超过时间段外，自动停止
				if (System.currentTimeMillis() > beginTime2
						&& System.currentTimeMillis() < endTime2) {
					ActivityTimerTask task = new ActivityTimerTask(
							System.currentTimeMillis(), flag);
					task.end = endTime2;
					timer.schedule(task, 5000, 300000L);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
}
