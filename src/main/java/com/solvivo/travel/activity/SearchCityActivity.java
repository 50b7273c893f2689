/*
 * Lets the user choose a destination in one of three ways: tapping a hot city, tapping a letter
 * and then a city from that letter's list, or typing a keyword and picking from suggestions
 * fetched in the background. Each choice builds a Sift with type "1". Grid picks either hand it
 * back to the caller or open HouseSearchActivity with it, depending on the "from" extra; keyword
 * picks always open HouseSearchActivity. After either, the screen finishes. Typing triggers
 * mTextWatcher, which cancels any running AutoSearchTask and starts a new one. The task's results
 * fill mList, which KeywordsAdapter, searchKeyword and ListItemListener all read. isSearhing marks
 * when the suggestion list is open, so Back and the cancel label close it instead of leaving the
 * screen.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.AutoResult;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the editor-action listener so the keyboard's search key can submit the typed keyword;
 * view clicks arrive through onClick, which is inherited from BaseActivity.
 */
public class SearchCityActivity extends BaseActivity implements TextView.OnEditorActionListener {

	private GridView gv_hotcity;
	private HotCityAdapter adapter;
	private ABCAdapter abc_adapter;
	/**
	 * Loaded in onCreate from resources; while it is still null, HotCityAdapter reports zero items
	 * instead of failing.
	 */
	private String[] hotcity = null;
	/**
	 * Caller's "from" extra: "search" returns the Sift as this screen's result, and "list" sets
	 * RESULT_OK without data after opening the result screen. Any other value, including null,
	 * only opens the result screen; each check calls equals on the literal, so a null value is
	 * harmless.
	 */
	private String from;
	/**
	 * The city list currently shown in gv_city_sort; CitysItemListener indexes it by position, so
	 * it must always be the same array that was handed to the grid's adapter.
	 */
	private String[] cities = null;
	/**
	 * Letters offered in the index grid; each has its own branch in ABCItemListener that loads the
	 * matching city array.
	 */
	private String[] abc = { "A","B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private GridView gv_abc;
	private GridView gv_city_sort;
	private TextView tv_abc;

	private ImageView img_left;

	private EditText et_search;

	private TextView tv_search_cancel;

	/**
	 * True from startSearch until cancelSearch; dispatchKeyEvent reads it to decide what Back
	 * does.
	 */
	private boolean isSearhing;

	private ListView lv_keywords;

	private KeywordsAdapter keywordsAdapter;

	/**
	 * Suggestions from the last accepted AutoSearchTask result; null before the first one and
	 * emptied on every text change.
	 */
	private ArrayList<AutoResult> mList;

	/**
	 * The most recently started suggestion task; older ones are cancelled before a new one
	 * replaces it, so at most one is kept here.
	 */
	private AutoSearchTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views once the
		// layout is inflated.
		setView(R.layout.activity_search_city, LAYOUT_TYPE_NORMAL);
		initView();
		hotcity = getResources().getStringArray(R.array.hot_city);
		from = getIntent().getStringExtra("from");
		adapter = new HotCityAdapter();
		gv_hotcity.setAdapter(adapter);
		gv_hotcity.setOnItemClickListener(new HotCityItemListener());

		abc_adapter = new ABCAdapter();
		gv_abc.setAdapter(abc_adapter);
		gv_abc.setOnItemClickListener(new ABCItemListener());
		
		// The city grid starts on the A list, but no letter is highlighted yet because ABCAdapter
		// begins with no selection.
		gv_city_sort.setVisibility(View.VISIBLE);
		cities = getResources().getStringArray(R.array.a_city);
		gv_city_sort.setAdapter(new CitySortAdapter(cities));
		gv_city_sort.setOnItemClickListener(new CitysItemListener());
		
		keywordsAdapter = new KeywordsAdapter();
		lv_keywords.setAdapter(keywordsAdapter);
		lv_keywords.setOnItemClickListener(new ListItemListener());
		
		// Both views route to onClick below; the editor gets the search-key listener and the text
		// watcher that drives suggestions.
		img_left.setOnClickListener(this);
		tv_search_cancel.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(mTextWatcher);
	}


