/*
 * Plays one chat video file with a seconds countdown beside it. onCreate runs initData, initView,
 * fillData and registerListener in that order, because each step reads fields the step before it
 * set. initData resolves the file path and parses the semicolon-separated info. fillData shows the
 * thumbnail and the size and duration line. The listeners then drive startPlayVideo, pausePlay and
 * continuePlay, while a background thread counts down once per second and posts each value to
 * handler, which updates the time label on the main thread. isPlaying and videoNotComplete are
 * shared between the UI thread and that thread, and obj is used to park the thread and wake it
 * while paused.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.io.File;

public class ChatVideoPlayActivity extends BaseActivity {

	private TextView tv_back, tv_header, tv_video_play_bottom_descrinfo, tv_video_play_bottom_size_time,
			tv_video_play_time;
	private ImageView iv_video_play_icon, iv_video_play_thumbnail;
	private VideoView vv_video_play;
	private View ll_video_play_time;
	/**
	 * videoInfo is read as size;seconds;lat;lng with an optional fifth description field; with
	 * fewer than four parts, size, time and position all stay unset.
	 */
	private String videoFileName, videoInfo;// 视频文件名称以及视频相关信息（大小，时长，经纬度等用；分开）
	private String videoSize, videoPositionDesr, lat, lng;
	private String videoFilePath;// 视频路径
	/**
	 * Whole seconds from the second videoInfo field; it stays 0 when the info lacks that field,
	 * and then fillData shows no duration.
	 */
	private int videoTime;// 视频时长
	private int videoCurrentPosition;// 视频当前播放到的位置，单位：毫秒
	// 视频播放完毕标记；视频暂停与继续标记
	private boolean videoNotComplete = false, isPlaying = false;
	// 视频倒计时线程
	private int videoTimeTemp;
	private Thread videoTimeThread;
	private Object obj = new Object();// 锁对象
	private Bitmap videoThumbnail;
	private final String TAG = "ChatVideoPlayActivity";
	private ChatFileCacheManager mChatFileCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mm_video_play, LAYOUT_TYPE_HEADER);
		initData();
		initView();
		fillData();
		registerListener();
	}

	private void initData() {
		Intent mIntent = getIntent();
		videoFileName = mIntent.getStringExtra("videoFileName");
		videoInfo = mIntent.getStringExtra("videoInfo");
		mChatFileCacheManager = ChatFileCacheManager.getInstance();
		// A name containing a separator is used as a full path, while a bare name such as "a.mp4"
		// is resolved inside the chat video cache directory.
		if (videoFileName.contains(File.separator)) {
			videoFilePath = videoFileName;
		} else {
			videoFilePath = mChatFileCacheManager.getVideoPath() + File.separator + videoFileName;
		}
		// For example, "512;8;30.1;120.2;West Lake" gives size 512, time 8, lat, lng and the
		// description; Integer.valueOf throws if the second field is not numeric.
		if (videoInfo.contains(";")) {
			String[] videoInfoArray = videoInfo.split(";");
			if (videoInfoArray.length > 3) {
				videoSize = videoInfoArray[0];
				videoTime = Integer.valueOf(videoInfoArray[1]);
				lat = videoInfoArray[2];
				lng = videoInfoArray[3];
				if (videoInfoArray.length > 4 && !Common.isNullOrEmpty(videoInfoArray[4])) {
					videoPositionDesr = videoInfoArray[4];
				}
			}
		}
		mContext = this;
		UtilLog.e(TAG, "initData方法中：videoSize=" + videoSize + "~~videoTime=" + videoTime
				+ "~~lat=" + lat + "~~lng=" + lng + "~~videoPositionDesr=" + videoPositionDesr);
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_video_play_bottom_descrinfo = (TextView) findViewById(R.id.tv_video_play_bottom_descrinfo);
		tv_video_play_bottom_size_time = (TextView) findViewById(R.id.tv_video_play_bottom_size_time);
		iv_video_play_icon = (ImageView) findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail = (ImageView) findViewById(R.id.iv_video_play_thumbnail);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		ll_video_play_time = findViewById(R.id.ll_video_play_time);
		tv_video_play_time = (TextView) findViewById(R.id.tv_video_play_time);
	}

	private void fillData() {
		if (!Common.isNullOrEmpty(videoPositionDesr)) {
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		} else {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		}

		StringBuilder stringBuilder = new StringBuilder();
		if (!Common.isNullOrEmpty(videoSize)) {
			stringBuilder.append(videoSize);
			stringBuilder.append("k");
		}
		// Index of the placeholder character between size and duration, so that the span below
		// covers exactly that character; for "512k哈00:08" it is 4.
		int hahaPosition = 0;
		if (videoTime > 0) {
			hahaPosition = stringBuilder.length();
			stringBuilder.append("哈");
			// Two-digit seconds get "00:" and single digits get "00:0", so 8 shows as 00:08 and 12
			// as 00:12.
			if (videoTime >= 10) {
				stringBuilder.append("00:");
				tv_video_play_time.setText("00:" + videoTime);
			} else {
				stringBuilder.append("00:0");
				tv_video_play_time.setText("00:0" + videoTime);
			}
			stringBuilder.append(videoTime);
		}
		if (stringBuilder.length() == 0) {
			tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
		} else {
			UtilLog.e(TAG, "fillData方法中：stringBuilder=" + stringBuilder.toString());
			SpannableString mSpannableString = new SpannableString(stringBuilder);
			// 占位字符设为透明，只用作大小与时长之间的间隔
			if (videoTime > 0) {
				mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)),
						hahaPosition, hahaPosition + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			UtilLog.e(TAG, "fillData方法中：mSpannableString=" + mSpannableString.toString());
			tv_video_play_bottom_size_time.setText(mSpannableString);
		}
		tv_header.setVisibility(View.VISIBLE);
		tv_header.setText("查看视频");
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);

		// The frame is kept in videoThumbnail so that onCompletion can show it again after
		// playback ends.
		videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath,
				MediaStore.Images.Thumbnails.MINI_KIND);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
	}

	private void registerListener() {
		VideoPlayListener videoPlayListener = new VideoPlayListener();
		tv_back.setOnClickListener(videoPlayListener);
		iv_video_play_icon.setOnClickListener(videoPlayListener);
		// Each touch-down on the video toggles between pause and resume; other motion events are
		// not consumed.
		vv_video_play.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isPlaying) {
						pausePlay();
					} else {
						continuePlay();
					}
					consumed = true;
				}
				return consumed;
			}

		});
		vv_video_play.setOnCompletionListener(videoPlayListener);
		// This listener replaces the VideoPlayListener set on tv_back above, so back clicks go
		// straight to finish().
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Handles the play icon and the end of playback; the icon starts playback only while
	 * videoNotComplete is false.
	 */
	private class VideoPlayListener implements View.OnClickListener, MediaPlayer.OnCompletionListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.iv_video_play_icon:
				// 视频未播放完毕，不进行任何操作
				if (!videoNotComplete) {
					startPlayVideo();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			iv_video_play_thumbnail.setVisibility(View.VISIBLE);
			iv_video_play_icon.setVisibility(View.VISIBLE);
			ll_video_play_time.setVisibility(View.GONE);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
			videoNotComplete = false;
			// 视频播放完毕，倒计时线程也随之结束，将线程对象指向空
			videoTimeThread = null;
		}

	}

	/**
	 * Runs on the main thread; msg.what carries the seconds left and is formatted the same way as
	 * in fillData, so 7 becomes 00:07.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 9) {
				tv_video_play_time.setText("00:" + msg.what);
			} else {
				tv_video_play_time.setText("00:0" + msg.what);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 开始播放视频
	 */
	private void startPlayVideo() {
		iv_video_play_thumbnail.setVisibility(View.GONE);
		iv_video_play_icon.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.VISIBLE);
		vv_video_play.setVideoPath(videoFilePath);
		vv_video_play.seekTo(0);
		vv_video_play.setZOrderOnTop(true);
		ll_video_play_time.setVisibility(View.VISIBLE);
		videoNotComplete = true;
		isPlaying = true;
		// 开启计时线程
		if (videoTimeThread == null || videoTimeThread.getState() != Thread.State.NEW) {
			videoTimeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The loop runs while videoNotComplete is true; while paused it waits on obj
					// until continuePlay notifies it, and otherwise it decrements once per wait of
					// up to one second, clamped at 0.
					videoTimeTemp = videoTime;
					while (videoNotComplete) {
						try {
							synchronized (obj) {
								if (!isPlaying) {
									UtilLog.e(TAG, "时间线程挂起！");
									obj.wait();
								}else {
									// The one-second wait releases obj, so continuePlay can
									// notify without blocking.
									videoTimeTemp = Math.max(videoTimeTemp - 1, 0);
									handler.sendEmptyMessage(videoTimeTemp);
									// 休眠1秒，正好每一秒减1
									obj.wait(1000);
									// 视频计时完毕标志
									if (videoTime > 0 && videoTimeTemp == 0) {
										videoNotComplete = false;
									}
									UtilLog.e(TAG, "时间线程运行中！");
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		videoTimeThread.start();
		vv_video_play.start();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag and then interrupting wakes the timer from wait, so its loop sees
		// false and the thread ends together with the activity.
		videoNotComplete = false;
		if (videoTimeThread != null) {
			videoTimeThread.interrupt();
		}
		super.onDestroy();
	}

	private void pausePlay() {
		vv_video_play.pause();
		// The position is saved because continuePlay seeks back to it before restarting.
		videoCurrentPosition = vv_video_play.getCurrentPosition();
		isPlaying = false;
		iv_video_play_icon.setVisibility(View.VISIBLE);
	}

	private void continuePlay() {
		iv_video_play_icon.setVisibility(View.GONE);
		isPlaying = true;
		// isPlaying is set before notifying, so the woken timer thread resumes counting instead of
		// waiting again.
		synchronized (obj) {
			obj.notify();
		}
		vv_video_play.seekTo(videoCurrentPosition);
		vv_video_play.start();
	}

}
