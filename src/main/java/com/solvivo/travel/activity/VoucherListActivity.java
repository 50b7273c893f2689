/*
 * Shows a paged list of either coupons (type 1) or red packets (type 2), chosen by the "type"
 * intent extra, which defaults to 1. FetchDataAsy requests page current with 10 items, appends the
 * results to vouchers and refreshes VoucherAdapter. current advances only after a successful
 * non-empty page, and the list's load-more footer stays enabled while the server reports more
 * pages than current. Each row holds both a coupon and a red-packet layout, and the adapter shows
 * one of them by paratype.
 */
package com.solvivo.travel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.Voucher;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 代金卷列表界面
 *
 */
public class VoucherListActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView lv_list;
	private VoucherAdapter adapter;
	private ArrayList<Voucher> vouchers;
	/**
	 * 1-based number of the next page to request; it only advances after a page loads
	 * successfully, so a failed load retries the same page.
	 */
	private int current = 1;
	private int pagesize = 10;
	private int paratype;//1:优惠券2:红包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.voucher_list, LAYOUT_TYPE_HEADER_PROGRESS);
		// Types other than 1 or 2 leave the header unset, and doInBackground then returns null.
		paratype = getIntent().getIntExtra("type", 1);
		if(paratype==1){
			setHeaderBar("我的代金券");
			Analytics.showPageView("游天下-1.4.0-查看代金券");
		}else if(paratype==2){
			setHeaderBar("我的红包");
			Analytics.showPageView("游天下-2.5.3-我的红包");
		}
		lv_list = (XListView) findViewById(R.id.lv_list);
		vouchers = new ArrayList<Voucher>();
		adapter = new VoucherAdapter();
		lv_list.setAdapter(adapter);
		lv_list.setXListViewListener(this);
		// Pull-to-refresh stays off; load-more is turned on in onPostExecute once the first page
		// shows more pages exist.
		lv_list.setPullRefreshEnable(false);
		lv_list.setPullLoadEnable(false);
		new FetchDataAsy().execute();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		new FetchDataAsy().execute();
	}

	class FetchDataAsy extends AsyncTask<Void, Void, QueryResult<Voucher>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first page uses the full-screen loading state, later pages the list footer.
			if (current == 1) {
				onPreLoading();
			} else {
				lv_list.startLoadMore();
			}
		}

		@Override
		protected QueryResult<Voucher> doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", mApp.getUserInfo().result);
			// The request sends type "2" for both coupons and red packets; they differ only by
			// messagename and the XML element read ("info" or "redpacket").
			map.put("type", "2");
			map.put("page", "" + current);
			map.put("pagesize", "" + pagesize);
			try {
				switch (paratype) {
				case 1:
					map.put("messagename", "ticketlist");
					return HttpApi.getQueryResultByPullXml(map, "info", Voucher.class);
				case 2:
					map.put("messagename", "redpager");
					return HttpApi.getQueryResultByPullXml(map, "redpacket", Voucher.class);

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<Voucher> qr) {
			if (qr != null) {
				if ("1".equals(qr.result)) {
					vouchers.addAll(qr.getList());
					// pagecount must parse as an integer. Load-more is decided before current is
					// incremented: with pagecount 3, page 1 enables it (3 > 1), and page 3
					// disables it (3 > 3 is false).
					int pagecount = Integer.valueOf(qr.pagecount);
					lv_list.setPullLoadEnable(pagecount > current);
					// Only an empty first page shows the empty state; any other successful page
					// counts as loaded and advances current.
					if (current == 1 && vouchers.size() == 0) {
						onLoadEmpty(paratype==1?"暂无代金券":"暂无红包", 0);
					} else {
						onLoadSuccess();
						current++;
						adapter.notifyDataSetChanged();
					}
				} else{
					// A server error on any page shows the error state plus the server message.
					onLoadError();
					Common.createCustomToast(mContext, qr.message);
				}
			} else {
				// With no response, the first page shows the retry-able error state, while later
				// pages only toast and keep current unchanged.
				if (current == 1) {
					onLoadError();
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
			super.onPostExecute(qr);

		}
	}

	public class VoucherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vouchers.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from vouchers by position, so these placeholders are not used for
			// rendering.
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
				// Each inflated row holds both layouts; since views are recycled, every branch
				// below sets visibility and text explicitly.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.voucher_list_item, null);
				holder.rl_redpacket_item = (RelativeLayout) convertView.findViewById(R.id.rl_redpacket_item);
				holder.rl_coupon_item = (RelativeLayout) convertView.findViewById(R.id.rl_coupon_item);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
				holder.tv_type = (TextView)  convertView.findViewById(R.id.tv_type);
				holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
				holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
				holder.tv_money1 = (TextView) convertView.findViewById(R.id.tv_money1);
				holder.tv_code1 = (TextView) convertView.findViewById(R.id.tv_code1);
				holder.tv_type1 = (TextView)  convertView.findViewById(R.id.tv_type1);
				holder.tv_source1 = (TextView) convertView.findViewById(R.id.tv_source1);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			switch (paratype) {
			case 1:		//优惠券
				holder.rl_redpacket_item.setVisibility(View.GONE);
				holder.rl_coupon_item.setVisibility(View.VISIBLE);
				break;
			case 2:		//红包
				holder.rl_redpacket_item.setVisibility(View.VISIBLE);
				holder.rl_coupon_item.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			Voucher v = vouchers.get(position);
			switch (paratype) {
			case 1:
				// Coupons show createtime to finishtime, red packets begintime to finishtime, each
				// shortened to a date by getStringForDate.
				holder.tv_time1.setText(getStringForDate(v.createtime)+ "—"+getStringForDate(v.finishtime));
				break;
			case 2:
				holder.tv_time.setText(getStringForDate(v.begintime) + "—"+ getStringForDate(v.finishtime));
				break;
			default:
				break;
			}

			switch (paratype) {
			case 1:
				holder.tv_money1.setText("￥" + v.money);
				holder.tv_code1.setText("编号:" + v.code);
				holder.tv_type1.setText(v.type);
				break;
			case 2:
				holder.tv_money.setText("￥" + v.money);
				holder.tv_code.setText("编号:" + v.code);
				holder.tv_type.setText(v.type);
				break;
			default:
				break;
			}

			switch (paratype) {
			case 1:
				// A coupon without a source shows a placeholder, while a red packet without one
				// hides the line.
				if (v.source != null && !"".equals(v.source)) {
					holder.tv_source1.setVisibility(View.VISIBLE);
					holder.tv_source1.setText("来源:" + v.source);
				} else {
					holder.tv_source1.setVisibility(View.VISIBLE);
					holder.tv_source1.setText("来源:暂无");
				}
				break;
			case 2:
				if (v.source != null && !"".equals(v.source)) {
					holder.tv_source.setVisibility(View.VISIBLE);
					holder.tv_source.setText("来源:" + v.source);
				} else {
					holder.tv_source.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		class Holder {
			RelativeLayout rl_redpacket_item;	//红包item
			RelativeLayout rl_coupon_item;		//优惠券item
			TextView tv_time, tv_money, tv_code, tv_type, tv_source;		//红包
			TextView tv_time1, tv_money1, tv_code1, tv_type1, tv_source1;	//优惠券
		}
	}

	@Override
	protected void onClickLoadError() {
		// Retries the page in current, which is still 1 after a first-page failure.
		new FetchDataAsy().execute();
		super.onClickLoadError();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" and returns only the "yyyy-MM-dd" part. Null or empty input
	 * returns "0000-00-00". Text that fails to parse falls back to today's date, because d starts
	 * as new Date(). Trailing text such as seconds is ignored by parse.
	 */
	public static String getStringForDate(String longtime) {
		String s = "";
		if (Common.isNullOrEmpty(longtime)) {
			return "0000-00-00";
		}
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date();
		try {
			d = formatter.parse(longtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		s = fm.format(d);
		return s;
	}
}
