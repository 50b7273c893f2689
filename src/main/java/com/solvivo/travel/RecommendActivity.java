/*
 * Shows a recommendation screen from a list of Recommend entries, taken once from
 * MainSplashActivity's static list or else fetched in the background by RecommendListTask.
 * fillResult puts the first four entries on fixed image tiles and inflates a row for each later
 * entry. Tapping a tile, or a row with rooms and a zero countdown, opens RecommendTabActivity;
 * other rows show a "tonight special" dialog. A nonzero countdown starts TimeThread, which lowers
 * the shared time field each second and at zero posts message 1 to mHandler. mHandler then runs
 * RecommendListSecondTask to refresh the remembered tonight row, and a failed refresh is retried
 * after a minute.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Recommend;
import com.solvivo.util.entity.Upgrade;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the retry panel and the search button; tiles and list rows get
 * their own listeners.
 */
public class RecommendActivity extends BaseActivity implements OnClickListener {

	/** 推荐列表的区域 */
	private LinearLayout recommendListLayout;
	/** 最佳目的地推荐列表 */
	ArrayList<Recommend> recommendArray = null;

	private Button goSearchBotton;
	/**
	 * Half the screen width less a margin, in pixels; used as the requested tile image width.
	 */
	private int width;

	/** 需要升级的标志 */
	Upgrade upgrade;

	/** 获取了推荐列表的副标志 */
	boolean hasCreate = false;
	// 图片
	private ImageView view1, view2, view3, view4;
	// 文字
	private TextView textView1, textView2, textView3, textView4;

	// 所有的图片放在list中
	ArrayList<ImageView> imageViews;

	// 推荐列表进度条
	private View progressbg;
	// 进度条
	private ProgressBar pb_progress;
	// 进度条文字
	private TextView tv_progress;

	/**
	 * The list currently shown, null until fillResult runs; ImageListener reads indexes 0 to 3
	 * from it.
	 */
	ArrayList<Recommend> recommendList;
	LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView runs, so this
		// must stay above it.
		this.requestWindowFeature(this.getWindow().FEATURE_NO_TITLE);
		// 统计方法
		Analytics.showPageView("游天下-1.5.2-推荐页");
		WindowManager manage = this.getWindow().getWindowManager();
		Display display = manage.getDefaultDisplay();
		width = display.getWidth();
		// For example, 720 gives (720-35)/2 = 342, 480 gives (480-30)/2 = 225, and exactly 500
		// fails every earlier test and gives (500-10)/2 = 245.
		if (width >= 600) {
			width = (width - 35) / 2;
		} else if (width > 500) {
			width = (width - 25) / 2;
		} else if (width > 320 && width < 500) {
			width = (width - 30) / 2;
		} else {
			width = (width - 10) / 2;
		}

		this.setContentView(R.layout.recommend_home);

		//初始化推荐列表进度条
		progressbg = findViewById(R.id.progress);
		pb_progress = (ProgressBar) progressbg.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressbg.findViewById(R.id.tv_progress);
		// The panel starts hidden. Clicking it reaches onClick's R.id.progress case, which fetches
		// again; onPreExecute disables it while a request runs.
		progressbg.setVisibility(View.GONE);
		progressbg.setOnClickListener(this);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		initView();

