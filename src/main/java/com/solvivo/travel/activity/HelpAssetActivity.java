/*
 * Shows the help entries of one category, picked by the "type" extra, loading them from a
 * SharedPreferences cache or from the server. onCreate reads a per-type timestamp from the "help"
 * preferences file and starts HelpListTask when that timestamp is stale or no cached entries
 * exist. On success the task saves each title/content pair to a file named "help" plus type and
 * records the fetch time. The adapter reads the shared list field, so each change to it is
 * followed by notifyDataSetChanged. Type 7 makes no request, and its null result is filled with
 * built-in entries.
 */
package com.solvivo.travel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.HelpList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HelpAssetActivity extends BaseActivity {
	ListView listView;
	private SharedPreferences share;
	private final String HELP = "help";
	private LayoutInflater inflater;
	int type = 1;
	ArrayList<HelpList> list = new ArrayList<HelpList>();
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Types 4 and 5 show their content inline in each row, so a tap does nothing; other
			// types open PolicyActivity with the tapped entry.
			if (type != 4 && type != 5) {
				startActivityForAnima(new Intent(mContext, PolicyActivity.class).putExtra("type", 2).putExtra(
						"helplist", list.get(position)));
			}
		}
	};
	HelpAssetAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_asset);
		// Falls back to type 1 when the extra is missing.
		type = getIntent().getIntExtra("type", 1);
		switch (type) {// Analytics 帮助页面
		case 4:
			Analytics.showPageView("游天下-1.4.0-资金账户帮助");
			break;
		case 7:
			Analytics.showPageView("游天下-2.5.3-红包帮助");
			break;
		}
		inflater = LayoutInflater.from(mContext);
		listView = (ListView) findViewById(R.id.lt_help_asset);
		adapter = new HelpAssetAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemListener);
		share = mContext.getSharedPreferences(HELP, MODE_PRIVATE);
		boolean isRequest = false;
		// The timestamp key is the type as a string and defaults to 0, so the first visit always
		// requests. For example, data fetched 5 hours ago gives 18,000,000 ms, which is over
		// 14,400,000, so it refreshes.
		long oldTime = share.getLong(type + "", 0);
		long currentTime = System.currentTimeMillis();
		// cached help data expires after 4 hours
		if (currentTime - oldTime > 4 * 3600 * 1000) {
			new HelpListTask().execute();
			isRequest = true;
		} else {
			initList();
		}
		// A fresh timestamp with an empty cache still triggers a request; isRequest stops a second
		// task when one has already started.
		if (list.size() > 0) {
			adapter.notifyDataSetChanged();
		} else {
			if (list.size() < 1 && isRequest==false) {
				new HelpListTask().execute();
			}
		}
	}

	/**
	 * 从SharedPreferences取数据
	 */
	private void initList() {
		// Titles are the keys, so duplicate titles hold only one entry. The map keeps no order, so
		// entries are sorted by HelpListActivity.TITLE_ORDER.
		share = mContext.getSharedPreferences(HELP + type, MODE_PRIVATE);
		Map<String, String> map = new TreeMap<String, String>(HelpListActivity.TITLE_ORDER);
		// The unchecked cast relies on the file holding only strings, which onPostExecute writes.
		map.putAll((Map<String, String>) share.getAll());
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			HelpList h = new HelpList();
			h.title = (String) entry.getKey();
			h.content = (String) entry.getValue();
			list.add(h);
		}
	}

	// 帮助请求
	private final class HelpListTask extends AsyncTask<Void, Void, QueryResult<HelpList>> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected QueryResult<HelpList> doInBackground(Void... params) {
			QueryResult<HelpList> resultList = null;
			if (!isCancel) {
				try {
					// Type 7 skips the request, so resultList stays null and onPostExecute
					// supplies built-in entries.
					if (type != 7) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", type + "");
						map.put("messagename", "yh");
						resultList = HttpApi.getQueryResultByPullXml(map, "detail", HelpList.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return resultList;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task cancelled and closes the activity.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					onCancelled();
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(QueryResult<HelpList> result) {
			// Results that arrive after cancellation or while the activity is finishing are
			// dropped, so no views or toasts are touched.
			if (isCancel || HelpAssetActivity.this.isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// Only "1" counts as success; otherwise the server message is shown and the
				// current list is kept.
				if ("1".equals(result.result)) {
					list = result.getList();
					if (list == null) {
						list = new ArrayList<HelpList>();
					}
					// SharedPreferences
					share = mContext.getSharedPreferences(HELP + type, MODE_PRIVATE);
					// clear() first, so entries removed on the server don't stay in the cache.
					// Duplicate titles overwrite each other here, so a later cache load can hold
					// fewer entries than list.
					SharedPreferences.Editor editor = share.edit().clear();
					for (HelpList h : list) {
						editor.putString(h.title, h.content);
					}
					editor.commit();
					share = mContext.getSharedPreferences(HELP, MODE_PRIVATE);
					// The timestamp is written only after a successful save, so a failed fetch
					// leaves the old time and the next visit retries.
					share.edit().putLong(type + "", System.currentTimeMillis()).commit();
					adapter.notifyDataSetChanged();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// The entries are appended to the current list, not used to replace it.
				if (type == 7) {// 红包帮助
					HelpList helpList = new HelpList();
					helpList.title = "1、什么是红包？";
					helpList.content = "红包在游天下可以作为现金使用，可以直接抵扣房费。";
					list.add(helpList);
					HelpList helpList1 = new HelpList();
					helpList1.title = "2、 一个红包能否拆分使用？";
					helpList1.content = "不能，红包金额高出应付金额时，高出部分不找零不退还。";
					list.add(helpList1);
					HelpList helpList2 = new HelpList();
					helpList2.title = "3、取消订单后红包是否退还？";
					helpList2.content = "如果本次订单所支付的现金部分足够支付违约金，则红包原数退还；如果本次订单所支付的现金部分不足以支付违约金，红包不予退还。";
					list.add(helpList2);
					adapter.notifyDataSetChanged();
				} else {
					// A null result for other types means the request threw or returned nothing;
					// the reason is toasted and the screen closes.
					NotificationUtils.ToastReasonForFailure(mContext, mException);
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			// doInBackground and onPostExecute both check this flag.
			isCancel = true;
		}
	}

	private class HelpAssetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_asset_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.rl_help_bg = convertView.findViewById(R.id.rl_help_bg);
				holder.rl_content = convertView.findViewById(R.id.rl_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HelpList help = list.get(position);
			holder.tv_title.setVisibility(View.VISIBLE);
			// Types 4 and 7 show title and content, and type 5 shows content only. Other types
			// show only the title, and their content opens in PolicyActivity on tap.
			if (type == 4 || type == 7) {
				holder.tv_title.setText(help.title);
				holder.tv_content.setText(help.content);
				holder.rl_content.setVisibility(View.VISIBLE);
			} else if (type == 5) {
				holder.tv_content.setText(help.content);
				holder.rl_content.setVisibility(View.VISIBLE);
				holder.tv_title.setVisibility(View.GONE);
			} else {
				holder.tv_title.setText(help.title);
				holder.rl_content.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title, tv_content;
			public View rl_help_bg, rl_content;
		}
	}
}
