/*
 * Reports a call log in the background: sendCallLog hands the parameter map to an AsyncTask, which
 * tags it with the AddCallLog message name and sends it through HttpApi.
 */
package com.solvivo.travel.util;

import android.os.AsyncTask;

import com.solvivo.travel.net.HttpApi;

import java.util.Map;

/**统计任务*/
public class TongJiTask {
	public void sendCallLog(Map<String, String> params) {
		new Task().execute(params);
	}

	private class Task extends AsyncTask<Map<String, String>, Void, Void> {
		@Override
		protected Void doInBackground(Map<String, String>... params) {
			try {
				// 上报通话日志
				params[0].put("messagename", "AddCallLog");
				HttpApi.getString(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		
	}

}
