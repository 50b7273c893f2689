/*
 * Downloads an upgrade package on a background thread while a horizontal progress dialog shows the
 * percentage, then hands over to UpgradeInstall. run() talks to the UI only through handler
 * messages: 0 carries progress, 1 means the download was stopped and the partial file is deleted,
 * 2 means it finished, 3 means it failed. onDestroy sets isStop, which the copy loop checks before
 * each chunk. The "upgrade" extra must be present, since onCreate reads its fields directly.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.solvivo.util.common.HttpClientUtils;
import com.solvivo.util.entity.Upgrade;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeDownload extends Activity implements Runnable {
	private String url;
	private String newversion;
	private String isupdate;
	private ProgressDialog progressDialog;
	private int filesize = 0;
	private int downloadfilesize = 0;
	boolean isStop = false;
	/**
	 * Created on the main thread, so handleMessage runs there and may update the dialog and start
	 * activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int len = msg.getData().getInt("len");
				progressDialog.setProgress(len);
				break;
			case 1:
				// Same name and app files directory that run() writes to through openFileOutput.
				File file = new File(UpgradeDownload.this.getFilesDir() + "/"
						+ getString(R.string.apk_name));
				if (file.exists()) {
					file.delete();
				}
				break;
			case 2:
				Intent intent = new Intent(UpgradeDownload.this,UpgradeInstall.class);
				intent.putExtra("newversion", newversion);
				intent.putExtra("isupdate", isupdate);
				startActivity(intent);
				finish();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "抱歉，下载失败， 请稍后再试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Upgrade upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");
		url = upgrade.url;
		newversion = upgrade.newversion;
		isupdate = upgrade.isupdate;
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件升级");
		progressDialog.setMessage("软件正在下载，请稍候");
		progressDialog.setIndeterminate(false);
		// isupdate "1" makes the dialog non-cancelable, so back cannot abort the download;
		// otherwise cancelling closes the activity.
		if ("1".equals(upgrade.isupdate)) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}
		// 监听取消操作
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
				finish();
			}
		});
		progressDialog.setMax(100);
		progressDialog.show();
		// The network work in run() stays off the main thread.
		new Thread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause and shown again in onResume, keeping it tied to the
		// visible activity.
		progressDialog.dismiss();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		progressDialog.show();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
	}

	@Override
	public void run() {
		if(url!=null){
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				DefaultHttpClient client = HttpClientUtils.getHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					filesize = (int) response.getEntity().getContentLength();
					is = response.getEntity().getContent();
				}
				// getContentLength is negative when the server gives no length, and a non-200
				// status leaves is null; both end in message 3.
				if (filesize < 0 || is == null) {
					Message msg2 = new Message();
					msg2.what = 3;
					handler.sendMessage(msg2);
					return;
				}
				fos = openFileOutput(
						getString(R.string.apk_name), Context.MODE_WORLD_READABLE);
				byte[] reader = new byte[1024];
				int len = 0;
				while ((len = is.read(reader)) != -1) {
					if (!isStop) {
						fos.write(reader, 0, len);
						downloadfilesize += len;
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						// Computed in long so large files do not overflow int: 30,000,000 of
						// 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
						b.putInt("len", (int) ((long) downloadfilesize * 100 / filesize));
						msg.setData(b);
						handler.sendMessage(msg);
					} else {
						// Stopping closes the file and sends message 1 so the partial package is
						// removed.
						fos.close();
						Message msg1 = new Message();
						msg1.what = 1;
						handler.sendMessage(msg1);
						return;
					}
				}
				fos.close();
				Message msg2 = new Message();
				msg2.what = 2;
				handler.sendMessage(msg2);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg3 = new Message();
				msg3.what = 3;
				handler.sendMessage(msg3);
			} finally {
				// Closes whichever streams were opened, on every exit path.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
