/*
 * Shows a per-night price breakdown for a booking, with promotion tips above it. onCreate finds
 * the views, then initDate reads the Intent extras and writes the totals, then showFanxian builds
 * the tip text from the two Intent entities. After that the empty pager adapter is attached and
 * BillGridViewListTask loads the nightly entries. The task pads arrayList to whole pages of 8 and
 * adds one dot per page. The pager adapter, each grid adapter and the page listener all read
 * arrayList and the dot field, which the task fills in onPostExecute on the UI thread.
 */
package com.solvivo.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.BillList;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseScheduled;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.UtilLog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单日程页面
 *
 */
public class BillListActivity extends BaseActivity {

	private TextView bill_type, bill_cuxiao, bill_teshu, bill_datanum;
	private TextView house_total, added, clean_fees, bill_total;
	private TextView billtip_tv1, billtip_tv2, billtip_tv3, billtip_tv4;
	private ImageView iv_bill_close;

	/**
	 * Nightly entries shared by both adapters. It is only appended to in onPostExecute, and its
	 * size is kept at a multiple of 8 there.
	 */
	private ArrayList<BillList> arrayList;
	private HouseDetail housedetail;
	private HouseScheduled housescheduled;

	private ViewPager bill_windows;
	private BillPagerAdapter pager_adapter;
	private LinearLayout b_dots;
	private View dot;

	/**
	 * Last date parsed by getView. If a parse fails, the previous cell's date is formatted again.
	 */
	private Date todayTime;

