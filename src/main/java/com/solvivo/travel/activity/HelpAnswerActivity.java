/*
 * Shows a list of payment-related questions and answers loaded from the server. onCreate starts
 * HelpDataAsyncTask and attaches HelpAdapter, which always reads the current helpList field. On a
 * successful result with items, the task replaces helpList and notifies the adapter. A failed
 * request shows the reason and closes the screen, as does cancelling the loading dialog.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HelpList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpAnswerActivity extends BaseActivity {
	/**
	 * Sent as the "type" request parameter to select this help category.
	 */
	final String type = "6";
	ListView lv_help;
	LayoutInflater mInflater;
	List<HelpList> helpList = new ArrayList<HelpList>();
	HelpAdapter adapter;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_answer, LAYOUT_TYPE_HEADER);
		setHeaderBar("支付相关答疑");
		mContext = this;
		initViews();
		// Safe to start before the adapter exists because onPostExecute runs on the main thread
		// only after onCreate returns.
		new HelpDataAsyncTask().execute();
		adapter = new HelpAdapter();
		lv_help.setAdapter(adapter);
	}

	private void initViews() {
		lv_help = (ListView) findViewById(R.id.lv_help);
	}

	private final class HelpDataAsyncTask extends
			AsyncTask<String, Void, QueryResult<HelpList>> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected QueryResult<HelpList> doInBackground(String... params) {
			QueryResult<HelpList> mResult = null;
			try {
				// Skips the request if the task was already marked cancelled.
				if (isCancel) {
					return null;
				}
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("type", type);
				mHashMap.put("messagename", "yh");
				mResult = HttpApi
						.getQueryResultByPullXml(mHashMap, "detail", HelpList.class);
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return mResult;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							finish();
						}
					});
		}

		@Override
		protected void onPostExecute(QueryResult<HelpList> result) {
			// Ignores a late result once the task is cancelled or the activity is closing, so no
			// toast or finish follows.
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				if ("1".equals(result.result)) {
					// An empty or null list keeps the current empty list and shows nothing,
					// without an error toast.
					if (result.getList() != null && result.getList().size() > 0) {
						helpList = result.getList();
						adapter.notifyDataSetChanged();

					}
				} else {
					// 数据出错
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// 请求失败
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}

		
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

	private class HelpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helpList.size();
		}

		@Override
		public Object getItem(int position) {
			return helpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and their children looked up only once; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.help_answer_item, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.tv_question = (TextView) convertView
						.findViewById(R.id.tv_question);
				viewholder.tv_answer = (TextView) convertView
						.findViewById(R.id.tv_answer);
				viewholder.ll_help_item = convertView.findViewById(R.id.ll_help_item);
				convertView.setTag(viewholder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			HelpList help = helpList.get(position);
			holder.tv_question.setText(help.title);
			holder.tv_answer.setText(help.content);
			return convertView;
		}

	}

	/**
	 * Caches child lookups per row so getView does not call findViewById on reused views.
	 */
	public class ViewHolder {
		public TextView tv_question;
		public View ll_help_item;
		public TextView tv_answer;
	}
}
