/*
 * Shows the signed-in user's houses in a list with pull-to-refresh and load-more, fetched from the
 * server ten rows per page, and lets the user publish, edit, delete, list or unlist each house.
 * ManageHouseTask fetches one page and merges it into the shared list, which HouseListAdapter
 * renders. refresh restarts from page 1 and runs on every resume, pull-down, load-error retry and
 * successful state change. Row buttons store their row in houseposition, then ChangeHouseStateTask
 * sends a delete, up or down command for that house and refreshes on success.
 */
package com.solvivo.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.HouseState;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房源管理
 */
public class ManageHouseActivity extends BaseActivity{
   private Button btn_right1;
   /**
    * Page the next ManageHouseTask will request, starting at 1; onPostExecute advances it only
    * while it is below the server's page count.
    */
   private int PAGE_INDEX = 1;
   private LinearLayout ll_no_house;
   private XListView lv_house_list;
   private TextView tv_publish_house;
   private TextView tv_back;
   /**
    * True until the first page-1 load succeeds; while true, a page-1 result switches the whole
    * screen between its progress, content and error states instead of only updating the list.
    */
   private boolean isFirst=true;
   /**
    * Rows shown by the adapter; page 1 replaces the contents and later pages append to them.
    */
   private List<HouseState> list=new ArrayList<HouseState>();
   private HouseListAdapter adapter = new HouseListAdapter();
   /**
    * Latest list-loading task, kept so refresh can cancel it before starting a new one.
    */
   private ManageHouseTask manageTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LAYOUT_TYPE_HEADER_PROGRESS gives a header bar and a progress state, which onPreLoading
		// shows until the first load finishes.
		setView(R.layout.activity_manage_house, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("管理房源", "发布");
		onPreLoading();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made in the publish, edit or detail screens as
		// soon as the user comes back.
		refresh();
	}
	private void initView() {
		btn_right1=(Button) findViewById(R.id.btn_right1);
		btn_right1.setOnClickListener(listener);
		lv_house_list=(XListView) findViewById(R.id.lv_house_list);
		ll_no_house=(LinearLayout) findViewById(R.id.ll_no_house);
		tv_publish_house=(TextView) findViewById(R.id.tv_publish_house);
		tv_publish_house.setOnClickListener(listener);
		lv_house_list.setXListViewListener(xListViewListener);
		// Load-more stays off until a non-empty page arrives, so the user cannot ask for page 2
		// before page 1.
		lv_house_list.setPullLoadEnable(false);
		lv_house_list.setPullRefreshEnable(true);
		lv_house_list.setAdapter(adapter);
	}
	/**
	 * Both the header's right button and the empty-state "publish" text use this listener, and
	 * each opens the first step of publishing a house.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(mContext, PublishHouseLocationActivity.class);
			startActivity(intent);
		}
	};
	XListView.IXListViewListener xListViewListener=new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			refresh();
		}
		
		@Override
		public void onLoadMore() {
			// Fetches the page already stored in PAGE_INDEX, which the previous successful load
			// advanced.
			manageTask=new ManageHouseTask();
			manageTask.execute();
			Analytics.trackEvent(AnalyticsConstant.HOUSELIST,"点击","滑动,1");
		}
	};
	
	private void refresh(){
		if (isFinishing()) return;
		// Resets to page 1, so the next result clears the list instead of appending to it.
		// Load-more is turned off until that result arrives.
		PAGE_INDEX = 1;
		lv_house_list.setPullLoadEnable(false);
		// Cancelling the running task stops its result from landing in the list after this newer
		// request has started; onPostExecute also returns early when cancelled.
		if (manageTask != null) manageTask.cancel(false);
		manageTask=new ManageHouseTask();
		manageTask.execute();
	}
	@Override
	protected void onClickLoadError() {
		onPreLoading();
		refresh();
		super.onClickLoadError();
	}
	
	private final class ManageHouseTask extends AsyncTask<Void, Void, Query<QueryResult,HouseState>> {
        private Exception exception;
		@Override
		protected void onPreExecute() {
			// Shows the full-screen progress state only before the first successful load, not on
			// pull-refresh or load-more.
			if (isFirst && PAGE_INDEX == 1) {
				onPreLoading();
			}
		}
		@Override
		protected Query<QueryResult,HouseState> doInBackground(Void... params) {
			Query<QueryResult,HouseState> result=null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "hlist");
				// The user id is sent as both uid and userid. pagesize 10 fixes how many rows a
				// page holds.
				map.put("uid", TravelApplication.getSelf().getUserInfo().result);
				map.put("userid", TravelApplication.getSelf().getUserInfo().result);
				map.put("idoSchedual", "houselist");
				map.put("pageindex", PAGE_INDEX+"");
				map.put("pagesize", "10");
				// Parses the response into a paging bean (housepage: totalcount, pagecount) and a
				// list of HouseState rows (houselist). Any exception makes the result null and is
				// kept for the failure toast.
				result=HttpApi.getQueryBeanAndList(map, HouseState.class, "houselist",  QueryResult.class,"housepage");
			} catch (Exception e) {
				e.printStackTrace();
				exception=e;
				result=null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Query<QueryResult,HouseState>  result) {
			if(isCancelled())return;
			if (result != null) {
				if (isFirst && PAGE_INDEX == 1) {
					onLoadSuccess();
					isFirst = false;
				}
				QueryResult res = result.getBean();
				List<HouseState> newList=result.getList();
				// No rows, or a total count of "0", switches to the "no houses" view instead of
				// the list.
				if (newList.size() < 1 || "0".equals(res.totalcount)) {
					lv_house_list.setVisibility(View.GONE);
					ll_no_house.setVisibility(View.VISIBLE);
				} else {
					if (PAGE_INDEX == 1) {
						list.clear();
					}
					lv_house_list.setPullLoadEnable(true);
					list.addAll(newList);
					ll_no_house.setVisibility(View.GONE);
					lv_house_list.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				// For example, with pagecount "3", loading page 1 sets PAGE_INDEX to 2 and page 2
				// sets it to 3. Loading page 3 leaves it at 3 and turns load-more off.
				if (PAGE_INDEX < Integer.parseInt(res.pagecount)) {
					PAGE_INDEX++;
				}else{
					lv_house_list.setPullLoadEnable(false);
				}
			}else {
				// A failure before any successful load shows the retryable error state. A later
				// failure keeps the rows on screen, turns load-more off and toasts the reason.
				if (isFirst && PAGE_INDEX == 1) {
					onLoadError();
					Common.createCustomToast(mContext,
							"网络连接失败，请稍后重试");
					lv_house_list.setVisibility(View.GONE);
				} else {
					lv_house_list.setPullLoadEnable(false);
					NotificationUtils.ToastReasonForFailure(mContext, exception);
				}
			}
			// Both indicators are stopped on every path, so neither the refresh header nor the
			// load-more footer keeps spinning.
			lv_house_list.stopRefresh();
			lv_house_list.stopLoadMore();
		}
	}
	private class HouseListAdapter extends BaseAdapter{
		/**
		 * Last row bound in getView; used only as a scratch variable while binding.
		 */
		HouseState house;
		/**
		 * Row targeted by the last delete or shelf action; ChangeHouseStateTask takes the house at
		 * this row when it is started.
		 */
		int houseposition;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
			if (convertView == null) {				
				convertView= LayoutInflater.from(mContext).inflate(R.layout.manage_house_list_item, null);
				holder=new ViewHolder();
				holder.iv_house_pic=(ImageView) convertView.findViewById(R.id.iv_house_pic);
				holder.tv_prepare_state=(TextView) convertView.findViewById(R.id.tv_prepare_state);
				holder.tv_publish_time=(TextView) convertView.findViewById(R.id.tv_publish_time);
				holder.ll_house_detail=(LinearLayout) convertView.findViewById(R.id.ll_house_detail);
				holder.tv_publish_area=(TextView) convertView.findViewById(R.id.tv_publish_area);
				holder.tv_publish_room=(TextView) convertView.findViewById(R.id.tv_publish_room);
				holder.tv_publish_money=(TextView) convertView.findViewById(R.id.tv_publish_money);
				holder.tv_delete_house=(TextView) convertView.findViewById(R.id.tv_delete_house);
				holder.tv_down_house=(TextView) convertView.findViewById(R.id.tv_down_house);
				holder.tv_modify_house=(TextView) convertView.findViewById(R.id.tv_modify_house);
				convertView.setTag(holder);
			}else {
				   holder = (ViewHolder) convertView.getTag();
			}
			house=list.get(position);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(house.housepic,360, 200), holder.iv_house_pic, R.drawable.a_image_big);
			// A server-given state wins. Otherwise the publish-plan step decides the text: below 4
			// shows "创建中" (being created) and exactly 4 shows "待审核" (awaiting review).
			if (!TextUtils.isEmpty(house.housestate)) {
				holder.tv_prepare_state.setText(house.housestate);
			}else{
				if (Integer.parseInt(house.housepublishplan)<4) {
					holder.tv_prepare_state.setText("创建中");
				}
				if ("4".equals(house.housepublishplan)) {
					holder.tv_prepare_state.setText("待审核");
				}
			}
			holder.tv_publish_time.setText(house.publishtime);
			if (!TextUtils.isEmpty(house.xiaoqu)) {
				holder.tv_publish_area.setVisibility(View.VISIBLE);
				holder.tv_publish_area.setText(house.xiaoqu);
			}else{
				holder.tv_publish_area.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(house.bedroomnum)&&!TextUtils.isEmpty(house.sBedRoomNum)) {
				holder.tv_publish_room.setVisibility(View.VISIBLE);
				// For example, bedroomnum "2" and sBedRoomNum "1" give "2室1卫".
				holder.tv_publish_room.setText(house.bedroomnum+"室"+house.sBedRoomNum+"卫");
			}else{
				holder.tv_publish_room.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(house.dayprice)) {
				holder.tv_publish_money.setVisibility(View.VISIBLE);
				// For example, "280.00" shows as "280元/天".
				holder.tv_publish_money.setText(house.dayprice.replace(".00", "")+"元/天");
			}else{
				holder.tv_publish_money.setVisibility(View.GONE);
			}
			// The toggle button is shown only for houses that are listed ("上架中") or unlisted
			// ("已下架"), and its text offers the opposite action.
			if ("上架中".equals(house.housestate)) {
				holder.tv_down_house.setVisibility(View.VISIBLE);
				holder.tv_down_house.setText("下架");
			}else if ("已下架".equals(house.housestate)) {
				holder.tv_down_house.setVisibility(View.VISIBLE);
				holder.tv_down_house.setText("上架");
			}else{
				holder.tv_down_house.setVisibility(View.GONE);
			}
			
			// The listeners read list.get(position) when clicked, not the house bound at bind
			// time. At publish plan 4 the image opens the house detail; at any other plan it
			// reopens the publish flow for editing, like the modify button.
			holder.iv_house_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("4".equals(list.get(position).housepublishplan)) {
						Intent intent=new Intent();
						intent.setClass(mContext, HouseDetailActivity.class);
						intent.putExtra("houseid", list.get(position).houseid);
						startActivity(intent);
					}else{
						Intent intent=new Intent();
						intent.setClass(mContext, PublishHouseTwoActivity.class);
						intent.putExtra("houseState", list.get(position));
						intent.putExtra("from", 1);
						startActivity(intent);
					}
				}
			});
			
			holder.tv_delete_house.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					houseposition=position;
					deleteHouseDialog();
				}
			});
			
			holder.tv_down_house.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					houseposition=position;
					String state=list.get(position).housestate;
					if ("上架中".equals(state)) {
						// 2 asks the server to unlist the house and 1 to list it again;
						// ChangeHouseStateTask maps these codes to its command.
						new ChangeHouseStateTask().execute(2);
					}else if ("已下架".equals(state)) {
						new ChangeHouseStateTask().execute(1);
					}
				}
			});
			
			holder.tv_modify_house.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, PublishHouseTwoActivity.class);
					intent.putExtra("houseState", list.get(position));
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			});
			return convertView;
		}
		public class ViewHolder {
			public ImageView iv_house_pic;
			public TextView tv_prepare_state;
			public TextView tv_publish_time;
			public LinearLayout ll_house_detail;
			public TextView tv_publish_area;
			public TextView tv_publish_room;
			public TextView tv_publish_money;
			public TextView tv_delete_house;
			public TextView tv_down_house;
			public TextView tv_modify_house;
		}
		/**
		 * Builds a confirm dialog for the row in houseposition. Its width is the screen width
		 * minus 30dp, so with density 2 on a 1080px screen the dialog is 1020px wide.
		 */
		private void deleteHouseDialog(){
			float density = getResources().getDisplayMetrics().density;
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			final Dialog dialog=new Dialog(mContext, R.style.Theme_Light_Dialog);
			LayoutInflater mInflater=LayoutInflater.from(mApp);
			View mView=mInflater.inflate(R.layout.delete_house_dialog, null);
			TextView tv_delete_text = (TextView) mView.findViewById(R.id.tv_delete_text);
			TextView tv_delete_yes = (TextView) mView.findViewById(R.id.tv_delete_yes);
			TextView tv_delete_no = (TextView) mView.findViewById(R.id.tv_delete_no);
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width=(int) (screenWidth - 30 * density);
			dialog.setContentView(mView, params);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			tv_delete_text.setText("确定删除"+list.get(houseposition).xiaoqu+"小区房源吗");
			tv_delete_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 0 is the delete command.
					new ChangeHouseStateTask().execute(0);
					dialog.dismiss();
				}
			});
			tv_delete_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		private final class ChangeHouseStateTask extends AsyncTask<Integer, Void, ResultMessage> {
	        private Exception exception;
	        private int change;
	        private String houseID;
			@Override
			protected void onPreExecute() {
				// The house id is read on the UI thread before the request starts, so the request
				// targets the row that was chosen when the task began.
				houseID=list.get(houseposition).houseid;
			}
			@Override
			protected ResultMessage doInBackground(Integer... params) {
				ResultMessage result=null;
				try {
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("messagename", "hlist");
					 map.put("uid", TravelApplication.getSelf().getUserInfo().result);
					 map.put("userid", TravelApplication.getSelf().getUserInfo().result);
					 map.put("houseid", houseID);
					 // change is set here and read in onPostExecute to choose the success toast.
					 // AsyncTask makes values set in doInBackground visible to onPostExecute.
					 change=params[0];
					if (change==0) {
						map.put("idoSchedual", "isdel");
					} else if (change == 1) {
						map.put("idoSchedual", "up");
					} else if (change == 2) {
						map.put("idoSchedual", "down");
					} 
					result=HttpApi.getBeanByPullXml(map, ResultMessage.class);
				} catch (Exception e) {
					e.printStackTrace();
					exception = e;
					result = null;
				}
				return result;
			}
			@Override
			protected void onPostExecute(ResultMessage result) {
				if (result != null) {
					// Only "1" counts as success, which reloads the list from page 1. Any other
					// code shows the server's message, and a null result shows the exception's
					// reason.
					if ("1".equals(result.result)) {
						refresh();
						if (change==0) {
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
						} else if (change == 1) {
							Toast.makeText(mContext, "上架成功", Toast.LENGTH_SHORT).show();
						} else if (change == 2) {
							Toast.makeText(mContext, "下架成功", Toast.LENGTH_SHORT).show();
						} 
					}else{
						Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
					}
				}else{
					NotificationUtils.ToastReasonForFailure(mContext, exception);
				}
				
			}
		}
	}
}
