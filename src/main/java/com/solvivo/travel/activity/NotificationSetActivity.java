/*
 * Shows notification settings as three checkboxes and, for a logged-in user, a logout button.
 * onCreate builds the views first and then loads the saved values. The values come from the
 * "notification" SharedPreferences, each defaulting to true, and are written back from the
 * checkbox states in onStop. Clicking a checkbox only logs an analytics event; the stored value
 * changes only when the screen stops.
 */
package com.solvivo.travel.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

/**
 * 通知设置页
 */
public class NotificationSetActivity extends BaseActivity {

	private TextView tv_msg_notice;
	private View rl_msg_notice;
	private CheckBox  cb_msg_notice, cb_activity_push,cb_voice_set;
	private TextView btn_confirm;

	private SharedPreferences preferences ;
	private boolean isOpenPush, isOpenMsg,isVoice;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.notification_set_activity, LAYOUT_TYPE_HEADER);
		setHeaderBar("设置");
		Analytics.showPageView(AnalyticsConstant.SET_PAGE);
		initViews();
		initDatas();
	}
	
	/**
	 * Counts as logged in only when getUserInfo is non-null and Common.isNullOrEmpty rejects its
	 * result field, the same field later sent as the user id at logout.
	 */
	private boolean isLogin() {
		return mApp.getUserInfo() != null&& !Common.isNullOrEmpty(mApp.getUserInfo().result);
	}

	private void initDatas() {
		// Without a login there is nothing to log out of, so the message-notice row, its label and
		// the logout button are hidden; the checkboxes still load below.
		if(!isLogin()){
			rl_msg_notice.setVisibility(View.GONE);
			tv_msg_notice.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.GONE);
		}
		 // Must run after initViews, since it sets the checkboxes. onStop also depends on
		 // preferences being assigned here.
		 preferences = getSharedPreferences("notification", MODE_PRIVATE);
		isOpenMsg = preferences.getBoolean("message", true);
		cb_msg_notice.setChecked(isOpenMsg);

		isOpenPush = preferences.getBoolean("push", true);
		cb_activity_push.setChecked(isOpenPush);
		
		isVoice = preferences.getBoolean("voice", true);
		cb_voice_set.setChecked(isVoice);
	}
	

	private void initViews() {
		rl_msg_notice = findViewById(R.id.rl_msg_notice);
		tv_msg_notice = (TextView) findViewById(R.id.tv_msg_notice);
		cb_activity_push = (CheckBox) findViewById(R.id.cb_activity_push);
		cb_msg_notice = (CheckBox) findViewById(R.id.cb_msg_notice);
		cb_voice_set = (CheckBox) findViewById(R.id.cb_voice_set);
		cb_msg_notice.setOnClickListener(new CheckedListener());
		cb_activity_push.setOnClickListener(new CheckedListener());
		cb_voice_set.setOnClickListener(new CheckedListener());
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user id is read and handed to the background task before clearUserInfo runs.
				// Observers of the chat message manager are then notified and the screen closes.
				new LogoutAsyncTask().execute(mApp.getUserInfo().result);
				mApp.clearUserInfo();
				mApp.getChatMsgManager().notifyObservers();
				rl_msg_notice.setVisibility(View.GONE);
				tv_msg_notice.setVisibility(View.GONE);
				btn_confirm.setVisibility(View.GONE);
				finish();
			}
		});
	}
	

	/**
	 * Sends a "loginout" request, actiontype "4", with device MAC, IP, stored coordinates and the
	 * user id given as the first execute argument; it has no UI work before or after.
	 */
	class LogoutAsyncTask extends AsyncTask<String, Integer, ResultMessage> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultMessage doInBackground(String... params) {
			HashMap<String, String> maps = new HashMap<String, String>();
			ResultMessage result = null;
			maps.put("mac", Apn.getMac());
			maps.put("ip", NetUtils.getIpAddress());
			maps.put("jing", UtilsVar.LOCATION_X);
			maps.put("wei", UtilsVar.LOCATION_Y);
			maps.put("actiontype", "4");
			maps.put("userid", params[0]);
			maps.put("messagename", "loginout");
			try {
				// Any exception during the request is swallowed, so a failed logout returns null
				// instead of crashing the background thread.
				result = HttpApi.getBeanByPullXml(maps, ResultMessage.class);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Saves whatever the checkboxes show at this moment. commit writes synchronously, so the
		// values are on disk before onStop returns.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("message", cb_msg_notice.isChecked());
		editor.putBoolean("push", cb_activity_push.isChecked());
		editor.putBoolean("voice", cb_voice_set.isChecked());
		editor.commit();
	}
	
	/**
	 * One class serves all three checkboxes, picking the analytics label by view id; unknown ids
	 * are ignored.
	 */
	private class CheckedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cb_msg_notice:
				Analytics.trackEvent(AnalyticsConstant.SET_PAGE,"点击","站内信通知,1");
				break;
			case R.id.cb_activity_push:
				Analytics.trackEvent(AnalyticsConstant.SET_PAGE,"点击","活动通知,1");
				break;
			case R.id.cb_voice_set:
				Analytics.trackEvent(AnalyticsConstant.SET_PAGE,"点击","声音设置,1");
				break;
			default:
				break;
			}
		}
		
	}
}
