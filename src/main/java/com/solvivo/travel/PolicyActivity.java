/*
 * Shows one text chosen by the intent's "type": 0 is the cancellation policy for the intent's
 * "pid", 1 is the refund policy, and 2 is a HelpList passed in the intent. Types 0 and 1 show
 * cached text when it is usable; otherwise they run PolicyTask, which fetches, caches and displays
 * it. The type 0 cache is kept per pid in the "punishment" preferences together with a save time
 * and expires after four hours, while the refund text is cached through ShareUtils with no expiry.
 * The progress overlay stays hidden until a fetch starts, and after a failed fetch it becomes a
 * tap target that retries.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.HelpList;
import com.solvivo.util.entity.Punishment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PolicyActivity extends BaseActivity {

	/**
	 * Used both as the preferences file name and as the prefix of each pid's cache timestamp key.
	 */
	private final String PUNISHMENT = "punishment";
	Context mContext;
	HelpList helpList;
	/**
	 * Read once in onCreate; PolicyTask also reads it to pick the endpoint and decide how to
	 * handle the reply.
	 */
	int type;
	Punishment punishment;
	String pid;
	String content;
	private View progressbg;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		pid = intent.getStringExtra("pid");
		setView(R.layout.policy);
		progressbg = findViewById(R.id.progress);
		pb_progress = (ProgressBar) progressbg.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressbg.findViewById(R.id.tv_progress);
		progressbg.setVisibility(View.GONE);
		// The overlay only reacts when enabled, which PolicyTask does after a failure; a tap
		// reruns the fetch.
		progressbg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setVisibility(View.VISIBLE);
		if (type == 0) {
			setTitleBar(1, "返回", getString(R.string.cancel_policy), "false");
			SharedPreferences share = mContext.getSharedPreferences(PUNISHMENT, Context.MODE_PRIVATE);
			// Text and timestamp are both cached per pid.
			content = share.getString(pid, "");
			long oldTime = share.getLong(PUNISHMENT + "_" + pid, 0);
			// Example: text saved five hours ago gives 18,000,000 ms, above the 14,400,000 ms
			// limit, so it is fetched again; a missing timestamp reads as 0 and therefore always
			// counts as expired.
			long currentTime = System.currentTimeMillis();
			// 缓存超过4小时则重新获取
			if (content == null || "".equals(content) || currentTime - oldTime > 4 * 60 * 60 * 1000) {
				new PolicyTask().execute();
			} else {
				tv_content.setText(content);
			}

		} else if (type == 1) {
			setTitleBar(1, "返回", getString(R.string.refund_policy), "false");
			// The refund text has no timestamp, so once stored it is reused on every later visit.
			content = new ShareUtils(mContext).getStringForShare("refund_policy", "content");
			if (Common.isNullOrEmpty(content)) {
				new PolicyTask().execute();
			} else {
				tv_content.setText(content);
			}
		} else if (type == 2) {
			// Type 2 needs a "helplist" extra and makes no network call; the overlay stays hidden.
			helpList = (HelpList) intent.getSerializableExtra("helplist");
			setTitleBar(1, "返回", helpList.title, "false");
			tv_content.setText(helpList.content);
		}
		tv_content.setVisibility(View.VISIBLE);

	}

	/**
	 * Resets the overlay to the spinner before the new task starts; onPreExecute then disables it
	 * so further taps are ignored while loading.
	 */
	private void refresh() {
		tv_progress.setVisibility(View.GONE);
		pb_progress.setVisibility(View.VISIBLE);
		new PolicyTask().execute();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private final class PolicyTask extends AsyncTask<Void, Void, Object> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(Void... params) {
			Object obj = null;
			if (!isCancel) {
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					if (type == 0) {
						param.put("pid", "" + pid);
						obj = HttpResult.getBeanByPullXml("cp.ashx", param, "punishment", Punishment.class);
					} else if (type == 1) {
						param.put("v", "1");
						// Type 1 returns the raw reply string; any other type leaves obj null,
						// which onPostExecute treats as a failure.
						obj = HttpResult.getString("rp.ashx", param);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return obj;
		}

		@Override
		protected void onPreExecute() {
			progressbg.setVisibility(View.VISIBLE);
			progressbg.setEnabled(false);
			if (tv_progress != null)
				tv_progress.setVisibility(View.GONE);
			if (pb_progress != null)
				pb_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A failure, a cancel, a finishing activity or a null result leaves the overlay
			// visible and enabled with white text, so a tap retries; nothing else runs.
			if (mException != null || isCancel || isFinishing() || result == null) {
				progressbg.setEnabled(true);
				if (tv_progress != null) {
					tv_progress.setTextColor(mContext.getResources().getColor(com.solvivo.travel.R.color.white));
					tv_progress.setVisibility(View.VISIBLE);
				}
				if (pb_progress != null)
					pb_progress.setVisibility(View.GONE);
				return;
			}
			progressbg.setVisibility(View.GONE);
			if (result != null && type == 0) {
				punishment = (Punishment) result;
				// "-1" sends the user to login and "1" shows and caches the text; any other code
				// shows the server's message with the overlay already hidden and the content area
				// unchanged.
				if ("-1".equals(punishment.result)) {
					Common.login(mContext);
				} else if ("1".equals(punishment.result)) {
					content = punishment.content;
					SharedPreferences share = mContext.getSharedPreferences(PUNISHMENT, Context.MODE_PRIVATE);
					// Saves the text and the current time together, which restarts the four-hour
					// window checked in onCreate.
					share.edit().putString(pid, content).putLong(PUNISHMENT + "_" + pid, System.currentTimeMillis()).commit();
					tv_content.setText(content);
				} else {
					Common.createCustomToast(mContext, punishment.message);
				}
			} else if (result != null && type == 1) {
				content = (String) result;
				// The non-greedy pattern removes each tag separately, so "<p>Refund
				// <b>rules</b></p>" becomes "Refund rules" before it is trimmed and cached.
				content = content.replaceAll("<.*?>", "").trim();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("content", content);
				new ShareUtils(mContext).setShareForMap("refund_policy", map);
				tv_content.setText(content);
			} else if (result == null) {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to Umeng analytics for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
