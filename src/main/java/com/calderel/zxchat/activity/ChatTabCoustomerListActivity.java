/*
 * Hosts two embedded activities as tabs: a message list (tab 0) and a contact list (tab 1). Two
 * radio buttons and two broadcasts select the tab, all routed through onCheckedChanged. onCreate
 * builds the views, wires the listeners and receivers, adds the tabs, then checks the first radio
 * button to open tab 0. A header bar with a popup action menu appears only when the launching
 * intent carries "ishome" equal to "home". A reminder dialog is shown when notifications are off,
 * until the user turns it off with a stored preference.
 */
package com.calderel.zxchat.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.zxchat.comment.ChatInit;
import com.calderel.zxchat.comment.manage.ChatManager;
import com.calderel.zxchat.utils.SharedPreferencesUtils;
import com.solvivo.travel.util.SystemBarTintManager;
import com.calderel.zxchat.utils.ZxChatStringUtils;
import com.calderel.zxchat.utils.ZxChatUtils;
import com.calderel.zxchat.widget.ChatCustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable lets this activity be passed as the "activity" extra of both tab intents. The
 * IM_OnClickRightBtnListener callbacks give a second way to switch tabs or open search and the
 * popup.
 */
public class ChatTabCoustomerListActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, Serializable, BaseActivity.IM_OnClickRightBtnListener {
	/**
	 * These tags serve as both tab spec tags and indicator labels. The tab index (0 or 1) comes
	 * from the order in which setupIntent adds them.
	 */
	public static final String TAB_MONTH_VIEW = "tab_month_view";
	public static final String TAB_REMIND_LIST = "tab_remind_list";
	/**
	 * This static value is refreshed by initData on every resume and is shared across instances.
	 * showPopNew uses it to right-align the popup under the header.
	 */
	public static int screenWidth;

	private static final long serialVersionUID = 1L;
	private RadioGroup rg_btn_group;
	private RadioButton rbtn_xiaoxi_list, rbtn_haoyou_list;
	private boolean isChecked;
	private View ll_header_right, ll_header_left, ll_header_right2;
	private TextView tv_header_left, tv_header_middle;
	private TabHost host;
	private PopupWindow mPopView;
	private View refresh_pop,header_bar;
	private ListView lv_refresh_pop;
	/**
	 * Each row holds an "icon" and a "title" key, bound by popAdapter. A row's position in this
	 * list decides which action the item click handler takes.
	 */
	List<Map<String, Object>> popList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter popAdapter;
	private TabSearchBroadCastReceiver tabSearchBroadCastReceiver;
	private TabSearchContactBroadCastReceiver tabSearchContactBroadCastReceiver;
	private String fromhome;
	/**
	 * This static flag is rewritten by each onCreate from the "ishome" extra.
	 */
	public static boolean isFromHome = false;
	private LinearLayout ll_root;
	private SystemBarTintManager tintManager;
	/** 在进出时应用的动画 */
	private Animation animationLeftIn, animationLeftOut, animationRightIn,
			animationRightOut;
	private SharedPreferencesUtils spu;

