/*
 * Shows a full-screen, swipeable gallery of images whose addresses arrive as one comma-separated
 * "allpic" extra, opening at the "position" extra. The header shows the 1-based page over the
 * total and is refreshed on each page change. PicPageAdapter inflates a fresh image view for each
 * page and loads it through LoaderImageExpandUtil with a placeholder drawable.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.util.LoaderImageExpandUtil;

/**
 * @description 房源图片展示界面
 */
public class HouseDetailPicActivity extends BaseActivity {

	private LayoutInflater inflater;
	private String[] allpic;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_detail_pic, LAYOUT_TYPE_HEADER);
		inflater = LayoutInflater.from(mContext);
		ViewPager vp_title_img = (ViewPager) findViewById(R.id.vp_title_img);
		findViewById(R.id.header_bar).setBackgroundColor(Color.parseColor("#14191d"));
		Intent intent = getIntent();
		String pics = intent.getStringExtra("allpic");
		final int position = intent.getIntExtra("position", 0);

		// The page count equals the number of comma-separated entries, so "a,b,c" gives three
		// pages.
		allpic = pics.split(",");
		vp_title_img.setAdapter(new PicPageAdapter());
		vp_title_img.setCurrentItem(position);

		// Position is zero-based, so opening at 0 of 3 pages shows "1/3".
		setHeaderBar(position + 1 + "/" + allpic.length);
		vp_title_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				
				setHeaderBar(position + 1 + "/" + allpic.length);
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

    private class PicPageAdapter extends PagerAdapter {
		 @Override
		 public int getCount() {
			 return allpic.length;
		 }
		 
		 @Override
		 public boolean isViewFromObject(View view, Object object) {
			 return view == object;
		 }
		 @Override
		 public void destroyItem(ViewGroup container, int position, Object object) {
			  // The removed view is discarded; instantiateItem builds a new one if the page
			  // returns.
			  View view = (View) object;
			  container.removeView(view);
		 }
		 @Override
		 public Object instantiateItem(ViewGroup container, int position) {
			 View view = inflater.inflate(R.layout.big_image, null);
			 ImageView iv = (ImageView) view.findViewById(R.id.big_image);
			 LoaderImageExpandUtil.displayImage(allpic[position], iv, R.drawable.a_image_big);
			 container.addView(view);
			 return view;
		 }
     }

}
