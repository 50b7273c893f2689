/*
 * Drives the screen where a signed-in user fills in and submits a booking order for one house. The
 * house detail, dates, suite count and promotion fields arrive as Intent extras, and a local
 * country database supplies the area code, nationality and ethnicity choices. Each change of
 * dates, guests or suites asks the server to price the stay through HouseScheduledTask, which
 * fills houseScheduled and decides which deposit, total, return-cash, promo-code and policy views
 * show. Submitting runs HouseGenerateTask with the chosen check-in contact and the applied
 * promotions. The pricing and submit tasks share isSubClickable, so only one of them talks to the
 * server at a time.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.calendar.extend.ExtendedCalendarActivity;
import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.db.DBCountry;
import com.solvivo.travel.entity.CheckPromoCode;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseScheduled;
import com.solvivo.travel.entity.LinkmanInfo;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.entity.OrderDetail;
import com.solvivo.travel.entity.Punishment;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.ResultMessage;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.umeng.analytics.MobclickAgent;
import com.calderel.zxchat.comment.manage.ChatManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 房屋预定
 */
public class HouseScheduledActivity extends BaseActivity {
	/**
	 * mbutton is whichever verification-code button the running countdown updates; startCutdown
	 * replaces it on each call.
	 */
	Button btn_sub, btn_yanzhengma_unlogin,btn_yanzhengma_login, mbutton;
	/**
	 * Form sections whose visibility follows the member's login and identity checks, the deposit
	 * and cancellation policy, and the self or other check-in choice.
	 */
	LinearLayout unlogin,login,yirenzheng,weirenzheng,yajin,quxiao,feibenren,yidenglu,rl_yanzhengma_login,rl_cellphone,rl_yanzhengma, rl_mannum,
			rl_account, rl_checking_people,rl_num_house,rl_inttime,rl_areacode,rl_guests_tel;
	RadioButton rb1, rb2;
	RadioGroup fanxian;
	View divider1, divider2;
	TextView zonge, tv_address, tv_num_areacode, login_areacode, fei_areacode, tv_account, tv_cellphone_login, tv_mail,
			tv_name, tv_phonenumber, tv_intime, tv_outtime, tv_dayCount, dingjin, tv_mannum_add, fei_guoji, fei_minzu,
			zhengjianleixing, fei_zhengjianleixing, guoji, minzu, tv_yajin, mianTips, fanTips, tv1, tv2, tv3, tv_quxiao,quxiao_title,tv_num_house,iv_note3
			,telcode1,tv_areacode;
	EditText xingming, zhengjianhao, fei_zhengjianhao, et_cellphone, et_yanzhengma, et_yanzhengma_login,et_guests_login,
			et_cellphone_login,et_yanzhengmail,et_guests_tel;
	TextView tv_shanding;
	/**
	 * The three document-type names that paperCheck maps to codes; the country and ethnicity
	 * arrays are filled from the database in initDatas.
	 */
	String[] manItems, countryItems, zhengjian_type = { "身份证", "护照", "军人证" }, houseItems, minzu_type;
	String code;
	/**
	 * Parallel to countryItems by index: the code at position i belongs to the display entry at
	 * position i, which is how dialogRadio finds the code for a chosen area.
	 */
	List<String> countryCodeItems;
	String[] countryName;
	HouseDetail housedetail;
	ImageView contact, iv_house_img;
	/**
	 * Booking inputs copied from the Intent; pType, pBTime, pETime and pPrice describe the house
	 * promotion used by HouseScheduledTask, and manNum is the largest guest count the picker
	 * offers.
	 */
	String address, title, toppic, guide, pType, pBTime, pETime, pPrice,
			manNum, rooms, inTime, outTime, dateNum, pushTaskId, houseid;
	String isforeign = "1";
	boolean yanzhengissucsess = true;
	/**
	 * The check-in contact sent with the order. onResume may seed it from the member, and a loaded
	 * contact list or a tap in the contact dialog replaces it.
	 */
	LinkmanInfo linkmanInfo = new LinkmanInfo();
	/**
	 * Stay dates. ensureUI sets them from extras or defaults, the calendar result replaces them,
	 * and every pricing, policy and order request formats them with df.
	 */
	Date intime, outtime;
	/**
	 * Created anew by each startCutdown; the code task and CountThread post countdown values to
	 * it.
	 */
	private Handler handler;
	Context mContext;
	/**
	 * The signed-in user, re-read from the application in onCreate, isLogin and onResume so checks
	 * see the latest verification flags.
	 */
	Member member;
	DBCountry dBCountry;
	InputMethodManager imm;
	/** 优惠相关 */
	EditText et_promo_code_input;
	ImageView iv_promo_code_clear, rb_checking_people1, rb_checking_people2;
	TextView tv_promo_code_submit;
	RelativeLayout rl_promo_group, rl_promo_group1, rl_house_generate_group1;
	TextView tv_promo_code, tv_promo_cancel, tv_promo_date, tv_price_subtotal_promo, tv_price_total_promo,tv_price_check;
	/**
	 * promoCode holds the last code the user submitted; it goes out with the order only while the
	 * applied-promo panel is visible.
	 */
	String promoCode, isPromoCode, promoCodeBeginTime, promoCodeEndTime, promoStart, promoEnd;
	private TextView tv_check_man;
	/**
	 * One list instance for the whole screen: LinkmanListTask clears and refills it, and the
	 * contact dialog's adapter reads it directly.
	 */
	private List<LinkmanInfo> LinkmanInfoList;
	

