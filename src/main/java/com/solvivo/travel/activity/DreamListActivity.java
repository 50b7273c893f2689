/*
 * Lists the current user's dreams. If no user is logged in, or the server returns an empty list,
 * it opens DreamNoneActivity and closes. DreamListAsyncTask posts "mydreamlist" with the user id,
 * sets the create button's visibility from isshowbutton, replaces myDreamList and refreshes
 * MyAdapter. A RESULT_OK return from the create flow (FOR_CREATE) or from a dream's detail screen
 * (FOR_DETAIL) reloads the list. MyAdapter styles each row by the dream's numeric state.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.DreamDetail;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 梦想列表，我的梦想，正在筹集，已完成，未通过
 */

public class DreamListActivity extends BaseActivity {

	TextView btn;
	ListView list;
	/**
	 * The task replaces this reference wholesale; the adapter reads the field on every call, so
	 * notifyDataSetChanged picks up the new list.
	 */
	List<DreamDetail> myDreamList = new ArrayList<DreamDetail>();		
	Boolean showButton = true;
	MyAdapter adapter = new MyAdapter();
	
	/**
	 * Request codes that onActivityResult uses to decide when to reload.
	 */
	public static final int FOR_CREATE = 100;
	public static final int FOR_DETAIL = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.dream_list, LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("旅行梦想众筹");
		btn=(TextView)findViewById(R.id.btn);
		list=(ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResultAndAnima(new Intent(mContext, DreamCreateActivity.class), FOR_CREATE);
			}
		});
		
		// This check runs before any task starts, because DreamListAsyncTask reads
		// getUserInfo().result.
		if(mApp.getUserInfo()==null){
			startActivityForAnima(new Intent(this, DreamNoneActivity.class));
			finish();
			return;
		}
		
		new DreamListAsyncTask().execute();
	}
	
	@Override
	protected void onClickLoadError() {
	    // A new task instance is needed because an AsyncTask can execute only once.
	    new DreamListAsyncTask().execute();
	    super.onClickLoadError();
	}
	
	/**
	 * 回退
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==FOR_CREATE&&resultCode==RESULT_OK){
			new DreamListAsyncTask().execute();
		}else if(requestCode==FOR_DETAIL&&resultCode==RESULT_OK){
			new DreamListAsyncTask().execute();
		}
	}
	
	class MyAdapter extends BaseAdapter{

		public int getCount() {
			return myDreamList.size();
		}

		public Object getItem(int position) {
			return myDreamList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			Tag tag;
			// Rows are recycled: a new view gets its child views looked up once and cached in a
			// Tag, and a reused view takes them back from getTag.
			if(convertView==null){
				convertView=LayoutInflater.from(DreamListActivity.this).inflate(R.layout.dream_item, null);
				tag=new Tag();
				tag.bg=(RelativeLayout)convertView.findViewById(R.id.bg);
				tag.name=(TextView)convertView.findViewById(R.id.name);
				tag.cost=(TextView)convertView.findViewById(R.id.cost);
				tag.percent=(TextView)convertView.findViewById(R.id.percent);
				tag.state=(TextView)convertView.findViewById(R.id.state);
				tag.success=(ImageView)convertView.findViewById(R.id.success);
				convertView.setTag(tag);
			}else{
				tag=(Tag)convertView.getTag();
			}
				
			//梦想在列表中点击跳转到该梦想详情
			tag.bg.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent intent = new Intent(DreamListActivity.this, DreamManagementActivity.class);
					intent.putExtra("ytxmydreamid", myDreamList.get(position).mydreamid);
					startActivityForResultAndAnima(intent, FOR_DETAIL);
				}						
			});
			
			tag.name.setText("梦想：" + myDreamList.get(position).mydreamname);
			tag.cost.setText("金额：" + myDreamList.get(position).cost + "元");
			// state is parsed from a string, so a non-numeric value throws NumberFormatException.
			// 0 is pending review, 1 is raising and shows allreadypercent, 2 is rejected, 3 shows
			// the success image and 4 the failure image.
			switch(Integer.parseInt(myDreamList.get(position).state)){
				case 0:
					tag.bg.setBackgroundResource(R.drawable.dream_item_bg_yellow);
					tag.state.setVisibility(View.VISIBLE);
					tag.state.setText("待审核");
					tag.percent.setVisibility(View.GONE);
					tag.success.setVisibility(View.GONE);
					showButton = false;
					break;
				case 1:
					tag.bg.setBackgroundResource(R.drawable.dream_item_bg_blue);
					tag.state.setVisibility(View.VISIBLE);
					tag.state.setText("已筹集");
					tag.percent.setVisibility(View.VISIBLE);
					tag.percent.setText(myDreamList.get(position).allreadypercent + "%");
					tag.success.setVisibility(View.GONE);
					showButton = false;
					break;
				case 2:
					tag.bg.setBackgroundResource(R.drawable.dream_item_bg_yellow);
					tag.state.setVisibility(View.VISIBLE);
					tag.state.setText("审核未通过");
					tag.percent.setVisibility(View.GONE);
					tag.success.setVisibility(View.GONE);
					showButton = false;
					break;
				case 3:
					tag.bg.setBackgroundResource(R.drawable.dream_item_bg_green);
					tag.state.setVisibility(View.GONE);
					tag.percent.setVisibility(View.GONE);
					tag.success.setVisibility(View.VISIBLE);
					tag.success.setImageResource(R.drawable.success);
					break;
				case 4:
					tag.bg.setBackgroundResource(R.drawable.dream_item_bg_red);
					tag.state.setVisibility(View.GONE);
					tag.percent.setVisibility(View.GONE);
					tag.success.setVisibility(View.VISIBLE);
					tag.success.setImageResource(R.drawable.failure);
					break;
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holder for one row's child views, stored on the row with setTag.
	 */
	class Tag{
		RelativeLayout bg;
		TextView name;
		TextView cost;
		TextView percent;
		TextView state;
		ImageView success;
	}
		
	private final class DreamListAsyncTask extends AsyncTask<Void, Void, QueryResult<DreamDetail>> {

		@Override
		protected QueryResult<DreamDetail> doInBackground(Void... param) {
			QueryResult<DreamDetail> dreamlist = null;
			try {
					HashMap<String, String> params = new HashMap<String, String>();
					// The user id comes from the application singleton; onCreate has already
					// ensured a user exists.
					params.put("userid", TravelApplication.getSelf().getUserInfo().result);
					params.put("messagename", "mydreamlist");
					dreamlist = HttpApi.getQueryResultByPullXml(params, "dreamlist",DreamDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dreamlist;
		}

		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected void onPostExecute(QueryResult<DreamDetail> result) {
			if(result!=null){
				// The server decides whether the create button shows: "1" shows it, and any other
				// value hides it.
				if(result.isshowbutton.equals("1")){
					btn.setVisibility(View.VISIBLE);
				}else{
					btn.setVisibility(View.GONE);
				}
				// An empty list is handled like having no dreams at all, so the user is redirected
				// instead of seeing an empty page.
				if(result.getList().size()>0){
					onLoadSuccess();
					myDreamList = result.getList();
					adapter.notifyDataSetChanged();
				}else{
					startActivityForAnima(new Intent(mContext,DreamNoneActivity.class));
					finish();
				}
			}else {
				onLoadError();
			}
		}
	}
}
