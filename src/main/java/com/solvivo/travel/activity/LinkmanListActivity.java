/*
 * Shows the signed-in user's saved guests (入住人) in a list. Tapping a row opens a bottom sheet with
 * that guest's details, from which the guest can be deleted; the add button opens
 * LinkmanAddActivity. Every server call goes through LinkmanListTask, which either fetches the
 * list or, when isDelete is set, sends a delete and then starts a fresh list fetch. The adapter is
 * bound once to LinkmanInfoList, and each successful task replaces that list's contents in place.
 * A load starts from onCreate and again from every onResume, so the list refreshes when the user
 * comes back from the add screen.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.adapter.LinkmanListAdapter;
import com.solvivo.travel.entity.LinkmanInfo;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入住人
 */
public class LinkmanListActivity extends BaseActivity {

	private ListView lv_list;
	private boolean isLoading;
	private TextView tv_back;
	private ImageView img_right2;
	private LinearLayout ll_none, fl_list;
	private LinkmanListAdapter linkmanListAdapter;
	private List<LinkmanInfo> LinkmanInfoList;
	private LayoutInflater mInflater;
	/**
	 * Stays true until the first successful load. While it is true, tasks show the full-screen
	 * progress state, and a failure shows the load-error state instead of a toast.
	 */
	private boolean isFirst = true;
	private boolean page;
	private int pageIndex = 1;
	private String userCount;// 入住人数
	TextView tv_link_delected, tv_link_name, tv_link_sex,
			tv_link_phone, tv_link_country, tv_link_nation, tv_phone_type,
			tv_link_id;
	private LinearLayout lv_link_nation;
	View link_dialog;
	/**
	 * isDelete asks the next LinkmanListTask to send a delete; isDelete2 then tells that task's
	 * onPostExecute to start a follow-up list load.
	 */
	boolean isDelete;
	boolean isDelete2;
	ResultMessage r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.linkman_list, LAYOUT_TYPE_PROGRESS);
		mInflater = LayoutInflater.from(mContext);
		initViews();
		registerListeners();
		new LinkmanListTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new LinkmanListTask().execute();
	}

	public void initViews() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		fl_list = (LinearLayout) findViewById(R.id.fl_list);
		tv_back = (TextView) findViewById(R.id.tv_back);
		img_right2 = (ImageView) findViewById(R.id.img_right2);
	}

	private void registerListeners() {
		lv_list.setOnScrollListener(scrollListener);
		tv_back.setOnClickListener(this);
		img_right2.setOnClickListener(this);
		// The adapter keeps this same list instance, so tasks must clear and refill it rather than
		// assign a new list. It is created here, before the load started in onCreate writes into
		// it.
		LinkmanInfoList = new ArrayList<LinkmanInfo>();
		linkmanListAdapter = new LinkmanListAdapter(this, LinkmanInfoList);
		lv_list.setAdapter(linkmanListAdapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The position indexes straight into LinkmanInfoList, the same list the adapter
				// shows, so the tapped row and the guest passed to the dialog match.
				if (LinkmanInfoList.get(position) != null) {
					showDialog(LinkmanInfoList.get(position));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_right2:
			// userCount holds the server's usercount string from the last successful load; when it
			// reads 8, adding is refused.
			if (userCount != null && Integer.parseInt(userCount) == 8) {
				Toast.makeText(getApplicationContext(), "最多可加入8个入住人", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			Intent intent = new Intent(LinkmanListActivity.this,
					LinkmanAddActivity.class);
			startActivity(intent);
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Builds a fresh detail view on each tap, fills only the fields the guest has, and shows it as
	 * a bottom dialog. Its delete label is the only path that starts a delete.
	 */
	private void showDialog(final LinkmanInfo linkmanInfo) {
		link_dialog = LayoutInflater.from(LinkmanListActivity.this).inflate(
				R.layout.activity_linkman_details, null);
		tv_link_delected = (TextView) link_dialog
				.findViewById(R.id.tv_link_delected);
		tv_link_name = (TextView) link_dialog.findViewById(R.id.tv_link_name);
		tv_link_sex = (TextView) link_dialog.findViewById(R.id.tv_link_sex);
		tv_link_phone = (TextView) link_dialog.findViewById(R.id.tv_link_phone);
		tv_link_country = (TextView) link_dialog
				.findViewById(R.id.tv_link_country);
		lv_link_nation = (LinearLayout) link_dialog
				.findViewById(R.id.lv_link_nation);
		tv_link_nation = (TextView) link_dialog
				.findViewById(R.id.tv_link_nation);
		tv_phone_type = (TextView) link_dialog.findViewById(R.id.tv_phone_type);
		tv_link_id = (TextView) link_dialog.findViewById(R.id.tv_link_id);

		if (linkmanInfo.cuname != null) {
			tv_link_name.setText(linkmanInfo.cuname);
		}
		if (linkmanInfo.cusersex != null) {
			// Only "0" maps to 男; any other non-null value, including an empty string, shows 女.
			if (linkmanInfo.cusersex.equals("0")) {
				tv_link_sex.setText("男");
			} else {
				tv_link_sex.setText("女");
			}
		}
		if (linkmanInfo.ctelephone != null) {
			// With cncode "86" and ctelephone "12345" this shows "+86 12345"; without a country
			// code the number keeps a leading space.
			tv_link_phone.setText((linkmanInfo.cncode == null ? ""
					: "+" + linkmanInfo.cncode) + " " + linkmanInfo.ctelephone);
		}
		if (linkmanInfo.ccountry != null) {
			tv_link_country.setText(linkmanInfo.ccountry);
		}
		// The nation row is hidden entirely when the value is null or empty, rather than left
		// blank like the other fields.
		if (!Common.isNullOrEmpty(linkmanInfo.cnation)) {
			lv_link_nation.setVisibility(View.VISIBLE);
			tv_link_nation.setText(linkmanInfo.cnation);
		} else {
			lv_link_nation.setVisibility(View.GONE);
		}
		if (linkmanInfo.cidtype != null) {
			// "114" and "414" pick the 军人证 and 护照 labels; any other non-null code falls back to
			// 身份证.
			if (linkmanInfo.cidtype.equals("114")) {
				tv_phone_type.setText("军人证");
			} else if (linkmanInfo.cidtype.equals("414")) {
				tv_phone_type.setText("护照");
			} else {
				tv_phone_type.setText("身份证");
			}
		}
		if (linkmanInfo.cidname != null) {
			tv_link_id.setText(linkmanInfo.cidname);
		}
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		dialog.setContentView(link_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.dialogstyle); // 添加动画
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 设置dialog的宽为屏幕的宽，高为屏幕的一半
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// The attributes are changed after show(). For example, on a 1080×1920 display the dialog
		// becomes 1080 wide and 960 high.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕的宽度
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		dialog.getWindow().setAttributes(p);
		tv_link_delected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// checkID "0" marks the user's own entry, which cannot be deleted. Any other
				// non-null ID is stored in checkuserid, and a new task sends the delete through
				// its isDelete branch.
				if ("0".equals(linkmanInfo.checkID)) {
					Toast.makeText(mContext, "不能删除本人", Toast.LENGTH_SHORT).show();
				} else {
					if (linkmanInfo.checkID != null) {
						isDelete = true;
						checkuserid = linkmanInfo.checkID;
						new LinkmanListTask().execute();
					}
				}
			}
		});
	}

	/**
	 * ID of the guest to delete. The detail dialog's delete action sets it just before starting
	 * the task, and doInBackground reads it.
	 */
	String checkuserid = null;// 联系人id

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A further page is fetched only when paging is enabled, scrolling has stopped, no
			// load is running, the last row was visible at the last scroll and the page index is
			// past the first. page is then cleared, so one stop triggers at most one request.
			if (page) {
				if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
					if (touchstate) {
						if (pageIndex > 1) {
							new LinkmanListTask().execute();
						}
						page = false;
					}
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			touchstate = false;
			// touchstate is true when the last row is on screen; for example, first visible row 10
			// plus 8 visible rows reaches a total of 18.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				touchstate = true;
			}
		}
	};
	private boolean touchstate = false;

	/**
	 * 入住人列表页任务类
	 */
	private class LinkmanListTask extends
			AsyncTask<Void, Void, Query<ResultMessage, LinkmanInfo>> {

		@Override
		protected void onPreExecute() {
			// Later reloads, after a resume or a delete, keep the current list on screen without
			// the progress layout.
			if (isFirst) {
				onPreLoading();
			}
		}

		@Override
		protected Query<ResultMessage, LinkmanInfo> doInBackground(
				Void... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "ckuser");
			if (isDelete) {// 删除
				// Clearing isDelete here makes the follow-up task send a list request; isDelete2
				// marks that such a follow-up is needed.
				isDelete = !isDelete;
				isDelete2 = true;
				param.put("checkuserid", checkuserid);
				param.put("caozuotype", "delcheckuser");
			} else {
				param.put("caozuotype", "checkuserlist");
				param.put("isnew", "1");
			}
			param.put("ytxuserid", TravelApplication.getSelf().getUserInfo().result.toString());
			Query<ResultMessage, LinkmanInfo> query = null;
			try {
				// Any exception while requesting or parsing is printed and yields null, which
				// onPostExecute reports as a load failure.
				query = HttpApi.getQueryBeanAndList(param, LinkmanInfo.class,
						"checkuserinfo", ResultMessage.class, "ckuser");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return query;
		}

		@Override
		protected void onPostExecute(Query<ResultMessage, LinkmanInfo> result) {
			// A result that arrives after the activity starts finishing, or after the task is
			// cancelled, is handled like a failed request.
			if (isFinishing() || this.isCancelled())
				result = null;
			if (result == null) {
				if (isFirst) {
					onLoadError();
				} else {
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
				}
			} else {
				isFirst = false;
				// After a delete, the list shown here is whatever list the delete response parsed
				// to; the follow-up reload below then replaces it.
				userCount = result.getBean().usercount;// 入住人数
				LinkmanInfoList.clear();
				LinkmanInfoList.addAll(result.getList());
				linkmanListAdapter.notifyDataSetChanged();
				onLoadSuccess();
			}
			// The follow-up load runs even when the delete request failed, so the list is
			// refreshed either way.
			if (isDelete2) {
				isDelete2 = !isDelete2;
				new LinkmanListTask().execute();
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
			super.onCancelled();
		}

	}

}