	private void initView() {
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		et_search = (EditText) findViewById(R.id.et_search);
		gv_hotcity = (GridView) findViewById(R.id.gv_hotcity);
		gv_abc = (GridView) findViewById(R.id.gv_abc);
		gv_city_sort = (GridView) findViewById(R.id.gv_city_sort);
		tv_abc = (TextView) findViewById(R.id.tv_abc);
		lv_keywords = (ListView) findViewById(R.id.lv_associated_word);
	}

	private final class ABCAdapter extends BaseAdapter {
		/**
		 * Position of the highlighted letter; -1 means none is highlighted.
		 */
		private int clickTemp = -1;

		@Override
		public int getCount() {
			return abc.length;
		}

		@Override
		public Object getItem(int position) {
			return abc[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Only records the position; the caller must call notifyDataSetChanged afterwards so the
		 * colours are redrawn.
		 */
		public void setSeclection(int position) {
			this.clickTemp = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_hotcity);
			// Row height of 35 dp converted to pixels; on a density of 2.0 that is 70 px, and the
			// int cast drops any fraction.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 35));
			lp.setMargins(1, 1, 1, 1);
			tv.setLayoutParams(lp);
			tv.setText(abc[position]);
			// The selected letter is drawn blue and every other letter grey; because views are
			// recycled, both branches are needed to reset the colour.
			if (clickTemp == position) {
				tv.setTextColor(Color.parseColor("#38b7ea"));
			} else {
				tv.setTextColor(Color.parseColor("#747474"));
			}
			return convertView;
		}
	}