		/** 获取推荐内容 */
		if (MainSplashActivity.recommendList != null) {
			recommendList = MainSplashActivity.recommendList;
			// Clearing the static list after taking it means a later creation of this activity
			// fetches over the network instead.
			MainSplashActivity.recommendList = null;
			fillResult(recommendList);

		} else {
			new RecommendListTask().execute((Void) null);
		}

	}

	/** 初始前界面设置，图片的初始化及监听 */
	private void initView() {

		recommendListLayout = (LinearLayout) this.findViewById(R.id.ll_recommend_list);

		goSearchBotton = (Button) this.findViewById(R.id.go_search_Button);
		goSearchBotton.setOnClickListener(this);

		view1 = (ImageView) findViewById(R.id.home_1);
		view2 = (ImageView) findViewById(R.id.home_2);
		view3 = (ImageView) findViewById(R.id.home_3);
		view4 = (ImageView) findViewById(R.id.home_4);

		textView1 = (TextView) findViewById(R.id.home_1_text);
		textView2 = (TextView) findViewById(R.id.home_2_text);
		textView3 = (TextView) findViewById(R.id.home_3_text);
		textView4 = (TextView) findViewById(R.id.home_4_text);

		// 图片的监听
		imageViews = new ArrayList<ImageView>();
		// Order matters: ImageListener compares a tile's position here with the list size, and
		// fillResult loads entry i into the tile at index i.
		imageViews.add(view1);
		imageViews.add(view2);
		imageViews.add(view3);
		imageViews.add(view4);
		// 为所有的图片设置监听
		for (ImageView i : imageViews) {
			i.setOnClickListener(new ImageListener());
		}

	}

	/** click 点击事件 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.progress:
				new RecommendListTask().execute((Void) null);
				break;
			case R.id.go_search_Button:
				Analytics.trackEvent("游天下-1.5.2-推荐页", "点击","搜索,1");
				((TravelMainTabActivity) getParent()).setCurrentTab(2);
				break;
		}
	}

	/** 跳转逻辑 */
	private void directTo(String[] s, String id) {
		Intent intent = new Intent();
		// Only s[0] and s[1] are read, so the five-element row tags can be passed as they are.
		intent.putExtra("keyword", s[0]);
		intent.putExtra("title", s[1]);
		intent.putExtra("tsid", id);
		intent.setClass(this, RecommendTabActivity.class);
		ActivityAnimaUtils.startActivity(intent, this.getParent());
		Analytics.trackEvent("游天下-1.5.2-推荐页", "点击","列表,1");
	}

	/** 标题栏事件不做处理 */
	protected void handlerTitleBarEvent(int mode) {
	}

	/** 当返回键按下的处理 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat. Returning true consumes the key, so the default
		// back handling never finishes the activity; the exit dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TravelMainTabActivity.noti = -1;
			Common.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 监听图片，进行跳转 */
	public class ImageListener implements OnClickListener {

		/** 关键字 */
		String[] keyWord;

		/** 监听图片，进行跳转 */
		public void onClick(View v) {
			keyWord = new String[2];
			String id = null;
			int index = imageViews.indexOf(v);
			// Guards tiles with no data. With three entries, tapping the fourth tile (index 3)
			// returns without navigating, and nothing happens before the list has loaded.
			if (recommendList == null || index >= recommendList.size()) {
				return;
			}
			// Cases are chosen by view id, not by index; each reads the entry whose position
			// matches that tile in imageViews.
			switch (v.getId()) {
				case R.id.home_1:
					keyWord[0] = recommendList.get(0).ztkeyword;
					keyWord[1] = recommendList.get(0).ztname;
					id = recommendList.get(0).ztid;
					break;
				case R.id.home_2:
					keyWord[0] = recommendList.get(1).ztkeyword;
					keyWord[1] = recommendList.get(1).ztname;
					id = recommendList.get(1).ztid;
					break;
				case R.id.home_3:
					keyWord[0] = recommendList.get(2).ztkeyword;
					keyWord[1] = recommendList.get(2).ztname;
					id = recommendList.get(2).ztid;
					break;
				case R.id.home_4:
					keyWord[0] = recommendList.get(3).ztkeyword;
					keyWord[1] = recommendList.get(3).ztname;
					id = recommendList.get(3).ztid;
					break;
			}
			directTo(keyWord, id);
		}
	}

	private void fillResult(ArrayList<Recommend> result) {

		recommendList = result;

		// 添加图片
		for (int i = 0; i < 4 && i < recommendList.size(); i++) {
			// Fills up to four entries, because the four fixed tiles read indexes 0 to 3.
			// Tile images are requested at width by width*3/4, for example 342 by 256.
			TravelApplication.dcm.setImageViewRoundedDrawable(imageViews.get(i),
					Common.getImgPath(recommendList.get(i).ztimg, width, width * 3 / 4), R.drawable.a_image_loding);
		}

		// 添加文字
		TextView[] texts = { textView1, textView2, textView3, textView4 };
		for (int i = 0; i < texts.length && i < recommendList.size(); i++) {
			texts[i].setText(recommendList.get(i).ztname);
		}

		// Entries after the first four become inflated rows appended under the tiles.
		if (recommendList.size() > 4) {

			for (int i = 4; i <= recommendList.size() - 1; i++) {
				final Recommend rc = recommendList.get(i);
				RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.recommend_item, null);
				LinearLayout lllayout = (LinearLayout) layout.findViewById(R.id.ll_list_icon);
				ImageView view = (ImageView) layout.findViewById(R.id.name_image);
				TextView tv1 = (TextView) layout.findViewById(R.id.tv_recommend_name);
				TextView tv2 = (TextView) layout.findViewById(R.id.tv_recommend_count);

				// The image is requested at the intrinsic size of the row's icon background, so
				// the server image matches the frame.
				String url = Common.getImgPath(rc.ztimg, lllayout.getBackground().getIntrinsicWidth(), lllayout.getBackground().getIntrinsicHeight());
				TravelApplication.dcm.setImageViewDrawable(view, url, R.drawable.a_image_loding);
				tv1.setText(rc.ztname);				
				// A tonight entry whose countdown is anything but "0", including null, shows its
				// description. nightText and nightLayout remember this row for
				// RecommendListSecondTask; if several rows match, the last one wins.
				if ("1".equals(rc.istonight) && !"0".equals(rc.countdown)) {
					// istonight=1 代表有今晚特价
					tv2.setText(rc.discription);

					nightText = tv2;

					if (rc.countdown != null && !"".equals(rc.countdown) && !"0".equals(rc.countdown)) {
						// The countdown is in seconds, and a non-numeric value makes parseLong
						// throw NumberFormatException.
						time = Long.parseLong(rc.countdown);
						startTimeThread();
					}
					nightLayout = layout;

				} else if ("1".equals(rc.istonight) && "0".equals(rc.countdown) && !"0".equals(rc.zthousecount)) {
					tv2.setText(rc.zthousecount + "条房源");
				} else {
					tv2.setText(rc.zthousecount + "条房源");
				}
				// Tag layout: keyword, name, countdown, house count, description. directTo reads 0
				// and 1, and the click handler reads 2 to 4. RecommendListSecondTask rewrites the
				// tag in the same order.
				layout.setTag(new String[] { rc.ztkeyword, rc.ztname, rc.countdown, rc.zthousecount, rc.discription });
				recommendListLayout.addView(layout);
				layout.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						String[] tag = (String[]) v.getTag();
						// Navigation happens only when rooms remain and the countdown is "0";
						// every other case shows the dialog.
						if (!"0".equals(tag[3]) && "0".equals(tag[2])) {
							directTo((String[]) v.getTag(), rc.ztid);
						} else {
							String message;
							if ("0".equals(tag[3]) && "0".equals(tag[2])) {
								message = tag[4];
							} else {
								// 距离可预定的小时、分、秒
								String timeStr = time / 3600 + ":" + (time % 3600) / 60 + ":"
										+ ((time % 3600) % 60);
								message = tag[4] + "\n\n距离可预订时间还剩 " + timeStr;
							}

							new AlertDialog.Builder(RecommendActivity.this).setTitle("今晚特价").setMessage(message).setPositiveButton(
									"确定", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();
										}
									}).create().show();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume to be reported in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeThread != null) {
			// Interrupting breaks TimeThread's sleep and ends it without posting. Nulling the
			// field also fails its timeThread == this check.
			timeThread.interrupt();
			timeThread = null;
		}
		// Drops a pending message 1, whether it came from the countdown or from a delayed retry,
		// so no refresh starts after destruction.
		mHandler.removeMessages(1);
	}

	/**
	 * 获取推荐信息 异步请求
	 */
	private final class RecommendListTask extends AsyncTask<Void, Void, ArrayList<Recommend>> {
		private Exception mException;
		private boolean isCancel;

		/** 请求 */
		@Override
		protected ArrayList<Recommend> doInBackground(Void... params) {
			// 获取列表信息
			ArrayList<Recommend> list = null;
			// isCancel is set only in onCancelled, so this check only matters if cancellation
			// happens before the background work begins.
			if (!isCancel) {
				Map<String, String> param = new HashMap<String, String>();
				// Both tasks send this same request to tj.ashx and parse the "ztinfo" elements
				// into Recommend objects.
				param.put("jrtj", "2");
				String url = NetManager.buildUrl("tj.ashx", param);
				try {
					InputStream in = NetManager.handleGetRequest(url);
					list = DataUtils.getListByPullXml(in, "ztinfo", Recommend.class);
				} catch (Exception e) {
					this.mException = e;
				}
			}

			return list;
		}

		/** 请求之前调用 */
		@Override
		protected void onPreExecute() {
			progressbg.setVisibility(View.VISIBLE);
			progressbg.setEnabled(false);
			if (tv_progress != null) {
				tv_progress.setVisibility(View.GONE);
			}
			if (pb_progress != null) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		/** 请求执行完成时调用 */
		@Override
		protected void onPostExecute(ArrayList<Recommend> result) {
			// Success needs no exception, no cancellation, a live activity and a non-empty list.
			// Otherwise the panel is re-enabled and shows its retry text, so tapping it calls
			// onClick and fetches again.
			if (mException == null && !isCancel && !isFinishing() && result != null && result.size() > 0) {
				progressbg.setVisibility(View.GONE);
					fillResult(result);
					hasCreate = true;
			} else {
				progressbg.setEnabled(true);
				if (tv_progress != null) 
				{
					tv_progress.setTextColor(getResources().getColor(R.color.white));
					tv_progress.setVisibility(View.VISIBLE);
				}
				if (pb_progress != null) {
					pb_progress.setVisibility(View.GONE);
				}
			}
		}

		/** 取消任务时调用 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Passing true allows the framework to interrupt doInBackground if it is still
			// running.
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 倒计时结束后重新获取推荐信息 异步请求
	 */
	private final class RecommendListSecondTask extends AsyncTask<Void, Void, ArrayList<Recommend>> {
		private Exception mException;

		@Override
		protected ArrayList<Recommend> doInBackground(Void... params) {
			// 获取列表信息
			ArrayList<Recommend> list = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("jrtj", "2");
			String url = NetManager.buildUrl("tj.ashx", param);
			try {
				InputStream in = NetManager.handleGetRequest(url);
				list = DataUtils.getListByPullXml(in, "ztinfo", Recommend.class);
			} catch (Exception e) {
				this.mException = e;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Recommend> result) {
			// Each refreshed entry marked tonight rewrites the text, tag and click handler of the
			// row remembered by fillResult, and may restart the countdown.
			if (mException == null && result != null && result.size() > 0) {
				for (final Recommend recommend : result) {
					if ("1".equals(recommend.istonight)) {
						if ("0".equals(recommend.countdown)) {
							nightText.setText(recommend.zthousecount + "条房源");
						} else {
							nightText.setText(recommend.discription);
						}

						if (recommend.countdown != null && !"".equals(recommend.countdown) && !"0".equals(recommend.countdown)) {
							time = Long.parseLong(recommend.countdown);
							startTimeThread();
						}
						nightLayout.setTag(new String[] { recommend.ztkeyword, recommend.ztname, recommend.countdown, recommend.zthousecount,
								recommend.discription });

						nightLayout.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								String[] tag = (String[]) v.getTag();
								if (!"0".equals(tag[3]) && "0".equals(tag[2])) {
									directTo((String[]) v.getTag(), recommend.ztid);
								} else {
									String message;
									if ("0".equals(tag[3]) && "0".equals(tag[2])) {
										// Unlike the first fill, which shows the entry's
										// description, the sold-out case here uses a fixed
										// message.
										message = "'今晚特价'短租已被抢空，您可以去'搜索'试试吧！";
									} else {
										// 距离可预定的小时、分、秒
										String timeStr = time / 3600 + ":" + (time % 3600) / 60 + ":"
												+ ((time % 3600) % 60);
										message = tag[4] + "\n\n距离可预订时间还剩 " + timeStr;
									}

									new AlertDialog.Builder(RecommendActivity.this).setTitle("今晚特价").setMessage(message).setPositiveButton(
											"确定", new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {

													dialog.dismiss();
												}
											}).create().show();
								}
							}
						});
					}

				}

			} else {
				// On an error or an empty result, the refresh request is issued again through
				// mHandler after a minute; onDestroy removes a pending retry.
				mHandler.sendEmptyMessageDelayed(1, 60 * 1000);
			}
		}

	}

	/**
	 * Seconds left on the countdown. TimeThread decrements it, and the UI thread sets it from a
	 * parsed countdown and reads it in dialogs; -1 means no countdown has been set.
	 */
	long time = -1;
	TextView nightText = null;
	RelativeLayout nightLayout = null;
	/**
	 * Volatile so a running TimeThread sees when the UI thread replaces or clears the field, which
	 * is how a superseded thread stops.
	 */
	private volatile TimeThread timeThread;

	private void startTimeThread() {
		// The old thread is interrupted, and its timeThread == this check then fails, so only one
		// countdown ever posts.
		if (timeThread != null) {
			timeThread.interrupt();
		}
		timeThread = new TimeThread();
		timeThread.start();
	}

	/** 倒计时，结束后重新请求推荐信息 */
	private final class TimeThread extends Thread {
		@Override
		public void run() {
			try {

				// Counts down the shared time field once per second. Only the most recently started
				// TimeThread keeps counting, and it posts message 1 only when the count reaches
				// zero.
				while (time > 0 && timeThread == this) {
					// An interrupt here throws InterruptedException, which the catch below
					// absorbs, ending the thread without posting.
					sleep(1000);
					time--;
				}
				// A thread that was replaced or cleared while its loop ran skips posting, so a
				// stale countdown cannot trigger a refresh.
				if (timeThread == this) {
					mHandler.obtainMessage(1).sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper, where AsyncTask.execute may be called.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Message 1 arrives both when the countdown ends and from the one-minute retry
					// after a failed refresh.
					new RecommendListSecondTask().execute((Void[])null);
					break;
			}
		}
	};

	
}
