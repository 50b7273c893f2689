/*
 * Shows a list of guide entries for one of five categories picked by the "type" extra, taken from
 * a local cache or fetched from a server. onCreate sets the title from the type, then reads a
 * per-type timestamp from the "help" preferences file. If that timestamp is over four hours old,
 * HelpListTask downloads the entries; otherwise initList loads cached title/content pairs from the
 * "help"+type file. A successful download rewrites that cache and its timestamp, then replaces the
 * list that the adapter and click listener read. Types 1–3 show titles that open PolicyActivity on
 * tap, while types 4 and 5 show the content inline.
 */
package com.solvivo.travel;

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

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.HelpList;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 新手指南列表
 */
public class HelpListActivity extends BaseActivity {

	Context mContext;

	ListView listView;

	HelpListAdapter adapter;

	private LayoutInflater inflater;

	/**
	 * Name of the preferences file that stores fetch timestamps keyed by type, and the prefix of
	 * each per-type cache file.
	 */
	private final String HELP = "help";

	private SharedPreferences share;

	/**
	 * Chooses the title, the cache file, the request parameter and the row layout; it stays 1 when
	 * the intent has no extra.
	 */
	int type = 1;

	/**
	 * The adapter, the click listener and the task all read this field; the task swaps in a new
	 * list object, and the adapter still sees it because it reads the field on every call.
	 */
	ArrayList<HelpList> list = new ArrayList<HelpList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_details);
		mContext = this;

		String title = "";
		// A value outside 1–5 leaves the title empty but still loads and requests data for that
		// number.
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
			title = "相关帮助";
			Analytics.showPageView("游天下-1.4.0-资金账户帮助");
			break;
		case 5:
			title = "使用规则";
			break;
		default:
			break;
		}
		setTitleBar(1, "返回", title, "false");

		inflater = LayoutInflater.from(mContext);
		listView = (ListView) findViewById(R.id.lt_help_details);
		adapter = new HelpListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemListener);
		boolean isRequest=false;
		share = mContext.getSharedPreferences(HELP, Context.MODE_PRIVATE);
		// Key is the type as text, e.g. "3"; a type never fetched gives 0, so its first open
		// always requests.
		long oldTime =share.getLong(type+"", 0);
		long currentTime = System.currentTimeMillis();
		// 1000*60*60*4 = 14,400,000 ms, four hours, which still fits in an int.
		if(currentTime-oldTime>1000*60*60*4){
			new HelpListTask().execute();
			isRequest=true;
		}else {
			initList();
		}
		
		// A fresh timestamp with an empty cache still triggers a fetch; isRequest stops a second
		// task when one was already started, since the list is still empty while it runs.
		if (list.size() > 0) {
			adapter.notifyDataSetChanged();
		}else if(list.size()<1 && !isRequest){
			new HelpListTask().execute();
		}
	}

	private void initList(){
		// Cached entries live in a separate file per type, for example "help3". The title is the
		// key and the content is the value, so rows with the same title collapse to one. The map
		// keeps no order, so rows are sorted by title: numbered titles by their number ("2、"
		// before "10、"), the rest alphabetically.
		share = mContext.getSharedPreferences(HELP+type, Context.MODE_PRIVATE);
		Map<String, String> map=new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Compares the lengths of the leading digit runs, e.g. "10、a" gives "10" (2) and
				// "2、b" gives "2" (1), so d = 1 and "2、b" sorts first. A title with no leading
				// digit gives an empty run and sorts ahead of numbered ones. Ties fall back to
				// compareTo, so only equal titles compare as 0.
				int d = a.split("\\D", 2)[0].length() - b.split("\\D", 2)[0].length();
				return d != 0 ? d : a.compareTo(b);
			}
		});
		// The task writes only strings into these files, so the unchecked cast holds for data this
		// class stored.
		map.putAll((Map<String, String>) share.getAll());
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = (Map.Entry<String, String>) it.next();
			HelpList h = new HelpList();
			h.title = e.getKey();
			h.content = e.getValue();
			list.add(h);
		}
	}
	
	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only guide types 1–3 open a detail page, passing the tapped entry with type 2;
			// position indexes the current list.
			if (type != 4 && type != 5) {
				ActivityAnimaUtils.startActivity(new Intent(mContext,PolicyActivity.class).putExtra("type", 2).putExtra("helplist", list.get(position)),HelpListActivity.this);
			}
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_details_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.rl_help_bg = convertView.findViewById(R.id.rl_help_bg);
				holder.rl_content = (View) convertView.findViewById(R.id.rl_content);
				holder.iv_tr = (View) convertView.findViewById(R.id.iv_tr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HelpList help = list.get(position);
			if (type != 4 && type != 5) {
				// A single row gets a fully rounded background, and otherwise first, last and
				// middle rows get top, bottom and middle shapes, so the rows read as one grouped
				// block.
				if (position == 0 && position == list.size() - 1) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_all_round));
				} else if (position == 0) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_top));
				} else if (position == list.size() - 1) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_bottom));
				} else {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_middle));
				}
			}else{
				// Types 4 and 5 use the "_normal" variants of the same four shapes.
				if (position == 0 && position == list.size() - 1) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_all_round_normal));
				} else if (position == 0) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_top_normal));
				} else if (position == list.size() - 1) {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_bottom_normal));
				} else {
					holder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_middle_normal));
				}
			}
			
			// Recycled rows may carry a hidden title from the type 5 branch, so visibility is
			// reset before each bind.
			holder.tv_title.setVisibility(View.VISIBLE);
			if(type == 4){
				holder.tv_title.setText(help.title);
				holder.tv_content.setText(help.content);
				holder.rl_content.setVisibility(View.VISIBLE);
				holder.iv_tr.setVisibility(View.GONE);
			}else if(type == 5){
				holder.tv_content.setText(help.content);
				holder.rl_content.setVisibility(View.VISIBLE);
				holder.tv_title.setVisibility(View.GONE);
				holder.iv_tr.setVisibility(View.GONE);
			} else {
				holder.tv_title.setText(help.title);
				holder.rl_content.setVisibility(View.GONE);
				holder.iv_tr.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public View rl_help_bg;
			public TextView tv_title;
			public View iv_tr;
			public TextView tv_content;
			public View rl_content;
		}
	}

	private final class HelpListTask extends
			AsyncTask<Void, Void, QueryResult<HelpList>> {
		/**
		 * Set on cancel and checked before the request and before results are applied, so a
		 * cancelled task changes nothing.
		 */
		private boolean isCancel;
		private Exception mException;

		@Override
		protected QueryResult<HelpList> doInBackground(Void... params) {
			QueryResult<HelpList> result = null;
			if (isCancel)
				return result;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", type+"");
				// Sends the type as a parameter to "yh.ashx" and parses each "detail" element into
				// a HelpList.
				result = HttpResult.getQueryResultByPullXml("yh.ashx", map,
						"detail", HelpList.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Dismissing the loading dialog cancels the task and closes the screen.
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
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
			if (isCancel)
				return;
			if (isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				// "-1" sends the user to login, "1" is success, and any other code shows the
				// server's message.
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)) {
					list = result.getList();
					if(list==null){
						list = new ArrayList<HelpList>();
					}
					share = mContext.getSharedPreferences(HELP+type, Context.MODE_PRIVATE);
					// clear() drops titles the server no longer returns; each title is a key, so
					// duplicate titles keep the last content.
					SharedPreferences.Editor edit=share.edit().clear();
					Iterator<HelpList> it = list.iterator();
					while (it.hasNext()) {
						HelpList h = it.next();
						edit.putString(h.title, h.content);
					}
					edit.commit();
					share = mContext.getSharedPreferences(HELP, Context.MODE_PRIVATE);
					edit=share.edit();
					// The timestamp is written only after a successful fetch, so a failed or
					// cancelled request is retried on the next open.
					edit.putLong(type+"", System.currentTimeMillis());
					edit.commit();
					adapter.notifyDataSetChanged();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// A null result means the request threw; the stored exception explains the failure
				// before the screen closes.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Interrupts the background request if it is running and marks the task so
			// onPostExecute ignores late results.
			this.cancel(true);
			isCancel = true;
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
	protected void handlerTitleBarEvent(int mode) {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; held-key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
