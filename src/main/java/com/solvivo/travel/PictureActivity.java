/*
 * Shows, inside a parent RecommendTabActivity, a gallery of up to 100 houses fetched from
 * "so.ashx", and opens a house's detail screen when one is tapped. The search uses the parent
 * intent's "keyword" as the tag and this intent's "tsid". DataAsyncTask fills the adapter and
 * hands the whole QueryResult to the parent, and item clicks read the house back from the parent's
 * copy by position. The progress overlay covers the gallery while loading and after an empty
 * result, and works as a tap-to-retry button only after a failed load.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.view.GalleryAdapter;
import com.solvivo.util.view.PictureGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ProgressBar pb_progress; // 加载动画
	private TextView tv_progress; // 文字内容
	/**
	 * Overlay holding the spinner and message text; its enabled flag decides whether a tap
	 * reloads.
	 */
	public View progressbg;
	private PictureGallery gallery; // 产品图片pg_pictrue
	String tsid;
	private GalleryAdapter adapter;
	/**
	 * Read by DelayAnimTask to end its countdown early; set from outside through setStopAnim and
	 * reset to false after each successful load.
	 */
	private boolean stopAnim;
	private Context mContext;
	private String tag = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The keyword comes from the parent's intent, not this one's, so the activity must run
		// with a parent.
		tag = getParent().getIntent().getStringExtra("keyword");
		Display display = getWindowManager().getDefaultDisplay();
		// Stores the screen size in application-wide fields for other screens to read.
		TravelApplication.WIDTH = display.getWidth();
		TravelApplication.HEIGHT = display.getHeight();
		setContentView(R.layout.picture);
		progressbg = findViewById(R.id.progress);
		progressbg.setBackgroundColor(getResources().getColor(R.color.t_gray));
		pb_progress = (ProgressBar) progressbg.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressbg.findViewById(R.id.tv_progress);
		progressbg.setVisibility(View.VISIBLE);
		progressbg.setOnClickListener(this);
		gallery = (PictureGallery) findViewById(R.id.pg_pictrue);
		gallery.setActivity(this);
		gallery.setFadingEdgeLength(0);
		// The adapter starts with an empty list and receives its data in
		// DataAsyncTask.onPostExecute.
		adapter = new GalleryAdapter(new ArrayList<HouseList>(), mContext, R.layout.recommend_picture_gallery_item,
				getParent(), null, null);
		gallery.setAdapter(adapter);
		tsid = getIntent().getStringExtra("tsid");
		new DataAsyncTask().execute(getSearchParams());
		gallery.setOnItemClickListener(this);
	}

	private HashMap<String, String> getSearchParams() {
		HashMap<String, String> params_2 = new HashMap<String, String>();
		params_2.put("tag", tag);
		// Fixed query: type "8", first page ("0"), up to 100 rows, flag "1"; a retry sends the
		// same values.
		params_2.put("type", "8");
		params_2.put("page", "0");
		params_2.put("pagesize", "100");
		params_2.put("flag", "1");
		params_2.put("tsid", tsid);
		return params_2;
	}

	@Override
	public void onBackPressed() {
		// Passes the back press to the parent first, then finishes this activity through the
		// default handling.
		getParent().onBackPressed();
		super.onBackPressed();
	}

	public void setStopAnim(boolean stopAnim) {
		this.stopAnim = stopAnim;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable when the overlay is enabled, which happens after a failed load.
		case R.id.progress:
			new DataAsyncTask().execute(getSearchParams());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list stored in the parent by setQr, which is the same result
		// passed to the adapter, so the two must stay in step.
		HouseList house = ((RecommendTabActivity) getParent()).getQr().getList().get(position);
		if (house != null) {
			Intent intent = new Intent(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", house.houseid);
			ActivityAnimaUtils.startActivity(intent, PictureActivity.this.getParent());
		}
	}
	private final class DataAsyncTask extends AsyncTask<HashMap<String, String>, Void, QueryResult<HouseList>> {
		private Exception mException;

		@Override
		protected QueryResult<HouseList> doInBackground(HashMap<String, String>... params) {
			QueryResult<HouseList> qr = null;
			try {
				// A null parameter map leaves qr null, which onPostExecute treats as a failed
				// load.
				if (params[0] != null)
					qr = HttpResult.getQueryResultByPullXml("so.ashx", params[0], "houseinfo", HouseList.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}

			return qr;
		}

		@Override
		protected void onPreExecute() {
			progressbg.setVisibility(View.VISIBLE);
			// Disabled while loading so taps cannot start a second request.
			progressbg.setEnabled(false);
			if (tv_progress != null)
				tv_progress.setVisibility(View.GONE);
			if (pb_progress != null)
				pb_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			// Only a result field of "1" counts as success; a null result or any other code takes
			// the retry branch.
			if (result != null && "1".equals(result.result)) {
				progressbg.setVisibility(View.GONE);
				adapter.addDataAndRefresh(result.getList());

				stopAnim = false;
				((RecommendTabActivity) getParent()).setQr(result);
				// 没有数据
				if (result.getList() == null || result.getList().size() == 0 || "0".equals(result.rowscount)) {
					// With no rows the overlay comes back showing the server's message and stays
					// disabled, so tapping it does not reload.
					progressbg.setVisibility(View.VISIBLE);
					if (tv_progress != null) {
						tv_progress.setText(result.message);
						tv_progress.setVisibility(View.VISIBLE);
					}

					progressbg.setEnabled(false);
					if (pb_progress != null) {
						pb_progress.setVisibility(View.GONE);
					}
				}
			} else {
				// Enabled so a tap on the overlay reaches onClick and reloads; the spinner is
				// hidden and the text is shown.
				progressbg.setEnabled(true);
				progressbg.setVisibility(View.VISIBLE);
				if (tv_progress != null)
					tv_progress.setVisibility(View.VISIBLE);
				if (pb_progress != null)
					pb_progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Counts up to three one-second sleeps, quitting early once stopAnim turns true, and returns
	 * true, which makes the parent hide its tabs, only when stopAnim is still false at the end;
	 * for example, stopAnim set after two seconds ends the loop and returns false.
	 */
	private final class DelayAnimTask extends AsyncTask<Void, Void, Boolean> {
		int time = 0;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				((RecommendTabActivity) getParent()).setTabHide();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				while (time != 3) {
					if (!stopAnim) {
						Thread.sleep(1000);
						time++;
					} else {
						break;
					}
				}
				if (!stopAnim)
					return true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause and resume to Umeng analytics for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
