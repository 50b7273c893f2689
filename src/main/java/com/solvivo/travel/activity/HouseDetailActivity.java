/*
 * Shows one rental listing's details and a carousel of nearby listings. onCreate reads the house
 * id and stay dates from the launching Intent, binds the views, then starts two background
 * requests. HouseDetailTask fills the page through fillResult and the fragments; NearbyHouse fills
 * the nearby carousel. Until the detail request succeeds, isClickable and a null houseDetail block
 * every click except back and retry. HouseStoreTask toggles the favourite state and returns the
 * new value to the caller through setResult. Both picture pagers report Integer.MAX_VALUE pages
 * and use position modulo the real count, so swiping appears endless.
 */
package com.solvivo.travel.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseDetailNearby;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.ShareInfo;
import com.solvivo.travel.fragment.HouseDetailOwnerFragment;
import com.solvivo.travel.fragment.HouseDetailScheduleFragment;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.net.NetConstant;
import com.solvivo.travel.share.ShareDialog;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.IntentUtils;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.solvivo.travel.util.SystemBarTintManager;
import com.solvivo.travel.util.TongJiTask;
import com.solvivo.travel.util.UtilLog;
import com.solvivo.travel.view.CustomDialog;
import com.solvivo.travel.view.ScrollViewExtend;
import com.calderel.zxchat.chatmanager.tools.Tools;
import com.calderel.zxchat.chatmanager.tools.ZxChat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the scroll listener of the outer ScrollViewExtend, which drives the header
 * fade in onScrollChanged.
 */
public class HouseDetailActivity extends BaseActivity implements ScrollViewExtend.ScrollViewListener {
	public static boolean isfav = true;
	private LinearLayout ll_imageview;//认证、实拍、闪电房、限购房标签的布局
	private LinearLayout nearby;//附近推荐的房源标题，有房源时才显示
	private LinearLayout progress;//进度条容器
	public HouseDetail houseDetail;//房源的模型对象
	private HouseDetailTask houseDetailTask;//房源详情的Task
	/**
	 * -1 means no section is chosen yet. onClick sets 0, 3 or 4 and resets it to -1 once the
	 * Intent is built.
	 */
	private int currentTag = -1;//当前点击项的所在位置
	private String houseid;//房源ID
	private String inTime, outTime;//入住、退房时间
	private LayoutInflater layoutInflater;
	/**
	 * Cleared while a click is handled and set again afterwards. It stays false until the detail
	 * request succeeds or onResume runs.
	 */
	private boolean isClickable = false;//当前是否可点击
	private RelativeLayout ll_address;//地址的容器
	TextView housetitle, num_pic, // 房源的标题、图片数量
	tv_header; // 房源标题
	private TextView tv_sale_price, tv_weekprice, // 卖价、周单价
	tv_monthprice, tv_promote, tv_maptitle, tv_houseid; // 月单价、促销类型、地址概述、房源ID

	private TextView tv_progress;
	TextView nearby_title, nearby_distance, nearby_price;
	ImageView back, // 返回按钮
			img_right1, // 右侧点击按钮，分享
			share, // 分享
			img_left;// 返回(左箭头)
	private ImageView iv_address,// 地址预览图片
			btn_call,// 拨打按钮
			iv_store, // 收藏(红心图)
			btn_contact_lessor, // 联系房东
			iv_address_triangle;// 三角箭头

	RelativeLayout header_bar;
	private RelativeLayout rl_housedescribe, rl_rules, rl_cancel, rl_phone;

	private Button btn_scheduled;// 立即预约
	private ViewPager vp_title_img;// 房源的图片显示
	ScrollViewExtend scrollView;// 最外层View，主要滑动监听实现
	private ProgressBar pb_progress; // 加载时显示的进度条
	private HouseStoreTask houseStoreTask;//房源收藏Task
	public View pop;
	private RelativeLayout nearby_rl;//附近房源的布局
	private RelativeLayout nearby_imgs;
	ViewPager vp;//附近房源
	public int width;//首图
	private float density;//屏幕密度
	/**
	 * Index of the shown image within allpic (0..count-1), derived from the pager position modulo
	 * count.
	 */
	private int currentNumber = 0;// 当前图片的位置
	/**
	 * Set in fillResult from the split of houseDetail.allpic and used as the modulus for the
	 * endless title pager.
	 */
	private int count;//图片的数量
	private RelativeLayout rl_tel_guide;// 气泡
	private TextView iv_shanding, //闪电房
			iv_approve,//认证房
			iv_ishavehouse, //限购房
			iv_real_shot; // 实拍
	
	/**
	 * Nightly price parsed from tongjia; it is compared with the per-night week and month prices
	 * to decide which discount labels to show.
	 */
	Double dayprice;	// 房源日单价
	int weekprice,	// 房源周单价
			monthprice;	// 房源月单价
	private String pushTaskId;
	/**
	 * Raw pixel width; both the title pager height and the nearby pager margins are derived from
	 * it.
	 */
	private int screenWidth;//屏幕宽度

	// 周边房源图片的宽和高
	int MAX_WIDTH;
	int MAX_HEIGHT;
	/**
	 * The nearby images rest at MAX minus OFFSET, which is 160x100 dp. The centred one grows to
	 * the MAX size of 200x125 dp; both keep the same 1.6 aspect ratio.
	 */
	int OFFSET_WIDTH;
	int OFFSET_HEIGHT;
	private String[] houseType = { "公寓", "独栋别墅", "便捷酒店", "林间小屋", "豪宅", "城堡", "集体宿舍", "树屋", "船舱",
			"房车", "冰屋", "阁楼", "普通住宅", "四合院", "海边小屋", "家庭旅馆", "星级酒店", "青年旅舍", "其它" };
	// 周边房源
	List<HouseDetailNearby> nearbyhousePics = new ArrayList<HouseDetailNearby>();
	TextView tv_xiajia;

