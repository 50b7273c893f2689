/*
 * Base for the app's screens: it builds the content view, either the plain resource or one wrapped
 * in a BaseLayout with a header and a loading page, tints the status bar, and sends header and
 * loading-page clicks back to itself. Across the lifecycle it registers an exit broadcast that
 * finishes the activity, caches screen metrics in UtilsVar, starts the push service on resume when
 * allowed, and reports resume and pause to MobclickAgent. Subclasses call setView before they use
 * the header or loading-state helpers, and open other screens through the animated start methods.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.solvivo.travel.chatManager.tools.Tools;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.service.ActivityPushService;
import com.solvivo.travel.util.SystemBarTintManager;
import com.solvivo.travel.view.BaseLayout;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements View.OnClickListener, ConstantValues {
	/** 普通布局 */
	protected static final int LAYOUT_TYPE_NORMAL = 0;
	/** header布局 */
	protected static final int LAYOUT_TYPE_HEADER = 1;
	/** 菊花布局 */
	protected static final int LAYOUT_TYPE_PROGRESS = 2;
	/** header布局+菊花布局 */
	protected static final int LAYOUT_TYPE_HEADER_PROGRESS = 3;
	/**
	 * Null unless setView was given a layout type other than LAYOUT_TYPE_NORMAL; the header and
	 * loading helpers below use it without a null check.
	 */
	protected BaseLayout baseLayout;
	/**
	 * True from onResume until onPause, so it shows whether this screen is in the foreground.
	 */
	protected boolean mIsFront = false;
	protected SystemBarTintManager tintManager;
	/**
	 * Finishes this activity when the exit-app broadcast arrives, so one broadcast closes every
	 * live screen that registered it.
	 */
	private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	protected Context mContext = this;
	protected TravelApplication mApp = TravelApplication.getSelf();

	protected void setView(int resource, int layoutType) {
		switch (layoutType) {
		case LAYOUT_TYPE_NORMAL:
			setContentView(resource);
			// When getParent() is non-null, as for an activity embedded in a TabActivity, the tint
			// manager is bound to the parent instead of this activity.
			tintManager = new SystemBarTintManager(getParent() == null ? this : getParent());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.bg_header);
			break;
		default:
			// Every type other than LAYOUT_TYPE_NORMAL, including values not declared above, goes
			// through BaseLayout, which receives both the resource and the type.
			baseLayout = new BaseLayout(this, resource, layoutType);
			baseLayout.setClipToPadding(true);
			baseLayout.setFitsSystemWindows(true);
			setContentView(baseLayout);
			tintManager = new SystemBarTintManager(getParent() == null ? this : getParent());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.bg_header);
			break;
		}
		// Only controls that this layout type created are wired, so each of their clicks reaches
		// onClick below or a subclass override.
		if (baseLayout != null) {
			if (baseLayout.btn_right2 != null) {
				baseLayout.btn_right2.setOnClickListener(this);
			}
			if (baseLayout.btn_right1 != null) {
				baseLayout.btn_right1.setOnClickListener(this);
			}
			if (baseLayout.img_right2 != null) {
				baseLayout.img_right2.setOnClickListener(this);
			}
			if (baseLayout.img_right1 != null) {
				baseLayout.img_right1.setOnClickListener(this);
			}
			if (baseLayout.tv_back != null) {
				baseLayout.tv_back.setOnClickListener(this);
			}
			if (baseLayout.progress_page != null) {
				baseLayout.progress_page.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext starts as this. If a subclass points it elsewhere before onCreate, both the
		// superclass call and the receiver registration are skipped, and onDestroy skips the
		// matching unregister.
		if (mContext == this) {
			super.onCreate(savedInstanceState);
			registerReceiver(mExitAppReceiver, new IntentFilter(INTENT_ACTION_EXIT_APP));
		}
		// Metrics are read only while a cached value is still zero, so normally once per process.
		if (UtilsVar.density == 0 || UtilsVar.screenWidth == 0 || UtilsVar.screenHeight == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			UtilsVar.density = dm.density;
			UtilsVar.screenWidth = dm.widthPixels;
			UtilsVar.screenHeight = dm.heightPixels;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsFront = true;
		// The push service starts only when it is not already running, the network is connected,
		// and the "push" flag in the "notification" preferences is true, which is also its value
		// when it was never saved.
		boolean isServicerunning = Tools.isServiceRunning(getApplicationContext());
		if (!isServicerunning && NetUtils.isNetConn(mContext)) {
			boolean isOpenPush = getSharedPreferences(ConstantValues.NOTIFICATION, Context.MODE_PRIVATE)
					.getBoolean(ConstantValues.OPEN_PUSH, true);
			if (isOpenPush) {
				Intent intent = new Intent(mContext, ActivityPushService.class);
				startService(intent);
			}
		}
		// Paired with MobclickAgent.onPause in onPause, so the analytics session covers the
		// visible period.
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsFront = false;
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		if (mContext == this)
			unregisterReceiver(mExitAppReceiver);
		super.onDestroy();
	}

	public View findViewById(int id) {
		// Looks up ids inside the BaseLayout when one wraps the content, otherwise uses the normal
		// window lookup.
		return baseLayout != null ? baseLayout.findViewById(id) : super.findViewById(id);
	}

	protected void setHeaderBar(String text) {
		// This and the following header setters need a non-null baseLayout, so they work only
		// after setView with a non-normal layout type.
		baseLayout.setTitleAndButton(text);
	}

	/** 设置有按钮+文字 */
	protected void setHeaderBar(String text, String button_text) {
		baseLayout.setTitleAndButton(text, button_text);
	}

	/** 设置有按钮+文字 */
	protected void setHeaderBar(String text, String button_text0, String button_text1) {
		baseLayout.setTitleAndButton(text, button_text0, button_text1);
	}

	/** 设置标题+图标按钮 */
	protected void setHeaderBarIcon(String text, int button_icon0, int button_icon1) {
		baseLayout.setHeaderBarStyle(text, button_icon0, button_icon1);
	}

	protected void setHeaderLeftIcon(int iconResourceId) {
		baseLayout.setHeaderLeftIcon(iconResourceId);
	}

	protected void setHeaderLeftText(String text) {
		baseLayout.setHeaderLeftText(text);
	}

	@Override
	public void onClick(View v) {
		// A subclass that overrides onClick must pass ids it does not handle to super to keep the
		// back and retry behaviour.
		switch (v.getId()) {
		case R.id.tv_back:
			onBackPressed();
			break;
		case R.id.progress:
			onClickLoadError();
			break;
		}
	}

	/**
	 * Loading states: pre-loading shows the spinner and makes the page unclickable; success hides
	 * the page; empty and error show text instead, and only error makes the page clickable.
	 */
	public void onPreLoading() {
		baseLayout.progress_page.setVisibility(View.VISIBLE);
		baseLayout.pb_progress.setVisibility(View.VISIBLE);
		baseLayout.tv_progress.setVisibility(View.GONE);
		baseLayout.progress_page.setClickable(false);
	}

	public void onLoadSuccess() {
		baseLayout.progress_page.setVisibility(View.GONE);
		baseLayout.progress_page.setClickable(false);
	}

	protected void onLoadEmpty(String string, int iconResourceId) {
		baseLayout.progress_page.setVisibility(View.VISIBLE);
		baseLayout.pb_progress.setVisibility(View.GONE);
		baseLayout.tv_progress.setVisibility(View.VISIBLE);
		baseLayout.tv_progress.setText(string);
		// A top icon is set only for a positive resource id; 0 leaves any drawable set earlier in
		// place.
		if (iconResourceId > 0)
			baseLayout.tv_progress.setCompoundDrawablesWithIntrinsicBounds(0, iconResourceId, 0, 0);
		baseLayout.progress_page.setClickable(false);
	}

	protected void onLoadError() {
		baseLayout.progress_page.setVisibility(View.VISIBLE);
		baseLayout.pb_progress.setVisibility(View.GONE);
		baseLayout.tv_progress.setVisibility(View.VISIBLE);
		baseLayout.tv_progress.setText("加载失败，请点击页面重试");
		// Clicking the page then reaches onClick and onClickLoadError, which by default only
		// switches back to the spinner; a subclass must override onClickLoadError for a retry to
		// fetch anything.
		baseLayout.progress_page.setClickable(true);
	}

	protected void onClickLoadError() {
		onPreLoading();
	}

	@Override
	public void onBackPressed() {
		// Inside a TabActivity both this child and the tab host finish, and the exit animation
		// runs on the host.
		if (getParent() instanceof TabActivity) {
			finish();
			getParent().finish();
			getParent().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/** 自定义跳转动画 */
	protected void startActivityForAnima(Intent intent) {
		// A null intent is ignored. The left-push animation mirrors the right-push animation used
		// in onBackPressed.
		startActivityForAnima(intent, null);
	}

	/** 自定义跳转动画 */
	protected void startActivityForAnima(Intent intent, Activity tagActivity) {
		if (intent != null) {
			if (tagActivity != null) {
				// With tagActivity given, that activity performs both the launch and the
				// animation, for example a tab host parent.
				tagActivity.startActivity(intent);
				tagActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/** 自定义跳转动画 */
	protected void startActivityForResultAndAnima(Intent intent, int requestCode) {
		startActivityForResultAndAnima(intent, requestCode, null);
	}

	/** 自定义跳转动画 */
	protected void startActivityForResultAndAnima(Intent intent, int requestCode, Activity tagActivity) {
		if (intent != null) {
			if (tagActivity != null) {
				// The result then goes to tagActivity's onActivityResult, not to this activity's.
				tagActivity.startActivityForResult(intent, requestCode);
				tagActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				startActivityForResult(intent, requestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
