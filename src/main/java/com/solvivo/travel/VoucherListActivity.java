/*
 * Shows a paged list of the user's vouchers under two filters, unused or all, which are sent to
 * the server as type 2 or 1. initView wires the filter buttons, the retry area and a reusable
 * footer row. refresh cancels any running FetchDataAsy, clears vouchers and calls initData, which
 * resets to page 1 and calls loadData. Each FetchDataAsy reads type and currentPageIndex when it
 * runs, appends its page to the shared vouchers list and decides whether the footer stays for
 * another page. Tapping the footer bumps currentPageIndex before loading, and a failed later page
 * rolls it back.
 */
package com.solvivo.travel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Voucher;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 查看代金券
 * 
 */
public class VoucherListActivity extends BaseActivity {

	Button btn_unused;
	Button btn_all;
	ListView lv_list;
	private LayoutInflater inflater;

	private View progressbg;
	private ProgressBar pb_progress;
	private TextView tv_progress;

	/**
	 * The two values sent as the "type" request parameter; type starts as UNUSE.
	 */
	private final int UNUSE = 2;
	private final int ALL = 1;

	private FetchDataAsy fetchDataAsy;
	private View footerView;
	private TextView moreTextView;
	private ProgressBar moreProgressBar;
	private VoucherAdapter adapter;
	int type = UNUSE;
	private int pagecount = 0;

	private int currentPageIndex = 1;
	/**
	 * Rows requested per page.
	 */
	private int pagesize = 10;

