/*
 * Full-screen viewer for the comma-separated picture URLs passed as the "allpic" extra. Each URL
 * is adapted to the screen size by Common.getImgPath and loaded into a PictureGallery row by one
 * shared ImageDownloader. Swiping (onItemSelected) and the previous and next buttons (onClick)
 * both keep curPosition, the "n / count" title and the enabled state of the two buttons in step.
 * The gallery receives this activity, and setAnim toggles the title and bottom bars with slide
 * animations, while setStopAnim sets the flag DelayAnimTask polls.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.util.common.Common;
import com.solvivo.util.img.ImageDownloader;
import com.solvivo.util.view.PictureGallery;
import com.umeng.analytics.MobclickAgent;

public class HouseDetailPicActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private PictureGallery gallery;
	private int width, height;
	private ImageButton iv_pre, iv_next;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_title;
	private TextView tv_title;
	private Button ib_back;
	private String[] allpic;
	/**
	 * curPosition is -1 until the gallery reports a selection; count is the number of pictures.
	 */
	private int curPosition = -1, count;
	private ImageDownloader downloader;
	private Context mContext;
	private boolean stopAnim;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		downloader = new ImageDownloader(15, 30000);
		setContentView(R.layout.house_detail_pic);
		gallery = (PictureGallery) findViewById(R.id.gallery);
		gallery.setActivity(this);
		gallery.setFadingEdgeLength(0);
		Intent it = getIntent();
		String str = it.getStringExtra("allpic");
		// An absent or empty extra closes the screen, and the else branch keeps the rest of setup
		// from running with no pictures.
		if (Common.isNullOrEmpty(str))
			finish();
		else {
			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
			// For example "a,b,c" gives three pictures and count 3.
			allpic = str.split(",");
			count = allpic.length;
			ensureUI();
			registerListener();
			GalleryAdapter adapter = new GalleryAdapter(allpic);
			gallery.setAdapter(adapter);
			gallery.setOnItemSelectedListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the downloader's temporary cache, which is static and so shared beyond this
		// screen, before the activity is torn down.
		ImageDownloader.clearTempCache();
		super.onDestroy();
	}

	private void ensureUI() {
		iv_pre = (ImageButton) findViewById(R.id.iv_pre);
		iv_next = (ImageButton) findViewById(R.id.iv_next);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_back = (Button) findViewById(R.id.ib_back);
	}

	private void registerListener() {
		iv_pre.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	public void setAnim() {
		// When the bars are showing they start their out animations and are set GONE; otherwise
		// they are made VISIBLE first so the in animations can be seen.
		if (rl_title.isShown()) {
			Animation animTop = AnimationUtils.loadAnimation(mContext, R.anim.recommend_tab_out);
			Animation animBottom = AnimationUtils.loadAnimation(mContext, R.anim.picture_out);
			rl_title.startAnimation(animTop);
			ll_bottom.startAnimation(animBottom);
			rl_title.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		} else {
			rl_title.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			Animation animTop = AnimationUtils.loadAnimation(mContext, R.anim.recommend_tab_in);
			Animation animBottom = AnimationUtils.loadAnimation(mContext, R.anim.picture_in);
			rl_title.startAnimation(animTop);
			ll_bottom.startAnimation(animBottom);
		}
	}

	/**
	 * Written from outside this class and read by DelayAnimTask's background loop.
	 */
	public void setStopAnim(boolean b) {
		this.stopAnim = b;
	}

	public class GalleryAdapter extends BaseAdapter {
		private String[] urls;
		private final Bitmap bitmapBg;

		public GalleryAdapter(String[] urls) {
			this.urls = urls;
			bitmapBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.recommend_picture_bg);
		}

		public int getCount() {
			return (urls.length);
		}

		/**
		 * Clamps position into 0 to length minus 1; with three URLs, -1 gives the first and 10
		 * gives the last.
		 */
		public Object getItem(int position) {
			if (position <= 0)
				position = 0;
			if (position >= urls.length - 1)
				position = urls.length - 1;
			return urls[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// ①url
			String url = urls[position];
			// If getImgPath throws, the original URL is used unchanged.
			try {
				url = Common.getImgPath(url, width, height);
			} catch (Exception e) {
			}
			// ②View
			ImageView iv = null;
			// The row's ImageView is kept as its tag so a recycled row skips the lookup.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.big_image, null);
				iv = (ImageView) convertView.findViewById(R.id.big_image);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}

			// Passes bitmapBg, decoded once in the constructor and shared by all rows.
			downloader.download(url, iv, bitmapBg);
			return convertView;
		}
	}

	/**
	 * Waits in the background and, unless stopped, toggles the bars on the UI thread through
	 * onPostExecute.
	 */
	private final class DelayAnimTask extends AsyncTask<Void, Void, Boolean> {
		int time = 0;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setAnim();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			while (true) {
				try {
					// 每秒检测一次
					if (time != 3 && stopAnim == false) {
						Thread.sleep(1000);
						time++;
					} else
						break;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
			// The result is true only when stopAnim stayed false for the whole wait, so setAnim
			// runs only in that case.
			if (stopAnim == false)
				return true;
			else
				return false;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// With five pictures, position 4 shows "5 / 5", disables next and enables previous.
		curPosition = position;
		tv_title.setText((position + 1) + " / " + count);
		if (curPosition == count - 1) {
			iv_next.setEnabled(false);
		}
		if (curPosition > 0) {
			iv_pre.setEnabled(true);
		}
		if (curPosition == 0) {
			iv_pre.setEnabled(false);
		}
		if (curPosition < count - 1)
			iv_next.setEnabled(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_pre:
			// The bounds check makes previous a no-op on the first picture; the buttons are then
			// updated just as onItemSelected does.
			if (curPosition > 0) {
				curPosition--;
				gallery.setSelection(curPosition);
				if (curPosition == 0) {
					iv_pre.setEnabled(false);
				}
				if (curPosition < count - 1)
					iv_next.setEnabled(true);
			}
			break;
		case R.id.iv_next:
			// The bounds check makes next a no-op on the last picture.
			if (curPosition < count - 1) {
				curPosition++;
				gallery.setSelection(curPosition);
				if (curPosition == count - 1) {
					iv_next.setEnabled(false);
				}
				if (curPosition > 0) {
					iv_pre.setEnabled(true);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
