/*
 * Shows the current user's orders in a five-page ViewPager, each page holding a list, kept in step
 * with a row of radio buttons and a sliding indicator. On every resume GetOrderListTask fetches
 * the first server page, stores the full list under key 0 of hashMap, splits it by orderstatetag
 * into keys 1–4, and then attaches pagerAdapter, which builds one XListView per page from those
 * lists. Only page 0's list view and adapter are kept in fields, so GetOrderPageTask (load more)
 * and DeleteOrderTask both work on the key-0 list. Row buttons start GetOrderDetailTask, which
 * opens a pay or assess screen by typeid, or a popup that confirms deletion. pageindex and
 * paycodestr carry paging state from the first query into later page requests.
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
 * 租客订单列表
 */
public class CustomerOrderListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * The buttons map one-to-one to pages 0–4: onClick moves the pager and the page listener
	 * checks the matching button, so either control drives the other.
	 */
	private RadioButton tv_order_manage_all,tv_order_manage_toaccept,tv_order_manage_topay,tv_order_manage_toenter,tv_order_manage_pingjia;
	private ViewPager viewpager;
	private Indicator indicator;
	/**
	 * Page 0's list only, assigned when pagerAdapter instantiates position 0, so it is null until
	 * a successful GetOrderListTask has attached the adapter and page 0 has been built.
	 */
	XListView listView;
	ListViewAdapter listViewAdapter;
	/**
	 * Keys 0–4 are page positions: 0 holds every fetched order and 1–4 hold subsets filtered by
	 * orderstatetag. pagerAdapter reads these lists when it builds each page, and GetOrderListTask
	 * replaces all five entries on each reload.
	 */
	HashMap<Integer, ArrayList<CustomerOrder>> hashMap = new HashMap<Integer, ArrayList<CustomerOrder>>();
	/**
	 * Last page number requested from the server. GetOrderListTask sets it to 1 or 0, and
	 * GetOrderPageTask raises it before each request and lowers it again on failure; for example,
	 * after a reset to 1 the first load-more asks for page 2.
	 */
	Integer pageindex = 0;
	/**
	 * Taken from the first query's result and sent back with every page request, so it stays empty
	 * until that query succeeds.
	 */
	String paycodestr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_customer_order_list,LAYOUT_TYPE_HEADER_PROGRESS);
		setHeaderBar("我是租客");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the pay, assess or detail screens refetches the
		// list and rebuilds all five pages.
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
		// With five pages and a limit of four on each side, every page view stays alive once it is
		// built instead of being destroyed while swiping.
		viewpager.setOffscreenPageLimit(4);

		// The activity itself is the listener; onClick switches pages for these ids and then
		// passes the click on to BaseActivity.
		tv_order_manage_all.setOnClickListener(this);
		tv_order_manage_toaccept.setOnClickListener(this);
		tv_order_manage_topay.setOnClickListener(this);
		tv_order_manage_toenter.setOnClickListener(this);
		tv_order_manage_pingjia.setOnClickListener(this);
		
		viewpager.setOnPageChangeListener(listener);
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		// Checking a button from code does not fire its click listener, so this does not loop back
		// into onClick.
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
			default:
				break;
			}
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Gets a fractional position, for example position 1 with offset 0.5 while the pager
			// is halfway between pages 1 and 2.
			indicator.scroll(position, positionOffset);
		}
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Only page 0's list registers this activity as its XListView listener, so load-more comes
		// from that list alone, and only after pull-load has been switched on.
		new GetOrderPageTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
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
		}
		// Called after the switch so that any ids BaseActivity handles still reach it.
		super.onClick(v);
	}
	
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key object, because instantiateItem returns the inflated view
			// itself.
			return view == object;
		}

		@Override
		public int getCount() {
			// Must match the five hashMap keys: instantiateItem reads hashMap.get(position), and
			// ListViewAdapter.getCount fails on a null list, so the adapter may be attached only
			// after keys 0–4 are filled.
			return 5;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Position 0 is the only page whose list and adapter go into fields and that listens
			// for load-more, so the paging and delete tasks can reach it.
			if (position == 0) {
				view = LayoutInflater.from(CustomerOrderListActivity.this).inflate(R.layout.customer_order_list_all, null);
				listView = (XListView) view.findViewById(R.id.lv);
				listViewAdapter = new ListViewAdapter(hashMap.get(position));
				listView.setAdapter(listViewAdapter);
				listView.setXListViewListener(CustomerOrderListActivity.this);
				listView.setPullRefreshEnable(false);
				// Starts off; the list and paging tasks turn it on when the server's count is
				// larger than the number of orders loaded.
				listView.setPullLoadEnable(false);
				container.addView(view);
			} else {
				view = LayoutInflater.from(CustomerOrderListActivity.this).inflate(R.layout.customer_order_list_all, null);
				// Pages 1–4 get adapters that are not kept anywhere and no load-more listener, so
				// they show only the orders split out of the first query.
				XListView XlistView = (XListView) view.findViewById(R.id.lv);
				XlistView.setAdapter(new ListViewAdapter(hashMap.get(position)));
				XlistView.setPullRefreshEnable(false);
				XlistView.setPullLoadEnable(false);
				container.addView(view);
			}
			return view;
		}
	};

	/**
	 * Holds the hashMap list by reference, so adding to or removing from that list and then
	 * calling notifyDataSetChanged refreshes the rows without a new adapter.
	 */
	class ListViewAdapter extends BaseAdapter {

		List<CustomerOrder> list;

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
		public View getView(int position, View convertView, ViewGroup parent) {

			// View holder: the child views are found once per inflated row, cached in the tag and
			// reused when the row is recycled.
			CustomerOrderListItem item;
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomerOrderListActivity.this).inflate(R.layout.customer_order_list_item, null);
				item = new CustomerOrderListItem();
				item.ll_orderdetail = (LinearLayout) convertView.findViewById(R.id.ll_orderdetail);
				item.usericon = (ImageView) convertView.findViewById(R.id.usericon);
				item.tv_housetitle = (TextView) convertView.findViewById(R.id.tv_housetitle);
				item.tv_orderstate = (TextView) convertView.findViewById(R.id.tv_orderstate);
				item.ll_date = (LinearLayout) convertView.findViewById(R.id.ll_date);
				item.tv_check_in_time = (TextView) convertView.findViewById(R.id.tv_check_in_time);
				item.tv_check_out_time = (TextView) convertView.findViewById(R.id.tv_check_out_time);
				item.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
				item.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
				item.btn = (TextView) convertView.findViewById(R.id.btn);
				convertView.setTag(item);
			} else {
				item = (CustomerOrderListItem) convertView.getTag();
			}
			
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(list.get(position).uimg, 45, 45), item.usericon);
			
			// Both the detail block and the date block open TravelDetailActivity with this row's
			// orderid. The listeners are set again on every bind, so a recycled row never opens
			// the previous order.
			item.ll_orderdetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CustomerOrderListActivity.this,TravelDetailActivity.class).putExtra("orderid",list.get(position).orderid));
				}
			});
			item.ll_date.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CustomerOrderListActivity.this,TravelDetailActivity.class).putExtra("orderid",list.get(position).orderid));
				}
			});
			item.tv_housetitle.setText(list.get(position).housetitle + ">");
			item.tv_orderstate.setText(list.get(position).orderstate);
			item.tv_check_in_time.setText("入住：" + list.get(position).begintime);
			item.tv_check_out_time.setText("退房：" + list.get(position).endtime);
			item.tv_order_time.setText("下单日期：" + list.get(position).ordertime);
			item.tv_sum.setText("共" + list.get(position).rooms +"套"+list.get(position).days+"天"+ " 合计：￥" + list.get(position).sumprice + "元");

			// The tag decides the state colour and the button's label, style and action. Each
			// branch sets the button's visibility itself because recycled rows keep their last
			// state, and the tag must be non-null because equals is called on it.
			String tag = list.get(position).orderstatetag;
			if(tag.equals("待接受")){
				item.tv_orderstate.setTextColor(0xFFFF6666);
				item.btn.setVisibility(View.GONE);
			} else if(tag.equals("待付款")){
				item.tv_orderstate.setTextColor(getResources().getColor(R.color.bg_header));
				item.btn.setText("付款");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.setTextColor(getResources().getColor(R.color.white));
				item.btn.setBackgroundResource(R.drawable.bg_red_rectangle_rounded);
				item.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new GetOrderDetailTask(list.get(position).orderid,1).execute();
					}
				});
			}else if(tag.equals("待评价")){
				item.tv_orderstate.setTextColor(getResources().getColor(R.color.bg_header));
				item.btn.setText("评价");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.setTextColor(getResources().getColor(R.color.white));
				item.btn.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
				item.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new GetOrderDetailTask(list.get(position).orderid,2).execute();
					}
				});
			}else if(tag.equals("待入住") || tag.equals("入住中")){
				item.tv_orderstate.setTextColor(0xFFFF6666);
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
						showPopupWindow(v,position);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Shows a full-width popup at the bottom of the screen: tv1 deletes the order and tv3 just
	 * closes it. Being focusable and having a background drawable lets the popup close on back or
	 * on a touch outside it.
	 */
	protected void showPopupWindow(View v,final Integer position) {
		View view = LayoutInflater.from(CustomerOrderListActivity.this).inflate(R.layout.customer_order_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		TextView tv3 = (TextView) view.findViewById(R.id.tv3);
		
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DeleteOrderTask(position).execute();
				// The popup closes at once; the success or error toast comes from DeleteOrderTask
				// once the request finishes.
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
	
	class CustomerOrderListItem {
		LinearLayout ll_orderdetail, ll_date;
		ImageView usericon;
		TextView tv_housetitle, tv_orderstate, tv_check_in_time,tv_check_out_time, tv_order_time, tv_sum,btn;
	}

	class GetOrderPageTask  extends AsyncTask<Void, Void, QueryResult<CustomerOrder>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Raised on the UI thread before the request so doInBackground reads the new page
			// number; the failure paths below lower it again, so the next load-more retries the
			// same page.
			pageindex ++;
		}

		@Override
		protected QueryResult<CustomerOrder> doInBackground(Void... params) {
			QueryResult<CustomerOrder> result = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("uid", TravelApplication.getSelf().getUserInfo().result);
				maps.put("page", pageindex+"");
				maps.put("pagesize", "10");
				maps.put("ordertype", "page");
				maps.put("paycodestr", paycodestr);
				maps.put("messagename", "zko");
				// 请求数据并封装数据
				result = HttpApi.getQueryResultByPullXml(maps, "orderinfo",CustomerOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CustomerOrder> result) {
			// The footer spinner is stopped first, whatever the outcome.
			listView.stopLoadMore();
			if (null == result) {
				pageindex --;
			} else {
				if ("1".equals(result.result)) {
					// An empty page returns early and leaves the pull-load state as it was.
					if (result.getList() == null || result.getList().size() == 0)
						return;
					// Only the key-0 list grows; pages 1–4 are not split again.
					hashMap.get(0).addAll(result.getList());
					listViewAdapter.notifyDataSetChanged();
					// For example, a count of "25" with 20 orders loaded keeps pull-load on, and
					// once a later page brings the total to 25 it turns off. parseInt throws if
					// count is not a number.
					if (Integer.parseInt(result.count) > hashMap.get(0).size()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else {
					pageindex --;
				}
			}
		}
	}
	
	// 查询全部订单列表 异步类
	private class GetOrderListTask extends AsyncTask<Void, Void, QueryResult<CustomerOrder>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreLoading starts BaseActivity's loading state, and onPostExecute always ends it
			// with onLoadSuccess whatever the outcome.
			onPreLoading();
		}

		@Override
		protected QueryResult<CustomerOrder> doInBackground(Void... params) {
			QueryResult<CustomerOrder> result = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("uid", mApp.getUserInfo().result);
				// Asks for page "1" with ordertype "all" and sends no pagesize, so the server
				// chooses how many orders come back.
				maps.put("page", "1");
				maps.put("ordertype", "all");
				maps.put("messagename", "zko");
				// 请求数据并封装数据
				result = HttpApi.getQueryResultByPullXml(maps, "orderinfo",CustomerOrder.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<CustomerOrder> result) {
			// A null result means doInBackground caught an exception.
			if (null == result) {
				Toast.makeText(CustomerOrderListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else {
				if ("1".equals(result.result)) {
					// An empty list hides the pager and the indicator, leaving hashMap and the
					// adapter as they were.
					if (result.getList() == null || result.getList().size() == 0){
						indicator.setVisibility(View.GONE);
						viewpager.setVisibility(View.GONE);
					}else{
						indicator.setVisibility(View.VISIBLE);
						viewpager.setVisibility(View.VISIBLE);
						paycodestr = result.paycodestr;
						// A server pageindex of "1" makes the first load-more ask for page 2; any
						// other value resets it to 0, so the first load-more asks for page 1.
						if("1".equals(result.pageindex)){
							pageindex = 1;
						}else{
							pageindex = 0;
						}
						// All five keys are replaced before setAdapter, so every page's
						// instantiateItem finds a list.
						hashMap.put(0, result.getList());
						hashMap.put(1, new ArrayList<CustomerOrder>());
						hashMap.put(2, new ArrayList<CustomerOrder>());
						hashMap.put(3, new ArrayList<CustomerOrder>());
						hashMap.put(4, new ArrayList<CustomerOrder>());
						// Each order goes into at most one of pages 1–4 by its tag. Tags that
						// match none of them, such as "入住中", appear only on page 0.
						for (CustomerOrder item : result.getList()) {
							if("待接受".equals(item.orderstatetag)){
								hashMap.get(1).add(item);
							}else if("待付款".equals(item.orderstatetag)){
								hashMap.get(2).add(item);
							}else if("待入住".equals(item.orderstatetag)){
								hashMap.get(3).add(item);
							}else if("待评价".equals(item.orderstatetag)){
								hashMap.get(4).add(item);
							}
						}
						// Setting the adapter again makes the pager drop its old pages and build
						// new ones, which also replaces listView and listViewAdapter for page 0.
						viewpager.setAdapter(pagerAdapter);
						pagerAdapter.notifyDataSetChanged();
						if (Integer.parseInt(result.count) > hashMap.get(0).size()) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// After the rebuild, the selection goes back to the first button and the
						// indicator back to its start.
						tv_order_manage_all.setChecked(true);
						indicator.scroll(0, 0);
					}
				}else{
					Common.createCustomToast(mContext,result.message);
				} 
			}
			onLoadSuccess();
		}
	}

	// 订单详细信息接口
	class GetOrderDetailTask extends AsyncTask<Void, Void, OrderDetail> {
		/**
		 * Kept from the background thread so onPostExecute can show its text when the result is
		 * null.
		 */
		Exception mException;
		OrderDetail orderDetail;
		String orderid;
		/**
		 * Selects the screen to open: 1 for payment, 2 for assessment.
		 */
		Integer typeid;
		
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
			OrderDetail result = null;
			try {
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("oid", orderid);
				maps.put("type", "2");
				maps.put("messagename", "od");
				result = HttpApi.getBeanByPullXml(maps, OrderDetail.class);
			} catch (Exception e) {
				mException = e;
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		}
		@Override
		protected void onPostExecute(OrderDetail result) {
			if (null != result) {
				if ("1".equals(result.result)) {
					orderDetail = result;
					if(typeid == 1){
						Intent intent = new Intent();
						intent.setClass(CustomerOrderListActivity.this, TravelDetailPayActivity.class);
						// The key is OrderDetail's class name, and the whole detail object is
						// passed as the extra.
						intent.putExtra(OrderDetail.class.getName(), orderDetail);
						startActivity(intent);
					}else if(typeid == 2){
						Intent intent = new Intent();
						intent.setClass(CustomerOrderListActivity.this, HouseAssessActivity.class);
						// First name and last name are joined with no separator.
						intent.putExtra("lessor_name", orderDetail.firstname + orderDetail.lastname);
						intent.putExtra("houseTitle", orderDetail.housetitle);
						// uid is the signed-in user, and touserid is the uid taken from the order
						// detail.
						intent.putExtra("uid", TravelApplication.getSelf().getUserInfo().result);
						intent.putExtra("touserid", orderDetail.uid);
						intent.putExtra("orderid", orderid);
						intent.putExtra("lessor_icon", orderDetail.usericon);
						intent.putExtra("Id", orderDetail.houseid);//这里要传房子id
						startActivity(intent);
					}
				} else {
					onLoadSuccess();
					Common.createCustomToast(CustomerOrderListActivity.this,result.message);
				}
			} else {
				onLoadSuccess();
				// Shows the caught exception's text if there was one, otherwise a fixed
				// network-failure message.
				Common.createCustomToast(CustomerOrderListActivity.this,mException != null ? mException.toString() : "网络请求失败，请稍后再试！");
			}
			super.onPostExecute(result);
		}
	}


	private class DeleteOrderTask extends AsyncTask<Void, Integer, ResultMessage> {
		/**
		 * Row index into the key-0 list, used both to build the request and to remove the row
		 * afterwards.
		 */
		Integer position;
		DeleteOrderTask(Integer position){
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}

		@Override
		protected ResultMessage doInBackground(Void... params) {
			ResultMessage resultMessage = null;
			try {
				HashMap<String, String> mParams = new HashMap<String, String>();
				// orderid and paycode are read from the key-0 list on the background thread.
				mParams.put("orderid", hashMap.get(0).get(position).orderid);
				mParams.put("paycode", hashMap.get(0).get(position).paycode);
				mParams.put("uid", TravelApplication.getSelf().getUserInfo().result);
				mParams.put("messagename", "deld");
				resultMessage = HttpApi.getBeanByPullXml(mParams, ResultMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultMessage;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			// Called first so the loading state ends on every outcome.
			onLoadSuccess();
			if (result == null) {
				Common.createCustomToast(CustomerOrderListActivity.this,"网络请求失败，请稍后再试！");
			}else{
				if ("1".equals(result.result)){
					Common.createCustomToast(CustomerOrderListActivity.this,"删除成功");
					// position is an Integer, so the arithmetic turns it into an int and
					// remove(int) removes by index; passing the Integer directly would call
					// remove(Object) and look for a matching element instead.
					hashMap.get(0).remove(position+1-1);
					// Only page 0's adapter is refreshed; pages 1–4 change only on the next
					// GetOrderListTask run, at the next resume.
					listViewAdapter.notifyDataSetChanged();
				} else {
					Common.createCustomToast(CustomerOrderListActivity.this,result.message);
				}
			}
		}
	}
}
