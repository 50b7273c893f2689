/*
 * Shows one shop screen with four tabs: a homepage house list, an introduction, reviews and nearby
 * places, all loaded over the network for a single mallid. onCreate takes mallid from an intent
 * extra or, for a VIEW intent, from the URI query, then starts GetMallBaseInfoTask; initViews and
 * aroundView bind the views and start ShopAroundTask, while ShopAssessTask runs the first time the
 * review tab opens. onClick switches which content view is visible and slides the cursor under the
 * chosen tab. Review pages come from ItemAssessTask, which reads the shared fields type and page1
 * to page4 and merges each page into the matching cached list. Reaching the bottom of the scroll
 * view asks for the next page through pullUp, and every task writes its results into the
 * activity's fields on the UI thread.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.Food;
import com.solvivo.travel.entity.FriendRecommend;
import com.solvivo.travel.entity.HightAssess;
import com.solvivo.travel.entity.Leisure;
import com.solvivo.travel.entity.LowAssess;
import com.solvivo.travel.entity.MallBaseInfo;
import com.solvivo.travel.entity.MallHouseItem;
import com.solvivo.travel.entity.MiddlerAssess;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.Shop;
import com.solvivo.travel.entity.ShopAroundResult;
import com.solvivo.travel.entity.ShopAssessResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.LinearLayoutForListView;
import com.solvivo.travel.view.ListViewExtend;
import com.solvivo.travel.view.ObservableScrollView;
import com.solvivo.travel.view.PredicateLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 品牌店铺
 * 
 */
public class BrandShopActivity extends BaseActivity {
	/* 底部Tab总数 */
	private static final int tabNum = 4;
	/**
	 * Per instance, so every new screen starts on the homepage tab. 1 is the homepage tab and 4 is
	 * the nearby tab.
	 */
	private int selectedPage = 1;

	/**
	 * Houses shown on the homepage tab; replaced by the list from GetMallBaseInfoTask and read by
	 * MallHouseAdapter on every getView call.
	 */
	private List<MallHouseItem> mlist = new ArrayList<MallHouseItem>();
	private MallHouseAdapter adapter;
	/**
	 * Image size in pixels used for the banner, the house pictures and the static map.
	 */
	private int width;
	/**
	 * Distance the tab cursor moves per tab, a quarter of the screen width, computed with integer
	 * division before it becomes a float.
	 */
	private float unitWidth;
	private int height;
	private DisplayMetrics metrics;

	LayoutInflater inflater;

	/* 底部滚动游标 */
	TextView tv_move1, tv_move2;
	LinearLayout ll_first;

	/**
	 * Reused buffers that getLocationOnScreen fills for the two tab bars on each scroll event.
	 */
	int[] location = new int[2];
	int[] location2 = new int[2];

	/**
	 * Runs the introduction line-count check after the introduction tab has been made visible.
	 */
	Handler upHandler = new Handler();

	private MallBaseInfo baseInfo;

	/**
	 * Last scroll offsets recorded by the scroll listener; ShopAssessTask scrolls back to them
	 * after it rebinds the review list.
	 */
	int x, y;
	/**
	 * State of the introduction look-more toggle: 0 before any check, where a click does nothing;
	 * 2 collapsed to five lines; 1 fully expanded.
	 */
	int introduceExpandState = 0;
	/**
	 * Review category now shown and requested: "1" HightAssess, "2" MiddlerAssess, "3" LowAssess,
	 * "4" FriendRecommend. ItemAssessTask reads it in the background to choose the request and
	 * again in onPostExecute to decide what to display.
	 */
	String type = "1";
	/**
	 * Per-category caches of loaded pages; each grows as pages are appended and is reused when its
	 * category button is pressed again.
	 */
	ArrayList<HightAssess> list = new ArrayList<HightAssess>();
	ArrayList<LowAssess> lowList = new ArrayList<LowAssess>();
	ArrayList<MiddlerAssess> middleList = new ArrayList<MiddlerAssess>();
	ArrayList<FriendRecommend> friendRecList = new ArrayList<FriendRecommend>();
	/**
	 * True while the rating detail rows are shown.
	 */
	boolean assess_arrow = true;
	/**
	 * When false, assessHandler leaves the reply text at whatever max lines it has.
	 */
	boolean isClick = true;// 是否点击了商家评论全文
	boolean isAble = true;// 是否点击了评论全文
	String mallid = "";
	/**
	 * Next page to request per category. page1 starts at 2 because ShopAssessTask already delivers
	 * the first page of HightAssess items. Each counter rises after a page arrives and is reset to
	 * 1 when its list is rebuilt.
	 */
	int page1 = 2;
	int page2 = 1;
	int page3 = 1;
	int page4 = 1;
	/**
	 * Set by pullUp so that the next ItemAssessTask result is appended; cleared once an append
	 * happens.
	 */
	boolean isAdd = false;
	/**
	 * Allows one load-more request at a time: cleared when the bottom is reached, set again after
	 * an append or a category switch.
	 */
	boolean pullup = true;
	boolean islast = false;

	ShopAssessAdapter<HightAssess> highAdapter;
	ShopAssessAdapter<MiddlerAssess> middleAdapter;
	ShopAssessAdapter<LowAssess> lowAdapter;
	ShopAssessAdapter<FriendRecommend> recommendAdapter;

