/*
 * Sends a call log without blocking the caller: each sendCallLog call starts a new Task that GETs
 * AddCallLog.ashx with the given parameters, ignores the reply and prints any error.
 */
package com.solvivo.util.common;

import android.os.AsyncTask;

import java.util.Map;

/**
 * 后台提交呼叫日志
 * */
public class TongJiTask {
	public void sendCallLog(Map<String,String> param){
		new Task().execute(param);
	}
	private class Task extends AsyncTask<Map<String,String>, Void, Void>{
		@Override
		protected Void doInBackground(Map<String, String>... params) {
			try{
				String url = NetManager.buildUrl("AddCallLog.ashx", params[0]);
				NetManager.getMethod(url);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
