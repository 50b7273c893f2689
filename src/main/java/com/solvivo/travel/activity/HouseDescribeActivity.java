/*
 * Shows one house's details, read from the launching Intent, as five swipeable pages: description,
 * details, facilities, rules, and a cancellation policy fetched in the background. onCreate reads
 * the HouseDetail and the starting tab, then initView inflates the five page views into arrayList,
 * fills each one from the detail, and hands the list to a PagerAdapter that only attaches and
 * detaches those same views. currentTag holds the selected page index. Swipes, radio-button
 * clicks, the start-up idle handler and onResume all route through it, and onPageSelected keeps
 * exactly one radio button checked. The policy page text arrives later, when PolicyTask finishes.
 */
package com.solvivo.travel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.Punishment;
import com.solvivo.travel.fragment.HouseDetailScheduleFragment;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.Indicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description 房间介绍，配置,规则
 */
public class HouseDescribeActivity extends BaseActivity {

	/**
	 * The five tab buttons, in page order 0 to 4.
	 */
	RadioButton decribeBtn, detailsBtn, facilityBtn, rulesBtn, cancelButton;
	/**
	 * Set once in onCreate and read by the init methods and PolicyTask, so it must be assigned
	 * before initView runs.
	 */
	HouseDetail detail;
	TextView tv_scenespots, tv_others, tv_support, tv_transportation, tv_position, tv_decribe;

	private GridView gv_facility;
	/**
	 * Available and unavailable facility names. They are never null once initFacilityView has run,
	 * so FacilityAdapter can add their lengths directly.
	 */
	private String[] facilityTrue,facilityFalse;
	TextView rulesTextView;
	TextView policyTextView,policyTitleTextView;
	String content,desc;
	private Indicator indicator;
	Punishment punishment;

	ViewPager viewpager;

