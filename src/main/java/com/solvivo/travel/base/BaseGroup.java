/*
 * Hosts the account tab as an ActivityGroup that embeds one child activity at a time in a
 * ViewFlipper: the login screen until a usable user id is known, then the account home screen.
 * onResume restores the saved member from preferences and swaps in the logged-in child. The group
 * also receives camera, album and crop results for its children, turns each picked image into a
 * crop request, then uploads the cropped photo on a background task. On success it stores the
 * returned icon URL in the saved member and refreshes the home child. The parent activity must be
 * TravelMainTabActivity, which is told which child is showing.
 */
package com.solvivo.travel.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ViewFlipper;

import com.solvivo.travel.AccountHomeActivity;
import com.solvivo.travel.AccountIndexActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelMainTabActivity;
import com.solvivo.util.common.AlbumAndComera;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.entity.Member;
import com.solvivo.util.entity.Prompt;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class BaseGroup extends ActivityGroup {
	/**
	 * Ids under which the local activity manager tracks the two child screens.
	 */
	public static final String AIA = "AccountIndexActivity";
	public static final String AHA = "AccountHomeActivity";
	public static final int UN_LOGIN_ACTIVITY = 1;
	public static final int LOGINED_ACTIVITY = 2;

	public ViewFlipper container;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_group);
		activity = this;
		container = (ViewFlipper) findViewById(R.id.Container);
		switchActivity(UN_LOGIN_ACTIVITY);
	}

	/**
	 * The group handles no touches itself; each goes to whichever child is current.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return (getLocalActivityManager().getCurrentActivity())
				.onTouchEvent(event);

	}

	public void back() {
		container.showPrevious();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press is taken, not auto-repeats: it resets the main tab's noti to
		// -1 and asks to exit instead of leaving the child, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TravelMainTabActivity.noti = -1;
			Common.showExitDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void switchActivity(int winId) {

		// Clearing first leaves the flipper holding only the newly started child's window, which
		// showNext then displays.
		container.removeAllViews();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Window window;
		switch (winId) {
		case UN_LOGIN_ACTIVITY:
			Intent intent1 = new Intent(this, AccountIndexActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			window = getLocalActivityManager().startActivity(AIA, intent1);
			// The parent cast assumes this group sits in TravelMainTabActivity; it is told the
			// login child is showing.
			container.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			container.showNext();
			((TravelMainTabActivity) getParent()).setAccountHome(false);
			break;
		case LOGINED_ACTIVITY:
			Intent intent2 = new Intent(this, AccountHomeActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			window = getLocalActivityManager().startActivity(AHA, intent2);
			// Same steps as the login branch, but the parent is told the home child is showing.
			container.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			container.showNext();
			((TravelMainTabActivity) getParent()).setAccountHome(true);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills the member and UID from the preference entry stored under Constant.USER_INFO when
		// either is missing in memory; the member's result field holds the user id.
		if (TravelApplication.member == null
				|| Common.isNullOrEmpty(TravelApplication.UID)) {
			Member entry = new ShareUtils(this).getEntryForShare(
					Constant.USER_INFO, Member.class);
			if (entry != null) {
				TravelApplication.member = entry;
				TravelApplication.UID = entry.result;
			}
		}
		// "-1" counts as logged out, so only a non-empty id other than "-1" shows the home child;
		// every resume while logged in rebuilds it.
		if (!Common.isNullOrEmpty(TravelApplication.UID) && !"-1".equals(TravelApplication.UID)) {
			switchActivity(LOGINED_ACTIVITY);
		}

	}

	private String imagePath;
	/**
	 * Static so code outside this instance can reach the capture file; the camera branch only goes
	 * on when it is set, and after a crop it is replaced by AlbumAndComera.getTempPath().
	 */
	public static File tempFile = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results each start a crop, one on the capture file and one on the
		// returned URI; the crop result (CHOOSE_CUT) leads to the upload.
		if (requestCode == Constant.CHOOSE_COMERA && resultCode == RESULT_OK && tempFile != null) {
			imagePath = "";
			AlbumAndComera.getImageClipIntent(Uri.fromFile(tempFile), activity);
		} else if (requestCode == Constant.CHOOSE_ALBUM && data != null) {
			imagePath = "";
			Uri uri = data.getData();
			AlbumAndComera.getImageClipIntent(uri, activity);
		} else if (requestCode == Constant.CHOOSE_CUT) {
			if (resultCode == RESULT_CANCELED) {
				imagePath = "";
				Common.createCustomToast(activity, "取消上传");
			} else {
				tempFile = AlbumAndComera.getTempPath();
				// The value is used as a path when isImage accepts it and otherwise shown as the
				// toast text.
				imagePath = AlbumAndComera.ImagePathResult(data, tempFile);
				// 转码后的切图图片保存的位置
				if (AlbumAndComera.isImage(imagePath)) {
					new UploadTask().execute();
				} else {
					// 提示
					Common.createCustomToast(activity, imagePath);
				}
			}
		}
	}

	/**
	 * Posts the cropped file as field "photo" with the member's uid to UpdateUserIcon.ashx and
	 * parses the XML "root" element into a Prompt, reading imagePath and the member from shared
	 * state.
	 */
	private final class UploadTask extends AsyncTask<String, Void, Prompt> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(activity, "正在上传...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							// Cancelling the loading dialog marks the task cancelled and also
							// closes the whole group activity.
							finish();
						}
					});
		}

		@Override
		protected Prompt doInBackground(String... params) {
			// The flag is checked once before the request starts; a request already running is not
			// stopped by it.
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", TravelApplication.member.result);
					HashMap<String, Object> fileMap = new HashMap<String, Object>();
					fileMap.put("photo", new File(imagePath));
					String url = NetManager.buildUrl("UpdateUserIcon.ashx", map);
					InputStream in = NetManager.uploadPostFileStream(url,
							fileMap);
					return DataUtils.getBeanByPullXml(in, "root", Prompt.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			Common.cancelLoading();
			if (result != null) {
				// "1" means the server accepted the photo, and usericon carries the new icon URL.
				if ("1".equals(result.result)) {
					String iconurl = result.usericon;
					// 重新 设置面板上数据
					ShareUtils utils = new ShareUtils(activity);
					TravelApplication.member.icon = iconurl;
					utils.setShareForEntry(Constant.USER_INFO, TravelApplication.member);
					// The saved member is updated either way, but the refresh and toast only
					// happen when the home child is current.
					Activity a = BaseGroup.this.getCurrentActivity();
					if (a instanceof AccountHomeActivity) {
						((AccountHomeActivity) a).refresh();
						Common.createCustomToast(a, result.message);
					}

				} else {
					Common.createCustomToast(activity, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(activity, mException);
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// Setting the flag makes a doInBackground that has not yet begun return null without
			// uploading.
			isCancel = true;
		}
	}
}
