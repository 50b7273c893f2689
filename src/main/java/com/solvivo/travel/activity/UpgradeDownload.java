/*
 * Downloads an update package on a worker thread into app-private storage while a horizontal
 * progress dialog shows percent done, then opens UpgradeInstall. run() reports to the main thread
 * only through handler messages: 0 carries progress, 1 means the download was stopped and the
 * partial file is deleted, 2 means success and 3 means failure. onDestroy sets isStop, which the
 * read loop checks once per chunk before writing it.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.solvivo.app.net.http.HttpClientFactory;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Upgrade;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载最新的安装文件
 */
public class UpgradeDownload extends Activity implements Runnable {
	private ProgressDialog progressDialog;
	/**
	 * Holds the Content-Length from the response, which can be -1 or 0 when the server sends none.
	 */
	private int filesize = 0;
	/** 已经下载的文件大小 */
	private int downloadfilesize = 0;
	private String url;
	private String isupdate;
	private String newversion;
	/**
	 * Written on the main thread in onDestroy and read by the download thread between chunks.
	 */
	boolean isStop = false;

	/**
	 * Cases 2 and 3 both finish the activity; case 1 runs after the loop has stopped, so the file
	 * is no longer being written.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int len = msg.getData().getInt("len");
				progressDialog.setProgress(len);
				break;
			case 1:
				File file = new File(getFilesDir() + "/"
						+ getString(R.string.apk_name));
				if (file.exists()) {
					file.delete();
				}
				break;
			case 2:
				Intent intent = new Intent(UpgradeDownload.this, UpgradeInstall.class);
				intent.putExtra("newversion", newversion);
				intent.putExtra("isupdate", isupdate);
				startActivity(intent);
				finish(); // 关闭进度条窗体
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "抱歉，下载失败， 请稍后再试",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Upgrade upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");
		this.url = upgrade.url;
		this.newversion = upgrade.newversion;
		// When isupdate is "1" the dialog cannot be cancelled, so a forced update cannot be
		// skipped with the back key.
		this.isupdate = upgrade.isupdate;// 1--强制更新
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("软件升级");
		progressDialog.setMessage("软件正在下载，请稍候");
		progressDialog.setIndeterminate(false);
		// 强制更新
		if("1".equals(upgrade.isupdate)){
			progressDialog.setCancelable(false); //不可以取消
		}else{
			progressDialog.setCancelable(true); //可以取消
		}
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
					progressDialog.dismiss();
					finish();
			}
		});
		progressDialog.setMax(100);
		progressDialog.show();

		new Thread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is hidden while paused and shown again in onResume; the download thread keeps
		// running meanwhile.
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
	}
	@Override
	public void run() {
		if (url != null) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				DefaultHttpClient client = HttpClientFactory.getHttpClient();
				HttpGet httpGet = new HttpGet(this.url);
				HttpResponse response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					this.filesize = (int) response.getEntity().getContentLength(); // 获取文件大小
					is = response.getEntity().getContent();
				}
				// A non-200 status leaves the stream null, and the thrown exception turns into
				// message 3.
				if (is == null) {
					httpGet.abort();
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
				if (is != null) {
					// The name comes from the R.string.apk_name resource, the same one case 1 uses
					// to find the file to delete.
					os = this.openFileOutput(getString(R.string.apk_name), MODE_WORLD_READABLE);
					byte buffer[] = new byte[1024];
					while (true) {
						int n = is.read(buffer);
						if (n != -1) {
							if (!isStop) {
								os.write(buffer, 0, n);// 将内容写道指定文件中
								this.downloadfilesize += n;
								Message msg = new Message();
								msg.what = 0;
								Bundle data = new Bundle();
								// Percent is computed in long to avoid int overflow on large
								// files: 512000 of 2048000 bytes gives 25; an unknown size reports
								// 0.
								data.putInt("len", this.filesize > 0 ? (int) (this.downloadfilesize * 100L / this.filesize) : 0);
								msg.setData(data);
								this.handler.sendMessage(msg);
								continue;
							}else {
								os.close();
								httpGet.abort();
								Message msg = new Message();
								msg.what = 1;
								this.handler.sendMessage(msg);
								return;
							}
						}else {
							os.close();
							break;
						}
					}
				}
				// Reached only after end of stream, because the stop branch returns early.
				Message msg = new Message();
				msg.what = 2;
				this.handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 3;
				this.handler.sendMessage(msg);
			} finally {
				// Closes each stream separately so a failure closing one does not skip the other.
				try {
					if (os != null) os.close();
				} catch (Exception ex) {
				}
				try {
					if (is != null) is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