	/**
	 * True while each nearby section shows only its first two entries; the arrow click flips it.
	 */
	boolean foodClick = true;
	boolean shopClick = true;
	boolean leisureClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.brand_shop, LAYOUT_TYPE_HEADER);
		setHeaderBar("品牌店铺");

	
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
		// The mallid comes from an extra. For a VIEW intent, the URI's mallid query parameter
		// replaces it, and a URI without that parameter leaves it null.
		mallid = i_getvalue.getStringExtra("mallid");

		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();
			if (uri != null) {
				mallid = uri.getQueryParameter("mallid");
			}
		}

		inflater = LayoutInflater.from(mContext);
		metrics = mContext.getResources().getDisplayMetrics();
		// Caps the image width at 640 and keeps a 3:2 ratio; a 1080-pixel-wide screen gives width
		// 640 and height 1280/3 = 426.
		width = metrics.widthPixels <= 640 ? metrics.widthPixels : 640;
		height = width * 2 / 3;

		// setCursorWidth needs metrics, assigned just above, and the layout inflated by setView.
		setCursorWidth();
		// Started before initViews, but its onPostExecute runs later on the UI thread, after
		// onCreate has returned and initViews has assigned the views it fills.
		new GetMallBaseInfoTask().execute();

		initViews();

		// Toggles only after the introduction tab has found more than six lines and set state 2;
		// in state 0 a click changes nothing.
		ll_lookmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (introduceExpandState == 2) {// 展开
					tv_introduce.setMaxLines(Integer.MAX_VALUE);
					iv_lookmore.setBackgroundResource(R.drawable.up);
					introduceExpandState = 1;
				} else if (introduceExpandState == 1) {// 收起
					tv_introduce.setMaxLines(5);
					iv_lookmore.setBackgroundResource(R.drawable.down);
					introduceExpandState = 2;
				}
			}
		});

	}

	/**
	 * Binds every view of the layout and routes tab and owner-avatar clicks to onClick. It also
	 * installs the scroll listener, then calls assessView and aroundView last; aroundView starts
	 * ShopAroundTask.
	 */
	private void initViews() {
		homepage = findViewById(R.id.homepage);
		introduce = findViewById(R.id.introduce);
		lv_homepage = (ListViewExtend) findViewById(R.id.lv_homepage);
		iv_mall_img = (ImageView) findViewById(R.id.iv_mall_img);
		owner_pic = (ImageView) findViewById(R.id.owner_pic);
		mall_pic = (ImageView) findViewById(R.id.mall_pic);
		iv_star = (ImageView) findViewById(R.id.iv_star);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_lookmore = (ImageView) findViewById(R.id.iv_lookmore);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		ll_homepage1 = (LinearLayout) findViewById(R.id.ll_homepage1);
		ll_homepage2 = (LinearLayout) findViewById(R.id.ll_homepage2);
		ll_introduce1 = (LinearLayout) findViewById(R.id.ll_introduce1);
		ll_introduce2 = (LinearLayout) findViewById(R.id.ll_introduce2);
		ll_evalution1 = (LinearLayout) findViewById(R.id.ll_evalution1);
		ll_evalution2 = (LinearLayout) findViewById(R.id.ll_evalution2);
		ll_nearby1 = (LinearLayout) findViewById(R.id.ll_nearby1);
		ll_nearby2 = (LinearLayout) findViewById(R.id.ll_nearby2);

		// Each tab exists twice, with suffix 1 and 2, and both copies lead to the same onClick
		// case.
		ll_homepage1.setOnClickListener(this);
		ll_homepage2.setOnClickListener(this);
		ll_introduce1.setOnClickListener(this);
		ll_introduce2.setOnClickListener(this);
		ll_evalution1.setOnClickListener(this);
		ll_evalution2.setOnClickListener(this);
		ll_nearby1.setOnClickListener(this);
		ll_nearby2.setOnClickListener(this);

		tv_homepage1 = (TextView) findViewById(R.id.tv_homepage1);
		tv_homepage2 = (TextView) findViewById(R.id.tv_homepage2);
		tv_introduce1 = (TextView) findViewById(R.id.tv_introduce1);
		tv_introduce2 = (TextView) findViewById(R.id.tv_introduce2);
		tv_evalution1 = (TextView) findViewById(R.id.tv_evalution1);
		tv_evalution2 = (TextView) findViewById(R.id.tv_evalution2);
		tv_nearby1 = (TextView) findViewById(R.id.tv_nearby1);
		tv_nearby2 = (TextView) findViewById(R.id.tv_nearby2);
		tv_ownername = (TextView) findViewById(R.id.tv_ownername);
		tv_mallname = (TextView) findViewById(R.id.tv_mallname);
		tv_evalution = (TextView) findViewById(R.id.tv_evalution);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		tv_address = (TextView) findViewById(R.id.tv_address);
		mySv = (ObservableScrollView) findViewById(R.id.scrollView);
		group_button_dong = (LinearLayout) findViewById(R.id.group_button_dong);
		group_button_jing = (LinearLayout) findViewById(R.id.group_button_jing);
		ll_totleservices = (LinearLayout) findViewById(R.id.ll_totleservices);
		ll_lookmore = (LinearLayout) findViewById(R.id.ll_lookmore);
		rl_owner_img = (RelativeLayout) findViewById(R.id.rl_owner_img);
		rl_owner_img.setOnClickListener(this);
		ll_mall_pic = (LinearLayout) findViewById(R.id.ll_mall_pic);
		ll_services1 = (PredicateLayout) findViewById(R.id.ll_services1);
		fl_mall = (FrameLayout) findViewById(R.id.fl_mall);

		ll_first = (LinearLayout) findViewById(R.id.ll_add_footerview);

		// Runs on every scroll change. It swaps which tab bar is visible, records the offset, and
		// starts load-more at the exact bottom.
		mySv.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int newx, int newy, int oldx, int oldy) {
				group_button_dong.getLocationOnScreen(location);
				group_button_jing.getLocationOnScreen(location2);
				// Compares the screen y (index 1) of the two tab bars, so group_button_jing
				// appears only once group_button_dong has scrolled up to its position or past it.
				if (location[1] <= location2[1]) {
					group_button_jing.setVisibility(View.VISIBLE);
				} else {
					group_button_jing.setVisibility(View.GONE);
				}
				x = newx;
				y = newy;
				// The bottom is reached when the visible height plus the scroll offset equals the
				// content height; with height 1200 and content 3000 it matches at newy 1800. Only
				// exact equality counts.
				if (scrollView.getHeight() + newy == mySv.getChildAt(0).getMeasuredHeight()) {
					if (pullup) {
						// Loading more happens only while the review tab is shown.
						if (assess.getVisibility() == View.VISIBLE) {
							// The footer shows only when more than nine rows are bound, that is,
							// at least one full page of ten has arrived.
							if (listview.getAdpater() != null && listview.getAdpater().getCount() > 9) {
								footerView.setVisibility(View.VISIBLE);
							}
							// Cleared before pullUp so further bottom events do nothing until
							// ItemAssessTask sets it again.
							pullup = false;
							pullUp();
						}
					}
				}
			}
		});

		assessView();
		aroundView();
	}

	ListViewExtend lv_homepage;
	ImageView iv_mall_img;
	ImageView mall_pic;
	ImageView iv_address;
	LinearLayout group_button_dong, group_button_jing;
	ImageView iv_star;
	TextView tv_address;
	TextView tv_introduce;
	ImageView iv_lookmore;
	TextView tv_tel;
	TextView tv_no;
	LinearLayout ll_totleservices;
	LinearLayout ll_lookmore;
	ImageView iv_line;
	LinearLayout ll_mall_pic;
	ObservableScrollView mySv;
	LinearLayout ll_homepage1;
	LinearLayout ll_homepage2;
	LinearLayout ll_introduce1;
	LinearLayout ll_introduce2;
	LinearLayout ll_evalution1;
	LinearLayout ll_evalution2;
	LinearLayout ll_nearby1;
	LinearLayout ll_nearby2;

	TextView tv_homepage1, tv_homepage2, tv_introduce1, tv_introduce2, tv_evalution1, tv_evalution2, tv_nearby1, tv_nearby2;
	TextView tv_ownername;
	TextView tv_mallname;
	ImageView owner_pic;
	TextView tv_evalution;
	RelativeLayout rl_owner_img;
	PredicateLayout ll_services1;
	FrameLayout fl_mall;

	View homepage;
	View introduce;
	View assess;
	View around;

	/* 周边 */
	ListView foodListView;
	ListView shoppingListView;
	ListView entertainmentListView;

	ImageView foodArrow;
	ImageView shoppingArrow;
	ImageView entertainmentArrow;

	LinearLayout ll_food_arrow;
	LinearLayout ll_shopping_arrow;
	LinearLayout ll_entertaiment_arrow;

	RelativeLayout rl_food;
	RelativeLayout rl_shopping;
	RelativeLayout rl_entertainment;

	/**
	 * Binds the three nearby sections and starts ShopAroundTask at once, so nearby data loads
	 * whichever tab is shown.
	 */
	private void aroundView() {
		around = findViewById(R.id.around);
		foodListView = (ListView) findViewById(R.id.lv_arround_food);
		shoppingListView = (ListView) findViewById(R.id.lv_shopping);
		entertainmentListView = (ListView) findViewById(R.id.lv_entertainment);

		foodArrow = (ImageView) findViewById(R.id.iv_around_food_arrow);
		shoppingArrow = (ImageView) findViewById(R.id.iv_shopping_arrow);
		entertainmentArrow = (ImageView) findViewById(R.id.iv_entertainment_arrow);

		ll_food_arrow = (LinearLayout) findViewById(R.id.ll_around_food_arrow);
		ll_shopping_arrow = (LinearLayout) findViewById(R.id.ll_shopping_arrow);
		ll_entertaiment_arrow = (LinearLayout) findViewById(R.id.ll_entertainment_arrow);
		ll_food_arrow.setOnClickListener(this);
		ll_shopping_arrow.setOnClickListener(this);
		ll_entertaiment_arrow.setOnClickListener(this);

		rl_food = (RelativeLayout) findViewById(R.id.rl_around_food);
		rl_shopping = (RelativeLayout) findViewById(R.id.rl_around_shopping);
		rl_entertainment = (RelativeLayout) findViewById(R.id.rl_around_entertainment);

		new ShopAroundTask().execute();
	}

	/* 评价 */
	RatingBar rb_all_assess;
	RatingBar rb_shop_assess_describe;
	RatingBar rb_shop_assess_communication;
	RatingBar rb_shop_assess_cleaning;
	RatingBar rb_shop_assess_ruzhu;
	RatingBar rb_shop_assess_value;
	RatingBar rb_shop_assess_arround;
	TextView tv_all_assess_num;
	ImageView iv_shop_assess_arrow;
	LinearLayout ll_shop_assess_arrow;
	LinearLayout ll_assess_items;
	Button btn_good_assess, btn_middle_assess, btn_bad_assess, btn_friend_recommend;
	ArrayList<Button> tvList;
	TextView tv_assess_item_num;
	LinearLayoutForListView listview;
	View footerView;

	/**
	 * Binds the review tab views. The order of tvList matches the indices 0 to 3 that the category
	 * cases in onClick pass to setLayoutVisible.
	 */
	private void assessView() {
		assess = findViewById(R.id.assess);
		rb_all_assess = (RatingBar) findViewById(R.id.rb_shop_assess_all);
		rb_shop_assess_describe = (RatingBar) findViewById(R.id.rb_shop_assess_describe);
		rb_shop_assess_communication = (RatingBar) findViewById(R.id.rb_shop_assess_communication);
		rb_shop_assess_cleaning = (RatingBar) findViewById(R.id.rb_shop_assess_cleaning);
		rb_shop_assess_ruzhu = (RatingBar) findViewById(R.id.rb_shop_assess_ruzhu);
		rb_shop_assess_value = (RatingBar) findViewById(R.id.rb_shop_assess_value);
		rb_shop_assess_arround = (RatingBar) findViewById(R.id.rb_shop_assess_arround);

		tv_all_assess_num = (TextView) findViewById(R.id.tv_shop_assess_all_number);

		iv_shop_assess_arrow = (ImageView) findViewById(R.id.iv_shop_assess_arrow);
		ll_shop_assess_arrow = (LinearLayout) findViewById(R.id.ll_shop_assess_arrow);
		ll_shop_assess_arrow.setOnClickListener(this);

		ll_assess_items = (LinearLayout) findViewById(R.id.ll_shop_assess_items);
		btn_good_assess = (Button) findViewById(R.id.tv_very_good_assess);
		btn_middle_assess = (Button) findViewById(R.id.tv_good_assess);
		btn_bad_assess = (Button) findViewById(R.id.tv_bad_assess);
		btn_friend_recommend = (Button) findViewById(R.id.tv_friend_recommend);
		btn_good_assess.setOnClickListener(this);
		btn_middle_assess.setOnClickListener(this);
		btn_bad_assess.setOnClickListener(this);
		btn_friend_recommend.setOnClickListener(this);
		tvList = new ArrayList<Button>();
		tvList.add(btn_good_assess);
		tvList.add(btn_middle_assess);
		tvList.add(btn_bad_assess);
		tvList.add(btn_friend_recommend);

		tv_assess_item_num = (TextView) findViewById(R.id.tv_assess_item_num);
		listview = (LinearLayoutForListView) findViewById(R.id.lv_shop_assess);
		footerView = findViewById(R.id.view_footer);
	}

	/**
	 * Handles every click on the screen: tab switches, the owner avatar, the nearby and rating
	 * arrows, and the four review category buttons.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_owner_img:
			Intent intent = new Intent();
			intent.setClass(mContext, MyInfoActivity.class);
			// Reads the id and name fields of baseInfo, which GetMallBaseInfoTask sets.
			intent.putExtra("Id", baseInfo.fdid);
			intent.putExtra("lessor_name", baseInfo.fdname);
			startActivity(intent);
			break;

		case R.id.ll_homepage1:
		case R.id.ll_homepage2:
			// The cursor animates only on a real change and starts from the old tab's offset;
			// coming from tab 3, it slides from 2*unitWidth to 0.
			if (selectedPage != 1) {
				setAnimation(unitWidth * (selectedPage - 1), 0, 0, 0, tv_move1, tv_move2);
				setTextViewColor(tv_homepage1, tv_homepage2, tv_introduce1, tv_introduce2, tv_evalution1, tv_evalution2, tv_nearby1, tv_nearby2, getResources().getColor(R.color.t_blue1), getResources().getColor(R.color.black));
				selectedPage = 1;
			}
			// Visibility is reset even when the tab was already selected.
			ll_totleservices.setVisibility(View.VISIBLE);
			introduce.setVisibility(View.GONE);
			homepage.setVisibility(View.VISIBLE);
			assess.setVisibility(View.GONE);
			around.setVisibility(View.GONE);
			iv_line.setFocusable(true);
			iv_line.setFocusableInTouchMode(true);
			iv_line.requestFocus();
			break;
		case R.id.ll_introduce1:
		case R.id.ll_introduce2:
			if (selectedPage != 2) {
				setAnimation(unitWidth * (selectedPage - 1), unitWidth, 0, 0, tv_move1, tv_move2);
				setTextViewColor(tv_introduce1, tv_introduce2, tv_homepage1, tv_homepage2, tv_evalution1, tv_evalution2, tv_nearby1, tv_nearby2, getResources().getColor(R.color.t_blue1), getResources().getColor(R.color.black));
				selectedPage = 2;
			}

			ll_totleservices.setVisibility(View.VISIBLE);
			homepage.setVisibility(View.GONE);
			introduce.setVisibility(View.VISIBLE);
			assess.setVisibility(View.GONE);
			around.setVisibility(View.GONE);

			// Posted so that the line count is read after the introduction has become visible and
			// been laid out; TextView.getLineCount returns 0 before layout.
			upHandler.post(new Runnable() {
				@Override
				public void run() {
					// More than six lines collapses the text to five, shows the toggle and sets
					// state 2; shorter text leaves the state unchanged.
					if (tv_introduce.getLineCount() > 6) {
						tv_introduce.setMaxLines(5);
						ll_lookmore.setVisibility(View.VISIBLE);
						iv_lookmore.setBackgroundResource(R.drawable.down);
						introduceExpandState = 2;
					}
				}
			});

			break;

		case R.id.ll_evalution1:
		case R.id.ll_evalution2:
			// The review summary and first page load lazily, the first time this tab opens while
			// the list holds no rows.
			if (listview.getChildCount() == 0) {
				new ShopAssessTask().execute();
			}
			if (selectedPage != 3) {
				setAnimation(unitWidth * (selectedPage - 1), unitWidth * 2, 0, 0, tv_move1, tv_move2);
				setTextViewColor(tv_evalution1, tv_evalution2, tv_homepage1, tv_homepage2, tv_introduce1, tv_introduce2, tv_nearby1, tv_nearby2, getResources().getColor(R.color.t_blue1), getResources().getColor(R.color.black));
				selectedPage = 3;
			}

			ll_totleservices.setVisibility(View.GONE);
			homepage.setVisibility(View.GONE);
			introduce.setVisibility(View.GONE);
			assess.setVisibility(View.VISIBLE);
			around.setVisibility(View.GONE);

			iv_line.setFocusable(true);
			iv_line.setFocusableInTouchMode(true);
			iv_line.requestFocus();
			break;
		case R.id.ll_nearby1:
		case R.id.ll_nearby2:
			if (selectedPage != 4) {
				setAnimation(unitWidth * (selectedPage - 1), unitWidth * 3, 0, 0, tv_move1, tv_move2);
				setTextViewColor(tv_nearby1, tv_nearby2, tv_homepage1, tv_homepage2, tv_evalution1, tv_evalution2, tv_introduce1, tv_introduce2, getResources().getColor(R.color.t_blue1), getResources().getColor(R.color.black));
				selectedPage = 4;
			}
			ll_totleservices.setVisibility(View.GONE);
			homepage.setVisibility(View.GONE);
			introduce.setVisibility(View.GONE);
			assess.setVisibility(View.GONE);
			around.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_around_food_arrow:
			// foodClick true means two entries are shown. A click shows every food in sar and
			// flips the arrow, and the next click trims back to two through getList. Nothing
			// changes while the section is empty, since foodAdapter exists only for a non-empty
			// section.
			if (foodClick) {
				foodArrow.setBackgroundResource(R.drawable.shop_arrow_up);
				foodClick = false;
				if (foodList != null && foodList.size() > 0) {
					foodList = sar.foods;
					foodAdapter.update(foodList);
					foodAdapter.notifyDataSetChanged();
				}
			} else {
				foodArrow.setBackgroundResource(R.drawable.shop_arrow_down);
				foodClick = true;
				if (foodList != null && foodList.size() > 0) {
					foodList = getList(sar.foods);
					foodAdapter.update(foodList);
					foodAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.ll_shopping_arrow:
			// Same toggle as the food section, applied to the shop list.
			if (shopClick) {
				shoppingArrow.setBackgroundResource(R.drawable.shop_arrow_up);
				shopClick = false;
				if (shopList != null && shopList.size() > 0) {
					shopList = sar.shops;
					shopAdapter.update(shopList);
					shopAdapter.notifyDataSetChanged();
				}
			} else {
				shoppingArrow.setBackgroundResource(R.drawable.shop_arrow_down);
				shopClick = true;
				if (shopList != null && shopList.size() > 0) {
					shopList = getList(sar.shops);
					shopAdapter.update(shopList);
					shopAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.ll_entertainment_arrow:
			// Same toggle as the food section, applied to the leisure list.
			if (leisureClick) {
				entertainmentArrow.setBackgroundResource(R.drawable.shop_arrow_up);
				leisureClick = false;
				if (leisureList != null && leisureList.size() > 0) {
					leisureList = sar.leisures;
					leisureAdapter.update(leisureList);
					leisureAdapter.notifyDataSetChanged();
				}
			} else {
				entertainmentArrow.setBackgroundResource(R.drawable.shop_arrow_down);
				leisureClick = true;
				if (leisureList != null && leisureList.size() > 0) {
					leisureList = getList(sar.leisures);
					leisureAdapter.update(leisureList);
					leisureAdapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.ll_shop_assess_arrow:
			// Collapses or expands the rating detail rows; assess_arrow tracks which state is
			// current.
			if (assess_arrow) {
				iv_shop_assess_arrow.setBackgroundResource(R.drawable.shop_arrow_up);
				ll_assess_items.setVisibility(View.GONE);
				assess_arrow = false;
			} else {
				iv_shop_assess_arrow.setBackgroundResource(R.drawable.shop_arrow_down);
				ll_assess_items.setVisibility(View.VISIBLE);
				assess_arrow = true;
			}
			break;
		case R.id.tv_very_good_assess:
			// Index 0 highlights the first category button in tvList.
			setLayoutVisible(0);
			isClick = true;
			isAble = true;
			// Rows are cleared first, then rebound from the cache or refilled when ItemAssessTask
			// returns.
			listview.removeAllViews();
			// shopAssess stays null until ShopAssessTask returns, so the count falls back to 0.
			if (shopAssess == null || Common.isNullOrEmpty(shopAssess.highcount)) {
				tv_assess_item_num.setText("共" + 0 + "条好评");
			} else {
				tv_assess_item_num.setText("共" + shopAssess.highcount + "条好评");
			}
			// The cache is reused only when it is non-empty and this category was already current.
			// Pressing it again while on category 1 reuses the list; coming from category 2 resets
			// it and fetches page 1. type is set before execute because doInBackground reads it.
			if (list.size() > 0 && "1".equals(type)) {
				listview.setAdapter(highAdapter);
			} else {
				list = new ArrayList<HightAssess>();
				page1 = 1;
				type = "1";
				new ItemAssessTask<HightAssess>().execute();
			}
			// Re-enables load-more for the category now shown.
			pullup = true;
			type = "1";
			break;
		case R.id.tv_good_assess:
			setLayoutVisible(1);
			isClick = true;
			isAble = true;
			listview.removeAllViews();
			if (shopAssess == null || Common.isNullOrEmpty(shopAssess.midcount)) {
				tv_assess_item_num.setText("共" + 0 + "条中评");
			} else {
				tv_assess_item_num.setText("共" + shopAssess.midcount + "条中评");
			}
			if (middleList.size() > 0 && "2".equals(type)) {
				listview.setAdapter(middleAdapter);
			} else {
				middleList = new ArrayList<MiddlerAssess>();
				page2 = 1;
				type = "2";
				new ItemAssessTask<MiddlerAssess>().execute();
			}
			pullup = true;
			type = "2";
			break;
		case R.id.tv_bad_assess:
			setLayoutVisible(2);
			isClick = true;
			isAble = true;
			listview.removeAllViews();
			if (shopAssess == null || Common.isNullOrEmpty(shopAssess.lowcount)) {
				tv_assess_item_num.setText("共" + 0 + "条差评");
			} else {
				tv_assess_item_num.setText("共" + shopAssess.lowcount + "条差评");
			}

			if (lowList.size() > 0 && "3".equals(type)) {
				listview.setAdapter(lowAdapter);
			} else {
				lowList = new ArrayList<LowAssess>();
				page3 = 1;
				type = "3";
				new ItemAssessTask<LowAssess>().execute();
			}
			pullup = true;
			type = "3";
			break;
		case R.id.tv_friend_recommend:
			setLayoutVisible(3);
			isClick = true;
			isAble = true;
			listview.removeAllViews();
			// No count comes from shopAssess here; ItemAssessTask writes this label from the
			// number of loaded items.
			if (friendRecList.size() > 0 && "4".equals(type)) {
				listview.setAdapter(recommendAdapter);
			} else {
				friendRecList = new ArrayList<FriendRecommend>();
				page4 = 1;
				type = "4";
				new ItemAssessTask<FriendRecommend>().execute();
			}

			pullup = true;
			type = "4";
			break;
		}
	}

	/**
	 * Sizes both tab cursors to a quarter of the screen width and 4 dp high; 1080 px at density 3
	 * gives 270 by 12 px. Sets unitWidth, which every tab animation uses.
	 */
	public void setCursorWidth() {
		// 宽度设定
		{
			tv_move1 = (TextView) findViewById(R.id.tv_move1);
			tv_move2 = (TextView) findViewById(R.id.tv_move2);
			int cursorWidth = metrics.widthPixels / tabNum;
			unitWidth = metrics.widthPixels / tabNum;
			int cursorHeight = (int) (4 * metrics.density);
			ViewGroup.LayoutParams ll = tv_move1.getLayoutParams();
			ll.height = cursorHeight;
			ll.width = cursorWidth;
			tv_move1.setLayoutParams(ll);
			tv_move2.setLayoutParams(ll);
		}
	}

	/**
	 * Reads the current window width in pixels from the default display.
	 */
	public int getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * When the screen was opened through a VIEW intent, TravelMainTabActivity is started before
	 * this screen finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			startActivityForAnima(new Intent(mContext, TravelMainTabActivity.class));
		}
		finish();
	}

	/**
	 * Review summary from ShopAssessTask; it also supplies the name and icon shown in every reply
	 * block of the review rows.
	 */
	ShopAssessResult shopAssess;
	/**
	 * What each nearby adapter shows: the first two entries, or all of sar's entries after an
	 * arrow click. It is null when the section is empty.
	 */
	ArrayList<Food> foodList;
	ArrayList<Shop> shopList;
	ArrayList<Leisure> leisureList;

	/**
	 * Created only for non-empty sections in ShopAroundTask and reused by the arrow clicks.
	 */
	myAdapter<Food> foodAdapter;
	myAdapter<Shop> shopAdapter;
	myAdapter<Leisure> leisureAdapter;

	/**
	 * Loads the shop's base info bean and its house list in one request. On success it fills the
	 * homepage and introduction views; otherwise it opens ScanFailedActivity and finishes.
	 */
	private class GetMallBaseInfoTask extends AsyncTask<Integer, Void, Query<MallBaseInfo, MallHouseItem>> {
		/**
		 * Holds the exception from doInBackground for the failure toast; it stays null when the
		 * call itself returned.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog also cancels the task and closes the screen.
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					GetMallBaseInfoTask.this.cancel(true);
					finish();
				}
			});

		}

		@Override
		protected Query<MallBaseInfo, MallHouseItem> doInBackground(Integer... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("mallcode", mallid);
				pairs.put("messagename", "mallBaseInfo");
				// Sends mallcode with the message name; the response's "mallhouse" items become
				// the list and its "mallbaseinfo" element becomes the bean.
				return HttpApi.getQueryBeanAndList(pairs, MallHouseItem.class, "mallhouse", MallBaseInfo.class, "mallbaseinfo");
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Query<MallBaseInfo, MallHouseItem> result) {
			Common.cancelLoading();
			if (result != null) {
				baseInfo = result.getBean();
				// Result "1" fills the screen and "0" means the shop was not found. Any other
				// value, or no result at all, toasts the failure reason; every non-"1" outcome
				// ends in ScanFailedActivity.
				if ("1".equals(baseInfo.result)) {
					mlist = result.getList();
					adapter = new MallHouseAdapter();
					lv_homepage.setAdapter(adapter);

					// Each comma-separated service becomes a tag. String.split drops trailing
					// empty strings, so an empty value yields one empty tag, and a value of only
					// commas yields none and hides the service block.
					String[] str = baseInfo.mallservers.split(",");
					if (str.length > 0) {
						ll_totleservices.setVisibility(View.VISIBLE);
						ll_services1.setVisibility(View.VISIBLE);
						for (int i = 0; i < str.length; i++) {
							TextView tv = new TextView(mContext);
							tv.setText(str[i]);
							tv.setTextSize(14);
							tv.setPadding(5, 5, 5, 5);
							tv.setBackgroundColor(getResources().getColor(R.color.bg_service2));
							tv.setTextColor(getResources().getColor(R.color.bg_service1));
							ll_services1.addView(tv);
						}
					} else {
						ll_totleservices.setVisibility(View.GONE);
					}
					LoaderImageExpandUtil.displayImage(Common.getImgPathC(baseInfo.mallpic, width, height), iv_mall_img);
					tv_ownername.setText("房东：" + baseInfo.fdname);
					LoaderImageExpandUtil.displayImage(Common.getImgPath(baseInfo.fdicon, 120, 120), owner_pic, R.drawable.a_avatar1);
					LoaderImageExpandUtil.displayImage(Common.getImgPathC(baseInfo.malllogo, 120, 120), mall_pic);
					tv_mallname.setText(baseInfo.mallname);
					if (!Common.isNullOrEmpty(baseInfo.mallassesscount)) {
						tv_evalution.setText(baseInfo.mallassesscount + "条评价");
					}
					if (!Common.isNullOrEmpty(baseInfo.fd400call)) {
						tv_tel.setText("电话：" + baseInfo.fd400call);
					}
					// Rounds the star level to the nearest half star: 3.6 falls in (3.25, 3.75]
					// and shows mall_star35. An empty value counts as 0, and a value above 5
					// matches no branch, so the current image stays.
					float num = Common.isNullOrEmpty(baseInfo.mallstarlevel) ? 0 : Float.parseFloat(baseInfo.mallstarlevel);
					if (num <= 0.25) {
						iv_star.setImageResource(R.drawable.mall_star00);
					} else if (num > 0.25 && num <= 0.75) {
						iv_star.setImageResource(R.drawable.mall_star05);
					} else if (num > 0.75 && num <= 1.25) {
						iv_star.setImageResource(R.drawable.mall_star10);
					} else if (num > 1.25 && num <= 1.75) {
						iv_star.setImageResource(R.drawable.mall_star15);
					} else if (num > 1.75 && num <= 2.25) {
						iv_star.setImageResource(R.drawable.mall_star20);
					} else if (num > 2.25 && num <= 2.75) {
						iv_star.setImageResource(R.drawable.mall_star25);
					} else if (num > 2.75 && num <= 3.25) {
						iv_star.setImageResource(R.drawable.mall_star30);
					} else if (num > 3.25 && num <= 3.75) {
						iv_star.setImageResource(R.drawable.mall_star35);
					} else if (num > 3.75 && num <= 4.25) {
						iv_star.setImageResource(R.drawable.mall_star40);
					} else if (num > 4.25 && num <= 4.75) {
						iv_star.setImageResource(R.drawable.mall_star45);
					} else if (num > 4.75 && num <= 5) {
						iv_star.setImageResource(R.drawable.mall_star50);
					}

					tv_address.setText("地址：" + baseInfo.malladdress);
					// Turns paragraph tags into line breaks: "<p>a</p><p>b</p>" becomes a, CRLF,
					// b, CRLF.
					String tempString = baseInfo.mallinfo.replaceAll("<p>", "").replaceAll("</p>", "\r\n");
					tv_introduce.setText(tempString);

					// A non-empty position shows a static map of its first two comma-separated
					// parts at zoom 10 with a marker, sized width by height; otherwise the no-map
					// text is shown instead.
					if (!Common.isNullOrEmpty(baseInfo.mallpostion)) {
						iv_address.setVisibility(View.VISIBLE);
						tv_no.setVisibility(View.GONE);
						String s = "&size=" + width + "*" + height;
						// A position without a comma throws on index 1, and the empty catch then
						// leaves the map image unloaded. The host comes from the travel.server
						// system property when it is set.
						try {
							String path = System.getProperty("travel.server", "http://restapi.amap.com") + "/v3/staticmap?location=" + baseInfo.mallpostion.split(",")[0].trim() + "," + baseInfo.mallpostion.split(",")[1].trim() + "&zoom=10" + "&&markers=mid,,:" + baseInfo.mallpostion.split(",")[0].trim() + "," + baseInfo.mallpostion.split(",")[1].trim() + "&key=YOUR_AMAP_KEY" + s;
							LoaderImageExpandUtil.displayImage(path, iv_address, R.drawable.house_home_bg);
						} catch (Exception e) {
						}

					} else {
						iv_address.setVisibility(View.GONE);
						tv_no.setVisibility(View.VISIBLE);
					}
					// The content frame is shown only after a successful load.
					fl_mall.setVisibility(View.VISIBLE);
				} else if ("0".equals(baseInfo.result)) {
					Common.createCustomToast(mContext, "店铺不存在！");
					Intent intent = new Intent(mContext, ScanFailedActivity.class);
					startActivity(intent);
					finish();
				} else {
					NotificationUtils.ToastReasonForFailure(mContext, mException);
					Intent intent = new Intent(mContext, ScanFailedActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				Intent intent = new Intent(mContext, ScanFailedActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Adapter for the homepage house list; it reads the field mlist afresh on every call.
	 */
	private class MallHouseAdapter extends BaseAdapter

	{

		private LayoutInflater mInflater;

		public MallHouseAdapter() {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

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

		/**
		 * Recycles rows through ViewHolder. The picture uses the banner's width and height, and
		 * the address line joins city and area with a bar.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.homepage_item, null);

				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.iv_mallhouse = (ImageView) convertView.findViewById(R.id.iv_mallhouse);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LoaderImageExpandUtil.displayImage(Common.getImgPathC(mlist.get(position).mallhousepic, width, height), holder.iv_mallhouse);
			holder.tv_title.setText(mlist.get(position).mallhousetitle);
			holder.tv_address.setText(mlist.get(position).mallhousecity + "|" + mlist.get(position).mallhousearea);
			holder.tv_price.setText(mlist.get(position).mallhouseprice);
			lv_homepage.setSelection(lv_homepage.getBottom());
			// The item click listener is set again on every row bind; a click opens
			// HouseDetailActivity with the house id at the clicked position.
			lv_homepage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(mContext, HouseDetailActivity.class);
					intent.putExtra("houseid", mlist.get(position).mallhouseid);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_mallhouse;
			public TextView tv_title;
			public TextView tv_address;
			public TextView tv_price;
		}
	}

	/**
	 * Copies the summary ratings into the seven RatingBars, treating empty values as 0, and writes
	 * the total and HightAssess counts. Callers invoke it only after checking that shopAssess is
	 * non-null.
	 */
	public void showAssessResult() {
		rb_all_assess.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.allassesslevel) ? "0" : shopAssess.allassesslevel));
		rb_shop_assess_describe.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.fhmslevel) ? "0" : shopAssess.fhmslevel));
		rb_shop_assess_communication.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.gtyylevel) ? "0" : shopAssess.gtyylevel));
		rb_shop_assess_cleaning.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.zjcdlevel) ? "0" : shopAssess.zjcdlevel));
		rb_shop_assess_ruzhu.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.rzlclevel) ? "0" : shopAssess.rzlclevel));
		rb_shop_assess_value.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.wyszlevel) ? "0" : shopAssess.wyszlevel));
		rb_shop_assess_arround.setRating(Float.valueOf(Common.isNullOrEmpty(shopAssess.zbhjlevel) ? "0" : shopAssess.zbhjlevel));
		if (Common.isNullOrEmpty(shopAssess.assesscount)) {
			tv_all_assess_num.setText("0条评价");
		} else {
			tv_all_assess_num.setText(shopAssess.assesscount + "条评价");
		}
		if (Common.isNullOrEmpty(shopAssess.highcount)) {
			tv_assess_item_num.setText("共" + 0 + "条好评");
		} else {
			tv_assess_item_num.setText("共" + shopAssess.highcount + "条好评");
		}
	}

	/**
	 * Gives every category button the plain background, then marks the one at position (0 to 3, in
	 * tvList order) white.
	 */
	private void setLayoutVisible(int position) {
		for (Button tv : tvList) {
			tv.setBackgroundResource(R.color.bg_service2);
		}
		tvList.get(position).setBackgroundResource(R.drawable.white);

	}

	/**
	 * Requests the next page of the current category in append mode; the page number is taken from
	 * page1 to page4 when the task runs.
	 */
	public void pullUp() {
		isAdd = true;
		// Each value of type from 1 to 4 starts a task; the type argument only affects casts, and
		// the actual request is chosen from type inside doInBackground.
		switch (Integer.valueOf(type)) {

		case 1:
			new ItemAssessTask<HightAssess>().execute();
			break;

		case 2:
			new ItemAssessTask<MiddlerAssess>().execute();
			break;

		case 3:
			new ItemAssessTask<LowAssess>().execute();
			break;

		case 4:
			new ItemAssessTask<FriendRecommend>().execute();
			break;
		}
	}

	// 查询店铺评价
	public class ShopAssessTask extends AsyncTask<Void, Void, Query<ShopAssessResult, HightAssess>> {

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					ShopAssessTask.this.cancel(true);
					finish();
				}
			});
			super.onPreExecute();
		}

		/**
		 * Fetches the review summary ("mallassess") together with the first page of "high" items.
		 * An exception gives null, which onPostExecute ignores after closing the dialog.
		 */
		@Override
		protected Query<ShopAssessResult, HightAssess> doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("mallcode", mallid);
				pairs.put("messagename", "mallAssess");
				return HttpApi.getQueryBeanAndList(pairs, HightAssess.class, "high", ShopAssessResult.class, "mallassess");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Query<ShopAssessResult, HightAssess> result) {
			super.onPostExecute(result);
			Common.cancelLoading();
			if (result == null) {
				return;
			}
			// The summary is shown whenever a bean came back; the HightAssess list is bound only
			// when result is "1".
			shopAssess = result.getBean();
			if (shopAssess != null) {
				showAssessResult();
				if ("1".equals(shopAssess.result)) {
					// This list becomes the HightAssess cache that the category 1 button and
					// load-more reuse, and page1 already points at page 2.
					list = (ArrayList<HightAssess>) result.getList();
					listview.removeAllViews();
					highAdapter = new ShopAssessAdapter<HightAssess>(list);
					listview.setAdapter(highAdapter);
					highAdapter.update(list);

					// Rebinding changes the content height, so the scroll position saved by the
					// listener is restored on a later UI pass.
					mySv.post(new Runnable() {
						@Override
						public void run() {
							mySv.scrollTo(x, y);
						}
					});
				}
			}
		}
	}

	/**
	 * Full nearby result; the arrow clicks expand sections from its lists.
	 */
	ShopAroundResult sar;

	/**
	 * Loads the nearby food, shop and leisure lists and shows each section with its first two
	 * entries, or hides it when empty. A failed call or a result other than "1" leaves the
	 * sections as laid out.
	 */
	public class ShopAroundTask extends AsyncTask<Void, Void, ShopAroundResult> {

		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ShopAroundResult doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("mallcode", mallid);
				pairs.put("messagename", "mallNearby");
				return HttpApi.getShopAroundDetailByPullXml(pairs, "mallnearby");
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ShopAroundResult result) {
			super.onPostExecute(result);
			if (result != null) {
				sar = result;
				if ("1".equals(result.result)) {

					foodList = getList(sar.foods);
					shopList = getList(sar.shops);
					leisureList = getList(sar.leisures);
					// A section is shown only with at least one entry, and its adapter is created
					// here for the arrow clicks to reuse.
					if (foodList != null && foodList.size() > 0) {
						rl_food.setVisibility(View.VISIBLE);
						foodAdapter = new myAdapter<Food>(foodList);
						foodListView.setAdapter(foodAdapter);
					} else {
						rl_food.setVisibility(View.GONE);
					}
					if (shopList != null && shopList.size() > 0) {
						rl_shopping.setVisibility(View.VISIBLE);
						shopAdapter = new myAdapter<Shop>(shopList);
						shoppingListView.setAdapter(shopAdapter);
					} else {
						rl_shopping.setVisibility(View.GONE);
					}
					if (leisureList != null && leisureList.size() > 0) {
						rl_entertainment.setVisibility(View.VISIBLE);
						leisureAdapter = new myAdapter<Leisure>(leisureList);
						entertainmentListView.setAdapter(leisureAdapter);
					} else {
						rl_entertainment.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Fetches one page of ten reviews for the category in type and merges it into that category's
	 * cached list. Both steps read the shared fields when they run, so switching category during a
	 * request changes how its result is handled.
	 */
	public class ItemAssessTask<T> extends AsyncTask<Void, Void, ArrayList<T>> {

		@Override
		protected ArrayList<T> doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("mallcode", mallid);
				pairs.put("pagesize", "10");
				pairs.put("messagename", "mallComment");
				// Categories 1 to 3 send their type and read "comment" elements as the matching
				// class; category 4 sends no type and reads "friend" elements.
				if ("1".equals(type)) {
					pairs.put("type", type);
					pairs.put("page", String.valueOf(page1));
					return (ArrayList<T>) HttpApi.getListByPullXml(pairs, "comment", HightAssess.class);
				} else if ("2".equals(type)) {
					pairs.put("type", type);
					pairs.put("page", String.valueOf(page2));
					return (ArrayList<T>) HttpApi.getListByPullXml(pairs, "comment", MiddlerAssess.class);
				} else if ("3".equals(type)) {
					pairs.put("type", type);
					pairs.put("page", String.valueOf(page3));
					return (ArrayList<T>) HttpApi.getListByPullXml(pairs, "comment", LowAssess.class);
				} else if ("4".equals(type)) {
					pairs.put("page", String.valueOf(page4));
					return (ArrayList<T>) HttpApi.getListByPullXml(pairs, "friend", FriendRecommend.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on an exception or when type holds none of the four values.
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<T> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// The class of the first item, not the current type, decides which cache receives
				// the page.
				if (result.get(0) instanceof HightAssess) {
					// Appends when a load-more for category 1 finds items cached, and replaces
					// when the cache is empty. With items cached but no pending load-more, the
					// page is dropped and the cache is just rebound.
					if (list.size() > 0 && isAdd && "1".equals(type)) {
						list.addAll((Collection<? extends HightAssess>) result);
						isAdd = false;
						page1++;
						pullup = true;
					}
					if (list.size() <= 0) {
						list = (ArrayList<HightAssess>) result;
						page1++;
					}
					listview.removeAllViews();
					highAdapter = new ShopAssessAdapter<HightAssess>(list);
					listview.setAdapter(highAdapter);
					highAdapter.update(list);
					// Hides the load-more footer once a page is bound.
					footerView.setVisibility(View.GONE);
				}

				else if (result.get(0) instanceof LowAssess) {
					if (lowList.size() > 0 && isAdd && "3".equals(type)) {
						lowList.addAll((Collection<? extends LowAssess>) result);
						isAdd = false;
						page3++;
						pullup = true;
					}
					if (lowList.size() <= 0) {
						lowList = (ArrayList<LowAssess>) result;
						page3++;
					}
					// Rebinds the list only while this category is still current.
					if ("3".equals(type)) {
						listview.removeAllViews();
						lowAdapter = new ShopAssessAdapter<LowAssess>(lowList);
						listview.setAdapter(lowAdapter);
						lowAdapter.update(lowList);
						footerView.setVisibility(View.GONE);
					}
				}

				else if (result.get(0) instanceof MiddlerAssess) {
					if (middleList.size() > 0 && isAdd && "2".equals(type)) {
						middleList.addAll((Collection<? extends MiddlerAssess>) result);
						isAdd = false;
						page2++;
						pullup = true;
					}
					if (middleList.size() <= 0) {
						middleList = (ArrayList<MiddlerAssess>) result;
						page2++;
						UtilLog.e("icon", "list=" + middleList.toString());
					}
					if ("2".equals(type)) {
						listview.removeAllViews();
						middleAdapter = new ShopAssessAdapter<MiddlerAssess>(middleList);
						listview.setAdapter(middleAdapter);
						middleAdapter.update(middleList);
						footerView.setVisibility(View.GONE);
					}
				} else if (result.get(0) instanceof FriendRecommend) {
					if (friendRecList.size() > 0 && isAdd && "4".equals(type)) {
						friendRecList.addAll((Collection<? extends FriendRecommend>) result);
						isAdd = false;
						page4++;
						pullup = true;
					}
					if (friendRecList.size() <= 0) {
						friendRecList = (ArrayList<FriendRecommend>) result;
						page4++;
					}
					if ("4".equals(type)) {
						listview.removeAllViews();
						recommendAdapter = new ShopAssessAdapter<FriendRecommend>(friendRecList);
						listview.setAdapter(recommendAdapter);
						recommendAdapter.update(friendRecList);
						footerView.setVisibility(View.GONE);
					}
					// The label shows how many friend items are loaded so far; two full pages give
					// 20.
					if (friendRecList.size() <= 0) {
						tv_assess_item_num.setText("共" + 0 + "条好友推荐");
					} else {
						tv_assess_item_num.setText("共" + friendRecList.size() + "条好友推荐");
					}

				}

			} else {
				// An empty or failed page hides the footer and, if the category's cache is empty,
				// binds an empty adapter. pullup stays false, so later bottom events request
				// nothing until a category button is pressed.
				footerView.setVisibility(View.GONE);
				switch (Integer.valueOf(type)) {

				case 1:
					if (list.size() <= 0) {
						listview.setAdapter(new ShopAssessAdapter<HightAssess>(list));
					}
					break;

				case 2:
					if (middleList.size() <= 0) {
						listview.setAdapter(new ShopAssessAdapter<MiddlerAssess>(middleList));
					}
					break;

				case 3:
					if (lowList.size() <= 0) {
						listview.setAdapter(new ShopAssessAdapter<LowAssess>(lowList));
					}
					break;

				case 4:
					if (friendRecList.size() <= 0) {
						listview.setAdapter(new ShopAssessAdapter<FriendRecommend>(friendRecList));
						tv_assess_item_num.setText("共" + 0 + "条好友推荐");
					}
					break;
				}
			}
		}
	}

	/**
	 * Row adapter shared by all four review categories; each row's fields are picked by the
	 * runtime class of its item.
	 */
	@SuppressWarnings("hiding")
	public class ShopAssessAdapter<T> extends BaseAdapter {

		public ShopAssessAdapter(ArrayList<T> list) {
			this.list = list;
		}

		ArrayList<T> list;

		/**
		 * Swaps in the new list and notifies the bound view so it redraws from it.
		 */
		public void update(ArrayList<T> nlist) {
			this.list = nlist;
			notifyDataSetInvalidated();
			notifyDataSetChanged();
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

		/**
		 * Fills one review row and queues line-count checks for assessHandler: what 1 for the
		 * review text, and what 2 for the reply, sent only when reply text exists.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_assess_listview_item, null);
				holder = new ViewHolder();
				holder.riv_shop_assess = (ImageView) convertView.findViewById(R.id.iv_shop_assess);
				holder.tv_shop_assess_name = (TextView) convertView.findViewById(R.id.tv_shop_assess_name);
				holder.tv_shop_assess_time = (TextView) convertView.findViewById(R.id.tv_shop_assess_time);
				holder.tv_shop_assess_text = (TextView) convertView.findViewById(R.id.tv_shop_assess_text);
				holder.rb_shop_assess = (RatingBar) convertView.findViewById(R.id.rb_shop_assess);
				holder.iv_shop_assess_text_arrow = (ImageView) convertView.findViewById(R.id.iv_shop_assess_text_arrow);
				holder.tv_shop_assess_house_name = (TextView) convertView.findViewById(R.id.tv_shop_assess_house_name);
				holder.ll_shop_assess_replay = (LinearLayout) convertView.findViewById(R.id.ll_shop_assess_replay);
				holder.iv_shop_owner = (ImageView) convertView.findViewById(R.id.iv_shop_owner);
				holder.tv_shop_owner_name = (TextView) convertView.findViewById(R.id.tv_shop_owner_name);
				holder.tv_shop_owner_replay_time = (TextView) convertView.findViewById(R.id.tv_shop_owner_replay_time);
				holder.tv_shop_owner_replay_text = (TextView) convertView.findViewById(R.id.tv_shop_owner_replay_text);
				holder.iv_shop_owner_replay_text_arrow = (ImageView) convertView.findViewById(R.id.iv_shop_owner_replay_text_arrow);
				holder.ll_shop_assess_text_arrow = (LinearLayout) convertView.findViewById(R.id.ll_shop_assess_text_arrow);
				holder.ll_shop_owner_replay_text_arrow = (LinearLayout) convertView.findViewById(R.id.ll_shop_owner_replay_text_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// shopAssess is null until ShopAssessTask has loaded it.
			String fdname = shopAssess == null ? "" : shopAssess.fdname;
			String fdicon = shopAssess == null ? "" : shopAssess.fdicon;
			// 基础数据
			String zkicon = "", zkname = "", star = "";
			String pjtime = "";
			String housetitle = "";
			String replaytime = "";
			String replaytext = "";
			String pjtext = "";
			String houseid = "";
			T temp = list.get(position);

			// The four types carry the same data; FriendRecommend names its reviewer fields icon,
			// name, time and context.
			if (temp instanceof HightAssess) {
				HightAssess auto = (HightAssess) temp;
				zkicon = auto.zkicon;
				zkname = auto.zkname;
				star = auto.zklevel;
				pjtime = auto.pjtime;
				housetitle = auto.pjhousetitle;
				replaytext = auto.replycontext;
				pjtext = auto.pjcontext;
				replaytime = auto.replytime;
				houseid = auto.houseid;
			} else if (temp instanceof MiddlerAssess) {
				MiddlerAssess auto = (MiddlerAssess) temp;
				zkicon = auto.zkicon;
				zkname = auto.zkname;
				star = auto.zklevel;
				pjtime = auto.pjtime;
				housetitle = auto.pjhousetitle;
				replaytext = auto.replycontext;
				pjtext = auto.pjcontext;
				replaytime = auto.replytime;
				houseid = auto.houseid;
			} else if (temp instanceof LowAssess) {
				LowAssess auto = (LowAssess) temp;
				zkicon = auto.zkicon;
				zkname = auto.zkname;
				star = auto.zklevel;
				pjtime = auto.pjtime;
				housetitle = auto.pjhousetitle;
				replaytext = auto.replycontext;
				pjtext = auto.pjcontext;
				houseid = auto.houseid;
				replaytime = auto.replytime;
			} else if (temp instanceof FriendRecommend) {
				FriendRecommend auto = (FriendRecommend) temp;
				zkicon = auto.icon;
				zkname = auto.name;
				star = auto.zklevel;
				pjtime = auto.time;
				housetitle = auto.pjhousetitle;
				replaytext = auto.replycontext;
				pjtext = auto.context;
				replaytime = auto.replytime;
				houseid = auto.houseid;
			}

			// FriendRecommend rows hide the rating bar.
			if (temp instanceof FriendRecommend) {
				holder.rb_shop_assess.setVisibility(View.GONE);
			} else {
				holder.rb_shop_assess.setVisibility(View.VISIBLE);
			}

			// 设置文本
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(zkicon, 46, 46), holder.riv_shop_assess, R.drawable.a_avatar);
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(fdicon, 46, 46), holder.iv_shop_owner, R.drawable.a_avatar);
			holder.tv_shop_assess_name.setText(zkname);
			holder.tv_shop_assess_time.setText(pjtime);
			// 去掉收尾的空格
			if (!Common.isNullOrEmpty(pjtext)) {
				pjtext = pjtext.trim();
			}
			if (!Common.isNullOrEmpty(replaytext)) {
				replaytext = replaytext.trim();
			}
			holder.pjcontext = pjtext;
			holder.tv_shop_assess_text.setText(pjtext);
			// Line counts are known only after layout, so the check goes through the handler
			// instead of running here.
			Message msg1 = new Message();
			msg1.what = 1;
			msg1.obj = holder;
			assessHandler.sendMessage(msg1);

			final ViewHolder holder1 = holder;
			holder.tv_shop_assess_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isUp true means collapsed: a tap shows up to 15 lines and the next tap
					// returns to 5. isAble records the last choice, so assessHandler stops
					// collapsing rows after an expand.
					if (holder1.isUp) {
						holder1.iv_shop_assess_text_arrow.setBackgroundResource(R.drawable.shop_arrow_up);
						holder1.tv_shop_assess_text.setMaxLines(15);
						isAble = false;
						holder1.isUp = false;
					} else {
						holder1.iv_shop_assess_text_arrow.setBackgroundResource(R.drawable.shop_arrow_down);
						isAble = true;
						holder1.tv_shop_assess_text.setMaxLines(5);
						holder1.isUp = true;
					}
				}
			});

			// 商家回复
			if (Common.isNullOrEmpty(replaytext)) {
				holder.ll_shop_assess_replay.setVisibility(View.GONE);
			} else {
				holder.ll_shop_assess_replay.setVisibility(View.VISIBLE);

			}

			holder.replaytext = replaytext;
			// An empty rating becomes 0 stars.
			holder.rb_shop_assess.setRating(Float.valueOf(Common.isNullOrEmpty(star) ? "0" : star));
			if (!Common.isNullOrEmpty(housetitle)) {
				holder.tv_shop_assess_house_name.setText("评价房源：" + housetitle);
			} else {
				holder.tv_shop_assess_house_name.setText("");
			}

			final String id = houseid;
			// Opens HouseDetailActivity only when the review names a house id.
			holder.tv_shop_assess_house_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Common.isNullOrEmpty(id)) {
						Intent intent = new Intent();
						intent.setClass(mContext, HouseDetailActivity.class);
						intent.putExtra("houseid", id);
						startActivity(intent);
					}
				}

			});
			holder.tv_shop_owner_name.setText(fdname);
			holder.tv_shop_owner_replay_time.setText(replaytime);
			holder.tv_shop_owner_replay_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reply text of five lines or fewer ignores taps. Longer text toggles between
					// 5 and 15 lines like the review text, tracked in isReplayUp and isClick.
					if (holder1.tv_shop_owner_replay_text.getLineCount() > 5) {
						if (holder1.isReplayUp) {
							holder1.iv_shop_owner_replay_text_arrow.setBackgroundResource(R.drawable.shop_arrow_up);
							holder1.tv_shop_owner_replay_text.setMaxLines(15);
							isClick = false;
							holder1.isReplayUp = false;
						} else {
							holder1.iv_shop_owner_replay_text_arrow.setBackgroundResource(R.drawable.shop_arrow_down);
							isClick = true;
							holder1.tv_shop_owner_replay_text.setMaxLines(5);
							holder1.isReplayUp = true;
						}
					}
				}
			});

			if (!Common.isNullOrEmpty(replaytext)) {
				holder.tv_shop_owner_replay_text.setText(holder.replaytext);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = holder;
				assessHandler.sendMessage(msg);
			}

			return convertView;
		}
	}

	/**
	 * Holds one review row's views, its texts, and the per-row expand states that the click
	 * listeners flip.
	 */
	public class ViewHolder {
		ImageView riv_shop_assess;
		TextView tv_shop_assess_name;
		TextView tv_shop_assess_time;
		TextView tv_shop_assess_text;
		RatingBar rb_shop_assess;
		ImageView iv_shop_assess_text_arrow;
		TextView tv_shop_assess_house_name;
		LinearLayout ll_shop_assess_replay;
		ImageView iv_shop_owner;
		TextView tv_shop_owner_name;
		TextView tv_shop_owner_replay_time;
		TextView tv_shop_owner_replay_text;
		ImageView iv_shop_owner_replay_text_arrow;
		LinearLayout ll_shop_assess_text_arrow;
		LinearLayout ll_shop_owner_replay_text_arrow;
		String replaytext;
		String pjcontext;
		/**
		 * True while the review text is collapsed to five lines.
		 */
		boolean isUp = true;
		boolean isReplayUp = true;
		int pjcount;
	}

	/**
	 * Runs the queued line-count checks on the main thread. Text of five lines or fewer hides its
	 * arrow; longer text shows it and is cut to five lines unless the last tap expanded a row
	 * (isAble for reviews, isClick for replies).
	 */
	Handler assessHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				ViewHolder holder = (ViewHolder) msg.obj;
				if (holder.tv_shop_owner_replay_text.getLineCount() <= 5) {
					holder.iv_shop_owner_replay_text_arrow.setVisibility(View.GONE);
				} else {
					holder.iv_shop_owner_replay_text_arrow.setVisibility(View.VISIBLE);
					if (isClick) {
						holder.tv_shop_owner_replay_text.setMaxLines(5);
					}
				}
				UtilLog.i("item", "r_text_getlinecount:" + holder.tv_shop_owner_replay_text.getLineCount());
			} else if (msg.what == 1) {
				ViewHolder holder = (ViewHolder) msg.obj;
				if (holder.tv_shop_assess_text.getLineCount() <= 5) {
					holder.iv_shop_assess_text_arrow.setVisibility(View.GONE);
				} else {
					holder.iv_shop_assess_text_arrow.setVisibility(View.VISIBLE);
					if (isAble) {
						holder.tv_shop_assess_text.setMaxLines(5);
					}
				}
				UtilLog.i("item", "text_getlinecount:" + holder.tv_shop_assess_text.getLineCount());
			}
		};

	};

	/**
	 * Adapter for the three nearby lists; each row's picture, title, address and phone come from
	 * whichever of Food, Shop or Leisure the item is.
	 */
	public class myAdapter<T> extends BaseAdapter {

		public myAdapter(ArrayList<T> list) {
			this.list = list;
		}

		ArrayList<T> list;

		public void update(ArrayList<T> nlist) {
			this.list = nlist;
			notifyDataSetInvalidated();
			notifyDataSetChanged();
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
			ViewHolder1 holder1;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_around_item, null);
				holder1 = new ViewHolder1();
				holder1.iv_img = (ImageView) convertView.findViewById(R.id.image);
				holder1.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				holder1.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder1.tv_tel = (TextView) convertView.findViewById(R.id.tv_phone);

				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1) convertView.getTag();
			}
			T temp = list.get(position);
			// A null item leaves the recycled row as it was.
			if (temp != null) {
				String icon = null, title = null, address = null, tel = null;
				if (temp instanceof Food) {
					Food food = (Food) temp;
					icon = food.pic;
					title = food.title;
					tel = food.tel;
					address = food.address;
				} else if (temp instanceof Shop) {
					Shop shop = (Shop) temp;
					icon = shop.pic;
					title = shop.title;
					tel = shop.tel;
					address = shop.address;
				} else if (temp instanceof Leisure) {
					Leisure leisure = (Leisure) temp;
					icon = leisure.pic;
					title = leisure.title;
					tel = leisure.tel;
					address = leisure.address;
				}
				holder1.tv_title.setText(title);
				// An empty address or phone clears the field, so a recycled row does not keep old
				// text.
				if (!Common.isNullOrEmpty(address)) {
					holder1.tv_address.setText("地址：" + address);
				} else {
					holder1.tv_address.setText("");
				}
				if (!Common.isNullOrEmpty(tel)) {
					holder1.tv_tel.setText("电话：" + tel);
				} else {
					holder1.tv_tel.setText("");
				}
				// Loads the picture at 120 by 90.
				LoaderImageExpandUtil.displayImage(Common.getImgPathC(icon, 120, 90), holder1.iv_img);
			}
			return convertView;
		}
	}

	/**
	 * Returns a new list of at most the first two items: 5 items give items 0 and 1, and 1 item
	 * gives that item. An empty list gives null, which callers treat as an empty section.
	 */
	public <T extends Object> ArrayList<T> getList(ArrayList<T> list) {
		ArrayList<T> resultList = new ArrayList<T>();
		if (list.size() <= 0) {
			resultList = null;
		} else if (list.size() <= 1) {
			resultList.add(list.get(0));
		} else if (list.size() >= 2) {
			resultList.add(list.get(0));
			resultList.add(list.get(1));
		}
		return resultList;
	}

	/**
	 * Row views cached by myAdapter.
	 */
	public class ViewHolder1 {
		TextView tv_title;
		TextView tv_address;
		TextView tv_tel;
		ImageView iv_img;
	}

	/**
	 * Colors the first two views (both copies of the selected tab) with color1 and the other six
	 * with color2; callers pass the selected pair first.
	 */
	void setTextViewColor(TextView view1, TextView view2, TextView view3, TextView view4, TextView view5, TextView view6, TextView view7, TextView view8, int color1, int color2) {
		view1.setTextColor(color1);
		view2.setTextColor(color1);
		view3.setTextColor(color2);
		view4.setTextColor(color2);
		view5.setTextColor(color2);
		view6.setTextColor(color2);
		view7.setTextColor(color2);
		view8.setTextColor(color2);
	}

	/**
	 * 设置滑动动画
	 * 
	 * @param fromXDelta
	 *            X从哪里开始
	 * @param toXDelta
	 *            X到哪里结束
	 * @param fromYDelta
	 *            Y从哪里开始
	 * @param toYDelta
	 *            Y到哪里结束
	 */
	void setAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, TextView moveView1, TextView moveView2) {

		// Both cursors run the same animation, so both show the same position. Fill-after keeps
		// each at toXDelta, which is why the next move starts from the old tab's offset.
		TranslateAnimation myAni = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		myAni.setInterpolator(new AccelerateInterpolator());
		myAni.setFillEnabled(true);// 使其可以控制动画结束时的位置
		myAni.setFillAfter(true);// 不回到起始位置
		moveView1.startAnimation(myAni);
		moveView2.startAnimation(myAni);
	}
}
