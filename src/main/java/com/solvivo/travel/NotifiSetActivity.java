/*
 * Notification settings screen with three checkboxes: site messages, which control
 * NotificationService, activity notices, which control NotifiActivityService, and sound, which
 * also drives NotifiActivityService. initDatas reads the saved states from the private "notifi"
 * preferences and onStop writes them back. A change therefore reaches its service at click time
 * but is only stored when the screen stops. The site-message state belongs to one user: it is
 * restored only when the stored uid equals TravelApplication.UID, and saved only while a user is
 * logged in.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.NotifiActivityService;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.analytics.Analytics;
import com.umeng.analytics.MobclickAgent;

public class NotifiSetActivity extends BaseActivity {
	SharedPreferences preferences;
	CheckBox cb_open_notifi;
	TextView tv_notifi_activity, tv_open_notifi;
	CheckBox cb_notifi_activity;
	View rl_notifi_activity, rl_notifi_set;
	/**
	 * Values read from preferences in initDatas; onStop saves the checkbox states, not these
	 * fields.
	 */
	boolean isOpen, isOpenActivity;
	View rl_notifi_voice;
	CheckBox cb_open_notifi_voice;
	boolean isVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.notifi_set);
		setTitleBar(1, "返回", "设置", "false");
		Analytics.showPageView("游天下-1.5.0-设置页");
		// initViews must run first because initDatas writes to the views it looks up.
		initViews();
		initDatas();
	}

	/**
	 * 是否登录
	 */
	private boolean isLogin() {
		return !Common.isNullOrEmpty(TravelApplication.UID)
				&& !"-1".equals(TravelApplication.UID);
	}

	private void initDatas() {
		// Logged-out users see neither the site-message row nor its label, and onStop does not
		// save that state for them.
		if (!isLogin()) {
			rl_notifi_set.setVisibility(View.GONE);
			tv_open_notifi.setVisibility(View.GONE);
		}
		preferences = getSharedPreferences("notifi", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", "");
		isOpen = preferences.getBoolean("isOpen", true);
		// Example: if a different uid saved its choice, the box starts checked whatever that
		// stored isOpen was.
		if (uid.equals(TravelApplication.UID)) {
			cb_open_notifi.setChecked(isOpen);
		} else {
			cb_open_notifi.setChecked(true);
		}
		// Activity and sound settings are not tied to a uid, so every user on the device shares
		// them; both default to on.
		isOpenActivity = preferences.getBoolean("isOpenActivity", true);
		cb_notifi_activity.setChecked(isOpenActivity);

		isVoice = preferences.getBoolean("isVoice", true);
		cb_open_notifi_voice.setChecked(isVoice);

	}

	private void initViews() {
		tv_notifi_activity = (TextView) findViewById(R.id.tv_notifi_activity);
		tv_open_notifi = (TextView) findViewById(R.id.tv_open_notifi);
		cb_open_notifi = (CheckBox) findViewById(R.id.cb_open_notifi);
		cb_notifi_activity = (CheckBox) findViewById(R.id.cb_notifi_activity);
		rl_notifi_set = findViewById(R.id.rl_notifi_set);
		rl_notifi_activity = findViewById(R.id.rl_notifi_activity);
		rl_notifi_voice = findViewById(R.id.rl_notifi_voice);
		cb_open_notifi_voice = (CheckBox) findViewById(R.id.cb_open_notifi_voice);
		rl_notifi_set.setOnClickListener(new CheckedListener());
		rl_notifi_activity.setOnClickListener(new CheckedListener());
		cb_open_notifi.setOnClickListener(new CheckedListener());
		cb_notifi_activity.setOnClickListener(new CheckedListener());
		cb_open_notifi_voice.setOnClickListener(new CheckedListener());
		rl_notifi_voice.setOnClickListener(new CheckedListener());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// commit writes synchronously, so the values are stored before onStop returns.
		SharedPreferences.Editor editor = preferences.edit();
		if (isLogin()) {
			editor.putString("uid", TravelApplication.UID);
			editor.putBoolean("isOpen", cb_open_notifi.isChecked());
		}
		editor.putBoolean("isOpenActivity", cb_notifi_activity.isChecked());
		editor.putBoolean("isVoice", cb_open_notifi_voice.isChecked());
		editor.commit();
	}

	/**
	 * One listener serves each row and its checkbox. A row click flips the box itself before
	 * acting, while a checkbox click arrives after the CheckBox has already toggled, so both
	 * branches act on the new state.
	 */
	private class CheckedListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NotifiSetActivity.this,
					NotificationService.class);
			Intent intentActivity = new Intent(NotifiSetActivity.this,
					NotifiActivityService.class);
			switch (v.getId()) {
			case R.id.rl_notifi_set:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "站内信通知,1");
				cb_open_notifi.setChecked(!cb_open_notifi.isChecked());
				// Example: tapping the row while the box is unchecked checks it and starts
				// NotificationService.
				if (cb_open_notifi.isChecked()) {
					startService(intent);
				} else {
					stopService(intent);
				}
				break;
			case R.id.rl_notifi_activity:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "活动通知,1");
				cb_notifi_activity
						.setChecked(!cb_notifi_activity.isChecked());
				if (cb_notifi_activity.isChecked()) {
					startService(intentActivity);
				} else {
					stopService(intentActivity);
				}
				break;
			case R.id.cb_open_notifi:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "站内信通知,1");
				if (cb_open_notifi.isChecked()) {
					startService(intent);
				} else {
					stopService(intent);
				}
				break;
			case R.id.cb_notifi_activity:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "活动通知,1");
				if (cb_notifi_activity.isChecked()) {
					startService(intentActivity);
				} else {
					stopService(intentActivity);
				}
				break;
			// The voice toggle starts the same NotifiActivityService intent as the activity
			// toggle, and stops it only while the activity toggle is off.
			case R.id.rl_notifi_voice:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "声音设置,1");
				cb_open_notifi_voice.setChecked(!cb_open_notifi_voice
						.isChecked());
				if (cb_open_notifi_voice.isChecked()) {
					startService(intentActivity);
				} else if (!cb_notifi_activity.isChecked()) {
					stopService(intentActivity);
				}
				break;
			case R.id.cb_open_notifi_voice:
				Analytics.trackEvent("游天下-1.5.0-设置页", "点击", "声音设置,1");
				if (cb_open_notifi_voice.isChecked()) {
					startService(intentActivity);
				} else if (!cb_notifi_activity.isChecked()) {
					stopService(intentActivity);
				}
				break;
				
			}
		}
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Every title bar event closes the screen, whatever the mode.
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
