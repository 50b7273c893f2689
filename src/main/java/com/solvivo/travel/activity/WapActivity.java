/*
 * Shows the page given by the "url" intent extra inside a WebView, with the "title" extra as
 * header, plus back, forward and refresh buttons. A progress overlay is shown while a page loads
 * and hidden in onPageFinished. Links to room pages are caught in shouldOverrideUrlLoading and
 * opened in HouseDetailActivity with the room id instead of in the WebView.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.util.Common;

public class WapActivity extends BaseActivity {
	private WebView wv_wap;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	private ImageView iv_left,iv_right,iv_refresh;

	private String title,url;

	private View progressbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_wap, LAYOUT_TYPE_HEADER);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		setHeaderBar(title);

		initViews();

		WebSettings websettings = wv_wap.getSettings();		//设置websetting及属性

		// JavaScript and file access are on, but pages loaded from file URLs cannot read other
		// files or reach other origins.
		websettings.setJavaScriptEnabled(true);
		websettings.setAllowFileAccess(true);		//允许访问文件
		websettings.setAllowFileAccessFromFileURLs(false);
		websettings.setAllowUniversalAccessFromFileURLs(false);

		websettings.setUseWideViewPort(true);		//wv自适应屏幕
		websettings.setLoadWithOverviewMode(true);
		websettings.setBuiltInZoomControls(true);		//支持手势缩放

		// With a null or empty url nothing is loaded and no WebViewClient is set, though the
		// buttons are still wired below.
		if (!Common.isNullOrEmpty(url)) {
			wv_wap.loadUrl(url);

			progressbg.setVisibility(View.VISIBLE);

			wv_wap.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String httpPrefix = "http://";
					if(httpPrefix.regionMatches(true, 0, url, 0, httpPrefix.length()))
						url = url.substring(httpPrefix.length());

					// 房源链接跳转到房源详情页
					String[] s  = url.split("/");
					String roomPrefix = "www.youtx.com/room/";
					String wapRoomPrefix = "m.youtx.com/waproom/";
					if((roomPrefix.regionMatches(true, 0, url, 0, roomPrefix.length())&&s.length>2)||(wapRoomPrefix.regionMatches(true, 0, url, 0, wapRoomPrefix.length())&&(s.length>2&&Common.isAllNumber(s[2]))) ){
						Intent intent = new Intent(WapActivity.this.mContext,HouseDetailActivity.class).putExtra("houseid", s[2]);
						startActivityForAnima(intent);
						return true;
					}else{
						return false;
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hides the overlay shown at load start or on refresh.
					progressbg.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		}

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_left:
				if(wv_wap.canGoBack()){
					wv_wap.goBack();
				}
				break;
			case R.id.iv_right:
				wv_wap.goForward();
				break;
			case R.id.iv_refresh:
				// Shows the overlay again; onPageFinished hides it once the reload completes.
				progressbg.setVisibility(View.VISIBLE);
				wv_wap.reload();
				break;
			default:
				break;
		}
	}

	private void initViews() {
		wv_wap = (WebView) findViewById(R.id.wv_wap);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		progressbg = findViewById(R.id.progress);
		// The overlay stays hidden until onCreate starts loading a URL.
		progressbg.setVisibility(View.GONE);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
	}

}
