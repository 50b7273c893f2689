/*
 * Shows the HouseDetail passed as the "houseDetail" extra in four switchable panels: description
 * text, a grid of detail values, a facility list and house rules. onCreate reads the detail and a
 * starting tab index, then initView fills every panel and clicks the tab button for that index.
 * GroupButtonListener resets all four button backgrounds, shows one panel through setLayoutVisible
 * and records currentTag, so onResume can click the same button again to restore the selection.
 * The cancel-policy row shares that listener and opens PolicyActivity with the listing's
 * punishment value.
 */
package com.solvivo.travel;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.entity.HouseDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 房源描述
 */
public class HouseDescribeActivity extends BaseActivity {

	/**
	 * Tab buttons; their order in buttonList (describe, details, facility, rules) gives the
	 * indices 0 to 3 that currentTag and setLayoutVisible use.
	 */
	Button describeButton, detailsButton, facilityButton, rulesButton;
	RelativeLayout describeLayout, detailsLayout, facilityLayout,
			rulesLayout, cancelLayout;
	ArrayList<Button> buttonList;
	HouseDetail detail;
	TextView describeTextView, rulesTextView;
	private String[] facility;
	ListView listView;
	LayoutInflater inflater;
	/**
	 * Facility names shown one per row by FacilityAdapter, copied from facility in initView.
	 */
	private List<String> data;
	/**
	 * Index of the selected tab, read from the intent and updated on each tab click; it must be 0
	 * to 3 because it indexes buttonList directly.
	 */
	int currentTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setView(R.layout.house_describe);
		setTitleBar(1, "返回", "房源描述", "false");

		Intent intent = getIntent();
		// A missing detail finishes the screen and returns before initView, so no panel code runs
		// against a null detail.
		detail = (HouseDetail) intent.getSerializableExtra("houseDetail");
		currentTag =intent.getIntExtra("currentTag", 0);
		if (detail == null) {
			HouseDescribeActivity.this.finish();
			return;
		}
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; FacilityAdapter
		// inflates its rows with this inflater.
		inflater = (LayoutInflater) getSystemService("layout_inflater");
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		describeButton = (Button) findViewById(R.id.decribeBtn);
		detailsButton = (Button) findViewById(R.id.detailsBtn);
		facilityButton = (Button) findViewById(R.id.facilityBtn);
		rulesButton = (Button) findViewById(R.id.rulesBtn);

		describeLayout = (RelativeLayout) findViewById(R.id.decribe_layout);
		detailsLayout = (RelativeLayout) findViewById(R.id.details_layout);
		facilityLayout = (RelativeLayout) findViewById(R.id.facility_layout);
		rulesLayout = (RelativeLayout) findViewById(R.id.rules_layout);

		cancelLayout = (RelativeLayout) findViewById(R.id.cancel_policy);

		// The cancel-policy row uses the tab listener; its id reaches the cancel_policy case,
		// which opens the policy screen without changing currentTag or the visible panel.
		cancelLayout.setOnClickListener(new GroupButtonListener());

		describeTextView = (TextView) findViewById(R.id.tv_decribe);
		rulesTextView = (TextView) findViewById(R.id.tv_rules);

		// Scrolling is enabled only when real text is shown; the placeholder is left static.
		if (!Common.isNullOrEmpty(detail.description)) {
			describeTextView.setText(detail.description);
			describeTextView.setMovementMethod(ScrollingMovementMethod
					.getInstance());
		} else {
			describeTextView.setText("暂无信息");
		}

		if (!Common.isNullOrEmpty(detail.guide)) {
			// The guide stores line breaks as the two characters backslash and n; replace turns
			// them into real newlines, so "a\nb" as stored text shows as two lines.
			rulesTextView.setText(detail.guide.replace("\\n", "\n"));
			rulesTextView.setMovementMethod(ScrollingMovementMethod
					.getInstance());
		} else {
			rulesTextView.setText("暂无信息");
		}
		if (!Common.isNullOrEmpty(detail.bianli)) {

			// bianli is comma-separated with no trimming, so "a,b" gives two rows and "a, b" keeps
			// the leading space on the second.
			facility = detail.bianli.split(",");
		} else {
			// This exact placeholder text is recognised by FacilityAdapter, which hides the check
			// icon for it.
			facility = new String[] { "暂无信息" };
		}

		setDetails();

		listView = (ListView) HouseDescribeActivity.this
				.findViewById(R.id.facility_list);
		data = new ArrayList<String>();
		for (String s1 : facility)
			data.add(s1);
		listView.setAdapter(new FacilityAdapter());

		buttonList = new ArrayList<Button>();
		buttonList.add(describeButton);
		buttonList.add(detailsButton);
		buttonList.add(facilityButton);
		buttonList.add(rulesButton);

