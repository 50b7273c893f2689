/*
 * Shows a lessor's profile from the "lessor_name" and "Id" extras of the launching intent.
 * MemberInfoListTask fetches a Member from "ui.ashx" behind a cancellable loading dialog. Its
 * result fills the verification labels, avatars, the registration date and rates. It also fills
 * three sections (comments, recommendations, houses), each clickable only when the server reports
 * items. One shared listener sends taps on enabled sections to CommentActivity with commenttype 1
 * or 2, or to HouseListActivity with type 6, each keyed by lessorId. onNewIntent reruns the whole
 * load for the new intent's extras.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Member;
import com.solvivo.util.img.RemoteImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 会员详细
 * 
 */
public class MemberInfoActivity extends BaseActivity {
	TextView tv_mail_auth,tv_phone_auth;
	private TextView registTimeText, acceptText, replyText,
			commentText, recommendText, houseTittleText, houseAddressText,
			commentCountText, recommendCountText, houseCountText;
	private RemoteImageView memberImageView, commentImageView,
			recommendImageView, houseImageView;

	RelativeLayout  rl_mail_auth,rl_phone_auth;
	private RelativeLayout myCertiLayout, commentLayoutTittle,
			recommendLayoutTittle, houseLayoutTittle;
	ImageView  iv_phone_auth,iv_mail_auth;
	private LinearLayout commentLayoutBottom, recommendLayoutBottom, houseLayoutBottom;
	

