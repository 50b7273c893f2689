/*
 * Shows a user profile in one of two layouts, chosen by the "from" extra: the signed-in user's own
 * profile, or another member's read-only profile. Each mode loads its data in a background task
 * keyed by lessorId, then fills its views through myinitData or initData. In own-profile mode the
 * avatar can be replaced: a popup starts a camera capture or an album pick, onActivityResult
 * chains the capture to a crop step, and uploadIcon hands the resolved file path to UploadTask.
 * UploadTask posts the file and stores the returned icon in the cached Member. The shared fields
 * mUri and imagePath carry the chosen image between these steps, and each instance binds only its
 * own mode's views.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.MyInfo;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.AlbumAndComera;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.FileManager;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.CircularImage;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * 个人资料
 * @describe 个人信息页面，显示个人信息
 *
 */
public class MyInfoActivity extends BaseActivity{
	
	/**
	 * Value of the "from" extra that selects the own-profile layout; every mode branch compares
	 * from against it.
	 */
	public static final String FROM_ACCOUNT = "account";
	/**
	 * Views for the other-member layout, bound only by initView.
	 */
	private TextView tv_accept, tv_reply, tv_comment, tv_recommend, tv_comment_more, tv_recommend_more,
	tv_comment_tittle, tv_recommend_tittle,tv_house_phone,
	tv_house_tittle,tv_house_name,tv_house_address,tv_house_more;
	
	// 个人信息
	private TextView tv_registe_name, tv_registe_time;
	// 实名认证
	private TextView tv_identity_auth;
	// 手机认证
	private TextView tv_phone_auth;
	// 邮箱认证
	private TextView tv_mail_auth;

	// 评论者头像
	private CircularImage iv_comment_icon;
	// 推荐者头像
	private CircularImage iv_recommend_icon;
	// 房源头像
	private ImageView iv_house_icon;
	// 个人头像
	private CircularImage iv_member_icon;
	
