/*
 * Checks the server for a newer client version and, when one differs from the installed version,
 * opens UpgradeDialog. The request runs on a background thread inside runCheck, which posts the
 * Upgrade result as a message to mFilterHandler. The handler then works on the thread that built
 * this object. Automatic checks stay silent when nothing is new, while manual checks toast that
 * the app is already up to date.
 */
package com.solvivo.travel.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.activity.UpgradeDialog;
import com.solvivo.travel.entity.Upgrade;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;

import java.util.HashMap;

public class UpdateManager implements Runnable {
	private Boolean mIsAutoUpdate;
	private final int MSG_TYPE_FILTER = 10;
	private final int MSG_TYPE_FILTER_MANUAL = 20;//手动更新版本

	private TravelApplication mApp;
	private String versionName;

	/**
	 * versionName is read once here, so later changes to Apn.version are not seen by this
	 * instance.
	 */
	public UpdateManager(TravelApplication mApp) {
		this.mApp = mApp;
		if (Common.isNullOrEmpty(Apn.version))
			Apn.getImeiAndVersion();
		versionName = Apn.version;
	}

	public void checkForUpDate() {
		checkForUpDate(true);
	}

	public void checkForUpDate(final boolean isAutoUpdate) {
		// The flag is stored only for run(), while the started thread passes its own copy to
		// runCheck.
		mIsAutoUpdate = isAutoUpdate;
		new Thread(new Runnable() {
			@Override
			public void run() {
				runCheck(isAutoUpdate);
			}
		}).start();
	}

	/**
	 * Created during construction with the no-argument Handler constructor, so it binds to that
	 * thread's Looper and the object must be built on a thread that has one.
	 */
	private Handler mFilterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_FILTER_MANUAL: {
				Upgrade upgrade = (Upgrade) msg.obj;
				if (upgrade != null && "1".equals(upgrade.code)) {
					// Any difference counts as an update, not only a higher version, so a server
					// version older than the installed one still opens the dialog.
					if (versionName != null && !upgrade.newversion.equals(versionName)){
					Intent intent = new Intent(mApp, UpgradeDialog.class);
					intent.putExtra("upgrade", upgrade);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					mApp.startActivity(intent);
					}else {
						//没有更新
						Common.createCustomToast(mApp, "已是最新版本");
					}
				}else {
					Common.createCustomToast(mApp, "已是最新版本");
				}
			}
				break;

			// Unlike the manual case, a missing update or a failed code shows nothing.
			case MSG_TYPE_FILTER: {// 自动更新检测
				Upgrade upgrade = (Upgrade) msg.obj;
				if (upgrade != null && "1".equals(upgrade.code)) {
					if (versionName != null && !versionName.equals(upgrade.newversion)){
						Intent intent = new Intent(mApp, UpgradeDialog.class);
						intent.putExtra("upgrade", upgrade);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						mApp.startActivity(intent);
					}
				}
			}
				break;
			}
		}
	};

	@Override
	public void run() {
		// A null flag, as before any checkForUpDate call, is treated as an automatic check.
		runCheck(!Boolean.FALSE.equals(mIsAutoUpdate));
	}

	private void runCheck(boolean isAutoUpdate) {
		try {
			// Locking on this instance makes overlapping checks, from run and checkForUpDate, send
			// their requests one at a time.
			synchronized (this) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("messagename", "NewClientUpdate");
				param.put("1", "1");
				Upgrade upgrade = HttpApi.getBeanByPullXml(param, Upgrade.class);
				// A null response sends no message, so even a manual check then gives no toast.
				if (upgrade != null) {
					Message msg = new Message();
					// Taken when the check was started, so a later checkForUpDate call cannot
					// change which branch handles this result.
					if (isAutoUpdate)
						msg.what = MSG_TYPE_FILTER;
					else
						msg.what = MSG_TYPE_FILTER_MANUAL;
					msg.obj = upgrade;
					mFilterHandler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
