/*
 * Checks the server for an app upgrade off the main thread and reports it to the handler passed
 * in. check requests yv.ashx, parses an Upgrade and posts it as msg.obj with what 10 for an
 * automatic check or 20 for a manual one. Nothing is posted when parsing yields null or throws.
 */
package com.solvivo.util.common;

import android.os.Handler;
import android.os.Message;

import com.solvivo.util.entity.Upgrade;

import java.io.InputStream;
import java.util.HashMap;

public class UpdateManager implements Runnable {
	private Handler mFilterHandler;
	private Boolean mIsAutoUpdate;

	public UpdateManager(Handler filterHandler) {
		mFilterHandler = filterHandler;
	}

	public void checkForUpDate() {
		checkForUpDate(true);
	}

	/**
	 * @param isAutoUpdate
	 *            是否属于自动更新
	 */
	public void checkForUpDate(boolean isAutoUpdate) {
		mIsAutoUpdate = isAutoUpdate;
		// The final copy lets the thread keep this call's flag even if a later call overwrites
		// mIsAutoUpdate.
		final boolean autoUpdate = isAutoUpdate;
		new Thread(new Runnable() {
			@Override
			public void run() {
				check(autoUpdate);
			}
		}).start();
	}

	@Override
	public void run() {
		check(mIsAutoUpdate);
	}

	private void check(boolean isAutoUpdate) {
		try {
			//检查更新
			synchronized (this) {
				// Locking on this instance makes overlapping checks run one after another instead
				// of at the same time.
				HashMap<String, String> param=new HashMap<String, String>();
				param.put("1", "1");
				String url=NetManager.buildUrl("yv.ashx",param);
				
				InputStream in=NetManager.handleGetRequest(url);
				Upgrade upgrade = DataUtils.getBeanByPullXml(in,Upgrade.class);
				if (upgrade != null) {
					Message msg = new Message();
					if (isAutoUpdate) {
						msg.what = 10;
					} else {
						msg.what = 20;
					}
					msg.obj = upgrade;
					mFilterHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