	// 邮箱认证，手机认证，实名认证控件
	private ImageView iv_phone_auth, iv_mail_auth, iv_identity_verify;
	// 手机认证，邮箱认证布局文件
	private RelativeLayout rl_phone_auth, rl_mail_auth;
	// 立即认证文字
	private TextView tv_identity_verify;
	// 显示头像相关控件
	private CircularImage iv_mymember_icon;
	/**
	 * Own-profile views, bound only by myinitView.
	 */
	private TextView tv_myregiste_name, tv_myphone_new, tv_mymail_new, tv_myreply_new, tv_myreceive_new,
	tv_myid_new, tv_myidrz_new,tv_mycredit_new,tv_mycheck_new;
	LinearLayout ll_shop;
	LinearLayout ll_shop_view;
	private ImageView iv_myhonour_phone, iv_myhonour_verify, iv_myhonour_credit;
	TextView tv_shop_num;
	private LinearLayout ll_comment,ll_recommend,ll_house,ll_comment_first,ll_recommend_first,ll_house_first;
	private RelativeLayout  rl_house_phone;
	/**
	 * User id sent as uid by both load tasks and passed as "Id" to the screens opened from here;
	 * set in onCreate and re-read in onResume.
	 */
	private String lessorId = "";
	/**
	 * Signed-in user taken from the app at creation; UploadTask writes the new icon into it and
	 * saves it.
	 */
	Member member;
	/**
	 * Local path of the image to upload, written by uploadIcon and read later by UploadTask on its
	 * worker thread.
	 */
	private String imagePath;
	private String from;
	/**
	 * File URI that the camera or crop writes into; set by the popup choices and read by both crop
	 * intents, and by uploadIcon when a result carries no data.
	 */
	private Uri mUri;
	/**
	 * Current own-profile load, kept so that a reload can cancel it before starting another.
	 */
	MyInfoListTask myInfoListTask;
	private ImageView honour12, honour13, honour14, honour_phone, honour_verify;
	/**
	 * True when the last own-profile load had a credit level above zero; decides which credit
	 * screen the credit button opens.
	 */
	private boolean iscredit;
	/**
	 * Stays true until myinitData first runs, so onResume skips a reload that would duplicate the
	 * one started in onCreate.
	 */
	private boolean isFirstIn = true;
	/**
	 * Credit level string from the last own-profile load, forwarded to the bind screen; keeps its
	 * old value when a later load returns it empty.
	 */
	private String zmlevelmedal;
	/**
	 * Chooses the layout, header and view binding from the "from" extra, resolves lessorId and
	 * starts that mode's load task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		from=intent.getStringExtra("from");
		member = mApp.getUserInfo();
		// In own-profile mode the id is the signed-in user's result field.
		if (FROM_ACCOUNT.equals(from)) {
			setView(R.layout.my_member_info,LAYOUT_TYPE_HEADER_PROGRESS);
			setHeaderBar("我的资料");
			myinitView();
			//房东
			lessorId = member.result;
			myInfoListTask = new MyInfoListTask();
			myInfoListTask.execute();
		}else {
			setView(R.layout.member_info,LAYOUT_TYPE_HEADER_PROGRESS);
			setHeaderBar("个人资料");
			initView();
			lessorId = intent.getStringExtra("Id");
			// Without an "Id" extra the id comes from "agentName" with its first two characters
			// dropped, e.g. "ab1024" gives "1024".
			if (lessorId==null) {
				String agentName = intent.getStringExtra("agentName").substring(2);
				lessorId = agentName;
			}
			// The phone and mail rows are made not clickable, so another member's profile can't
			// start verification from them.
			rl_mail_auth.setClickable(false);
			rl_phone_auth.setClickable(false);
			new MemberInfoListTask().execute();
		}
		
	}

	/**
	 * Binds the own-profile views and registers this activity as the click handler for the
	 * identity, credit, contact and avatar controls; onClick routes them by id.
	 */
	private void myinitView(){
		iv_mymember_icon=(CircularImage)findViewById(R.id.iv_mymember_icon);
		tv_myregiste_name=(TextView)findViewById(R.id.tv_myregiste_name);
		iv_myhonour_phone=(ImageView)findViewById(R.id.iv_myhonour_phone);
		iv_myhonour_verify=(ImageView)findViewById(R.id.iv_myhonour_verify);
		iv_myhonour_credit=(ImageView)findViewById(R.id.iv_myhonour_credit);
		tv_myphone_new=(TextView)findViewById(R.id.tv_myphone_new);
		tv_mymail_new=(TextView)findViewById(R.id.tv_mymail_new);
		tv_myreply_new=(TextView)findViewById(R.id.tv_myreply_new);
		tv_myreceive_new=(TextView)findViewById(R.id.tv_myreceive_new);
		tv_myid_new=(TextView)findViewById(R.id.tv_myid_new);
		tv_myidrz_new=(TextView)findViewById(R.id.tv_myidrz_new);
		tv_mycredit_new=(TextView)findViewById(R.id.tv_mycredit_new);
		tv_mycheck_new=(TextView)findViewById(R.id.tv_mycheck_new);
		
		tv_myid_new.setOnClickListener(this);
		tv_mycredit_new.setOnClickListener(this);
		tv_mycheck_new.setOnClickListener(this);
		iv_mymember_icon.setOnClickListener(this);
	}
	/**
	 * Binds the other-member views and routes the comment, recommend, house, phone, mail and
	 * identity controls to onClick.
	 */
	private void initView() {
		tv_registe_name=(TextView)findViewById(R.id.tv_registe_name);
		tv_registe_time=(TextView)findViewById(R.id.tv_registe_time);
		tv_accept=(TextView)findViewById(R.id.tv_accept);
		tv_reply=(TextView)findViewById(R.id.tv_reply);
		tv_house_phone=(TextView)findViewById(R.id.tv_house_phone);
		tv_comment=(TextView)findViewById(R.id.tv_comment);
		tv_recommend=(TextView)findViewById(R.id.tv_recommend);
		tv_comment_more=(TextView)findViewById(R.id.tv_comment_more);
		tv_recommend_more=(TextView)findViewById(R.id.tv_recommend_more);
		tv_comment_tittle=(TextView)findViewById(R.id.tv_comment_tittle);
		tv_recommend_tittle=(TextView)findViewById(R.id.tv_recommend_tittle);
		tv_house_tittle=(TextView)findViewById(R.id.tv_house_tittle);
		tv_house_name=(TextView)findViewById(R.id.tv_house_name);
		tv_house_address=(TextView)findViewById(R.id.tv_house_address);
		tv_house_more=(TextView)findViewById(R.id.tv_house_more);
		
		
		iv_member_icon=(CircularImage)findViewById(R.id.iv_member_icon);
		iv_comment_icon=(CircularImage)findViewById(R.id.iv_comment_icon);
		iv_recommend_icon=(CircularImage)findViewById(R.id.iv_recommend_icon);
		iv_house_icon=(ImageView)findViewById(R.id.iv_house_icon);
		
		ll_comment=(LinearLayout)findViewById(R.id.ll_comment);
		ll_comment_first=(LinearLayout)findViewById(R.id.ll_comment_first);
		ll_recommend=(LinearLayout)findViewById(R.id.ll_recommend);
		ll_recommend_first=(LinearLayout)findViewById(R.id.ll_recommend_first);
		ll_house=(LinearLayout)findViewById(R.id.ll_house);
		ll_house_first=(LinearLayout)findViewById(R.id.ll_house_first);
		
		rl_house_phone=(RelativeLayout)findViewById(R.id.rl_house_phone);
		
		rl_phone_auth = (RelativeLayout) findViewById(R.id.rl_phone_auth);
		rl_mail_auth = (RelativeLayout) findViewById(R.id.rl_mail_auth);
		iv_phone_auth = (ImageView) findViewById(R.id.iv_phone_auth);
		iv_mail_auth = (ImageView) findViewById(R.id.iv_mail_auth);
		iv_identity_verify = (ImageView) findViewById(R.id.iv_identity_verify);
		tv_identity_verify = (TextView) findViewById(R.id.tv_identity_verify);
		tv_identity_auth = (TextView) findViewById(R.id.tv_identity_auth);
		tv_phone_auth = (TextView) findViewById(R.id.tv_phone_auth);
		tv_mail_auth = (TextView) findViewById(R.id.tv_mail_auth);
		
		honour12= (ImageView) findViewById(R.id.honour12);
		honour13= (ImageView) findViewById(R.id.honour13);
		honour14= (ImageView) findViewById(R.id.honour14);
		honour_phone= (ImageView) findViewById(R.id.honour_phone);
		honour_verify= (ImageView) findViewById(R.id.honour_verify);
		
		ll_comment.setOnClickListener(this);
		ll_recommend.setOnClickListener(this);
		ll_house.setOnClickListener(this);
		rl_phone_auth.setOnClickListener(this);
		rl_mail_auth.setOnClickListener(this);
		tv_identity_verify.setOnClickListener(this);
	}
	/**
	 * Reloads the own-profile data each time the screen comes back after a first successful load,
	 * e.g. after returning from a verification or credit screen, re-reading the user id from the
	 * app.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (FROM_ACCOUNT.equals(from)&&!isFirstIn) {
			lessorId = mApp.getUserInfo().result;
			// A PENDING task has not started yet, so it is cancelled before being replaced.
			if (myInfoListTask!=null&&myInfoListTask.getStatus()==AsyncTask.Status.PENDING) {
				myInfoListTask.cancel(true);
			}
			myInfoListTask = new MyInfoListTask();
			myInfoListTask.execute();
		}
	}
	/**
	 * Dispatches clicks by view id for both layouts; after the switch the view is also passed to
	 * the base class's onClick.
	 */
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.ll_comment:
			//评论
			if (FROM_ACCOUNT.equals(from)) {
				intent.setClass(mContext, MyEvalutionActivity.class);
				//进入评论页面不是为了点评。只是单纯的查看
				intent.putExtra("Id", lessorId);
				intent.putExtra("current", 1);
				intent.putExtra("commenttype", 1);
			}else {
				intent.setClass(mContext, CommentActivity.class);
				intent.putExtra("Id", lessorId);
				intent.putExtra("commenttype", 1);
			}
			startActivityForAnima(intent);
			