	/**
	 * initData must run before initView, because initView reads houseid, screenWidth and density.
	 * The nearby request runs independently of the detail request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_detail_new);
		layoutInflater = LayoutInflater.from(mContext);
		initData();
		initView();
		registerListener();
		vp_title_img.setAnimation(null);

		houseDetailTask = new HouseDetailTask();
		houseDetailTask.execute();
		
		new NearbyHouse().execute(houseid);
	}

	/**
	 * 滚动超过首图和标题时显示头部标题栏
	 */
	@Override
	public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy) {
		// 判断渐隐渐现的位置，如果超过滑过了首图+标题的高度
		if (y > (vp_title_img.getHeight() + housetitle.getHeight() - header_bar.getHeight())) {
			// 设置title的背景渐现
			header_bar.setVisibility(View.VISIBLE);
			// 设置收藏分享渐显
			img_right1.setVisibility(View.VISIBLE);
			// The threshold is the title pager height plus the title height minus the header
			// height. For example, 720 + 120 - 150 = 690: past y = 690 the header bar shows and
			// the status bar tint becomes opaque.
			tintManager.setStatusBarAlpha(1);
		} else {
			// 设置title的背景渐隐
			header_bar.setVisibility(View.GONE);
			tintManager.setStatusBarAlpha(0);
		}
	}
	/**
	 * Posted one second after the nearby pager is set up, so the centred nearby picture is drawn
	 * at full size.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			enLargeImage();
		}
	};

	/**
	 * Rebuilds the status bar tint on each resume, starting transparent. The tint turns opaque
	 * only once onScrollChanged passes the threshold.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isClickable = true;
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg_header);
		tintManager.setStatusBarAlpha(0);
		// 为状态栏留出顶部距离
		int top = tintManager.getConfig().getPixelInsetTop(false);
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) back.getLayoutParams();
		backParams.setMargins(0, top, 0, 0);
		RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams) share.getLayoutParams();
		shareParams.setMargins(0, top, 0, 0);
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header_bar.getLayoutParams();
		headerParams.setMargins(0, top, 0, 0);
	}

	/**
	 * Finds the page view by its tag, which ViewpagerAdapter sets to the raw pager position, and
	 * gives its picture the full MAX_WIDTH by MAX_HEIGHT size.
	 */
	void enLargeImage() {
		View view=vp.findViewWithTag(vp.getCurrentItem());
        ImageView imageView=(ImageView) view.findViewById(R.id.nearby_pic); 
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = MAX_HEIGHT;
        params.width = MAX_WIDTH;
        imageView.setLayoutParams(params);  
	}
	
	/**
	 * 获取上个页面传来的houseid和入住退房时间
	 */
	private void initData() {
		// A VIEW intent (a link opened from outside) carries only the houseid query parameter. In
		// that case inTime, outTime and pushTaskId stay null and are passed on as null to the
		// request and the booking screen.
		Intent intent = getIntent();
		String action = intent.getAction();
		/**从其他地方的uri进来的详情页获取房源id*/
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				houseid = uri.getQueryParameter("houseid");
			}
		} else {
			/**其他活动传入详情页的房源id*/
			houseid = intent.getStringExtra("houseid");
			inTime = intent.getStringExtra("intime");
			outTime = intent.getStringExtra("outtime");
			pushTaskId = getIntent().getStringExtra("tsid");
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
        //设置首图级别分辨率
        width = screenWidth > 640 ? 640 : screenWidth;
        
        //下面是附近房源的大小参数初始化
        MAX_WIDTH = (int) (200 * density);
        
        OFFSET_WIDTH = (int) (40 * density);
        
        MAX_HEIGHT = (int) (125 * density);
        
        OFFSET_HEIGHT = (int) (25 * density);
    }

	/**
	 * 判断是否获取到有可用标示，来区别是否是游客
	 * 
	 * @return
	 */
	private boolean isLogin() {
		// A non-null user info counts as logged in; its result field is used as the uid in
		// requests.
		return mApp.getUserInfo() != null;
	}

	/**
	 * 初始化view控件
	 */
	private void initView() {
		tv_xiajia=(TextView) findViewById(R.id.tv_xiajia);
		
		nearby_rl = (RelativeLayout) findViewById(R.id.nearby_rl);
		nearby_imgs = (RelativeLayout) findViewById(R.id.nearby_imgs);
		
		rl_housedescribe = (RelativeLayout) findViewById(R.id.rl_housedescribe);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
		rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		img_right1 = (ImageView) findViewById(R.id.img_right1);
		img_right1.setImageResource(R.drawable.img_share);
		progress = (LinearLayout) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);// 进度条
		tv_progress = (TextView) findViewById(R.id.tv_progress);// 重试按钮
		tv_weekprice = (TextView) findViewById(R.id.tv_weekprice);// 周单价
		tv_monthprice = (TextView) findViewById(R.id.tv_monthprice);// 月单价
		tv_promote = (TextView) findViewById(R.id.tv_promote);// 促销描述
		num_pic = (TextView) findViewById(R.id.num_pic);// 图片计数
		vp_title_img = (ViewPager) findViewById(R.id.vp_title_img);// 首图
		// Height is two thirds of the width using integer division; for example, 1080 / 3 * 2 =
		// 720 px.
		vp_title_img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 3 * 2));
		tv_sale_price = (TextView) findViewById(R.id.tv_sale_price);// 售价
		btn_scheduled = (Button) findViewById(R.id.btn_scheduled);// 立即预订
		btn_call = (ImageView) findViewById(R.id.btn_call);// 拨打
		iv_approve = (TextView) findViewById(R.id.iv_approve);// 认证
		iv_real_shot = (TextView) findViewById(R.id.iv_real_shot);// 实拍
		ll_address = (RelativeLayout) findViewById(R.id.ll_address);// 地址
		iv_address = (ImageView) findViewById(R.id.iv_address);// 地图
		tv_maptitle = (TextView) findViewById(R.id.tv_maptitle);// 地址描述
		iv_store = (ImageView) findViewById(R.id.iv_store);// 收藏

		pop = LayoutInflater.from(mContext).inflate(R.layout.pop, null);
		rl_tel_guide = (RelativeLayout) pop.findViewById(R.id.rl_tel_guide);
		rl_tel_guide.setVisibility(View.GONE);

		iv_shanding = (TextView) findViewById(R.id.iv_shanding);// 闪电房
		iv_ishavehouse = (TextView) findViewById(R.id.iv_ishavehouse); // 限购房
		btn_contact_lessor = (ImageView) findViewById(R.id.btn_contact_lessor);// 联系房东
		ll_imageview = (LinearLayout) findViewById(R.id.ll_imageview);// 认证、实拍、闪电房的外层布局
		housetitle = (TextView) findViewById(R.id.housetitle);// 标题

		scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(HouseDetailActivity.this);

		tv_header = (TextView) findViewById(R.id.tv_header);// 标题
		header_bar = (RelativeLayout) findViewById(R.id.header_bar);// 标题统领的布局
		back = (ImageView) findViewById(R.id.back);// 返回按钮
		share = (ImageView) findViewById(R.id.share);// 分享
		img_left = (ImageView) findViewById(R.id.img_left);// 隐藏头部时，陪衬背景的返回
		header_bar.setVisibility(View.GONE);

		nearby = (LinearLayout) findViewById(R.id.nearby);// 周边推荐
		tv_houseid = (TextView) findViewById(R.id.tv_houseid);// houseid
		// houseid is already known here, because initData ran first.
		tv_houseid.setText("No." + houseid);

		// 周边房源
		nearby_title = (TextView) findViewById(R.id.nearby_title);
		nearby_distance = (TextView) findViewById(R.id.nearby_distance);
		nearby_price = (TextView) findViewById(R.id.nearby_price);

		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		vp = (ViewPager) findViewById(R.id.vp);
		//设置附近房源开始的居中位置
		int vp_margin = (int) ((screenWidth - (200 * density)) / 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vp.getLayoutParams();  
        lp.setMargins(vp_margin, 0, vp_margin, 0);
        vp.setLayoutParams(lp);
        
      //把附近房源区域的触摸事件交给viewpager处理
       nearby_imgs.setOnTouchListener(new View.OnTouchListener() {
			
    	    // startX holds the touch-down position. delatX holds the horizontal travel measured at
    	    // touch-up; -1 means no touch-up has been measured yet.
    	    private float startX = 0;
    	    private float delatX = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				//记录起始位置
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					
					break;
				case MotionEvent.ACTION_UP:
					
					delatX = (event.getX() - startX);
					break;
				default:
					break;
				}
				
				// A release within 30 px of its start counts as a tap. A tap that began left or
				// right of the pager is consumed here and the state is reset. Every other event
				// goes to the pager, so swipes anywhere on the strip move it.
				boolean result;
				//短距离抬起且起点在viewpager之外时，消费掉事件并重置
				if(delatX != -1 && Math.abs(delatX) <= 30){
					if(startX < vp.getLeft() || startX > vp.getRight()){
						startX = -1;
						delatX = -1;
						result = true;
					}else{
						result = vp.dispatchTouchEvent(event);
					}
				}else{
					result = vp.dispatchTouchEvent(event);
				}
				
				return result;
			}
		});
	}

	private void registerListener() {
		tv_progress.setOnClickListener(this);// 重试按钮的点击事件
		back.setOnClickListener(this);// 返回按钮的点击事件
		share.setOnClickListener(this);// 分享的点击事件
		img_left.setOnClickListener(this);// img_left的点击事件
		img_right1.setOnClickListener(this);// 分享img的点击事件
		btn_call.setOnClickListener(this);// 拨打房东的点击事件
		btn_scheduled.setOnClickListener(this);// 立即预定的点击事件
		rl_housedescribe.setOnClickListener(this);// 房源描述的点击事件
		rl_rules.setOnClickListener(this);// 使用规则点击
		ll_address.setOnClickListener(this);// 地图
		rl_cancel.setOnClickListener(this);// 取消政策
		iv_store.setOnClickListener(this);// 收藏心
		
		
		btn_contact_lessor.setOnClickListener(this);// 联系房东

		vp_title_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// count is set in fillResult before the adapter is attached, so this modulo never
				// runs with a zero count.
				currentNumber = position % count;// count是图片的数量
				num_pic.setText(currentNumber + 1 + " / " + count);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 拨打电话的相关操作
	 * 
	 * @param phonenum
	 */
	private void call(String phonenum) {
		final String phone;
		String extension = "";// 添加电话分机号
		// An extension follows the character 转. For "12345转678", phone is "12345" and extension is
		// "678". The split is made only when the character is not at index 0.
		int index = phonenum.indexOf("转");
		if (index > 0) {
			extension = phonenum.substring(index).replace("转", "");
			phone = phonenum.substring(0, index);
		} else {
			phone = phonenum;
		}

		// When there is no extension, the prompt still shows its second line with an empty number.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext)
				.setMessage("确认拨打电话 " + phone + "？\n接通后请拨打分机号 " + extension);
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dlg, int which) {
				dlg.dismiss();
				// Sends a call log with the house, the caller (when logged in) and the full number
				// including the extension, then dials only the part before the extension.
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid", houseDetail.houseid);
				param.put("housetitle", houseDetail.title);
				if (mApp.getUserInfo() != null) {
					param.put("uid", mApp.getUserInfo().result);
					param.put("email", mApp.getUserInfo().mail);
					param.put("mobile", mApp.getUserInfo().tel);
				}
				param.put("callnum", phonenum);
				param.put("calltime", houseDetail.calltime);
				new TongJiTask().sendCallLog(param);
				IntentUtils.dialPhone(mContext, phone, false);
			}
		});
		// Showing a dialog for a finishing activity would fail, so the prompt is skipped then.
		if (!HouseDetailActivity.this.isFinishing()) {
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Apart from back, img_left and retry, clicks are ignored until houseDetail is loaded, and
		// also while another click is being handled.
		if (isClickable && (houseDetail != null || v.getId() == R.id.back || v.getId() == R.id.img_left
				|| v.getId() == R.id.tv_progress)) {
			isClickable = false;
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.img_left:// 布局头部的返回
			case R.id.back:// 返回
				finish();
				break;

			case R.id.img_right1:
			case R.id.share: // 分享图片的点击事件
				// 添加统计
				Analytics.trackEvent(AnalyticsConstant.HOUSE, "点击", "分享,1");
				
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.title = houseDetail.title;
				shareInfo.text = "我在游天下短租网发现一个不错的短租房：" + houseDetail.title
						+ "，¥" + houseDetail.lastprice + "元/晚，地址：" + houseDetail.area;
				shareInfo.imgurl = Common.getImgPathC(houseDetail.toppic, width, width / 3 * 2);
				shareInfo.url = houseDetail.wapurl;

				ShareDialog shareDialog = new ShareDialog(mContext, shareInfo);
				shareDialog.show();
				
				break;

			case R.id.ll_address: // 地图的点击
				// 添加统计
				Analytics.trackEvent(AnalyticsConstant.HOUSE, "点击", "地图，1");
				intent.setClass(mContext, MarkerActivity.class);
				try {
					// point is a comma-separated pair. A null or single-part value throws here,
					// which shows the no-data toast and skips opening the map.
					intent.putExtra("lat", houseDetail.point.split(",")[0]);
					intent.putExtra("lng", houseDetail.point.split(",")[1]);
				} catch (Exception e) {
					Common.createCustomToast(mContext, "暂无数据");
					break;
				}
				intent.putExtra("title", houseDetail.title);
				intent.putExtra("housecity", houseDetail.city);
				startActivityForAnima(intent);
				break;

			case R.id.rl_housedescribe: // 房间描述--开始
				// The three description rows fall through to one launch. Describe sets 0, which
				// stops the later -1 checks. Rules sets 3 and cancel sets 4. Each row logs its own
				// analytics event.
				currentTag = 0;
				// 添加统计
				Analytics.trackEvent(AnalyticsConstant.HOUSE, "点击", "房间描述，1");
			case R.id.rl_rules:
				if (currentTag == -1) {
					currentTag = 3;// 使用规则
					// 添加统计
					Analytics.trackEvent(AnalyticsConstant.HOUSE, "点击", "使用规则，1");
				}
			case R.id.rl_cancel:// 取消规则
				if (currentTag == -1) {
					currentTag = 4;// 取消政策
					// 添加统计
					Analytics.trackEvent("详情", "点击", "取消政策，1");
				}
				intent.setClass(mContext, HouseDescribeActivity.class);
				intent.putExtra("houseDetail", houseDetail);
				intent.putExtra("currentTag", currentTag);
				// Reset so the next click on any of these rows starts from the -1 sentinel.
				currentTag = -1;
				startActivityForAnima(intent);
				break;
			case R.id.iv_store: // 收藏心
				// Guests are sent to the login screen instead of toggling the favourite.
				if (isLogin()) {
					houseStoreTask = new HouseStoreTask();
					houseStoreTask.execute();
					break;
				}
				intent.setClass(mContext, LoginActivity.class);
				startActivityForAnima(intent);
				break;

			case R.id.btn_call: // 拨打房东
				if (!Common.isNullOrEmpty(houseDetail.callnum)) {
					call(houseDetail.callnum);
				}
				break;
			case R.id.btn_contact_lessor: // 联系房东

				if (isLogin()) {
					intent.setClass(mContext, com.calderel.zxchat.activity.ChatActivity.class);
					intent.putExtra("type", 1);
					// The chat user name is the owner id with a "y:" prefix, and the display name
					// is the first name followed by the last name.
					String username = "y:" + houseDetail.fdid;
					String nikename = houseDetail.fdfirstname + houseDetail.fdlastname;
					String mallName = houseDetail.fdicon;
					intent.putExtra("houseid", houseDetail.houseid);
					intent.putExtra("houseToppic", houseDetail.toppic);
					intent.putExtra("houseTitle", houseDetail.title);
					intent.putExtra("houseAddress", houseDetail.area);
					intent.putExtra("Id", houseDetail.fdid);
					intent.putExtra("lessor_name", (houseDetail.fdfirstname + houseDetail.fdlastname));
					intent.putExtra("lessor_icon", houseDetail.fdicon);

					ZxChat chat = Tools.getJumpChat(username, nikename, houseDetail.houseid, mallName);
					intent.putExtra("chat", chat);

					startActivityForAnima(intent);
					break;
				}
				intent.setClass(mContext, LoginActivity.class);
				startActivityForAnima(intent);
				break;
			case R.id.btn_scheduled: // 立即预定
				// The early return skips the isClickable reset at the end of the method, so clicks
				// stay blocked until onResume sets the flag again.
				if (mApp.getUserInfo() == null) {
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}
				String begintime="";
				String endtime="";
				// Only the part before the first space of the promotion times is passed on; empty
				// times are sent as empty strings.
				if(!Common.isNullOrEmpty(houseDetail.promotionbegintime)){
					begintime=houseDetail.promotionbegintime.split(" ")[0];
				}
				if(!Common.isNullOrEmpty(houseDetail.promotionendtime)){
					endtime=houseDetail.promotionendtime.split(" ")[0];
				}
				intent.setClass(mContext, HouseScheduledActivity.class);
				intent.putExtra("housedetail", houseDetail);
				intent.putExtra("houseid", houseDetail.houseid);
				intent.putExtra("houseTitle", houseDetail.title);
				intent.putExtra("houseAddress", houseDetail.area);
				intent.putExtra("houseToppic", houseDetail.toppic);
				intent.putExtra("houseGuide", houseDetail.guide);
				intent.putExtra("manNum", houseDetail.mannum);
				intent.putExtra("dateNum", houseDetail.minday);
				intent.putExtra("isshan", houseDetail.isshan);
				intent.putExtra("sbtime", houseDetail.sbtime);
				intent.putExtra("setime", houseDetail.setime);
				intent.putExtra("spaytime", houseDetail.spaytime);
				intent.putExtra("promotiontype", houseDetail.promotiontype);
				intent.putExtra("promotionbegintime", begintime);
				intent.putExtra("promotionendtime", endtime);
				intent.putExtra("intime", inTime);
				intent.putExtra("outtime", outTime);
				intent.putExtra("rooms", houseDetail.rooms);
				intent.putExtra("promotionprice", houseDetail.promotionprice);
				
				// The push task id is forwarded only when the page was opened with one.
				if (!Common.isNullOrEmpty(pushTaskId)) {
					intent.putExtra("tsid", pushTaskId);
				}
				
				//是否是促销码专享房源
				intent.putExtra("IsPromoCode",houseDetail.ispromocode);
				intent.putExtra("PromoCodeBeginTime",houseDetail.promocodebegintime);
				intent.putExtra("PromoCodeEndTime",houseDetail.promocodeendtime);
				startActivityForAnima(intent);
				break;
			case R.id.tv_progress:
				// An AsyncTask instance can run only once, so a retry cancels the current task and
				// executes a new one.
				boolean ishouse = houseDetailTask != null || !houseDetailTask.isCancelled();
				if (ishouse) {
					houseDetailTask.cancel(true);
				}
				houseDetailTask = new HouseDetailTask();
				houseDetailTask.execute();
				break;
			default:
				break;
			}
			isClickable = true;
		}
	}

	/**
	 * 填充房源详情
	 * 
	 * @param r
	 */
	private void fillResult(Query<HouseDetail, CzDate> r) {
		// Called only after the server returned result "1"; the bean replaces the field that gates
		// onClick.
		houseDetail = r.getBean();
		
		//当状态是已经下架房源的时候
		if("1".equals(houseDetail.isshelves )){
			tv_xiajia.setVisibility(View.VISIBLE);
		}
		
		//如果是自己的房源就不显示拨打
		if(TravelApplication.getSelf().getUserInfo() != null
				&& TravelApplication.getSelf().getUserInfo().result.equals(houseDetail.fdid)){
			// Owners viewing their own listing do not get the call row; the check compares the
			// logged-in uid with the owner id.
			rl_phone.setVisibility(View.GONE);
		}
			
		//设置标题
		housetitle.setText(houseDetail.title);
		//设置header的标题
		tv_header.setText(houseDetail.title);
		
		// A stored "true" shows the call hint bubble once and overwrites the value with "1", so
		// later visits match neither branch and keep the button without the bubble. A stored
		// "false" hides the call button.
		String flag = new ShareUtils(this).getStringForShare("num", "num");

		// 判断是否要显示打电话的气泡
		if (Common.isNullOrEmpty(houseDetail.callnum) || Common.isNullOrEmpty(houseDetail.calltime)) {
			btn_call.setVisibility(View.GONE);
		} else {
			btn_call.setVisibility(View.VISIBLE);
			if ("true".equals(flag)) {
				new ShareUtils(mContext).setStringForShare("num", "num", "1");
				rl_tel_guide.setVisibility(View.VISIBLE);
			} else if ("false".equals(flag)) {
				rl_tel_guide.setVisibility(View.GONE);
				btn_call.setVisibility(View.GONE);
			}
		}
		
		// A label is hidden when its flag is empty or "0".
		if (Common.isNullOrEmpty(houseDetail.isapprove) || "0".equals(houseDetail.isapprove)) {
			iv_approve.setVisibility(View.GONE);
		} 
		if (Common.isNullOrEmpty(houseDetail.isphoto) || "0".equals(houseDetail.isphoto)) {
			iv_real_shot.setVisibility(View.GONE);
		} 
		
		// 设置房源售价
		tv_sale_price.setText(houseDetail.lastprice);
		if (houseDetail.isshan.equals("1")) {
			// 闪电房
			iv_shanding.setVisibility(View.VISIBLE);
		} else {
			// 闪电房
			iv_shanding.setVisibility(View.GONE);
		}

		if ("1".equals(houseDetail.freezestate)) {
			// 限购房
			iv_ishavehouse.setVisibility(View.VISIBLE);
		} else {
			iv_ishavehouse.setVisibility(View.GONE);
		}
		// 认证房源、实拍、闪电房、限购房都不存在时，标签的布局才消失
		if (!"1".equals(houseDetail.isapprove) && !"1".equals(houseDetail.isphoto) && !houseDetail.isshan.equals("1")
				&& !"1".equals(houseDetail.freezestate)) {
			// The label row is hidden only when all four flags are off.
			ll_imageview.setVisibility(View.GONE);
		}

		// Week and month prices are turned into rounded per-night prices. For example, 710 / 7 =
		// 101.43, which becomes 101 after adding 0.5 and truncating. A month of 3000 gives 100. A
		// label appears only when its per-night value differs from the nightly price.
		dayprice = Double.parseDouble(houseDetail.tongjia);
		 
		weekprice = (int) (Double.parseDouble(houseDetail.weekprice) / 7 + 0.5);
		 
		monthprice = (int) (Double.parseDouble(houseDetail.monthprice) / 30 + 0.5);

		if (weekprice == dayprice && monthprice == dayprice) {
			tv_weekprice.setVisibility(View.GONE);
			tv_monthprice.setVisibility(View.GONE);
		} else if (weekprice != dayprice && monthprice == dayprice) {
			tv_weekprice.setVisibility(View.VISIBLE);
			tv_monthprice.setVisibility(View.GONE);
			tv_weekprice.setText("满7天￥" + weekprice);
		} else if (weekprice == dayprice && monthprice != dayprice) {
			tv_weekprice.setVisibility(View.GONE);
			tv_monthprice.setVisibility(View.VISIBLE);
			tv_monthprice.setText("满30天￥" + monthprice);
		} else {
			tv_weekprice.setVisibility(View.VISIBLE);
			tv_monthprice.setVisibility(View.VISIBLE);
			tv_weekprice.setText("满7天￥" + weekprice);
			tv_monthprice.setText("满30天￥" + monthprice);
		}

		// Type "4" shows the promotion view without setting any text. Type "7" shows the
		// whole-number part of the promotion price as cash back. Type "9" shows a fixed text, and
		// other types show promotiontext.
		if (houseDetail.promotiontype == null || "0".equals(houseDetail.promotiontype)) {
			tv_promote.setVisibility(View.GONE);
		} else {
			tv_promote.setVisibility(View.VISIBLE);
			// 大促描述赋值，类型4不设置文字
			if (!"4".equals(houseDetail.promotiontype)) {
				if ("7".equals(houseDetail.promotiontype)) {
					
					// Turning "." into "-" before splitting keeps only the part before the decimal
					// point; for example, "15.50" becomes "15".
					String PromotionPrice=houseDetail.promotionprice.replace(".", "-");
					String[] split = PromotionPrice.split("-");
					// 7返现
					tv_promote.setText("返现￥" + split[0] );
					
				} else if("9".equals(houseDetail.promotiontype)){
					// 9APP手机专享
					tv_promote.setText("手机专享");
				} else {
					tv_promote.setText(houseDetail.promotiontext);// 大促描述赋值
				}
			}
		}
		// 地址描述
		tv_maptitle.setText(houseDetail.area);
		
		// Replaces the id in the response with the id this page was opened with, and later screens
		// receive that id.
		houseDetail.houseid = houseid;

		// "0" shows the not-favourited heart; any other value shows the favourited one.
		if("0".equals(houseDetail.isfav)) {
			iv_store.setImageResource(R.drawable.hd_wsc);
		} else {
			iv_store.setImageResource(R.drawable.hd_ysc);
		}
		
		// 设置首图的适配器
		allpic = houseDetail.allpic.split(",");
		// String.split returns at least one element, so count is at least 1 here.
		count = allpic.length;
		vp_title_img.setAdapter(new PicPageAdapter());
		// Starts near page 100 at a multiple of count, so the first image shows first and there is
		// room to swipe backwards. With count 3, 100 - 1 = 99, and 99 % 3 = 0.
		int startpage = 100 - (100 % count);
		vp_title_img.setCurrentItem(startpage, false);
		num_pic.setText("1 / " + count);
		
		if (!Common.isNullOrEmpty(houseDetail.point)) {
			iv_address.setVisibility(View.VISIBLE);
			// The requested map is the screen width minus 20 px, by a quarter of the screen
			// height.
			String size = "&size=" + (getResources().getDisplayMetrics().widthPixels - 20) + "*"
					+ getResources().getDisplayMetrics().heightPixels / 4;
			try {
				// The host can be overridden with the travel.server system property. The location
				// and the marker both list the second part of point before the first. Any failure
				// while building the URL leaves the map image unloaded.
				String path = System.getProperty("travel.server", "http://restapi.amap.com") + "/v3/staticmap?location=" + 
				houseDetail.point.split(",")[1].trim()
				+ "," + houseDetail.point.split(",")[0].trim()
						+ "&zoom=12&&markers=mid,,:" + 
				houseDetail.point.split(",")[1].trim() + ","
						+ houseDetail.point.split(",")[0].trim() + "&key=" + 
				NetConstant.AMAP_INTERFACE_URL_KEY + size;
				LoaderImageExpandUtil.displayImage(path, iv_address, R.drawable.a_image_big);
			} catch (Exception e) {
			}
		} else {
			// Without coordinates, the address row stops responding to clicks and the map preview
			// is hidden.
			ll_address.setClickable(false);
			// house_detail_new has no arrow in the address row, so initView leaves the field null.
			if (iv_address_triangle != null) {
				iv_address_triangle.setVisibility(View.GONE);
			}
			iv_address.setVisibility(View.GONE);
		}
		
		UtilLog.i("url", houseDetail.tolietcount);
	}

	/**
	 * Sets the date to the 1st and rolls back one day. roll wraps inside the same month, so the
	 * result is that month's last day, such as 28 in a non-leap February.
	 */
	public static int getCurrentMonthLastDay() {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.DATE, 1);
		a.roll(Calendar.DATE, -1);
		return a.get(Calendar.DATE);
	}

	/**
	 * Endless title-image pager: each page inflates flipper_view and loads allpic[position %
	 * count] at width by two thirds of width.
	 */
	private class PicPageAdapter extends PagerAdapter {

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int realPosition = position % count;
			LinearLayout resultView = (LinearLayout) layoutInflater.inflate(R.layout.flipper_view, null);
			ImageView iv_title_img = (ImageView) resultView.findViewById(R.id.iv_title_img);
			LoaderImageExpandUtil.displayImage(
					Common.getImgPathC(allpic[realPosition], width, width / 3 * 2),
					iv_title_img, R.drawable.a_image_big);
			// Opens the full-screen gallery at currentNumber, the index tracked by onPageSelected,
			// together with the whole comma-separated picture list.
			iv_title_img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 添加统计
					Analytics.trackEvent(AnalyticsConstant.HOUSE, "点击", "图片,1");
					Intent intent = new Intent();
					intent.setClass(mContext, HouseDetailPicActivity.class);
					intent.putExtra("allpic", houseDetail.allpic);
					intent.putExtra("position", currentNumber);
					startActivityForAnima(intent);
				}
			});
			container.addView(resultView);
			return resultView;
		}
	}

	/**
	 * Image paths split from houseDetail.allpic in fillResult; the pager adapter reads it only
	 * after that split.
	 */
	private String[] allpic;

	/**
	 * 房源详情加载的异步方法
	 */
	private final class HouseDetailTask extends AsyncTask<Void, Void, Query<HouseDetail, CzDate>> {
		/**
		 * Keeps the failure from doInBackground so onPostExecute can show its reason when the
		 * result is null.
		 */
		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner and hides retry each time the task starts, including after a retry
			// click.
			pb_progress.setVisibility(View.VISIBLE);
			tv_progress.setVisibility(View.GONE);
		}

		@Override
		protected Query<HouseDetail, CzDate> doInBackground(Void... params) {
			// Any exception during the request leaves query null, which onPostExecute treats as a
			// network failure.
			Query<HouseDetail, CzDate> query = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid", houseid);
				param.put("intime", inTime);
				param.put("outtime", outTime);
				if (isLogin()) {
					param.put("uid", mApp.getUserInfo().result);
				}

				// messagename selects the server operation: "hd" here, "fv" for favourites and
				// "nearhouse" for nearby listings.
				param.put("messagename", "hd");
				query = HttpApi.getQueryBeanAndList(param, CzDate.class, "threedays", HouseDetail.class, "housedetail");
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return query;
		}

		@Override
		protected void onPostExecute(Query<HouseDetail, CzDate> result) {
			Common.cancelLoading();
			// 返回结果为null时，主要是标题变为“加载失败，重试”按钮
			if (result != null) {
				HouseDetail houseDetail = result.getBean();
				// 如果返回结果为正常判断（1）
				if ("1".equals(houseDetail.result)) {
					// fillResult must run first, because it assigns the houseDetail field that
					// onClick and the fragments rely on.
					fillResult(result);// 填充的是界面的数据，result是数据的填充源
					// The three embedded fragments are all driven through
					// HouseDetailScheduleFragment.fillInstance, with modes 1, 2 and 3 choosing
					// which section each one renders. The owner fragment is replaced by a new
					// instance on every successful load.
					FragmentManager fragmentManager = getFragmentManager();
					
			        HouseDetailScheduleFragment fragment_rule=(HouseDetailScheduleFragment)fragmentManager.findFragmentById(R.id.HouseDetailScheduleFragment); 
					fragment_rule.fillInstance(result,houseDetail,1);
					
					HouseDetailScheduleFragment fragment_describe = (HouseDetailScheduleFragment)fragmentManager.findFragmentById(R.id.HouseDetailBaseInfoFragment);
					fragment_describe.fillInstance(result,houseDetail,2);
					
					HouseDetailScheduleFragment fragment_equipment = (HouseDetailScheduleFragment)fragmentManager.findFragmentById(R.id.HouseDetailFacilityFragment);
					fragment_equipment.fillInstance(result,houseDetail,3);
					
					//房东信息fragment
					HouseDetailOwnerFragment fragment_owner = new HouseDetailOwnerFragment();
					fragmentManager.beginTransaction().replace(R.id.HouseDetailOwnerFragment, fragment_owner).commit();
					
					isClickable = true;
					progress.setVisibility(View.GONE);
				} else {
					// A "-1" result or an empty message shows a fixed text instead of the server
					// message. Either way, the page closes.
					if (!"-1".equals(houseDetail.result) && !Common.isNullOrEmpty(houseDetail.message)) {
						Common.createCustomToast(mContext, houseDetail.message);
					} else {
						Common.createCustomToast(mContext, "房源已下单");
					}
					// 获取数据失败时关闭页面
					finish();
				}
			} else {// 数据获取失败才会出现的页面，可能是网络问题
				// Only a null result gets here: the spinner is replaced by the retry text and a
				// reason toast is shown from mException.
				pb_progress.setVisibility(View.GONE);
				tv_progress.setVisibility(View.VISIBLE);
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
		}
	}

	/**
	 * 获取房源收藏操作异步请求方法
	 */
	private final class HouseStoreTask extends AsyncTask<Void, Void, Prompt> {

		/**
		 * Holds the request failure, if any, for the toast shown when the result is null.
		 */
		private Exception exception;

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt prompt = null;
			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("houseid", houseid);
				param.put("uid", TravelApplication.getSelf().getUserInfo().result);
				// The request adds the favourite (type "1") when isfav is "0" and removes it (type
				// "0") otherwise.
				if ("0".equals(houseDetail.isfav)) {
					param.put("type", "1");
				} else {
					param.put("type", "0");
				}
				param.put("messagename", "fv");
				prompt = HttpApi.getBeanByPullXml(param, Prompt.class);
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return prompt;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			// isfav is read again to pick the add or remove branch. It changes only after a
			// success, which also swaps the heart icon.
			if (result != null) {
				Prompt prompt = result;
				if ("0".equals(houseDetail.isfav)) {
					if ("1".equals(prompt.result)) {
						houseDetail.isfav = "1";
						// 收藏成功
						iv_store.setImageResource(R.drawable.hd_ysc);
						Common.createCustomToast(mContext, "房源收藏成功");
						// Returns the new isfav value to the caller with RESULT_OK.
						Intent intent = new Intent().putExtra("isfav", houseDetail.isfav);
						setResult(RESULT_OK, intent);
					} else {
						Common.createCustomToast(mContext, "房源收藏失败");
					}
				} else {
					if ("1".equals(prompt.result)) {
						houseDetail.isfav = "0";
						// 取消收藏成功
						iv_store.setImageResource(R.drawable.hd_wsc);
						Common.createCustomToast(mContext, "房源取消收藏成功");
						Intent intent = new Intent().putExtra("isfav", houseDetail.isfav);
						setResult(RESULT_OK, intent);
					} else {
						Common.createCustomToast(mContext, "房源取消收藏失败");
					}
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}

	// <-------------------附近房源的展示开始-------------------------->

	
	class ViewpagerAdapter extends PagerAdapter {

		

		/**
		 * Endless nearby pager: each real listing repeats every nearbyhousePics.size() pages.
		 */
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int rawPosition) {
			// Maps the raw pager index onto the list. NearbyHouse attaches this adapter only for
			// three or more listings, so the size is never zero.
			int position=rawPosition%nearbyhousePics.size();
			View view = layoutInflater.inflate(R.layout.housedetail_nearby, null);
			ImageView nearby_pic = (ImageView) view.findViewById(R.id.nearby_pic);
			// New pages start at the resting size (MAX minus OFFSET); onPageScrolled and
			// enLargeImage enlarge the centred one.
			ViewGroup.LayoutParams lp = nearby_pic.getLayoutParams();
	        lp.height = MAX_HEIGHT - OFFSET_HEIGHT;
	        lp.width = MAX_WIDTH -OFFSET_WIDTH;
	        nearby_pic.setLayoutParams(lp);  
			LoaderImageExpandUtil.displayImage(Common.getImgPathC(nearbyhousePics.get(position % nearbyhousePics.size()).housepic, 600, 375), nearby_pic, R.drawable.a_image_big);
			// Tapping a nearby picture opens another detail page for that listing, with the same
			// stay dates.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HouseDetailActivity.class);
					intent.putExtra("houseid", nearbyhousePics.get(position).houseid);
					intent.putExtra("intime", inTime);// 入住时间
					intent.putExtra("outtime", outTime);// 退房时间
					startActivity(intent);
				}
			});
			// Tagged with the raw position so that onPageScrolled and enLargeImage can find this
			// page with findViewWithTag.
			view.setTag(rawPosition);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
	}
	
	/**
	 * Loads nearby listings for the given house id. The section is shown only when the list has at
	 * least three entries.
	 */
	class NearbyHouse extends AsyncTask<String, Void, java.util.ArrayList<HouseDetailNearby>>{

		@Override
		protected java.util.ArrayList<HouseDetailNearby> doInBackground(String... params) {
			ArrayList<HouseDetailNearby> list = null;
			try{
				HashMap<String,String> param = new HashMap<String,String>();
				// params[0] is the houseid passed by onCreate. A request failure yields null,
				// which hides the section.
				param.put("houseid",params[0]);
				param.put("messagename", "nearhouse");
				list = HttpApi.getListByPullXml(param, "nearhouseinfo", HouseDetailNearby.class);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HouseDetailNearby> list) {
			// A null list or fewer than three listings hides the whole nearby section.
			if(list != null && list.size()>=3){
				nearbyhousePics = list;
				vp.setAdapter(new ViewpagerAdapter());
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(final int position) {
						// Shows the selected listing's title, distance in km and price, and
						// rebinds the info row so a tap opens that listing.
						nearby_title.setText(nearbyhousePics.get((position)%nearbyhousePics.size()).housetitle);
						nearby_distance.setText(nearbyhousePics.get((position)%nearbyhousePics.size()).housedistance+"km");
						nearby_price.setText("￥"+nearbyhousePics.get((position)%nearbyhousePics.size()).houseprice);
						// 点击附近房源信息时进入当前页的房源
						nearby_rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, HouseDetailActivity.class);
								intent.putExtra("houseid", nearbyhousePics.get((position)%nearbyhousePics.size()).houseid);
								intent.putExtra("intime", inTime);// 入住时间
								intent.putExtra("outtime", outTime);// 退房时间
								startActivity(intent);
							}
						});
						System.out.println("scrolled  position:" + position);

						// On devices from two specific manufacturers, matched by
						// Build.MANUFACTURER, the nearby container is redrawn one second after
						// each page change.
						if (Build.MANUFACTURER.equals("OPPO")||"Sony".equals(Build.MANUFACTURER)) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									nearby.invalidate();
								}
							}, 1000);
						}
					}
					@Override
					public void onPageScrolled(int position, float degree, int positionOffsetPixels) {
				        // degree runs from 0 to 1 as the current page slides out. That page
				        // shrinks from MAX toward MAX minus OFFSET while the next one grows. At
				        // degree 0.5 and density 1, both are 180 dp wide.
				        View view=vp.findViewWithTag(position);
						if(view!=null){
					        ImageView imageView=(ImageView) view.findViewById(R.id.nearby_pic); 
					        ViewGroup.LayoutParams params = imageView.getLayoutParams();
					        params.height = MAX_HEIGHT - (int)(OFFSET_HEIGHT*degree);
					        params.width = MAX_WIDTH - (int)(OFFSET_WIDTH*degree);
					        imageView.setLayoutParams(params);  
					     }
				        view=vp.findViewWithTag(position+1);
				        if(view!=null){
					        ImageView imageView=(ImageView) view.findViewById(R.id.nearby_pic); 
					        ViewGroup.LayoutParams params = imageView.getLayoutParams();
					        params.height = MAX_HEIGHT - (int)(OFFSET_HEIGHT*(1-degree));
					        params.width = MAX_WIDTH - (int)(OFFSET_WIDTH*(1-degree));
					        imageView.setLayoutParams(params);
				        }  
						System.out.println("scrolled  position:" + position);
					
					}
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
				// Starts near page 1000 at a multiple of the list size, so the first listing is
				// centred. With 3 listings, 1000 - 1 = 999.
				vp.setCurrentItem(1000-1000%nearbyhousePics.size(), false);
				
				// After a one-second delay, enLargeImage gives the centred page its full size.
				new Handler().postDelayed(runnable, 1000);
			}else{
				nearby.setVisibility(View.GONE);
			}
		}
		
		
	}
	
}
