/*
 * Shows a paged list of AssetInfo records for the current user, fetched 20 rows at a time from
 * ZJList.ashx. The "type" intent extra picks the title, the analytics page, the row style and
 * whether rows react to taps. GetTask sends the current PAGE_INDEX: the first page replaces the
 * list and later pages are appended. The footer view serves as a load-more button and stays
 * attached only while rows remain. A zero total, a non-success result or a failed request closes
 * the screen. Tapping a row when type is "2" passes its orderid and ordertype to OrderTransfer.
 */
package com.solvivo.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.OrderTransfer;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.AssetInfo;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 充值消费列表
 */
public class CZXFListActivity extends BaseActivity {
	private ListView lv_czxf;
	/**
	 * The adapter reads this list directly: page 1 replaces the reference and later pages append
	 * to it, so onPostExecute must call notifyDataSetChanged afterward.
	 */
	ArrayList<AssetInfo> list=new ArrayList<AssetInfo>();
	CZXFListAdapter adapter;
	private LayoutInflater inflater;
	private View footerView;
	private View ll_more;
	private ProgressBar moreProgressBar;
	private TextView moreTextView;
	/**
	 * Next page to request; it starts at 1 and advances only after a page that still leaves rows
	 * outstanding.
	 */
	private int PAGE_INDEX = 1;
	private GetTask task;
	/**
	 * Total row count reported by the server, compared with list.size() to decide whether more
	 * pages exist.
	 */
	private Integer allCount = 0;
	private ProgressBar pb_list_tips;
	/**
	 * "1" selects the first layout; every other value, including null, selects the second,
	 * tappable one.
	 */
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.czxf_list);
		type=getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			setTitleBar(1, "返回", "充值记录", "false");
		}else {
			setTitleBar(1, "返回", "消费明细", "false");
		}
		initUI();
		task=new GetTask();
		task.execute(type);
		lv_czxf.setOnItemClickListener(new ListClickListener());
		if ("1".equals(type)) {
			Analytics.showPageView("游天下-1.4.0-充值记录");
		}else {
			Analytics.showPageView("游天下-1.4.0-消费明细");
		}
	}
	private void initUI() {
		adapter = new CZXFListAdapter();
		inflater = LayoutInflater.from(mContext);
		pb_list_tips = (ProgressBar) findViewById(R.id.pb_list_tips);
		footerView = inflater.inflate(R.layout.house_item_footer, null);
		ll_more = footerView.findViewById(R.id.ll_more);
		moreProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		moreTextView = (TextView) footerView.findViewById(R.id.content);
		lv_czxf = (ListView) findViewById(R.id.lv_czxf);
		// The footer is added before setAdapter, which older Android versions require for header
		// and footer views.
		lv_czxf.addFooterView(footerView);
		lv_czxf.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Only mode 1 closes the screen; other title bar events are ignored.
		if (mode==1) {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	private class CZXFListAdapter extends BaseAdapter{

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
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip the findViewById calls.
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.czxf_list_item, null);
				holder=new ViewHolder();
				holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_detail=(TextView) convertView.findViewById(R.id.tv_detail);
				holder.iv_right=(ImageView) convertView.findViewById(R.id.iv_right);
				holder.rl_czxf=convertView.findViewById(R.id.rl_czxf);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			AssetInfo info=list.get(position);
			// Type "1" rows hide the arrow, show the text in tv_content and use the plain
			// background; all other rows show the arrow and tv_detail with the item background.
			if ("1".equals(type)) {
				holder.iv_right.setVisibility(View.GONE);
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_detail.setVisibility(View.GONE);
				holder.rl_czxf.setBackgroundResource(R.drawable.a_list_item_normal);
				holder.tv_content.setText(info.content);
			}else {
				holder.iv_right.setVisibility(View.VISIBLE);
				holder.tv_detail.setVisibility(View.VISIBLE);
				holder.tv_content.setVisibility(View.GONE);
				holder.rl_czxf.setBackgroundResource(R.drawable.a_list_item);
				holder.tv_detail.setText(info.content);
			}
			holder.tv_date.setText(info.datetime);
			return convertView;
		}
		public class ViewHolder{
			public TextView tv_date,tv_content,tv_detail;
			public ImageView iv_right;
			public View rl_czxf;
		}
	}
	
	private class GetTask extends AsyncTask<String, Void, QueryResult<AssetInfo>>{
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// The first page hides the list behind a full-screen progress bar; later pages show
			// only the small spinner in the footer.
			if (PAGE_INDEX == 1) {
				lv_czxf.setVisibility(View.GONE);
				pb_list_tips.setVisibility(View.VISIBLE);
				moreTextView.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.GONE);
			}else if (PAGE_INDEX>1){
				moreTextView.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected QueryResult<AssetInfo> doInBackground(String... params) {
			QueryResult<AssetInfo> result = null;
			try {
				HashMap<String,String> maps=new HashMap<String, String>();
				maps.put("uid", TravelApplication.UID);
				maps.put("page", ""+PAGE_INDEX);
				// Example: a rowscount of 45 takes three requests: after page 1, 20 < 45, so
				// PAGE_INDEX becomes 2; after page 2, 40 < 45, so it becomes 3; after page 3, 45
				// >= 45, so the footer is removed.
				maps.put("pagesize", "20");
				// If the "type" extra was missing, params[0] is null and toString throws; the
				// catch then returns null and onPostExecute reports the failure.
				maps.put("type", params[0].toString());
				result = HttpResult.getQueryResultByPullXml("ZJList.ashx", maps, "info", AssetInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(QueryResult<AssetInfo> result) {
			lv_czxf.setOnItemClickListener(new ListClickListener());
			lv_czxf.setVisibility(View.VISIBLE);
			pb_list_tips.setVisibility(View.GONE);
			moreTextView.setVisibility(View.VISIBLE);
			moreProgressBar.setVisibility(View.GONE);
			if (result!=null) {
				if("-1".equals(result.result)){
					Common.login(mContext);
				}else if ("1".equals(result.result)) {
					allCount = Integer.parseInt(result.rowscount);
					// A zero total closes the screen with RESULT_OK instead of showing an empty
					// list.
					if (allCount == 0) {
						setResult(RESULT_OK);
						finish();
						return;
					}
					if (PAGE_INDEX == 1) {
						list=result.getList();
					}else {
						list.addAll(result.getList());
					}
					if (list.size()>=allCount) {
						lv_czxf.removeFooterView(footerView);
					}else {
						// Removing before adding keeps exactly one footer attached, however many
						// pages load.
						lv_czxf.removeFooterView(footerView);
						lv_czxf.addFooterView(footerView);
						PAGE_INDEX++;
					}
				}else {
					Common.createCustomToast(mContext, result.message);
					setResult(RESULT_OK);
					finish();
				}
			}else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}
			// Runs after every path except the zero-total return, including ones that have already
			// called finish.
			adapter.notifyDataSetChanged();
		}
	}
	
	private class ListClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A footer tap starts a fetch only when neither progress bar is visible, so a page
			// cannot be requested twice at once. Cancelling the earlier task has no effect once it
			// has already finished.
			if (view.equals(footerView)&&!moreProgressBar.isShown()&&!pb_list_tips.isShown()) {
				if(task != null && !task.isCancelled()){
					task.cancel(true);
				}
				task = new GetTask();
				task.execute(type);
			}else if (!view.equals(footerView)&&list!=null&&list.size()>0&&"2".equals(type)&&list.get(position)!=null) {
				Analytics.trackEvent("游天下-1.4.0-消费明细", "点击", "明细列表，1");
				new OrderTransfer(CZXFListActivity.this,list.get(position).orderid,list.get(position).ordertype).DealState();
			}
		}
		
	}
}
