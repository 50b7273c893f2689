/*
 * Shows house search results as a picture gallery inside a HouseTabActivity parent. Results are
 * shared through the static HouseTabActivity.qr: onResume shows them, or a no-data overlay, only
 * while ok is true. doSettingChanged takes new Sift filters, clears ok and runs DataAsyncTask. The
 * task queries "so.ashx" and writes the result back into qr and the parent's siftExtra. Tapping
 * the overlay reruns the search, and tapping a picture opens HouseDetailActivity for that house.
 */
package com.solvivo.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;
import com.solvivo.util.view.GalleryAdapter;
import com.solvivo.util.view.PictureGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchPictureActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PictureGallery gallery;
	private GalleryAdapter adapter;
	private Context mContext;

	/**
	 * An overlay that shows either a spinner while loading or a text message; it also serves as
	 * the retry button.
	 */
	public View progressbg;
	private ProgressBar pb_progress;
	private TextView tv_progress;
	/**
	 * False from doSettingChanged until the task finishes, so onResume does not redraw the old qr
	 * while a new search is running.
	 */
	private boolean ok = true;
	private Sift sift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		mContext = this;

		gallery = (PictureGallery) findViewById(R.id.pg_pictrue);
		progressbg = findViewById(R.id.progress);
		pb_progress = (ProgressBar) progressbg.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressbg.findViewById(R.id.tv_progress);
		progressbg.setOnClickListener(this);
		gallery.setFadingEdgeLength(0);

		// The parent must be a HouseTabActivity or this cast throws; its siftExtra supplies the
		// starting filters.
		sift = ((HouseTabActivity) getParent()).siftExtra;
		String isnear = getIntent().getStringExtra("isnear");
		// The adapter starts empty and is filled from qr on resume or from a finished search.
		adapter = new GalleryAdapter(new ArrayList<HouseList>(), mContext,
				R.layout.search_pricture_gallery_item, getParent(), isnear,
				sift);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: if qr holds a list of 3 houses, the overlay is hidden and the gallery shows 3
		// pictures; if qr or its list is null or empty, the overlay shows the no-data text with no
		// spinner.
		if (ok) {
			if (HouseTabActivity.qr != null
					&& HouseTabActivity.qr.getList() != null
					&& HouseTabActivity.qr.getList().size() > 0) {
				progressbg.setVisibility(View.GONE);
				adapter.setDataAndRefresh(HouseTabActivity.qr.getList());
			} else {
				progressbg.setVisibility(View.VISIBLE);
				if (pb_progress != null) {
					pb_progress.setVisibility(View.GONE);
				}
				if (tv_progress != null) {
					tv_progress.setTextColor(getResources().getColor(R.color.t_black));
					tv_progress.setText(R.string.not_data);
					tv_progress.setVisibility(View.VISIBLE);
				}
			}
		}
		MobclickAgent.onResume(this);
	}

	public void doSettingChanged(Sift sift) {
		ok = false;
		this.sift = sift;
		new DataAsyncTask().execute(getSearchParams());
	}

	/**
	 * Always asks for the first page (page "0") with 20 rows per page; if reading sift throws, for
	 * example when sift is null, the method returns null and the task skips the request.
	 */
	private Map<String, String> getSearchParams() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("type", sift.type);
			map.put("tag", sift.tag);
			map.put("inttime", sift.inTime);
			map.put("outtime", sift.outTime);
			map.put("mannum", sift.manNum);
			map.put("roomtype", sift.roomType);
			map.put("price", sift.price);
			map.put("bednum", sift.bedNum);
			map.put("roomnum", sift.roomNum);
			map.put("bathnum", sift.bathNum);
			map.put("uid", sift.uid);
			map.put("sort", sift.sort);
			map.put("city", sift.city);
			map.put("page", "0");
			map.put("pagesize", "20");
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getParent().onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// onPreExecute disables the overlay and a failed search enables it again, so a retry can
		// be started only while no search is running.
		case R.id.progress:
			new DataAsyncTask().execute(getSearchParams());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the static qr list, which matches the adapter because both are
		// always set from the same list.
		HouseList house = HouseTabActivity.qr.getList().get(position);
		if (house != null) {
			Intent intent = new Intent(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", house.houseid);
			ActivityAnimaUtils.startActivity(intent, getParent());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private final class DataAsyncTask extends
			AsyncTask<Map<String, String>, Void, QueryResult<HouseList>> {

		private Exception mException;

		@Override
		protected QueryResult<HouseList> doInBackground(
				Map<String, String>... params) {
			QueryResult<HouseList> qr = null;
			try {
				// A null parameter map makes no request and returns null, which onPostExecute
				// treats as a failure.
				if (params[0] != null) {
					qr = HttpResult.getQueryResultByPullXml("so.ashx",
							params[0], "houseinfo", HouseList.class);

				}
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return qr;
		}

		protected void onPreExecute() {
			progressbg.setVisibility(View.VISIBLE);
			progressbg.setEnabled(false);
			if (tv_progress != null) {
				tv_progress.setVisibility(View.GONE);
			}
			if (pb_progress != null) {
				pb_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			// ok and the parent's filters are restored even when the search fails.
			ok = true;
			((HouseTabActivity) getParent()).siftExtra = sift;
			// "1" marks success; a success with an empty list or a row count of "0" still shows
			// the no-data overlay over the empty gallery.
			if (result != null && "1".equals(result.result)) {
				progressbg.setVisibility(View.GONE);
				adapter.setDataAndRefresh(result.getList());
				HouseTabActivity.qr = result;
				if (result.getList() == null || result.getList().size() == 0
						|| "0".equals(result.rowscount)) {
					progressbg.setVisibility(View.VISIBLE);
					if (pb_progress != null) {
						pb_progress.setVisibility(View.GONE);
					}
					if (tv_progress != null) {
						tv_progress.setTextColor(getResources().getColor(R.color.t_black));
						tv_progress.setText(R.string.not_data);
						tv_progress.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// On failure qr takes the result, possibly null, so a later onResume shows the
				// no-data state, and the overlay is enabled again so a tap retries.
				HouseTabActivity.qr = result;
				progressbg.setEnabled(true);
				if (tv_progress != null) {
					tv_progress.setTextColor(getResources().getColor(R.color.t_black));
					tv_progress.setVisibility(View.VISIBLE);
				}
				if (pb_progress != null) {
					pb_progress.setVisibility(View.GONE);
				}
			}
		}
	}
}
