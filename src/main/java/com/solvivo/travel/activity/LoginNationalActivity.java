/*
 * Logs in with a phone number under a country dialing code the user picks. The code row opens
 * NationalCodeActivity for a result, and onActivityResult updates both the label and
 * str_nationalcode. The login button first checks the number against the dial code in
 * str_nationalcode. It then posts the credentials, the device MAC and IP, the stored location and
 * the telcode through LoginTask. LoginTask handles the reply as the main login screen does: on
 * success it stores the Member, saves the username and finishes with RESULT_OK. Other buttons open
 * password recovery, registration and the third-party login screens.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.UtilsVar;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.Apn;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetUtils;
import com.solvivo.travel.oauth.QqOauthActivity;
import com.solvivo.travel.oauth.WeiboOauthActivity;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

/**    境外登录
 */
public class LoginNationalActivity extends BaseActivity {
	private EditText tv_user_name;
	private EditText tv_password;
	private EditText edit_cpr_password,edit_cpr_number;
	private ImageView tv_login_sina;
	private ImageView tv_login_qq;
	private ImageView tv_login_weixin;
	private Button btn_login;
	private TextView tv_forgot_pw;
	private TextView tv_regist;
	private TextView tv_nationalcode;
	private RelativeLayout header_barrl;
	private TextView tv_back;
	private TextView tv_header;
	/**
	 * Holds CountryId and MobileCode joined by an underscore. onClick reads the part after the
	 * underscore as the dial code, so any value stored here must keep that form.
	 */
	String str_nationalcode = "94_852";
	LinearLayout nationalcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login_national,LAYOUT_TYPE_HEADER);
		setHeaderBar("境外手机号登录");
		initView();
		registListener();
	}

	private void registListener() {
		btn_login.setOnClickListener(this);
		nationalcode.setOnClickListener(this);
		tv_forgot_pw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_login_sina.setOnClickListener(this);
		tv_login_qq.setOnClickListener(this);
		tv_login_weixin.setOnClickListener(this);
	}

	private void initView() {
		tv_user_name = (EditText) findViewById(R.id.tv_user_name);
		tv_password = (EditText) findViewById(R.id.tv_password);
		nationalcode = (LinearLayout) findViewById(R.id.nationalcode);
		tv_nationalcode = (TextView) findViewById(R.id.tv_nationalcode);
		edit_cpr_number = (EditText)findViewById(R.id.edit_cpr_number);
		edit_cpr_password = (EditText) findViewById(R.id.edit_cpr_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_forgot_pw = (TextView) findViewById(R.id.tv_forgot_pw);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		header_barrl = (RelativeLayout) findViewById(R.id.header_bar);
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setTextColor(Color.BLACK);
		header_barrl.setBackgroundColor(Color.WHITE);
		Drawable drawable= getResources().getDrawable(R.drawable.arrowleft);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_back.setCompoundDrawables(drawable, null, null, null);
		tv_login_sina = (ImageView) findViewById(R.id.tv_login_sina);
		tv_login_qq = (ImageView) findViewById(R.id.tv_login_qq);
		tv_login_weixin = (ImageView)findViewById(R.id.tv_login_weixin);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the chooser launched in onClick; if the chooser returns without
		// RESULT_OK, the previous code stays.
		if(requestCode==1&&resultCode==RESULT_OK){
			// The label shows the country name followed by "+" and its mobile code.
			tv_nationalcode.setText(data.getStringExtra("Name")+"+"+data.getStringExtra("MobileCode"));
			str_nationalcode = data.getStringExtra("CountryId")+"_"+data.getStringExtra("MobileCode");
		}
	}

	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgot_pw:
			startActivityForAnima(new Intent(mContext, ForgotPasswordActivity.class));
			break;
		case R.id.btn_login:
			if (Common.isNullOrEmpty(tv_user_name.getText().toString()) || Common.isNullOrEmpty(tv_password.getText().toString())) {
				Common.createCustomToast(mContext, "请输入用户名和密码！");
				break;
			}
			// Example: with the default "94_852", split("_")[1] is "852", so the number is
			// validated against "+852". An invalid number shows a toast and sends nothing.
			if (!Common.isPhoneNumberValid("+"+str_nationalcode.split("_")[1], tv_user_name.getText().toString())) 
				Common.createCustomToast(mContext, "请输入正确的手机号");
			else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "yl");
				map.put("mail", tv_user_name.getText().toString().trim());
				map.put("pw", tv_password.getText().toString().trim());
				
				// These extra fields are sent only by this screen. Longitude and latitude are
				// whatever UtilsVar holds, since this screen never starts location itself.
				map.put("mac", Apn.getMac());
				map.put("ip", NetUtils.getIpAddress());
				map.put("jing", UtilsVar.LOCATION_X);
				map.put("wei", UtilsVar.LOCATION_Y);
				// The selected code is sent in the same underscore-joined form that
				// onActivityResult builds.
				map.put("telcode", str_nationalcode);
				
				new LoginTask().execute(map);
			}
			break;
		case R.id.tv_regist:
			startActivityForAnima(new Intent(mContext, RegistPhoneActivity.class));
			// Closes this screen after opening registration, so pressing back from registration
			// does not return here.
			finish();
			break;
		case R.id.tv_login_weixin:
			startActivity(new Intent(mContext,WXEntryActivity.class).putExtra("TYPEID", 1));
			break;
		case R.id.tv_login_qq:
			startActivity(new Intent(mContext,QqOauthActivity.class));
			break;
		case R.id.tv_login_sina:
			startActivity(new Intent(mContext,WeiboOauthActivity.class));
			break;
		case R.id.nationalcode:
			// Started for a result; the request code 1 must match the check in onActivityResult.
			Intent intent = new Intent(this,NationalCodeActivity.class).putExtra("withChina", false);
			startActivityForResult(intent,1);
			break;
		}
		// Runs after the switch for every view, including views no case matches.
		super.onClick(v);
	}


	private class LoginTask extends AsyncTask<Map<String, String>, Void, Member> {
		/**
		 * Set by onCancelled, either when the loading dialog is dismissed or when the task is
		 * cancelled. It stops the post and any later UI update.
		 */
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.hideSoftKeyBoard(LoginNationalActivity.this);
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
				// An exception leaves result null, and onPostExecute shows that as a network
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
			if (isCancel || LoginNationalActivity.this.isFinishing())
				return;
			Common.cancelLoading();
			if (result != null) {
				// "-1" and "0" both show the wrong-credentials toast. Any other value, including
				// null, is treated as a successful login.
				if ("-1".equals(result.result)) {
					Common.createCustomToast(mContext, "用户名或密码错误！");
				} else if (!"0".equals(result.result)) {
					mApp.setUserInfo(result);
					String username = tv_user_name.getText().toString().trim();
					// A ShareUtils is created here because this activity does not keep one as a
					// field; the key matches the one LoginActivity reads to pre-fill its username.
					ShareUtils shareUtils = new ShareUtils(mContext);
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
			// cancel(true) interrupts the running request, and the flag then blocks onPostExecute.
			cancel(true);
			isCancel = true;
		}
	}
}