	/**
	 * Index of the selected page, from 0 (description) to 4 (policy). It starts from the Intent
	 * extra and is updated by swipes and clicks.
	 */
	int currentTag = 0;
	View describeView,detailsView, facilityView, rulesView,policyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_describe, LAYOUT_TYPE_HEADER);
		setHeaderBar("房间描述");
		// The caller must pass a HouseDetail under "houseDetail", because every init method
		// dereferences it.
		detail = (HouseDetail) getIntent().getSerializableExtra("houseDetail");
		// Defaults to the description page when the caller gives no tab.
		currentTag = getIntent().getIntExtra("currentTag",0);
		initView();
	}

	private void initView() {
		decribeBtn = (RadioButton) findViewById(R.id.decribeBtn);
		detailsBtn = (RadioButton) findViewById(R.id.detailsBtn);
		facilityBtn = (RadioButton) findViewById(R.id.facilityBtn);
		rulesBtn = (RadioButton) findViewById(R.id.rulesBtn);
		cancelButton = (RadioButton) findViewById(R.id.cancel_policy);
		indicator=(Indicator)findViewById(R.id.group_button_layout);
		LayoutInflater inflater=this.getLayoutInflater();
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		// Pages are inflated with no parent because the ViewPager attaches them itself in
		// instantiateItem.
		describeView=inflater.inflate(R.layout.house_describe_item1, null);
		detailsView=inflater.inflate(R.layout.house_describe_item2, null);
		facilityView=inflater.inflate(R.layout.house_describe_item3, null);
		rulesView=inflater.inflate(R.layout.house_describe_item4, null);
		policyView=inflater.inflate(R.layout.house_describe_item5, null);
		// The order of this list fixes each page's index, which must match the numbers used by
		// onPageSelected and mClickListener.
		arrayList.add(describeView);
		arrayList.add(detailsView);
		arrayList.add(facilityView);
		arrayList.add(rulesView);
		arrayList.add(policyView);
		// Pages are filled before the adapter is set, so they already hold data when first shown.
		initDescriptionView();
		initDetailsView();
		initFacilityView();
		initRulesView();
		initPolicyView();
		viewpager.setAdapter(mPagerAdapter);
		viewpager.setOnPageChangeListener(mPageChangeListener);

		// Selecting the start tab waits until the main thread's queue is idle, and returning false
		// removes the handler so it runs once. onPageSelected is called directly because
		// setCurrentItem(0) on a pager already at 0 fires no listener, and the buttons would then
		// stay unchecked.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
			    viewpager.setCurrentItem(currentTag);
		        indicator.scroll(currentTag, 0);
			    mPageChangeListener.onPageSelected(currentTag);
				return false;
			}
		});
		decribeBtn.setOnClickListener(mClickListener);
		detailsBtn.setOnClickListener(mClickListener);
		facilityBtn.setOnClickListener(mClickListener);
		rulesBtn.setOnClickListener(mClickListener);
		cancelButton.setOnClickListener(mClickListener);



	}

	/**
	 * 房间介绍
	 */
	private void initDescriptionView() {
		tv_decribe = (TextView) describeView.findViewById(R.id.tv_decribe);
		tv_position = (TextView) describeView.findViewById(R.id.tv_position);
		tv_transportation = (TextView) describeView.findViewById(R.id.tv_transportation);
		tv_support = (TextView) describeView.findViewById(R.id.tv_support);
		tv_others = (TextView) describeView.findViewById(R.id.tv_others);
		tv_scenespots = (TextView) describeView.findViewById(R.id.tv_scenespots);
		// Only the description gets fallback text. The other fields keep the layout's own text
		// when empty.
		if (!Common.isNullOrEmpty(detail.description)) {
			tv_decribe.setText(detail.description);
		}else{
			tv_decribe.setText("暂无信息");
		}

		if (!Common.isNullOrEmpty(detail.geographicalposition)) {
			tv_position.setText(detail.geographicalposition);
		}

		if (!Common.isNullOrEmpty(detail.transportation)) {
			tv_transportation.setText(detail.transportation);
		}

		if (!Common.isNullOrEmpty(detail.aroundsupport)) {
			tv_support.setText(detail.aroundsupport);
		}

		if (!Common.isNullOrEmpty(detail.otherdescription)) {
			tv_others.setText(detail.otherdescription);
		}

		if (!Common.isNullOrEmpty(detail.scenicspotsaround)) {
			tv_scenespots.setText(detail.scenicspotsaround);
		}
	}

	/**
	 * 房源详细信息
	 */
	private void initDetailsView() {
		((TextView) detailsView.findViewById(R.id.tv_details_01)).setText(Common.isNullOrEmpty(detail.tolietcount) ? "-" : detail.tolietcount);

		// Code "1" shows a shared toilet, and any other non-empty code shows a private one.
		if (Common.isNullOrEmpty(detail.toliettype)) {
			((TextView) detailsView.findViewById(R.id.tv_details_02)).setText("-");
		} else if ("1".equals(detail.toliettype)) {
			((TextView) detailsView.findViewById(R.id.tv_details_02)).setText("公共卫生间");
		} else {
			((TextView) detailsView.findViewById(R.id.tv_details_02)).setText("独立卫生间 ");
		}

		((TextView) detailsView.findViewById(R.id.tv_details_12)).setText(detail.mannum);
		((TextView) detailsView.findViewById(R.id.tv_details_221)).setText("0".equals(detail.moremannum) ? "--" : detail.moremannum);

		((TextView) detailsView.findViewById(R.id.tv_details_22)).setText(detail.roomnum);

		((TextView) detailsView.findViewById(R.id.tv_details_32)).setText(getBedName(detail.bedtype));

		((TextView) detailsView.findViewById(R.id.tv_details_42)).setText(detail.bednum);

		((TextView) detailsView.findViewById(R.id.tv_details_52)).setText(detail.bathnum);

		((TextView) detailsView.findViewById(R.id.tv_details_62)).setText("0".equals(detail.increase) ? "无需费用" : "￥" + detail.increase);

		((TextView) detailsView.findViewById(R.id.tv_details_72)).setText("0".equals(detail.minday) ? "无限制" : detail.minday + "天");

		// Week and month prices are reduced to a rounded per-night rate so they can be compared
		// with the day price. For example, weekprice "700" gives 700/7 + 0.5 = 100.5, which is
		// cast to 100, so with dayprice "100" the week row is hidden. All three strings must parse
		// as numbers, and dayprice must be an integer.
		int dayprice = Integer.parseInt(detail.dayprice);
		int weekprice = (int) (Double.parseDouble(detail.weekprice) / 7.0 + 0.5);
		// For example, monthprice "3015" gives 100.5 + 0.5 = 101, which differs from a day price
		// of 100, so the month row stays.
		int monthprice = (int) (Double.parseDouble(detail.monthprice) / 30.0 + 0.5);

		// When the rates differ, the row shows the full week price, not the per-night figure.
		if (weekprice == dayprice) {
			detailsView.findViewById(R.id.ll_week_price).setVisibility(View.GONE);
		} else {
			((TextView) detailsView.findViewById(R.id.tv_details_82)).setText("￥" + detail.weekprice);
		}

		if (monthprice == dayprice) {
			detailsView.findViewById(R.id.ll_month_price).setVisibility(View.GONE);
		} else {
			((TextView) detailsView.findViewById(R.id.tv_details_92)).setText("￥" +detail.monthprice);
		}

		((TextView) detailsView.findViewById(R.id.tv_details_102)).setText("0".equals(detail.cleanprice) ? "--" : "￥" + detail.cleanprice);

		((TextView) detailsView.findViewById(R.id.tv_details_112)).setText("0".equals(detail.margin) ? "--" : "￥" + detail.margin);

		((TextView) detailsView.findViewById(R.id.tv_details_122)).setText(TextUtils.isEmpty(detail.intime) ? "--" : detail.intime);

		((TextView) detailsView.findViewById(R.id.tv_details_132)).setText(TextUtils.isEmpty(detail.outtime) ? "--" : detail.outtime + "之前");

		((TextView) detailsView.findViewById(R.id.tv_details_142)).setText(detail.housearea);


		((TextView) detailsView.findViewById(R.id.tv_details_172)).setText("0".equals(detail.haveinvoice) ? "不提供" : "提供");

		// The same-room count row is made visible only when rooms parses to more than 1. A
		// non-numeric value leaves the row as the layout defines it.
		try {
			if (Integer.parseInt(detail.rooms) > 1) {
				((LinearLayout) detailsView.findViewById(R.id.ll_same_room)).setVisibility(View.VISIBLE);
				TextView tv_rooms = (TextView) detailsView.findViewById(R.id.tv_details_1622);
				tv_rooms.setText(detail.rooms);
			}
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * 房屋设施
	 */
	private void initFacilityView() {
		// Each field is split on commas. A null or empty field yields an empty array, so the
		// adapter's count and indexing need no null checks.
		if (!Common.isNullOrEmpty(detail.bianli)) {
			facilityTrue = detail.bianli.split(",");
		}
		if (!Common.isNullOrEmpty(detail.bianlino)) {
			facilityFalse = detail.bianlino.split(",");
		}
		if (facilityTrue == null) {
			facilityTrue = new String[0];
		}
		if (facilityFalse == null) {
			facilityFalse = new String[0];
		}		
		gv_facility = (GridView) facilityView.findViewById(R.id.gv_facility);
		gv_facility.setAdapter(new FacilityAdapter());
	}

	private void initRulesView() {
		rulesTextView = (TextView) rulesView.findViewById(R.id.tv_rules);
		if(!Common.isNullOrEmpty(detail.guide)){
			// Literal backslash-n sequences in the guide become real line breaks, and the text
			// view scrolls on its own.
			rulesTextView.setText(detail.guide.replace("\\n", "\n"));
			rulesTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		}else{
			rulesTextView.setText("暂无信息");
		}

	}
	private void initPolicyView() {
		policyTextView = (TextView)policyView.findViewById(R.id.tv_policy);
		policyTitleTextView = (TextView)policyView.findViewById(R.id.tv_policy_title);
		// The policy page keeps the layout's text until PolicyTask's result reaches the UI thread.
		new PolicyTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the last tab set by launch, by a click or by a swipe.
		viewpager.setCurrentItem(currentTag);
	}

	/**
	 * Lists available facilities first, then unavailable ones. Positions below facilityTrue.length
	 * map to facilityTrue, and the rest map to facilityFalse shifted down. With 3 available and 2
	 * unavailable, position 4 shows facilityFalse[1].
	 */
	private class FacilityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return facilityTrue.length+facilityFalse.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.house_facility_item, null);
			TextView tv_facility_item = (TextView) convertView.findViewById(R.id.tv_facility_item);
			int length=facilityTrue.length;
			if(position<length){
				// In available entries, spaces become line breaks, and the part before the first
				// space picks the left icon through HouseDetailScheduleFragment.Bianli.
				// Unavailable entries get text only.
				tv_facility_item.setText(facilityTrue[position].replace(" ", "\n"));
				tv_facility_item.setCompoundDrawablesWithIntrinsicBounds(HouseDetailScheduleFragment.Bianli(facilityTrue[position].split(" ")[0]), 0, 0, 0);
			}else{
				tv_facility_item.setText(facilityFalse[position-length]);
			}
			return convertView;
		}
	}

	/**
	 * Serves the fixed page views from arrayList. instantiateItem attaches the stored view and
	 * returns it as the key, isViewFromObject compares identity, and destroyItem detaches it, so
	 * each page keeps its filled content across swipes.
	 */
	PagerAdapter mPagerAdapter =new PagerAdapter() {


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 container.removeView(arrayList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(arrayList.get(position));
			return arrayList.get(position);
		}
	};
	/**
	 * Field initializers run in declaration order, but the adapter reads this list only when the
	 * pager calls it, after initView has filled it.
	 */
	ArrayList<View> arrayList=new ArrayList<View>();
	ViewPager.OnPageChangeListener mPageChangeListener=new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Stores the page so that onResume and clicks can restore it, then checks only the
			// matching button. An index outside 0 to 4 changes no button.
			currentTag = position;
			switch (position) {
			case 0:
				decribeBtn.setChecked(true);
				detailsBtn.setChecked(false);
				facilityBtn.setChecked(false);
				rulesBtn.setChecked(false);
				cancelButton.setChecked(false);
				break;
			case 1:
				decribeBtn.setChecked(false);
				detailsBtn.setChecked(true);
				facilityBtn.setChecked(false);
				rulesBtn.setChecked(false);
				cancelButton.setChecked(false);
				break;
			case 2:
				decribeBtn.setChecked(false);
				detailsBtn.setChecked(false);
				facilityBtn.setChecked(true);
				rulesBtn.setChecked(false);
				cancelButton.setChecked(false);
				break;
			case 3:
				decribeBtn.setChecked(false);
				detailsBtn.setChecked(false);
				facilityBtn.setChecked(false);
				rulesBtn.setChecked(true);
				cancelButton.setChecked(false);
				break;
			case 4:
				decribeBtn.setChecked(false);
				detailsBtn.setChecked(false);
				facilityBtn.setChecked(false);
				rulesBtn.setChecked(false);
				cancelButton.setChecked(true);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			// Forwards the fractional offset so the indicator follows the finger between tabs.
			indicator.scroll(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Maps each button to its page index, then moves the pager and calls onPageSelected directly,
	 * so the buttons update even when that page is already showing. An unknown id keeps the
	 * current tag.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.decribeBtn:
				currentTag = 0;
				break;
			case R.id.detailsBtn:
				currentTag = 1;
				break;
			case R.id.facilityBtn:
				currentTag = 2;
				break;
			case R.id.rulesBtn:
				currentTag = 3;
				break;
			case R.id.cancel_policy:
				currentTag = 4;
			default:
				break;
			}
			viewpager.setCurrentItem(currentTag);
			mPageChangeListener.onPageSelected(currentTag);
		}
	};

	/**
	 * Fetches the cancellation policy off the UI thread, keyed by the detail's punishment id and
	 * day counts with message name "cp". Any exception turns into a null result.
	 */
	private final class PolicyTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {

			try {
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("pid", detail.punishment);
				value.put("messagename", "cp");
				value.put("paymentdaynum", detail.paymentdaynum);
				value.put("punishmentdaynum", detail.punishmentdaynum);
				return HttpApi.getBeanByPullXml(value, Punishment.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means the request failed and shows a network toast. A result other
			// than "1" shows the server's message. On "1", desc becomes the title and every line
			// break in content is doubled to space the paragraphs.
			if(result != null) {
				punishment = (Punishment)result;
				if("1".equals(punishment.result)){
					content = punishment.content;
					desc = punishment.desc;
					content = content.replaceAll("\n", "\n\n");
					policyTitleTextView.setText(desc);
					policyTextView.setText(content);
					
				}else{
					Common.createCustomToast(mContext, punishment.message);
				}
			}else{
				Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			}
		}
	};
	/**
	 * Codes 1 to 8 map to bed names, and any other value, a missing or non-numeric one too, shows
	 * "--".
	 */
	private String getBedName(String bedType){
		int i;
		try {
			i=Integer.parseInt(bedType);
		} catch (NumberFormatException e) {
			return "--";
		}
	   String bedName;
	   switch (i) {
	   case 1:
		   bedName = "双人床";
		   break;
	   case 2:
		   bedName = "单人床";
		   break;
	   case 3:
		   bedName = "双层床";
		   break;
	   case 4:
		   bedName = "沙发床";
		   break;
	   case 5:
		   bedName = "折叠床";
		   break;
	   case 6:
		   bedName = "榻榻米";
		   break;
	   case 7:
		   bedName = "气垫床";
		   break;
	   case 8:
		   bedName = "水床";
		   break;
	   default:
		   bedName = "--";
		   break;
	   }return bedName;
	}
}
