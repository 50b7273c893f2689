/*
 * Shows four navigation tiles and an optional banner, which a background fetch decides whether to
 * show. onCreate hides the banner, starts ServiceAsyncTask and loads the id of the last dismissed
 * notice from ShareUtils. When the fetch succeeds, onPostExecute stores the Notice and shows the
 * banner only if it is marked for display and its id differs from that stored id. Tapping the
 * delete icon saves the current id, so that notice stays hidden on later visits. Each tile
 * disables itself when tapped and onResume re-enables it.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Notice;
import com.solvivo.util.img.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AllHouseActivity extends BaseActivity {
	private RelativeLayout rel_all_house_allhouse,rel_all_house_ordermanage,rel_all_house_tuikuan,rel_all_house_datemanage,rl_banner;
	private ImageView iv_free,iv_delete;
	private LinearLayout ll_image,ll_allhouse;
	private ServiceAsyncTask task;
	ImageDownloader downloader;
	/**
	 * Assigned only when a fetch returns a non-null result; the banner and delete click handlers
	 * read it, and both views stay hidden until onPostExecute has assigned it.
	 */
	private Notice notice;
	ImageView iv_guide;
	Bitmap bitmap;
	ShareUtils share; 
	private final String P = "youtx131";
	public final String ISBROWSE = "isbrowse";
	/**
	 * Id of the notice the user last dismissed, persisted under the "notice_id" key and compared
	 * with each fetched notice id.
	 */
	private String noticeId;// 广告试图noticeid
	private TextView tv_intro;
	private ImageView im_zhezhao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.all_house);
		setTitleBar(1, "返回", "我是房东", "false");
		Analytics.showPageView("游天下-1.4.0-我是房东页");
		share = new ShareUtils(mContext);
		downloader = new ImageDownloader();
		rel_all_house_allhouse = (RelativeLayout) findViewById(R.id.rel_all_house_allhouse);
		rel_all_house_ordermanage = (RelativeLayout) findViewById(R.id.rel_all_house_ordermanage);
		rel_all_house_tuikuan = (RelativeLayout) findViewById(R.id.rel_all_house_tuikuan);
		rel_all_house_datemanage = (RelativeLayout) findViewById(R.id.rel_all_house_datemanage);
		rl_banner=(RelativeLayout) findViewById(R.id.rl_banner);
		// Hidden until onPostExecute decides, so nothing shows if the fetch fails or returns
		// another result code.
		rl_banner.setVisibility(View.GONE);
		iv_free=(ImageView) findViewById(R.id.iv_free);
		iv_delete=(ImageView) findViewById(R.id.iv_delete);
		iv_delete.setVisibility(View.GONE);
		task = new ServiceAsyncTask();
		// onPostExecute is posted to the main thread, which is still running onCreate, so noticeId
		// below is always loaded before the result is checked.
		task.execute((Void) null);
		noticeId=share.getStringForShare("notice_id", "notice_id");
		rl_banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "banner,1");
				Intent intent=new Intent(mContext,ServiceChargeActivity.class);
				intent.putExtra("title",notice.title);
				intent.putExtra("content", notice.content);
				startActivity(intent);
			}
		});
		// Hides the banner and stores the current id, so this notice stays hidden when the
		// page loads again.
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_banner.setVisibility(View.GONE);
				noticeId = notice.noticeid;
				share.setStringForShare("notice_id", "notice_id", notice.noticeid);
			}
		});
		rel_all_house_allhouse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "所有房间,1");
				// Disabling the tile stops a second quick tap from launching the screen twice;
				// onResume turns it back on when the user returns.
				rel_all_house_allhouse.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AllHouseActivity.this,
						AccountHouseTabActivity.class);
				intent.putExtra("Id", TravelApplication.UID);
				ActivityAnimaUtils.startActivity(intent,AllHouseActivity.this);
			}
		});

		rel_all_house_ordermanage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "订单管理,1");
				rel_all_house_ordermanage.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AllHouseActivity.this, OrderListActivity.class);
				ActivityAnimaUtils.startActivity(intent,AllHouseActivity.this);
			}
		});

		rel_all_house_datemanage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "排期管理,1");
				rel_all_house_datemanage.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AllHouseActivity.this, DateListActivity.class);
				ActivityAnimaUtils.startActivity(intent,AllHouseActivity.this);
			}
		});

		rel_all_house_tuikuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent("游天下-1.4.0-我是房东页", "点击", "退款规则,1");
				rel_all_house_tuikuan.setClickable(false);
				Intent intent = new Intent();
				intent.setClass(AllHouseActivity.this, PolicyActivity.class);
				intent.putExtra("type", 1);
				ActivityAnimaUtils.startActivity(intent,AllHouseActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		// All four tiles are re-enabled here because whichever one was tapped disabled itself
		// before navigating away.
		rel_all_house_allhouse.setClickable(true);
		rel_all_house_ordermanage.setClickable(true);
		rel_all_house_tuikuan.setClickable(true);
		rel_all_house_datemanage.setClickable(true);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Every title bar mode closes the screen, not just the back button.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private final class ServiceAsyncTask extends AsyncTask<Void, Void, Notice> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected Notice doInBackground(Void... params) {
			// Any exception from the request is caught and turns into a null result, which
			// onPostExecute ignores, leaving the banner hidden.
			Notice noticeinfo = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("P", P);
				noticeinfo = HttpResult.getBeanByPullXml("Notice.ashx", maps,
						Notice.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
			return noticeinfo;
		}

		@Override
		protected void onPostExecute(Notice result) {
			if (result != null) {
				notice = result;
				// "-1" sends the user to login and "1" is success; any other code leaves the
				// banner as it is.
				if("-1".equals(result.result)){
					Common.login(mContext);
				}else if ("1".equals(result.result)) {
					// For example, with a stored id of "5", a notice with id "5" stays hidden and
					// a notice with id "6" is shown; a null stored id means nothing was dismissed
					// yet.
					if ("1".equals(result.display) && (noticeId == null || !noticeId.equals(result.noticeid))) {
						rl_banner.setVisibility(View.VISIBLE);
						downloader.download(Common.getImgPath(result.noticeimg, 480, 85), iv_free, null);
						iv_delete.setVisibility(View.VISIBLE);
					}else {
						rl_banner.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
