/*
 * Shows a paged list of points entries: income and spending when the "type" extra is IN_OUT, which
 * is the default, and prize records otherwise. DetailAsyncTask fetches one page per run using the
 * shared counter current. It appends that page to list and advances the counter only after a
 * successful non-empty page, so the next load-more asks for the following page. The adapter
 * renders list and picks the row content by type. The first page reports through the base
 * activity's loading, empty and error views, while later pages use the list footer and toasts.
 */
package com.solvivo.travel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.JiFenDetail;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class InAndOutDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView lv_detail;
	private MyAdapter adapter;
	private ArrayList<JiFenDetail> list;
	/**
	 * Sent to the server as the query type, and also read by the adapter to choose which row
	 * fields to show.
	 */
	private int type = IN_OUT;
	/**
	 * 1-based number of the next page to request, where each page holds up to pagesize entries.
	 */
	private int current = 1;
	private int pagesize = 10;
	public static final int IN_OUT = 1;
	public static final int RECORD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.in_and_out_detail, LAYOUT_TYPE_HEADER_PROGRESS);
		type = getIntent().getIntExtra("type", IN_OUT);
		if (type == IN_OUT) {
			setHeaderBar("收支明细");
			Analytics.showPageView("游天下-1.4.0-收支明细");
		} else {
			setHeaderBar("中奖记录");
			Analytics.showPageView("游天下-1.4.0-中奖记录");
		}
		lv_detail = (XListView) findViewById(R.id.lv_detail);
		list = new ArrayList<JiFenDetail>();
		adapter = new MyAdapter();
		lv_detail.setAdapter(adapter);
		lv_detail.setXListViewListener(this);
		// Load-more stays off until a response shows that more pages exist.
		lv_detail.setPullRefreshEnable(false);
		lv_detail.setPullLoadEnable(false);
		new DetailAsyncTask().execute();
	}

	public class MyAdapter extends BaseAdapter {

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
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.in_and_out_detail_item, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_fangshi = (TextView) convertView
						.findViewById(R.id.tv_fangshi);
				holder.tv_jifen = (TextView) convertView
						.findViewById(R.id.tv_jifen);
				holder.tv_yue = (TextView) convertView
						.findViewById(R.id.tv_yue);
				holder.tv_contentjifen = (TextView) convertView
						.findViewById(R.id.tv_contentjifen);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (type == IN_OUT) {
				JiFenDetail mfd = list.get(position);
				holder.tv_time.setText(mfd.datetime);
				holder.tv_fangshi.setText(mfd.fangshi);
				int ColorjifenD = getResources().getColor(R.color.t_orange);
				int ColorjifenA = getResources().getColor(R.color.bg_header);
				// A minus sign in the points value marks spending, shown in t_orange, and every
				// other value uses bg_header.
				if (mfd.jifen.contains("-")) {
					holder.tv_jifen.setText(mfd.jifen + "积分");
					holder.tv_jifen.setTextColor(ColorjifenD);
				} else {
					holder.tv_jifen.setText(mfd.jifen + "积分");
					holder.tv_jifen.setTextColor(ColorjifenA);
				}
				holder.tv_yue.setText("余额" + mfd.yue);
			} else {
				JiFenDetail mfd = list.get(position);
				// Prize rows show only the content text and hide the four points fields.
				holder.tv_time.setVisibility(View.GONE);
				holder.tv_fangshi.setVisibility(View.GONE);
				holder.tv_jifen.setVisibility(View.GONE);
				holder.tv_yue.setVisibility(View.GONE);
				holder.tv_contentjifen.setVisibility(View.VISIBLE);
				holder.tv_contentjifen.setText(mfd.content);
			}
			return convertView;
		}

		class Holder {
			TextView tv_time, tv_fangshi, tv_jifen, tv_yue, tv_contentjifen;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		new DetailAsyncTask().execute();
	}

	@Override
	protected void onClickLoadError() {
		new DetailAsyncTask().execute();
		super.onClickLoadError();
	}

	private class DetailAsyncTask extends
			AsyncTask<Void, Void, QueryResult<JiFenDetail>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first page replaces the screen with the loading view, while later pages
			// show the list footer's loading state.
			if (current == 1) {
				onPreLoading();
			} else {
				lv_detail.startLoadMore();
			}
		}

		@Override
		protected QueryResult<JiFenDetail> doInBackground(Void... params) {
			// Any exception leaves qr null, and onPostExecute treats that as a network failure.
			QueryResult<JiFenDetail> qr = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", mApp.getUserInfo().result);
			map.put("type", "" + type);
			map.put("page", "" + current);
			map.put("pagesize", "" + pagesize);
			try {
				map.put("messagename", "jflist");
				qr = HttpApi.getQueryResultByPullXml(map, "info",
						JiFenDetail.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return qr;

		}

		@Override
		protected void onPostExecute(QueryResult<JiFenDetail> qr) {
			if (qr != null) {
				if ("1".equals(qr.result)) {
					list.addAll(qr.getList());
					// Compared before current advances: with pagecount 3 after loading page 1,
					// load-more is enabled and current becomes 2; after page 3 it is disabled.
					int pagecount = Integer.valueOf(qr.pagecount);
					lv_detail.setPullLoadEnable(pagecount > current);
					// An empty first page shows the empty view and keeps current at 1, so a retry
					// fetches page 1 again.
					if (current == 1 && list.size() == 0) {
						onLoadEmpty(type == IN_OUT ? "暂无收支明细" : "暂无中奖记录", 0);
					} else {
						onLoadSuccess();
						current++;
						adapter.notifyDataSetChanged();
					}
				} else {
					// A failure on a later page only shows the server message, and the entries
					// already loaded stay in place.
					if (current == 1) {
						onLoadError();
					}
					Common.createCustomToast(mContext, qr.message);
				}
			} else {
				if (current == 1) {
					onLoadError();
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
			super.onPostExecute(qr);
		}
	}
}