	/**
	 * When embedded in a parent activity, key events go to the parent, and the event counts as
	 * handled whatever the parent returns.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getParent() != null) {
			getParent().onKeyDown(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The extra is read here, but the header is adjusted only after initView, because the
		// header views must be looked up first.
		fromhome = getIntent().getStringExtra("ishome");
		setContentView(R.layout.zxchat_chat_tab_coustomer_list);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		 }
		initView();
		if (!ZxChatStringUtils.isNullOrEmpty(fromhome)&&"home".equals(fromhome)) {
			header_bar.setVisibility(View.VISIBLE);
			ll_header_right.setVisibility(View.VISIBLE);
			ll_header_left.setVisibility(View.GONE);
			tv_header_middle.setText("消息盒子");
			isFromHome = true;
		} else {
			header_bar.setVisibility(View.GONE);
			isFromHome = false;
		}
		// The order matters: the listeners need views found in initView, and setupIntent must run
		// before setChecked. That call fires onCheckedChanged, which uses host and would fail if
		// host were still null.
		registerListener();
		registerReceiver();
		setupIntent();
		rbtn_xiaoxi_list.setChecked(true);
		// spu must exist before addDialog, whose "不再提醒" button writes through it. The "cancel"
		// preference defaults to true, so the reminder keeps appearing until that button stores
		// false.
		spu=new SharedPreferencesUtils(this);
		if (!ZxChatUtils.isNotificationEnabled(this)&&spu.PreferenceGetBoolean("cancel", true)) {
			addDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading the width on each resume keeps it in step with the current display, for
		// example after a rotation.
		initData();
	}

	/**
	 * Only the FLAG_TRANSLUCENT_STATUS bit is set (OR) or cleared (AND with its complement). The
	 * other window flags are left as they are.
	 */
	public void setTranslucentStatus(Context context, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	private Intent mMessageIntent, mContactIntent;

	/**
	 * Tab 0 is the message list and tab 1 the contact list. handlerMiddle, handlerMiddle2 and
	 * onCheckedChanged rely on this order.
	 */
	private void setupIntent() {
		mMessageIntent = new Intent(this, ChatListActivity.class);
		mMessageIntent.putExtra("activity", this);

		mContactIntent =new Intent(this, ChatCustomerListActivity.class);
		mContactIntent.putExtra("activity", this);
		host = getTabHost();
		host.addTab(host.newTabSpec(TAB_MONTH_VIEW)
				.setIndicator(TAB_MONTH_VIEW).setContent(mMessageIntent));
		host.addTab(host.newTabSpec(TAB_REMIND_LIST)
				.setIndicator(TAB_REMIND_LIST).setContent(mContactIntent));
	}

	private void initView() {
		View ll_root = findViewById(R.id.ll_root);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			 setTranslucentStatus(this, true);
			 SystemBarTintManager tintManager = new SystemBarTintManager(this);
			 tintManager.setStatusBarTintEnabled(true);
			 int color = ChatManager.getInstance().getActivityStyle().getChenJinTextColor();
			 tintManager.setStatusBarTintResource(color);//通知栏所需颜色
			 // The status bar height is looked up by name in the system resources. Top padding of
			 // that size keeps the content below the translucent status bar.
			 int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android" ));
			 ll_root.setPadding(0, statusBarHeight, 0, 0);
		}
		animationRightIn = AnimationUtils.loadAnimation(this,R.anim.zxchat_push_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this,R.anim.zxchat_push_right_out);
		animationLeftIn = AnimationUtils.loadAnimation(this,R.anim.zxchat_push_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this,R.anim.zxchat_push_left_out);
		rg_btn_group = (RadioGroup) findViewById(R.id.rg_btn_group);
		rg_btn_group.setVisibility(View.VISIBLE);
		
		((RadioButton)findViewById(R.id.rbtn_xiaoxi_list)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.rbtn_haoyou_list)).setOnCheckedChangeListener(this);
		rbtn_xiaoxi_list = (RadioButton) findViewById(R.id.rbtn_xiaoxi_list);
		rbtn_xiaoxi_list.setOnClickListener(this);
		rbtn_haoyou_list = (RadioButton) findViewById(R.id.rbtn_haoyou_list);
		rbtn_haoyou_list.setOnClickListener(this);
		
		//标题栏背景颜色
		header_bar = findViewById(R.id.header_bar);
		int barBackgroundColor = ChatManager.getInstance().getChatInterFacesByView().getTitleBarBackgroundColor();
		// A value of -1 means no custom color was configured, so the layout's own background
		// stays.
		if(barBackgroundColor != -1){
			header_bar.setBackgroundColor(barBackgroundColor);
		}
		ll_header_left = findViewById(R.id.ll_header_left);
		ll_header_right2 = findViewById(R.id.ll_header_right2);
		ll_header_right = findViewById(R.id.ll_header_right);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		// The middle title starts hidden, and its text changes later only through onCreate and
		// onCheckedChanged.
		tv_header_middle.setVisibility(View.GONE);