	/**
	 * The adapter holds this same list, so pages appended by addAll appear after
	 * notifyDataSetChanged without a new adapter. For the same reason, refresh clears it in place.
	 */
	private ArrayList<Voucher> vouchers = new ArrayList<Voucher>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.voucher_list);
		setTitleBar(1, "返回", "查看代金券", "false");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Analytics.showPageView("游天下-1.4.0-查看代金券");
		initView();
		initData();
	}

	private void initView() {
		btn_unused = (Button) findViewById(R.id.btn_unused);
		btn_all = (Button) findViewById(R.id.btn_all);
		lv_list = (ListView) findViewById(R.id.lv_list);

		// The footer is inflated once and re-added as needed; onItemClick recognizes it by
		// comparing the clicked view with this instance.
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		moreProgressBar = (ProgressBar) footerView
				.findViewById(R.id.progressBar);
		moreProgressBar.setVisibility(View.GONE);
		moreTextView = (TextView) footerView.findViewById(R.id.content);

		progressbg = findViewById(R.id.progress);
		progressbg.setVisibility(View.GONE);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_progress.setTextColor(getResources().getColor(android.R.color.black));
		// setOnClickListener makes the view clickable, so initData, which runs afterwards, has to
		// set clickable to false to ignore taps while the first page loads. onPostExecute turns it
		// back on only for the outcomes that offer a retry.
		progressbg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();

			}
		});
		btn_unused.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only switching to the other filter restyles the pair and reloads; tapping the
				// active one does nothing.
				if (type != UNUSE) {
					btn_unused
							.setBackgroundResource(R.drawable.btn_left_gray);
					btn_unused.setTextColor(getResources().getColor(
							R.color.white));
					btn_all.setBackgroundResource(R.drawable.btn_right_white);
					btn_all.setTextColor(getResources().getColor(
							R.color.t_gray));
					type = UNUSE;
					refresh();
				}
			}
		});

		btn_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type != ALL) {
					btn_unused
							.setBackgroundResource(R.drawable.btn_left_white);
					btn_unused.setTextColor(getResources().getColor(
							R.color.t_gray));
					btn_all.setBackgroundResource(R.drawable.btn_right_gray);
					btn_all.setTextColor(getResources().getColor(
							R.color.white));
					type = ALL;
					refresh();
				}
			}
		});

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The index is bumped before loadData because doInBackground reads
				// currentPageIndex when it builds the request; a failed load decrements it again.
				if (v.equals(footerView)) {
					currentPageIndex++;
					moreProgressBar.setVisibility(View.VISIBLE);
					loadData();
				}
			}
		});
	}

	private void refresh() {
		// Cancelling a still-running task means its onPostExecute is not run, so a stale page is
		// not appended to the cleared list.
		if (fetchDataAsy != null && !fetchDataAsy.isCancelled()) {
			fetchDataAsy.cancel(true);
		}
		vouchers.clear();
		initData();
	}

	private void loadData() {
		fetchDataAsy = new FetchDataAsy();
		fetchDataAsy.execute();
	}

	private void initData() {
		// Hides the list and shows only the spinner until the first page arrives.
		progressbg.setVisibility(View.VISIBLE);
		pb_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.GONE);
		lv_list.setVisibility(View.GONE);
		progressbg.setClickable(false);
		currentPageIndex = 1;
		loadData();
	}

	class FetchDataAsy extends AsyncTask<Void, Void, QueryResult<Voucher>> {

		boolean cancel = false;

		@Override
		protected void onPostExecute(QueryResult<Voucher> qr) {

			if (qr != null && "1".equals(qr.result)) {
				vouchers.addAll(qr.getList());
				int pagecount = Integer.valueOf(qr.pagecount);
				// Example: with pagecount 3 the footer is kept after pages 1 and 2 and removed
				// after page 3, while pagecount 1 never shows it. The footer is removed before
				// being re-added, so there is never a second copy.
				if (pagecount > 1 && pagecount > currentPageIndex) {
					if (lv_list.getFooterViewsCount() > 0) {
						lv_list.removeFooterView(footerView);
					}
					moreProgressBar.setVisibility(View.GONE);
					lv_list.addFooterView(footerView);
				} else {
					if (lv_list.getFooterViewsCount() > 0) {
						lv_list.removeFooterView(footerView);
					}
				}
				// Only page 1 creates and attaches the adapter, after the footer decision above.
				// An empty first page turns the progress area into a tap-to-refresh "no data"
				// message.
				if (currentPageIndex == 1) {
					adapter = new VoucherAdapter(VoucherListActivity.this,
							vouchers);
					lv_list.setAdapter(adapter);
					if (vouchers.size() == 0) {
						lv_list.setVisibility(View.GONE);
						progressbg.setVisibility(View.VISIBLE);
						progressbg.setClickable(true);
						tv_progress.setVisibility(View.VISIBLE);
						tv_progress.setText("暂无数据");
						pb_progress.setVisibility(View.GONE);
					} else {
						lv_list.setVisibility(View.VISIBLE);
						progressbg.setVisibility(View.GONE);
					}
				}
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			} else if (qr != null && "0".equals(qr.result)) {
				if (currentPageIndex == 1) {
					lv_list.setVisibility(View.GONE);
					progressbg.setVisibility(View.VISIBLE);
					progressbg.setClickable(false);
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
					tv_progress.setText(qr.message);
				}
			} else {
				if (currentPageIndex == 1) {
					lv_list.setVisibility(View.GONE);
					progressbg.setVisibility(View.VISIBLE);
					progressbg.setClickable(true);
					pb_progress.setVisibility(View.GONE);
					tv_progress.setVisibility(View.VISIBLE);
					tv_progress.setText(getString(R.string.data_refresh));
				} else {
					moreProgressBar.setVisibility(View.GONE);
					currentPageIndex--;
				}
			}
			super.onPostExecute(qr);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected QueryResult<Voucher> doInBackground(Void... params) {
			QueryResult<Voucher> result = null;
			// Parameters are taken from the activity fields when the task runs. An exception is
			// printed and leaves result null, which onPostExecute treats as failure.
			if (!cancel) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", TravelApplication.UID);
				map.put("type", type + "");
				map.put("page", currentPageIndex + "");
				map.put("pagesize", pagesize + "");
				try {
					result = HttpResult.getQueryResultByPullXml("ticketlist.ashx",
							map, "info", Voucher.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	/**
	 * Cuts a "yyyy-MM-dd HH:mm" string down to its "yyyy-MM-dd" part. Null or empty input returns
	 * the zero placeholder, and text that fails to parse leaves d at the current moment, so
	 * today's date is returned.
	 */
	public static String getStringForDate(String utcTime) {
		String date = "0000-00-00";
		if (utcTime != null && !"".equals(utcTime)) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			SimpleDateFormat f = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date d = new Date();
			try {
				d = formatter.parse(utcTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			date = f.format(d);
		}
		return date;
	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		case 1:
			finish();
			break;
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

	/**
	 * Binds vouchers to rows through the Holder stored in each view's tag; getItem and getItemId
	 * return constants.
	 */
	class VoucherAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Voucher> list;

		public VoucherAdapter(Context context, ArrayList<Voucher> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater
						.inflate(R.layout.voucher_list_item, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_code = (TextView) convertView
						.findViewById(R.id.tv_code);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_source = (TextView) convertView
						.findViewById(R.id.tv_source);
				convertView.setBackgroundResource(R.drawable.a_list_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Voucher v = list.get(position);

			// Shows the validity range from creation to finish, each end cut to its date by
			// getStringForDate.
			holder.tv_time.setText(getStringForDate(v.createtime) + "—"
					+ getStringForDate(v.finishtime));
			holder.tv_money.setText("￥" + v.money);
			holder.tv_code.setText("编号:" + v.code);
			holder.tv_type.setText(v.type);

			// The source row is always visible; a null or empty source shows the fallback label
			// instead.
			if (v.source != null && !"".equals(v.source)) {
				holder.tv_source.setVisibility(View.VISIBLE);
				holder.tv_source.setText("来源:" + v.source);
			} else {
				holder.tv_source.setVisibility(View.VISIBLE);
				holder.tv_source.setText("来源:暂无");
			}
			return convertView;
		}

		class Holder {
			TextView tv_time;
			TextView tv_money;
			TextView tv_code;
			TextView tv_type;
			TextView tv_source;
		}
	}
}
