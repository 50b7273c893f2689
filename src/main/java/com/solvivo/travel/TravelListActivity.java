/*
 * Shows the tenant's orders in three tabs whose types are 2, 3 and 4, and loads them 20 at a time
 * from the "ol.ashx" service on a background task. Opening the screen, a tab tap, a title-bar
 * refresh, a successful return from request 110 or a matching new intent all go through
 * DataRefresh, which resets to page 0, clears the list and starts a new GetOrderListTask. The
 * task's onPostExecute either replaces or extends the shared mlist, which OrderListAdapter
 * renders. Tapping the footer loads the next page, and tapping a row hands the order id to
 * OrderTransfer.
 */
package com.solvivo.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.solvivo.util.entity.OrderListItem;
import com.solvivo.util.entity.QueryResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我是租客中 的现住，计划住，已住
 *
 */
public class TravelListActivity extends BaseActivity {
   
    private TextView tv_travel_list_current; 
    private TextView tv_travel_list_plan; 
    private TextView tv_travel_list_histroy; 
    private ListView list_travel_list; 
    private TextView tv_travel_nodata;
    /**
     * Zero-based page index sent as "page"; it is read by doInBackground when the task runs, so it
     * must be set before execute.
     */
    private int page = 0; 
    /**
     * Order type of the selected tab (2, 3 or 4) sent as "type"; the adapter and row clicks also
     * read it, so tab 4 changes labels and the detail call.
     */
    private int current=2; 
    private QueryResult<OrderListItem> queryResult; 
    private List<OrderListItem> mlist; 
    /**
     * Click guard shared by all instances: set by a list tap and cleared when a load finishes or
     * the screen resumes, so a second tap during a load is ignored.
     */
    public static boolean state=false;
    private OrderListAdapter adapter; 
    private LayoutInflater inflater; 
    private ProgressBar moreProgressBar; 
    private TextView moreTextView; 
    /**
     * Footer row that doubles as the "load more" button; it is removed once every order is loaded
     * and re-added on refresh.
     */
    private View footerView; 
    private TextView tv_travel_list_tips;
    
    private ProgressBar pb_travel_list_tips;
    
