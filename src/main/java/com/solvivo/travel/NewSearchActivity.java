/*
 * Search screen that shows hot cities from the hot_city string array while the keyword box is
 * empty, and switches to server suggestions once text is typed. The TextWatcher drives it.
 * Non-empty text cancels any running AutoSearchTask and starts a new one against
 * SearchKeyWords.ashx, while empty text reloads the hot list through DataAsyncTask. Both tasks
 * write the shared mList that HistoryAdapter renders, and notiType records which source is showing
 * so ListItemListener can map a tapped row back to mList. A row tap or the button builds a Sift
 * and opens HouseTabActivity with it under the extra SIFT.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.db.DB;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.AutoResult;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Sift;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的搜索页
 * */
public class NewSearchActivity extends BaseActivity {
	private LayoutInflater mInflater;
	private LinearLayout ll_new_search;
	private EditText act_search_keyword;
	private Button btn_search_cancel;
	private LinearLayout ll_new_search_noti;
	private LinearLayout ll_new_search_his;
	private ListView lv_history;
	private DB db;
	private HistoryAdapter adapter;
	/**
	 * Set to "hot" or "search" by whichever task last filled mList.
	 */
	private String type = "";
	private ArrayList<AutoResult> mList;
	private View headerView;
	private View footerView;
	/**
	 * Selects how ListItemListener maps a row: "hot" means the header row is attached and
	 * positions are shifted by one, "auto" means suggestions are shown without a header, and ""
	 * leaves the Sift with only its type set.
	 */
	private String notiType;

