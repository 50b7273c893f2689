package com.solvivo.travel.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.ConstantValues;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.util.Common;
import com.calderel.zxchat.activity.ChatTabCoustomerListActivity;
import com.calderel.zxchat.comment.manage.ChatManager;

import java.util.Observable;
import java.util.Observer;

public class TravelMainTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, ConstantValues {

	private TabHost tabHost;
	int index;
	private TravelApplication mApp;
	public boolean isClickSearch;
	private Intent intent, mSearchIntent, mMyNewsIntent, mAccountIntent,
			mRecommendIntent;

	public static String mNewsTabSpec;
	private String from;
	RadioGroup radioGroup;

	private RadioButton rb_home, rb_search, rb_message, rb_account;
	public TextView tv_news_num;

	private Button rb_publish;

	private SharedPreferences preferences;
	private RefreshMsgObserver observer;// 刷新未读消息数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new IntentFilter("com.solvivo.travel.logout");
		mApp = TravelApplication.getSelf();
		intent = this.getIntent();
		from = intent.getStringExtra("from");
		setContentView(R.layout.travel_maintabs);
		tabHost = this.getTabHost();
		initView();
		initIntents();
		observer = new RefreshMsgObserver();
		ChatManager.getInstance().getChatMsgManager().addObserver(observer);
		if ("msg".equals(from) || "noti".equals(from)) {
			mNewsTabSpec = from;
			rb_message.setChecked(true);
		} else if ("chat".equals(from)) {
			rb_account.setChecked(true);
		} else {
			rb_home.setChecked(true);
		}

		preferences = getSharedPreferences("isfinish", MODE_PRIVATE);
		preferences.edit().putString("is", "false");
		preferences.edit().putBoolean("isguide", false);
		preferences.edit().commit();

		preferences.edit().putFloat("version", 2.5f).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNewMessage();
	}

	@Override
	protected void onDestroy() {
		ChatManager.getInstance().getChatMsgManager().deleteObserver(observer);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		from = intent.getStringExtra("from");

		if ("msg".equals(from) || "noti".equals(from)) {
			mNewsTabSpec = from;
			rb_message.setChecked(true);
		} else if ("chat".equals(from)) {
			rb_account.setChecked(true);
		} else {
			rb_home.setChecked(true);
		}
	}

	private void initView() {
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_publish = (Button) findViewById(R.id.rb_publish);
		rb_search = (RadioButton) findViewById(R.id.rb_search);
		rb_message = (RadioButton) findViewById(R.id.rb_message);
		rb_account = (RadioButton) findViewById(R.id.rb_account);
		tv_news_num = (TextView) findViewById(R.id.tv_news_num);

		rb_home.setOnCheckedChangeListener(this);
		rb_search.setOnCheckedChangeListener(this);
		
		rb_publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TravelMainTabActivity.this, PublishHouseLocationActivity.class);
				startActivity(intent);
			}
		});

		rb_message.setOnCheckedChangeListener(this);
		rb_account.setOnCheckedChangeListener(this);
	}

	private void initIntents() {
		mRecommendIntent = new Intent(this, RecommendActivity.class);
		mSearchIntent = new Intent(this, SearchActivity.class);
		mAccountIntent = new Intent(this, AccountHomeActivity.class);
		mMyNewsIntent = intent.setClass(this, ChatTabCoustomerListActivity.class);
		mMyNewsIntent.putExtra("ishome", "home");
		tabHost.clearAllTabs();
		tabHost.addTab(tabHost.newTabSpec("Home").setIndicator("Home").setContent(mRecommendIntent));
		tabHost.addTab(tabHost.newTabSpec("Search").setIndicator("Search").setContent(mSearchIntent));
		tabHost.addTab(tabHost.newTabSpec("Message").setIndicator("Message").setContent(mMyNewsIntent));
		tabHost.addTab(tabHost.newTabSpec("Account").setIndicator("Account").setContent(mAccountIntent));
	}

	public void switchHomeTab() {
		rb_home.setChecked(true);
	}

	public void setNewMessage() {
		if (mApp.getUserInfo() != null && !Common.isNullOrEmpty(mApp.getUserInfo().result)) {
			long allcount = (int) TravelApplication.getSelf().getImChatDbManager().getALLNewCountContact();
			if (allcount > 0) {
				if (allcount > 99) {
					tv_news_num.setText("99+");
				} else {
					tv_news_num.setText(allcount + "");
				}
				tv_news_num.setVisibility(View.VISIBLE);
			} else {
				tv_news_num.setVisibility(View.GONE);
			}
		} else {
			tv_news_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && tabHost != null) {
			switch (buttonView.getId()) {
			case R.id.rb_home:
				index = 0;
				tabHost.setCurrentTabByTag("Home");
				break;
			case R.id.rb_search:
				index = 1;
				tabHost.setCurrentTabByTag("Search");
				break;
			case R.id.rb_message:
				if (TravelApplication.getSelf().getUserInfo() == null) {
					Toast.makeText(this, "请登录后查看", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 1001);
				} else {
					index = 3;
					tabHost.setCurrentTabByTag("Message");
				}
				break;
			case R.id.rb_account:
				index = 4;
				tabHost.setCurrentTabByTag("Account");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			index = 3;
			tabHost.setCurrentTabByTag("Message");
		} else {
			switch (index) {
			case 0:
				rb_home.setChecked(true);
				break;
			case 1:
				rb_search.setChecked(true);
				break;
			case 4:
				rb_account.setChecked(true);
				break;
			}
		}
	}

	private class RefreshMsgObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			setNewMessage();
		}

	}
}
