/*
 * Entry screen for dream crowdfunding that asks the server for the user's dream list and routes on
 * the reply. The isFirst flag separates the first page load from later requests started by the
 * create button. The first load uses the full-page progress and error states. Later requests use a
 * loading dialog and a toast. If the first load finds existing dreams, the app opens
 * DreamListActivity and closes this screen. A later request opens either the create screen or the
 * failure screen, depending on the returned bean's isshowbutton.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.DreamDetail;
import com.solvivo.travel.entity.DreamShow;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.HashMap;

public class DreamShowActivity extends BaseActivity {

	private Button btn_dream_create;
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dream_show, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("旅行梦想众筹");

		// A logged-out user skips the query: the first load is marked done and the page is shown
		// directly.
		if (mApp.getUserInfo() != null) {
			new DreamListAsyncTask().execute();
		} else {
			isFirst = false;
			onLoadSuccess();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Not logged in leads to login. A telephonecheck of "1" or a non-empty tel counts as a
		// verified phone and runs the query. Otherwise the phone check screen opens.
		case R.id.btn_dream_create:// 创建梦想
			if (mApp.getUserInfo() == null) {
				startActivityForAnima(new Intent(mContext, LoginActivity.class));
			} else if ("1".equals(mApp.getUserInfo().telephonecheck)
					|| !Common.isNullOrEmpty(mApp.getUserInfo().tel)) {
				new DreamListAsyncTask().execute();
			} else {
				startActivityForAnima(new Intent(mContext,
						PhoneCheckActivity.class));
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onClickLoadError() {
		// 重新加载数据
		new DreamListAsyncTask().execute();
		super.onClickLoadError();
	}

	/**
	 * 获取用户的梦想列表
	 */
	private final class DreamListAsyncTask extends
			AsyncTask<Void, Void, Query<DreamShow, DreamDetail>> {

		@Override
		protected void onPreExecute() {
			if (isFirst) {
				onPreLoading();
			} else {
				Common.showLoading(mContext, "正在获取数据，请稍候");
			}
		}

		@Override
		protected Query<DreamShow, DreamDetail> doInBackground(Void... params) {
			// 设置相应参数
			HashMap<String, String> map = new HashMap<String, String>();
			// The userid comes from the logged-in user's info, so mApp.getUserInfo() has to be
			// non-null when this runs.
			map.put("userid", mApp.getUserInfo().result); // 参数数据
			map.put("messagename", "mydreamlist"); // 接口参数必须加
			Query<DreamShow, DreamDetail> query = null;
			try {
				query = HttpApi.getQueryBeanAndList(map, DreamDetail.class,
						"dreamlist", DreamShow.class, "mydreamlist");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return query;
		}

		@Override
		protected void onPostExecute(Query<DreamShow, DreamDetail> result) {
			// A reply with no bean counts as a failure, even if a list was parsed.
			if (result != null && result.getBean() != null) {
				DreamShow dream = result.getBean();
				if (isFirst) {
					// isFirst is cleared before onLoadSuccess, so every later run takes the dialog
					// and toast path.
					isFirst = false;
					onLoadSuccess();
					if (result.getList() != null && result.getList().size() > 0) {
						Intent intent = new Intent(mContext,
								DreamListActivity.class);
						startActivityForAnima(intent);
						finish();
					}
				} else {
					Common.cancelLoading();
					// Only "1" opens the create screen. Any other value opens
					// DreamCreateSuccessActivity with from set to "createfail".
					if ("1".equals(dream.isshowbutton)) {
						startActivityForAnima(new Intent(mContext,
								DreamCreateActivity.class));
					} else {
						startActivityForAnima(new Intent(mContext,
								DreamCreateSuccessActivity.class).putExtra("from", "createfail"));
					}
				}
			} else {
				// On the first load, a failure shows the page error state, and retrying goes
				// through onClickLoadError. Later failures only show a toast.
				if (isFirst) {
					onLoadError();
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			}
		}
	}

}
