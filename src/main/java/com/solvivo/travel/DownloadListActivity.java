/*
 * Shows recommended downloads fetched once from tjdown.ashx and lets a tap open each entry's
 * download URL. GetDownloadListTask fetches and parses the list off the main thread and stores it
 * in the shared queryResult field. onPostExecute then swaps that list into mlist, which the
 * adapter reads with an icon per row. The static state flag is set on a click and cleared after a
 * load completes or a valid row's link is launched, so taps in between are ignored.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.DataUtils;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.DownloadListItem;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.img.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐下载页面
 */
public class DownloadListActivity extends BaseActivity {

	private LinearLayout ll_loading;
	private ListView lv_download_list;
	private List<DownloadListItem> mlist;
	/**
	 * Written by the background task and read by onPostExecute. When result is non-null, both
	 * point to the same object.
	 */
	private QueryResult<DownloadListItem> queryResult;
	private GetDownloadListTask currentTask;
	private DownloadListAdapter adapter;
	ImageDownloader downloader;
	private LayoutInflater inflater;
	private int page = 0;
	private View footerView;
	private ProgressBar moreProgressBar;
	/**
	 * A placeholder decoded once and shared by every row, both while an icon downloads and when an
	 * item has no icon.
	 */
	Bitmap bitmap;
	private TextView moreTextView,tv_download_list_tips,tv_downloadlist_nodata;
	private ProgressBar pb_download_list_tips;
	/**
	 * Static, so it is shared across instances; true from an accepted click until a load finishes
	 * or a row's link is launched.
	 */
	public static boolean state = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.download_list);
		setTitleBar(1, "返回", "推荐下载", "false");
		downloader = new ImageDownloader();
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.a_image_loding);
		queryResult = new QueryResult<DownloadListItem>();
		inflater = LayoutInflater.from(this);
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_download_list = (ListView) findViewById(R.id.lv_download_list);
		tv_downloadlist_nodata = (TextView) findViewById(R.id.tv_downloadlist_nodata);
		moreTextView = (TextView) footerView.findViewById(R.id.content);
		pb_download_list_tips = (ProgressBar) findViewById(R.id.pb_download_list_tips);
		tv_download_list_tips = (TextView) findViewById(R.id.tv_download_list_tips);
		mlist = new ArrayList<DownloadListItem>();
		adapter = new DownloadListAdapter();
		lv_download_list.setAdapter(adapter);
		currentTask = new GetDownloadListTask();
		currentTask.execute();
		lv_download_list.setOnItemClickListener(new ListClickListener());
		
		// Retry after a failed load: this replaces any running task and swaps the retry text for
		// the spinner.
		tv_download_list_tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTask != null && ! currentTask.isCancelled()) {
					currentTask.cancel(true);
				}
				 currentTask = new GetDownloadListTask();
				 currentTask.execute();
				 tv_download_list_tips.setVisibility(View.GONE);
				 pb_download_list_tips.setVisibility(View.VISIBLE);
			}
		});

		Analytics.showPageView("游天下-1.5.2-设定价格页");
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		if (mode == 1) {
			finish();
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

	private class DownloadListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DownloadListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.download_list_item, null);
				holder = new ViewHolder();
				holder.iv_packageimage = (ImageView) convertView
						.findViewById(R.id.iv_packageimage);
				holder.tv_download_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_download_list_item_name);
				holder.tv_download_list_item_description = (TextView) convertView
						.findViewById(R.id.tv_download_list_item_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist.get(position) != null) {

				// Empty fields clear whatever text the recycled view last showed.
				if (!Common.isNullOrEmpty(mlist.get(position).name)) {
					holder.tv_download_list_item_name
							.setText(mlist.get(position).name);
				} else {
					holder.tv_download_list_item_name.setText("");
				}

				if (!Common.isNullOrEmpty(mlist.get(position).miaoshu)) {
					holder.tv_download_list_item_description
							.setText(mlist.get(position).miaoshu);
				} else {
					holder.tv_download_list_item_description.setText("");
				}

				// Icons load asynchronously into the row's ImageView with the placeholder shown
				// meanwhile. The path is built from tubiao with 128 and 128 arguments.
				if (!Common.isNullOrEmpty(mlist.get(position).tubiao)) {
					
					downloader.download(Common.getImgPath(mlist.get(position).tubiao,128,128),
							holder.iv_packageimage, bitmap);
				} else {
					holder.iv_packageimage.setImageBitmap(bitmap);
				}

			}
			return convertView;
		}

		public class ViewHolder {
			TextView tv_download_list_item_name;
			TextView tv_download_list_item_description;
			ImageView iv_packageimage;
		}

	}

	private class GetDownloadListTask extends AsyncTask<Void, Void, QueryResult<DownloadListItem>> {
		String url;
		InputStream in = null;

		@Override
		protected QueryResult<DownloadListItem> doInBackground(Void... params) {
				QueryResult<DownloadListItem> result = null;
				try {
				
					HashMap<String, String> values = new HashMap<String, String>();
					// The only query parameter is baoming=android; the request has no paging, so
					// one response holds the whole list.
					values.put("baoming", "android");
					url = NetManager.buildUrl("tjdown.ashx", values);
					in = NetManager.handleGetRequest(url);
					// Elements named tjlist in the XML stream are mapped onto DownloadListItem
					// objects.
					queryResult = DataUtils.getQueryResultByPullXml(in,"tjlist", new DownloadListItem().getClass());
					result = queryResult;
					
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(QueryResult<DownloadListItem> result) {
			if (result != null) {
				// Code "1" with rows fills the list; "1" with an empty list and code "0" both show
				// the same no-content message; "-1" sends the user to login.
				if ("1".equals(queryResult.result)) {
					if (queryResult.getList() != null
							&& queryResult.getList().size() > 0) {
						ll_loading.setVisibility(View.GONE);
						lv_download_list.setVisibility(View.VISIBLE);
						moreProgressBar.setVisibility(View.GONE);

						if (queryResult.getList() != null) {

							// The list reference is replaced rather than copied, and
							// notifyDataSetChanged makes the adapter redraw from the new mlist.
							mlist = queryResult.getList();
						}

						adapter.notifyDataSetChanged();
					} else if (queryResult.getList() != null
							&& queryResult.getList().size() == 0) {
						ll_loading.setVisibility(View.GONE);
						lv_download_list.setVisibility(View.GONE);
						tv_downloadlist_nodata.setText("目前没有推荐下载内容。");
						tv_downloadlist_nodata.setVisibility(View.VISIBLE);
					}
				} else if("0".equals(queryResult.result))
				{
					ll_loading.setVisibility(View.GONE);
					lv_download_list.setVisibility(View.GONE);
					tv_downloadlist_nodata.setText("目前没有推荐下载内容。");
					tv_downloadlist_nodata.setVisibility(View.VISIBLE);
				}else if ("-1".equals(queryResult.result))
				{
					Common.login(DownloadListActivity.this);
				}
			}else
			{
				
				// Unlike a server-side error, a failed fetch leaves the loading area in place and
				// offers the retry text.
				pb_download_list_tips.setVisibility(View.GONE);
				tv_download_list_tips.setVisibility(View.VISIBLE);
			}
			// Cleared after every completed load, success or not.
			state = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	private class ListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(!state){
				// Set before handling so that a second tap arrives while the first is processed is
				// ignored.
				state = true;
				// The event is recorded for every accepted click, footer included.
				Analytics.trackEvent("游天下-2.0-推荐下载页", "点击", "列表项，1");
				if (view.equals(footerView)) {
					if (currentTask != null && ! currentTask.isCancelled()) {
						currentTask.cancel(true);
					}
					currentTask = new GetDownloadListTask();
					currentTask.execute();
				} else {
					if (mlist != null && mlist.size() > 0
							&& mlist.get(position) != null) {
						Intent intent = new Intent();
						// ACTION_VIEW hands the URL to whatever app on the device handles that
						// URI, usually a browser.
						intent.setAction(android.content.Intent.ACTION_VIEW);
						try {
							Uri content_url = Uri.parse(mlist.get(position).downurl);
							intent.setData(content_url);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cleared right after launching, because an item tap starts no task whose
						// onPostExecute would reset it.
						state = false;
					}
				}
			}
		}
	}
}