		refresh_pop = LayoutInflater.from(this).inflate(
				R.layout.zxchat_im_show_pop, null);
		lv_refresh_pop = (ListView) refresh_pop
				.findViewById(R.id.lv_refresh_pop);
		
		// Row order: 0 is add friend, 1 is group chat, 2 is send notification. Row 2 is added only
		// when the user info allows sending notifications.
		Map<String, Object> popMap1 = new HashMap<String, Object>();
		popMap1.put("icon", null);
		popMap1.put("title", "添加好友");
		popList.add(popMap1);
		
		Map<String, Object> popMap = new HashMap<String, Object>();
		popMap.put("icon", null);
		popMap.put("title", "发起群聊");
		popList.add(popMap);
		
		// 判断是否有发送通知权限
		Map<String, Object> popMap2 = new HashMap<String, Object>();
		popMap2.put("icon", null);
		popMap2.put("title", "发送通知");
		if (ChatInit.getUserInfo().isSendNotification) {
			popList.add(popMap2);
		}

		popAdapter = new SimpleAdapter(getBaseContext(),
				popList, R.layout.zxchat_chat_add_pop_item, new String[] {
						"icon", "title" }, new int[] {
						R.id.iv_pop_add_icon, R.id.iv_pop_add_title });
		lv_refresh_pop.setAdapter(popAdapter);
	}

	public void initData() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

	}

	public void registerListener() {
		ll_header_right.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		ll_header_right2.setOnClickListener(this);
		// 弹出框列表点击事件
		lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens the configured add-friend activity and position 1 the
				// group-member picker. Any other position, such as the optional third row, only
				// closes the popup.
				switch (position) {
				case 0:
					Intent intent2 = new Intent(ChatTabCoustomerListActivity.this,ChatManager.getInstance().getActivityStyle().getChatAddFriendBySearchActivity());
					startActivity(intent2);
					break;
				case 1:
					Intent intent = new Intent(ChatTabCoustomerListActivity.this, ChatGroupMemberAddActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				// The popup is dismissed but not set to null. The next showPopNew call therefore
				// takes its final branch and builds a new window.
				if (mPopView != null) {
					mPopView.dismiss();
				}
			}
		});

	}
	/**
	 * 销毁Activity时取消注册广播接收
	 */
	protected void onDestroy() {
		super.onDestroy();
		// These unregistrations pair with the registrations made once in onCreate.
		unregisterReceiver(tabSearchBroadCastReceiver);
		unregisterReceiver(tabSearchContactBroadCastReceiver);
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switching a radio group fires this twice: false for the old button and true for the new
		// one. Only the true call changes the title and tab.
		this.isChecked = isChecked;
		if (isChecked) {
			if (buttonView.getId() == R.id.rbtn_xiaoxi_list) {
				tv_header_middle.setText("消息盒子");
				host.setCurrentTab(0);
			} else if (buttonView.getId() == R.id.rbtn_haoyou_list) {
				tv_header_middle.setText("通讯录");
				host.setCurrentTab(1);
			}
		}
	}

	public void showPopNew() {
		// The popup is 125dp converted to pixels with rounding. At density 2.0: 125*2+0.5 = 250.5,
		// which becomes 250 px. The x offset is screenWidth minus the popup width minus about 7dp,
		// which places it near the right edge.
		float scale = getResources().getDisplayMetrics().density;
		int popWidth = (int) (125 * scale + 0.5f);
		int spaceHeight=ZxChatUtils.dip2px(this, 3);
		int spacewidth=ZxChatUtils.dip2px(this, 7);
		// This works as a toggle. With no popup, it creates and shows one. With one showing, it
		// dismisses it and clears it. With one that was closed elsewhere, it recreates it, this
		// time with outside touches not passed through.
		if (mPopView == null) {
			mPopView = new PopupWindow(refresh_pop,
					popWidth, LayoutParams.WRAP_CONTENT, true);
			// A non-null background lets the focusable popup be dismissed by touching outside it.
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			mPopView.setOutsideTouchable(true);
			mPopView.showAsDropDown(header_bar, screenWidth
					- mPopView.getWidth()-spacewidth, spaceHeight);
			mPopView.update();
		} else if (mPopView.isShowing()) {
			mPopView.dismiss();
			mPopView = null;
		}
		else {
			mPopView = null;
			mPopView = new PopupWindow(refresh_pop,
					popWidth, LayoutParams.WRAP_CONTENT, true);
			mPopView.setBackgroundDrawable(new ColorDrawable(0));
			// 在点弹框外部时，就点不到下面一层View的事件。
			mPopView.setOutsideTouchable(false);
			mPopView.showAsDropDown(header_bar, screenWidth
					- mPopView.getWidth()-spacewidth, spaceHeight);
			mPopView.update();
		}

	}

	@Override
	public void onClick(View v) {
		// The right header button toggles the popup menu, the left one closes this activity, and
		// the second right button opens friend search.
		if (v.getId() == R.id.ll_header_right) {
			showPopNew();
		} else if(v.getId() == R.id.ll_header_left){
			finish();
		}else if(v.getId() == R.id.ll_header_right2){
			Intent intent = new Intent(this, ChatSearchFriendsActivity.class);
			startActivity(intent);
		}
	}
	
	public void registerReceiver(){
		// 注册点击搜索标题栏搜索按钮，消息列表的广播接收
		IntentFilter intentFilter = new IntentFilter("CHAT__SEARCH_FIRST_TAB");
		tabSearchBroadCastReceiver = new TabSearchBroadCastReceiver();
		this.registerReceiver(tabSearchBroadCastReceiver, intentFilter);

		// 注册点击搜索标题栏搜索按钮，联系人列表的广播接收
		IntentFilter intentFilter2 = new IntentFilter(
				"CHAT__SEARCH_SECOND_TAB");
		tabSearchContactBroadCastReceiver = new TabSearchContactBroadCastReceiver();
		this.registerReceiver(tabSearchContactBroadCastReceiver, intentFilter2);
	}
	/**
	 * 点击搜索标题栏搜索按钮，第一个tab页的广播接收
	 */
	public class TabSearchBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// setChecked fires onCheckedChanged only if the button was not already checked.
			rbtn_xiaoxi_list.setChecked(true);
		}

	}

	/**
	 * 点击搜索标题栏搜索按钮，第二个tab页的广播接收
	 */
	public class TabSearchContactBroadCastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			rbtn_haoyou_list.setChecked(true);
		}

	}

	@Override
	public void handlerRightBtn() {
		Intent intent = new Intent(this, ChatSearchFriendsActivity.class);
		startActivity(intent);
	}

	@Override
	public void handlerMiddle() {
		// The tab is set directly here, so the radio buttons and the title are not updated to
		// match.
		host.setCurrentTab(0);
	}

	@Override
	public void handlerMiddle2() {
		host.setCurrentTab(1);
	}

	@Override
	public void handlerRightBtn2() {
		showPopNew();
	}
	
	private void addDialog(){
		// The dialog appears only when ZxChatUtils.JudgeTime returns false. Its left button stores
		// "cancel" as false, which stops the check in onCreate from calling this again.
		if (!ZxChatUtils.JudgeTime(this)) {
			final ChatCustomDialog commonDialog = new ChatCustomDialog(
					this, "", "您没有打开消息通知", "不再提醒", "确定");
			commonDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

				@Override
				public void onLeftClick() {
					spu.PreferenceSetBoolean("cancel", false);
					commonDialog.dismiss();
				}

				@Override
				public void onRightClick() {
					commonDialog.dismiss();
				}

			});
			commonDialog.show();
		}
	}
}