	/**
	 * Assigned in onPostExecute just before initData(Member) runs, and read there for the null
	 * guard and newhouseid.
	 */
	Member member;
	String url;
	String name;// 标题
	Context mContext;
	/**
	 * Filled from member.newhouseid only when the house section is shown.
	 */
	String houseId="";
	/**
	 * The "Id" extra; it is sent as "uid" in the request and passed on as "Id" to the screens
	 * opened from the sections.
	 */
	String lessorId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.member_info);
		mContext = this;
		initView();
		initData(getIntent());
	}

	/**
	 * Called from onCreate with getIntent() and from onNewIntent with the new intent; a null
	 * argument falls back to getIntent(). Each call starts a fresh request.
	 */
	public void initData(Intent intent) {
		if (intent == null) {
			intent = getIntent();
		}
		name = intent.getStringExtra("lessor_name");
		// The title bar's button 1, labelled "返回", is handled by handlerTitleBarEvent, which
		// closes the screen.
		setTitleBar(1, "返回", name, "false");
		lessorId=intent.getStringExtra("Id");
		// Runs after initView's setOnClickListener, which makes the view clickable, so this turns
		// taps on the certification row off again and hides its arrow.
		myCertiLayout.setClickable(false);
		findViewById(R.id.info_triangle).setVisibility(View.GONE);
		new MemberInfoListTask().execute();

	}

	

	private void initView() {
		tv_mail_auth=(TextView) findViewById(R.id.tv_mail_auth);
		tv_phone_auth=(TextView) findViewById(R.id.tv_phone_auth);
		rl_mail_auth=(RelativeLayout) findViewById(R.id.rl_mail_auth);
		rl_phone_auth=(RelativeLayout) findViewById(R.id.rl_phone_auth);
		iv_phone_auth= (ImageView) findViewById(R.id.iv_phone_auth);
		iv_mail_auth=(ImageView) findViewById(R.id.iv_mail_auth);
		registTimeText = (TextView) findViewById(R.id.tv_registe_time);
		acceptText = (TextView) findViewById(R.id.tv_accept);
		replyText = (TextView) findViewById(R.id.tv_reply);
		commentText = (TextView) findViewById(R.id.comment_text);
		recommendText = (TextView) findViewById(R.id.recommend_text);
		houseTittleText = (TextView) findViewById(R.id.tv_house_tittle);
		houseAddressText = (TextView) findViewById(R.id.tv_house_address);
		commentCountText = (TextView) findViewById(R.id.comment_tittle_textview);
		recommendCountText = (TextView) findViewById(R.id.recommend_tittle_textview);
		houseCountText = (TextView) findViewById(R.id.house_tittle_textview);

		memberImageView = (RemoteImageView) findViewById(R.id.member_imageicon);
		commentImageView = (RemoteImageView) findViewById(R.id.comment_imageicon);
		recommendImageView = (RemoteImageView) findViewById(R.id.recommend_imageicon);
		houseImageView = (RemoteImageView) findViewById(R.id.house_imageicon);

		myCertiLayout = (RelativeLayout) findViewById(R.id.group_21);
		commentLayoutTittle = (RelativeLayout) findViewById(R.id.group_31);
		commentLayoutBottom = (LinearLayout) findViewById(R.id.group_32);
		recommendLayoutTittle = (RelativeLayout) findViewById(R.id.group_41);
		recommendLayoutBottom = (LinearLayout) findViewById(R.id.group_42);
		houseLayoutTittle = (RelativeLayout) findViewById(R.id.group_51);
		houseLayoutBottom = (LinearLayout) findViewById(R.id.group_52);
		
		// One listener instance serves all seven layouts and branches on the view id.
		View.OnClickListener listener=new LayoutOnClickListener();
		commentLayoutTittle.setOnClickListener(listener);
		commentLayoutBottom.setOnClickListener(listener);
		recommendLayoutTittle.setOnClickListener(listener);
		recommendLayoutBottom.setOnClickListener(listener);
		houseLayoutTittle.setOnClickListener(listener);
		houseLayoutBottom.setOnClickListener(listener);
		myCertiLayout.setOnClickListener(listener);

	}
	@Override
	protected void handlerTitleBarEvent(int buttonClicked) {
		if (1 == buttonClicked) {
			finish();
		}
	}

	/**
	 * The guard tests the field member rather than the argument; onPostExecute assigns the field
	 * first, so on that path the else branch runs.
	 */
	private void initData(Member result) {
		if (member == null) {
			Common.createCustomToast(mContext, "网络连接出错，请稍后重试！");
			finish();
		} else {
			// Only "1" counts as verified; any other value, including null, shows the unverified
			// text and hides the check icon.
			if ("1".equals(result.telephonecheck)) {
				tv_phone_auth.setText("手机号码已认证");
				iv_phone_auth.setVisibility(View.VISIBLE);
			}else{
				tv_phone_auth.setText("手机号码未认证");
				iv_phone_auth.setVisibility(View.GONE);
			}
			if ("1".equals(result.mailcheck)) {
				tv_mail_auth.setText("账户邮箱已认证");
				iv_mail_auth.setVisibility(View.VISIBLE);
			}else{
				tv_mail_auth.setText("账户邮箱未认证");
				iv_mail_auth.setVisibility(View.GONE);
			}
			
			// Each image call passes a remote URL together with a drawable resource, which is the
			// avatar for people and a loading image for the house.
			TravelApplication.dcm.setImageViewDrawable(memberImageView,result.icon, R.drawable.a_avatar);
			TravelApplication.dcm.setImageViewDrawable(commentImageView,result.newcommenticon, R.drawable.a_avatar);
			TravelApplication.dcm.setImageViewDrawable(recommendImageView,result.newfriendicon, R.drawable.a_avatar);
			TravelApplication.dcm.setImageViewDrawable(houseImageView,result.newhousepic, R.drawable.a_image_loding);
			String time=result.ctime;
			// A value in year-month-day form is reparsed and shown in the device locale's long
			// date style; on a parse failure, or when it is empty, the raw string is kept.
			if(!Common.isNullOrEmpty(time)){
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					time=DateFormat.getDateInstance(DateFormat.LONG).format(sdf.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			registTimeText.setText("会员注册于:\n"+time);
			acceptText.setText(result.acceptrate);
			replyText.setText(result.replyrate);
			// The section is enabled only when the count is non-empty and not "0": a count of "3"
			// shows "评论(3)" with the latest comment, while "0" shows "评论(0)", "暂无评论" and makes the
			// rows inert.
			if(!"0".equals(result.commentcount)&&!Common.isNullOrEmpty(result.commentcount)){
				commentText.setText(result.newcommentcontent);
				commentCountText.setText("评论("+result.commentcount+")");
				commentLayoutTittle.setClickable(true);
				commentLayoutBottom.setClickable(true);
				findViewById(R.id.iv_comment_triangle).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_comment_bg).setVisibility(View.VISIBLE);
			}else{
				commentCountText.setText("评论(0)");
				commentText.setText("暂无评论");
				commentLayoutTittle.setClickable(false);
				commentLayoutBottom.setClickable(false);
				findViewById(R.id.iv_comment_triangle).setVisibility(View.GONE);
				findViewById(R.id.ll_comment_bg).setVisibility(View.GONE);
			}
			if(!"0".equals(result.friendcount)&&!Common.isNullOrEmpty(result.friendcount)){
				recommendText.setText(result.newfriendcontent);
				recommendCountText.setText("推荐("+result.friendcount+")");
				recommendLayoutTittle.setClickable(true);
				recommendLayoutBottom.setClickable(true);
				findViewById(R.id.iv_recommend_triangle).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_recommend_bg).setVisibility(View.VISIBLE);
			}else{
				recommendCountText.setText("推荐(0)");
				recommendText.setText("暂无推荐");
				recommendLayoutTittle.setClickable(false);
				recommendLayoutBottom.setClickable(false);
				findViewById(R.id.iv_recommend_triangle).setVisibility(View.GONE);
				findViewById(R.id.ll_recommend_bg).setVisibility(View.GONE);
			}
			// Visibility of the house section depends on newhousearea, not housecount; the title
			// is wrapped in <b> and rendered with Html.fromHtml.
			if(!"0".equals(result.newhousearea)&&!Common.isNullOrEmpty(result.newhousearea)){
				houseCountText.setText("房源("+result.housecount+")");
				houseTittleText.setText(Html.fromHtml("<b>"+ result.newhousetitle + "</b>"));
				houseAddressText.setText(result.newhousearea);
				houseId=member.newhouseid;
				houseLayoutTittle.setClickable(true);
				houseLayoutBottom.setClickable(true);
				findViewById(R.id.iv_house_triangle).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_house_bg).setVisibility(View.VISIBLE);
			}else{
				houseCountText.setText("房源(0)");
				houseTittleText.setText("暂无房源");
				houseLayoutTittle.setClickable(false);
				houseLayoutBottom.setClickable(false);
				findViewById(R.id.iv_house_triangle).setVisibility(View.GONE);
				findViewById(R.id.ll_house_bg).setVisibility(View.GONE);
			}
			
		}
	}

	private final class MemberInfoListTask extends AsyncTask<Void, Void, Member> {
		private Exception mException;
		/**
		 * Set by onCancelled; doInBackground and onPostExecute check it so a cancelled load does
		 * no work and no UI update.
		 */
		private boolean isCancel;

		@Override
		protected Member doInBackground(Void... params) {
			Member member = null;
			if (isCancel) {
				return member;
			}
			
			HashMap<String, String> hashMap=new HashMap<String, String>();
			hashMap.put("uid", lessorId);
			try {
				// Sends uid=lessorId and parses the "userinfo" element of the XML reply into a
				// Member; any exception is kept in mException for the failure toast.
				member = HttpResult.getBeanByPullXml("ui.ashx", hashMap, "userinfo",
						Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				member = null;
			}
			return member;
		}
		@Override
		protected void onPreExecute() {
			// Cancelling the dialog hides it, marks the task cancelled and closes the activity.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
					MemberInfoActivity.this.finish();
				}
			});
		}
		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// Skips all UI work once cancelled or while the activity is finishing, so a closing
			// screen is never filled.
			if (!isCancel&&!isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// Result "0" means no such user: the server message is shown, or "没有该用户" when
					// it is empty, and the screen closes.
					if ("0".equals(result.result)) {
						if(Common.isNullOrEmpty(result.message)){
							Common.createCustomToast(mContext, "没有该用户");
						}else{
							Common.createCustomToast(mContext, result.message);
						}
						finish();
					} else if(!"-1".equals(result.result)){
						member = result;
						initData(result);
					}
					
				} else {
					// A null result shows a reason derived from mException and closes the screen.
					NotificationUtils.ToastReasonForFailure(mContext, mException);
					finish();
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Also interrupts a running doInBackground, and isCancel keeps onPostExecute from
			// touching the UI.
			cancel(true);
			isCancel = true;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records the page view under the name "详情-房东资料" for analytics.
		Analytics.showPageView("详情-房东资料");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rereads the extras and loads again, so a reused instance shows the new lessor.
		initData(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class LayoutOnClickListener implements View.OnClickListener{
		/**
		 * One Intent is reused for every click; setClass and putExtra overwrite their values, but
		 * extras from earlier clicks stay, so after a comment click commenttype is still present
		 * when HouseListActivity opens.
		 */
		Intent intent=new Intent();
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_21:
				// Opens AccountCheckActivity with no extras; initData disables this row, so it is
				// reached only if the row becomes clickable again.
				ActivityAnimaUtils.startActivity(new Intent(MemberInfoActivity.this,AccountCheckActivity.class),MemberInfoActivity.this );
				break;
			case R.id.group_31:
			case R.id.group_32:
				intent.setClass(MemberInfoActivity.this, CommentActivity.class);
				intent.putExtra("Id", MemberInfoActivity.this.lessorId);
				intent.putExtra("commenttype", 1);
				ActivityAnimaUtils.startActivity(intent, MemberInfoActivity.this);
				break;
			case R.id.group_41:
			case R.id.group_42:
				intent.setClass(MemberInfoActivity.this, CommentActivity.class);
				intent.putExtra("Id", MemberInfoActivity.this.lessorId);
				intent.putExtra("commenttype", 2);
				ActivityAnimaUtils.startActivity(intent, MemberInfoActivity.this);
				break;
			case R.id.group_51:
			case R.id.group_52:
				intent.setClass(MemberInfoActivity.this, HouseListActivity.class);
				intent.putExtra("Id", MemberInfoActivity.this.lessorId);
				intent.putExtra("type", 6);
				ActivityAnimaUtils.startActivity(intent, MemberInfoActivity.this);
				break;
			default:
				break;
			}
		}
		
	}
	
}
