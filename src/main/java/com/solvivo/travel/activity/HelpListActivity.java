/*
 * Shows a list of help entries for the guide kind passed in the "type" extra, taking them from a
 * per-type SharedPreferences cache or from a network request. onCreate reads the time of the last
 * fetch from the "help" preferences, initList fills the list field from the "help"+type
 * preferences, and HelpListTask replaces that field with server data, rewrites both preference
 * files and refreshes HelpListAdapter, which reads the field directly. For type 7 the task makes
 * no request and its result handler adds fixed entries instead. The type also decides which parts
 * of each row show and whether a tap opens a detail screen.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class HelpListActivity extends BaseActivity {
	/** Cached help titles in order: numbered titles by their number ("2、" before "10、"), the rest alphabetically. */
	static final Comparator<String> TITLE_ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			// Subtracts the lengths of the leading digit runs: "2、…" gives "2" (length 1) and
			// "10、…" gives "10" (length 2), so d = -1 and 2 sorts first; a title with no leading
			// digit gives length 0 and so comes before numbered ones; equal lengths fall back to
			// String.compareTo.
			int d = a.split("\\D", 2)[0].length() - b.split("\\D", 2)[0].length();
			return d != 0 ? d : a.compareTo(b);
		}
	};
	private final String HELP="help";
	Context mContext;
	/**
	 * Guide kind from the intent, defaulting to 1; it picks the header title, the preference file
	 * names, the row layout and the click behaviour.
	 */
	int type = 1;
	ArrayList<HelpList> list = new ArrayList<HelpList>();
	ListView listView;
	HelpListAdapter adapter;
	private SharedPreferences share;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_details, LAYOUT_TYPE_HEADER);
		setHeaderLeftText("");
		mContext = this;
		String title = "";
		type = getIntent().getIntExtra("type", 1);
		switch (type) {
		case 1:
			title = "入门指南";
			break;
		case 2:
			title = "房东指南";
			break;
		case 3:
			title = "租客指南";
			break;
		case 4:
			title = "使用帮助";
			Analytics.showPageView("游天下-1.4.0-资金账户帮助");
			break;
		case 5:
			title = "使用帮助";
			break;
		case 7:
			Analytics.showPageView("游天下-2.5.3-红包帮助");
			break;

		default:
			break;
		}
		inflater = LayoutInflater.from(mContext);
		listView = (ListView) findViewById(R.id.lt_help_details);
		adapter = new HelpListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemListener);
		setHeaderBar(title);
		// This file holds one last-fetch timestamp per type, keyed by the type as a string; a
		// missing key reads as 0, which is always older than the age limit below.
		share = mContext.getSharedPreferences(HELP, Context.MODE_PRIVATE);
		long oldTime = share.getLong(""+type, 0L);
		long currentTime = System.currentTimeMillis();
		boolean isRequest = false;
		// 1000*60*60*4 = 14,400,000 ms, so a cache older than four hours is refetched; otherwise
		// the cached entries are loaded at once on the main thread.
		if(currentTime-oldTime>1000*60*60*4){
			new HelpListTask().execute();
			isRequest = true;
		}else{
			initList();
		}
		// Right after a fetch starts the list is still empty, but isRequest stops a second task;
		// an empty cache that is still within the four hours triggers a fetch here.
		if(list.size()>0){
			adapter.notifyDataSetChanged();
		}else{
			if(list.size()<1 && !isRequest){
				new HelpListTask().execute();
			}
		}
	}
	private void initList() {
		// Entries of each type live in their own file named "help" plus the type, one preference
		// per title with the content as its value.
		share = mContext.getSharedPreferences(HELP+type, Context.MODE_PRIVATE);
		// The preference map keeps no order, so entries are sorted by TITLE_ORDER.
		Map<String, String> map = new TreeMap<String, String>(TITLE_ORDER);
		map.putAll((Map<String, String>) share.getAll());
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while(it.hasNext()){
			// Each title is a preference key, so items sharing a title collapse into one.
			Map.Entry<String, String> entry = it.next();
			HelpList h = new HelpList();
			h.title = entry.getKey();
			h.content = entry.getValue();
			list.add(h);
		}
	}
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Types 4 and 5 already show content inline, so only the other types open
			// PolicyActivity with the tapped HelpList and a fixed type of 2.
			if (type != 4 && type != 5)
				startActivityForAnima(new Intent(mContext, PolicyActivity.class)
						.putExtra("type", 2).putExtra("helplist", list.get(position)));
		}
	};

	private class HelpListAdapter extends BaseAdapter {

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
			// Rows are recycled through the ViewHolder tag, so tv_title is made visible again on
			// each bind in case a reused row was hidden for type 5.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_details_header, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.rl_help_bg = (View) convertView.findViewById(R.id.rl_help_bg);
				holder.rl_content = (View) convertView.findViewById(R.id.rl_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HelpList help = list.get(position);
			holder.tv_title.setVisibility(View.VISIBLE);
			// Types 4 and 7 show title and content, type 5 only the content, every other type only
			// the title.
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
			public TextView tv_title;
			public TextView tv_content;
			public View rl_help_bg;
			public View rl_content;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(type==4){
			Analytics.showPageView("游天下-1.4.0-资金账户帮助");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Only the first back event finishes the activity; repeats from a held key go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	
	
	private final class HelpListTask extends AsyncTask<Void, Void, QueryResult<HelpList>> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected QueryResult<HelpList> doInBackground(Void... params) {
			QueryResult<HelpList> result = null;
			if (!isCancel) {
				try {
					// Type 7 skips the request and returns null, which onPostExecute takes as the
					// cue to build its fixed local entries.
					if (type != 7){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "" + type);
						map.put("messagename", "yh");
						result = HttpApi.getQueryResultByPullXml(map, "detail", HelpList.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Calling onCancelled from the dialog sets isCancel and cancels the task, so a
					// late onPostExecute returns without touching the finished activity.
					onCancelled();					
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(QueryResult<HelpList> result) {
			if (isCancel||isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				if ("1".equals(result.result)) {
					// Replacing the field rather than its contents is enough because the adapter
					// reads list on every call.
					list = result.getList();
					if(list==null){
						list = new ArrayList<HelpList>();
					}
					share = mContext.getSharedPreferences(HELP+type, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					// Clearing first drops titles the server no longer returns; the timestamp is
					// written only after these entries are committed.
					editor.clear();
					for (HelpList h : list) {
						editor.putString(h.title, h.content);
					}
					editor.commit();
					share = mContext.getSharedPreferences(HELP, Context.MODE_PRIVATE);
					share.edit().putLong(""+type, System.currentTimeMillis()).commit();
					adapter.notifyDataSetChanged();
				} else {
					// Any result code other than "1" shows the server message and keeps whatever
					// list was already shown.
					Common.createCustomToast(mContext, result.message);
				}
			} else if (type == 7) {
				//红包使用帮助为本地内容
				HelpList a = new HelpList();
				a.title = "1、什么是红包？";
				a.content = "红包在游天下可以作为现金使用，可以直接抵扣房费。";
				list.add(a);
				HelpList a1 = new HelpList();
				a1.title = "2、 一个红包能否拆分使用？";
				a1.content = "不能，红包金额高出应付金额时，高出部分不找零不退还。";
				list.add(a1);
				HelpList a2 = new HelpList();
				a2.title = "3、取消订单后红包是否退还？";
				a2.content = "如果本次订单所支付的现金部分足够支付违约金，则红包原数退还；如果本次订单所支付的现金部分不足以支付违约金，红包不予退还。";
				list.add(a2);
				adapter.notifyDataSetChanged();
			} else {
				// A null result for any other type means the request threw; the saved exception is
				// reported and the screen closes.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// cancel(true) may interrupt the worker thread if the request is still running.
			cancel(true);
			isCancel = true;
		}
	}
}
