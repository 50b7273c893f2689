/*
 * Shows a landlord's orders in five swipeable tabs: all, to accept, to pay, to check in and to
 * review. Each resume fetches the first page of all orders. The reply fills slot 0 of hashMap and
 * is split by orderstatetag into slots 1–4, and the pager builds one XListView per slot. Only tab
 * 0 supports pull-to-load-more, which appends further pages to slot 0 using pageindex and
 * paycodestr from the first reply. Row buttons fetch order details to open the accept or review
 * screen, or open a popup that deletes an order by its index in slot 0.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.entity.CustomerOrder;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.view.Indicator;
import com.solvivo.travel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房东订单列表
 */
public class LandLordOrderListActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Both fields belong to tab 0's list only; they are assigned in pagerAdapter.instantiateItem
     * for position 0 and reused by the paging and delete tasks.
     */
    XListView listView;
	ListViewAdapter listViewAdapter;
	/**
	 * Keys 0–4 match the pager positions and the radio buttons: 0 holds every loaded order, and
	 * 1–4 hold the subsets tagged to accept, to pay, to check in and to review.
	 */
	HashMap<Integer, ArrayList<CustomerOrder>> hashMap = new HashMap<Integer, ArrayList<CustomerOrder>>();
	private Indicator indicator;
	private RadioButton tv_order_manage_all, tv_order_manage_toaccept,
									tv_order_manage_topay, tv_order_manage_toenter, tv_order_manage_pingjia;
	private ViewPager viewpager;
	/**
	 * Last page number already loaded for paging; GetOrderPageTask increments it before each
	 * request. For example, a first reply with pageindex "1" sets it to 1, so the next pull asks
	 * for page 2.
	 */
	Integer pageindex = 0;
	/**
	 * Taken from the first-page reply and sent back unchanged with every page request.
	 */
	String paycodestr= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setView(R.layout.activity_customer_order_list, LAYOUT_TYPE_HEADER_PROGRESS);
		this.setHeaderBar("订单管理");
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so the five lists are rebuilt
		// from the server each time the screen returns to the front.
		new GetOrderListTask().execute();
	}

	private void initView() {
		indicator = (Indicator) findViewById(R.id.indicator);
		tv_order_manage_all = (RadioButton) findViewById(R.id.tv_order_manage_all);
		tv_order_manage_toaccept = (RadioButton) findViewById(R.id.tv_order_manage_toaccept);
		tv_order_manage_topay = (RadioButton) findViewById(R.id.tv_order_manage_topay);
		tv_order_manage_toenter = (RadioButton) findViewById(R.id.tv_order_manage_toenter);
		tv_order_manage_pingjia = (RadioButton) findViewById(R.id.tv_order_manage_pingjia);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// With five pages and a limit of four, every page stays within range of any other, so once
		// built no tab view is destroyed while switching.
		viewpager.setOffscreenPageLimit(4);
		
		// The activity itself handles these clicks; onClick maps each button id to a pager
		// position.
		tv_order_manage_all.setOnClickListener(this);
		tv_order_manage_toaccept.setOnClickListener(this);
		tv_order_manage_topay.setOnClickListener(this);
		tv_order_manage_toenter.setOnClickListener(this);
		tv_order_manage_pingjia.setOnClickListener(this);
		
		viewpager.setOnPageChangeListener(listener);
	}
	
	/**
	 * Keeps the radio buttons and the indicator in step with the pager. The position order here
	 * must match onClick and the hashMap keys.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_order_manage_all.setChecked(true);
				break;
			case 1:
				tv_order_manage_toaccept.setChecked(true);
				break;
			case 2:
				tv_order_manage_topay.setChecked(true);
				break;
			case 3:
				tv_order_manage_toenter.setChecked(true);
				break;
			case 4:
				tv_order_manage_pingjia.setChecked(true);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// positionOffset is the fractional swipe progress, so the indicator slides along with
			// the finger rather than jumping.
			indicator.scroll(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};
	/**
	 * Loads the first page of all orders and rebuilds every tab from it.
	 */
	private class GetOrderListTask extends
			AsyncTask<Void, Void, QueryResult<CustomerOrder>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opens the loading state; onLoadSuccess at the end of onPostExecute closes it on
			// every outcome.
			onPreLoading();
		}

		@Override
		protected QueryResult<CustomerOrder> doInBackground(Void... params) {
			QueryResult<CustomerOrder> mOrderTypeList;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("uid", mApp.getUserInfo().result);
				pairs.put("page", "1");
				pairs.put("ordertype", "all");
				pairs.put("messagename", "fdo");
				mOrderTypeList = HttpApi.getQueryResultByPullXml(pairs,
						"orderinfo", CustomerOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a network or parse error, becomes null and leads to the
				// generic failure toast.
				mOrderTypeList = null;
			}
			return mOrderTypeList;
		}

		@Override
		protected void onPostExecute(QueryResult<CustomerOrder> result) {
			if(result == null){
				Toast.makeText(LandLordOrderListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}else{
				// A result of "1" means success; any other value shows the server's own message
				// instead.
				if(!"1".equals(result.result)){
					Common.createCustomToast(mContext, result.message);
				}else{
						// An empty reply only hides the pager and indicator; hashMap and the
						// adapters from an earlier load are left as they were.
						if(result.getList() == null || result.getList().size() == 0){
							indicator.setVisibility(View.GONE);
							viewpager.setVisibility(View.GONE);
						}else{
							indicator.setVisibility(View.VISIBLE);
							viewpager.setVisibility(View.VISIBLE);
							paycodestr = result.paycodestr;
							if("1".equals(result.pageindex))
								pageindex = 1;
							else 
								pageindex = 0;
							// Slot 0 keeps the reply's list object, so later appends by
							// GetOrderPageTask and removals by DeleteOrderTask change it in place.
							// Orders whose tag matches none of the four below appear only in slot
							// 0.
							hashMap.put(0, result.getList());
							hashMap.put(1, new ArrayList<CustomerOrder>());
							hashMap.put(2, new ArrayList<CustomerOrder>());
							hashMap.put(3, new ArrayList<CustomerOrder>());
							hashMap.put(4, new ArrayList<CustomerOrder>());
							for (CustomerOrder order : result.getList()) {
								if("待接受".equals(order.orderstatetag)){
									hashMap.get(1).add(order);
								}else if("待付款".equals(order.orderstatetag)){
									hashMap.get(2).add(order);
								}else if("待入住".equals(order.orderstatetag)){
									hashMap.get(3).add(order);
								}else if("待评价".equals(order.orderstatetag)){
									hashMap.get(4).add(order);
								}
							}
							// Setting the adapter again drops the old page views, so
							// instantiateItem builds new lists from the freshly filled map.
							viewpager.setAdapter(pagerAdapter);
							pagerAdapter.notifyDataSetChanged();
							// count is the server's total; loading more stays enabled while it
							// exceeds what is loaded. For example, count "25" with 10 loaded
							// enables it, and count "10" with 10 loaded disables it.
							if (Integer.parseInt(result.count) > hashMap.get(0).size()) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							// Resets the tabs to "all" and moves the indicator back to the start,
							// matching a fresh load.
							tv_order_manage_all.setChecked(true);
							indicator.scroll(0, 0);
						}
				}
			}
			onLoadSuccess();
		}
		
	}

	/**
	 * Has a fixed five pages, each an inflated XListView bound to the hashMap slot with the same
	 * index. Pull-to-refresh is off on all of them.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself as its key object, so identity
			// comparison is enough.
			return v ==  o;
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Only page 0 stores its list and adapter in fields and registers the activity as the
			// XListView listener, so only tab 0 can trigger onLoadMore. Its pull-load starts
			// disabled and is switched on by the count check after loading.
			if (position == 0) {
				 view = LayoutInflater.from(LandLordOrderListActivity.this)
							.inflate(R.layout.customer_order_list_all,
									null);
				 listView = (XListView) view
							.findViewById(R.id.lv);
				// The adapter wraps the same list object held in the map, so changing slot 0 and
				// calling notifyDataSetChanged is enough to redraw it.
				listViewAdapter = new ListViewAdapter(hashMap
						.get(position));
				listView.setAdapter(listViewAdapter);// 设置listview适配器
				listView.setXListViewListener(LandLordOrderListActivity.this);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
				container.addView(view);
			}else{
				view = LayoutInflater.from(LandLordOrderListActivity.this)
						.inflate(R.layout.customer_order_list_all,
								null);
				XListView lv = (XListView) view
						.findViewById(R.id.lv);
				lv.setAdapter(new ListViewAdapter(hashMap
						.get(position)));// 设置listview适配器
				lv.setPullRefreshEnable(false);
				lv.setPullLoadEnable(false);
				container.addView(view);
			}	
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}
	};

	/**
	 * Binds one row per order; positions index directly into the list it was given, which is
	 * shared with hashMap.
	 */
	class ListViewAdapter extends BaseAdapter {

		/**
		 * This initial list is replaced by the constructor argument.
		 */
		List<CustomerOrder> list = new ArrayList<CustomerOrder>();

		ListViewAdapter(List<CustomerOrder> list) {
			this.list = list;
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CustomerOrderListItem item = null;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LandLordOrderListActivity.this)
						.inflate(R.layout.landlord_order_list_item, null);
				item = new CustomerOrderListItem();
				item.ll_orderdetail = (LinearLayout) convertView
						.findViewById(R.id.ll_orderdetail);
				item.usericon = (ImageView) convertView
						.findViewById(R.id.usericon);
				item.tv_housetitle = (TextView) convertView
						.findViewById(R.id.tv_housetitle);
				item.tv_orderstate = (TextView) convertView
						.findViewById(R.id.tv_orderstate);
				item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				item.tv_paycode = (TextView) convertView
						.findViewById(R.id.tv_paycode);
				item.ll_date = (LinearLayout) convertView
						.findViewById(R.id.ll_date);
				item.tv_check_in_time = (TextView) convertView
						.findViewById(R.id.tv_check_in_time);
				item.tv_check_out_time = (TextView) convertView
						.findViewById(R.id.tv_check_out_time);
				item.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				item.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
				item.btn = (TextView) convertView.findViewById(R.id.btn);
				convertView.setTag(item);
			}else {
				item = (CustomerOrderListItem) convertView.getTag();
			}
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(list.get(position).uimg, 45, 45), item.usericon);
			// Listeners are set again on every bind because a recycled row still carries those of
			// the order it showed before. The header and date areas both open OrderDetailActivity
			// for this order.
			item.ll_orderdetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(LandLordOrderListActivity.this , OrderDetailActivity.class).putExtra("orderid", list.get(position).orderid));
				}
			});
			item.ll_date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(LandLordOrderListActivity.this , OrderDetailActivity.class).putExtra("orderid", list.get(position).orderid));
				}
			});
			item.tv_housetitle.setText(list.get(position).housetitle+">");
			item.tv_orderstate.setText(list.get(position).orderstate);
			item.tv_name.setText("租客："+list.get(position).realusername);
			item.tv_paycode.setText("订单编号：" + list.get(position).paycode);
			item.tv_check_in_time.setText("入住："+list.get(position).begintime);
			item.tv_check_out_time.setText("退房："+list.get(position).endtime);
			item.tv_order_time.setText("下单日期："+list.get(position).ordertime);
			item.tv_sum.setText("共" + list.get(position).rooms+"套"+list.get(position).days+"天 合计：￥"+list.get(position).sumprice+"元");
			// The tag picks the state colour and the action button. Every branch sets the button's
			// visibility, since a recycled row may have had it shown or hidden.
			String tag = list.get(position).orderstatetag;
			// The accept button fetches the order detail and opens the price detail screen (typeid
			// 1).
			if(tag.equals("待接受")){
				item.tv_orderstate.setTextColor(0xFFFF6666);
				item.btn.setText("接受");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.setTextColor(LandLordOrderListActivity.this.getResources()
						.getColor(R.color.white));
				item.btn.setBackgroundResource(R.drawable.bg_red_rectangle_rounded);
				item.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new GetOrderDetailTask(list.get(position).orderid , 1).execute();
					}
				});
			}else if(tag.equals("待付款")){
				item.tv_orderstate.setTextColor(0xFFFF6666);
				item.btn.setVisibility(View.GONE);
			}else if(tag.equals("待评价")){
				item.tv_orderstate.setTextColor(LandLordOrderListActivity.this.getResources()
						.getColor(R.color.bg_header));
				item.btn.setText("评价");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.setTextColor(LandLordOrderListActivity.this.getResources()
						.getColor(R.color.white));
				item.btn.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
				item.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new GetOrderDetailTask(list.get(position).orderid, 2).execute();
					}
				});
			}else if(tag.equals("待入住") || tag.equals("入住中")){
				item.tv_orderstate.setTextColor(LandLordOrderListActivity.this.getResources()
						.getColor(R.color.bg_header));
				item.btn.setVisibility(View.GONE);
			}else{
				item.tv_orderstate.setTextColor(Color.LTGRAY);
				item.btn.setText("删除");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.setTextColor(0xFF333333);
				item.btn.setBackgroundResource(R.drawable.border_gray_rectangle_rounded);
				item.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(v, position);
					}
				});
			}
			return convertView;
		}

	}
	
	/**
	 * Fetches the next page, ten orders at a time, and appends it to tab 0.
	 */
	class GetOrderPageTask extends AsyncTask<Void, Void, QueryResult<CustomerOrder>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The increment happens on the UI thread before doInBackground reads pageindex.
			pageindex++;
		}

		@Override
		protected QueryResult<CustomerOrder> doInBackground(Void... params) {
			QueryResult<CustomerOrder> mOrderTypeList;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("uid", TravelApplication.getSelf().getUserInfo().result);
				pairs.put("page", pageindex+"");
				pairs.put("pagesize", "10");
				pairs.put("ordertype", "page");
				pairs.put("paycodestr", paycodestr);
				pairs.put("messagename", "fdo");
				mOrderTypeList = HttpApi.getQueryResultByPullXml(pairs,
						"orderinfo", CustomerOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
				mOrderTypeList = null;
			}
			return mOrderTypeList;
		}

		@Override
		protected void onPostExecute(QueryResult<CustomerOrder> result) {
			// The load-more footer is stopped first so it closes on every outcome.
			listView.stopLoadMore();
			if(result == null){
				// Rolled back on a null result or an error reply, so the next pull retries the same
				// page. An empty page keeps the increment.
				pageindex--;
			}else{
				if(!"1".equals(result.result)){
					pageindex--;
				}else{
					if(result.getList() == null || result.getList().size() == 0){
					}else{
						// Only slot 0 grows; slots 1–4 keep the split made by the first-page load.
						hashMap.get(0).addAll(result.getList());
						listViewAdapter.notifyDataSetChanged();
						if(Integer.parseInt(result.count) > hashMap.get(0).size()){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
					}
				}
			}
		}
		
	}
	/**
	 * View holder stored in each row's tag, so a recycled row skips its findViewById lookups.
	 */
	class CustomerOrderListItem{
		ImageView usericon;
		TextView tv_housetitle,tv_orderstate,tv_name,tv_paycode,tv_check_in_time,tv_check_out_time,
				tv_order_time,tv_sum;
		TextView btn;
		LinearLayout ll_date,ll_orderdetail;
	}

	/**
	 * Pull-to-refresh is disabled on every list; reloading happens in onResume instead.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Called only by tab 0's XListView, the only one given this activity as its listener.
		new GetOrderPageTask().execute();
	}
	
	/**
	 * Shows a bottom confirmation popup for deleting the order at position in slot 0. tv1 confirms
	 * and tv3 cancels.
	 */
	protected void showPopupWindow(View v, final Integer position) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.customer_order_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background drawable together with setFocusable lets the popup close on an outside
		// touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task is started before the popup is dismissed; closing the popup does not
				// affect the request.
				new DeleteOrderTask(position).execute();
				popupWindow.dismiss();
			}
		});
		tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	 /**
	  * Deletes one order on the server and, on success, removes it from slot 0.
	  */
	 private class DeleteOrderTask extends AsyncTask<Void, Integer, ResultMessage>{
			Integer position;
			
			DeleteOrderTask(Integer position) {
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				onPreLoading();
			}

			@Override
			protected ResultMessage doInBackground(Void... params) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// Reads the order by index on the background thread, so slot 0 must still hold
					// the same order at that index as when the delete button was pressed.
					map.put("orderid", hashMap.get(0).get(position).orderid);
					map.put("paycode", hashMap.get(0).get(position).paycode);
					map.put("uid", TravelApplication.getSelf().getUserInfo().result);
					map.put("ordertype", "fangdong");
					map.put("messagename", "deld");
					return HttpApi.getBeanByPullXml(map, ResultMessage.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ResultMessage result) {
				onLoadSuccess();
				if(result == null){
					Common.createCustomToast(LandLordOrderListActivity.this, "网络请求失败，请稍后再试！");
				}else{
					if("1".equals(result.result)){
						Common.createCustomToast(LandLordOrderListActivity.this, "删除成功");
						// The arithmetic unboxes position to int, so this calls List.remove(int)
						// and removes by index. remove(position) with the Integer would pick
						// remove(Object) instead.
						hashMap.get(0).remove(position+1-1);
						listViewAdapter.notifyDataSetChanged();
					}else{
						Common.createCustomToast(LandLordOrderListActivity.this, result.message);
					}
				}
			}
		}
	 
	 /**
	  * Fetches the full detail of one order, then opens the screen chosen by typeid: 1 for price
	  * detail and acceptance, 2 for the tenant review.
	  */
	 class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {
			
			String orderid ;
			Integer typeid;
			/**
			 * Kept so the failure toast can show the exception text instead of the generic
			 * message.
			 */
			Exception mException;
			OrderDetail orderDetail;
			
			GetOrderDetailTask(String orderid,Integer typeid){
				this.orderid = orderid;
				this.typeid = typeid;
			}

			@Override
			protected void onPreExecute() {
				onPreLoading();
			}
			
			@Override
			protected OrderDetail doInBackground(Void... params) {
				OrderDetail mOrderDetail;
				try {
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					mHashMap.put("oid", orderid);
					mHashMap.put("type", "1");
					mHashMap.put("messagename", "od");
					mOrderDetail = HttpApi.getBeanByPullXml(mHashMap, OrderDetail.class);
				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
					mOrderDetail = null;
				}
				return mOrderDetail;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				this.cancel(true);
			}
			
			@Override
			protected void onPostExecute(OrderDetail result) {
				// onLoadSuccess is called only on the failure branches; on success the next screen
				// is started instead.
				if ( result != null) {
					if ("1".equals(result.result)) {
						orderDetail = result;
						if(typeid == 1){
							Intent intent = new Intent();
							intent.setClass(LandLordOrderListActivity.this, OrderPriceDetailActivity.class);
							intent.putExtra(OrderDetail.class.getName(), orderDetail);
							intent.putExtra("orderid", orderDetail.orderid);
							intent.putExtra("limitTime", "12");
							startActivity(intent);
						}else if(typeid == 2){
							Intent intent = new Intent();
							intent.setClass(LandLordOrderListActivity.this, TenantAssessActivity.class);
							// First and last name are joined with no separator.
							intent.putExtra("lessor_name", orderDetail.firstname+orderDetail.lastname);
							intent.putExtra("houseTitle", orderDetail.housetitle);
							intent.putExtra("uid", TravelApplication.getSelf().getUserInfo().result);
							intent.putExtra("touserid", orderDetail.uid);
							intent.putExtra("orderid", orderid);
							intent.putExtra("lessor_icon", orderDetail.usericon);
							intent.putExtra("Id", orderDetail.houseid);
							startActivity(intent);
						}
					} else {
						onLoadSuccess();
						Common.createCustomToast(LandLordOrderListActivity.this, result.message);
					}
				} else {
					onLoadSuccess();
					Common.createCustomToast(LandLordOrderListActivity.this, mException != null ? mException.toString() : "网络请求失败，请稍后再试！");
				}
				super.onPostExecute(result);
			}

		}
	 
	 /**
	  * Maps each radio button to its pager page; onPageSelected then checks the matching button.
	  * Every click, including those handled here, is also passed on to BaseActivity.onClick.
	  */
	 @Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.tv_order_manage_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_order_manage_toaccept:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_order_manage_topay:
			viewpager.setCurrentItem(2);
			break;
		case R.id.tv_order_manage_toenter:
			viewpager.setCurrentItem(3);
			break;
		case R.id.tv_order_manage_pingjia:
			viewpager.setCurrentItem(4);
			break;
		default:
			break;
		}
		 super.onClick(v);
	}
}
