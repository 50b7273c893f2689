/*
 * Lets the user pick a search destination, either by typing a keyword or by tapping a district or
 * subway keyword from groups loaded once in onCreate. Each text change clears the old suggestions,
 * cancels any running AutoSearchTask and starts a new one scoped to the incoming Sift's city, and
 * its result replaces mList. Tapping a suggestion or pressing the IME search action builds a Sift
 * and opens HouseSearchActivity. A group keyword tap does the same, or hands the Sift back as the
 * result when from is "search". Subway keywords first go through MetroStationActivity with request
 * code 100, which onActivityResult handles.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.AutoResult;
import com.solvivo.travel.entity.KeyWord;
import com.solvivo.travel.entity.KeyWordGroup;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索关键字
 */
public class SearchKeywordActivity extends BaseActivity implements TextView.OnEditorActionListener {
	private EditText et_search;// 输入框
	private ImageView iv_cleaner;// 清除输入
	private ListView lv_groups;// 列表父视图
	private ListView lv_keywords;// 关键字列表
	private KeywordListAdapter keywordsAdapter;
	/**
	 * Current suggestions: null until the first successful AutoSearchTask, replaced whole by each
	 * good result and emptied on every text change; read by the adapter, the item listener and
	 * searchKeyword.
	 */
	private ArrayList<AutoResult> mList;
	/**
	 * Kept so that a newer keystroke or a submit can cancel the pending suggestion request.
	 */
	private AutoSearchTask task;
	/**
	 * True while the suggestion list is shown; dispatchKeyEvent uses it so that back closes the
	 * list instead of leaving the screen.
	 */
	private boolean isSearhing;
	private String from;// 来源list,search
	/**
	 * Filter received under "SIFT". Its city scopes both requests and its tag seeds the input box,
	 * and group keyword taps write into this same object, so its other fields carry over.
	 */
	private Sift sift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_search_keyword, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("关键字");
		initView();
		from = getIntent().getStringExtra("from");
		sift = (Sift) getIntent().getSerializableExtra("SIFT");
		keywordsAdapter = new KeywordListAdapter();
		lv_keywords.setAdapter(keywordsAdapter);
		lv_keywords.setOnItemClickListener(new ListItemListener());
		iv_cleaner.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(mTextWatcher);
		// sift is read here and in both tasks without a null check, so the launching intent must
		// carry a "SIFT" extra.
		new DistrictListTask().execute();
		// Setting the text fires mTextWatcher, so a non-empty incoming tag starts a suggestion
		// search and shows the list at once.
		et_search.setText(sift.tag);
	}

	private void initView() {
		iv_cleaner = (ImageView) findViewById(R.id.iv_cleaner);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_groups = (ListView) findViewById(R.id.lv_groups);
		lv_keywords = (ListView) findViewById(R.id.lv_keywords);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cleaner:// 清除搜索键
			// Clearing fires onTextChanged with empty text, which calls cancelSearch; all clicks
			// then fall through to the base handler.
			et_search.getText().clear();
			break;
		default:
			break;
		}
		super.onClick(v);
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back while suggestions are showing only closes them; otherwise the normal back handling
		// runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && isSearhing) {
			cancelSearch();
			return true;
		}
		return super.dispatchKeyEvent(event);
	};

	/**
	 * Runs on every non-empty text change, so repeated calls just keep the list, clear button and
	 * keyboard showing.
	 */
	private void startSearch() {
		isSearhing = true;
		lv_keywords.setVisibility(View.VISIBLE);
		iv_cleaner.setVisibility(View.VISIBLE);
		Utils.showSoftKeyBoard(mContext, et_search);

	}

	private void cancelSearch() {
		isSearhing = false;
		et_search.getText().clear();
		lv_keywords.setVisibility(View.GONE);
		iv_cleaner.setVisibility(View.GONE);
		Utils.hideSoftKeyBoard(mContext, et_search);
	}

	/***
	 * 输入监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Old suggestions are dropped before the new request, so entries for a previous
			// keyword never stay visible; if the new request fails, the list stays empty.
			if (mList != null && mList.size() > 0) {
				mList.clear();
				keywordsAdapter.notifyDataSetChanged();
			}

			if (!Common.isNullOrEmpty(s.toString())) {
				startSearch();
				String keyword = s.toString().trim();
				// Cancelling the previous task means a slow answer for an older keyword cannot
				// overwrite mList after a newer one.
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
					task = null;
				}
				task = new AutoSearchTask();
				task.execute(keyword);
			} else {
				cancelSearch();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/***
	 * 自动提示列表
	 */
	private final class KeywordListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null mList counts as empty, so the adapter can be attached before any search has
			// finished.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mList != null) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.search_keyword_item, null);
				}
				AutoResult result = mList.get(position);
				TextView tv_text = (TextView) convertView
						.findViewById(R.id.tv_text);
				tv_text.setText(result.displaypath);
				return convertView;
			}
			return null;
		}

	}

	/***
	 * 搜索自动提示
	 * 
	 */
	private class AutoSearchTask extends
			AsyncTask<String, Void, QueryResult<AutoResult>> {

		@Override
		protected QueryResult<AutoResult> doInBackground(String... params) {
			String keyword = params[0];
			QueryResult<AutoResult> queryResult = null;
			HashMap<String, String> maps = new HashMap<String, String>();
			// The request carries the message name, the keyword and sift.city; the reply is parsed
			// from "location" elements into AutoResult items.
			maps.put("messagename", "SearchKeyWords");
			maps.put("keyword", keyword);
			maps.put("city", sift.city);
			// Any network or parse failure yields null, which onPostExecute ignores.
			try {
				queryResult = HttpApi.getQueryResultByPullXml(maps, "location",
						AutoResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		@Override
		protected void onPostExecute(QueryResult<AutoResult> result) {
			if (!isCancelled()) {
				// Only a result code of "1" with a non-empty list replaces mList; anything else
				// leaves the already cleared list as it is.
				if (result != null && "1".equals(result.result)
						&& result.getList() != null
						&& result.getList().size() > 0) {
					mList = result.getList();
					keywordsAdapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}

	}

	private final class ListItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Analytics.trackEvent("游天下-2.0-搜索页", "点击", "自动提示,1");
			Sift sift = new Sift();
			sift.type = "1";
			sift.path = mList.get(position).path;
			sift.displaypath = mList.get(position).displaypath;
			// The tag is the last space-separated part of displaypath, e.g. "X Y Z" gives "Z",
			// while path and displaypath are copied whole.
			String[] adress = mList.get(position).displaypath.split(" ");
			sift.tag = adress[adress.length - 1];
			Intent intent = new Intent(mContext, HouseSearchActivity.class);
			intent.putExtra("SIFT", sift);
			startActivityForAnima(intent);
			// A caller that opened this screen with from "list" gets RESULT_OK without data; in
			// every case this screen closes after HouseSearchActivity starts.
			if ("list".equals(from)) {
				setResult(RESULT_OK);
			}
			finish();
		}

	}

	// 搜索
	private void searchKeyword() {
		// With suggestions present, submit acts like tapping the first one; with none, the raw
		// text becomes the tag and no path is set.
		if (!Common.isNullOrEmpty(et_search.getText().toString())) {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
			Sift sift = new Sift();
			sift.type = "1";
			if (mList == null || mList.size() == 0) {
				sift.tag = et_search.getText().toString();
			} else {
				sift.path = mList.get(0).path;
				sift.displaypath = mList.get(0).displaypath;
				String[] adress = mList.get(0).displaypath.split(" ");
				sift.tag = adress[adress.length - 1];
			}
			// The Sift is built before this clear because clearing fires onTextChanged, which
			// empties mList and hides the list and keyboard.
			et_search.getText().clear();
			Intent intent = new Intent(mContext, HouseSearchActivity.class);
			intent.putExtra("SIFT", sift);
			startActivityForAnima(intent);
			Analytics.trackEvent("游天下-2.0-搜索页", "点击", "搜索按钮,1");
			if ("list".equals(from)) {
				setResult(RESULT_OK);
			}
			finish();
		} else {
			// Empty input only shows a prompt and keeps the screen open.
			Toast.makeText(mContext, "请输入目的地", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the station picker started for subway keywords in KeyWordAdapter; data is
		// read without a null check on RESULT_OK.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// With from "search", the picker's data goes straight back to the caller; otherwise
			// the returned Sift replaces the field and opens HouseSearchActivity.
			if ("search".equals(from)) {
				setResult(RESULT_OK, data);
			} else {
				sift = (Sift) data.getSerializableExtra("SIFT");
				Intent intent = new Intent(mContext, HouseSearchActivity.class);
				intent.putExtra("SIFT", sift);
				startActivityForAnima(intent);
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action submits; returning false for other actions leaves them to
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchKeyword();
			return true;
		}
		return false;
	}

	/**
	 * 关键字分类
	 * 
	 */
	private class KeyWordAdapter extends BaseAdapter {
		private final KeyWordGroup group;
		private List<KeyWord> words;
		/**
		 * Count last returned by getCount, recomputed on every call.
		 */
		private int countNum=0;

		KeyWordAdapter(Query<KeyWordGroup, KeyWord> words) {
			super();
			this.group = words.getBean();
			this.words = words.getList();
		}

		@Override
		public int getCount() {
			// Groups of up to 8 words show them all; larger groups show 8 cells while collapsed
			// and all once open, e.g. 12 words give 8, then 12 after expanding.
			if (words.size() <= 8) {
				countNum=words.size();
			} else {
				if (!group.isOpen) {
					countNum = 8;
				} else if (group.isOpen) {
					countNum=words.size();
				}
			}
			return countNum;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(mContext);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setMaxLines(2);
				((TextView) convertView).setTextSize(16);
				((TextView) convertView).setTextColor(Color.parseColor("#999999"));
				((TextView) convertView).setBackgroundColor(getResources().getColor(R.color.white));
				int dp_10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
				((TextView) convertView).setPadding(dp_10, dp_10, dp_10, dp_10);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, dp_10 * 6);
				convertView.setLayoutParams(params);
			}
			// Captured as finals for the click listener below, because the listener runs after
			// this bind.
			final String path = words.get(position).path;
			final String name = words.get(position).name;
			// In a collapsed large group, the eighth cell (position 7) shows an arrow instead of a
			// name. Tapping it sets isOpen on the shared KeyWordGroup, so the state survives the
			// fresh adapter DistrictAdapter builds on rebind.
			if (words.size()> 8 && !group.isOpen && position == 7) {
				Drawable img = getResources().getDrawable(R.drawable.droplist);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				int dp_24 = getResources()
						.getDimensionPixelSize(R.dimen.scan_corner_width);
				((TextView) convertView).setPadding(dp_24, dp_24, dp_24, dp_24);
				((TextView) convertView).setCompoundDrawables(null, img, null,
						null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						group.isOpen = true;
						notifyDataSetChanged();
					}
				});
			} else {
				((TextView) convertView).setText(words.get(position).name);
				// Padding and drawables are reset in both branches because a recycled cell may
				// come from the other kind.
				int dp_10 = getResources().getDimensionPixelSize(R.dimen.dp_10);
				((TextView) convertView).setPadding(dp_10, dp_10, dp_10, dp_10);
				((TextView) convertView).setCompoundDrawables(null, null, null,
						null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes into the activity's shared sift, keeping its city and other
						// incoming fields.
						sift.path = path;
						sift.tag = name;
						sift.type = "1";
						// Subway groups first pick a station through MetroStationActivity, and the
						// answer comes back in onActivityResult under request 100.
						if ("subway".equalsIgnoreCase(group.type)) {
							startActivityForResultAndAnima((new Intent(mContext, MetroStationActivity.class)).putExtra(
									"SIFT", sift), 100);
						} else {
							// With from "search", the Sift goes back as result data; otherwise
							// HouseSearchActivity opens and the caller gets RESULT_OK without
							// data.
							if ("search".equals(from)) {
								setResult(RESULT_OK, new Intent()
										.putExtra("SIFT", sift));
							} else {
								Intent intent = new Intent(mContext, HouseSearchActivity.class);
								intent.putExtra("SIFT", sift);
								startActivityForAnima(intent);
								setResult(RESULT_OK);
							}
							finish();
						}
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * 各行政区适配器
	 * 
	 */
	private class DistrictAdapter extends BaseAdapter {
		List<Query<KeyWordGroup, KeyWord>> groups;

		public DistrictAdapter(List<Query<KeyWordGroup, KeyWord>> groups) {
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_keyword_type, null);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.gv_keywords = (GridView) convertView.findViewById(R.id.gv_keywords);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			KeyWordGroup group = groups.get(position).getBean();
			holder.tv_type.setText(group.name);
			// A fresh KeyWordAdapter is set on every bind, because a recycled row may have shown a
			// different group.
			KeyWordAdapter adapter = new KeyWordAdapter(groups.get(position));
			holder.gv_keywords.setAdapter(adapter);

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_type;
			public GridView gv_keywords;
		}
	}

	/***
	 * 区域关键字获取
	 * 
	 */
	private class DistrictListTask extends
			AsyncTask<Void, Void, List<Query<KeyWordGroup, KeyWord>>> {
		@Override
		protected List<Query<KeyWordGroup, KeyWord>> doInBackground(
				Void... params) {
			List<Query<KeyWordGroup, KeyWord>> list = null;
			Map<String, String> param = new HashMap<String, String>();
			// Asks for the keyword groups of sift.city with an empty type.
			param.put("messagename", "districtlist");
			param.put("city", sift.city);
			param.put("type", "");
			try {
				list = HttpApi.getKeyWords(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Query<KeyWordGroup, KeyWord>> result) {
			// On a null result neither onLoadSuccess runs nor an adapter is set, so the group list
			// stays empty.
			if (result != null) {
				onLoadSuccess();
				DistrictAdapter adapter = new DistrictAdapter(result);
				lv_groups.setAdapter(adapter);
			}
		}
	}
}
