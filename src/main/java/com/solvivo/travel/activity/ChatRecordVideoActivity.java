/*
 * Records a short video, lets the user preview it, and returns the file name, size in KB, duration
 * in seconds and, if known, location to the calling activity. recordState holds the screen's
 * state: 0 means ready to record, 1 recording, 2 recorded. RecordListener changes it on taps, and
 * switchState redraws the controls to match. While recording, a background thread counts seconds
 * and posts each count to mHandler, which updates the label and stops recording at the limit.
 * recordGeneration lets newer recordings and onDestroy silence older timer threads.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.calderel.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.travel.location.LocationInfo;
import com.solvivo.travel.location.MapbarLocationManager;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.video.SolvivoSurfaceView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChatRecordVideoActivity extends BaseActivity implements MapbarLocationManager.SolvivoLocationListener {

	private static String TAG = "ChatRecordVideoActivity";
	private Button btn_video_record_left;
	private Button btn_video_record_right;
	private ImageView iv_video_record_center;
	private TextView tv_record_time;
	private ImageView iv_video_play;
	private SolvivoSurfaceView sv_surfaceview;
	private VideoView vv_video_play;
	/**
	 * 0 means ready to record, 1 recording, 2 recorded and previewable; switchState only renders
	 * it, so callers set it first.
	 */
	private int recordState;
	private int MAX_RECORD_SECOND = 0;
	private boolean isPlaying = false;
	/**
	 * Playback position in milliseconds, saved on pause and reset to 0 on completion or retake.
	 */
	private int currentPosition;
	/**
	 * The file name is created once and then reused, so a retake overwrites the same path; only
	 * the name is returned to the caller.
	 */
	private String videoFile;
	private String videoFilePath;
	private boolean isRun;
	/**
	 * Each recording start and onDestroy increments this. A timer thread keeps running and posting
	 * only while its captured value still matches.
	 */
	private volatile int recordGeneration = 0;
	/**
	 * Elapsed seconds counted by the timer thread; it is returned as the video duration.
	 */
	private int videoTime = 0;
	private int videoSize = 0;
	private LocationInfo mLocationInfo;
	private MapbarLocationManager locationManager;
	private View ll_video_recordtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData calls setContentView, and must do so after requestWindowFeature, so it has to
		// run before initView looks up any views.
		initData();
		initView();
		registerListener();
	}

	private void initView() {
		sv_surfaceview = (SolvivoSurfaceView) findViewById(R.id.sv_surfaceview);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		btn_video_record_left = (Button) findViewById(R.id.btn_video_record_left);
		btn_video_record_right = (Button) findViewById(R.id.btn_video_record_right);
		iv_video_record_center = (ImageView) findViewById(R.id.iv_video_record_center);
		vv_video_play = (VideoView) findViewById(R.id.vv_video_play);
		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		ll_video_recordtime = findViewById(R.id.ll_video_recordtime);
		
		// The surface view reports its limit in milliseconds, and integer division truncates it,
		// e.g. 10000 becomes 10 and 10500 also becomes 10.
		MAX_RECORD_SECOND = sv_surfaceview.getMaxRecrodTime()/1000;
	}

	private void initData() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mm_video_recorder_new);
		
		// Location starts when the screen opens, so a fix may already exist by the time the user
		// sends the video.
		locationManager = mApp.getLocationManager();
		locationManager.setSolvivoLocationListener(this);
		locationManager.startLocation();
	}

	private void registerListener(){
		RecordListener recordListener = new RecordListener();
		btn_video_record_left.setOnClickListener(recordListener);
		btn_video_record_right.setOnClickListener(recordListener);
		iv_video_record_center.setOnClickListener(recordListener);
		vv_video_play.setOnCompletionListener(recordListener);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	private void startRecord(){
		if(Common.isNullOrEmpty(videoFile)){
			videoFile = ChatFileCacheManager.getInstance().createVideoFile();
			videoFilePath = ChatFileCacheManager.getInstance().getVideoPath() + File.separator +videoFile;
		}
		sv_surfaceview.setFileName(videoFilePath);
		try {
			sv_surfaceview.startRecord();
		} catch (Exception e1) {
			e1.printStackTrace();
			// On failure no timer starts. The caller then runs switchState with state 0, which
			// restores the ready screen instead of the recording one.
			recordState = 0;
			return;
		}
		try {
			// 启动后台线程
			isRun = true;
			// The thread captures its own generation, so a later recording or destroy makes it
			// stop posting and exit.
			final int generation = ++recordGeneration;
			new Thread(new Runnable() {
				public void run() {
					videoTime = 0;
					while (isRun && generation == recordGeneration) {
						try {
							// The counter is incremented before the one-second sleep. With a limit
							// of 10, the thread posts 1 through 10 and then increments once more.
							if(videoTime <= MAX_RECORD_SECOND){
								videoTime++;
								Thread.sleep(1000);
								if(generation == recordGeneration){
									mHandler.sendEmptyMessage(videoTime);
								}
							}else{
								// Once the count passes the limit, the thread clears isRun and
								// leaves the loop.
								isRun = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Single digits are zero-padded, e.g. 7 shows "00:07" and 12 shows "00:12".
			if (msg.what < 10) {
				tv_record_time.setText("00:0" + msg.what);
			} else {
				tv_record_time.setText("00:" + msg.what);
			}
			// When the limit is reached, stopRecord first redraws with state 1. createTimeReminder
			// then sets state 2 and redraws again.
			if(msg.what == MAX_RECORD_SECOND){
				stopRecord();
				// The thread may already have raised the counter to limit+1 while sleeping, so
				// this brings the reported duration back to the limit.
				if(videoTime > MAX_RECORD_SECOND){
					videoTime--;
				}
				createTimeReminder();
			}
			super.handleMessage(msg);
		};
	};
	
	private void stopRecord(){
		// The timer loop sees this at its next check and ends.
		isRun = false;
		try {
			sv_surfaceview.stopRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!Common.isNullOrEmpty(videoFilePath)){
			UtilLog.e("ChatRecordVideoActivity", "开始扫描视频文件");
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(videoFilePath);
			// Size in whole kilobytes by integer division, e.g. 2,560,000 bytes gives 2500.
			videoSize = (int) (f.length()/1024);
			scanIntent.setData(Uri.fromFile(f));
			// The media scanner broadcast adds the new file to the media store.
			sendBroadcast(scanIntent);
		}
		switchState();
	}
	
	private void switchState(){
		switch (recordState) {
		// Resets the controls for a new take and restarts the camera preview.
		case 0:
			btn_video_record_left.setText("取消");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.white));
			btn_video_record_right.setVisibility(View.INVISIBLE);
			ll_video_recordtime.setVisibility(View.VISIBLE);
			tv_record_time.setText("00:00");
			iv_video_record_center.setImageResource(R.drawable.chat_video_record_n);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play.setVisibility(View.GONE);
			sv_surfaceview.setVisibility(View.VISIBLE);
			try {
				sv_surfaceview.reStartRecrod();
			} catch (Exception e) {
				e.printStackTrace();
			};
			break;
		// The left button is disabled while recording so the user cannot cancel or retake
		// mid-recording.
		case 1:
			btn_video_record_left.setClickable(false);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.chat_record_gray));
			iv_video_record_center.setImageResource(R.drawable.chat_video_record_s);
			break;
		// Hides the camera and shows a thumbnail of the recorded file. The VideoView is loaded but
		// starts only when the center button is tapped.
		case 2:
			
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.white));
			btn_video_record_right.setVisibility(View.VISIBLE);
			iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.GONE);
			ll_video_recordtime.setVisibility(View.GONE);
			// 创建并显示视频缩略图
			Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(
					videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
			iv_video_play.setImageBitmap(videoThumbnail);
			iv_video_play.setBackgroundColor(getResources().getColor(R.color.black));
			iv_video_play.setVisibility(View.VISIBLE);
			if(!Common.isNullOrEmpty(videoFilePath)){
				vv_video_play.setVideoPath(videoFilePath);// 设置本地视频路径
				vv_video_play.requestFocus();
			}
			break;
		}
	}
	
	private void createTimeReminder(){
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("已停止录像").setMessage("已达到此视频的长度限制")
				.setPositiveButton("好", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		
		// Sets the recorded state after the dialog is shown so the preview controls appear behind
		// it.
		recordState = 2;
		switchState();
	}
	
	private void createVideoTimeSizeDialog(){
		// The positive button only closes the dialog; the negative button returns the result to
		// the caller.
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage("视频压缩后大小为"+videoSize+"Kb,确定要发送吗？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("发送", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Location extras are added only when a fix exists; latitude is stored
						// under the key "lan".
						Intent dataIntent = new Intent();
						dataIntent.putExtra("videoFile", videoFile);
						dataIntent.putExtra("videoSize", videoSize);
						dataIntent.putExtra("videoTime", videoTime);
						UtilLog.e(TAG, "准备返回视频数据~~videoSize="+videoSize+"~~videoTime="+videoTime);
						if(mLocationInfo != null){
							dataIntent.putExtra("lan", mLocationInfo.getLatitude());
							dataIntent.putExtra("lng", mLocationInfo.getLongitude());
							dataIntent.putExtra("positionInfo", mLocationInfo.getLocationDesc());
						}
						setResult(RESULT_OK, dataIntent);
						finish();
					}
				}).create();
		dialog.show();								
	}
	
	private void startPlay(){
		UtilLog.e("ChatRecordVideoActivity", "startPlay方法中");
		iv_video_record_center.setImageResource(R.drawable.chat_video_pause_icon_small);
		vv_video_play.setVisibility(View.VISIBLE);
		iv_video_play.setVisibility(View.GONE);
		// Resumes from the saved position, which is 0 after a completion or a retake.
		vv_video_play.seekTo(currentPosition);
		vv_video_play.start();
	}
	
	private void pausePlay(){
		iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
		vv_video_play.pause();
		// The position is read after pausing so the next startPlay resumes from the same frame.
		currentPosition = vv_video_play.getCurrentPosition();
	}
	
	private class RecordListener implements View.OnClickListener,MediaPlayer.OnCompletionListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_video_record_left:
				// In state 0 the activity closes with no result. In any other state it resets
				// playback, returns to state 0 and deletes the recorded file.
				if(recordState == 0){
					//取消
					finish();
				}else{
					//重拍
					isPlaying = false;
					currentPosition = 0;
					recordState = 0;
					switchState();
					//顺便删除没有用的视频文件
					ChatFileCacheManager.getInstance().deleteFile(videoFilePath);
				}
				break;
			case R.id.iv_video_record_center:
				// The center button cycles: start recording in state 0, stop in state 1, and
				// toggle play/pause in state 2.
				if(recordState == 0){
					//开始录制视频
					recordState = 1;
					startRecord();
					switchState();
				}else if(recordState == 1){
					//停止录像
					recordState = 2;
					stopRecord();
				}else if(recordState == 2){
					if(isPlaying){
						//暂停按钮
						pausePlay();
						isPlaying = false;
					}else{
						//播放按钮
						startPlay();
						isPlaying = true;
					}
				}
				break;
			case R.id.btn_video_record_right:
				createVideoTimeSizeDialog();
				break;
			}
		}
		@Override
		public void onCompletion(MediaPlayer mp) {
			// On completion the player is paused, and the position is then reset so the next play
			// starts from the beginning.
			pausePlay();
			isPlaying = false;
			//播放完毕
			currentPosition = 0;
		}
	}

	@Override
	public void locationSuccess(LocationInfo locationInfo) {
		// 定位成功
		mLocationInfo = locationInfo;
		// The fix is kept so it can be attached to the result intent when the user sends.
		UtilLog.e(TAG, mLocationInfo.getLocationDesc()+"~~~"+mLocationInfo.getLatitude()+"~~~"+mLocationInfo.getLongitude());
	}

	@Override
	public void locationError() {
		UtilLog.e(TAG, "定位失败！");
		// Clearing the fix on failure keeps stale coordinates out of the result.
		mLocationInfo = null;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Bumping the generation stops any running timer from posting, and removing queued
		// messages keeps the handler from touching views after destroy.
		recordGeneration++;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
