/*
 * Shows a password login screen with links to other login methods, and submits the credentials to
 * the server on a background task. onCreate sets up the header and views, sends every clickable
 * view to onClick, and pre-fills the username saved under the "user_name" preference. Pressing
 * login builds a parameter map that LoginTask posts through HttpApi, which parses the reply into a
 * Member. On success the Member is stored on the application, the username is saved back to
 * preferences, and the screen finishes with RESULT_OK. onResume also finishes the screen whenever
 * the application already holds user info.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.oauth.QqOauthActivity;
import com.solvivo.travel.oauth.WeiboOauthActivity;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	private EditText tv_user_name;
	private EditText tv_password;
	/**
	 * Copies of the two fields taken when login is pressed; they are trimmed only when put into
	 * the request map.
	 */
	private String userName;
	private String passWord;
	private ImageView tv_login_sina;
	private ImageView tv_login_qq;
	private ImageView tv_login_weixin;
	private Button btn_login;
	private TextView tv_forgot_pw;
	private TextView tv_regist;
	private TextView tv_national_code;
	private TextView tv_dongtaima;
	private Button btn_right1;
	/**
	 * Created in onCreate before any click can arrive, so onClick and LoginTask can use it without
	 * a null check.
	 */
	private ShareUtils shareUtils;
	private RelativeLayout header_barrl;
	private TextView tv_back;
	private TextView tv_header;
	private ImageView img_clean,img_clean_pw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login, LAYOUT_TYPE_HEADER);
		setHeaderBar("登录","注册");
		initView();
		registListener();
		// Starts location only when no city has been recorded yet, so opening this screen again
		// does not restart it.
		if (Common.isNullOrEmpty(UtilsVar.LOCATION_CITY))
			mApp.getLocationManager().startLocation();
		shareUtils = new ShareUtils(mContext);
		// Username saved by the last successful login, or the empty string after img_clean was
		// pressed.
		String shareuname = shareUtils.getStringForShare("user_name", "user_name");
		if (!Common.isNullOrEmpty(shareuname)) {
			// userNameWatcher is already attached by initView, so this pre-fill also makes the
			// clear icon visible.
			tv_user_name.setText(shareuname);
		}
	}

	private void registListener() {
		btn_login.setOnClickListener(this);
		tv_forgot_pw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_login_sina.setOnClickListener(this);
		tv_login_qq.setOnClickListener(this);
		tv_login_weixin.setOnClickListener(this);
		img_clean.setOnClickListener(this);
		img_clean_pw.setOnClickListener(this);
		tv_national_code.setOnClickListener(this);
		tv_dongtaima.setOnClickListener(this);
		btn_right1.setOnClickListener(this);
	}

	private void initView() {
		tv_user_name = (EditText) findViewById(R.id.tv_user_name);
		tv_password = (EditText) findViewById(R.id.tv_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_login_sina = (ImageView) findViewById(R.id.tv_login_sina);
		tv_login_qq = (ImageView) findViewById(R.id.tv_login_qq);
		tv_login_weixin = (ImageView)findViewById(R.id.tv_login_weixin);
		tv_forgot_pw = (TextView) findViewById(R.id.tv_forgot_pw);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_dongtaima = (TextView) findViewById(R.id.tv_dongtaima);
		tv_national_code = (TextView)findViewById(R.id.tv_national_code);
		btn_right1 = (Button)findViewById(R.id.btn_right1);
		
		img_clean = (ImageView) findViewById(R.id.img_clean);
		img_clean_pw = (ImageView) findViewById(R.id.img_clean_pw);
		// Each watcher shows its field's clear icon only while that field has text.
		tv_user_name.addTextChangedListener(userNameWatcher);
		tv_password.addTextChangedListener(passwordWatcher);
		header_barrl = (RelativeLayout) findViewById(R.id.header_bar);
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTextColor(Color.BLACK);
		header_barrl.setBackgroundColor(Color.WHITE);
		btn_right1.setTextColor(getResources().getColor(R.color.black));
		
		// setCompoundDrawables draws at the drawable's bounds, so the bounds must be set first or
		// the arrow has no size.
		Drawable drawable= getResources().getDrawable(R.drawable.arrowleft);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_back.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Only afterTextChanged acts: empty text hides img_clean, and any other text shows it.
	 */
	TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (Common.isNullOrEmpty(s.toString())) {
				img_clean.setVisibility(View.GONE);
			}else{
				img_clean.setVisibility(View.VISIBLE);
			}
		}

	};
	/**
	 * Same rule as userNameWatcher, applied to the password field and img_clean_pw.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (Common.isNullOrEmpty(s.toString())) {
				img_clean_pw.setVisibility(View.GONE);
			}else{
				img_clean_pw.setVisibility(View.VISIBLE);
			}
		}
	};

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_clean:
			tv_user_name.getText().clear();
			// Clearing the name also wipes the saved username, so it is not pre-filled next time.
			shareUtils.setStringForShare("user_name", "user_name", "");
			break;
		case R.id.img_clean_pw:
			tv_password.getText().clear();
			break;
		case R.id.tv_forgot_pw:
			Analytics.trackEvent("游天下-2.2.0-a-登陆页","点击","忘记密码,"+1);
			startActivityForAnima(new Intent(mContext, ForgotPasswordActivity.class));
			break;
		case R.id.btn_login:
			userName = tv_user_name.getText().toString();
			passWord = tv_password.getText().toString();
			// If either field is empty, only a toast is shown and no request is sent.
			if (Common.isNullOrEmpty(userName) || Common.isNullOrEmpty(passWord)) {
				Common.createCustomToast(mContext, "请输入用户名和密码！");
				break;
			}
				Analytics.trackEvent("游天下-1.4.0-登录页","点击","登录,"+1);
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "yl");
				map.put("mail", userName.trim());
				map.put("pw", passWord.trim());
				// This screen always sends this fixed telcode; LoginNationalActivity sends the
				// code the user picks.
				map.put("telcode", "44_86");
				// A new task is created on every press because an AsyncTask instance can run only
				// once.
				new LoginTask().execute(map);
			break;
		case R.id.tv_national_code:
			startActivity(new Intent(this,LoginNationalActivity.class));
			break;
		case R.id.tv_dongtaima:
			startActivity(new Intent(this,DynamicLoginActivity.class));
			break;
		case R.id.tv_login_weixin:
			startActivity(new Intent(mContext,WXEntryActivity.class).putExtra("TYPEID", 1));
			break;
		case R.id.tv_login_qq:
			Analytics.trackEvent("游天下-1.4.0-登录页","点击","QQ登录,"+1);
			startActivity(new Intent(this, QqOauthActivity.class));
			break;
		case R.id.tv_login_sina:
			Analytics.trackEvent("游天下-1.4.0-登录页","点击","新浪微博登录,"+1);
			startActivity(new Intent(this, WeiboOauthActivity.class));
			break;
		case R.id.btn_right1:
			Analytics.trackEvent("游天下-1.4.0-登录页","点击","注册,"+1);
			startActivityForAnima(new Intent(mContext, RegistPhoneActivity.class));
			break;
		}
		// Runs after the switch for every view, including views no case matches.
		super.onClick(v);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Closes this screen if user info is already set, for example by a login finished on a
		// screen opened from here.
		if (TravelApplication.getSelf().getUserInfo() != null) {
			finish();
		}
	}
	private class LoginTask extends AsyncTask<Map<String, String>, Void, Member> {
		/**
		 * Set by onCancelled. doInBackground checks it before posting and onPostExecute checks it
		 * before touching the UI, so a cancelled login has no visible effect.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(LoginActivity.this);
			// Dismissing the loading dialog calls onCancelled directly, which cancels the task and
			// sets isCancel.
			Common.showLoading(mContext, "正在进行登录,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(Map<String, String>... param) {
			if (isCancel)
				return null;
			Member result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// failure.
				result = HttpApi.postBeanByPullXml(param[0], Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// Nothing is updated once the user cancelled or the activity is finishing. On cancel,
			// the dialog was already closed in onCancel.
			if (isCancel || LoginActivity.this.isFinishing())
				return;
			Common.cancelLoading();
			if (result != null) {
				// Result codes "-1" and "0" both mean wrong credentials. Any other value counts as
				// success, and so does a null result field: "-1".equals(null) is false and
				// !"0".equals(null) is true.
				if ("-1".equals(result.result)) {
					Common.createCustomToast(mContext, "用户名或密码错误！");
				} else if (!"0".equals(result.result)) {
					mApp.setUserInfo(result);
					// Saves the field's current text so onCreate can pre-fill it next time.
					String username = tv_user_name.getText().toString().trim();
					shareUtils.setStringForShare("user_name", "user_name", username);
					setResult(RESULT_OK);
					finish();
				} else {
					Common.createCustomToast(mContext, "用户名或密码错误！");
				}
			} else {
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) also interrupts the background thread if the request is still running.
			cancel(true);
			isCancel = true;
		}
	}
}