	private final class HotCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotcity != null ? hotcity.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return hotcity[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_hotcity);
			// Hot-city rows use 39 dp, unlike the 35 dp letter rows and the 45 dp city rows.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 39));
			lp.setMargins(1, 1, 1, 1);
			tv.setLayoutParams(lp);
			tv.setText(hotcity[position]);
			return convertView;
		}
	}
	
	private final class CitySortAdapter extends BaseAdapter {
		
		private String[] city;
		
		public CitySortAdapter(String[] city) {
			this.city = city;
		}

		@Override
		public int getCount() {
			return city != null ? city.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return city[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_hotcity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 45));
			lp.setMargins(1, 1, 1, 1);
			tv.setLayoutParams(lp);
			tv.setText(city[position]);
			return convertView;
		}
	}

	private final class HotCityItemListener implements AdapterView.OnItemClickListener {

		private String city;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads from the same hotcity array that HotCityAdapter displays, so the clicked
			// position maps to the label the user saw.
			city = hotcity[position];
			Sift sift = new Sift();
			sift.type = "1";
			sift.city = city;
			sift.iscity = "1";
			// Opened for a result: the Sift goes back under the "SIFT" extra and nothing new is
			// launched.
			if ("search".equals(from)) {
				setResult(RESULT_OK, new Intent().putExtra("SIFT", sift));
			} else {
				Intent intent = new Intent(mContext,HouseSearchActivity.class);
				intent.putExtra("SIFT", sift);
				startActivityForAnima(intent);
				Analytics.trackEvent("游天下-2.0-搜索页", "点击", "搜索按钮,1");
				if ("list".equals(from)) {
					// For a "list" caller, RESULT_OK without data tells it that a fresh result
					// screen has been opened in its place.
					setResult(RESULT_OK);
				}
			}
			// Runs on every branch, so any grid pick closes this screen.
			finish();
		}
	}
	
	private final class CitysItemListener implements AdapterView.OnItemClickListener{
		private String city;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Mirrors HotCityItemListener but reads the cities field, which ABCItemListener swaps
			// whenever a letter is tapped.
			city = cities[position];
			Sift sift = new Sift();
			sift.type = "1";
			sift.city = city;
			sift.iscity = "1";
			if ("search".equals(from)) {
				setResult(RESULT_OK, new Intent().putExtra("SIFT", sift));
			} else {
				Intent intent = new Intent(mContext,HouseSearchActivity.class);
				intent.putExtra("SIFT", sift);
				startActivityForAnima(intent);
				Analytics.trackEvent("游天下-2.0-搜索页", "点击", "搜索按钮,1");
				if ("list".equals(from)) {
					setResult(RESULT_OK);
				}
			}
			finish();
		}
	}

	private final class ABCItemListener implements AdapterView.OnItemClickListener {

		private String letter;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			letter = abc[position];
			tv_abc.setText(abc[position]);
			// The grid is made visible before the branches run; only the final else branch hides
			// it.
			gv_city_sort.setVisibility(View.VISIBLE);
			// Stores the highlight and then redraws the letter grid, so the tapped letter turns
			// blue.
			abc_adapter.setSeclection(position);
			abc_adapter.notifyDataSetChanged();
			// Each branch loads that letter's array into cities before building a new adapter, so
			// the listener and the grid read the same list.
			if ("A".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.a_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("B".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.b_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("C".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.c_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("D".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.d_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("F".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.f_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("G".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.g_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("H".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.h_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("J".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.j_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("K".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.k_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("L".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.l_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("M".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.m_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("N".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.n_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("P".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.p_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("Q".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.q_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("R".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.r_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("S".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.s_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("T".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.t_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("W".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.w_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("X".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.x_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("Y".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.y_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else if ("Z".equals(letter)) {
				gv_city_sort.setVisibility(View.VISIBLE);
				cities = getResources().getStringArray(R.array.z_city);
				gv_city_sort.setAdapter(new CitySortAdapter(cities));
				gv_city_sort.setOnItemClickListener(new CitysItemListener());
			} else {
				gv_city_sort.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v){
		// The back arrow behaves like the Back key, and the cancel label closes the suggestion
		// list.
		switch (v.getId()) {
		case R.id.img_left:
			onBackPressed();
			break;
		case R.id.tv_search_cancel:
			cancelSearch();
			break;
		default:
			
			break;
		}
		// Runs after the switch for every view, so BaseActivity's own click handling still
		// applies.
		super.onClick(v);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back while suggestions are open closes the search and consumes the event; this check
		// runs for every key event carrying the Back code, both press and release.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && isSearhing){
			cancelSearch();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	// 开始搜索
	private void startSearch() {
		isSearhing = true;
		lv_keywords.setVisibility(View.VISIBLE);
		tv_search_cancel.setVisibility(View.VISIBLE);
		// Opening the search also raises the soft keyboard on the query field.
		Utils.showSoftKeyBoard(mContext, et_search);
	}

	// 取消搜索
	private void cancelSearch() {
		isSearhing = false;
		// Clearing the text fires mTextWatcher with empty text, which empties mList but starts no
		// new task.
		et_search.getText().clear();
		lv_keywords.setVisibility(View.GONE);
		tv_search_cancel.setVisibility(View.GONE);
		Utils.hideSoftKeyBoard(mContext, et_search);
	}

	private void searchKeyword() {
		// An empty query shows a toast and leaves the screen unchanged.
		if (Common.isNullOrEmpty(et_search.getText().toString())) {
			Toast.makeText(mContext, "请输入目的地", Toast.LENGTH_SHORT).show();
		} else {
			// Cancels any pending suggestion request before leaving, so its result is dropped in
			// onPostExecute.
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
				task = null;
			}
			
			Sift sift = new Sift();
			sift.type = "1";
			// With no suggestions the raw text becomes the tag; otherwise the first suggestion
			// supplies the path and the tag is the last space-separated word of its displaypath,
			// e.g. "A B C" gives "C".
			if (mList == null || mList.size() == 0) {
				sift.tag = et_search.getText().toString();
			} else {
				sift.path = mList.get(0).path;
				sift.displaypath = mList.get(0).displaypath;
				String[] adress = mList.get(0).displaypath.split(" ");
				sift.tag = adress[adress.length - 1];
			}
			Intent intent = new Intent(mContext, HouseSearchActivity.class);
			intent.putExtra("SIFT", sift);
			startActivityForAnima(intent);
			
			Analytics.trackEvent("游天下-2.0-搜索页", "点击", "搜索按钮,1");
			if ("list".equals(from)) {
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	/**
	 * Converts a value in the given unit to pixels using the screen's display metrics; for dip
	 * this scales by density.
	 */
	public float getRawSize(int unit, float size) {
		Resources r;
		r = this.getResources();
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the keyboard's search action is handled; returning false for any other action lets
		// the default handling run.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchKeyword();
			return true;
		}

		return false;
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Stale suggestions are cleared on every edit, so the list never shows results for an
			// older query.
			if (mList != null && mList.size() > 0) {
				mList.clear();
				keywordsAdapter.notifyDataSetChanged();
			}

			// Empty text stops here, so deleting all input leaves no new request running.
			if (!Common.isNullOrEmpty(s.toString())) {
				lv_keywords.setVisibility(View.VISIBLE);
				startSearch();
				CharSequence keyword = s.toString().trim();
				// 异步任务
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
					task = null;
				}
				task = new AutoSearchTask();
				task.execute(keyword.toString());
				tv_search_cancel.setText("取消");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// 自动完成AsyncTask
	private class AutoSearchTask extends AsyncTask<String, Void, QueryResult<AutoResult>> {

		@Override
		protected QueryResult<AutoResult> doInBackground(String... params) {
			// Builds the request with message name SearchKeyWords and the trimmed keyword; any
			// exception leaves result null, which onPostExecute ignores.
			String keyword = params[0];
			QueryResult<AutoResult> result = null;
			HashMap<String, String> pairs = new HashMap<String, String>();
			pairs.put("messagename", "SearchKeyWords");
			pairs.put("keyword", keyword);
			try {
				result = HttpApi.getQueryResultByPullXml(pairs,"location", AutoResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<AutoResult> result) {
			// A result is applied only if this task was not cancelled, the result is present, its
			// result code is "1", and its list is non-empty; otherwise mList keeps the empty state
			// set by the watcher.
			if (!this.isCancelled() && result != null && "1".equals(result.result)) {
				if (result.getList() != null && result.getList().size() > 0) {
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
	
	// 联想关键字适配器
	private final class KeywordsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows while mList is null, so the list can be attached before any result
			// exists.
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
					convertView = LayoutInflater.from(mContext).inflate(R.layout.search_keyword_item, null);
				}

				// Each row shows the suggestion's displaypath, which is the same text later split
				// to form the tag.
				AutoResult autoResult = mList.get(position);

				TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				tv_text.setText(autoResult.displaypath);

				return convertView;
			}
			return null;
		}
	}
	
	// 列表项单击事件监听器
	private final class ListItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Unlike the grid listeners, this path ignores a "search" caller and always opens
			// HouseSearchActivity.
			Analytics.trackEvent("游天下-2.0-搜索页", "点击", "自动提示,1");
			Sift sift = new Sift();
			sift.type = "1";
			sift.path = mList.get(position).path;
			sift.displaypath = mList.get(position).displaypath;
			String[] adress = mList.get(position).displaypath.split(" ");
			// The tag is the last space-separated word of the chosen displaypath, derived the same
			// way as in searchKeyword.
			sift.tag = adress[adress.length - 1];

			// 跳转到房源列表页
			Intent intent = new Intent(mContext, HouseSearchActivity.class);
			intent.putExtra("SIFT", sift);
			startActivityForAnima(intent);
			// For a "list" caller, RESULT_OK is set before finishing so it knows a result screen
			// has replaced it.
			if ("list".equals(from)) {
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
