/*
 * Runs as a sticky background service that asks the server for new activity pushes and shows them
 * as notifications. A worker thread calls init once a day, and init schedules up to two one-shot
 * checks on a shared Timer at random moments inside the 09:00–12:00 and 12:00:01–21:00 windows.
 * Each check is an ActivityTimerTask that fetches pushes newer than its lasttime. On success the
 * result goes to MyHandler, which posts at most five notifications; on failure the task calls
 * reload, which polls every five minutes for the rest of the current window. Both paths share the
 * timer, dft, pollTask and the stop flag.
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

import com.solvivo.travel.ConstantValues;
import com.solvivo.travel.R;
import com.solvivo.travel.activity.HouseSearchActivity;
import com.solvivo.travel.activity.WapActivity;
import com.solvivo.travel.entity.ActivityPush;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.UtilLog;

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

public class ActivityPushService extends Service implements ConstantValues {

	/**
	 * Set by onDestroy; it ends the daily loop and makes any task that still fires skip its work.
	 */
	private boolean stop = false;
	private Timer timer;
	private Thread initThread;
	private ActivityTimerTask pollTask;
	private static final String TAG = "ActivityPushService";
	/**
	 * Assigned in onCreate and used by MyHandler to build intents and pending intents.
	 */
	public static Context mContext;
	/**
	 * Assigned only in init, so reload works only after init has run at least once.
	 */
	private DateFormat dft;
	public static long activityCurrentTime = 0;
	private NotificationManager mNotificationManager;
	/**
	 * currentTime and tomorrow are refreshed by each init; the worker thread sleeps for their
	 * difference.
	 */
	private Date currentTime;
	private Date tomorrow;
	private MyHandler handler;
	private SharedPreferences preferences;
	private String currentDay;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		preferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
		handler = new MyHandler();
		timer = new Timer();
		// schedules the day's push checks, then sleeps until midnight
		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (!stop) {
						init();
						// Sleeps until the next midnight, so the loop plans each day's two checks
						// once.
						Thread.sleep(tomorrow.getTime() - currentTime.getTime());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		initThread.start();
		// Runs one check a second after start, with lasttime 24 hours back, so pushes from the
		// past day are requested at once.
		timer.schedule(new ActivityTimerTask(System.currentTimeMillis() - (24 * 60 * 60 * 1000)), 1000);
	}

	private void init() {
		try {
			Random r = new Random();
			dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			currentTime = new Date();
			String currentTimeStr = dft.format(currentTime);
			currentDay = currentTimeStr.split(" ")[0];
			// Lenient SimpleDateFormat rolls "24:00:00" over to 00:00:00 of the next day.
			tomorrow = dft.parse(currentDay + " 24:00:00");
			int currentLong = (int) (currentTime.getTime() / 1000);

			long beginTime1 = dft.parse(currentDay + " 09:00:00").getTime();
			long endTime1 = dft.parse(currentDay + " 12:00:00").getTime();
			long beginTime2 = dft.parse(currentDay + " 12:00:01").getTime();
			long endTime2 = dft.parse(currentDay + " 21:00:00").getTime();

			int beginLong1 = (int) (beginTime1 / 1000);
			int endLong1 = (int) (endTime1 / 1000);
			// This is a random whole second in the window, drawn separately from the delay below;
			// it becomes the task's lasttime, not the time it fires.
			long lasttime1 = beginTime1 + r.nextInt(endLong1 - beginLong1) * 1000;
			int waitLong1 = 0;
			// Example: at 08:00 the start is 3600 s away and the window is 10800 s long, so the
			// wait is 3600 plus 0..10799 and the check fires between 09:00 and just before 12:00.
			// At 10:00 the wait is 0..7199 s. After 12:00 it stays 0.
			if (beginLong1 > currentLong) {
				waitLong1 = beginLong1 - currentLong + r.nextInt(endLong1 - beginLong1);
			} else if (endLong1 > currentLong) {
				waitLong1 = r.nextInt(endLong1 - currentLong);
			}
			UtilLog.i("timewaitLong1", waitLong1 + "");
			// A zero wait, whether the window has passed or the draw came out 0, schedules nothing
			// for this window.
			if (waitLong1 > 0) {
				String date = dft.format(lasttime1);
				UtilLog.i("time", date);
				timer.schedule(new ActivityTimerTask(lasttime1), waitLong1 * 1000);
			}

			// Same rule for the afternoon window, which spans 32399 seconds.
			int beginLong2 = (int) (beginTime2 / 1000);
			int endLong2 = (int) (endTime2 / 1000);
			long lasttime2 = beginTime2 + r.nextInt(endLong2 - beginLong2) * 1000;
			int waitLong2 = 0;
			if (beginLong2 > currentLong) {
				waitLong2 = beginLong2 - currentLong + r.nextInt(endLong2 - beginLong2);
			} else if (endLong2 > currentLong) {
				waitLong2 = r.nextInt(endLong2 - currentLong);
			}
			UtilLog.i("timewaitLong2", waitLong2 + "");
			if (waitLong2 > 0) {
				String date = dft.format(lasttime2);
				UtilLog.i("time", date);
				timer.schedule(new ActivityTimerTask(lasttime2), waitLong2 * 1000);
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
		UtilLog.e(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop = true;
		if (initThread != null) {
			initThread.interrupt();
		}
		try {
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Replaces any running poll with one that first runs after 5 s and then every 300 s. It
	 * carries the current window's end so the poll cancels itself there. Outside both windows the
	 * old poll is cancelled and no new one starts.
	 */
	public void reload() {
		try {
			Random r = new Random();
			currentTime = new Date();
			currentDay = dft.format(currentTime).split(" ")[0];
			long beginTime1 = dft.parse(currentDay + " 09:00:00").getTime();
			long endTime1 = dft.parse(currentDay + " 12:00:00").getTime();
			long beginTime2 = dft.parse(currentDay + " 12:00:01").getTime();
			long endTime2 = dft.parse(currentDay + " 21:00:00").getTime();
			long current = System.currentTimeMillis();
			if (pollTask != null) {
				pollTask.cancel();
			}
			// The bounds are strict, so a call at exactly 09:00:00 or 12:00:00 starts no poll.
			if (current > beginTime1 && current < endTime1) {
				// lasttime is the moment reload ran, so the poll asks only for pushes after that
				// point.
				pollTask = new ActivityTimerTask(System.currentTimeMillis());
				pollTask.end = endTime1;
				timer.schedule(pollTask, 5000, 300000);
			}
			
			if (current > beginTime2 && current < endTime2) {
				pollTask = new ActivityTimerTask(System.currentTimeMillis());
				pollTask.end = endTime2;
				timer.schedule(pollTask, 5000,300000);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in onCreate, so notifications are built on that thread's looper; timer threads only
	 * post messages with what set to 1.
	 */
	private final class MyHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				QueryResult<ActivityPush> qr = (QueryResult<ActivityPush>) msg.obj;
				// The "push" preference, true by default, gates every notification.
				if (preferences.getBoolean("push", true) && qr != null && qr.getList() != null
						&& qr.getList().size() > 0) {
					ArrayList<ActivityPush> pushList = new ArrayList<ActivityPush>();
					pushList = qr.getList();
					// Only the first five pushes are shown.
					if (pushList.size() > 5) {
						pushList = new ArrayList<ActivityPush>(pushList.subList(0, 5));
					}
					for (int i = 0; i < pushList.size(); i++) {
						final Notification notification = new Notification(R.drawable.ic_launcher, "新活动",
								System.currentTimeMillis());
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						boolean voice = preferences.getBoolean("voice", true);
						boolean vibrate = preferences.getBoolean("vibrate", false);
						// If both voice and vibrate are off, defaults stays 0 and the notification
						// is silent.
						if (voice && !vibrate) {
							notification.defaults = Notification.DEFAULT_SOUND;
						} else if (vibrate && !voice) {
							notification.defaults = Notification.DEFAULT_VIBRATE;
						} else if (voice && vibrate) {
							notification.defaults = Notification.DEFAULT_ALL;
						}
						Intent intent = new Intent();
						// Typeid "3" opens the house search with the push url as the Sift tag, and
						// "4" opens the url in WapActivity. Any other typeid leaves the intent
						// with no target class.
						if ("3".equals(pushList.get(i).typeid)) {
							intent.setClass(mContext, HouseSearchActivity.class);
							Sift sift = new Sift();
							sift.type = "1";
							sift.tag = pushList.get(i).url;
							intent.putExtra("SIFT", sift);
							intent.putExtra("from", "push");
							intent.putExtra("tsid", pushList.get(i).pushtaskid);
						} else if ("4".equals(pushList.get(i).typeid)) {
							intent.setClass(mContext, WapActivity.class);
							intent.putExtra("url", pushList.get(i).url);
							intent.putExtra("from", "push");
						}
						// Request code 80+i and id 1000+i depend only on the position, so the i-th
						// push of a later batch replaces the i-th notification of an earlier one.
						PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 80 + i, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.contentIntent = pendingIntent;
						RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notify_view);
						contentView.setTextViewText(R.id.tv_content, pushList.get(i).pushmessage);

						SimpleDateFormat df = new SimpleDateFormat("HH:mm");
						contentView.setTextViewText(R.id.tv_time, df.format(new Date()));
						notification.contentView = contentView;
						mNotificationManager.notify(1000 + i, notification);
					}
				}
				break;
			}
		}
	}

	/**
	 * A single check has end 0. A poll started by reload gets its window end, and the run method
	 * then stops the poll at that time.
	 */
	private final class ActivityTimerTask extends TimerTask {
		private long lasttime;
		// End of the window for a poll started by reload; 0 for the single checks.
		private long end;

		public ActivityTimerTask(long lasttime) {
			this.lasttime = lasttime;
		}

		@Override
		public void run() {
			try {
				if (stop) {
				} else if (end > 0 && System.currentTimeMillis() >= end) {
					cancel();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("messagename", "getpush");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Sent in the same yyyy-MM-dd HH:mm:ss pattern that init uses.
					String date = sdf.format(lasttime);
					UtilLog.i("time", date);
					params.put("lasttime", date);
					final QueryResult<ActivityPush> qr = HttpApi.getQueryResultByPullXml(params, "list",
							ActivityPush.class);
					// Only result "1" counts as success. Polling started by reload then stops;
					// the scheduled window checks stay on this timer.
					if (qr.result != null && qr.result.equals("1")) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = qr;
						handler.sendMessage(msg);
						if (pollTask != null) {
							pollTask.cancel();
						}
					} else {
						// Any other result, or an exception, falls back to reload; a poll started
						// by reload just runs again 5 minutes later.
						if (timer == null) {
							timer = new Timer();
						}
						// Only a single check starts reload; a failing poll just waits for its
						// next period.
						if (end == 0)
							reload();
					}
				}
			} catch (Exception e) {
				// An exception from the request, or from reading its result, takes the same
				// fallback as a failed result.
				if (timer == null) {
					timer = new Timer();
				}
				if (end == 0)
					reload();
			}
		}
	}
}
