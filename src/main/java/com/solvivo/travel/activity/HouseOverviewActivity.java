/*
 * Shows a two-tab pager of list fragments, with the header title, the fragment class and the
 * fragments' arguments all chosen from the integer extra "positon" read at creation. Clicking
 * either radio button moves the pager and the indicator to that tab. Swiping moves the indicator
 * with the scroll offset and checks the matching button when a page settles. initData must run
 * before the adapter is attached, because the adapter's getItem reads page each time it builds a
 * fragment.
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
import com.solvivo.travel.fragment.DateListFragment;
import com.solvivo.travel.fragment.HouseListFragment;
import com.solvivo.travel.view.Indicator;

public class HouseOverviewActivity extends BaseActivity{

	private ViewPager viewpager;
	private Indicator indicator;
	private RadioButton tv_publish,tv_create;
	/**
	 * Mode taken from the intent: 0, 1 or 2 picks the header title, and 0 selects
	 * HouseListFragment while every other value selects DateListFragment.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_house_overview,LAYOUT_TYPE_HEADER);
		initData();
		
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		indicator=(Indicator) findViewById(R.id.indicator);
		tv_publish=(RadioButton) findViewById(R.id.tv_publish);
		tv_create=(RadioButton) findViewById(R.id.tv_create);
		tv_publish.setOnClickListener(this);
		tv_create.setOnClickListener(this);
		tv_publish.setChecked(true);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(listener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A missing extra gives 0, and any value outside 0 to 2 leaves the header title unset.
		page=getIntent().getIntExtra("positon",0);
		switch (page) {
		case 0:
			setHeaderBar("房源概览");
			break;
		case 1:
			setHeaderBar("排期管理");
			break;
		case 2:
			setHeaderBar("价格管理");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 页面变化监听
	 */
	ViewPager.OnPageChangeListener listener=new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// position is the left-hand page and offset the fraction scrolled toward the next one,
			// so halfway from tab 0 to tab 1 gives scroll(0, 0.5).
			indicator.scroll(position, offset);
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_publish.setChecked(true);
				break;
			case 1:
				tv_create.setChecked(true);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * viewpager的适配器
	 */
	FragmentPagerAdapter adapter=new FragmentPagerAdapter(getFragmentManager()) {
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if(page==0){
				fragment=new HouseListFragment();
			}else{
				fragment=new DateListFragment();
			}
			
			Bundle bundle=new Bundle();
			bundle.putInt("positon", page);
			// The type string depends on both mode and tab: with page 0, tab 0 gets "6" and tab 1
			// gets "5"; with any other page, the tabs get "0" and "1".
			switch (position) {
			case 0:
				if(page==0){
					bundle.putString("type", "6");
				}else{
					bundle.putString("type", "0");
				}
				break;
			case 1:
				if(page==0){
					bundle.putString("type", "5");
				}else{
					bundle.putString("type", "1");
				}
				break;
			default:
				break;
			}
			fragment.setArguments(bundle);
			return fragment;
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_publish:
			// Offset 0 places the indicator directly on the chosen tab while the pager animates
			// there.
			indicator.scroll(0,0);
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_create:
			indicator.scroll(1,0);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
