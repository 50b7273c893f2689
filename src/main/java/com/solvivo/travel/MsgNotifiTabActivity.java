/*
 * Shows a two-tab screen that switches between MessageListActivity and NotificationActivity
 * through a radio group, and sends the refresh button to whichever child is visible. When started
 * with a "form" extra, onCreate copies message and notification lists and their counts from the
 * intent into public static fields and picks the starting tab. The static
 * TravelMainTabActivity.noti value also steers the tab: 1 selects notifications, and in onResume 2
 * selects messages. The four animation methods each build an 800 ms Rotate3d around the same pivot
 * fields.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.entity.MessageList;
import com.solvivo.util.entity.Notifi;
import com.solvivo.util.view.Rotate3d;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 游天下通知和消息
 * 
 */
public class MsgNotifiTabActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Counters and lists are shared statically; onCreate overwrites them only when the intent
	 * carries the matching extras, so earlier values survive otherwise.
	 */
	public static int noticount=0;
	public static int msgcount=0;
	public static List<MessageList> msgs;
	public static List<Notifi> notifis;
	/**
	 * Half of TravelApplication.WIDTH; together with mCenterY it is passed as the last two
	 * Rotate3d arguments in every animation method.
	 */
	private int mCenterX=TravelApplication.WIDTH/2;
	private int mCenterY=0;
	public static final String TS_NOTI = "TabSpecNoti";
	public static final String TS_MSG = "TabSpecMsg";
	private TabHost host;
	private RadioButton radio_msg;
	private RadioButton radio_noti;	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_noti_tab);
		Button btnRef = (Button) findViewById(R.id.btn_ref);
		btnRef.setOnClickListener(this);
		host = getTabHost();
		// The radio group, not the tab bar, drives switching, so the indicator is just a label;
		// the tag is what setCurrentTabByTag looks up.
		TabHost.TabSpec tsMsg = host.newTabSpec(TS_MSG).setIndicator("TabSpecMsg");
		tsMsg.setContent(new Intent(this, MessageListActivity.class));
		TabHost.TabSpec tsNoti = host.newTabSpec(TS_NOTI).setIndicator("TabSpecNoti");
		tsNoti.setContent(new Intent(this, NotificationActivity.class));
		host.addTab(tsMsg);
		host.addTab(tsNoti);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_radio);
        radio_msg = (RadioButton) findViewById(R.id.radio_msg);
        radio_noti = (RadioButton) findViewById(R.id.radio_noti);
        group.setOnCheckedChangeListener(this);
        String form=intent.getStringExtra("form");
        // Messages is the default tab; it is replaced below only when a "form" extra is present.
        host.setCurrentTabByTag(TS_MSG);
		radio_msg.setChecked(true);
        if(null!=form){
        	List<Notifi> notifis=intent.getParcelableArrayListExtra("notifis");
        	List<MessageList> msgs=intent.getParcelableArrayListExtra("msgs");
        	String noticount=intent.getStringExtra("noticount");
        	String msgcount=intent.getStringExtra("msgcount");
        	// Both counts are parsed only when both extras exist; each must be a decimal integer
        	// string, or Integer.parseInt throws and onCreate fails.
        	if(null!=noticount&&null!=msgcount){
        		MsgNotifiTabActivity.noticount=Integer.parseInt(noticount);
        		MsgNotifiTabActivity.msgcount=Integer.parseInt(msgcount);
        	}
	    	if(null!=notifis){
	    		MsgNotifiTabActivity.notifis=notifis;
	    	}
	    	if(null!=msgs){
	    		MsgNotifiTabActivity.msgs=msgs;
	    	}
	        
	        // Example: form "noti" or TravelMainTabActivity.noti equal to 1 lands on
	        // notifications; any other form value keeps messages.
	        if ("noti".equals(form)||TravelMainTabActivity.noti==1) {
	        	if (!host.getCurrentTabTag().equals(TS_NOTI)) {
					host.setCurrentTabByTag(TS_NOTI);
					radio_noti.setChecked(true);
				}
			}else{
					host.setCurrentTabByTag(TS_MSG);
					radio_msg.setChecked(true);
			}
	    }
	}


	@Override
	protected void onPause() {
		super.onPause();
		 // Umeng session tracking; each pause call is paired with the resume call in onResume.
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
    	// Reapplies the tab requested through TravelMainTabActivity.noti each time the screen
    	// returns; checking a radio button fires onCheckedChanged, which performs the actual tab
    	// switch.
    	if (TravelMainTabActivity.noti==1) {
    		if (!host.getCurrentTabTag().equals(TS_NOTI)) {
    			radio_noti.setChecked(true);
			}
		}else if (TravelMainTabActivity.noti==2) {	
			if (!host.getCurrentTabTag().equals(TS_MSG)) {
				radio_msg.setChecked(true);
			}
		}
		 MobclickAgent.onResume(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ref:
			  // getCurrentActivity returns the child of the visible tab, so the button reloads
			  // only that list.
			  Activity currentActivity = getCurrentActivity();
			  if (currentActivity instanceof NotificationActivity) {
				  ((NotificationActivity)currentActivity).refresh();
			  } else if (currentActivity instanceof MessageListActivity) {
				  ((MessageListActivity)currentActivity).refresh();
			  }
			break;

		default:
			break;
		}

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button id maps to one tab tag; any other id is ignored.
		switch (checkedId) {
		case R.id.radio_msg:
			host.setCurrentTabByTag(TS_MSG);
			radio_msg.setChecked(true);
			break;
		case R.id.radio_noti:
			radio_noti.setChecked(true);
			host.setCurrentTabByTag(TS_NOTI);
			break;

		default:
			break;
		}
		
		
	}

	public Animation leftOut(){
		// 从0到-90度旋转 
		Rotate3d leftAnimation = new Rotate3d(0,-90,0,0,mCenterX,mCenterY);
		leftAnimation.setDuration(800); 
		return leftAnimation;
	}

	public Animation leftIn(){
		// 从90到0度旋转 
		Rotate3d leftAnimation = new Rotate3d(90,0,0,0,mCenterX,mCenterY);
		// Fill-after keeps the incoming view at its final angle; the out animations omit it, so
		// their view returns to its untransformed state when they end.
		leftAnimation.setFillAfter(true);
		leftAnimation.setDuration(800); 
		return leftAnimation;
	}

	public Animation rightIn(){
		Rotate3d rightAnimation = new Rotate3d(-90,0,0,0,mCenterX,mCenterY);
		rightAnimation.setFillAfter(true);
		rightAnimation.setDuration(800); 
		return rightAnimation;
	}

	public Animation rightOut(){
		// 从0到90度旋转 
		Rotate3d rightAnimation = new Rotate3d(0,90,0,0,mCenterX,mCenterY); 
		rightAnimation.setDuration(800); 
		return rightAnimation;
	}
}
