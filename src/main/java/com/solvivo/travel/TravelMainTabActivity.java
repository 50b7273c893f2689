package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.travel.base.BaseGroup;
import com.solvivo.travel.base.BaseTabActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.chatManager.tools.ChatDbManager;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.solvivo.util.entity.MessageList;
import com.solvivo.util.entity.Notifi;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 程序的主Activity
 */
public class TravelMainTabActivity extends BaseTabActivity implements Observer {
	public static int noti = -1;
	public static int currentActivity = 0;
	private Intent[] intents;
	private SharedPreferences.Editor edit;
	private Intent intent;
	Intent mRecommendIntent;
	Intent mSearchIntent;
	Intent mNearbyIntent;
	Intent mAccountIntent;
	Intent mMessageIntent;
	SharedPreferences preferences;
	public TextView main_tab_setting_new_tv ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		intent = getIntent();
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			TravelApplication.UID = "-1"; // 默认为游客身份
			ShareUtils share = new ShareUtils(this);
			Member member = share.getEntryForShare("user_info", Member.class);
			if (member != null) {
				TravelApplication.member = member;
				TravelApplication.UID = member.result;
			}
		}

		String is = intent.getStringExtra("is");
		initIntents();

		// 点开消息通知栏启动程序时执行
		if (is != null && "is".equals(is)) {
			String form = intent.getStringExtra("form");
			if (form != null && "noti".equals(form)) {
				noti = 1;
			} else {
				noti = 2;
			}
			setView(R.layout.travel_maintabs, intents, 2);
		} else if (is != null && "code".equals(is)) {
			setView(R.layout.travel_maintabs, intents, 4);
		} else if (is != null && "is_frompush".equals(is)) {
			setView(R.layout.travel_maintabs, intents, 2);
		} else
			setView(R.layout.travel_maintabs, intents, 0);

		edit = getSharedPreferences("isfinish", Context.MODE_PRIVATE).edit();
		edit.putString("is", "false");
		edit.commit();
		main_tab_setting_new_tv = (TextView) findViewById(R.id.main_tab_setting_new_tv);
		TravelApplication.getSelf().getChatMsgManager().addObserver(this);
		setAccountHome(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String is = intent.getStringExtra("is");
		if (is != null && "is".equals(is)) {
			List<Notifi> notifis = intent
					.getParcelableArrayListExtra("notifis");
			List<MessageList> msgs = intent
					.getParcelableArrayListExtra("msgs");
			String noticount = intent.getStringExtra("noticount");
			String msgcount = intent.getStringExtra("msgcount");
			String form = intent.getStringExtra("form");
			if (form != null && "noti".equals(form)) {
				noti = 1;
			} else {
				noti = 2;
			}
			if (noticount != null && notifis != null) {
				MsgNotifiTabActivity.noticount = Integer.parseInt(noticount);
				MsgNotifiTabActivity.notifis = notifis;
			}

			if (msgs != null && msgcount != null) {
				MsgNotifiTabActivity.msgcount = Integer.parseInt(msgcount);
				MsgNotifiTabActivity.msgs = msgs;
			}
			setCurrentTab(3);
		} else if (is != null && "is_frompush".equals(is))
			setCurrentTab(2);
		setNewMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = 1;
		if (Common.isNullOrEmpty(TravelApplication.UID)
				|| "-1".equals(TravelApplication.UID)) {
			setAccountHome(false);
		} else {
			setAccountHome(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentActivity = 2;
	}

	private void initIntents() {
		// Create an Intent to launch an Activity for the tab (to be reused)
		mRecommendIntent = new Intent(this, RecommendActivity.class);
		mNearbyIntent = new Intent(this, NearbyActivity.class);
		mSearchIntent = new Intent(this, NewSearchActivity.class);
		mAccountIntent = new Intent(this, BaseGroup.class);
		mMessageIntent = intent.setClass(this, MsgNotifiTabActivity.class);
		intents = new Intent[] { mRecommendIntent, mNearbyIntent,
				mSearchIntent, mMessageIntent, mAccountIntent };
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Common.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		edit.clear();
		edit.commit();
		TravelApplication.getSelf().getChatMsgManager().deleteObserver(this);
		super.onDestroy();
	}

	public void setAccountHome(boolean isLogin) {
		RadioGroup myRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		RadioButton rb = (RadioButton) myRadioGroup
				.findViewWithTag("radio_button3");
		if (isLogin) {
			rb.setVisibility(View.VISIBLE);
			setNewMessage();
		} else {
			rb.setVisibility(View.GONE);
			main_tab_setting_new_tv.setVisibility(View.GONE);
		}
	}
	//标注更改提示更改信息
	public void setNewMessage() {
		if (Common.isNullOrEmpty(TravelApplication.UID) || "-1".equals(TravelApplication.UID)) {
			main_tab_setting_new_tv.setVisibility(View.GONE);
		}else {
			ChatDbManager chatDbManager = new ChatDbManager(TravelMainTabActivity.this);
			int newmessage = chatDbManager.getUserAllNewCount(TravelApplication.UID);
			if(newmessage > 0){
				if (newmessage>99) {
					main_tab_setting_new_tv.setText("99+");
					main_tab_setting_new_tv.setBackgroundResource(R.drawable.news_tip);
				}else {
					main_tab_setting_new_tv.setText(newmessage+"");
					main_tab_setting_new_tv.setBackgroundResource(R.drawable.news_tips);
				}
				
				main_tab_setting_new_tv.setVisibility(View.VISIBLE);
			}else {
				main_tab_setting_new_tv.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void update(Observable observable, Object data) {
		setNewMessage();
	}

}