	/**
	 * The order matters: initDatas reads rooms and housedetail that ensureUI needs, and ensureUI
	 * finds the views and tv_title that registerListener then wires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_scheduled, LAYOUT_TYPE_HEADER);
		setHeaderBar("订单填写");
		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		member = TravelApplication.getSelf().getUserInfo();
		initDatas();
		ensureUI();
		registerListener();
	}

	/**
	 * Refreshes member as a side effect, so every caller afterwards reads the current user rather
	 * than the one seen at creation.
	 */
	private boolean isLogin() {
		member = TravelApplication.getSelf().getUserInfo();
		if (member != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires the housedetail, isshan and rooms extras; a missing house detail or isshan, or a
	 * non-numeric rooms, fails before any view is bound.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		housedetail = (HouseDetail) intent.getSerializableExtra("housedetail");
		pushTaskId = intent.getStringExtra("tsid");
		houseid = housedetail.houseid;
		title = intent.getStringExtra("houseTitle");
		address = intent.getStringExtra("houseAddress");
		toppic = intent.getStringExtra("houseToppic");
		guide = intent.getStringExtra("houseGuide");
		// Flash booking is on only when the isshan extra is exactly "1".
		shanding = intent.getStringExtra("isshan").equals("1") ? true : false;
		shandingbegintime = intent.getStringExtra("sbtime");
		shandingendtime = intent.getStringExtra("setime");
		pType = intent.getStringExtra("promotiontype");
		pBTime = intent.getStringExtra("promotionbegintime");
		pETime = intent.getStringExtra("promotionendtime");
		pPrice = intent.getStringExtra("promotionprice");
		manNum = intent.getStringExtra("manNum");
		rooms = intent.getStringExtra("rooms");
		// The manNum extra read just above is overwritten: capacity is suites times guests per
		// suite, so rooms "2" with livemannum "3" gives "6", and the guest picker then offers 1 to
		// 6.
		manNum = "" + Integer.parseInt(rooms) * Integer.parseInt(housedetail.livemannum);

		// 优惠需求
		isPromoCode = intent.getStringExtra("IsPromoCode");
		promoCodeBeginTime = intent.getStringExtra("PromoCodeBeginTime");
		promoCodeEndTime = intent.getStringExtra("PromoCodeEndTime");

		// Each lookup reads the database again; countryItems entries are a name, a space, then the
		// dialing code, as the areaName default shows, and dialogRadio displays only the part
		// after the space.
		dBCountry = new DBCountry(mContext);
		countryCodeItems = dBCountry.getCodesFromDBCountry();
		countryItems = new String[dBCountry.getFromDBCountry().size()];
		dBCountry.getFromDBCountry().toArray(countryItems);
		countryName = new String[dBCountry.getCountryName().size()];
		dBCountry.getCountryName().toArray(countryName);
		// toArray fills the sized array when it is large enough and returns a new one otherwise,
		// so the result is assigned back either way.
		minzu_type = new String[(int) dBCountry.getNationCount()];
		minzu_type = dBCountry.getNation().toArray(minzu_type);

		LinkmanInfoList = new ArrayList<LinkmanInfo>();
	}

	/**
	 * Binds every view, sets the first visibility from suites, member and deposit, starts the
	 * generic policy request, fixes the dates and then asks for the first price.
	 */
	private void ensureUI() {
		telcode1 = (TextView) findViewById(R.id.telcode1);
		iv_note3 = (TextView) findViewById(R.id.iv_note3);
		weirenzheng = (LinearLayout) findViewById(R.id.weirenzheng);
		yirenzheng = (LinearLayout) findViewById(R.id.yirenzheng);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		login = (LinearLayout) findViewById(R.id.Login);
		unlogin = (LinearLayout) findViewById(R.id.unlogin);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_dayCount = (TextView) findViewById(R.id.tv_dayCount);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_cellphone_login = (TextView) findViewById(R.id.tv_cellphone_login);
		dingjin = (TextView) findViewById(R.id.dingjin);
		zonge = (TextView) findViewById(R.id.zonge);
		zhangdan = (RelativeLayout) findViewById(R.id.zhangdan);
		tv_shanding = (TextView) findViewById(R.id.tv_shanding);
		divider1 = (View) findViewById(R.id.divider1);
		divider2 = (View) findViewById(R.id.divider2);
		tv_num_areacode = (TextView) findViewById(R.id.tv_num_areacode);
		rl_inttime = (LinearLayout) findViewById(R.id.rl_inttime);
		tv_intime = (TextView) findViewById(R.id.tv_intime);
		login_areacode = (TextView) findViewById(R.id.login_areacode);
		fei_areacode = (TextView) findViewById(R.id.fei_areacode);
		rl_checking_people = (LinearLayout) findViewById(R.id.rl_checking_people);
		yidenglu = (LinearLayout) findViewById(R.id.yidenglu);
		feibenren = (LinearLayout) findViewById(R.id.feibenren);
		rl_yanzhengma_login = (LinearLayout) findViewById(R.id.rl_yanzhengma_login);
		rl_cellphone = (LinearLayout) findViewById(R.id.rl_cellphone);
		rl_yanzhengma = (LinearLayout) findViewById(R.id.rl_yanzhengma);
		rl_account = (LinearLayout) findViewById(R.id.rl_account);
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);
		rl_mannum = (LinearLayout) findViewById(R.id.rl_mannum);
		tv_mannum_add = (TextView) findViewById(R.id.tv_mannum_add);
		rl_num_house = (LinearLayout) findViewById(R.id.rl_num_house);
		tv_num_house = (TextView) findViewById(R.id.tv_num_house);

		xingming = (EditText) findViewById(R.id.xingming);
		guoji = (TextView) findViewById(R.id.guoji);
		minzu = (TextView) findViewById(R.id.minzu);
		zhengjianleixing = (TextView) findViewById(R.id.zhengjianleixing);
		fei_guoji = (TextView) findViewById(R.id.fei_guoji);
		fei_minzu = (TextView) findViewById(R.id.fei_minzu);
		fei_zhengjianleixing = (TextView) findViewById(R.id.fei_zhengjianleixing);
		zhengjianhao = (EditText) findViewById(R.id.zhengjianhao);
		fei_zhengjianhao = (EditText) findViewById(R.id.fei_zhengjianhao);
		et_cellphone = (EditText) findViewById(R.id.et_cellphone);
		et_guests_tel = (EditText) findViewById(R.id.et_guests_tel);
		et_guests_login = (EditText) findViewById(R.id.et_guests_login);
		et_cellphone_login = (EditText) findViewById(R.id.et_cellphone_login);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_yanzhengma_login = (EditText) findViewById(R.id.et_yanzhengma_login);

		btn_sub = (Button) findViewById(R.id.btn_sub);

		btn_yanzhengma_login = (Button) findViewById(R.id.btn_yanzhengma_login);
		btn_yanzhengma_unlogin = (Button) findViewById(R.id.btn_yanzhengma_unlogin);

		rb_checking_people1 = (ImageView) findViewById(R.id.rb_checking_people1);
		rb_checking_people2 = (ImageView) findViewById(R.id.rb_checking_people2);
		contact = (ImageView) findViewById(R.id.contact);
		
		et_promo_code_input = (EditText) findViewById(R.id.et_promo_code_input);
		iv_promo_code_clear = (ImageView) findViewById(R.id.iv_promo_code_clear);
		tv_promo_code_submit = (TextView) findViewById(R.id.tv_promo_code_submit);
		rl_promo_group = (RelativeLayout) findViewById(R.id.rl_promo_group);
		rl_promo_group1 = (RelativeLayout) findViewById(R.id.rl_promo_group1);
		tv_promo_code = (TextView) findViewById(R.id.tv_promo_code);
		tv_promo_cancel = (TextView) findViewById(R.id.tv_promo_cancel);
		tv_promo_date = (TextView) findViewById(R.id.tv_promo_date);
		tv_price_subtotal_promo = (TextView) findViewById(R.id.tv_price_subtotal_promo);
		tv_price_total_promo = (TextView) findViewById(R.id.tv_price_total_promo);
		tv_price_check = (TextView)findViewById(R.id.tv_price_check);
		rl_house_generate_group1 = (RelativeLayout) findViewById(R.id.rl_house_generate_group1);
		
		yajin = (LinearLayout) findViewById(R.id.yajin);
		quxiao = (LinearLayout) findViewById(R.id.quxiao);
		mianTips = (TextView) findViewById(R.id.mianTips);
		fanTips = (TextView) findViewById(R.id.fanTips);
		fanxian = (RadioGroup) findViewById(R.id.fanxian);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv_yajin = (TextView) findViewById(R.id.tv_yajin);
		tv_quxiao = (TextView) findViewById(R.id.tv_quxiao);
		quxiao_title = (TextView) findViewById(R.id.quxiao_title);
		
		// With one suite there is nothing to choose, so the suite-count row is hidden.
		if (rooms.equals("1")) {
			rl_num_house.setVisibility(View.GONE);
		} else {
			rl_num_house.setVisibility(View.VISIBLE);
		}
		// ---->签到信息登入模式
		if (member != null) {
			// A member whose papercheck is "1" sees the account row instead of the yidenglu
			// section.
			if (!Common.isNullOrEmpty(member.papercheck) && member.papercheck.equals("1")) {
				yidenglu.setVisibility(View.GONE);
				rl_account.setVisibility(View.VISIBLE);
			}
		}
		// The deposit row shows only for a real margin; "-", "0" or an empty value hide it
		// together with its divider.
		if ("-".equals(housedetail.margin) || "0".equals(housedetail.margin)
				|| Common.isNullOrEmpty(housedetail.margin)) {
			yajin.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		} else {
			yajin.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			tv_yajin.setText("入住押金(￥" + housedetail.margin + ")");
		}
		// 退订政策
		new PolicyTask().execute();

		tv_check_man = (TextView) findViewById(R.id.tv_check_man);

		// item显示的时日
		String in = getIntent().getStringExtra("intime");
		String out = getIntent().getStringExtra("outtime");

		// Missing extras default to today and tomorrow, one night, and the catch below applies the
		// same fallback when either date fails to parse.
		if (TextUtils.isEmpty(in) || TextUtils.isEmpty(out)) {
			intime = new Date();
			outtime = new Date(new Date().getTime() + 24 * 3600 * 1000);
			dateNum = "1";
		} else {
			try {
				intime = df.parse(in);
				outtime = df.parse(out);
				DecimalFormat decimalFormat = new DecimalFormat("#");
				// The millisecond difference rounded to whole days gives the nights. Both dates
				// are parsed at midnight, so 2 to 5 of a month gives 3.
				dateNum = decimalFormat.format(Math.round((outtime.getTime() - intime.getTime()) / (double) (24 * 3600 * 1000)));// 算出相隔天数
			} catch (Exception e) {
				intime = new Date();
				outtime = new Date(new Date().getTime() + 24 * 3600 * 1000);
				dateNum = "1";
			}
		}
		// sdf gives the month number and sdf0 the day number, so the label starts with digits;
		// dialogRadio and SelectListAdapter test for that leading digit before repricing.
		tv_intime.setText(sdf.format(intime) + "月" + sdf0.format(intime) + "日");
		tv_outtime.setText(sdf.format(outtime) + "月" + sdf0.format(outtime) + "日");
		tv_dayCount.setVisibility(View.VISIBLE);
		tv_dayCount.setText("共" + dateNum + "天");
		// Pricing needs intime, outtime and the guest and suite labels, so it runs only after all
		// of them are set.
		ComputePrice();

	}
	
	

	/**
	 * An AsyncTask can execute only once, so every reprice builds a new task; the task itself
	 * skips the request while another server call holds isSubClickable.
	 */
	void ComputePrice() {
		HouseScheduledTask task = new HouseScheduledTask();
		task.execute();
	}

