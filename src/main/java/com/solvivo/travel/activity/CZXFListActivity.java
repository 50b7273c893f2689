/*
 * Shows a paged list of asset records from the server: top-up records when the "type" extra is
 * "1", spending details for any other value. onCreate binds the XListView to an adapter that reads
 * the shared list field, then starts a GetTask. Each successful GetTask appends one page of up to
 * 20 rows, advances PAGE_INDEX, and enables load-more only while fewer rows are held than the
 * server-reported total. onLoadMore and onClickLoadError rerun the same task, so PAGE_INDEX is the
 * only paging state. In spending mode ("2"), tapping a row opens TravelDetailActivity for that
 * row's order id.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.AssetInfo;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CZXFListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener
{
	private ArrayList<AssetInfo> list;
	private CZXFListAdapter adapter;
	/**
	 * 1-based number of the next page to request. It is advanced only after a successful,
	 * non-empty page, so a failed request retries the same page.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Total row count reported by the server in rowscount; compared against list.size() to decide
	 * whether more pages exist.
	 */
	private Integer allCount = 0;
	private String type;//1:充值记录，2:消费明细
	private XListView lv_czxf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.czxf_list,LAYOUT_TYPE_HEADER_PROGRESS);
		
		type = getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			setHeaderBar("充值记录");
			Analytics.showPageView("游天下-1.4.0-充值记录");
		} else {
			setHeaderBar("消费明细");
			Analytics.showPageView("游天下-1.4.0-消费明细");
		}
		
		lv_czxf = (XListView) findViewById(R.id.lv_czxf);
		list = new ArrayList<AssetInfo>();
		adapter = new CZXFListAdapter();
		lv_czxf.setAdapter(adapter);
		lv_czxf.setOnItemClickListener(this);
		lv_czxf.setXListViewListener(this);
		// Pull-to-refresh stays off, and onRefresh is empty. Load-more stays off until a page
		// reports more rows than are loaded.
		lv_czxf.setPullRefreshEnable(false);
		lv_czxf.setPullLoadEnable(false);
		
		// Fetches the first page; PAGE_INDEX is still 1 here.
		new GetTask().execute(type);
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// Requests the page held in PAGE_INDEX, which the previous successful load has already
		// advanced.
		new GetTask().execute(type);
	}
	
	@Override
	protected void onClickLoadError()
	{
		// Retries with the current PAGE_INDEX rather than resetting it, so a failed later page is
		// fetched again.
		new GetTask().execute(type);
		super.onClickLoadError();
	}
	
	//查询资产数据 1:充值记录，2:消费明细
	private class GetTask extends AsyncTask<String, Void, QueryResult<AssetInfo>>
	{
		@Override
		protected void onPreExecute()
		{
			// The first page shows the full-screen loading state, while later pages only show the
			// list footer's load-more indicator.
			if (PAGE_INDEX == 1) {
				onPreLoading();
			} else if (PAGE_INDEX > 1) {
				lv_czxf.startLoadMore();
			}
		}
		
		@Override
		protected QueryResult<AssetInfo> doInBackground(String... obj)
		{
			// Stays null if the request throws; onPostExecute treats null as a network failure.
			QueryResult<AssetInfo> result = null;
			try
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", mApp.getUserInfo().result);
				params.put("page", "" + PAGE_INDEX);
				// Page size is fixed at 20 rows per request.
				params.put("pagesize", "" + 20);
				params.put("type", obj[0].toString());
				params.put("messagename", "ZJList");
				result = HttpApi.getQueryResultByPullXml(params, "info", AssetInfo.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<AssetInfo> result)
		{
			if (result != null)
			{
				// Any result code other than "1" shows the error state and the server message, and
				// leaves the list and PAGE_INDEX unchanged.
				if (!"1".equals(result.result))
				{
					onLoadError();
					Common.createCustomToast(mContext, result.message);
					return;
				}
				list.addAll(result.getList());
				allCount = Integer.parseInt(result.rowscount);
				// Example: rowscount 45 with 20 rows held after page 1 gives 20 < 45, so load-more
				// is on; after page 3 the list holds 45 and load-more turns off.
				lv_czxf.setPullLoadEnable(list.size() < allCount ? true : false);
				// A zero total shows the empty view with a message for the current type, and the
				// page counter does not move.
				if (allCount == 0)
				{
					onLoadEmpty("1".equals(type) ? "暂无充值记录" : "暂无消费明细", 0);
				}
				else
				{
					onLoadSuccess();
					PAGE_INDEX++;
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// A failure on the first page shows the full error view, which can be retried. On
				// later pages the loaded rows stay, and only a toast is shown.
				if (PAGE_INDEX == 1)
				{
					onLoadError();
				}
				else
				{
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
		}
	}
	
	/**
	 * Reads the activity's list directly, so onPostExecute must call notifyDataSetChanged after
	 * each append.
	 */
	private class CZXFListAdapter extends BaseAdapter
	{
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
			ViewHolder holder;
			// Rows are recycled, and their subviews are cached in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.czxf_list_item, null);
				holder = new ViewHolder();
				holder.ll_content = convertView.findViewById(R.id.ll_content);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_date_cz = (TextView) convertView.findViewById(R.id.tv_date_cz);
				holder.ll_detail = convertView.findViewById(R.id.ll_detail);
				holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.tv_date_xf = (TextView) convertView.findViewById(R.id.tv_date_xf);
				holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AssetInfo info = list.get(position);
			// Type "1" rows show the top-up block. Every other type shows the detail block plus
			// the right arrow.
			if ("1".equals(type)) {
				holder.ll_content.setVisibility(View.VISIBLE);
				holder.ll_detail.setVisibility(View.GONE);
				holder.iv_right.setVisibility(View.GONE);
				SpannableStringBuilder spanStr = new SpannableStringBuilder(info.content);
				ForegroundColorSpan spanBlue = new ForegroundColorSpan(getResources().getColor(R.color.bg_header));
				ForegroundColorSpan spanBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
				// The first two characters are black and the rest blue. The content must be at
				// least two characters long, because the span end of 2 is fixed.
				spanStr.setSpan(spanBlack, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//赋予spanBlack颜色  
				spanStr.setSpan(spanBlue, 2, info.content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//赋予spanBlue颜色  
				holder.tv_content.setText(spanStr);
				holder.tv_date_cz.setText(info.datetime);
			} else {
				holder.ll_content.setVisibility(View.GONE);
				holder.ll_detail.setVisibility(View.VISIBLE);
				holder.iv_right.setVisibility(View.VISIBLE);
				// Example: with "消费" at index 2 and "元" at index 7, characters 0–3 are black, 4–7
				// (the amount and "元") are blue, and the remainder is black.
				int startIndex = info.content.indexOf("消费");
				int endIndex = info.content.indexOf("元");
				// Both markers must be found, and "消费" must not sit at index 0; otherwise the
				// plain text is shown.
				if (startIndex > 0 && endIndex > 0) {
					SpannableStringBuilder spanStr = new SpannableStringBuilder(info.content);
					ForegroundColorSpan spanBlue = new ForegroundColorSpan(getResources().getColor(R.color.bg_header));
					ForegroundColorSpan spanBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
					spanStr.setSpan(spanBlack, 0, startIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//赋予spanBlack颜色
					spanStr.setSpan(spanBlue, startIndex + 2, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//赋予spanBlue颜色
					spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black)), endIndex + 1, info.content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//赋予spanBlack颜色
					holder.tv_detail.setText(spanStr);
					} else {
						holder.tv_detail.setText(info.content);
					}
					holder.tv_date_xf.setText(info.datetime);
			}
			return convertView;
		}
		
		/**
		 * Holds one row's subviews so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public View ll_content;
			public TextView tv_content;
			public TextView tv_date_cz;
			public View ll_detail;
			public TextView tv_detail;
			public TextView tv_date_xf;
			public ImageView iv_right;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id)
	{
		// Only spending-detail rows open a detail screen, and only once data has loaded.
		if (list.size() > 0 && "2".equals(type))
		{
			// Subtracts header views so the list view position maps to an index in list.
			position = position -  lv_czxf.getHeaderViewsCount();
			if (list.get(position) != null)
			{
				Analytics.trackEvent("游天下-1.4.0-消费明细", "点击", "明细列表，1");
				startActivityForAnima(new Intent(mContext, TravelDetailActivity.class).putExtra("orderid", list.get(position).orderid));
			}
		}
	}
	
	
}