    private LinearLayout ll_travel_list_tips;
    
    
	/**
	 * The only load that DataRefresh and the retry tip cancel before they start a new one.
	 */
	private GetOrderListTask currentTask;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.travel_list);
		setTitleBar(1, "返回", "我是租客", "刷新");
		tv_travel_list_current=(TextView)findViewById(R.id.tv_travel_list_current);
		tv_travel_list_plan=(TextView)findViewById(R.id.tv_travel_list_plan);
		tv_travel_list_histroy=(TextView)findViewById(R.id.tv_travel_list_histroy);
		list_travel_list=(ListView)findViewById(R.id.list_travel_list);
		tv_travel_nodata=(TextView)findViewById(R.id.tv_travel_nodata);
		tv_travel_list_tips=(TextView)findViewById(R.id.tv_travel_list_tips);
		pb_travel_list_tips=(ProgressBar)findViewById(R.id.pb_travel_list_tips);
		ll_travel_list_tips=(LinearLayout)findViewById(R.id.ll_travel_list_tips);
		
		queryResult = new QueryResult<OrderListItem>(); 
        mlist=new ArrayList<OrderListItem>(); 
        adapter = new OrderListAdapter(); 
        inflater=LayoutInflater.from(this); 
		footerView = inflater.inflate(R.layout.house_item_footer, null); 
		// The fixed id lets onPostExecute test with findViewById(100) whether the footer is still
		// attached before removing it.
		footerView.setId(100); 
		moreProgressBar = (ProgressBar) footerView 
		.findViewById(R.id.progressBar); 

		moreTextView = (TextView) footerView.findViewById(R.id.content); 
		// The footer is added before setAdapter because older platform versions reject footers
		// added after an adapter is set.
		list_travel_list.addFooterView(footerView);
		list_travel_list.setAdapter(adapter);
		// A missing "type" extra falls back to 2, the first tab.
		current=getIntent().getIntExtra("type",2);
		setCurrentTab(current);
		currentTask = new GetOrderListTask(); 
		currentTask.execute(current); 
		list_travel_list.setOnItemClickListener(new ListClickListener());
		tv_travel_list_current.setOnClickListener(new TabClickListener());
		tv_travel_list_plan.setOnClickListener(new TabClickListener());
		tv_travel_list_histroy.setOnClickListener(new TabClickListener());
		
		tv_travel_list_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry after a failed load: the previous task is cancelled so its result can't
				// overwrite the new one, then the spinner replaces the tip text.
				if (currentTask != null && !currentTask.isCancelled()) {
					currentTask.cancel(true);
				}
				currentTask = new GetOrderListTask();
				currentTask.execute(current);
				tv_travel_list_tips.setVisibility(View.GONE);
				pb_travel_list_tips.setVisibility(View.VISIBLE);
			}
		});
		
	}

   
    @Override
    protected void onResume() {
    	// Clears the click guard so a row can be opened again after coming back from an order
    	// screen.
    	state=false;
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Resets all three tabs to the unselected look, then highlights the one for the given type; a
     * type other than 2, 3 or 4 leaves none highlighted.
     */
    private void setCurrentTab(int current){
    	tv_travel_list_plan.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_plan.setTextColor(Color.WHITE);
    	tv_travel_list_current.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_current.setTextColor(Color.WHITE);
    	tv_travel_list_histroy.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_histroy.setTextColor(Color.WHITE);
    	switch (current) {
		case 2:
			tv_travel_list_current.setBackgroundResource(R.drawable.a_input_button);
	    	tv_travel_list_current.setTextColor(Color.BLACK);
			break;
		case 3:
			tv_travel_list_plan.setBackgroundResource(R.drawable.a_input_button);
	    	tv_travel_list_plan.setTextColor(Color.BLACK);
			break;
		case 4:
			tv_travel_list_histroy.setBackgroundResource(R.drawable.a_input_button);
	    	tv_travel_list_histroy.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
    }
    
    
    
    /**
     * Tab click handler: highlights the tapped view directly, maps its id to a type, and reloads
     * from page 0; an unknown id keeps the previous type.
     */
    public void dealTabSelect(View v) { 
    	tv_travel_list_plan.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_plan.setTextColor(Color.WHITE);
    	tv_travel_list_current.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_current.setTextColor(Color.WHITE);
    	tv_travel_list_histroy.setBackgroundResource(R.drawable.a_input_bg);
    	tv_travel_list_histroy.setTextColor(Color.WHITE);
    	((TextView)v).setBackgroundResource(R.drawable.a_input_button);
		((TextView)v).setTextColor(Color.BLACK);
		switch (v.getId()) {
		case R.id.tv_travel_list_current:
			current=2;
			break;
		case R.id.tv_travel_list_plan:
			current=3;
			break;
		case R.id.tv_travel_list_histroy:
			current=4;
			break;	
		default:
			break;
		}
		
        DataRefresh(current);
		// The adapter is set again after the reload has started, which redraws the list from the
		// now empty mlist.
		list_travel_list.setAdapter(adapter); 
		
    } 


	@Override
	protected void handlerTitleBarEvent(int mode) {
		// Mode 1 closes the screen; mode 0 reloads, but not while the first-page spinner is
		// visible, so an ongoing load isn't restarted.
		if (mode == 1) {
			finish();
		} else if (mode == 0) {
			if (!pb_travel_list_tips.isShown()) {
				DataRefresh(current);
			}
		}
	}
    
    
    /**
     * Full reload of one type: removes and re-adds the footer so that a footer dropped after the
     * last page comes back, clears the rows, hides list and empty view, and shows the spinner
     * before starting the task.
     */
    private void DataRefresh(int currentType) {
    	current=currentType;
    	list_travel_list.removeFooterView(footerView); 
    	page=0;
		mlist.clear(); 
		list_travel_list.addFooterView(footerView);
		adapter.notifyDataSetChanged();
		list_travel_list.setVisibility(View.GONE);
		tv_travel_nodata.setVisibility(View.GONE);
		if(page==0){
			ll_travel_list_tips.setVisibility(View.VISIBLE);
		}
		pb_travel_list_tips.setVisibility(View.VISIBLE);
	    tv_travel_list_tips.setVisibility(View.GONE);
		// A cancelled AsyncTask never reaches onPostExecute, so a stale result from an earlier tab
		// can't reach mlist.
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = new GetOrderListTask();
		currentTask.execute(current);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);	
    	// Reloads only when the screen started with request code 110 reports RESULT_OK.
    	if(requestCode==110&&resultCode==RESULT_OK){
    		DataRefresh(current);   		
    	}
    	
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Lets an existing instance switch tab and reload when it is brought back with this
    	// action, default type 2.
    	if("com.travel.app.intent.travelist".equals(intent.getAction())){
    		int type=intent.getIntExtra("type", 2);
    		setCurrentTab(type);
    		DataRefresh(type);
    	}
    }
    
    private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dealTabSelect(v);
		}

	}
    
    
    private class GetOrderListTask extends AsyncTask<Integer, Void, QueryResult<OrderListItem>> {
        /**
         * Set only when the request throws; onPostExecute shows it when the result is null.
         */
        private Exception mException;
		
		@Override
		protected QueryResult<OrderListItem> doInBackground(Integer... params) {
			
			// Stays null when the request throws, and onPostExecute treats null as a failure.
			QueryResult<OrderListItem> result=null;
			try {
				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("uid", TravelApplication.UID);
				// Example: page 2 with pagesize 20 asks for orders 41 to 60.
				hashMap.put("page", page+"");
				hashMap.put("pagesize", 20+"");
				hashMap.put("type", params[0].toString());
				result=HttpResult.getQueryResultByPullXml("ol.ashx", hashMap, "order", OrderListItem.class);
			} catch (Exception e) {				
				e.printStackTrace();
				mException=e;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(QueryResult<OrderListItem> result) {
			// The item listener is installed again after each load; row taps still depend on the
			// static state flag, cleared at the end of this method.
			list_travel_list.setOnItemClickListener(new ListClickListener());
			if (result != null) {
              queryResult=result;
				
              // The "result" code picks the branch: "1" data, "0" server message with retry tip,
              // "-1" login; any other code changes no view.
              if ("1".equals(queryResult.result)) {
                  if(queryResult.getList()!=null&&queryResult.getList().size()>0){
              	   
                	  ll_travel_list_tips.setVisibility(View.GONE);
              		list_travel_list.setVisibility(View.VISIBLE);
              		moreTextView.setText("更多"); 
              		moreProgressBar.setVisibility(View.GONE); 
              		Common.isNullOrEmpty(queryResult.count);
              		if (queryResult.getList()!=null) { 
              			
	              			// Page 0 replaces mlist with the returned list; later pages append to
	              			// it, so rows accumulate until DataRefresh clears them.
	              			if (page == 0) { 
	              			// 首页数据 
	              			mlist = queryResult.getList();
	              			} else { 
	              			// 下一页数据 
	              			mlist.addAll(queryResult.getList()); 
	              			}
              		} 

              		// Drops the footer once all rows are loaded. Example: count "45" with pages of
              		// 20 gives 20, 40, then 45, so the footer goes after the third page.
              		if (mlist.size() >= Integer.parseInt(queryResult.count)) { 
              			if (list_travel_list.findViewById(100) != null) { 
              				list_travel_list.removeFooterView(footerView); 
              			} 
              		} 
              		adapter.notifyDataSetChanged(); 
				}else{
					// An empty first page shows the no-data view; an empty later page only resets
					// the footer and leaves the rows already loaded.
					if(page==0&&queryResult.getList()!=null&&queryResult.getList().size()==0){
						list_travel_list.setVisibility(View.GONE);
						ll_travel_list_tips.setVisibility(View.GONE);
						tv_travel_nodata.setVisibility(View.VISIBLE);
					}
					moreTextView.setText("更多"); 
					moreProgressBar.setVisibility(View.GONE); 
					
				}
               } else if ("0".equals(queryResult.result)) {
               	pb_travel_list_tips.setVisibility(View.GONE);
               	tv_travel_list_tips.setVisibility(View.VISIBLE);
               	Common.createCustomToast(TravelListActivity.this, queryResult.message);
               }else if ("-1".equals(queryResult.result)) {
               	pb_travel_list_tips.setVisibility(View.GONE);
               	tv_travel_list_tips.setVisibility(View.VISIBLE);
               	Common.login(TravelListActivity.this);
               }
			} else {
				NotificationUtils.ToastReasonForFailure(TravelListActivity.this,
						mException);
				// Undoes the increment made by a footer tap, so the next tap asks for the same
				// page again. A failed first page stays at page 0.
				if (page > 0) {
					page--;
				}
				pb_travel_list_tips.setVisibility(View.GONE);
				tv_travel_list_tips.setVisibility(View.VISIBLE);
				
			}
			// Clears the guard after every load, so taps on rows and footer work again.
			state=false;
		}
		
		/**
		 * Runs instead of onPostExecute after cancel, so no view or page value is changed for a
		 * cancelled load.
		 */
		protected void onCancelled() {
			cancel(true);
			super.onCancelled();
		}
		/**
		 * Runs on the UI thread before the request, turning the footer into a spinner with no text
		 * until onPostExecute resets it.
		 */
		protected void onPreExecute() {
			moreTextView.setText(""); 
			moreProgressBar.setVisibility(View.VISIBLE); 

		super.onPreExecute();
	};
		
	}
    
    private class OrderListAdapter extends BaseAdapter{
    	/**
    	 * The adapter reads mlist by reference, so replacing or clearing mlist followed by
    	 * notifyDataSetChanged is what updates the rows.
    	 */
    	private LayoutInflater mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // Rows reuse their views through the ViewHolder stored as the tag, avoiding
		    // findViewById on each scroll.
		    ViewHolder holder=null;	
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.order_manage_item, null);
				holder=new ViewHolder();
				holder.tv_order_item_title=(TextView)convertView.findViewById(R.id.tv_order_item_title);
				holder.tv_order_item_price=(TextView)convertView.findViewById(R.id.tv_order_item_price);
				holder.tv_order_item_state=(TextView)convertView.findViewById(R.id.tv_order_item_state);
				holder.tv_order_item_time=(TextView)convertView.findViewById(R.id.tv_order_item_time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
		    if(mlist.get(position)!=null&& mlist.size()>0){   
		    	if(!Common.isNullOrEmpty(mlist.get(position).housetitle)){
		    		// When "shanding" is "1" the title is built as HTML with an inline image after
		    		// two non-breaking spaces.
		    		if(mlist.get(position).shanding.equals("1")){
		    			Html.ImageGetter imageGetter = new Html.ImageGetter() {               
	                        @Override             
	                        public Drawable getDrawable(String source) {    
	                        	// The img source is the drawable resource id written as a number,
	                        	// so it is parsed back to an int and drawn at its own size.
	                        	int id = Integer.parseInt(source);                 
	                            Drawable d = getResources().getDrawable(id);        
	                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());                 
	                            return d;             
	                        }       
	                    };  
	                    
	    		    	String title=mlist.get(position).housetitle+"&nbsp;&nbsp;<img src=\""+R.drawable.a_order_list_shanding+"\">";
		    			holder.tv_order_item_title.setText(Html.fromHtml(title, imageGetter, null));
		    		}else{
		    			holder.tv_order_item_title.setText(mlist.get(position).housetitle);		    			
		    		}
		    		
		    		// Shows the stay as begin time then end time, set only when a title exists;
		    		// otherwise both title and time are cleared.
		    		holder.tv_order_item_time.setText(mlist.get(position).begintime+ "入住，"+mlist.get(position).endtime+ "退房");
		    	}else{
		    		holder.tv_order_item_title.setText("");
		    		holder.tv_order_item_time.setText("");
		    	}
		    	// Price gets a currency sign and the gold-red colour; an empty price clears the
		    	// text.
		    	if(!Common.isNullOrEmpty(mlist.get(position).sumprice)){
		    		holder.tv_order_item_price.setTextColor(getResources().getColor(R.color.t_gold_red));
		    		holder.tv_order_item_price.setText("￥"+mlist.get(position).sumprice);
		    	}else{
		    		holder.tv_order_item_price.setText("");
		    	}

		    	
				// Order state code chooses label and colour; every recycled row is overwritten,
				// and an empty or unknown code clears the label.
				if(!Common.isNullOrEmpty(mlist.get(position).ostate)){
					switch (Integer.parseInt(mlist.get(position).ostate)) {
					case 1:
						// On tab 4, codes 1 and 2 are shown with the same expired label and red
						// colour as code 10.
						if(current==4){
							holder.tv_order_item_state.setText("过期");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						}else{
							holder.tv_order_item_state.setText("等待确认");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_orange));
						}
						
						break;
					case 2:
						if(current==4){
							holder.tv_order_item_state.setText("过期");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						}else{
							holder.tv_order_item_state.setText("接受(未付款)");
							holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_orange));
						}
						
						break;
					case 3:
						holder.tv_order_item_state.setText("房东拒绝");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;
					case 4:
						holder.tv_order_item_state.setText("接受(已付款)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;
					case 5:
						holder.tv_order_item_state.setText("租客取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;
					case 6:
						holder.tv_order_item_state.setText("房东取消");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;
					case 7:
						holder.tv_order_item_state.setText("接受(租客已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;
					case 8:
						holder.tv_order_item_state.setText("接受(房东已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;
					case 9:
						holder.tv_order_item_state.setText("接受(双方已评)");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_blue));
						break;
					case 10:
						holder.tv_order_item_state.setText("过期");
						holder.tv_order_item_state.setTextColor(getResources().getColor(R.color.t_red));
						break;

					default:
						holder.tv_order_item_state.setText("");
						break;
					}
				}else{
					holder.tv_order_item_state.setText("");
				}
				
		    }
			return convertView;
		}
		  public class ViewHolder { 
				TextView tv_order_item_title;
				TextView tv_order_item_price;
				TextView tv_order_item_state;
				TextView tv_order_item_time;
				
		    }
    	
    }
    
    /**
     * Row and footer taps: the footer loads the next page for the current type, and a row opens
     * the order at that position.
     */
    private class ListClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
            if(!state){
            	state=true;
			    // The footer row is the view itself, not an mlist item, so it is compared before
			    // position is used as an index.
			    if(view.equals(footerView)){
			    	// Page is advanced before the task starts; onPostExecute steps it back if the
			    	// load fails.
			    	page++;
			    	currentTask = new GetOrderListTask();
			    	currentTask.execute(current);
			    }else{
			    	// Rows come before the footer and there is no header, so position maps
			    	// straight to the mlist index.
			    	if(mlist!=null&&mlist.size()>0){
			    		Analytics.showPageView("行程详情");
			    		if(mlist.get(position)!=null){
			    			// Tab 4 passes an extra "histroy" argument to OrderTransfer; the other
			    			// tabs use the three-argument form.
			    			if (current==4) {
			    				new OrderTransfer(TravelListActivity.this, mlist.get(position).oid,"2","histroy").DealState();
			    			}else{
			    				new OrderTransfer(TravelListActivity.this, mlist.get(position).oid,"2").DealState(); 
			    			}
							
						}
			    	}
			    	
			    }
            }
			
		}
    	
    }
    

}
