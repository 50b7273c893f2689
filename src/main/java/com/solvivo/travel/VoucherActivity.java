/*
 * Lists the user's vouchers from the server and lets them pick one, or the trailing "no voucher"
 * row, and returns the choice to the caller. onCreate builds the views, attaches VoucherAdapter
 * over the voucherList field and starts FetchDataAsy. On success the task replaces voucherList,
 * appends a sentinel entry, refreshes the adapter and stretches the ListView to its full content
 * height. Row taps move the selection kept in checkId and each Voucher's isCheck flag, and the
 * confirm button reads that selection back into the result Intent. The progress text doubles as a
 * retry control that reruns the fetch.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.entity.Voucher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择代金券
 * 
 */
public class VoucherActivity extends BaseActivity {

	LayoutInflater inflater;
	ListView lv_voucher;
	View progressbg;
	ProgressBar pb_progress;
	TextView tv_progress;
	TextView tv_use;
	Button bt_confirm;
	View progressView;

	List<Voucher> voucherList = new ArrayList<Voucher>();
	VoucherAdapter adapter;
	/**
	 * Index into voucherList of the selected entry; it starts at 0, so the first row tap clears
	 * isCheck on item 0 before marking the tapped row.
	 */
	int checkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.voucher);
		setTitleBar(1, "返回", "选择代金券", "false");
		Analytics.showPageView("游天下-1.4.0-选择代金券");
		inflater = LayoutInflater.from(mContext);
		initViews();
		// The adapter reads the voucherList field on every call, so the fetch task can swap in a
		// new list and only needs notifyDataSetChanged.
		adapter = new VoucherAdapter();
		lv_voucher.setAdapter(adapter);
		new FetchDataAsy().execute();
		tv_progress.setOnClickListener(clickListener);
		bt_confirm.setOnClickListener(clickListener);
	}

	private void initViews() {
		progressView = findViewById(R.id.progress);
		pb_progress = (ProgressBar) progressView.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progressView.findViewById(R.id.tv_progress);
		lv_voucher = (ListView) findViewById(R.id.lv_voucher);
		progressbg = findViewById(R.id.progress);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_use = (TextView) findViewById(R.id.tv_use);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}

	/**
	 * listview嵌套scrollview显示的关键，如果给此目标Listview设置跟随内容大小，如：
	 * android:layout_height="wrap_content"那么Listview在Scrollview中的滚动将失效。
	 * 此方法可解决这一问题
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the measured row heights plus the dividers and sets that as the ListView height, so
		// every row is laid out at once. Example: three rows of 100 px with 2 px dividers give 300
		// + 2 × 2 = 304, plus the 8 px added below, 312. It is called after the sentinel row is
		// appended, so the count is at least one. Any exception is printed and swallowed.
		try {
			// 获取ListView对应的Adapter
			VoucherAdapter listAdapter = (VoucherAdapter) listView
					.getAdapter();
			if (listAdapter == null) {
				return;
			}

			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs in both directions, so each row reports
				// its natural size.
				listItem.measure(0, 0); // 计算子项View
										// 的宽高，如果没有这一步，listItem.getMeasuredHeight()会返回0.
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度

			params.height += 8;

			listView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_confirm:
				Analytics.trackEvent("游天下-1.4.0-代金券", "点击", "确定，1");
				// When voucherList is empty the check short-circuits before get, so no index error
				// occurs. Choosing the sentinel row still returns RESULT_OK, carrying that
				// sentinel's own tid and money fields.
				if (voucherList.isEmpty()
						|| !"1".equals(voucherList.get(checkId).isCheck)) {
					break;
				}
				Intent mIntent = new Intent();
				mIntent.putExtra("ticketid", voucherList.get(checkId).tid);
				mIntent.putExtra("money", voucherList.get(checkId).money);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			// onPreExecute hides this text and a failed fetch shows it again, so tapping it acts
			// as a retry.
			case R.id.tv_progress:
				new FetchDataAsy().execute();
				break;
			default:
				break;
			}
		}
	};

	class VoucherAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView iv_check;
			public TextView tv_monery;
			public TextView tv_validity;
			public TextView tv_number;
			public View ll_item;
		}

		@Override
		public int getCount() {
			return voucherList.size();
		}

		@Override
		public Object getItem(int position) {
			return voucherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.voucher_item, null);
				holder = new ViewHolder();
				holder.iv_check = (ImageView) convertView
						.findViewById(R.id.iv_check);
				holder.tv_monery = (TextView) convertView
						.findViewById(R.id.tv_monery);
				holder.tv_validity = (TextView) convertView
						.findViewById(R.id.tv_validity);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.ll_item = convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Voucher v = voucherList.get(position);
			// Rows are recycled, so both check states and both row layouts must be set explicitly
			// on every bind.
			if ("1".equals(v.isCheck)) {
				holder.iv_check.setBackgroundResource(R.drawable.a_check_mark);
			} else {
				holder.iv_check.setBackgroundResource(R.drawable.a_check_normal);
			}

			// After a successful load the last position holds the sentinel, which shows only its
			// source label and hides the amount and the number.
			if (voucherList.size() - 1 == position) {
				holder.tv_monery.setVisibility(View.GONE);
				holder.tv_number.setVisibility(View.GONE);
				holder.tv_validity.setText(v.source);
			} else {
				holder.tv_monery.setVisibility(View.VISIBLE);
				holder.tv_number.setVisibility(View.VISIBLE);
				holder.tv_monery.setText(v.money + "元");
				holder.tv_validity.setText("有效期  " + v.finishtime);
				holder.tv_number.setText("编号：" + v.code);
			}

			// position is final, so each row's listener keeps its own index, and a recycled view
			// gets a fresh listener. A tap unmarks the old entry, marks this one and redraws every
			// row. It shows the amount banner, or hides it when Common.isNullOrEmpty reports no
			// amount.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					voucherList.get(checkId).isCheck = "0";
					checkId = position;
					voucherList.get(checkId).isCheck = "1";
					adapter.notifyDataSetChanged();
					if (!Common.isNullOrEmpty(voucherList.get(checkId).money)) {
						tv_use.setVisibility(View.VISIBLE);
						tv_use.setText(Html.fromHtml("使用代金券："
								+ "<font color='#cc0066'>"
								+ voucherList.get(checkId).money + "</font>元"));
					} else {
						tv_use.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}

	}

	@Override
	protected void handlerTitleBarEvent(int mode) {
		finish();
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

	class FetchDataAsy extends AsyncTask<Void, Void, QueryResult<Voucher>> {

		Exception mException;
		boolean isCancel = false;

		@Override
		protected QueryResult<Voucher> doInBackground(Void... params) {
			// The request is fixed: type "2", page 1, 20 per page, and no further pages are
			// fetched. An exception is kept in mException and null is returned, which
			// onPostExecute treats as failure.
			QueryResult<Voucher> result = null;
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("uid", TravelApplication.UID);
					map.put("type", "2");
					map.put("page", "1");
					map.put("pagesize", "20");
					result = HttpResult.getQueryResultByPullXml("ticketlist.ashx",
							map, "info", Voucher.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
			pb_progress.setVisibility(View.VISIBLE);
			tv_progress.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(QueryResult<Voucher> qr) {
			super.onPostExecute(qr);
			Common.cancelLoading();
			// Only a result of "1" counts as success; otherwise the spinner is hidden, the retry
			// text is shown and the list stays as it was.
			if (qr != null && "1".equals(qr.result)) {
				progressView.setVisibility(View.GONE);
				voucherList = qr.getList();
				// The sentinel has only source set and is appended last, which getView relies on
				// to draw the "no voucher" row.
				Voucher voucher = new Voucher();
				voucher.source = "不使用代金券";
				voucherList.add(voucher);
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(lv_voucher);
			} else {
				pb_progress.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
}
