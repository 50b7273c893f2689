/*
 * Records a short chat video, lets the user replay it, and returns the file name, size, duration
 * and last known location to the caller. A three-value recordState (0 ready, 1 recording, 2
 * recorded) is changed by the click handlers and then rendered by switchState. While recording, a
 * background thread counts seconds and posts each count to mHandler on the UI thread. The handler
 * updates the clock and stops the recording when the limit is reached. Location results arrive
 * through the listener callbacks and are kept in mLocationInfo until the result is sent.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import com.solvivo.travel.chatManager.tools.ChatFileCacheManager;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.location.LocationInfo_mapbar;
import com.solvivo.util.location.MapbarLocationManager;
import com.solvivo.video.SolvivoSurfaceView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChatRecordVideoActivity_new extends Activity implements MapbarLocationManager.SolvivoLocationListener{
	private static String TAG = "ChatRecordVideoActivity";
	private SolvivoSurfaceView sv_surfaceview;
	private TextView tv_record_time;
	private Button btn_video_record_left,btn_video_record_right;
	private ImageView iv_video_record_center,iv_video_play;
	private VideoView vv_video_play;
	private boolean isRun;
	/**
	 * Volatile so the counter thread sees a replacement or null; each counter loop keeps running
	 * only while this field still points at its own thread, which ends stale counters.
	 */
	private volatile Thread counterThread;
	private int recordState;//0：未录制，1：正在录制，2：录制完毕
	/**
	 * Recording limit in whole seconds, set in initView from the surface view; the counter thread
	 * and the handler both compare videoTime against it.
	 */
	private int MAX_RECORD_SECOND = 0;
	private boolean isPlaying=false;
	private int currentPosition;
	private String videoFile;//视频文件名称
	private String videoFilePath;//视频文件路径
    private LocationInfo_mapbar mLocationInfo;
    private Context mContext;
    private MapbarLocationManager locationManager;
    private View ll_video_recordtime;

    /**
     * Seconds counted by the counter thread; written from that thread and read on the UI thread by
     * the handler and the send dialog.
     */
    private int videoTime = 0;//秒
    private int videoSize = 0;//KB,
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first: it sets the content view that initView looks views up in, and
		// registerListener needs the views initView found.
		initData();
		initView() ;
		registerListener();
	}

	private void initView() {
		sv_surfaceview = (SolvivoSurfaceView)findViewById(R.id.sv_surfaceview);
		tv_record_time = (TextView)findViewById(R.id.tv_record_time);
		btn_video_record_left = (Button)findViewById(R.id.btn_video_record_left);
		btn_video_record_right = (Button)findViewById(R.id.btn_video_record_right);
		iv_video_record_center = (ImageView)findViewById(R.id.iv_video_record_center);
		vv_video_play = (VideoView)findViewById(R.id.vv_video_play);
		iv_video_play = (ImageView)findViewById(R.id.iv_video_play);
        ll_video_recordtime = findViewById(R.id.ll_video_recordtime);
		
		// Integer division by 1000, so a value of 10500 gives a 10-second limit.
		MAX_RECORD_SECOND = sv_surfaceview.getMaxRecrodTime()/1000;
	}

	private void initData() {
		// Window feature and format are set before setContentView, since Android rejects
		// requestWindowFeature once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mm_video_recorder_new);
		
		mContext = this;
    	locationManager = new MapbarLocationManager(mContext);
    	locationManager.setSolvivoLocationListener(this);
        // Location starts as soon as the screen opens, so a fix may be ready by the time the user
        // sends; results come back through locationSuccess and locationError.
        locationManager.startLocation();
	}

	private void registerListener() {
		RecordListener listener = new RecordListener();
		btn_video_record_left.setOnClickListener(listener);
		btn_video_record_right.setOnClickListener(listener);
		iv_video_record_center.setOnClickListener(listener);
		vv_video_play.setOnCompletionListener(listener);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/**
	 * 开始拍摄
	 */
	private void startRecord() {
		
		// A file name is created only once; after a retake videoFile is still set, so the new
		// recording is written to the same path that the left button deleted.
		if(Common.isNullOrEmpty(videoFile)){
			videoFile = ChatFileCacheManager.getInstance().createVideoFile();//创建新的视频文件;
			videoFilePath = ChatFileCacheManager.getInstance().getVideoPath()+File.separator+videoFile;
		}
		
		sv_surfaceview.setFileName(videoFilePath);
		try {
			sv_surfaceview.startRecord();
		} catch (Exception e1) {
			e1.printStackTrace();
			// On failure the state falls back to ready; the caller then runs switchState, which
			// resets the UI and calls reStartRecrod instead of showing the recording controls.
			recordState = 0;
			return;
		}  
		
		try {
			isRun = true;
			counterThread = new Thread(new Runnable(){
				
				@Override
				public void run() {
					videoTime = 0;
					// With a 10-second limit, videoTime goes 1 to 10, one message per second;
					// message 10 makes the handler stop the recording, which clears isRun so the
					// loop ends at its next check, though by then the thread may already have
					// raised videoTime to 11.
					while(isRun && counterThread == Thread.currentThread()){
						try {
							if(videoTime <= MAX_RECORD_SECOND){
								videoTime++;
								Thread.sleep(1000);
								// Checked again after the sleep so a counter replaced or cleared
								// during that second posts nothing.
								if(counterThread == Thread.currentThread()){
									mHandler.sendEmptyMessage(videoTime);
								}
							}else{
								isRun = false;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			counterThread.start();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		isRun = false;
		try {
			sv_surfaceview.stopRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!Common.isNullOrEmpty(videoFilePath)){
			UtilLog.e(TAG, "开始扫描视频文件");
	        // The media scanner broadcast makes the new file visible to other apps through the
	        // media store.
	        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        File f = new File(videoFilePath);
	        // Size in whole kilobytes by integer division, e.g. 5,000,000 bytes gives 4882.
	        videoSize = (int)(f.length() / 1024);
	        Uri contentUri = Uri.fromFile(f);
	        mediaScanIntent.setData(contentUri);
	        sendBroadcast(mediaScanIntent);
		}
    	
		// Renders whatever recordState the caller left: the center button sets 2 first, while the
		// auto-stop path still has 1 here and switches to 2 afterwards in createTimeReminder.
		switchState();
	}
	
	private void switchState(){
		switch (recordState) {
		case 0://准备录制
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
			}
			break;
			
		case 1://正在录制
			btn_video_record_left.setClickable(false);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.chat_record_gray));
			iv_video_record_center.setImageResource(R.drawable.chat_video_record_s);
			break;
			
		case 2://录制完毕
			btn_video_record_left.setText("重拍");
			btn_video_record_left.setClickable(true);
			btn_video_record_left.setTextColor(getResources().getColor(R.color.white));
			btn_video_record_right.setVisibility(View.VISIBLE);
			iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
			sv_surfaceview.setVisibility(View.GONE);
			ll_video_recordtime.setVisibility(View.GONE);
			// A frame from the finished file fills the preview until playback starts; startPlay
			// hides it.
			Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
			iv_video_play.setImageBitmap(bm);
			iv_video_play.setBackgroundColor(getResources().getColor(R.color.black));
			iv_video_play.setVisibility(View.VISIBLE);
			if(!Common.isNullOrEmpty(videoFilePath)){
				vv_video_play.setVideoPath(videoFilePath);
				vv_video_play.requestFocus();
			}
			
			break;
			
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only seconds are shown: 7 becomes 00:07 and 15 becomes 00:15.
			if(msg.what<10){
				tv_record_time.setText("00:0"+msg.what);
			}else{
				tv_record_time.setText("00:"+msg.what);
			}
			// Auto-stop fires only while still recording, so a tick arriving after a manual stop
			// is only displayed.
			if(msg.what==MAX_RECORD_SECOND && recordState==1){
				stopRecord();
				// If the counter already advanced past the limit before isRun was cleared,
				// videoTime is pulled back so the reported duration equals the limit, e.g. 11
				// becomes 10.
				if(videoTime>MAX_RECORD_SECOND){
					videoTime -= 1;
				}
				createTimeReminder();
			}
			super.handleMessage(msg);
		}
	};

	private void createTimeReminder() {
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("已停止录像")
		.setMessage("已达到此视频的长度限制")
		.setPositiveButton("好", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();
		
		// Setting the recorded state after stopRecord switches the UI from the recording layout to
		// the playback layout.
		recordState=2;
		switchState();
	}

	private class RecordListener implements View.OnClickListener,MediaPlayer.OnCompletionListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.btn_video_record_left:
				// In the ready state the left button leaves the screen; otherwise it discards the
				// take: playback stops, the saved position resets, the UI returns to ready and the
				// file is deleted.
				if(recordState == 0){
					finish();
				}else{
					recordState=0;
					vv_video_play.stopPlayback();
					isPlaying=false;
					currentPosition=0;
					switchState();
					
					ChatFileCacheManager.getInstance().deleteFile(videoFilePath);//删除之前的视频文件
				}
				break;
			case R.id.iv_video_record_center:
				// The center button moves ready to recording to recorded; once recorded it toggles
				// playback, with isPlaying tracking which way.
				if(recordState == 0){
					recordState=1;
					startRecord();
					switchState();
				}else if(recordState==1){
					recordState= 2;
					stopRecord();
				}else if(recordState==2){
					if(isPlaying){
						pausePlay();
						isPlaying=false;
					}else{
						startPlay();
						isPlaying=true;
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
			// pausePlay stores the end position, so it is overwritten with 0 to make the next play
			// start from the beginning.
			pausePlay();
			isPlaying = false;
			currentPosition=0;
		}
	}

	private void createVideoTimeSizeDialog() {
		// The positive button, labelled cancel, only closes the dialog; the negative one, labelled
		// send, returns the result and closes the screen.
		Dialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("视频压缩后大小为"+videoSize+"Kb,确定要发送吗？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("发送", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("videoFile", videoFile);
				intent.putExtra("videoSize", videoSize);
				intent.putExtra("videoTime", videoTime);
				UtilLog.e(TAG, "准备返回视频数据~~videoSize="+videoSize+"~~videoTime="+videoTime);
				// Location extras are added only when a fix is held; locationError clears it, so a
				// failed update drops an earlier fix.
				if(mLocationInfo!=null){
					intent.putExtra("lan", mLocationInfo.getLatitude());
					intent.putExtra("lng", mLocationInfo.getLongitude());
					intent.putExtra("positionInfo", mLocationInfo.getLocationDesc());
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		}).create();
		dialog.show();
	}

	private void startPlay() {
		UtilLog.e("ChatRecordVideoActivity", "startPlay方法中");
		iv_video_record_center.setImageResource(R.drawable.chat_video_pause_icon_small);
		vv_video_play.setVisibility(View.VISIBLE);
		iv_video_play.setVisibility(View.GONE);
		// Resumes from currentPosition, which pausePlay saves and which onCompletion and the left
		// button reset to 0.
		vv_video_play.seekTo(currentPosition);
		vv_video_play.start();
	}
	
	private void pausePlay() {
		iv_video_record_center.setImageResource(R.drawable.chat_video_play_icon_small);
		vv_video_play.pause();
		// Saved after pausing so startPlay can seek back to it.
		currentPosition=vv_video_play.getCurrentPosition();
	}

	@Override
	public void locationSuccess(LocationInfo_mapbar info) {
		mLocationInfo = info;
		UtilLog.e(TAG, mLocationInfo.getLocationDesc()+"~~~"+mLocationInfo.getLatitude()+"~~~"+mLocationInfo.getLongitude());
	}

	@Override
	public void locationError() {
		UtilLog.e(TAG, "定位失败！");
		mLocationInfo = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy(){
		// Clearing isRun and counterThread stops the counter after its current sleep, and removing
		// pending messages keeps queued ticks from touching views after destroy.
		isRun = false;
		counterThread = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
