/*
 * Shows the signed-in member's profile: name in the title bar, phone and mail verification,
 * registration date, rates, and comment, recommendation and house summaries. onCreate binds the
 * views, takes the user id from TravelApplication and starts MemberInfoListTask, which fetches a
 * Member off the UI thread behind a cancellable loading dialog. On success the task stores the
 * Member in the member field and hands it to initData, which fills the views. On failure the
 * activity shows a reason toast and closes. The tappable sections then open comment,
 * recommendation, house-list or account-check screens, passing the same user id.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.solvivo.util.entity.Member;
import com.solvivo.util.img.RemoteImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MyInfoActivity extends BaseActivity {
	private TextView registTimeText,acceptText,replyText,commentText,recommendText;
	private RemoteImageView memberImageView,commentImageView,recommendImageView,houseImageView;
	private TextView commentCountText,recommendCountText,houseCountText;
	private RelativeLayout commentLayoutTittle,recommendLayoutTittle,houseLayoutTittle,myCertiLayout;
	private LinearLayout commentLayoutBottom,recommendLayoutBottom,houseLayoutBottom;
	/**
	 * lessorId holds the current user's UID; it is sent as the uid request parameter and as the
	 * "Id" extra for every list screen opened from here.
	 */
	String lessorId = "",houseId = "";
	Context mContext;
	/**
	 * Stays null until MemberInfoListTask returns a non-null result, so the account-check click
	 * reads mailcheck from whatever was last loaded.
	 */
	Member member;
	TextView tv_mail_auth,tv_phone_auth;
	ImageView iv_phone_auth,iv_mail_auth;
	RelativeLayout rl_phone_auth,rl_mail_auth;//手机认证布局
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.member_info);
		mContext = this;
		initView();
		name = TravelApplication.member.firstname + TravelApplication.member.lastname;
		// Must be assigned before the task is executed, because doInBackground reads lessorId to
		// build its request.
		lessorId = TravelApplication.UID;
		setTitleBar(1,"返回",name,"false");
		findViewById(R.id.group_5).setVisibility(View.GONE);
		// myCertiLayout is also given a click listener in initView, and setOnClickListener itself
		// makes a view clickable.
		myCertiLayout.setClickable(true);
		findViewById(R.id.info_triangle).setVisibility(View.VISIBLE);
		new MemberInfoListTask().execute(null);
	}

	private void initView(){
		tv_mail_auth = (TextView) findViewById(R.id.tv_mail_auth);
		tv_phone_auth = (TextView) findViewById(R.id.tv_phone_auth);
		rl_mail_auth = (RelativeLayout) findViewById(R.id.rl_mail_auth);
		rl_phone_auth = (RelativeLayout) findViewById(R.id.rl_phone_auth);
		iv_phone_auth = (ImageView) findViewById(R.id.iv_phone_auth);
		iv_mail_auth = (ImageView) findViewById(R.id.iv_mail_auth);

		registTimeText = (TextView) findViewById(R.id.tv_registe_time);
		acceptText = (TextView) findViewById(R.id.tv_accept);
		replyText = (TextView) findViewById(R.id.tv_reply);

		commentText = (TextView) findViewById(R.id.comment_text);
		recommendText = (TextView) findViewById(R.id.recommend_text);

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
		
		// One listener instance serves every section and branches on the clicked view's id.
		LayoutOnClickListener onClickListener = new LayoutOnClickListener();
		commentLayoutTittle.setOnClickListener(onClickListener);
		commentLayoutBottom.setOnClickListener(onClickListener);
		recommendLayoutTittle.setOnClickListener(onClickListener);
		recommendLayoutBottom.setOnClickListener(onClickListener);
		houseLayoutTittle.setOnClickListener(onClickListener);
		houseLayoutBottom.setOnClickListener(onClickListener);
		myCertiLayout.setOnClickListener(onClickListener);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		case 1:// 返回
			finish();
			break;
		default:
			break;
		}
	}
	private class LayoutOnClickListener implements View.OnClickListener{
		/**
		 * The same Intent is reused across clicks; each branch overwrites the class and the extras
		 * with the same keys, so the values from an earlier click are replaced.
		 */
		Intent intent =new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.group_21:
				intent.setClass(MyInfoActivity.this, AccountCheckActivity.class);
				intent.putExtra("mailcheck", member.mailcheck);
				ActivityAnimaUtils.startActivity(intent,MyInfoActivity.this);
				
				break;
			case R.id.group_31:
			case R.id.group_32:
				intent.setClass(MyInfoActivity.this, CommentActivity.class);
				intent.putExtra("Id", lessorId);
				// commenttype 1 opens the comment list and 2, below, the recommendation list, both
				// in CommentActivity for the same user id.
				intent.putExtra("commenttype", 1);
				ActivityAnimaUtils.startActivity(intent,MyInfoActivity.this);
						break;
			case R.id.group_41:
			case R.id.group_42:
				intent.setClass(MyInfoActivity.this, CommentActivity.class);
				intent.putExtra("Id", lessorId);
				intent.putExtra("commenttype", 2);
				ActivityAnimaUtils.startActivity(intent,MyInfoActivity.this);
						break;
			case R.id.group_51: 
			case R.id.group_52:
				intent.setClass(MyInfoActivity.this, HouseListActivity.class);
				intent.putExtra("Id",lessorId);
				// The house list is opened with type 6 and the user id.
				intent.putExtra("type", 6);
				ActivityAnimaUtils.startActivity(intent,MyInfoActivity.this);
			default:
				break;
			}
		}
	}

	private final class MemberInfoListTask extends AsyncTask<Void, Void, Member>{
		private boolean isCancel;
		private Exception mException;

		@Override
		protected Member doInBackground(Void... params) {
			// If the loading dialog was cancelled before the work starts, no request is made and
			// null is returned.
			if (isCancel) {
				return null;
			}
			Member result = null;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("uid", lessorId);	
			try {
				// Sends uid to ui.ashx and maps the "userinfo" element of the XML reply to a
				// Member; any exception leaves result null and is kept for the failure toast.
				result = HttpResult.getBeanByPullXml("ui.ashx", param, "userinfo",Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog marks the task cancelled through onCancelled and closes the
			// activity, so a late result is ignored.
			Common.showLoading(mContext,"数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							MemberInfoListTask.this.onCancelled();
							finish();
						}
					});
		}

		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			// Skips all UI work once the task is cancelled or the activity is closing, which keeps
			// a late result from touching views that are going away.
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (null != result) {
					// member must be set before initData, which checks the field rather than its
					// argument.
					member=result;
					initData(result);
				}else {
					NotificationUtils.ToastReasonForFailure(mContext, mException);
					finish();
				}
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) asks AsyncTask to interrupt the background thread; isCancel is the flag
			// that the task's own code checks in doInBackground and onPostExecute.
			cancel(true);
			isCancel = true;
		}
	}

	private void initData(final Member result) {
		if (member==null) {
			Common.createCustomToast(mContext, "网络连接出错，请稍后重试！");
			finish();
		}else {
			// 处理手机认证
			if ("1".equals(result.telephonecheck)) {
				tv_phone_auth.setText("手机号码已认证");
				iv_phone_auth.setVisibility(View.VISIBLE);
			}else {
				tv_phone_auth.setText("手机号码未认证");
				iv_phone_auth.setVisibility(View.GONE);
			}
			//处理邮箱认证
			if ("1".equals(result.mailcheck)) {
				tv_mail_auth.setText("账户邮箱已认证");
				iv_mail_auth.setVisibility(View.VISIBLE);
			}else {
				tv_mail_auth.setText("账户邮箱未认证");
				iv_mail_auth.setVisibility(View.GONE);
			}
			// While TravelApplication.isCheckPhone is set, images, registration date, rates and
			// counts are all left untouched; onResume clears that flag.
			if (!TravelApplication.isCheckPhone) {
				// Each image falls back to the given drawable, either the default avatar or the
				// loading image.
				TravelApplication.dcm.setImageViewDrawable(memberImageView, result.icon, R.drawable.a_avatar);
				TravelApplication.dcm.setImageViewDrawable(commentImageView, result.newcommenticon, R.drawable.a_avatar);
				TravelApplication.dcm.setImageViewDrawable(recommendImageView, result.newfriendicon, R.drawable.a_avatar);
				TravelApplication.dcm.setImageViewDrawable(houseImageView, result.newhousepic, R.drawable.a_image_loding);

				String time = result.ctime;
				// The server date in yyyy-MM-dd form is reformatted as the device locale's long
				// date; if parsing fails, the raw string is shown unchanged.
				if (!Common.isNullOrEmpty(time)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						time = DateFormat.getDateInstance(DateFormat.LONG).format(sdf.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				registTimeText.setText("会员注册于:\n" + time);
				acceptText.setText(result.acceptrate);
				replyText.setText(result.replyrate);
				houseCountText.setText("房源("+result.housecount+")");

				// A count of "0" or an empty count shows 0 with a placeholder, makes both parts of
				// the section unclickable and hides its triangle and background. Otherwise the
				// newest content and the total are shown.
				if("0".equals(result.commentcount) || Common.isNullOrEmpty(result.commentcount)){
					commentCountText.setText("评论(0)");
					commentText.setText("暂无评论");
					commentLayoutTittle.setClickable(false);
					commentLayoutBottom.setClickable(false);
					findViewById(R.id.iv_comment_triangle).setVisibility(View.GONE);
					findViewById(R.id.ll_comment_bg).setVisibility(View.GONE);
				}else {
					commentText.setText(result.newcommentcontent);
					commentCountText.setText("评论("+result.commentcount+")");
				}
				
				// Same handling as comments, applied to the friend recommendation count.
				if("0".equals(result.friendcount)|| Common.isNullOrEmpty(result.friendcount)){
					recommendCountText.setText("推荐(0)");
					recommendText.setText("暂无推荐");
					recommendLayoutTittle.setClickable(false);
					recommendLayoutBottom.setClickable(false);
					findViewById(R.id.iv_recommend_triangle).setVisibility(View.GONE);
					findViewById(R.id.ll_recommend_bg).setVisibility(View.GONE);
				}else {
					recommendText.setText(result.newfriendcontent);
					recommendCountText.setText("推荐("+result.friendcount+")");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is set, the phone row is shown as verified without reloading, and the flag
		// is then cleared so the next resume does not repeat this.
		if (TravelApplication.isCheckPhone) {
			tv_phone_auth.setText("手机号码已认证");
			iv_phone_auth.setVisibility(View.VISIBLE);
			TravelApplication.isCheckPhone = false;
			}
		// The analytics call here pairs with MobclickAgent.onPause in onPause, so page time is
		// recorded between the two calls.
		MobclickAgent.onResume(this);// 友盟
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟
	}
}
