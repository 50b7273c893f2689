/*
 * Builds the "more" screen: a header of option rows (rate, feedback, help, about, update check,
 * customer service) sits above a ListView of recommended downloads fetched from a server. onCreate
 * inflates the header, wires the click listeners, attaches the header and adapter, then starts
 * GetDownloadListTask. When the task finishes, it appends the items to the shared mlist and
 * notifies MyAdapter, which draws each row from mlist. Tapping a download row maps the list
 * position back to an mlist index and opens that item's download URL with a VIEW intent.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.DownloadListItem;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.UtilLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MoreActivity";
	private ListView download_list;
	private RelativeLayout account_more_grade,account_more_help,account_more_suggest,account_more_about,account_more_checkup,account_more_custservice;
	SpannableString msp = null;
	private View header;
	private LinearLayout ll_loading;
    /**
     * Written by the background task and read by onPostExecute, so the result is held both here
     * and in the task's return value.
     */
    private QueryResult<DownloadListItem> queryResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.main_more, LAYOUT_TYPE_HEADER);
		setHeaderBar("更多");
		initView();
		registListener();	
		// The header must be added before setAdapter, because older Android versions reject
		// addHeaderView after an adapter is set.
		download_list.addHeaderView(header);
		// mlist and adapter must exist before the task starts, since onPostExecute writes into
		// them.
		mlist=new ArrayList<DownloadListItem>();
		adapter=new MyAdapter();
		download_list.setAdapter(adapter);
		new GetDownloadListTask().execute();
	}
	private void initView() {
		// The header is inflated without a parent, so its option rows are looked up on header;
		// only download_list comes from the activity layout.
		header=getLayoutInflater().inflate(R.layout.main_more_header, null);
		account_more_grade = (RelativeLayout) header
				.findViewById(R.id.account_more_grade);
		account_more_suggest = (RelativeLayout) header
				.findViewById(R.id.account_more_suggest);
		account_more_help = (RelativeLayout) header
				.findViewById(R.id.account_more_help);
		account_more_about = (RelativeLayout) header
				.findViewById(R.id.account_more_about);		
		account_more_checkup = (RelativeLayout) header
				.findViewById(R.id.account_more_checkup);
		account_more_custservice = (RelativeLayout) header
				.findViewById(R.id.account_more_custservice);		
		ll_loading=(LinearLayout)header.findViewById(R.id.ll_loading);
  		download_list=(ListView)findViewById(R.id.download_list);
	}
	private void registListener() {
		// Every option row routes to this activity's onClick, and list rows go to onItemClick.
		account_more_grade.setOnClickListener(this);
		account_more_suggest.setOnClickListener(this);
		account_more_help.setOnClickListener(this);
		account_more_about.setOnClickListener(this);
		account_more_checkup.setOnClickListener(this);
		account_more_custservice.setOnClickListener(this);
		download_list.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_more_grade:
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			// resolveActivity returns null when no installed app handles market: URIs, so a toast
			// is shown instead of starting an unhandled intent.
			if (this.getPackageManager().resolveActivity(marketIntent, 0) == null) {
				Common.createCustomToast(mContext, "打开应用市场失败");
				break;
			}
			try {
				startActivityForAnima(marketIntent,getParent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.account_more_suggest:
			startActivity(new Intent(mContext,FeedBackActivity.class));
			break;
		case R.id.account_more_help:
			startActivity(new Intent(mContext,HelpHomeActivity.class));
			break;
		case R.id.account_more_about:
			startActivity(new Intent(mContext,AboutActivity.class));
			break;		
		case R.id.account_more_checkup:
			mApp.getUpdateManager().checkForUpDate(false);
			break;		
		}
		// Runs after the switch for every click, so ids without a case here, such as
		// account_more_custservice, reach the base class.
		super.onClick(v);
	}
	/**
	 * 获取列表推荐下载适配器的信息
	 */
	private List<DownloadListItem> mlist;
	private MyAdapter adapter;
	private class GetDownloadListTask extends
			AsyncTask<Void, Void, QueryResult<DownloadListItem>> {

		@Override
		protected QueryResult<DownloadListItem> doInBackground(Void... params) {
			try {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("baoming", "android");
				params2.put("messagename", "tjdown");
				queryResult = HttpApi.getQueryResultByPullXml(params2, "tjlist",
						DownloadListItem.class);
				return queryResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(QueryResult<DownloadListItem> result) {
			// The loading row is hidden only when the server result code is "1"; on null or any
			// other code it stays visible.
			if (queryResult != null
					&& "1".equals(queryResult.result)) {
				ll_loading.setVisibility(View.GONE);
				if (queryResult.getList() != null && queryResult.getList().size()>0) {
					// New items are appended to mlist, which the adapter reads directly, so
					// notifyDataSetChanged is needed for them to be drawn.
					mlist.addAll(queryResult.getList());
					adapter.notifyDataSetChanged();
				}else if(queryResult.getList()!=null&&queryResult.getList().size()==0){
				}			
						
			}
		}

	}
	/**
	 * 列表中对应的实体
	 *
	 */
	private class ViewHolder {
		ImageView image;//图标
		TextView title;//名称
		TextView subtitle;//描述
	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, because items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a fresh view stores its child views in a ViewHolder tag, and a
			// reused view gets them back from the tag without another lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.download_list_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle =(TextView) convertView.findViewById(R.id.subtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadListItem item=mlist.get(position);
			LoaderImageExpandUtil.displayImage(item.tubiao, holder.image);	
			holder.title.setText(item.name);
			holder.subtitle.setText(item.miaoshu);			
			return convertView;
		}		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include header rows; with one header, position 0 is the header (index
		// -1) and position 3 maps to mlist index 2.
		int index=position-download_list.getHeaderViewsCount();
		UtilLog.i(TAG, "position:"+position);
		UtilLog.i(TAG, "index:"+index);
		// the header row yields a negative index
		if(mlist!=null&&index>=0&&index<mlist.size()&&mlist.get(index)!=null){
			Intent intent = new Intent();        
	        intent.setAction("android.intent.action.VIEW");    
	        try {
	        	// Parsing or starting the intent can fail, for example when no app handles the
	        	// URL; the exception is only printed.
	        	Uri content_url = Uri.parse(mlist.get(index).downurl);
	        	intent.setData(content_url);
	        	startActivity(intent);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}	
}