	private void registerListener() {
		weirenzheng.setOnClickListener(onClicker);
		yirenzheng.setOnClickListener(onClicker);
		tv_title.setText(title);
		rl_inttime.setOnClickListener(onClicker);
		rl_mannum.setOnClickListener(onClicker);
		rl_num_house.setOnClickListener(onClicker);
		tv_num_areacode.setOnClickListener(onClicker);
		login_areacode.setOnClickListener(onClicker);
		fei_areacode.setOnClickListener(onClicker);
		zhengjianleixing.setOnClickListener(onClicker);
		fei_zhengjianleixing.setOnClickListener(onClicker);
		guoji.setOnClickListener(onClicker);
		fei_guoji.setOnClickListener(onClicker);
		minzu.setOnClickListener(onClicker);
		fei_minzu.setOnClickListener(onClicker);
		btn_yanzhengma_unlogin.setOnClickListener(onClicker);
		btn_yanzhengma_login.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		zhangdan.setOnClickListener(onClicker);
		contact.setOnClickListener(onClicker);

		// The two images act as a radio pair, with a content description of "0" marking the
		// unselected one, so a tap on the selected image does nothing. Choosing the other person
		// sets ISSELFCHECKIN to "1" and shows the feibenren section.
		rb_checking_people2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getContentDescription().equals("0")) {
					ISSELFCHECKIN = "1";
					rb_checking_people1.setBackgroundResource(R.drawable.benren_gray);
					rb_checking_people2.setBackgroundResource(R.drawable.feibenren_blue);
					rb_checking_people1.setContentDescription("0");
					rb_checking_people2.setContentDescription("1");
					feibenren.setVisibility(View.VISIBLE);
				}
			}
		});
		// Mirror of the handler above: selecting self check-in sets ISSELFCHECKIN back to "0" and
		// hides the other-person section.
		rb_checking_people1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getContentDescription().equals("0")) {
					ISSELFCHECKIN = "0";
					rb_checking_people1.setBackgroundResource(R.drawable.benren_blue);
					rb_checking_people2.setBackgroundResource(R.drawable.feibenren_gray);
					rb_checking_people1.setContentDescription("1");
					rb_checking_people2.setContentDescription("0");
					feibenren.setVisibility(View.GONE);
				}
			}
		});
		// rb1 and rb2 share the fanxian group, so checking rb2 unchecks rb1 and this listener
		// restores the regular deposit and total through changePrice(1).
		rb1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					changePrice(0);
				else {
					changePrice(1);
				}
			}
		});
		iv_promo_code_clear.setOnClickListener(onClicker);
		et_promo_code_input.setOnClickListener(onClicker);
		tv_promo_code_submit.setOnClickListener(onClicker);
		tv_promo_cancel.setOnClickListener(onClicker);
		// Gaining focus slides in the submit link; losing focus hides it again through checkInput
		// when the field is empty, and closes the keyboard.
		et_promo_code_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (tv_promo_code_submit.getVisibility() == View.GONE) {
						tv_promo_code_submit.setVisibility(View.VISIBLE);
						Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
						tv_promo_code_submit.startAnimation(ani);
					}
				} else {
					checkInput();
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		
		tv_check_man.setOnClickListener(onClicker);
		
	}

	/**
	 * isClickable is cleared while one click is handled and restored before every early return and
	 * at the end, so a click arriving during that handling is ignored.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isClickable)
			{
				isClickable=false;
				Intent intent;
				switch (v.getId()) {
				case R.id.contact:
					intent = new Intent(HouseScheduledActivity.this, CantactChoiceActivity.class);
					startActivityForResult(intent, 1002);
					break;
				// Submission needs three things in order: a successful price (enter_button, with
				// enter_reason explaining otherwise), an identity check of "1" and a phone check
				// of "1". onResume has already closed the screen when no member exists.
				case R.id.btn_sub:
					if (!enter_button) {
						Toast.makeText(HouseScheduledActivity.this, enter_reason, Toast.LENGTH_SHORT).show();
						isClickable=true;
						return;
					}
					if (Common.isNullOrEmpty(member.papercheck) || !member.papercheck.equals("1")) {
						Toast.makeText(HouseScheduledActivity.this, "请实名认证后下订单", Toast.LENGTH_SHORT).show();
						isClickable=true;
						return;
					}
					if (TextUtils.isEmpty(member.telephonecheck)||!"1".equals(member.telephonecheck)) {
						Toast.makeText(HouseScheduledActivity.this, "没验证手机号", Toast.LENGTH_SHORT).show();
						isClickable=true;
						return;
					}
					HouseGenerateTask generateTask = new HouseGenerateTask();
					generateTask.execute();
					break;
				case R.id.rl_mannum:
					// Offers 1 to manNum guests, so manNum "6" produces the entries "1" to "6";
					// the current label marks the selected row.
					manItems = new String[Integer.parseInt(manNum)];
					List<String> manList = new ArrayList<String>();
					for (int i = 1; i <= Integer.parseInt(manNum); i++) {
						manList.add(String.valueOf(i));
					}
					ShowPopWindow("选择人数", manList, tv_mannum_add.getText().toString(), tv_mannum_add, v);
					break;
				// Drops the applied code: restores the input row, hides the discounted figures,
				// puts back the server's deposit and total from houseScheduled and reapplies the
				// return-cash display, which can change the deposit again.
				case R.id.tv_promo_cancel:
					rl_promo_group1.setVisibility(View.GONE);
					rl_promo_group.setVisibility(View.VISIBLE);
					checkInput();
					et_promo_code_input.setText("");
					tv_price_subtotal_promo.setVisibility(View.GONE);
					tv_price_total_promo.setVisibility(View.GONE);
					tv_promo_date.setVisibility(View.GONE);
					dingjin.setText("￥"+houseScheduled.cashpledge);
					zonge.setText("总价：￥"+houseScheduled.orderfee);
					showFanxian();
					break;
				case R.id.et_promo_code_input:
					if (tv_promo_code_submit.getVisibility() == View.GONE) {
						tv_promo_code_submit.setVisibility(View.VISIBLE);
						Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
						tv_promo_code_submit.startAnimation(ani);
					}
					break;
				case R.id.iv_promo_code_clear:
					et_promo_code_input.setText("");
					break;
				// The promo check is the task defined in HouseGenerateActivity, subclassed here so
				// that a valid code writes its subtotal, total and deposit into this screen. It
				// sends the current dates, house, member phone and guest count.
				case R.id.tv_promo_code_submit:
					promoCode = et_promo_code_input.getText().toString();
					if (Common.isNullOrEmpty(promoCode)) {
						Common.createCustomToast(getApplicationContext(), "请输入优惠码！");
						isClickable=true;
						return;
					}
					new HouseGenerateActivity.CheckPromoCodeTask(HouseScheduledActivity.this, promoCode, df.format(intime),
							df.format(outtime), houseid, member.tel, tv_mannum_add.getText().toString()) {
						@Override
						void showPrices(CheckPromoCode result) {
							tv_price_subtotal_promo.setVisibility(View.VISIBLE);
							tv_price_subtotal_promo.setText("￥" + result.cost);
							tv_price_total_promo.setVisibility(View.VISIBLE);
							tv_price_total_promo.setText("￥" + result.orderfee);
							dingjin.setText("￥" + result.cashpledge);
							zonge.setText("总价：￥" + result.orderfee);
						}
					}.execute();
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					break;
				// The calendar receives the current dates as its preselection, and its answer
				// arrives in onActivityResult under request code 1001.
				case R.id.rl_inttime:
					intent = new Intent(HouseScheduledActivity.this, ExtendedCalendarActivity.class);
					intent.putExtra("houseid", houseid);
					intent.putExtra("checkin", intime);
					intent.putExtra("checkout", outtime);
					startActivityForResult(intent, 1001);
					break;
				// Offers 1 to rooms suites, the same way the guest picker offers guests.
				case R.id.rl_num_house:
					houseItems = new String[Integer.parseInt(rooms)];
					List<String> manList1 = new ArrayList<String>();
					for (int i = 1; i <= Integer.parseInt(rooms); i++) {
						manList1.add(String.valueOf(i));
					}
					ShowPopWindow("选择套数", manList1, tv_num_house.getText().toString(), tv_num_house, v);
					break;
				// Passes the displayed name and phone so the dialog can mark the contact that is
				// currently chosen.
				case R.id.tv_check_man:
					if(LinkmanInfoList!=null)
						showLinkman(LinkmanInfoList,tv_name.getText().toString(),tv_phonenumber.getText().toString());
					break;
				case R.id.weirenzheng:
					startActivity(new Intent(HouseScheduledActivity.this, VerifyCodeIdActivity.class));
					break;
				case R.id.guoji:
					dialogRadio(countryName, guoji, "国籍");
					break;
				case R.id.minzu:
					dialogRadio(minzu_type, minzu, "民族");
					break;
				case R.id.zhengjianleixing:
					dialogRadio(zhengjian_type, zhengjianleixing, "证件类型");
					break;
	
				case R.id.tv_num_areacode:
					dialogRadio(countryItems, tv_num_areacode, "手机区号");
					break;
				// The number must be non-empty and valid for the selected area code before a code
				// is requested. The countdown starts at once, and the server reply can end it
				// early with a -2 message.
				case R.id.btn_yanzhengma_unlogin:
					// 验证未登录的手机号
					if (Common.isNullOrEmpty(et_cellphone.getText().toString())) {
						Common.createCustomToast(mContext, "请填写您的手机号");
						Common.setFocus(et_cellphone);
						isClickable=true;
						return;
					}
					if (!Common.isPhoneNumberValid(tv_num_areacode.getText().toString(), et_cellphone.getText()
							.toString())) {
						Common.createCustomToast(mContext, "请您填写正确的手机号");
						Common.setFocus(et_cellphone);
						isClickable=true;
						return;
					}
					new GetCheckCodeTask().execute();
					startCutdown(btn_yanzhengma_unlogin);
					break;
				case R.id.login_areacode:
					dialogRadio(countryItems, login_areacode, "手机区号");
					break;
				case R.id.btn_yanzhengma_login:
					// 验证点击验证码按钮的手机号
					if (Common.isNullOrEmpty(et_cellphone_login.getText().toString())) {
						Common.createCustomToast(mContext, "请填写您的手机号");
						Common.setFocus(et_cellphone_login);
						isClickable=true;
						return;
					}
					if (!Common.isPhoneNumberValid(login_areacode.getText().toString(), et_cellphone_login.getText()
							.toString())) {
						Common.createCustomToast(mContext, "请您填写正确的手机号");
						Common.setFocus(et_cellphone_login);
						isClickable=true;
						return;
					}
					new GetCheckCodeTask().execute();
					startCutdown(btn_yanzhengma_login);
					break;
				case R.id.fei_areacode:
					dialogRadio(countryItems, fei_areacode, "手机区号");
					break;
				case R.id.fei_guoji:
					dialogRadio(countryName, fei_guoji, "国籍");
					break;
				case R.id.fei_minzu:
					dialogRadio(minzu_type, fei_minzu, "民族");
	
					break;
				case R.id.fei_zhengjianleixing:
					dialogRadio(zhengjian_type, fei_zhengjianleixing, "证件类型");
	
					break;
				// Opens the bill with the current request values. ReturnCashID follows the same
				// rule as the order: the promotion type id when rb2 is checked, "-1" when the
				// return-cash group shows but rb2 is unchecked, and no extra when the group is
				// hidden.
				case R.id.zhangdan:
					intent = new Intent(HouseScheduledActivity.this, BillListActivity.class)
							.putExtra("begintime", df.format(intime)).putExtra("endtime", df.format(outtime))
							.putExtra("houseid", houseid).putExtra("dateNum", dateNum).putExtra("livenum", manNum)
							.putExtra("rooms", rooms).putExtra("housescheduled", houseScheduled)
							.putExtra("housedetail", housedetail);
					if(fanxian.getCheckedRadioButtonId()==R.id.rb2){
						intent.putExtra("ReturnCashID", houseScheduled.promotiontypeid);
					}else if(fanxian.getVisibility()==View.VISIBLE){
						intent.putExtra("ReturnCashID", "-1");
					}
					startActivity(intent);
					break;
				}
				isClickable=true;
				
			}
			
		}
	};

	/**
	 * Request 1001 is the calendar: it replaces both dates and the night count and reprices.
	 * Request 1002 is the contact picker: it fills the other guest's name and phone.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(requestCode==1001&&resultCode==RESULT_OK){
			intime = (Date) data.getSerializableExtra("checkin");
			outtime = (Date) data.getSerializableExtra("checkout");
			dateNum =data.getStringExtra("dayCount");
			tv_intime.setText(sdf.format(intime) + "月" + sdf0.format(intime) + "日");
			tv_outtime.setText(sdf.format(outtime) + "月" + sdf0.format(outtime) + "日");
			tv_dayCount.setText("共" + data.getStringExtra("dayCount") + "天");
			tv_dayCount.setVisibility(View.VISIBLE);
			ComputePrice();
		}else if(requestCode==1002&&resultCode==RESULT_OK){
			et_guests_login.setText(data.getStringExtra("name"));
			et_guests_tel.setText(data.getStringExtra("phone"));
		}
	}

	/**
	 * After a price, suites follow the server's taoshu and capacity is recomputed, so taoshu "3"
	 * with livemannum "2" sets manNum to "6".
	 */
	protected void ChangeData() {
		rooms = houseScheduled.taoshu;
		manNum = "" + Integer.parseInt(houseScheduled.taoshu) * Integer.parseInt(housedetail.livemannum);
	}

	/**
	 * Disables the button and shows MAX_TIME, then starts a fresh CountThread. A value of 0 or
	 * more is shown as seconds left, -2 means the request failed, and -1 means the count is over.
	 */
	public void startCutdown(Button button) {
		mbutton = button;
		mbutton.setClickable(false);
		mbutton.setText("" + MAX_TIME);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 >= 0) {
					mbutton.setText("" + msg.arg1);
				} else if (msg.arg1 == -2) {
					mbutton.setClickable(true);
					mbutton.setText("重发");
					// Setting cutdowntime to -1 under the same lock CountThread uses makes its
					// loop stop. The thread then posts -1, which resets cutdowntime to MAX_TIME
					// for the next request.
					synchronized (HouseScheduledActivity.this) { cutdowntime = -1; }
				} else if (msg.arg1 == -1) {
					mbutton.setClickable(true);
					mbutton.setText("重发");
					synchronized (HouseScheduledActivity.this) { cutdowntime = MAX_TIME; }
				}
				super.handleMessage(msg);
			}
		};
		countThread = new CountThread();
		countThread.start();
	}

	/**
	 * Closes the screen when no user is signed in. A verified member with an empty contact label
	 * is first seeded as their own check-in contact. The contact list is reloaded on every resume,
	 * and a non-empty result overrides that seed with its first entry.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView(AnalyticsConstant.SCHEDULED);
		MobclickAgent.onResume(this);
		member = TravelApplication.getSelf().getUserInfo();
		if (!isLogin()) {
			finish();
			return;
		} else {
			// The double negation is true only when papercheck is exactly "1".
			if (!(Common.isNullOrEmpty(member.papercheck) || !member.papercheck.equals("1"))) {
				yirenzheng.setVisibility(View.VISIBLE);
				weirenzheng.setVisibility(View.GONE);
				if (TextUtils.isEmpty(tv_name.getText())) {
					linkmanInfo.cuname=member.firstname + member.lastname;
					linkmanInfo.cncode=member.nationname;
					linkmanInfo.ctelephone=member.tel;
					linkmanInfo.cisshelf="1";
				}
			} else {
				yirenzheng.setVisibility(View.GONE);
				weirenzheng.setVisibility(View.VISIBLE);
			}
		}
		new LinkmanListTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Hides the submit link and the promo date only while the link is showing and the input is
	 * empty; typed text keeps them visible.
	 */
	private void checkInput() {
		if (tv_promo_code_submit.getVisibility() == View.VISIBLE) {
			String str = et_promo_code_input.getText().toString();
			if (Common.isNullOrEmpty(str)) {
				tv_promo_code_submit.setVisibility(View.GONE);
				tv_promo_date.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The promo section shows only when IsPromoCode is "1", both times are given and the current
	 * moment is at or after the begin time and before the end time. The end day is excluded
	 * because the times parse to midnight. If either time fails to parse, the group stays visible
	 * from the first assignment, since the exception is only logged.
	 */
	protected void showYouhuima() {
		if (!Common.isNullOrEmpty(isPromoCode) && "1".equals(isPromoCode) && !Common.isNullOrEmpty(promoCodeBeginTime)
				&& !Common.isNullOrEmpty(promoCodeEndTime)) {
			rl_house_generate_group1.setVisibility(View.VISIBLE);
			Date date = new Date();
			try {
				if(date.compareTo(df.parse(promoCodeBeginTime)) >= 0 && date.compareTo(df.parse(promoCodeEndTime)) < 0){
					rl_house_generate_group1.setVisibility(View.VISIBLE);
					rl_promo_group.setVisibility(View.VISIBLE);
				}else{
					rl_house_generate_group1.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			rl_house_generate_group1.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the return-cash promotions to the views. When promotion type id "9" is set, the
	 * deposit label shows the full order fee.
	 */
	protected void showFanxian() {

		if (!Common.isNullOrEmpty(houseScheduled.promotiontypeid) && houseScheduled.promotiontypeid.equals("9")) {// 住越返现
			dingjin.setText("￥" + houseScheduled.orderfee);
		}
		
		// The return-cash group shows only for promotion type "7" when the stay overlaps the
		// promotion window: check-in on or before the window's end and check-out after its start.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if(housedetail.promotiontype.equals("7")
					&&f.parse(houseScheduled.intime).compareTo(f.parse(housedetail.promotionendtime))<=0
					&&f.parse(houseScheduled.outtime).after(f.parse(housedetail.promotionbegintime))){
				fanxian.setVisibility(View.VISIBLE);
				rb1.setVisibility(View.GONE);
				divider2.setVisibility(View.GONE);
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				rb2.setVisibility(View.VISIBLE);
				rb2.setChecked(true);
				tv3.setText(Html.fromHtml("按返现算  <font color=\"#ff2200\">￥" + houseScheduled.orderfee + "</font>"));
				rb2.setText("入住后成功评价可得￥"+Integer.parseInt(houseScheduled.fanpromotionprice)+"至返现账户");
				// Long-stay rates use integer division, so monthprice "6000" gives 200 a day; if
				// that is under dayprice and the stay is 30 nights or more, rb1 offers the
				// long-stay total. Both this label and the weekly one show
				// houseScheduled.weekprice, and the saving is orderfee minus weekprice.
				if (Integer.parseInt(dateNum) >= 30&&!Common.isNullOrEmpty(housedetail.monthprice)
						&& (Integer.parseInt(housedetail.monthprice)/30<Integer.parseInt(housedetail.dayprice))) {// 入住天数大于30天
					divider2.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(Html.fromHtml("按月租算  <font color=\"#ff2200\">￥" + houseScheduled.weekprice + "</font>"));
					rb1.setVisibility(View.VISIBLE);
					rb1.setText("已为您节省￥" + (Integer.parseInt(houseScheduled.orderfee) - Integer.parseInt(houseScheduled.weekprice)));
				} else if (Integer.parseInt(dateNum) >= 7&&!Common.isNullOrEmpty(housedetail.weekprice)&&Integer.parseInt(housedetail.weekprice)/7<Integer.parseInt(housedetail.dayprice)) {
					divider2.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.VISIBLE);
					tv1.setText(Html.fromHtml("按周租算  <font color=\"#ff2200\">￥" + houseScheduled.weekprice + "</font>"));
					rb1.setVisibility(View.VISIBLE);
					rb1.setText("已为您节省￥" + (Integer.parseInt(houseScheduled.orderfee) - Integer.parseInt(houseScheduled.weekprice)));
				} else {
					rb2.setVisibility(View.GONE);
					
					tv3.setText(Html.fromHtml("按返现算  <font color=\"#ff2200\">￥" + houseScheduled.orderfee + "</font>"));
					tv2.setText("入住后成功评价可得￥"+Integer.parseInt(houseScheduled.fanpromotionprice)+"至返现账户");
					tv2.setVisibility(View.VISIBLE);
				}
			}else{
				fanxian.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 shows the long-stay deposit and total, and type 1 the regular ones; both read
	 * houseScheduled, so a price must have loaded.
	 */
	protected void changePrice(int typeid) {
		switch (typeid) {
		case 0:
			dingjin.setText("￥" + houseScheduled.weekcashpledge);
			zonge.setText("总价：￥" + houseScheduled.weekprice);
			break;
		case 1:
			dingjin.setText("￥" + houseScheduled.cashpledge);
			zonge.setText("总价：￥" + houseScheduled.orderfee);
			break;
		}
	}

	// dialog弹出窗口操作
	private void dialogRadio(final String[] items, final TextView tv_radio, String nameTitle) {
		int checkedItem = 0;
		String radioValue;
		switch (tv_radio.getId()) {
		case R.id.tv_num_areacode:
		case R.id.login_areacode:
			radioValue = areaName;
			break;
		case R.id.fei_areacode:
			radioValue = areaName2;
			break;
		default:
			radioValue = tv_radio.getText().toString();
			break;
		}
		for (int i = 0; i < items.length; i++) {
			if (radioValue.equals(items[i])) {
				checkedItem = i;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(nameTitle).setSingleChoiceItems(items,
				checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (tv_radio.getId()) {
						case R.id.guoji:
							tv_radio.setText(items[item]);
							// Ethnicity applies only to the mainland China nationality, so any
							// other choice hides that field.
							if (!tv_radio.getText().toString().equals("中国大陆")) {
								minzu.setVisibility(View.GONE);
							} else {
								minzu.setVisibility(View.VISIBLE);
							}
							break;
						case R.id.zhengjianleixing:
						case R.id.fei_zhengjianleixing:
							tv_radio.setText(items[item]);
							break;
						case R.id.tv_num_areacode:
						case R.id.login_areacode:
							// The code and the full entry are stored together by index; the
							// areaCode pair serves both phone fields, and areaCode2 serves the
							// other guest's field.
							areaCode = countryCodeItems.get(item);
							areaName = items[item];
							tv_radio.setText(items[item].split(" ")[1]);
							break;
						case R.id.fei_areacode:
							areaCode2 = countryCodeItems.get(item);
							areaName2 = items[item];
							tv_radio.setText(items[item].split(" ")[1]);
							break;
						case R.id.fei_guoji:
							tv_radio.setText(items[item]);
							if (!tv_radio.getText().toString().equals("中国大陆")) {
								fei_minzu.setVisibility(View.GONE);
							} else {
								fei_minzu.setVisibility(View.VISIBLE);
							}
							break;
						// The ethnicity views have no case of their own and land here, as do any
						// other views. The minimum suite count is guests divided by guests per
						// suite, rounded up: 5 guests at 2 per suite gives 2 with remainder 1, so
						// 3. Too few suites opens the ChangeRooms prompt; otherwise the stay is
						// repriced once both date labels start with a digit.
						default:
							tv_radio.setText(items[item]);
							int min = (Integer.parseInt(tv_mannum_add.getText().toString()) / Integer
									.parseInt(housedetail.livemannum));
							if (Integer.parseInt(tv_mannum_add.getText().toString())
									% Integer.parseInt(housedetail.livemannum) > 0)
								min += 1;
							if (Integer.parseInt(tv_num_house.getText().toString()) < min) {
								ChangeRooms(min);
							} else {
								if (tv_intime.getText().toString().matches("\\d{1,2}.*")
										&& tv_outtime.getText().toString().matches("\\d{1,2}.*"))
									ComputePrice();
							}
							break;
						}
						dialog.cancel();
					}
				}).show();

		// Long lists are capped at six rows, measured from the first row, so the dialog scrolls
		// instead of growing.
		final ListView lv = dialog.getListView();
		if (lv.getAdapter().getCount() > 6) {
			View item = lv.getAdapter().getView(0, null, lv);
			item.measure(0, 0); // 计算一个条目的View的高度，给ListView设置高度，防止从第二个条目才开始滑动的bug
			lv.getLayoutParams().height = item.getMeasuredHeight() * 6;
		}
	}

	/**
	 * A non-cancelable notice whose only button raises the suite count to min and reprices, so the
	 * user cannot keep fewer suites than the guests need.
	 */
	protected void ChangeRooms(final int min) {
		final View vv = LayoutInflater.from(this).inflate(R.layout.house_scheduled_popup, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(vv).setCancelable(false).create();

		TextView yuding = (TextView) vv.findViewById(R.id.yuding);
		TextView tishi = (TextView) vv.findViewById(R.id.tishi);
		TextView chakan = (TextView) vv.findViewById(R.id.chakan);
		yuding.setVisibility(View.GONE);
		tishi.setVisibility(View.VISIBLE);
		tishi.setText("所选人数最少需要" + min + "套房间");
		chakan.setText("确定");
		chakan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_num_house.setText("" + min);
				dialog.dismiss();
				ComputePrice();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms leaving the form; "yes" closes the screen and "no" only closes the dialog.
	 */
	protected void ShowBack() {
		final View vv = LayoutInflater.from(this).inflate(R.layout.popup_two, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(vv).create();

		TextView yuding = (TextView) vv.findViewById(R.id.yuding);
		TextView tishi = (TextView) vv.findViewById(R.id.tishi);
		TextView btn1 = (TextView) vv.findViewById(R.id.btn1);
		TextView btn2 = (TextView) vv.findViewById(R.id.btn2);
		dialog.setCanceledOnTouchOutside(false);
		yuding.setVisibility(View.GONE);
		tishi.setVisibility(View.VISIBLE);
		tishi.setTextSize(16);
		tishi.setText("是否放弃填写订单");
		btn1.setText("是");
		btn2.setText("否");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	// 异步获取验证码
	private class GetCheckCodeTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog marks the task cancelled, so onPostExecute ignores a
			// late reply.
			Common.showLoading(mContext, "正在获取验证码,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					GetCheckCodeTask.this.onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				if (isCancel)
					return null;
				Map<String, String> pairs = new LinkedHashMap<String, String>();
				// Without a user the telephone, verifytype "3" and "sendcode" fields are sent.
				// With a user the login-section number, user id, type "1" and "ac" are sent. Both
				// carry the shared areaCode.
				if (!isLogin()) {
					pairs.put("telephone", et_cellphone.getText().toString());
					pairs.put("verifytype", "3");
					pairs.put("telcode", areaCode);
					pairs.put("messagename", "sendcode");
					return HttpApi.getString(pairs);
				} else {
					pairs.put("tel", et_cellphone_login.getText().toString());
					pairs.put("uid", isLogin() ? TravelApplication.getSelf().getUserInfo().result.toString() : "-1");
					pairs.put("type", "1");
					pairs.put("telcode", areaCode);
					pairs.put("messagename", "ac");
					return HttpApi.getString(pairs);
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancel || isFinishing())
				return;
			Common.cancelLoading();
			String res = "";
			if (!Common.isNullOrEmpty(result)) {
				res = Common.getRegText(result, "result");
				// Result "1" posts 60 so the button shows the full count. "2" is the daily send
				// limit and, like any other failure, posts -2 so the button can be used again.
				if ("1".equals(res)) {
					Common.createCustomToast(mContext, "验证码已经发送到您的手机");
					Message msg = new Message();
					msg.arg1 = 60;
					handler.sendMessage(msg);
				} else if ("2".equals(res)) {
					Common.createCustomToast(mContext, "此号码今天已经发送5次了，请明天再发吧");
					Message msg = new Message();
					msg.arg1 = -2;// 设置为-2 重新发送
					handler.sendMessage(msg);
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
					Message msg = new Message();
					msg.arg1 = -2;// 设置为-2 重新发送
					handler.sendMessage(msg);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				Message msg = new Message();
				msg.arg1 = -2;// 设置为-2 重新发送
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}

	}

	/**
	 * isSubClickable lets one pricing, verification or submit request run at a time: each sets it
	 * false in the background and sets it true when it finishes or is cancelled. A submit that
	 * finds it false returns null and shows the submit-failed toast.
	 */
	private boolean isClickable = true;
	private boolean isSubClickable = true;
	private boolean shanding = false;
	/**
	 * The countdown length in seconds; cutdowntime is the live value, shared with CountThread
	 * under the activity lock.
	 */
	private int MAX_TIME = 60;
	private int cutdowntime = MAX_TIME;
	/**
	 * "0" means the member checks in personally; "1" means someone else does, and the order then
	 * carries the contact's name, phone and area code.
	 */
	String ISSELFCHECKIN="0";

	// 异步验证手机号
	private class CheckTelephoneTask extends AsyncTask<Void, Void, Member> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					CheckTelephoneTask.this.onCancelled();
				}
			});
		}

		@Override
		protected Member doInBackground(Void... params) {
			isSubClickable = false;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("username", xingming.getText().toString());
				pairs.put("telcode", areaCode);
				// isforeign is "1" only when the selected area label reads exactly "+86".
				pairs.put("isforeign", tv_num_areacode.getText().toString().equals("+86") ? "1" : "0");
				pairs.put("cellphonenumber", tel_unlogin);
				pairs.put("yanzhengma", code);
				pairs.put("messagename", "verifytelephone");
				return HttpApi.getBeanByPullXml(pairs, Member.class);
			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Member result) {
			Common.cancelLoading();
			isSubClickable = true;
			if (result != null) {
				if ("1".equals(result.result)) {
					Common.createCustomToast(mContext, "手机验证成功！");
					// For a new sign-in the returned member is stored as the current user, with
					// its result replaced by the uid and its nationname set to the area code
					// without "+". The user name is saved to shared preferences and the chat
					// service is restarted under that user.
					if (!isLogin()) {
						result.result = result.uid;
						result.nationname = tv_num_areacode.getText().toString().replace("+", "");
						TravelApplication.getSelf().setUserInfo(result);
						ShareUtils utils = new ShareUtils(mContext);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_name", result.tel);
						utils.setShareForMap("user_name", map);
						ChatManager.getInstance().stopChatService(mContext);
						ChatManager.getInstance().startChatService(mContext);
					}
					// isLogin refreshes member, so the labels below show the user just stored.
					if (isLogin()) {
						unlogin.setVisibility(View.GONE);
						login.setVisibility(View.VISIBLE);
						tv_account.setText(member.firstname + member.lastname);
						tv_cellphone_login.setText(member.tel);
						telcode1.setText(member.nationname);
						tv_cellphone_login.setVisibility(View.VISIBLE);
						telcode1.setVisibility(View.VISIBLE);
						iv_note3.setVisibility(View.VISIBLE);
						login_areacode.setVisibility(View.GONE);
						et_cellphone_login.setVisibility(View.GONE);
						btn_yanzhengma_login.setVisibility(View.GONE);
						rl_yanzhengma_login.setVisibility(View.GONE);
					}
					new HouseGenerateTask().execute();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
			isSubClickable = true;
		}

	}

	// 异步验证验证码
	private class CheckTask extends AsyncTask<Void, Void, String> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "手机验证中,请稍候...", new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					CheckTask.this.onCancelled();
				}
			});
		}

		@Override
		protected String doInBackground(Void... params) {
			isSubClickable = false;
			try {
				Map<String, String> pairs = new HashMap<String, String>();
				if (isLogin()) {
					pairs.put("tel", et_cellphone_login.getText().toString());
					pairs.put("uid", isLogin() ? TravelApplication.getSelf().getUserInfo().result.toString() : "-1");
					pairs.put("code", code);
					pairs.put("telcode", areaCode);
					pairs.put("messagename", "vm");
					return HttpApi.getString(pairs);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Common.cancelLoading();
			isSubClickable = true;
			if (!Common.isNullOrEmpty(result)) {
				String res = Common.getRegText(result, "result");
				if ("1".equals(res)) {
					Common.createCustomToast(mContext, "验证成功！");
					if (isLogin()) {
						member.telephonecheck = "1";
						member.tel = et_cellphone_login.getText().toString();
						TravelApplication.getSelf().setUserInfo(member);
					}
					new HouseGenerateTask().execute();
				} else {
					Common.createCustomToast(mContext, Common.getRegText(result, "message"));
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
			isSubClickable = true;
		}

	}

	// 异步提交订单
	private final class HouseGenerateTask extends AsyncTask<Void, Void, Member> {
		private Exception mException;
		private boolean isCancel;

		@Override
		protected Member doInBackground(Void... params) {
			try {
				if (isCancel || !isSubClickable)
					return null;
				isSubClickable = false;
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("houseid", houseid);
				pairs.put("intime", df.format(intime));
				pairs.put("outtime", df.format(outtime));
				pairs.put("mannum",tv_mannum_add.getText().toString() );
				pairs.put("rooms", tv_num_house.getText().toString());
				pairs.put("uid", TravelApplication.getSelf().getUserInfo().result);
				pairs.put("cellphonenumber", member.tel);
				pairs.put("realusername2",linkmanInfo.cuname);
				pairs.put("idcode2",linkmanInfo.cidname);
				pairs.put("countryid22",linkmanInfo.ccountryid);
				pairs.put("nationalities2",linkmanInfo.cnationID);
				pairs.put("papertype2",linkmanInfo.cidtype);
				// The contact's cisshelf "0" sends isselfcheckin "1", and any other value, null
				// included, sends "0".
				pairs.put("isselfcheckin","0".equals(linkmanInfo.cisshelf)?"1":"0");
				if( ISSELFCHECKIN.equals("1") ){
					pairs.put("checkinname", linkmanInfo.cuname);
					pairs.put("checkintel", linkmanInfo.ctelephone);
					pairs.put("telcode2", linkmanInfo.cncode);
				}
				// 已验证的优惠码随订单提交
				if (!Common.isNullOrEmpty(promoCode) && rl_promo_group1.getVisibility() == View.VISIBLE) {
					pairs.put("promocode", promoCode);
				}
				// 消息推送互动
				if (!Common.isNullOrEmpty(pushTaskId)) {
					pairs.put("flag", "2");
					pairs.put("tsid", pushTaskId);
				}
				//住越返现
				if(fanxian.getCheckedRadioButtonId()==R.id.rb2){
					pairs.put("ReturnCashID", houseScheduled.promotiontypeid);
				}else if(fanxian.getVisibility()==View.VISIBLE){
					pairs.put("ReturnCashID", "-1");
				}
				pairs.put("messagename", "ab");
				pairs.put("isnew", "1");
				return HttpApi.getBeanByPullXml(pairs, Member.class);
			} catch (Exception e) {

				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					HouseGenerateTask.this.onCancelled();
					// Cancelling the submit dialog also closes the whole screen.
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(Member result) {
			if (isCancel || isFinishing())
				return;
			Common.cancelLoading();
			isSubClickable = true;
			if (result != null) {
				if ("1".equals(result.result)) {
					Intent intent = new Intent(HouseScheduledActivity.this, OrderSuccessActivity.class).putExtra(
							"isshanding", isshanding).putExtra("orderid", result.orderid);
					startActivity(intent);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "订单提交失败");
			}
		}

	}

	/**
	 * Counts cutdowntime down once a second and finishes with a -1 message. A -2 from the
	 * request ends the loop early by making cutdowntime negative; onDestroy stops it.
	 */
	private class CountThread extends Thread {
		@Override
		public void run() {
			while (cutdowntime > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				int left;
				// The count is checked again under the lock because the handler can set it to -1
				// between the loop test and the decrement. Starting at 60 the thread posts 59 down
				// to 0, and then -1.
				synchronized (HouseScheduledActivity.this) {
					if (cutdowntime <= 0)
						break;
					left = --cutdowntime;
				}
				Message msg = new Message();
				msg.arg1 = left;
				handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns the code paired with each of the three document names in zhengjian_type, and an
	 * empty string for any other value.
	 */
	protected String paperCheck(String value) {
		String str = "";
		if (value.equals("身份证")) {
			str = "111";
		} else if (value.equals("军人证")) {
			str = "114";
		} else if (value.equals("护照")) {
			str = "414";
		}
		return str;
	}

	private Dialog dialogcheck;
	private LinkmanDgAdapter linkmanDgAdapter;

	/**
	 * Shows the saved contacts in a dialog along the bottom edge, as wide as the screen and half
	 * its height. The size is applied after show so that it takes effect on the created window.
	 */
	private void showLinkman(List<LinkmanInfo> linkmanList, String name, String phone) {
		dialogcheck = new Dialog(mContext, R.style.Theme_Light_Dialog);
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_check_order_man, null);
		TextView tv_check_order_edit = (TextView) view.findViewById(R.id.tv_check_order_edit);
		ListView lv_check_order = (ListView) view.findViewById(R.id.lv_check_order);
		linkmanDgAdapter = new LinkmanDgAdapter(mContext, linkmanList, name, phone);
		lv_check_order.setAdapter(linkmanDgAdapter);
		dialogcheck.setContentView(view);
		Window window = dialogcheck.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dialogcheck.setCancelable(true);
		dialogcheck.setCanceledOnTouchOutside(true);
		dialogcheck.show();
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogcheck.getWindow().getAttributes();
		p.width = d.getWidth();
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的一半
		dialogcheck.getWindow().setAttributes(p);
		
		// Editing opens the contact list screen; when it returns, onResume reloads the contacts
		// through LinkmanListTask.
		tv_check_order_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LinkmanListActivity.class));
				dialogcheck.dismiss();
			}
		});
	}

	/**
	 * Lists the contacts and marks the one matching the displayed name and phone. The displayed
	 * phone carries a "+code" prefix, so it is matched with contains rather than equals.
	 */
	public class LinkmanDgAdapter extends BaseAdapter{
		String name,phone;
		private List<LinkmanInfo> list;
		private Context mContext;
		public LinkmanDgAdapter(Context mContext, List<LinkmanInfo> linkmanInfoList, String name, String phone){
			this.name = name;
			this.phone = phone;
			list = linkmanInfoList;
			this.mContext = mContext;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_check_man_item, null);
				holder.rl_check_item = (RelativeLayout) convertView.findViewById(R.id.rl_check_item);
				holder.tv_check_item_name = (TextView) convertView.findViewById(R.id.tv_check_item_name);
				holder.tv_check_item_phone = (TextView) convertView.findViewById(R.id.tv_check_item_phone);
				holder.iv_check_item = (ImageView) convertView.findViewById(R.id.iv_check_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LinkmanInfo linkman = list.get(position);
			holder.tv_check_item_name.setText(linkman.cuname);
			// A contact without an area code is shown with the bare number.
			holder.tv_check_item_phone.setText((linkman.cncode == null?"":"+"+linkman.cncode)
					+linkman.ctelephone);
			if(name.equals(linkman.cuname)&&phone.contains(linkman.ctelephone)){
				holder.iv_check_item.setBackgroundResource(R.drawable.linkman7);
			}else{
				holder.iv_check_item.setBackgroundResource(R.drawable.linkman6);
			}
			holder.rl_check_item.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialogcheck.dismiss();
					linkmanInfo = linkman;
					tv_name.setText(linkman.cuname);
					tv_phonenumber.setText(
							(linkman.cncode == null?"":"+"+linkman.cncode)+
					linkman.ctelephone);
				}
				
			});
			return convertView;

		}

		class ViewHolder {
			RelativeLayout rl_check_item;
			TextView tv_check_item_name;
			TextView tv_check_item_phone;
			ImageView iv_check_item;
		}
	}
	
	// 异步获取政策
	private final class PolicyTask extends AsyncTask<Void, Void, Punishment> {
		@Override
		protected Punishment doInBackground(Void... params) {

			Punishment info = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("pid", housedetail.punishment);
				pairs.put("punishmentdaynum", housedetail.punishmentdaynum);
				pairs.put("paymentdaynum", housedetail.paymentdaynum);
				pairs.put("messagename", "cpnew");
				info = HttpApi.getBeanByPullXml(pairs, Punishment.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(Punishment result) {
			if (result != null) {
				if ("1".equals(result.result)) {
					quxiao_title.setText("交易政策(" + result.title + ")");
					tv_quxiao.setText(result.content);
					quxiao.setVisibility(View.VISIBLE);

				} else {
					Common.createCustomToast(mContext, result.message);
				}
			}
		}

	}

	// 异步获取政策
	private final class NewPolicyTask extends AsyncTask<Void, Void, Punishment> {
		@Override
		protected Punishment doInBackground(Void... params) {

			Punishment info = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("pid", housedetail.punishment);
				pairs.put("checkin", df.format(intime));
				pairs.put("checkout", df.format(outtime));
				pairs.put("punishmentdaynum", housedetail.punishmentdaynum);
				pairs.put("paymentdaynum", housedetail.paymentdaynum);
				pairs.put("cleanprice", houseScheduled.cleanprice);
				pairs.put("housecost", houseScheduled.cost);
				pairs.put("isdeposit", housedetail.isdeposit);
				pairs.put("messagename", "cpnew");
				info = HttpApi.getBeanByPullXml(pairs, Punishment.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(Punishment result) {
			if (result != null) {
				if ("1".equals(result.result)) {
					quxiao_title.setText("交易政策(" + result.title + ")");
					tv_quxiao.setText(result.content);
					quxiao.setVisibility(View.VISIBLE);

				} else {
					Common.createCustomToast(mContext, result.message);
				}
			}
		}

	}

	/**
	 * The last successful price answer; promo cancelling, the bill, the return-cash display,
	 * changePrice and the submit request all read it.
	 */
	HouseScheduled houseScheduled;
	String shandingbegintime, shandingendtime;// 闪订的起始日期

	/**
	 * Prices the stay for the chosen dates, guests and suites. On success it derives the
	 * flash-booking and promotion flags, updates prices and promotions and picks the cancellation
	 * policy; on failure it blocks submission and records why.
	 */
	private final class HouseScheduledTask extends AsyncTask<Void, Void, HouseScheduled> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected HouseScheduled doInBackground(Void... params) {
			try {
				if (isCancel || !isSubClickable)
					return null;
				isSubClickable = false;
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("houseid", houseid);
				pairs.put("intime", df.format(intime));
				pairs.put("outtime", df.format(outtime));
				pairs.put("mannum", tv_mannum_add.getText().toString());
				pairs.put("uid", TravelApplication.getSelf().getUserInfo().result.toString());
				pairs.put("rooms", tv_num_house.getText().toString());
				pairs.put("messagename", "yb");
				return HttpApi.getBeanByPullXml(pairs, HouseScheduled.class);
			} catch (Exception e) {
				e.printStackTrace();
				this.mException = e;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					HouseScheduledTask.this.onCancelled();
					finish();
				}
			});
		}

		@Override
		protected void onPostExecute(HouseScheduled result) {
			if (isCancel || isFinishing())
				return;
			Common.cancelLoading();
			isSubClickable = true;
			if (result != null) {
				if ("1".equals(result.result)) {
					houseScheduled = result;
					Date dateShandingB = new Date();
					Date dateShandingE = new Date();
					Date datePBTime = new Date();
					Date datePETime = new Date();
					Date datein = new Date();
					Date dateout = new Date();
					boolean hui = false;
					int pprice = 0;
					// pPrice is parsed only for type "3", where a negative value counts as a
					// discount just like types "1", "2", "4" and "6".
					if ("3".equals(pType))
						pprice = Integer.parseInt(pPrice);

					if ("1".equals(pType) || "2".equals(pType) || "4".equals(pType) || "6".equals(pType)
							|| ("3".equals(pType) && pprice < 0)) {
						hui = true;
					}
					// 最优惠原则
					if ("2".equals(pType)) {
						if (Float.parseFloat(housedetail.promotionprice.toString())
								* Integer.parseInt(housedetail.dayprice) * 7 > Integer.parseInt(housedetail.weekprice)
								&& Integer.parseInt(dateNum) >= 7&&Integer.parseInt(dateNum)<30) {
							hui = false;
						}
					}
					// The monthly comparison applies only to stays of more than 30 nights, using
					// 30 days against monthprice.
					if ("2".equals(pType)) {
						if (Float.parseFloat(housedetail.promotionprice.toString())
								* Integer.parseInt(housedetail.dayprice) * 30 > Integer.parseInt(housedetail.monthprice)
								&& Integer.parseInt(dateNum) > 30) {
							hui = false;
						}
					}
					// A date that fails to parse keeps its current-moment default from above.
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						dateShandingB = dateFormat.parse(shandingbegintime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						dateShandingE = dateFormat.parse(shandingendtime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						datePBTime = dateFormat.parse(pBTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						datePETime = dateFormat.parse(pETime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					try {
						// Formatting and reparsing strips the time of day, so the comparisons
						// below work on whole days.
						String i = df.format(intime);
						String o = df.format(outtime);
						datein = df.parse(i);
						dateout = df.parse(o);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateout);
					// Moving back one day turns check-out into the last night, so 10th to 13th
					// covers the nights of 10th to 12th.
					cal.add(Calendar.DAY_OF_MONTH, -1);// 日期减1天,离场
					dateout = cal.getTime();
					cal.clear();
					// Flash booking needs every night of the stay inside the flash window, both
					// ends included.
					if (dateout.compareTo(datein) >= 0 && datein.compareTo(dateShandingB) >= 0
							&& dateout.compareTo(dateShandingE) <= 0) {
						// 确定闪订状态
						isshanding = "1";

					} else {
						isshanding = "0";
					}
					// The promotion flag needs the discount plus any overlap between the nights
					// and the promotion window; ishui "1" later replaces the policy with a fixed
					// no-refund notice.
					if (hui && dateout.compareTo(datein) >= 0
							&& datein.compareTo(datePETime) <= 0
							&& dateout.compareTo(datePBTime) >= 0) {
						ishui = "1";
					} else {
						ishui = "0";
					}
					

					dingjin.setText("￥" + houseScheduled.cashpledge);
					zonge.setText("总价：￥" + houseScheduled.orderfee);
					// A loaded price is what allows btn_sub to submit.
					enter_button = true;
					zhangdan.setVisibility(View.VISIBLE);

					showYouhuima();
					showFanxian();
					
					if (ishui.equals("1")) {
						quxiao_title.setText("交易政策");
						tv_quxiao.setText(Html.fromHtml("<font color=\"#ff0000\">涉及促销活动的订单不能取消或退款<font>"));// 促销
					} else {
						// 取消政策
						NewPolicyTask policyTask = new NewPolicyTask();
						policyTask.execute();
					}
					// Runs last so the suite count and the guest limit follow this answer's
					// taoshu.
					ChangeData();
				} else {
					Common.createCustomToast(mContext, result.message);
					dingjin.setText("--");
					zonge.setText("总价：--");
					enter_button = false;
					// The server's message becomes the toast shown when the user taps submit.
					enter_reason = result.message;
					zhangdan.setVisibility(View.GONE);
					rl_house_generate_group1.setVisibility(View.GONE);
					
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
				dingjin.setText("--");
				zonge.setText("总价：--");
				enter_button = false;
				enter_reason = "网络连接超时，请稍后重试。";
				zhangdan.setVisibility(View.GONE);
				rl_house_generate_group1.setVisibility(View.GONE);
				
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
			isSubClickable = true;
		}

	}

	/**
	 * Until a price loads, submission is blocked with the "choose dates" reason.
	 */
	Boolean enter_button = false;
	String enter_reason = "请选择租期";
	/**
	 * areaName holds the full entry used to preselect the dialog, and areaCode the value sent as
	 * telcode; the 2 pair serves the other guest's field.
	 */
	String areaName = "中国 +86";
	String areaCode = "44_86";
	String tel_unlogin;
	String areaName2 = "中国 +86";
	String areaCode2 = "44_86";

	/**
	 * Fetches one order's detail by id, opens the payment screen with it and closes this one;
	 * failures show a toast.
	 */
	private class GetOrderDetailTask extends AsyncTask<String, Void, OrderDetail> {
		@Override
		protected OrderDetail doInBackground(String... params) {
			OrderDetail orderdetail = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("oid", params[0]);
				pairs.put("type", "2");
				pairs.put("messagename", "od");
				orderdetail = HttpApi.getBeanByPullXml(pairs, OrderDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return orderdetail;
		}

		@Override
		protected void onPostExecute(OrderDetail result) {
			if (result != null) {
				if ("1".equals(result.result)) {
					Intent intent = new Intent(mContext, TravelDetailPayActivity.class).putExtra(OrderDetail.class
							.getName(), result);
					startActivityForAnima(intent);
					finish();
				} else {
					Common.createCustomToast(mContext, result.message);
				}
			} else {
				Common.createCustomToast(mContext, "网络请求失败，请稍后再试！");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the signed-in user's saved contacts. The first entry becomes the contact for the order
	 * and fills the labels, so every resume resets the choice to that entry.
	 */
	private class LinkmanListTask extends AsyncTask<Void, Void, Query<ResultMessage, LinkmanInfo>> {
		@Override
		protected void onPreExecute() {
			if (isFirst) {

			}
		}

		@Override
		protected Query<ResultMessage, LinkmanInfo> doInBackground(Void... params) {

			Query<ResultMessage, LinkmanInfo> result = null;
			Map<String, String> param = new HashMap<String, String>();
			param.put("messagename", "ckuser");
			param.put("caozuotype", "checkuserlist");
			param.put("isnew", "1");
			param.put("ytxuserid", TravelApplication.getSelf().getUserInfo().result.toString());
			try {
				result = HttpApi.getQueryBeanAndList(param, LinkmanInfo.class, "checkuserinfo", ResultMessage.class,
						"ckuser");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Query<ResultMessage, LinkmanInfo> result) {
			// A reply arriving after the screen closes or the task is cancelled is treated as
			// empty.
			if (isFinishing() || isCancelled()) {
				result = null;
			}
			if (result == null) {
				// The network toast appears only after an earlier load has succeeded; the first
				// failed load stays silent.
				if (!isFirst)
					Common.createCustomToast(mContext, "网络连接失败，请稍后重试");
			} else {
				isFirst = false;
				LinkmanInfoList.clear();
				LinkmanInfoList.addAll(result.getList());
				if(LinkmanInfoList!=null && LinkmanInfoList.size()>0){
					linkmanInfo = LinkmanInfoList.get(0);
					tv_name.setText(LinkmanInfoList.get(0).cuname);
					tv_phonenumber.setText(
							(LinkmanInfoList.get(0).cncode == null?"":"+"+LinkmanInfoList.get(0).cncode)+
					LinkmanInfoList.get(0).ctelephone);
				}
			}
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);
			super.onCancelled();
		}

	}

	private boolean isFirst = true;

	/**
	 * Back closes the picker popup first, then the contact dialog, and only then asks whether to
	 * abandon the order.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		else if (dialogcheck != null && dialogcheck.isShowing())
			dialogcheck.dismiss();
		else
			ShowBack();
	}
	
	PopupWindow popupWindow;

	/**
	 * Shows a bottom popup listing the choices for the target label. A tap on the rl_popup area
	 * closes it, and popupWindow is kept for onBackPressed.
	 */
	void ShowPopWindow(String title, List<String> list, String selected_item, final TextView v, View vv) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_single_select, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		tv_title.setText(title);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				false);
		popupWindow.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
		rl_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
		rl_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});
		lv.setAdapter(new SelectListAdapter(list, selected_item, popupWindow, v));
	}

	RelativeLayout rl_popup,zhangdan;

	/**
	 * Lists the picker choices and writes the tapped one into the target label. It then applies
	 * the same rule as dialogRadio: too few suites for the guests prompts ChangeRooms, otherwise
	 * the stay is repriced once dates are shown.
	 */
	class SelectListAdapter extends BaseAdapter {

		List<String> list;
		String selected_item;
		PopupWindow p;
		TextView tv;

		SelectListAdapter(List<String> list, String selected_item, PopupWindow p, TextView v) {
			this.list = list;
			this.selected_item = selected_item;
			this.p = p;
			this.tv = v;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and never reused, so the check icon always matches the
			// label passed in at creation.
			convertView = LayoutInflater.from(HouseScheduledActivity.this).inflate(R.layout.single_select_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(list.get(position));
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			iv.setImageResource(selected_item.equals(list.get(position)) ? R.drawable.icon_yixuanze
					: R.drawable.icon_weixuanze);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					p.dismiss();
					SelectListAdapter.this.tv.setText(list.get(position));
					
					
					// Ceiling division as in dialogRadio: 7 guests at 3 per suite gives 2 with
					// remainder 1, so at least 3 suites.
					int min = (Integer.parseInt(tv_mannum_add.getText().toString()) / Integer
							.parseInt(housedetail.livemannum));
					if (Integer.parseInt(tv_mannum_add.getText().toString()) % Integer.parseInt(housedetail.livemannum) > 0)
						min += 1;
					if (Integer.parseInt(tv_num_house.getText().toString()) < min) {
						ChangeRooms(min);
					}else {
						if (tv_intime.getText().toString().matches("\\d{1,2}.*")
								&& tv_outtime.getText().toString().matches("\\d{1,2}.*"))
							ComputePrice();
					}
					
					
				}
			});
			return convertView;
		}
	}
	
	private CountThread countThread;

	TextView tv_title;
	/**
	 * df carries every date to and from the server; sdf and sdf0 give the month and day numbers
	 * for the labels.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf = new SimpleDateFormat("M");
	SimpleDateFormat sdf0 = new SimpleDateFormat("d");
	/**
	 * Both hold "1" or "0" and are set by each successful price; isshanding is passed to the
	 * success screen.
	 */
	String isshanding, ishui;
	String isPromoCodeUnused;

	/**
	 * Closes the country database and interrupts the countdown thread, which then returns without
	 * posting further messages.
	 */
	@Override
	protected void onDestroy() {
		dBCountry.dbClose();
		if (countThread != null) {
			countThread.interrupt();
		}
		super.onStop();
	}

}
