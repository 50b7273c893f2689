/*
 * Watches the SMS store. On each change it reads the newest inbox message, extracts a check number
 * from the body through Common.GetCheckNumber and posts that number as msg.obj to the handler
 * given at construction. That handler also delivers the onChange calls, and the posted message
 * leaves what at 0.
 */
package com.solvivo.travel.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

public class SMSContentObserver extends ContentObserver {
	private Context mContext;
	private Handler mHandler;
	private static String TAG = "checknumber";
	private String CheckNumber;

	// 短信数据库发生变化时 onChange 会被调用
	public SMSContentObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mHandler = handler;
	}

	// 读取最新一条收件箱短信中的验证码并发送给 handler
	@Override
	public void onChange(boolean selfChange) {
		UtilLog.i(TAG, "the sms table has changed");
		Uri inboxUri = Uri.parse("content://sms/inbox");

		try {
			Cursor c = mContext.getContentResolver().query(inboxUri, new String[] { "_id", "address", "body", },
					null, null, "date desc");
			if (c != null) {
				UtilLog.i(TAG, "the number of send is " + c.getCount());
				if (c.moveToFirst()) {
					CheckNumber = Common.GetCheckNumber(c.getString(c.getColumnIndex("body")));
					UtilLog.e(TAG, "check number received");
					Message msg = mHandler.obtainMessage();
					msg.obj = CheckNumber;
					mHandler.sendMessage(msg);
				}

				c.close();
			}

		} catch (Exception e) {
			UtilLog.e(TAG, "query sms inbox failed: " + e);
		}

	}
}