	/**
	 * Copied from Intent extras in initDate and sent unchanged as request parameters. ReturnCashID
	 * also selects which totals and tips are shown.
	 */
	private String begintime, endtime, houseid, typeid, livenum, rooms,
			dateNum, ReturnCashID;
	/**
	 * Request page number sent to the server. It stays 1 because the task is executed only once,
	 * in onCreate.
	 */
	private int page = 1;
	/**
	 * Scratch text reused by every getView call to normalise a cell's date.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);

		// Order matters here: initDate writes into the views found by initView, and showFanxian
		// reads the entities and dateNum that initDate stores.
		initView();
		initDate();
		showFanxian();
		// The list must exist before the adapter is attached, because getCount reads its size. An
		// empty list gives zero pages until the task delivers data.
		arrayList = new ArrayList<BillList>();
		pager_adapter = new BillPagerAdapter();
		bill_windows.setAdapter(pager_adapter);
		bill_windows.setOnPageChangeListener(listener);
		iv_bill_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Runs the network request off the UI thread; the result arrives in onPostExecute.
		new BillGridViewListTask().execute();

	}

	private void initDate() {
		Intent intent = getIntent();
		begintime = intent.getStringExtra("begintime");
		endtime = intent.getStringExtra("endtime");
		houseid = intent.getStringExtra("houseid");
		livenum = intent.getStringExtra("livenum");
		rooms = intent.getStringExtra("rooms");
		dateNum = intent.getStringExtra("dateNum");
		ReturnCashID = intent.getStringExtra("ReturnCashID");
		typeid = intent.getStringExtra("typeid");
		// Both entities are read unguarded here and in showFanxian, so the launching screen must
		// always supply them.
		housescheduled = (HouseScheduled) intent
				.getSerializableExtra("housescheduled");
		housedetail = (HouseDetail) intent.getSerializableExtra("housedetail");

		house_total.setText(housescheduled.cost + "元");
		added.setText(housescheduled.increase + "元");
		clean_fees.setText(housescheduled.cleanprice + "元");
		bill_total.setText(housescheduled.orderfee + "元");
		bill_datanum.setText("共" + dateNum + "天");
		// An empty or missing ReturnCashID keeps the base cost and orderfee. "-1" shows the weekly
		// totals, and a positive id shows the base ones. "0" picks whichever nightly total is
		// lower, e.g. weekcost "700" against cost "840" shows weekcost and weekprice. Any other
		// value, such as "-2", falls back to the base totals.
		if (!Common.isNullOrEmpty(ReturnCashID)) {
			if ("-1".equals(ReturnCashID)) {
				house_total.setText(housescheduled.weekcost + "元");
				bill_total.setText(housescheduled.weekprice + "元");
			} else if (Integer.parseInt(ReturnCashID) > 0) {
				house_total.setText(housescheduled.cost + "元");
				bill_total.setText(housescheduled.orderfee + "元");
			} else if ("0".equals(ReturnCashID)) {
				if (Integer.parseInt(housescheduled.weekcost) < Integer
						.parseInt(housescheduled.cost)) {
					house_total.setText(housescheduled.weekcost + "元");
					bill_total.setText(housescheduled.weekprice + "元");
				} else {
					house_total.setText(housescheduled.cost + "元");
					bill_total.setText(housescheduled.orderfee + "元");
				}
			} else {
				house_total.setText(housescheduled.cost + "元");
				bill_total.setText(housescheduled.orderfee + "元");
			}
		} else {
			house_total.setText(housescheduled.cost + "元");
			bill_total.setText(housescheduled.orderfee + "元");
		}
	}

	private void initView() {
		bill_type = (TextView) findViewById(R.id.bill_type);
		bill_cuxiao = (TextView) findViewById(R.id.bill_cuxiao);
		bill_teshu = (TextView) findViewById(R.id.bill_teshu);
		bill_datanum = (TextView) findViewById(R.id.bill_datanum);
		house_total = (TextView) findViewById(R.id.house_total);
		added = (TextView) findViewById(R.id.added);
		clean_fees = (TextView) findViewById(R.id.clean_fees);
		bill_total = (TextView) findViewById(R.id.bill_total);
		billtip_tv1 = (TextView) findViewById(R.id.billtip_tv1);
		billtip_tv2 = (TextView) findViewById(R.id.billtip_tv2);
		billtip_tv3 = (TextView) findViewById(R.id.billtip_tv3);
		billtip_tv4 = (TextView) findViewById(R.id.billtip_tv4);
		bill_windows = (ViewPager) findViewById(R.id.bill_windows);
		b_dots = (LinearLayout) findViewById(R.id.b_dots);
		iv_bill_close = (ImageView) findViewById(R.id.iv_bill_close);
	}

	/**
	 * 显示返现的订单详情提醒
	 */
	protected void showFanxian() {
		// Four independent checks can each set billtip_tv1, so when several match, the later one's
		// text wins. A malformed date or number ends only the try block it occurs in.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Type 2 promotion with a positive check id. The stay overlaps the promotion window
			// when check-in is on or before its end day and check-out is after its start day.
			if("2".equals(housedetail.promotiontype)&&Integer.parseInt(housedetail.promotioncheckid)>0) {
				if (f.parse(housescheduled.intime).compareTo(
						f.parse(housedetail.promotionendtime)) <= 0
						&& f.parse(housescheduled.outtime).after(
								f.parse(housedetail.promotionbegintime))) {
					StringBuilder mianTip = new StringBuilder();
					// Monthly pricing counts when the stay is 30+ nights and monthprice/30, using
					// integer division, is below dayprice. For example, monthprice 2700 gives 90,
					// which beats a dayprice of 100. That per-night value is then compared with
					// lastprice.
					if(Integer.parseInt(dateNum)>=30&&!Common.isNullOrEmpty(housedetail.monthprice)&&(Integer.parseInt(housedetail.monthprice)/30)<Integer.parseInt(housedetail.dayprice)) {
						if((Integer.parseInt(housedetail.monthprice)/30)<Integer.parseInt(housedetail.lastprice)) {
							mianTip.append("● 月价更优惠，已按月价结算本单");
						}else if((Integer.parseInt(housedetail.monthprice)/30)>=Integer.parseInt(housedetail.lastprice)){
							// True when the stay straddles the promotion start, or when check-out
							// falls later than one day (86,400,000 ms) after the promotion end
							// day. In either case part of the stay lies outside the promotion.
							if((f.parse(housescheduled.intime).compareTo(
									f.parse(housedetail.promotionbegintime)) < 0 && f.parse(housescheduled.outtime).after(
									f.parse(housedetail.promotionbegintime)))||(f.parse(housescheduled.intime).compareTo(
											f.parse(housedetail.promotionendtime)) <= 0 && f.parse(housescheduled.outtime).after(new Date(f.parse(housedetail.promotionendtime).getTime()+24*60*60*1000)))) {
								mianTip.append("● 租期满" + dateNum + "天，非促销期时段按周价结算");
								mianTip.append("\n● 涉及促销活动的订单不能退订或退款");
							}else {
								mianTip.append("● 涉及促销活动的订单不能退订或退款");
							}
							
						}
					}else if(Integer.parseInt(dateNum)>=7&&!Common.isNullOrEmpty(housedetail.weekprice)&&(Integer.parseInt(housedetail.weekprice)/7)<Integer.parseInt(housedetail.dayprice)) {
						if((Integer.parseInt(housedetail.weekprice)/7)<Integer.parseInt(housedetail.lastprice)) {
							mianTip.append("● 周价更优惠，已按周价结算本单");
						}else if((Integer.parseInt(housedetail.weekprice)/7)>=Integer.parseInt(housedetail.lastprice)){
							if((f.parse(housescheduled.intime).compareTo(
									f.parse(housedetail.promotionbegintime)) < 0 && f.parse(housescheduled.outtime).after(
									f.parse(housedetail.promotionbegintime)))||(f.parse(housescheduled.intime).compareTo(
											f.parse(housedetail.promotionendtime)) <= 0 && f.parse(housescheduled.outtime).after(new Date(f.parse(housedetail.promotionendtime).getTime()+24*60*60*1000)))) {
								mianTip.append("● 租期满" + dateNum + "天，非促销期时段按周价结算");
								mianTip.append("\n● 涉及促销活动的订单不能退订或退款");
							}else {
								mianTip.append("● 涉及促销活动的订单不能退订或退款");
							}
							
						}
					}else {
						mianTip.append("● 涉及促销活动的订单不能退订或退款");
					}					
					billtip_tv1.setVisibility(View.VISIBLE);
					billtip_tv1.setText(mianTip.toString());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			// Type 3 promotion, which needs a negative promotionprice. The original price line is
			// always added, and a second line names the monthly or weekly rate when the same
			// thresholds as above hold.
			if("3".equals(housedetail.promotiontype)&&Integer.parseInt(housedetail.promotionprice)<0) {
				if (f.parse(housescheduled.intime).compareTo(
						f.parse(housedetail.promotionendtime)) <= 0
						&& f.parse(housescheduled.outtime).after(
								f.parse(housedetail.promotionbegintime))) {
					StringBuilder mianTip = new StringBuilder();
					// Reconstructs the pre-discount amount, e.g. orderfee 500 + specialprice 60 −
					// increase 20 = 540.
					int yuanjia = Integer.parseInt(housescheduled.orderfee)+Integer.parseInt(housescheduled.specialprice)-Integer.parseInt(housescheduled.increase);
					mianTip.append("● 原价￥"+yuanjia+"元，已为您节省"+housescheduled.specialprice+"元");
					if(Integer.parseInt(dateNum)>=30&&!Common.isNullOrEmpty(housedetail.monthprice)&&(Integer.parseInt(housedetail.monthprice)/30)<Integer.parseInt(housedetail.dayprice)) {
						
							mianTip.append("\n● 订单满" + dateNum + "天，单日价格已按月价计算");
						
					}else if(Integer.parseInt(dateNum)>=7&&!Common.isNullOrEmpty(housedetail.weekprice)&&(Integer.parseInt(housedetail.weekprice)/7)<Integer.parseInt(housedetail.dayprice)) {
						
							mianTip.append("\n● 订单满" + dateNum + "天，单日价格已按周价计算");
						
					}
					mianTip.append("\n● 涉及促销活动的订单不能退订或退款");
					billtip_tv1.setVisibility(View.VISIBLE);
					billtip_tv1.setText(mianTip.toString());
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Keyed on the scheduled booking's own promotion type rather than housedetail, and not
		// tied to the promotion window. This block sits outside any try, so a bad dateNum or price
		// here propagates out of showFanxian.
		if("9".equals(housescheduled.promotiontypeid)) {
			StringBuilder mianTip = new StringBuilder();
			mianTip.append("● 免订单促销期内价格最低一晚房费￥"+housescheduled.fanpromotionprice);
			mianTip.append("\n● 需在线全款支付￥"+housescheduled.orderfee);
			mianTip.append("\n● 入住后成功评价，免单金额￥"+housescheduled.fanpromotionprice+"会自动返还到返现账户，可提现");
			if(Integer.parseInt(dateNum)>=30&&!Common.isNullOrEmpty(housedetail.monthprice)&&(Integer.parseInt(housedetail.monthprice)/30)<Integer.parseInt(housedetail.dayprice)) {
				
					mianTip.append("\n● 订单满" + dateNum + "天，单日价格已按月价计算");
				
			}else if(Integer.parseInt(dateNum)>=7&&!Common.isNullOrEmpty(housedetail.weekprice)&&(Integer.parseInt(housedetail.weekprice)/7)<Integer.parseInt(housedetail.dayprice)) {
				
					mianTip.append("\n● 订单满" + dateNum + "天，单日价格已按周价计算");
			}
			billtip_tv1.setVisibility(View.VISIBLE);
			billtip_tv1.setText(mianTip.toString());
		}
		try {
			// Type 7: the tip is made visible as soon as the stay overlaps the window. It gets new
			// text only when the stay straddles an edge and ReturnCashID is positive. If it
			// straddles with any other id, the tip is hidden; if it does not straddle, it keeps
			// whatever text it already had.
			if (housedetail.promotiontype.equals("7")) {
				if (f.parse(housescheduled.intime).compareTo(
						f.parse(housedetail.promotionendtime)) <= 0
						&& f.parse(housescheduled.outtime).after(
								f.parse(housedetail.promotionbegintime))) {
					billtip_tv1.setVisibility(View.VISIBLE);
					if(Integer.parseInt(dateNum)>=30&&!Common.isNullOrEmpty(housedetail.monthprice)&&(Integer.parseInt(housedetail.monthprice)/30)<Integer.parseInt(housedetail.dayprice)) {
						if((f.parse(housescheduled.intime).before(f.parse(housedetail.promotionbegintime)) && f.parse(housescheduled.outtime).after(
								f.parse(housedetail.promotionbegintime)))||(f.parse(housescheduled.intime).compareTo(
										f.parse(housedetail.promotionendtime)) <= 0 && f.parse(housescheduled.outtime).after(new Date(f.parse(housedetail.promotionendtime).getTime()+24*60*60*1000)))) {
							if (Integer.parseInt(ReturnCashID)>0) {
								billtip_tv1.setVisibility(View.VISIBLE);
								billtip_tv1.setText("● 租期满" + dateNum + "天，非促销期时段按月价结算");
							} else {
								billtip_tv1.setVisibility(View.GONE);
							}
						}
					}else if(Integer.parseInt(dateNum)>=7&&!Common.isNullOrEmpty(housedetail.weekprice)&&(Integer.parseInt(housedetail.weekprice)/7)<Integer.parseInt(housedetail.dayprice)) {
						if((f.parse(housescheduled.intime).before(f.parse(housedetail.promotionbegintime)) && f.parse(housescheduled.outtime).after(
								f.parse(housedetail.promotionbegintime)))||(f.parse(housescheduled.intime).compareTo(
										f.parse(housedetail.promotionendtime)) <= 0 && f.parse(housescheduled.outtime).after(new Date(f.parse(housedetail.promotionendtime).getTime()+24*60*60*1000)))) {
							if (Integer.parseInt(ReturnCashID)>0) {
								billtip_tv1.setVisibility(View.VISIBLE);
								billtip_tv1.setText("● 租期满" + dateNum + "天，非促销期时段按周价结算");
							} else {
								billtip_tv1.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private class BillPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			UtilLog.e("ViewPager", "" + arrayList.size());
			// One page per 8 entries. After padding, 19 fetched entries become 24, giving 3 pages.
			// Before data arrives this is 0.
			return arrayList.size() / 8;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is a fresh grid whose adapter gets the page index, so cells map straight
			// into arrayList without copying.
			View view = LayoutInflater.from(mContext).inflate(R.layout.bill_page, null);
			GridView gv_bill = (GridView) view.findViewById(R.id.gv_bill);
			gv_bill.setAdapter(new BillGridViewAdapter(position));
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Exceptions from removal are swallowed so paging can continue.
			try {
				((ViewPager) container).removeView((View) object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows one page: exactly 8 cells. Cell i on page p reads arrayList[p*8+i], e.g. page 2, cell
	 * 3 reads index 19. Padding guarantees that index exists.
	 */
	private class BillGridViewAdapter extends BaseAdapter {
		private int page;

		public BillGridViewAdapter(int page) {
			this.page = page;
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder reuse: child views are looked up once per inflated cell and cached
			// in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_bill_item, null);
				holder = new ViewHolder();
				holder.ll_bill_item = (LinearLayout) convertView.findViewById(R.id.ll_bill_item);
				holder.bill_note_time = (TextView) convertView.findViewById(R.id.bill_note_time);
				holder.bill_note_cost = (TextView) convertView.findViewById(R.id.bill_note_cost);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BillList billinfo = arrayList.get(page * 8 + position);
			// Padding entries have no date and are hidden but keep their grid slot, so a page's
			// layout stays 8 cells.
			if (Common.isNullOrEmpty(billinfo.today)) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				time = billinfo.today;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Slashes become dashes before parsing, then the date is re-formatted as
				// yyyy-MM-dd, so cells show one date style whatever separator arrived.
				time = time.replace("/", "-");
				try {
					todayTime = sdf.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				time = sdf.format(todayTime);
				holder.bill_note_time.setText(time);
				Double tprice = Double.parseDouble(billinfo.todayprice);
				// Always two decimals, e.g. "88" is shown as "88.00". A non-numeric todayprice
				// throws here.
				DecimalFormat df = new DecimalFormat("0.00");
				String price = df.format(tprice);
				holder.bill_note_cost.setText(price);

				// Promotion type "0" means no promotion, and the background colour follows the
				// night's price kind. Any promotion type forces the red background.
				if ("0".equals(billinfo.todayprotype)) {

					if ("1".equals(billinfo.todaytype)) {

						holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_write);
					} else if ("2".equals(billinfo.todaytype)) {

						holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_green);
					} else if ("3".equals(billinfo.todaytype)) {

						holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_blue);
						// bill_type and bill_cuxiao are screen-wide labels. Every bound cell may
						// overwrite them, so the last matching cell drawn decides the text.
						bill_type.setText("周价");
					} else if ("4".equals(billinfo.todaytype)) {

						holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_blue);
						bill_type.setText("月价");
					} else if ("5".equals(billinfo.todaytype)) {

						holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_red);
					}

				} else {
					holder.ll_bill_item.setBackgroundResource(R.drawable.bill_note_red);
				}
				// Sets the promotion label from the numeric code. Codes without a case leave the
				// label as it was.
				int v = Integer.parseInt(billinfo.todayprotype);
				switch (v) {
				case 2:
					bill_cuxiao.setText("自主打折");
					break;

				case 3:
					bill_cuxiao.setText("立减");
					break;

				case 7:
					bill_cuxiao.setText("评价返现");
					break;
				case -1:
					bill_cuxiao.setText("今晚特价");
					break;
				case 9:
					bill_cuxiao.setText("一晚免单");
					break;
				default:
					break;

				}
			}
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout ll_bill_item;
			public TextView bill_note_time, bill_note_cost;
		}
	}

	private class BillGridViewListTask extends AsyncTask<Void, Void, ArrayList<BillList>> {

		@Override
		protected ArrayList<BillList> doInBackground(Void... params) {
			// Stays null when the request or parse throws, and onPostExecute then leaves the
			// screen empty.
			ArrayList<BillList> billinfo = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "billlist");
			param.put("houseid", houseid);
			param.put("begintime", begintime);
			param.put("endtime", endtime);
			param.put("livenum", livenum);
			param.put("ReturnCashID", ReturnCashID);
			param.put("rooms", rooms);
			param.put("page", page + "");
			// Requests 8 entries per page to match the 8-cell grid.
			param.put("pagesize", "8");
			try {
				billinfo = HttpApi.getListByPullXml(param, "list", BillList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return billinfo;
		}

		@Override
		protected void onPostExecute(ArrayList<BillList> result) {
			if (result != null) {
				arrayList.addAll(result);
				// pad the list with empty entries up to full pages of 8
				int s = arrayList.size() % 8;
				if (s > 0) {
					for (int i = 0; i < (8 - s); i++) {
						BillList bill = new BillList();
						arrayList.add(bill);
					}
				}
				// The pager is refreshed only after padding, so getCount never sees a partial
				// page.
				pager_adapter.notifyDataSetChanged();
				// One 15x15 dot per page, inactive at first.
				for (int i = 0; i < arrayList.size() / 8; i++) {
					ImageView dot = new ImageView(mContext);
					LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
					params_linear.setMargins(7, 10, 7, 10);
					dot.setLayoutParams(params_linear);
					dot.setBackgroundResource(R.drawable.bill_dots_nset);
					b_dots.addView(dot);
				}
				// The first dot is highlighted and remembered in the dot field, which the page
				// listener uses as the current one. It is null only when no page exists.
				dot = b_dots.getChildAt(0);
				if (dot != null) {
					dot.setBackgroundResource(R.drawable.bill_dots_set);
				}
			}
			super.onPostExecute(result);
		}
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Turns off the previously highlighted dot, then highlights the dot at the new
			// position and remembers it. This works because dots and pages are created together in
			// onPostExecute, so the dot at any selected position already exists.
			dot.setBackgroundResource(R.drawable.bill_dots_nset);
			dot = b_dots.getChildAt(position);
			dot.setBackgroundResource(R.drawable.bill_dots_set);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
