/*
 * Account home page for a signed-in member: shows name and avatar and routes each row to its own
 * screen. onResume makes sure a member is loaded, restoring it from the saved "user_info" entry if
 * the application holds none. It then calls FillData and re-enables the rows. Each row disables
 * itself when tapped and launches through the grandparent activity, so the next onResume is what
 * makes it usable again. The title-bar event logs the user out by stopping the notification and
 * chat services and resetting the shared application and message state.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.BaseGroup;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.travel.service.ChatService;
import com.solvivo.travel.service.NotificationService;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.AlbumAndComera;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.IntentUtil;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.umeng.analytics.MobclickAgent;

public class AccountHomeActivity extends BaseActivity {
	private ImageView img_account_headpic;
	private TextView txt_account_name;
	private RelativeLayout rel_account_gomyinfo_1, rel_account_gomyhouse,
			rel_account_gojihua, rel_account_gomystore, rel_account_gopassword,
			rel_account_gomyasset,rl_set,rl_more,rl_download,rl_grade;
	private Member member;
	private Button btn_head;
	private TextView tv_new,tv_Inew;
	private Context mContext;
	
	/**
	 * Used as the name, key and value alike when AllHouseActivity is opened from the house row.
	 */
	public final String ISCLICK = "ISCLICK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.account_mainpage);
		setTitleBar(1, "false", "\u8d26\u6237", "\u6ce8\u9500");
		initUI();
		mContext = this;
		rl_set.setOnClickListener(onClickListener);
		rl_more.setOnClickListener(onClickListener);
		rl_grade.setOnClickListener(onClickListener);
		rl_download.setOnClickListener(onClickListener);
	}
	/**
	 * Re-reads the application member and reloads only the avatar. A missing icon falls back to
	 * the default a_avatar image.
	 */
	public void refresh(){
		member = TravelApplication.member;
		if (!Common.isNullOrEmpty(member.icon)) {
			TravelApplication.dcm.setImageViewDrawable(img_account_headpic,
					member.icon);
		} else {
			img_account_headpic.setImageResource(R.drawable.a_avatar);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only when the application holds no member does this read the saved copy. If one exists,
		// it becomes the shared member and its result field becomes TravelApplication.UID.
		if(TravelApplication.member == null){
			Member member = new ShareUtils(mContext).getEntryForShare("user_info", Member.class);
			if(member != null){
				TravelApplication.member = member;
				TravelApplication.UID = member.result;
			}
		}
		this.member = TravelApplication.member;
		// FillData runs on every resume, so it reattaches all row listeners each time as well as
		// refreshing name and avatar.
		FillData();
		// Undoes the setClickable(false) each row applies to itself when tapped.
		rel_account_gomyinfo_1.setClickable(true);
		rel_account_gomyhouse.setClickable(true);
		rel_account_gojihua.setClickable(true);
		rel_account_gomystore.setClickable(true);
		rel_account_gopassword.setClickable(true);
		rel_account_gomyasset.setClickable(true);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		img_account_headpic = (ImageView) findViewById(R.id.img_account_headpic);
		txt_account_name = (TextView) findViewById(R.id.txt_account_name);
		rel_account_gomyinfo_1 = (RelativeLayout) findViewById(R.id.rel_account_gomyinfo_1);
		rel_account_gomyhouse = (RelativeLayout) findViewById(R.id.rel_account_gomyhouse);
		rel_account_gojihua = (RelativeLayout) findViewById(R.id.rel_account_gojihua);
		rel_account_gomystore = (RelativeLayout) findViewById(R.id.rel_account_gomystore);
		rel_account_gomyasset = (RelativeLayout) findViewById(R.id.rel_account_gomyasset);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_grade = (RelativeLayout) findViewById(R.id.rl_grade);
		rl_download = (RelativeLayout) findViewById(R.id.rl_download);
		btn_head = (Button) findViewById(R.id.btn_head);
		rel_account_gopassword = (RelativeLayout) findViewById(R.id.rel_account_gopassword);
		tv_new = (TextView) findViewById(R.id.tv_new);
		tv_Inew =  (TextView) findViewById(R.id.tv_Inew);
	}

	/**
	 * Depends on the member field set in onResume.
	 */
	public void FillData() {
		// The name is written only when both parts are non-empty, for example "Li" and "Wei" give
		// "LiWei". Otherwise the text view keeps whatever it held before.
		if (!Common.isNullOrEmpty(member.firstname)
				&& !Common.isNullOrEmpty(member.lastname)) {
			txt_account_name.setText(member.firstname + member.lastname);
		}
		if (!Common.isNullOrEmpty(member.icon)) {
			TravelApplication.dcm.setImageViewDrawable(img_account_headpic,
					member.icon);
		} else {
			img_account_headpic.setImageResource(R.drawable.a_avatar);
		}
		rel_account_gomyasset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the asset screen as no longer first-time in the "myasset" store before
				// opening it.
				rel_account_gomyasset.setClickable(false); 	
				new ShareUtils(mContext).setStringForShare("myasset", "isfirst", "false");
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this,
						MyAssetActivity.class);
				// Launched from the grandparent activity rather than from this screen, as every
				// row here is.
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		rel_account_gomyinfo_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rel_account_gomyinfo_1.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this, MyInfoActivity.class);

				intent.putExtra("IS_MY_INFO", true);
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		rel_account_gomyhouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_account_gomyhouse.setClickable(false);
				TravelApplication.time = "false";
				new ShareUtils(mContext).setStringForShare(ISCLICK, ISCLICK, ISCLICK);
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this, AllHouseActivity.class);
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		rel_account_gojihua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rel_account_gojihua.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this, TravelListActivity.class);
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		rel_account_gomystore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_account_gomystore.setClickable(false);
				Analytics.showPageView("\u6211\u7684\u6536\u85cf");
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this, HouseListActivity.class);
				// The type extra 7 selects the list mode HouseListActivity shows for this row.
				intent.putExtra("type", 7);
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
		btn_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = { "\u76f8\u673a\u62cd\u6444", "\u624b\u673a\u76f8\u518c" };
				new AlertDialog.Builder(getParent()).setTitle("\u8bf7\u9009\u62e9")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// Item 0 takes a photo into a temp file kept in
								// BaseGroup.tempFile, so the result handler in the group can find
								// it later.
								if (item == 0) {
									BaseGroup.tempFile = AlbumAndComera
											.getTempPath();
									// A null temp path means no storage was available: a toast is
									// shown and no camera is started.
									if (null == BaseGroup.tempFile) {
										Common.createCustomToast(
												AccountHomeActivity.this,
												"sd\u5361\u4e0d\u53ef\u7528");
									} else {
										// Started from the parent activity, so result codes 101
										// and 102 are delivered there, not to this screen.
										getParent().startActivityForResult(
												IntentUtil
														.createShotIntent(BaseGroup.tempFile),
												101);
									}
								}
								if (item == 1) {
									getParent()
											.startActivityForResult(
													IntentUtil
															.createAlbumIntent(),
													102);
								}
							}
						}).show();
			}
		});
		rel_account_gopassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_account_gopassword.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AccountHomeActivity.this, ModifyPasswordActivity.class);
				ActivityAnimaUtils.startActivity(intent, getParent().getParent());
			}
		});
	}

	/**
	 * Shared listener for the settings, more, download and rating rows. Unlike the rows above,
	 * these stay clickable.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_set:
				startActivity(new Intent(mContext,NotifiSetActivity.class));
				break;
			case R.id.rl_more:
				startActivity(new Intent(mContext,MoreActivity.class));
				break;
			case R.id.rl_download:
				startActivity(new Intent(mContext,DownloadListActivity.class));
				break;
			case R.id.rl_grade:
				// Builds a store details URI from this app's package name and opens it with
				// ACTION_VIEW.
				Uri uri = Uri.parse("http://market.android.com/details?id=" + getPackageName());  
	            Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
	            startActivity(intent);  
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		((BaseGroup) getParent()).switchActivity(1);
		img_account_headpic.setImageResource(R.drawable.a_image_loding);
		Intent service = new Intent(this, NotificationService.class);
		stopService(service);
		Intent chatservice = new Intent(this, ChatService.class);
		stopService(chatservice);
		// UID "-1" and an empty Member replace the signed-in values in the application fields.
		TravelApplication.UID = "-1";
		TravelApplication.member = new Member();
		// Message and notification counts and lists are static in MsgNotifiTabActivity, so they
		// are reset here.
		MsgNotifiTabActivity.msgcount = 0;
		MsgNotifiTabActivity.msgs = null;
		MsgNotifiTabActivity.noticount = 0;
		MsgNotifiTabActivity.notifis = null;
		// Empties the private "user_info" preferences with a synchronous commit.
		SharedPreferences preferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
}
