/*
 * Shows a chat video with its thumbnail, a size and duration label and an optional location text,
 * and plays it in a VideoView when the play icon is tapped. onCreate calls initData, initView,
 * fillData and registerListener in that order, because each step reads fields that the earlier
 * steps set. While the video plays, a background thread counts the remaining seconds down and
 * posts each value to the handler, which writes it to the time label. Touching the video switches
 * between pausePlay and continuePlay, which share isPlaying and the obj monitor with that thread.
 * onCompletion brings back the thumbnail screen and clears the thread reference so that the icon
 * can start a new run.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvivo.travel.chatManager.tools.ChatFileCacheManager;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.UtilLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 播放视频
 */
public class ChatVideoPlayActivity extends Activity {
	private ChatFileCacheManager mChatFileCacheManager;
	private Button btn_back,btn_right1;
	private TextView tv_header;
	private VideoView vv_video_play;
	private View ll_video_play_time,id_titlebar;
	private ImageView iv_video_play_thumbnail,iv_video_play_icon;
	private TextView tv_video_play_bottom_descrinfo,tv_video_play_time,tv_video_play_bottom_size_time;
	
	
	/**
	 * initData fills these from the "videoFileName" and "videoInfo" extras; any that the info
	 * string lacks stay null, and videoTime stays 0.
	 */
	private String videoFileName,videoInfo,videoFilePath,videoSize, lat, lng, videoPositionDesr;
	private int videoTime;
	private Bitmap videoThumbnail;
	/**
	 * videoNotComplete keeps the countdown loop running and makes the play icon ignore taps;
	 * isPlaying tells the thread whether to count a second or to wait.
	 */
	private boolean videoNotComplete=false,isPlaying=false;
	private int videoCurrentPosition,videoTimeTemp;
	/**
	 * The countdown thread waits on this monitor while playback is paused, and continuePlay
	 * notifies it.
	 */
	private Object obj=new Object();
	private Thread videoTimeThread;
	