	List<Sift> mResult;
	private AutoSearchTask task;
	/**
	 * Tracks whether the last text change left a non-empty keyword.
	 */
	private boolean state = false;
	/**
	 * Loaded from R.array.hot_city in onCreate; getHotList and getLocalList read it, so they must
	 * not run before onCreate.
	 */
	private String[] cities=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_search);
		initView();
		mInflater = LayoutInflater.from(this);
		// Kept unfocusable at creation; the idle handler added in onResume later makes it
		// focusable in touch mode and shows the keyboard.
		act_search_keyword.setFocusable(false);
		cities = getResources().getStringArray(R.array.hot_city);
		headerView = mInflater.inflate(R.layout.hot_item_header, null);

		adapter = new HistoryAdapter();
		// The header is added before setAdapter so it is in place when the list first draws; the
		// text watcher removes it and DataAsyncTask puts it back.
		lv_history.addHeaderView(headerView);
		lv_history.setAdapter(adapter);
		lv_history.setOnItemClickListener(new ListItemListener());

		act_search_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Common.isNullOrEmpty(s.toString())) {
					state = true;
					mResult = null;
					// The trimmed text is the query, while the emptiness check above tests the
					// untrimmed text.
					CharSequence sequence = s.toString().trim();
					notiType = "auto";
					// Clearing the old rows and dropping the header at once keeps stale rows off
					// screen while the request runs; the header stays removed through suggestion
					// mode, which is why ListItemListener does not subtract one in "auto" mode.
					if (mList != null && mList.size() > 0) {
						mList.clear();
						adapter.notifyDataSetChanged();
						if (lv_history.getHeaderViewsCount() > 0){
							lv_history.removeHeaderView(headerView);
						}
					}
					// Cancelling the previous task lets only the request for the latest text
					// publish rows; onPostExecute also checks isCancelled as a second guard.
					if (task != null && !task.isCancelled()) {
						task.cancel(true);
						task = null;
					}
					task = new AutoSearchTask();
					task.execute(new String[] { sequence.toString() });
				} else {
					if (task != null && !task.isCancelled()) {
						task.cancel(true);
						task = null;
					}
					notiType = "";
					state = false;
					new DataAsyncTask().execute();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		btn_search_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Common.isNullOrEmpty(act_search_keyword.getText()//判断是否输入过值
						.toString().trim())) {
					if (task != null && !task.isCancelled()) {
						task.cancel(true);
						task = null;
					}
					// The typed text, not a chosen suggestion, becomes the Sift tag; type "1"
					// matches what the list click path sets.
					Sift sift = new Sift();
					sift.tag = act_search_keyword.getText().toString();
					sift.type = "1";
					// Clearing the box fires the text watcher with empty text, so the hot list is
					// already reloading when the user returns.
					act_search_keyword.setText("");
					if (sift != null) {
						Intent intent = new Intent(NewSearchActivity.this, HouseTabActivity.class);
						startActivity(sift, intent);
						Analytics.trackEvent("游天下-2.0-搜索页", "点击", "搜索按钮,1");
					}
					
				}else {
					Toast.makeText(NewSearchActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this screen; it resets TravelMainTabActivity.noti to -1 and passes
		// the parent activity to Common.showExitDialog.
		TravelMainTabActivity.noti = -1;
		Common.showExitDialog(getParent());
	}

	/**
	 * Collects hot-city entries that contain key and stores each with its first two characters cut
	 * off; an empty key matches every entry, since contains("") is true.
	 */
	protected ArrayList<AutoResult> getLocalList(String key) {
		ArrayList<AutoResult> list = new ArrayList<AutoResult>();
		for (int i=0; i < cities.length; i++) {
			if (cities[i].contains(key)) {
				AutoResult ar = new AutoResult();
				ar.displaypath = cities[i].substring(2);
				list.add(ar);
			}
		}
		return list;
	}

	/**
	 * Wraps every hot-city entry unchanged, so the list is empty only when the string array is.
	 */
	protected ArrayList<AutoResult> getHotList() {
		ArrayList<AutoResult> list=new ArrayList<AutoResult>();
		for(int i=0;i<cities.length;i++){
			AutoResult ar = new AutoResult();
			ar.displaypath = cities[i];
			list.add(ar);
		}
		return list;
	}

	/**
	 * Loads the hot list off the main thread, then on the main thread switches between the notice
	 * view (ll_new_search_noti) and the list view (ll_new_search_his).
	 */
	private final class DataAsyncTask extends
			AsyncTask<Void, Void, List<AutoResult>> {
		@Override
		protected List<AutoResult> doInBackground(Void... params) {
			return getHotList();
		}

		@Override
		protected void onPostExecute(List<AutoResult> result) {
			if (result == null) {
				ll_new_search_noti.setVisibility(View.VISIBLE);
				ll_new_search_his.setVisibility(View.GONE);
				lv_history.removeHeaderView(headerView);
			} else {
				mList = (ArrayList<AutoResult>) result;
				if (mList == null || mList.size() == 0) {
					ll_new_search_noti.setVisibility(View.VISIBLE);
					ll_new_search_his.setVisibility(View.GONE);
					lv_history.removeHeaderView(headerView);
				} else {
					type = "hot";
					notiType = "hot";
					// The header is re-added only if the text watcher removed it; the adapter is
					// detached first because older ListView versions reject addHeaderView once an
					// adapter is set, then it is reattached.
					if (lv_history.getHeaderViewsCount() == 0) {
						lv_history.setAdapter(null);
						lv_history.addHeaderView(headerView);
						lv_history.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					ll_new_search_noti.setVisibility(View.GONE);
					ll_new_search_his.setVisibility(View.VISIBLE);
				}

			}

		}

	}

	@Override
	protected void onResume() {
		getMainLooper();
		// Looper.myQueue() is the main thread's queue here, since lifecycle calls run there;
		// returning false drops the handler after its first run, so focus and keyboard are
		// requested once per resume.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				act_search_keyword.setFocusableInTouchMode(true);
				act_search_keyword.requestFocus();
				showKeyboard();
				return false;
			}
		});
		// Reloads hot cities on every resume, which sets notiType back to "hot" when the array is
		// non-empty.
		new DataAsyncTask().execute();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Falls back to a HouseTabActivity intent when none is given, and attaches the Sift under the
	 * key SIFT for both the button and the list paths.
	 */
	private void startActivity(Sift sift, Intent intent) {
		if (intent == null)
			intent = new Intent(NewSearchActivity.this,
					com.solvivo.travel.HouseTabActivity.class);
		intent.putExtra("SIFT", sift);
		startActivity(intent);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(act_search_keyword, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Takes the first non-empty of tag, city and displaypath as display text, copying path only in
	 * the last case. A row is kept only if it has display text, its type is not "3" and its point
	 * is empty. Example: a Sift with empty tag, a city and type "1" yields a row showing the city.
	 */
	public ArrayList<AutoResult> getAutoResultList(List<Sift> result) {
		AutoResult ar;
		ArrayList<AutoResult> resultSift = new ArrayList<AutoResult>();
		for (int i = 0; i < result.size(); i++) {
			ar = new AutoResult();
			Sift sift = result.get(i);
			ar.displaypath = sift.tag;
			if (Common.isNullOrEmpty(ar.displaypath)) {
				ar.displaypath = sift.city;
				if (Common.isNullOrEmpty(ar.displaypath)) {
					ar.path = sift.path;
					ar.displaypath = sift.displaypath;
				}
			}
			if (!Common.isNullOrEmpty(ar.displaypath) && !"3".equals(sift.type)
					&& Common.isNullOrEmpty(sift.point)) {
				resultSift.add(ar);
			}
		}
		return resultSift;
	}

	private void initView() {
		ll_new_search = (LinearLayout) findViewById(R.id.ll_new_search);
		act_search_keyword = (EditText) findViewById(R.id.act_search_keyword);
		btn_search_cancel = (Button) findViewById(R.id.btn_search_cancel);
		ll_new_search_noti = (LinearLayout) findViewById(R.id.ll_new_search_noti);
		ll_new_search_his = (LinearLayout) findViewById(R.id.ll_new_search_his);
		lv_history = (ListView) findViewById(R.id.lv_history);
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {

	}

	/**
	 * Fetches suggestions for one keyword; an exception during the request is printed and becomes
	 * a null result, which onPostExecute treats like an empty answer.
	 */
	private class AutoSearchTask extends
			AsyncTask<String, Void, QueryResult<AutoResult>> {
		@Override
		protected QueryResult<AutoResult> doInBackground(String... params) {
			String keyword = params[0];
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("keyword", keyword);
			QueryResult<AutoResult> query = null;
			try {
				query = HttpResult.getQueryResultByPullXml("SearchKeyWords.ashx",
						param, "location", AutoResult.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return query;
		}

		@Override
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(QueryResult<AutoResult> result) {
			if (isCancelled()) {
				return;
			}
			// Rows are replaced only for result code "1" with at least one entry; otherwise mList
			// keeps what the text watcher left, an empty list if earlier rows were cleared.
			if (result != null && "1".equals(result.result) && result.getList() != null && result.getList().size() > 0) {
				mList = result.getList();
				UtilLog.e("url", "size===" + mList.size());
				type="search";
				adapter.notifyDataSetChanged();
				ll_new_search_noti.setVisibility(View.GONE);
				ll_new_search_his.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * getCount treats a null mList as empty, so the ListView can be built before any task
	 * finishes.
	 */
	private final class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ViewHolder holder;
			if (mList != null) {
				View view = null;
				// Rows are inflated once and reused through convertView, with the ViewHolder
				// stored as the view tag to avoid repeated findViewById calls.
				if (convertView == null) {
					view = mInflater.inflate(R.layout.new_search_item, null);
					holder = new ViewHolder();
					
					holder.tv_text = (TextView) view
							.findViewById(R.id.tv_text);
					holder.iv_new_search_item = (ImageView)view.findViewById(R.id.iv_new_search_item);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				AutoResult item = mList.get(position);
				
					holder.tv_text.setText(item.displaypath);
				return view;

			}
			return null;
		}

		class ViewHolder {
			ImageView iv_new_search_item;
			TextView tv_text;
		}
	}

	/**
	 * Position counts the header row whenever it is attached.
	 */
	private final class ListItemListener implements AdapterView.OnItemClickListener {
		private Sift sift;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header is not a data row and would arrive as position 0.
			if (view.equals(headerView)) {
				return;
			}
			if (mResult == null || mResult.size() <= 0) {
				sift = new Sift();
			} else {
				sift = mResult.get(position);
			}
			Intent intent = new Intent(NewSearchActivity.this, HouseTabActivity.class);
			if ("hot".equals(notiType)) {
				// Example: with the header attached, tapping the first city gives position 1 and
				// reads mList.get(0).
				sift.city = mList.get(position-1).displaypath;
				Analytics.trackEvent("游天下-2.0-搜索页", "点击", "热门城市,1");
			} else if("auto".equals(notiType)){
				// Suggestions pass on their path and display text, and the display text is also
				// sent as the keyword extra.
				sift.path = mList.get(position).path;
				sift.displaypath = mList.get(position).displaypath;
				intent.putExtra("keyword", sift.displaypath);
				Analytics.trackEvent("游天下-2.0-搜索页", "点击", "自动提示,1");
			}
			sift.type = "1";
			if (sift != null) {
				// Both points are cleared so no location points go along with the search.
				sift.point1 = null;
				sift.point2 = null;
				startActivity(sift, intent);
			}
			// Clearing the box reloads the hot list through the text watcher.
			act_search_keyword.setText("");
		}
	}

}
