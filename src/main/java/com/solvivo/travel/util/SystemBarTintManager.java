/*
 * Colours the status bar area by adding a tagged View, as tall as the status bar, at the top of
 * the activity's decor view. The view only shows if the window already has FLAG_TRANSLUCENT_STATUS
 * when the manager is built. The constructor reads that flag and builds a SystemBarConfig with the
 * height from the android status_bar_height dimension. It reuses a tint view with the same tag if
 * one is present, so several managers on one activity share one view, which the setters then
 * colour and show.
 */
package com.solvivo.travel.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在窗口顶部放一条状态栏高的View，窗口为透明状态栏时透出它的颜色
 */
public class SystemBarTintManager {

	private static final String TINT_VIEW_TAG = "status_bar_tint";

	private final SystemBarConfig mConfig;
	private View mStatusBarTintView;
	private boolean mStatusBarAvailable;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		// Read once here; adding the translucent flag later does not enable the tint for this
		// manager.
		mStatusBarAvailable = (win.getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		mConfig = new SystemBarConfig(activity, mStatusBarAvailable);
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
		// Finding the view by tag keeps a second tint view from being stacked when a manager is
		// created again for the same window; a reused view keeps the height it got when it was
		// first made.
		mStatusBarTintView = decorViewGroup.findViewWithTag(TINT_VIEW_TAG);
		if (mStatusBarTintView == null) {
			mStatusBarTintView = new View(activity);
			mStatusBarTintView.setTag(TINT_VIEW_TAG);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// Stays hidden until setStatusBarTintEnabled(true).
			mStatusBarTintView.setVisibility(View.GONE);
			decorViewGroup.addView(mStatusBarTintView);
		}
	}

	/**
	 * 只有透明状态栏的窗口才显示着色条
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled && mStatusBarAvailable ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	public void setStatusBarTintResource(int res) {
		mStatusBarTintView.setBackgroundResource(res);
	}

	public void setStatusBarAlpha(float alpha) {
		mStatusBarTintView.setAlpha(alpha);
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	/**
	 * 状态栏尺寸
	 */
	public static class SystemBarConfig {

		private final boolean mTranslucentStatusBar;
		private final int mStatusBarHeight;

		private SystemBarConfig(Activity activity, boolean translucentStatusBar) {
			mTranslucentStatusBar = translucentStatusBar;
			Resources res = activity.getResources();
			// getIdentifier returns 0 when the platform has no such dimension, and the height then
			// stays 0.
			int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
			mStatusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
		}

		public int getStatusBarHeight() {
			return mStatusBarHeight;
		}

		/**
		 * 内容顶部需要让出的高度：透明状态栏时为状态栏高，否则为0
		 */
		public int getPixelInsetTop(boolean withActionBar) {
			// withActionBar does not change the result.
			return mTranslucentStatusBar ? mStatusBarHeight : 0;
		}
	}
}
