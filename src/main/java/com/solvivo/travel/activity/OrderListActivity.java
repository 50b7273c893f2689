/*
 * Shows the order list as four swipeable pages, each an OrderListFragment, with four radio buttons
 * acting as tabs. Tapping a button moves the ViewPager to its page. Selecting a page by swiping
 * checks the matching button, and scrolling drives the Indicator. Button order, page position and
 * fragment type must stay aligned: index 0–3 everywhere.
 */
package com.solvivo.travel.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.fragment.OrderListFragment;
import com.solvivo.travel.view.Indicator;

/**
 * 订单管理页
 */
public class OrderListActivity extends BaseActivity {

	private Indicator indicator;
	private ViewPager viewpager;
	private RadioButton tv_order_manage_all, tv_order_manage_toaccept,
			tv_order_manage_topay, tv_order_manage_toenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.order_manage, LAYOUT_TYPE_HEADER);
		setHeaderBar("订单管理");
		initView();
		// The buttons use the activity itself as click listener, so clicks land in onClick below.
		registListener();
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(listener);
		viewpager.setCurrentItem(0);
		// Checked directly so the first tab shows as selected even if onPageSelected does not fire
		// for the initial page.
		tv_order_manage_all.setChecked(true);
	}

	private void initView() {
		indicator = (Indicator) findViewById(R.id.indicator);
		tv_order_manage_all = (RadioButton) findViewById(R.id.tv_order_manage_all);
		tv_order_manage_toaccept = (RadioButton) findViewById(R.id.tv_order_manage_toaccept);
		tv_order_manage_topay = (RadioButton) findViewById(R.id.tv_order_manage_topay);
		tv_order_manage_toenter = (RadioButton) findViewById(R.id.tv_order_manage_toenter);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
	}

	private void registListener() {
		tv_order_manage_all.setOnClickListener(this);
		tv_order_manage_toaccept.setOnClickListener(this);
		tv_order_manage_topay.setOnClickListener(this);
		tv_order_manage_toenter.setOnClickListener(this);
	}

	/**
	 * Created as a field initializer, so it exists before onCreate attaches it to the ViewPager.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Positions outside 0–3 check nothing; the adapter only ever reports four pages.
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
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Passes the page index and fractional offset, e.g. 1 and 0.5 when halfway from the
			// second to the third page, so the indicator can sit between tabs.
			indicator.scroll(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Logs the tab name and jumps to its page. The page change then reaches onPageSelected, which
	 * re-checks the same button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_manage_all:
			Analytics.trackEvent("游天下-2.1.0-a-订单列表页",
					"点击", "全部，1");
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_order_manage_toaccept:
			Analytics.trackEvent("游天下-2.1.0-a-订单列表页",
					"点击", "待接受，1");

			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_order_manage_topay:
			Analytics.trackEvent("游天下-2.1.0-a-订单列表页",
					"点击", "待付款，1");
			viewpager.setCurrentItem(2);
			break;
		case R.id.tv_order_manage_toenter:
			Analytics.trackEvent("游天下-2.1.0-a-订单列表页",
					"点击", "待入住，1");
			viewpager.setCurrentItem(3);
			break;
		}
		// Forwards every click, matched or not, to BaseActivity.onClick afterwards.
		super.onClick(v);
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment for that position is held yet, so
	 * each page's fragment is normally created once.
	 */
	FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			// Page position is shifted by two to form the order type, so pages 0, 1, 2, 3 request
			// types 2, 3, 4, 5.
			bundle.putInt("type", position + 2);
			fragment.setArguments(bundle);
			return fragment;
		}
	};
}
