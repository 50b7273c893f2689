/*
 * Shows a swipeable welcome guide built from the images in resIds and opens TravelMainTabActivity
 * once the user has reached the last image. GalleryAdapter binds the images and records in
 * endIndex one past the last position it rendered. PhotoGallery calls handleLogic and cancelLogic
 * through IPhotoGalleryListener. handleLogic posts runnable after 100 ms when endIndex equals the
 * image count, and runnable uses ok as a two-step flag before navigating. The last image also gets
 * a click listener that goes straight to the main screen, and the Back key is swallowed.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.activity.TravelMainTabActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.view.PhotoGallery;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页面
 */
public class IntroduceActivity extends Activity implements PhotoGallery.IPhotoGalleryListener {

	protected Context mContext;

	private PhotoGallery pg_introduct;

	private LinearLayout ll_introduct_index;

	private BaseAdapter adapter;

	/**
	 * Written by getView as position + 1, so with two images, rendering position 1 makes it 2,
	 * which equals getCount().
	 */
	private int endIndex;// Gallery滚动到的位置

	/**
	 * Set by one run of runnable and acted on by the next run, so navigation needs two qualifying
	 * runs; cancelLogic and handleLogic reset it.
	 */
	private boolean ok;// 是否进入下一个页面的标志位

	public final int[] resIds = new int[]{ R.drawable.guide1, R.drawable.guide2 };

	private final Handler handler = new Handler();

	/**
	 * Trace: on the first run after reaching the end, ok is false, so navigation is skipped and ok
	 * becomes true. A later posted run sees ok true and opens the main screen. Both runs execute
	 * on the main thread through handler.
	 */
	private final Runnable runnable = new Runnable() {

		public void run() {

			if (ok) {
				// 进入主页面
				Intent intent = new Intent();
				intent.setClass(mContext, TravelMainTabActivity.class);
				startActivity(intent);
				finish();
			}

			if (endIndex == adapter.getCount()) {
				// 手指离开了屏幕
				ok = true;
			} else {
				// 手指没有离开屏幕
				ok = false;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduct);

		mContext=this;
		
		pg_introduct = (PhotoGallery) findViewById(R.id.pg_introduct);
		ll_introduct_index = (LinearLayout) findViewById(R.id.ll_introduct_index);
		adapter = new GalleryAdapter();// 引导图的适配器
		pg_introduct.setAdapter(adapter);// 为pg_introduct添加适配器
		pg_introduct.setPhotoGalleryListener(this);// 为pg_introduct添加监听器，用于判断手指离开屏幕的事件
		pg_introduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the guide can be left only by reaching the main screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 禁用后退按钮
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds the page indicator with one dot per image. For the zero-based index cur, a numbered
	 * TextView is added just before that page's dot, and the dot itself is hidden. Example with
	 * cur = 1: dot 0 visible, then text "2", then dot 1 gone.
	 */
	public void setCurPage(int cur) {
		ll_introduct_index.removeAllViews();
		for (int i = 0; i < resIds.length; i++) {
			ImageView imgCur = new ImageView(mContext);
			imgCur.setBackgroundResource(R.drawable.index_num);
			// Ids 0 to n-1 let the comparison below match the zero-based page index.
			imgCur.setId(i);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			imgCur.setLayoutParams(layoutParams);
			if (imgCur.getId() == cur) {
				int num = i + 1;
				String source = "<b><i><font color='white'>" + num + "</font></i></b>";
				TextView tv = new TextView(this);
				imgCur.setVisibility(View.GONE);
				tv.setLayoutParams(layoutParams);
				tv.setBackgroundResource(R.drawable.index_num_select);
				tv.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(11);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 0, 3, 0);
				tv.setText(Html.fromHtml(source));
				SpannableStringBuilder sb = new SpannableStringBuilder("" + (i + 1));
				StyleSpan ss = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
				sb.setSpan(ss, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ll_introduct_index.addView(tv);
			}
			ll_introduct_index.addView(imgCur);
		}
	}

	@Override
	public void handleAnim() {
	}

	@Override
	public void handleLogic() {
		// Navigation is scheduled only after the last image has been rendered; otherwise the flag
		// is cleared so a later run cannot navigate on a stale value.
		if (endIndex == adapter.getCount()) {
			// 手指离开了屏幕
			handler.postDelayed(runnable, 100);
		} else {
			// 手指没有离开屏幕
			ok = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void cancelLogic() {
		// Clearing the flag and removing the pending runnable stops a scheduled step from running.
		ok = false;
		handler.removeCallbacks(runnable);
	}

	/**
	 * 引导图的适配器
	 * 
	 */
	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resIds.length;
		}

		@Override
		public Object getItem(int position) {
			return resIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int resId = resIds[position];
			HoldeView holdeView = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.introduct_item, null);
				holdeView = new HoldeView();
				holdeView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holdeView.iv_glide = (ImageView) convertView.findViewById(R.id.iv_glide);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}

			if (holdeView.iv_image != null) {
				holdeView.iv_image.setImageResource(resId);
			}

			// Every bind overwrites endIndex, which handleLogic and runnable both compare against
			// getCount().
			endIndex = position + 1;
			if (endIndex == resIds.length) {// 到了最后图片时，开启linsenter，用于监测滑动到最后一图片时下一帧点击进入主页面
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityAnimaUtils.startActivity(new Intent(mContext, TravelMainTabActivity.class),IntroduceActivity.this);
						finish();
					}
				});
			}
			return convertView;
		}

		private class HoldeView {
			ImageView iv_image = null;
			ImageView iv_glide = null;
		}
	}

}
