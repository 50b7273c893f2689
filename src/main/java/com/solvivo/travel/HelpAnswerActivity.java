/*
 * Loads a list of question-and-answer entries from the server and shows them in a list with
 * grouped-style row backgrounds. onCreate binds the list, starts HelpDataAsyncTask and attaches
 * HelpAdapter. The adapter reads helpList directly, so when the task replaces that field and calls
 * notifyDataSetChanged, the list redraws with the new entries. While the task runs it shows a
 * cancelable loading dialog. Cancelling that dialog, or a request that throws, closes the screen.
 */
package com.solvivo.travel;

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

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.entity.HelpList;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助详细页面
 * 
 */
public class HelpAnswerActivity extends BaseActivity {

	Context mContext;
	ListView lv_help;
	HelpAdapter adapter;
	LayoutInflater mInflater;
	/**
	 * Fixed value sent as the type parameter of the request.
	 */
	final String type = "6";
	/**
	 * Starts empty so the adapter reports zero rows until data arrives. It is replaced as a whole
	 * on success and never appended to.
	 */
	List<HelpList> helpList = new ArrayList<HelpList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.help_answer);
		setTitleBar(1, "返回", "支付相关答疑", "false");
		mContext = this;
		initViews();
		// The task starts before the adapter exists. This still works because onPostExecute runs
		// later on the UI thread, after onCreate has returned and set adapter.
		new HelpDataAsyncTask().execute();
		adapter = new HelpAdapter();
		lv_help.setAdapter(adapter);
	}

	private void initViews() {
		lv_help = (ListView) findViewById(R.id.lv_help);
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
		// Any title-bar action closes the screen.
		finish();
	}

	private final class HelpDataAsyncTask extends
			AsyncTask<String, Void, QueryResult<HelpList>> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected QueryResult<HelpList> doInBackground(String... values) {
			QueryResult<HelpList> result = null;
			// If the task was already marked cancelled, it skips the request and returns null.
			if (!isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", type);
					// On an exception, result stays null and the exception is kept so
					// onPostExecute can choose the failure toast.
					result = HttpResult.getQueryResultByPullXml("yh.ashx",
							params, "detail", HelpList.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Common.cancelLoading();
							onCancelled();
							// Cancelling the loading dialog also closes the screen, because
							// nothing can be shown without the data.
							finish();
						}
					});
		}

		@Override
		protected void onPostExecute(QueryResult<HelpList> result) {
			if (isCancel || isFinishing()) {
				return;
			}
			Common.cancelLoading();
			if (result != null) {
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("1".equals(result.result)) {
					// A success reply with an empty or missing list leaves the current rows
					// unchanged.
					if((result.getList() != null && result.getList().size() > 0)){
						helpList = result.getList();
						adapter.notifyDataSetChanged();
					} 
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				// A null result means the request threw. The stored exception chooses the toast
				// text, and then the screen closes.
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}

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
			ViewHolder holder;
			// Inflates the row layout and caches its views only for a new row. Recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.help_answer_item, null);
				holder = new ViewHolder();
				holder.tv_question = (TextView) convertView
						.findViewById(R.id.tv_question);
				holder.tv_answer = (TextView) convertView
						.findViewById(R.id.tv_answer);
				holder.ll_help_item = convertView
						.findViewById(R.id.ll_help_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HelpList help = helpList.get(position);
			holder.tv_question.setText(help.title);
			holder.tv_answer.setText(help.content);

			// Row backgrounds form one rounded group. A single row gets the fully rounded shape.
			// Otherwise the first row gets the top shape, the last row the bottom shape, and the
			// rest the middle shape. With three rows: position 0 is top, 1 is middle, and 2 is
			// bottom.
			if (position == 0 && getCount() == 1) {
				holder.ll_help_item
						.setBackgroundResource(R.drawable.a_menu_item_round_normal);
			} else if (position == 0 && getCount() > 1) {
				holder.ll_help_item.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.a_menu_item_top_normal));
			} else if (position >= getCount() - 1) {
				holder.ll_help_item.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.a_menu_item_bottom_normal));
			} else {
				holder.ll_help_item.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.a_menu_item_middle_normal));
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can skip repeated findViewById lookups on recycled rows.
	 */
	public class ViewHolder {
		public TextView tv_question, tv_answer;
		public View ll_help_item;
	}
}