	private Context mContext;
	
	
	private final String TAG="ChatVideoPlayActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_video_play);
		initData();
		initView();
		fillData();
		registerListener();
	}
	
	/**
	 * 获取传递过来的数据
	 */
	private void initData() {
		Intent preIntent=getIntent();
		videoFileName=preIntent.getStringExtra("videoFileName");
		videoInfo=preIntent.getStringExtra("videoInfo");
		mChatFileCacheManager=ChatFileCacheManager.getInstance();
		// A name that contains a separator is used as a full path; otherwise it is resolved inside
		// the cache's video directory, so "a.mp4" becomes <videoPath>/a.mp4.
		if(videoFileName.contains(File.separator)){
			videoFilePath=videoFileName;
		}else{
			videoFilePath=mChatFileCacheManager.getVideoPath()+File.separator+videoFileName;
		}
		
		// The info string is read as size;seconds;lat;lng with an optional fifth description part.
		// With fewer than four parts nothing is set; for example, "512;8;30.1;120.2" gives size
		// 512, time 8 and no description. A non-numeric second part makes Integer.valueOf throw
		// NumberFormatException.
		if(videoInfo.contains(";")){
			String[] videoInfoArray=videoInfo.split(";");
			if(videoInfoArray.length>3){
				videoSize=videoInfoArray[0];
				videoTime=Integer.valueOf(videoInfoArray[1]);
				lat=videoInfoArray[2];
				lng=videoInfoArray[3];
				if(videoInfoArray.length>4){
					if(!Common.isNullOrEmpty(videoInfoArray[4])){
						videoPositionDesr=videoInfoArray[4];
					}
				}
			}
		}
		
		mContext=this;

		UtilLog.e(TAG, "initData方法中："+"videoSize="+videoSize+"~~videoTime="+videoTime+"~~lat="+lat+"~~lng="+lng+"~~videoPositionDesr="+videoPositionDesr);
	}
	
	private void initView(){
		id_titlebar=findViewById(R.id.id_titlebar);
		btn_back=(Button)findViewById(R.id.titleBack);
		tv_header=(TextView)findViewById(R.id.titleText);
		tv_video_play_bottom_descrinfo=(TextView)findViewById(R.id.tv_video_play_bottom_descrinfo);
		tv_video_play_bottom_size_time=(TextView)findViewById(R.id.tv_video_play_bottom_size_time);
		iv_video_play_icon=(ImageView)findViewById(R.id.iv_video_play_icon);
		iv_video_play_thumbnail=(ImageView)findViewById(R.id.iv_video_play_thumbnail);
		vv_video_play=(VideoView)findViewById(R.id.vv_video_play);
		ll_video_play_time=findViewById(R.id.ll_video_play_time);
		tv_video_play_time=(TextView)findViewById(R.id.tv_video_play_time);
		
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		
		if(!Common.isNullOrEmpty(videoPositionDesr)){
			tv_video_play_bottom_descrinfo.setText(videoPositionDesr);
		}else {
			tv_video_play_bottom_descrinfo.setVisibility(View.INVISIBLE);
		}
		
		StringBuilder stringBuilder=new StringBuilder();
		if(!Common.isNullOrEmpty(videoSize)){
			stringBuilder.append(videoSize);
			stringBuilder.append("k");
		}
		// This is the index of the marker character in the label, which the span below covers.
		int hahaPosition=0;
		// For size "512" and time 8, the label becomes "512k哈00:08" with the marker at index 4;
		// time 15 gives "00:15". Seconds are padded to two digits but never split into minutes, so
		// 75 shows as "00:75".
		if(videoTime>0){
			hahaPosition=stringBuilder.length();
			stringBuilder.append("哈");
			if(videoTime>=10){
				stringBuilder.append("00:");
				tv_video_play_time.setText("00:"+videoTime);
			}else {
				stringBuilder.append("00:0");
				tv_video_play_time.setText("00:0"+videoTime);
			}
			stringBuilder.append(videoTime);
		}
		
		if(stringBuilder.length()==0){
			tv_video_play_bottom_size_time.setVisibility(View.INVISIBLE);
		}else {
			UtilLog.e(TAG, "fillData方法中：stringBuilder="+stringBuilder.toString());
			//得到SpannableString对象
			SpannableString mSpannableString=new SpannableString(stringBuilder);
			//将“哈”字改为透明色，因为在截取投影时，就需要这个字符串了
			if(videoTime>0){
				mSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)), hahaPosition, hahaPosition+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			UtilLog.e(TAG, "fillData方法中：mSpannableString="+mSpannableString.toString());
			tv_video_play_bottom_size_time.setText(mSpannableString);
		}
		btn_back.setText("返回");
		tv_header.setVisibility(View.VISIBLE);
		tv_header.setText("查看视频");
		
		iv_video_play_thumbnail.setVisibility(View.VISIBLE);
		// Kind 1 is MediaStore's MINI_KIND. The call returns null when the file cannot be decoded,
		// and the ImageView then shows no bitmap.
		videoThumbnail=ThumbnailUtils.createVideoThumbnail(videoFilePath, 1);
		iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
		
	}
	
	/**
	 * 监听事件
	 */
	private void registerListener(){
		VideoPlayListener videoPlayListener=new VideoPlayListener();
		btn_back.setOnClickListener(videoPlayListener);
		iv_video_play_icon.setOnClickListener(videoPlayListener);
		// Only ACTION_DOWN toggles playback and is consumed; for every other action the listener
		// returns false.
		vv_video_play.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isClicked=false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isClicked=true;
					if(isPlaying){
						pausePlay();
					}else {
						continuePlay();
					}
				}else{
					isClicked=false;
				}
				return isClicked;
			}

			
		});
		vv_video_play.setOnCompletionListener(videoPlayListener);
		// This replaces the VideoPlayListener set on btn_back above, because a view keeps one
		// click listener, so Back always calls finish() directly.
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * The flags are set before the thread starts so that its loop runs, and the title bar is
	 * hidden while the time strip is shown.
	 */
	private void startPlayVideo(){
		iv_video_play_icon.setVisibility(View.GONE);
		vv_video_play.setVisibility(View.VISIBLE);
		vv_video_play.setVideoPath(videoFilePath);
		vv_video_play.seekTo(0);
		vv_video_play.setZOrderOnTop(true);
		id_titlebar.setVisibility(View.GONE);
		
		ll_video_play_time.setVisibility(View.VISIBLE);
		videoNotComplete=true;
		isPlaying=true;
		// A new Thread is built only when the field is null; onCompletion clears it, because a
		// Thread object cannot be started twice.
		if(videoTimeThread==null){
			videoTimeThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The countdown starts from videoTime and sends the remaining seconds as
					// Message.what on each one-second tick; with 3 it sends 2, 1 and 0 and then
					// ends. With 0 it sends nothing and stops after one sleep.
					videoTimeTemp=videoTime;
					while (videoNotComplete) {
						try {
							synchronized (obj) {
								// When paused, the thread records the position and then waits,
								// which releases obj until continuePlay calls notify.
								if(!isPlaying){
									UtilLog.e(TAG, "时间线程挂起！");
									vv_video_play.pause();
									videoCurrentPosition=vv_video_play.getCurrentPosition();
									obj.wait();
								}else {
									if(videoTimeTemp>0){
										videoTimeTemp--;
										handler.sendEmptyMessage(videoTimeTemp);
									}
									Thread.sleep(1000);
									if(videoTimeTemp==0){
										videoNotComplete=false;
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
	
	/**
	 * 暂停视频播放
	 */
	private void pausePlay(){
		vv_video_play.pause();
		videoCurrentPosition=vv_video_play.getCurrentPosition();
		// The thread sees this only on its next pass, after up to one second of sleep, and then
		// waits.
		isPlaying=false;
	}
	
	/**
	 * 继续视频播放
	 */
	private void continuePlay(){
		isPlaying=true;
		// notify() must hold obj's monitor. The seek restores the position saved when playback
		// was paused.
		synchronized (obj) {
			obj.notify();
		}
		vv_video_play.seekTo(videoCurrentPosition);
		vv_video_play.start();
	}
	
	/**
	 * The Handler is created during construction on the UI thread, so handleMessage runs there and
	 * may update views; msg.what is the seconds left, with 0 to 9 zero-padded.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what>9){
				tv_video_play_time.setText("00:"+msg.what);
			}else {
				tv_video_play_time.setText("00:0"+msg.what);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag and interrupting wakes the thread from sleep or wait; the catch
		// returns to the loop test, which is now false, and the thread exits.
		videoNotComplete=false;
		if(videoTimeThread!=null){
			videoTimeThread.interrupt();
		}
		super.onDestroy();
	}
	
	private class VideoPlayListener implements View.OnClickListener,MediaPlayer.OnCompletionListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_video_play_icon:
				// A tap on the icon does nothing while a playback run is still counting down.
				if(videoNotComplete){
					
				}else {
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
			id_titlebar.setVisibility(View.VISIBLE);
			ll_video_play_time.setVisibility(View.GONE);
			vv_video_play.setVisibility(View.GONE);
			iv_video_play_thumbnail.setImageBitmap(videoThumbnail);
			videoNotComplete=false;
			videoTimeThread=null;
			
		}
		
	}

}
