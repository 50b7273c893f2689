/*
 * Drives the account tab. It shows the signed-in member's name, avatar, asset counters and badges,
 * or a login prompt when no member is stored. It sends each tapped row to another screen, and most
 * rows need a member. The screen can replace the avatar by camera or album, crop the picture and
 * upload it. It also caches an ad under "AccountAd" that toggles the mydream banner. onResume runs
 * refresh and then showAd, and refresh starts GetAccountHomeTask only for a signed-in member. The
 * avatar flow runs from showPopupWindow (which sets mUri) to onActivityResult, then uploadIcon
 * (which sets imagePath), then UploadTask, which finally calls refresh again.
 */
package com.solvivo.travel.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.AccountHome;
import com.solvivo.travel.entity.AdItem;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.net.NetManager;
import com.solvivo.travel.net.XmlParserManager;
import com.solvivo.travel.util.AlbumAndComera;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.FileManager;
import com.solvivo.travel.util.IntentUtils;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Expects to be hosted by TravelMainTabActivity, because onBackPressed casts getParent() to that
 * type without a check.
 */
public class AccountHomeActivity extends BaseActivity {
	
	/**
	 * Log tag, used by uploadIcon when it logs the picked file's size.
	 */
	private static final String TAG = "AccountHomeActivity";
	private ImageView img_account_headpic;
	private AdItem item;
	private ImageView mydream;
	private TextView txt_account_name;
	/**
	 * Each row is registered in registListener with this activity as listener, and onClick tells
	 * them apart by view id.
	 */
	private RelativeLayout rel_account_gomyinfo_1,rel_account_gomyhouse,rel_account_gojihua,rel_account_gomystore,rel_account_gomyasset,rel_account_gomyevalution,rl_favorable,rl_set,
	rl_more,rl_service;
	/**
	 * ll_header is clickable only while signed out, and ll_wodezichan_detail is visible only while
	 * signed in; refresh switches both.
	 */
	private LinearLayout ll_header,ll_daijinquan,ll_hongbao,ll_fanxian,ll_yue,ll_wodezichan_detail;
	ImageView iv_youhuiquan;
	/**
	 * The profile badge is set by refresh; the other two badges are set only by GetAccountHomeTask
	 * when its request succeeds.
	 */
	ImageView iv_woshifangdong_new,iv_woshizuke_new,iv_wodeziliao_new;
	TextView tv_daijinquan,tv_hongbao,tv_fanxian,tv_yue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before listeners are attached, since registListener dereferences
		// every field initView fills. AdListTask runs here on every creation, whether or not an ad
		// is already cached.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_home_);
		initView();
		registListener();
		new AdListTask().execute();
		
	}

	/**
	 * Binds every view field; it must run before registListener, refresh and any task callback
	 * touches these fields.
	 */
	private void initView() {
		if (getParent() instanceof TravelMainTabActivity) {
		}
		img_account_headpic = (ImageView) findViewById(R.id.img_account_headpic);
		mydream = (ImageView) findViewById(R.id.mydream);
		txt_account_name = (TextView) findViewById(R.id.txt_account_name);
		rel_account_gomyinfo_1 = (RelativeLayout) findViewById(R.id.rel_account_gomyinfo_1);
		rel_account_gomyhouse = (RelativeLayout) findViewById(R.id.rel_account_gomyhouse);
		rel_account_gojihua = (RelativeLayout) findViewById(R.id.rel_account_gojihua);
		rel_account_gomystore = (RelativeLayout) findViewById(R.id.rel_account_gomystore);
		rel_account_gomyasset = (RelativeLayout) findViewById(R.id.rel_account_gomyasset);
		rel_account_gomyevalution = (RelativeLayout) findViewById(R.id.rel_account_gomyevalution);
		rl_favorable = (RelativeLayout) findViewById(R.id.rl_favorable);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_service = (RelativeLayout) findViewById(R.id.rl_service);
		ll_header = (LinearLayout) findViewById(R.id.ll_header);
		
		ll_daijinquan = (LinearLayout) findViewById(R.id.ll_daijinquan);
		ll_hongbao = (LinearLayout) findViewById(R.id.ll_hongbao);
		ll_fanxian = (LinearLayout) findViewById(R.id.ll_fanxian);
		ll_yue = (LinearLayout) findViewById(R.id.ll_yue);
		
		ll_wodezichan_detail = (LinearLayout) findViewById(R.id.ll_wodezichan_detail);
		
		tv_daijinquan = (TextView) findViewById(R.id.tv_daijinquan);
		tv_hongbao = (TextView) findViewById(R.id.tv_hongbao);
		tv_fanxian = (TextView) findViewById(R.id.tv_fanxian);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		
		iv_youhuiquan = (ImageView) findViewById(R.id.iv_youhuiquan);
		iv_woshifangdong_new = (ImageView) findViewById(R.id.iv_woshifangdong_new);
		iv_woshizuke_new = (ImageView) findViewById(R.id.iv_woshizuke_new);
		iv_wodeziliao_new = (ImageView) findViewById(R.id.iv_wodeziliao_new);
		
		
		
	}

	/**
	 * Passing this requires the activity to be a View.OnClickListener, so every click lands in
	 * onClick. The password row is looked up here only and is not kept in a field.
	 */
	private void registListener() {
		rl_set.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		rl_service.setOnClickListener(this);
		rel_account_gomyasset.setOnClickListener(this);
		rel_account_gomyinfo_1.setOnClickListener(this);
		rel_account_gomyhouse.setOnClickListener(this);
		rel_account_gojihua.setOnClickListener(this);
		rel_account_gomystore.setOnClickListener(this);
		img_account_headpic.setOnClickListener(this);
		rel_account_gomyevalution.setOnClickListener(this);
		rl_favorable.setOnClickListener(this);
		ll_header.setOnClickListener(this);
		ll_daijinquan.setOnClickListener(this);
		ll_hongbao.setOnClickListener(this);
		ll_fanxian.setOnClickListener(this);
		ll_yue.setOnClickListener(this);
		mydream.setOnClickListener(this);
		findViewById(R.id.rel_account_gopassword).setOnClickListener(this);

	}

	/**
	 * Cached by refresh and then read by the onClick login checks, GetAccountHomeTask and
	 * UploadTask. Its result string serves as the uid sent to the server.
	 */
	private Member member;
	private boolean loginState;

	/**
	 * Treats the user as signed out when member is null or its result is empty. In that case the
	 * header opens login, and the avatar is made unclickable. When signed in, the header is made
	 * unclickable and the avatar opens the photo popup, so exactly one of them responds.
	 */
	private void refresh() {
		member = mApp.getUserInfo();
		if (member == null || Common.isNullOrEmpty(member.result)) {
			img_account_headpic.setImageResource(R.drawable.a_avatar);
			txt_account_name.setText("登录或注册");
			iv_youhuiquan.setVisibility(View.VISIBLE);
			ll_wodezichan_detail.setVisibility(View.GONE);
			img_account_headpic.setClickable(false);
			ll_header.setClickable(true);
			loginState = false;
			iv_woshifangdong_new.setVisibility(View.GONE);
			iv_woshizuke_new.setVisibility(View.GONE);
			iv_wodeziliao_new.setVisibility(View.GONE);
		} else {
			loginState = true;
			// The two names are joined with no separator, so firstname "A" and lastname "B" show
			// as "AB".
			txt_account_name.setText(member.firstname + member.lastname);
			iv_youhuiquan.setVisibility(View.INVISIBLE);
			ll_wodezichan_detail.setVisibility(View.VISIBLE);
			ll_header.setClickable(false);
			img_account_headpic.setClickable(true);
			if (Common.isNullOrEmpty(member.icon)) {
				img_account_headpic.setImageResource(R.drawable.a_avatar);
			} else {
				LoaderImageExpandUtil.displayImage(member.icon, img_account_headpic, R.drawable.a_avatar);
			}
			
			// The badge shows for any papercheck other than exactly "1", null included.
			if (!"1".equals(member.papercheck)) {
				iv_wodeziliao_new.setVisibility(View.VISIBLE);
			}else {
				iv_wodeziliao_new.setVisibility(View.GONE);
			}
			
			// Counters are fetched again on every refresh, which means on each resume and after
			// each successful avatar upload.
			new GetAccountHomeTask().execute();
		}
	}
	
	@Override
	protected void onResume() {
		// Refreshing here means a return from the login screen immediately shows the new signed-in
		// state.
		super.onResume();
		refresh();
		showAd();
	}

	/** 头像 */
	private Uri mUri;
	/**
	 * Resolved on the main thread by uploadIcon, then read by UploadTask on its background thread.
	 */
	private String imagePath;
	private static final int CAPTURE = 101, ALBUMS = 102, CROP = 103;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE && resultCode == RESULT_OK) {
			startActivityForResult(getCropIntent(), CROP);
		} else if (requestCode == ALBUMS && resultCode == RESULT_OK) {
			uploadIcon(data == null ? null : data.getData());
		} else if (requestCode == CROP && resultCode == RESULT_OK) {
			uploadIcon(data == null ? null : data.getData());
		}
	}

	/**
	 * Asks for a 1:1 crop of the picture at mUri, scaled to 225x225. Because return-data is false,
	 * the image comes back as a file rather than inside the result intent.
	 */
	private Intent getCropIntent() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// On devices whose brand is samsung the output extra is left out, so the upload then
		// relies on the result's data URI or, failing that, on mUri.
		if (!Build.BRAND.equalsIgnoreCase("samsung"))
			intent.putExtra("output", mUri);
		return intent;
	}

	/**
	 * Opens the image picker with the same 225x225 square crop extras, and asks for the result to
	 * be written to mUri.
	 */
	private Intent getAlbumCropIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 225);
		intent.putExtra("outputY", 225);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		/**
		 * 点击确定后返回一将图片存到output里
		 */
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		return intent;
	}

	/**
	 * Uses the result's data URI when present and mUri otherwise. The size lookup only logs, and
	 * its exceptions are swallowed, so a failure there never blocks the upload.
	 */
	private void uploadIcon(Uri data) {
		if (data == null) {
			imagePath = AlbumAndComera.getFilePath(mContext, mUri);
		} else {
			imagePath = AlbumAndComera.getFilePath(mContext, data);
		}

		try {
			File file = new File(imagePath);
			long size = FileManager.getFileSizes(file);
			UtilLog.i(TAG, FileManager.FormetFileSize(size));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the path is not an image, the toast shows the path string itself and nothing is
		// uploaded.
		if (AlbumAndComera.isImage(imagePath)) {
			new UploadTask().execute();
		} else {
			Common.createCustomToast(mContext, imagePath);
		}
	}

	/**
	 * Switches the host to its home tab instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		((TravelMainTabActivity) getParent()).switchHomeTab();
	}

	/**
	 * 点击更换头像弹出的popupWindow
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void showPopupWindow(View view) {
		// Shows a full-width popup at the bottom: tv1 opens the camera, tv2 the album, tv3 only
		// closes. The background drawable lets the focusable popup close on an outside touch or
		// the back key on older platform versions.
		View contentView = getLayoutInflater().inflate(R.layout.account_home_popup, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		TextView tv1 = (TextView) contentView.findViewById(R.id.tv1);
		TextView tv2 = (TextView) contentView.findViewById(R.id.tv2);
		TextView tv3 = (TextView) contentView.findViewById(R.id.tv3);

		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File tempFile = AlbumAndComera.getTempPath();
				// A null temp file leads only to a toast, and the popup stays open.
				if (tempFile == null) {
					Common.createCustomToast(mContext, "sd卡不可用");
				} else {
					// mUri must be set before launching, because onActivityResult, getCropIntent
					// and uploadIcon all read it later.
					mUri = Uri.fromFile(tempFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("return-data", false);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
					startActivityForResult(intent, CAPTURE);
					popupWindow.dismiss();
				}
			}
		});

		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File tempFile = AlbumAndComera.getTempPath();
				if (tempFile == null) {
					Common.createCustomToast(mContext, "sd卡不可用");
				} else {
					mUri = Uri.fromFile(tempFile);
					Intent intent = getAlbumCropIntent();
					startActivityForResult(intent, ALBUMS);
					popupWindow.dismiss();
				}
			}
		});

		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The header and the avatar are never both clickable (see refresh), so only the case
		// matching the current login state can be reached.
		switch (v.getId()) {
		case R.id.img_account_headpic:
			showPopupWindow(v);
			break;
		case R.id.ll_header:
			Intent intent9 = new Intent();
			intent9.setClass(mContext, LoginActivity.class);
			startActivity(intent9);
			break;
		// Opens the cached ad's URL and name in WapActivity; when nothing is cached it falls back
		// to MoreActivity.
		case R.id.mydream:
			ShareUtils shareUtils = new ShareUtils(mContext);
			AdItem item = shareUtils.getEntryForShare("AccountAd", AdItem.class);
			if (item != null) {
				Intent intent1 = new Intent();
				intent1.setClass(mContext, WapActivity.class);
				intent1.putExtra("url", item.adurl);
				intent1.putExtra("title", item.adname);
				startActivityForAnima(intent1);
			} else {
				startActivity(new Intent(mContext, MoreActivity.class));
			}

			break;
		case R.id.rel_account_gomyhouse:
			// This login check, repeated in the next rows, tests the same condition as refresh.
			// When it fails it opens login with a plain startActivity instead of the animated
			// launch.
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {

				Intent intent3 = new Intent();
				intent3.setClass(mContext, LandlordActivity.class);
				startActivityForAnima(intent3);

			}
			break;
		case R.id.rel_account_gojihua:
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {

				Intent intent4 = new Intent();
				intent4.setClass(mContext, CustomerOrderListActivity.class);
				startActivityForAnima(intent4);

			}

			break;
		case R.id.rel_account_gomyinfo_1:
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {

				Intent intent2 = new Intent();
				intent2.setClass(mContext, MyInfoActivity.class);
				intent2.putExtra("from", "account");
				startActivityForAnima(intent2);

			}
			break;
		case R.id.rel_account_gomystore:
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {

				Analytics.showPageView("我的收藏");
				Intent intent5 = new Intent();
				intent5.setClass(mContext, HouseListActivity.class);
				intent5.putExtra("type", "7");
				startActivityForAnima(intent5);

			}
			break;

		case R.id.rel_account_gomyasset:
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {

				// Writes "false" to the "isfirst" key of the "myasset" store before opening the
				// asset screen.
				ShareUtils util = new ShareUtils(mContext);
				util.setStringForShare("myasset", "isfirst", "false");
				Intent intent3 = new Intent();
				intent3.setClass(mContext, MyAssetActivity.class);
				startActivityForAnima(intent3);

			}
			break;
		case R.id.rel_account_gomyevalution:
			if (member == null || Common.isNullOrEmpty(member.result)) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				Intent intent7 = new Intent();
				intent7.setClass(mContext, MyEvalutionActivity.class);
				startActivityForAnima(intent7);
				Analytics.trackEvent("游天下-2.1.0-a-账户页", "点击", "我的评价，1");

			}

			break;
		// From here down, none of the rows check for a signed-in member before launching.
		case R.id.rel_account_gopassword:
			Intent intent6 = new Intent();
			intent6.setClass(mContext, ModifyPasswordActivity.class);
			startActivityForAnima(intent6);

			break;
		case R.id.rl_set:
			startActivityForAnima(new Intent(mContext, NotificationSetActivity.class));

			break;
		case R.id.rl_more:
			startActivityForAnima(new Intent(mContext, MoreActivity.class));
			break;
		case R.id.rl_favorable:
			Intent i2 = new Intent();
			i2.setClass(mContext, PriceDiscountActivity.class);
			startActivityForAnima(i2);
			break;
		case R.id.ll_daijinquan:
			// The counters share one screen and differ only in the "type" extra: 4, 3 or 2, and no
			// extra for ll_yue.
			startActivityForAnima(new Intent(mContext, MyAssetActivity.class).putExtra("type", 4));
			break;
		case R.id.ll_hongbao:
			startActivityForAnima(new Intent(mContext, MyAssetActivity.class).putExtra("type", 3));
			break;
		case R.id.ll_fanxian:
			startActivityForAnima(new Intent(mContext, MyAssetActivity.class).putExtra("type", 2));
			break;
		case R.id.ll_yue:
			startActivityForAnima(new Intent(mContext, MyAssetActivity.class));
			break;
		case R.id.rl_service:
			// Confirms before dialing. Only the positive button calls IntentUtils.dialPhone; both
			// buttons dismiss the dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext).setMessage("免费拨打客服热线\n400-555-0100");
			builder.setNegativeButton("暂不联系", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("联系客服", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
					IntentUtils.dialPhone(mContext, "4005550100", false);
				}
			});
			builder.create().show();

			break;
		}
	}

	/**
	 * Fetches the ad list only when nothing is cached. It shows the banner when the cached ad has
	 * isshow "1" and never hides it.
	 */
	private void showAd() {
		ShareUtils shareUtils = new ShareUtils(mContext);
		AdItem ad = shareUtils.getEntryForShare("AccountAd", AdItem.class);
		if (ad == null) {
			new AdListTask().execute();
		} else {
			if (ad != null && "1".equals(ad.isshow)) {
				mydream.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 接口请求异步加载
	 */
	  private class AdListTask extends AsyncTask<Void, Void, ArrayList<AdItem>> {
	  @Override
	  protected ArrayList<AdItem> doInBackground(Void... params) {
	  Map<String, String> param = new HashMap<String, String>();
	  param.put("messagename", "ad");
	  ArrayList<AdItem> mlist = null;
		try {
			mlist = HttpApi.getListByPullXml(param, "item", AdItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	  return mlist;
	  }
	  @Override
	  protected void onPostExecute(ArrayList<AdItem> result) {
		  ShareUtils shareUtils = new ShareUtils(mContext);
		  if (result != null && result.size() > 0) {
		  for (AdItem item : result) {
		  if ("2".equals(item.adid)) {
		  shareUtils.setShareForEntry("AccountAd", item);
		  if ("1".equals(item.isshow) ) {
		  mydream.setVisibility(View.VISIBLE);
		  }
		  }
		  }
		  }
		  super.onPostExecute(result);
	  		}
		  }
	  /**
	   * Uploads imagePath as the new avatar while a loading dialog is shown, then stores the
	   * returned icon URL on the member.
	   */
	  private final class UploadTask extends AsyncTask<String, Void, Prompt> {
			private boolean isCancel;

			@Override
			protected void onPreExecute() {
				// Cancelling the loading dialog also finishes this activity.
				Common.showLoading(mContext, "正在上传,请稍候", new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Common.cancelLoading();
						onCancelled();
						finish();
					}
				});
			}

			@Override
			protected Prompt doInBackground(String... params) {
				Prompt p = null;
				if (isCancel) {
					return null;
				}
				try {
					HashMap<String, String> mapGet = new HashMap<String, String>();
					// Requires a stored member; the avatar is only clickable while refresh finds
					// one.
					mapGet.put("uid", mApp.getUserInfo().result);
					mapGet.put("messagename", "UpdateUserIcon");
					String url = NetConstant.URL_HEAD + new NetManager().buildUrl(mapGet);
					UtilLog.e("url", url);

					File file = null;
					HashMap<String, Object> mapPost = new HashMap<String, Object>();
					file = new File(imagePath);
					mapPost.put("photo", file);
					String xmls = "";
					xmls = NetManager.uploadPostFile(url, mapPost);
					if (xmls == null) {
					} else {
						// drop anything before the XML declaration
						int start = xmls.indexOf("<?");
						// Everything before the first "<?" is cut off, so "abc<?xml ..." becomes
						// "<?xml ...". When there is no "<?" the text is kept unchanged.
						if (start > -1) {
							xmls = xmls.substring(start);
						}
					}
					UtilLog.e("xmls", "xmls:" + xmls);
					p = XmlParserManager.getBean(xmls, Prompt.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return p;
			}

			@Override
			protected void onPostExecute(Prompt result) {
				Common.cancelLoading();
				if (result != null) {
					if ("1".equals(result.result)) {
						ShareUtils shareUtils = new ShareUtils(mContext);
						member.icon = result.usericon;
						shareUtils.setShareForEntry("user_info", member);
						refresh();
						Common.createCustomToast(mContext, result.message);
					} else {
						Common.createCustomToast(mContext, result.message);
					}
				} else {
					Common.createCustomToast(mContext, "上传失败，请稍后重试");
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				this.cancel(true);
				isCancel = true;
			}
		}
		
		
		/**
		 * Loads the member's counters using the "my" message, with an empty uid when member is
		 * null.
		 */
		private class GetAccountHomeTask extends AsyncTask<Void, Void, AccountHome> {
			@Override
			protected AccountHome doInBackground(Void... params) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("messagename", "my");
				param.put("uid",member == null ? "" : member.result);
				AccountHome ah = null;
				try {
					ah = HttpApi.getBeanByPullXml(param, AccountHome.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ah;
			}

			@Override
			protected void onPostExecute(AccountHome result) {
				// Money values are shown with a "￥" prefix; the voucher count is shown as is.
				if (result != null && "1".equals(result.result)) {
					tv_daijinquan.setText(result.djqcount);
					tv_hongbao.setText("￥" + result.redmoney);
					tv_fanxian.setText("￥" + result.fxmoney);
					tv_yue.setText("￥" + result.money);
					// Shows the badge for any count that is non-empty and not "0". For example "3"
					// shows it, while "0" or "" hides it.
					if (!TextUtils.isEmpty(result.fdordercount) && !"0".equals(result.fdordercount)) {
						iv_woshifangdong_new.setVisibility(View.VISIBLE);
					}else {
						iv_woshifangdong_new.setVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(result.zukordercount) && !"0".equals(result.zukordercount)) {
						iv_woshizuke_new.setVisibility(View.VISIBLE);
					}else {
						iv_woshizuke_new.setVisibility(View.GONE);
					}
					
				} else {
					// On failure every counter shows "*", and the two order badges keep their
					// previous visibility.
					tv_daijinquan.setText("*");
					tv_hongbao.setText("*");
					tv_fanxian.setText("*");
					tv_yue.setText("*");
				}
				super.onPostExecute(result);
			}
		}
		
}