		for (Button btn : buttonList) {
			btn.setOnClickListener(new GroupButtonListener());
		}
		
		
		// A programmatic click runs the same listener as a tap, so the starting tab gets its panel
		// and selected background.
		buttonList.get(currentTag).performClick();
	}

	/**
	 * 给详情界面添加数据
	 */
	private void setDetails() {
		/**
		 * 卫生间
		 */
		((TextView) findViewById(R.id.tv_details_01)).setText(Common
				.isNullOrEmpty(detail.tolietcount) ? "-"
				: detail.tolietcount);
		/**
		 * 卫生间类型
		 */
		if (Common.isNullOrEmpty(detail.toliettype)) {
			((TextView) findViewById(R.id.tv_details_02)).setText("-");
		} else if ("1".equals(detail.toliettype)) {
			((TextView) findViewById(R.id.tv_details_02)).setText("公共卫生间");
		} else {
			((TextView) findViewById(R.id.tv_details_02)).setText("独立卫生间 ");
		}

		/** 可住人数 */
		((TextView) findViewById(R.id.tv_details_12))
				.setText(detail.mannum);
		/** 卧室个数 */
		((TextView) findViewById(R.id.tv_details_22))
				.setText(detail.roomnum);
		/** 床类型 */
		((TextView) findViewById(R.id.tv_details_32))
				.setText(getBedName(detail.bedtype));
		/** 床数量 */
		((TextView) findViewById(R.id.tv_details_42)).setText(detail.bednum);
		/** 浴室数 */
		((TextView) findViewById(R.id.tv_details_52))
				.setText(detail.bathnum);
		/** 递增人数 */
		((TextView) findViewById(R.id.tv_details_62)).setText("0".equals(detail.increase) ? "无需费用"
				: "￥" + detail.increase);
		/** 最少入住 */
		((TextView) findViewById(R.id.tv_details_72)).setText("0".equals(detail.minday) ? "无限制"
				: detail.minday + "天");
		/** 周租价格 */
		((TextView) findViewById(R.id.tv_details_82)).setText("￥"
				+ detail.weekprice);
		/** 月租 */
		((TextView) findViewById(R.id.tv_details_92)).setText("￥"
				+ detail.monthprice);
		/** 清洁费 */
		((TextView) findViewById(R.id.tv_details_102)).setText("0".equals(detail.cleanprice) ? "--"
				: "￥" + detail.cleanprice);
		/** 押金 */
		((TextView) findViewById(R.id.tv_details_112)).setText("0".equals(detail.margin) ? "--"
				: "￥" + detail.margin);
		/** 入住时间 */
		((TextView) findViewById(R.id.tv_details_122))
				.setText(detail.intime + "之后");
		/** 离店时间 */
		((TextView) findViewById(R.id.tv_details_132))
				.setText(detail.outtime + "之前");
		/** 建筑面积 */
		((TextView) findViewById(R.id.tv_details_142))
				.setText(detail.housearea);
		/** 是否可携带宠物 */
		((TextView) findViewById(R.id.tv_details_152))
				.setText(Common.isNullOrEmpty(detail.pet) ? "否" : detail.pet);
		/** 同时满租房间数 */
		TextView tv_rooms = ((TextView) findViewById(R.id.tv_details_162));
		// rooms is shown as given, even when it is not a number.
		tv_rooms.setText(detail.rooms);
		try {
			// The same-room row is made visible only when rooms parses to a number above 1; a null
			// or non-numeric value throws NumberFormatException, which is swallowed, leaving the
			// row as the layout defines it.
			if (Integer.parseInt(detail.rooms) > 1) {
				((LinearLayout) findViewById(R.id.ll_same_room))
						.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e) {
		}
		/** 是否提供发票 */
		((TextView) findViewById(R.id.tv_details_172))
				.setText(("0".equals(detail.haveinvoice)) ? "不提供" : "提供");

	}

	/**
	 * 监听事件
	 * 
	 */
	private class GroupButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Every button is first set to its unselected drawable; the switch below then gives
			// just the clicked one its selected variant, each button having its own pair.
			describeButton.setBackgroundResource(R.drawable.a_manage_all_bg);
			detailsButton
					.setBackgroundResource(R.drawable.a_manage_hasfresh);
			facilityButton
					.setBackgroundResource(R.drawable.a_manage_hasfresh);
			rulesButton
					.setBackgroundResource(R.drawable.a_manage_nofresh);

			// The four tab ids select panels 0 to 3 and record currentTag; the cancel_policy id
			// only starts another screen.
			switch (view.getId()) {
			case R.id.decribeBtn:
				setLayoutVisible(0);
				currentTag = 0;
				describeButton
						.setBackgroundResource(R.drawable.a_manage_all_bg_select);
				break;
			case R.id.detailsBtn:
				setLayoutVisible(1);
				currentTag = 1;
				detailsButton.setBackgroundResource(R.drawable.a_manage_hasfresh_bg_select);
				break;
			case R.id.facilityBtn:
				setLayoutVisible(2);
				currentTag = 2;
				facilityButton
						.setBackgroundResource(R.drawable.a_manage_hasfresh_bg_select);
				break;
			case R.id.rulesBtn:
				setLayoutVisible(3);
				currentTag = 3;
				rulesButton
						.setBackgroundResource(R.drawable.a_manage_nofresh_bg_select);
				break;
			case R.id.cancel_policy:
				// Opens PolicyActivity with type 0 and the listing's punishment value as "pid".
				ActivityAnimaUtils.startActivity(new Intent(
						HouseDescribeActivity.this, PolicyActivity.class)
						.putExtra("type", 0)
						.putExtra("pid", detail.punishment),
						HouseDescribeActivity.this);
				break;
			}
		}
	}

	/**
	 * 设置布局显示
	 * 
	 * @param i 选中按钮的序号
	 */
	private void setLayoutVisible(int i) {
		// The list order fixes the index mapping: 0 description, 1 details, 2 facility, 3 rules.
		ArrayList<RelativeLayout> rll = new ArrayList<RelativeLayout>();
		rll.add(describeLayout);
		rll.add(detailsLayout);
		rll.add(facilityLayout);
		rll.add(rulesLayout);

		// All panels are hidden before one is shown, so exactly one is visible; an index outside 0
		// to 3 makes rll.get throw.
		for (int j = 0; j <= rll.size() - 1; j++) {
			rll.get(j).setVisibility(View.GONE);
		}
		rll.get(i).setVisibility(View.VISIBLE);
	}

	@Override
	protected void handlerTitleBarEvent(int id) {
		// Every title bar event closes the screen.
		HouseDescribeActivity.this.finish();
	}

	/**
	 * Reads the outer data list and inflater, so it must be created after both are set in onCreate
	 * and initView.
	 */
	private class FacilityAdapter extends BaseAdapter {

		public FacilityAdapter() {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; the ViewHolder stored
			// as the tag saves repeated findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.details_item, null);
				viewHolder.imageView = ((ImageView) convertView
						.findViewById(R.id.a_check));
				viewHolder.tv_title = ((TextView) convertView
						.findViewById(R.id.textview_left));
				viewHolder.rl_help_bg = ((LinearLayout) convertView
						.findViewById(R.id.ll_details_item));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Background depends on row position: a single row gets the all-round shape, otherwise
			// the first gets top, the last bottom and the rest middle; with three rows, 0 is top,
			// 1 middle and 2 bottom.
			if (position == 0) {
				if (data.size() == 1) {
					viewHolder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_all_round_normal));
				} else {
					viewHolder.rl_help_bg.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.a_menu_item_top_normal));
				}
			} else if (position == data.size() - 1) {
				viewHolder.rl_help_bg.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.a_menu_item_bottom_normal));
			} else {
				viewHolder.rl_help_bg.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.a_menu_item_middle_normal));
			}

			// Rows are made non-clickable, so tapping a facility does nothing.
			viewHolder.rl_help_bg.setClickable(false);
			
			// Only the placeholder row hides the check icon.
			if("暂无信息".equals(data.get(position))){
				viewHolder.imageView.setVisibility(View.GONE);
			}
			viewHolder.tv_title.setText(data.get(position));
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public LinearLayout rl_help_bg;
			public TextView tv_title;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-applies the saved tab each time the screen returns to the foreground, including right
		// after onCreate.
		buttonList.get(currentTag).performClick();
		
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 转换床类型为相应的名称
	 */
	private String getBedName(String bedType){		
		// Returned unchanged when bedType is null or not a number, or when the parsed code is
		// outside 1 to 8; for example "3" gives 双层床 and "9" gives "--".
		String result = "--";
		int code;
		try {
			code = Integer.parseInt(bedType);
		} catch (NumberFormatException e) {
			return result;
		}
		switch (code) {
		case 1:
			result = "双人床";
			break;
		case 2:
			result = "单人床";
			break;
		case 3:
			result = "双层床";
			break;
		case 4:
			result = "沙发床";
			break;
		case 5:
			result = "折叠床";
			break;
		case 6:
			result = "榻榻米";
			break;
		case 7:
			result = "气垫床";
			break;
		case 8:
			result = "水床";
			break;
		default:
			break;
		}
		return result;
	}

}