			break;
		case R.id.rl_phone_auth:
			//手机认证
			intent.setClass(mContext, PhoneCheckActivity.class);
			// Request code 100 is handled in onActivityResult by marking the phone icon as
			// checked.
			startActivityForResultAndAnima(intent, 100);
			
			break;

		case R.id.rl_mail_auth:
			//邮箱认证
			if(MyInfoActivity.FROM_ACCOUNT.equals(from)&&!"1".equals(mApp.getUserInfo().mailcheck)){
				Common.createCustomToast(mContext, "请登录网站www.lodging.example进行验证");
			}
			
			break;
		case R.id.tv_identity_verify:
			//实名认证
			Intent intent1=new Intent(mContext,VerifyCodeIdActivity.class);
			// Request 105 marks identity as verified in whichever layout is showing.
			startActivityForResultAndAnima(intent1, 105);

			break;
		case R.id.ll_recommend:
			//推荐
			intent.setClass(mContext, CommentActivity.class);
			intent.putExtra("Id", lessorId);
			// Recommendations use the same comment list with comment type 2.
			intent.putExtra("commenttype", 2);
			startActivityForAnima(intent);
			
			break;
		case R.id.ll_house:
			//房源
			intent.setClass(mContext, HouseListActivity.class);
			//请保留这个设置
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Id", lessorId);
			// The house list is opened for lessorId with type "6" and from "recommend".
			intent.putExtra("type", "6");
			intent.putExtra("from", "recommend");
			startActivityForAnima(intent);
			break;
		case R.id.iv_mymember_icon:
			showPopupWindow(v);
			break;
		case R.id.tv_myid_new:
			Intent verifyIntent=new Intent(mContext,VerifyCodeIdActivity.class);
			// This uses request code 100, which onActivityResult acts on only for the other-member
			// layout, so the own-profile identity views are refreshed by the reload in onResume.
			startActivityForResult(verifyIntent, 100);
			break;
		case R.id.tv_mycredit_new:
			// Users who have a credit level see the bind screen with that level; others go to the
			// credit screen with their user id.
			if (iscredit) {
				startActivity(new Intent(mContext, ZhimaCreditbindActivity.class).putExtra("zmlevelmedal", zmlevelmedal));
			} else {
				startActivity(new Intent(mContext, ZhimaCreditActivity.class).putExtra("Userid", lessorId));
			}
			break;
		case R.id.tv_mycheck_new:
			startActivity(new Intent(mContext,LinkmanListActivity.class));
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	// 获取剪切图片的Intent
	private Intent getCropIntent() {
		// Builds the crop step for a captured photo: a 225 by 225 square at 1:1 aspect, scaled,
		// with return-data false so the result goes to a file rather than coming back as a bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// 三星设备不传output
		if (!Build.BRAND.equalsIgnoreCase("samsung")) {
			// On other brands the crop writes into mUri, the same file the camera used, so the
			// upload reads the cropped image from there.
			intent.putExtra("output", mUri);
		}

		return intent;
	}
	// 获取本地相册剪切图片的Intent
	private Intent getAlbumCropIntent() {
		// Builds an album pick that asks for the same 225 by 225 square crop, always writing the
		// result into mUri.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", mUri);

		return intent;
	}
	// 上传本机相册的头像
	private void uploadIcon(Uri uri) {
		// A null uri means the crop wrote straight into mUri, as on the capture path; otherwise
		// the returned content URI is resolved to a file path.
		if (uri == null) {
			imagePath =AlbumAndComera.getFilePath(mContext, mUri);
		} else {
			imagePath = AlbumAndComera.getFilePath(mContext, uri);
		}
		File f = null;
		try {
			f = new File(imagePath);
			FileManager.getFileSizes(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a path that isImage accepts is uploaded; otherwise the path itself is shown as a
		// toast.
		if (AlbumAndComera.isImage(imagePath)) {
			new UploadTask().execute();
		} else {
			Common.createCustomToast(mContext, imagePath);
		}
	}
	/**
	 * Shows a bottom popup with three choices: camera, album and cancel. Each of the first two
	 * gets a temp file and stores its URI in mUri before launching, so the later steps find the
	 * image there.
	 */
	protected void showPopupWindow(View v) {
		View view = getLayoutInflater().inflate(R.layout.account_home_popup, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// An empty drawable background together with setFocusable lets a tap outside the popup or
		// the back key dismiss it.
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(bitmapDrawable);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		tv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null from getTempPath is treated as no usable storage, and the popup stays
				// open.
				File mFile = AlbumAndComera.getTempPath();
				if (mFile == null) {
					Common.createCustomToast(mContext, "sd卡不可用");
				} else {
					mUri = Uri.fromFile(mFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
					// Request 101 is chained to the crop step in onActivityResult.
					startActivityForResult(intent, 101);
					popupWindow.dismiss();
				}
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//先取临时文件，如果为空，提示用户sd卡不可用
				File mFile = AlbumAndComera.getTempPath();
				if (mFile == null) {
					Common.createCustomToast(mContext, "sd卡不可用");
				}else {
					mUri = Uri.fromFile(mFile);
					Intent intent = getAlbumCropIntent();
					// Request 102 returns the picked and cropped image, which goes straight to
					// uploadIcon.
					startActivityForResult(intent, 102);
					popupWindow.dismiss();
				}
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Retries the load for the current mode when the user taps the error view; the own-profile
	 * task is cancelled first, whatever its status.
	 */
	@Override
	protected void onClickLoadError() {
		if (FROM_ACCOUNT.equals(from)) {
			if (myInfoListTask!=null) {
				myInfoListTask.cancel(true);
			}
			myInfoListTask = new MyInfoListTask();
			myInfoListTask.execute();
		}else {
			new MemberInfoListTask().execute();
		}
		super.onClickLoadError();
	}
	/**
	 * Handles the verification results (100, 105) and the avatar chain: capture 101 leads to crop
	 * 103, and album 102 and crop 103 both end in uploadIcon. Results other than RESULT_OK are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// Only the other-member layout has the phone icon, so the own-profile layout is left
			// as it is.
			if (!FROM_ACCOUNT.equals(from)) {
				iv_phone_auth.setImageResource(R.drawable.info_phone_checked);
			}
		}else if (requestCode == 105 && resultCode == RESULT_OK) {
			if (FROM_ACCOUNT.equals(from)) {
				tv_myid_new.setVisibility(View.GONE);
				tv_myidrz_new.setVisibility(View.VISIBLE);
				tv_myidrz_new.setText("已认证");
			}else {
				tv_identity_verify.setVisibility(View.GONE);
				iv_identity_verify.setVisibility(View.VISIBLE);
				iv_identity_verify.setImageResource(R.drawable.info_identity_checked);
			}
		}
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// 启动图片裁剪,用intent调用裁剪压缩图片
			Intent intentCrop = getCropIntent();
			startActivityForResult(intentCrop, 103);
		} else if (requestCode == 102 && resultCode == RESULT_OK) {
			// 上传本机相册的头像
			uploadIcon(data.getData());
		} else if (requestCode == 103 && resultCode == RESULT_OK) {
			// 上传拍照图片的头像
			uploadIcon(data == null ? null : data.getData());
		}
	}





	/**
	 * Fills the own-profile layout from a MyInfo; each text is set only when its value is
	 * non-empty, so an empty value leaves the text already shown. A papercheck of "1" swaps the
	 * verify button for a verified label and shows the verified badge.
	 */
	private void myinitData(MyInfo result){
		if (!Common.isNullOrEmpty(result.telephone)) {
			tv_myphone_new.setText(result.telephone);
		}
		if (!Common.isNullOrEmpty(result.mail)) {
			tv_mymail_new.setText(result.mail);
		}
		if (!Common.isNullOrEmpty(result.replyrate)) {
			tv_myreply_new.setText(result.replyrate);
		}
		if (!Common.isNullOrEmpty(result.acceptrate)) {
			tv_myreceive_new.setText(result.acceptrate);
		}
		if(!Common.isNullOrEmpty(result.papercheck)&&"1".equals(result.papercheck)){
			tv_myidrz_new.setVisibility(View.VISIBLE);
			tv_myid_new.setVisibility(View.GONE);
			tv_myidrz_new.setText("已认证");
			iv_myhonour_verify.setVisibility(View.VISIBLE);
		}else{
			tv_myidrz_new.setVisibility(View.GONE);
			tv_myid_new.setVisibility(View.VISIBLE);
		}
		LoaderImageExpandUtil.displayImage(result.icon, iv_mymember_icon, R.drawable.a_avatar);
		if (!Common.isNullOrEmpty(result.username)) {
			tv_myregiste_name.setText(result.username);
		}
		// Badges are only made visible here, never hidden again by a later load.
		if (!Common.isNullOrEmpty(result.mobiletalentmedal) && "1".equals(result.mobiletalentmedal)) {// 达人勋章
			iv_myhonour_phone.setVisibility(View.VISIBLE);
		}

		// A level such as "3" sets iscredit and shows the credit badge; "0" or empty clears it and
		// hides the badge.
		if (!Common.isNullOrEmpty(result.zmlevelmedal) && Integer.parseInt(result.zmlevelmedal) > 0) {// 芝麻信用
			iscredit = true;
			iv_myhonour_credit.setVisibility(View.VISIBLE);
		} else {
			iscredit = false;
			iv_myhonour_credit.setVisibility(View.GONE);
		}
		if (!Common.isNullOrEmpty(result.zmlevelmedal)) {
			zmlevelmedal = result.zmlevelmedal;
		}


		// Marks the first load as done, so onResume reloads on later returns.
		isFirstIn = false;
	}

	/**
	 * Fills the other-member layout from a Member; each verification flag counts only when it
	 * equals "1".
	 */
	private void initData(Member result){
		if (!Common.isNullOrEmpty(result.telephonecheck)&&"1".equals(result.telephonecheck)) {
			tv_phone_auth.setText("手机号已认证");
			iv_phone_auth.setImageResource(R.drawable.info_phone_checked);
		} else {
			tv_phone_auth.setText("手机号未认证");
			iv_phone_auth.setImageResource(R.drawable.info_phone_unchecke);
		}
		if (!Common.isNullOrEmpty(result.mailcheck)&&"1".equals(result.mailcheck)) {
			tv_mail_auth.setText("邮箱已认证");
			iv_mail_auth.setImageResource(R.drawable.info_mail_checked);
		} else {
			tv_mail_auth.setText("邮箱未认证");
			iv_mail_auth.setImageResource(R.drawable.info_mail_unchecke);
		}
		if (!Common.isNullOrEmpty(result.papercheck)&&"1".equals(result.papercheck)) {
			tv_identity_auth.setText("身份已认证");
			tv_identity_verify.setVisibility(View.GONE);
			iv_identity_verify.setImageResource(R.drawable.info_identity_checked);
		} else {
			if (FROM_ACCOUNT.equals(from)) {
				tv_identity_auth.setText("身份未认证");
				iv_identity_verify.setVisibility(View.GONE);
			}else {
				tv_identity_auth.setText("身份未认证");
				tv_identity_verify.setVisibility(View.GONE);
				iv_identity_verify.setImageResource(R.drawable.info_identity_unchecke);
			}
		}
		// An empty icon is passed as "" with the default avatar resource.
		String _Url="";
		if (!Common.isNullOrEmpty(result.icon)) {
			_Url = result.icon;
		}
		LoaderImageExpandUtil.displayImage(_Url, iv_member_icon,R.drawable.a_avatar);
		
		if(!Common.isNullOrEmpty(result.ctime)){
			// ctime is parsed with the string Date constructor; getYear counts from 1900 and
			// getMonth from 0, hence the two offsets, so month index 0 shows as 1. The name,
			// registration month and accept and reply rates are shown only when ctime is present.
			Date date = new Date(result.ctime);
			int _Year = date.getYear()+1900;
			int _Month = date.getMonth()+1;
			tv_registe_name.setText(result.firstname+result.lastname);
			tv_registe_time.setText("注册于"+_Year+"年"+_Month+"月");
			tv_accept.setText(result.acceptrate);
			tv_reply.setText(result.replyrate);
		}
		
		// The phone row is hidden when there is no callnum.
		if(Common.isNullOrEmpty(result.callnum)){
			rl_house_phone.setVisibility(View.GONE);
		}else{
			rl_house_phone.setVisibility(View.VISIBLE);
			tv_house_phone.setText(result.callnum);
		}
		
		// mxfdmedal defaults to "0", so the length test always passes. Each year badge shows when
		// its year appears anywhere in the string, e.g. "2012,2014" shows the 2012 and 2014
		// badges.
		String mxfdmedal = "0";
		if (!Common.isNullOrEmpty(result.mxfdmedal)) {
			mxfdmedal = result.mxfdmedal;
		}
		if (mxfdmedal.length() > 0) {
			boolean has2012=mxfdmedal.contains("2012");
			boolean has2013=mxfdmedal.contains("2013");
			boolean has2014=mxfdmedal.contains("2014");
			if (has2012) {
				honour12.setVisibility(View.VISIBLE);
			}
			if (has2013) {
				honour13.setVisibility(View.VISIBLE);
			}
			if (has2014) {
				honour14.setVisibility(View.VISIBLE);
			}
		}
		if(!Common.isNullOrEmpty(result.mobiletalentmedal)&&"1".equals(result.mobiletalentmedal)){
			honour_phone.setVisibility(View.VISIBLE);
		}
		if (!Common.isNullOrEmpty(result.papercheck)&&"1".equals(result.papercheck)) {
			honour_verify.setVisibility(View.VISIBLE);
		}
		
		// An empty or "0" commentcount shows a zero title and "none" text, hides the latest
		// comment and makes the section not clickable.
		if((!Common.isNullOrEmpty(result.commentcount)&&"0".equals(result.commentcount))||Common.isNullOrEmpty(result.commentcount)){
			tv_comment_tittle.setText("评论(0)");
			tv_comment_more.setText("暂无评论");
			ll_comment.setClickable(false);
			ll_comment_first.setVisibility(View.GONE);
		}else{
			LoaderImageExpandUtil.displayImage(result.newcommenticon, iv_comment_icon,R.drawable.a_avatar);
			tv_comment.setText(result.newcommentcontent);
			tv_comment_tittle.setText("评论("+result.commentcount+")");
		}
		
		if((!Common.isNullOrEmpty(result.friendcount)&&"0".equals(result.friendcount))||Common.isNullOrEmpty(result.friendcount)){
			tv_recommend_tittle.setText("推荐(0)");
			tv_recommend_more.setText("暂无推荐");
			ll_recommend.setClickable(false);
			ll_recommend_first.setVisibility(View.GONE);
		}else{
			LoaderImageExpandUtil.displayImage(result.newfriendicon, iv_recommend_icon,R.drawable.a_avatar);
			tv_recommend.setText(result.newfriendcontent);
			tv_recommend_tittle.setText("推荐("+result.friendcount+")");
		}
		
		// This section's empty test reads newhousearea, while the count in the title comes from
		// housecount. The house image is requested at 124 by 93 through getImgPathC.
		if((!Common.isNullOrEmpty(result.newhousearea)&&"0".equals(result.newhousearea))||Common.isNullOrEmpty(result.newhousearea)){
			tv_house_tittle.setText("房源(0)");
			tv_house_more.setText("暂无房源");
			ll_house.setClickable(false);
			ll_house_first.setVisibility(View.GONE);
		}else{
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(result.newhousepic, 124, 93),iv_house_icon);
			tv_house_tittle.setText("房源("+result.housecount+")");
			tv_house_name.setText(result.newhousetitle);
			tv_house_address.setText(result.newhousearea);
		}
		
	}

	/**
	 * Loads the own profile: posts messagename "uinew" with uid lessorId and parses the XML into
	 * MyInfo. Any exception yields null, which shows the load error view and a toast.
	 */
	private final class MyInfoListTask extends AsyncTask<Void, Void, MyInfo>{
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected MyInfo doInBackground(Void... params) {
			MyInfo bean = null;
			try {
				HashMap<String, String> hp = new HashMap<String, String>();
				hp.put("messagename", "uinew");
				hp.put("uid", lessorId);
				bean = HttpApi.getBeanByPullXml(hp, MyInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(MyInfo result) {
			super.onPostExecute(result);
			// A cancelled task skips all view updates, so a replaced task doesn't overwrite the
			// views.
			if(!isCancelled()){
				Common.cancelLoading();
				if(result != null){
					onLoadSuccess();
					myinitData(result);
				}else {
					onLoadError();
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		}

	}
	/**
	 * Loads another member's profile with messagename "ui" and type "2"; unlike the own-profile
	 * task it updates the views without checking for cancellation.
	 */
	private final class MemberInfoListTask extends AsyncTask<Void, Void, Member>{
		
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}
		
		@Override
		protected Member doInBackground(Void... params) {
			Member bean = null;
			try {
				HashMap<String, String> hp = new HashMap<String, String>();
				hp.put("uid", lessorId);
				hp.put("type", "2");
				hp.put("messagename", "ui");
				bean = HttpApi.getBeanByPullXml(hp, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(Member result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if(result != null){
				onLoadSuccess();
				initData(result);
			}else {
				onLoadError();
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	}
	/**
	 * Uploads the avatar file at imagePath for the signed-in user. On result "1" it stores the
	 * returned icon in member, saves member under "user_info" and shows the icon.
	 */
	private final class UploadTask extends AsyncTask<String, Void, Prompt> {
		private boolean isCancel; 
		@Override
		protected void onPreExecute() {
			// Cancelling the progress dialog marks the task as cancelled and closes the whole
			// activity.
			Common.showLoading(mContext, "正在上传,请稍候", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					UploadTask.this.onCancelled();
					finish();
				}
			});
		}
		@Override
		protected Prompt doInBackground(String... params) {
			Prompt bean = null;
			// The flag is read only here, so a cancel after the request has started doesn't stop
			// it.
			if (isCancel) {
				return null;
			}
			try {
				String url = "";
				String messageName = "UpdateUserIcon";
				HashMap<String, String> mapGet = new HashMap<String, String>();
				mapGet.put("uid", mApp.getUserInfo().result);
				mapGet.put("messagename", messageName);
				NetManager netManager = new NetManager();
				// uid and messagename go in the query string built by NetManager and prefixed with
				// URL_HEAD, while the file goes in the POST body under "photo".
				url = netManager.buildUrl(mapGet);
				url = NetConstant.URL_HEAD + url;
				UtilLog.e("url", url);
				HashMap<String, Object> mapPost = new HashMap<String, Object>();
				mapPost.put("photo", new File(imagePath));
				String xml = NetManager.uploadPostFile(url, mapPost);
				if (xml != null) {
					// Anything before the first "<?" is dropped so that parsing starts at the XML
					// declaration; a response without it is parsed as it is.
					int startIndex = xml.indexOf("<?");
					if (startIndex > -1) {
						xml = xml.substring(startIndex);
					}
				}
				bean = XmlParserManager.getBean(xml, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		@Override
		protected void onPostExecute(Prompt result) {
			Common.cancelLoading();
			if (result != null) {
				// Success and failure both show the server's message; a null result means the
				// request or the parse failed.
				if ("1".equals(result.result)) {
				    ShareUtils mShareUtils =new ShareUtils(mContext);
					
					member.icon = result.usericon;
					mShareUtils.setShareForEntry("user_info", member);
					if(Common.isNullOrEmpty(member.icon)){
						iv_mymember_icon.setImageResource(R.drawable.a_avatar);
					}else{
						LoaderImageExpandUtil.displayImage(member.icon, iv_mymember_icon, R.drawable.a_avatar);
					}
					Common.createCustomToast(mContext, result.message);
				}else {
					Common.createCustomToast(mContext, result.message);
				}
			}else {
				Common.createCustomToast(mContext, "上传失败，请稍后重试");
			}
		}

		/**
		 * Sets isCancel, which doInBackground checks before doing any work.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel=true;
		}
	}
}
