/*
 * Shows the confirmation screen for a house booking, built from the Intent extras sent by the
 * booking screen, lets the user apply a promo code, and then submits the order. onCreate runs
 * InitData, ensureUI, fillResult and registerListener in that order: fields must be read from the
 * Intent before views are filled, and views must be looked up before they are filled or given
 * listeners. One shared click listener dispatches by view id. The submit button starts
 * HouseGenerateTask, which posts the order and, for a guest, stores the returned Member as the
 * logged-in user. CheckPromoCodeTask checks a code with the server and switches the promo section
 * to its applied state, which also decides whether the code is sent with the order.
 */
package com.solvivo.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.TravelApplication;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.analytics.AnalyticsConstant;
import com.solvivo.travel.entity.CheckPromoCode;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseScheduled;
import com.solvivo.travel.entity.Member;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.service.ChatService;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.NotificationUtils;
import com.solvivo.travel.util.ShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Booking confirmation activity; every view field below is bound in ensureUI, and click handling
 * goes through onClicker.
 */
public class HouseGenerateActivity extends BaseActivity {
	Button btn_sub;
	RelativeLayout rl_terms, rl_rule;
	LinearLayout rl_telnum_gen, rl_mail_gen;
	CheckBox cb_accept;
	ImageView iv_house_img,iv_promo_code_clear;
	/**
	 * tv_price_subtotal and tv_price_total hold the base prices; the matching _promo views show
	 * discounted prices and stay hidden until a code is accepted.
	 */
	TextView tv_title, tv_address, tv_intime, tv_outtime, tv_mannum,tv_help_answer,tv_price_check,tv_promo_code,tv_promo_cancel,
			tv_date, tv_price_subtotal, tv_price_total,tv_price_total_promo, tv_prompt, tv_price, tv_increase,tv_name, 
			tv_cleanprice, tv_num_house, tv_phone, tv_mail_gen,tv_promo_date,tv_price_subtotal_promo,tv_promo_code_submit,pay_tip;
	EditText et_promo_code_input;
	RelativeLayout rl_promo_group,rl_promo_group1,rl_house_generate_group1;
	LinearLayout rl_cleanprice, rl_increase,rl_house_generate_group2;
	TextView tv_price_deposit;
	TextView mianTips;
	
	String pushTaskId;
	/**
	 * These values are copied from Intent extras in InitData, except promoCode, which is set only
	 * when the user submits a code and is later read by HouseGenerateTask.
	 */
	String houseid, intime, outtime, promoCodeBeginTime,promoCodeEndTime,manNum,title, address, guide,dateNum,
			ISSELFCHECKIN,CHECKINNAME,CHECKINTEL,LOGINCELLPHONE,YANZHENGMALOGIN,HOUSENUM,ISFOREIGN,TELCODE,YANZHENGMA,
			yanzhengemail,promoCode,isPromoCode,promoStart,promoEnd;
	/**
	 * isClickable stops the shared listener from running one click inside another; isSubClickable
	 * is cleared while an order request runs and restored in onPostExecute or onCancelled, so only
	 * one request is sent at a time.
	 */
	private boolean isClickable = true;
	private boolean isShanding=false;//是否是闪订
	private boolean ishui=false;//此房源是否属于会房源
	private boolean isSubClickable = true;
	HouseScheduled houseScheduled;
	HouseDetail housedetail;
	Member member;
	Context mContext;
	InputMethodManager imm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.house_generate, LAYOUT_TYPE_HEADER);
		setHeaderBar("确认订单");
		mContext = this;
		// Null when nobody is logged in; onActivityResult reloads it after a login or update
		// screen returns.
		member = TravelApplication.getSelf().getUserInfo();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		InitData();
		ensureUI();
		fillResult();
		registerListener();
	}

	/**
	 * Precondition: the housedetail, houseScheduled, isShanding and ishui extras must be present,
	 * because they are dereferenced without null checks.
	 */
	private void InitData() {
		Intent intent = getIntent();
		pushTaskId = intent.getStringExtra("tsid");
		housedetail = (HouseDetail) intent.getSerializableExtra("housedetail");
		houseid = housedetail.houseid;
		title = intent.getStringExtra("houseTitle");
		address = intent.getStringExtra("houseAddress");
		toppic = intent.getStringExtra("houseToppic");
		intime = intent.getStringExtra("intime");
		outtime = intent.getStringExtra("outtime");
		manNum = intent.getStringExtra("manNum");
		ISSELFCHECKIN = intent.getStringExtra("isselfcheckin");//是否本人入住
		CHECKINNAME = intent.getStringExtra("checkinname");//入住人姓名
		CHECKINTEL = intent.getStringExtra("checkintel");//入住人手机号
		LOGINCELLPHONE = intent.getStringExtra("logincellphone");//登录用手机号
		YANZHENGMALOGIN = intent.getStringExtra("yanzhengmalogin");//验证码
		HOUSENUM = intent.getStringExtra("houseNum");//房间个数
		ISFOREIGN = intent.getStringExtra("isforeign");//是否是国外地区
		TELCODE = intent.getStringExtra("telcode");//入住人手机地区编号
		YANZHENGMA = intent.getStringExtra("yanzhengma");//验证码
		yanzhengemail = intent.getStringExtra("yanzhengemail");//入住人或者登录用邮箱
		guide = intent.getStringExtra("houseGuide");//规则
		// Only the exact string "1" turns the flag on; any other value leaves it false.
		isShanding = intent.getStringExtra("isShanding").equals("1");
		ishui = intent.getStringExtra("ishui").equals("1");
		isPromoCode = intent.getStringExtra("IsPromoCode");
		promoCodeBeginTime = intent.getStringExtra("PromoCodeBeginTime");
		promoCodeEndTime = intent.getStringExtra("PromoCodeEndTime");
		dateNum = intent.getStringExtra("dateNum");
		houseScheduled = (HouseScheduled) intent.getSerializableExtra("houseScheduled");
		// The rules text falls back to the value from the schedule response when the caller sent
		// none; the rl_rule dialog shows it.
		if (Common.isNullOrEmpty(guide)) {
			guide = houseScheduled.guide;
		}
	}

	/**
	 * Binds the views and builds the notice text, whose wording depends on the flash-booking and
	 * promotion flags read in InitData.
	 */
	private void ensureUI() {
		iv_house_img = (ImageView) findViewById(R.id.iv_house_img);//房源图片
		tv_title = (TextView) findViewById(R.id.tv_title);//房源title
		tv_address = (TextView) findViewById(R.id.tv_address);//房源地址
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);//温馨提示
		tv_intime = (TextView) findViewById(R.id.tv_intime);//入住时间
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);//离店时间
		tv_mannum = (TextView) findViewById(R.id.tv_mannum_gen);//入住人数
		tv_date = (TextView) findViewById(R.id.tv_date);//天数
		tv_price_subtotal = (TextView) findViewById(R.id.tv_price_subtotal);//价格小计
		tv_price_total = (TextView) findViewById(R.id.tv_price_total);//合计
		tv_price_deposit = (TextView) findViewById(R.id.tv_price_deposit);//押金
		tv_increase = (TextView) findViewById(R.id.tv_increase);//加床费
		tv_cleanprice = (TextView) findViewById(R.id.tv_cleanprice);//清洁费
		tv_help_answer = (TextView) findViewById(R.id.tv_help_answer);//帮助解答
		tv_name = (TextView) findViewById(R.id.tv_name);//入住人姓名
		tv_mail_gen = (TextView) findViewById(R.id.tv_mail_gen);//入住人邮箱
		tv_phone = (TextView) findViewById(R.id.tv_phone);//入住人手机号
		tv_price = (TextView) findViewById(R.id.tv_price);//优惠费用
		tv_num_house = (TextView) findViewById(R.id.tv_num_house); //入住房间:
		rl_increase = (LinearLayout) findViewById(R.id.rl_increase);//加床费用
		rl_cleanprice = (LinearLayout) findViewById(R.id.rl_cleanprice);//清洁费
		rl_terms = (RelativeLayout) findViewById(R.id.rl_terms);//退改条款
		rl_rule = (RelativeLayout) findViewById(R.id.rl_rule);//入住信息
		rl_telnum_gen = (LinearLayout) findViewById(R.id.rl_telnum_gen);//手机号
		rl_mail_gen = (LinearLayout) findViewById(R.id.rl_mail_gen);//电子邮箱
		cb_accept = (CheckBox) findViewById(R.id.cb_accept);	//协议	
		btn_sub = (Button) findViewById(R.id.btn_sub);	//确认
		et_promo_code_input = (EditText) findViewById(R.id.et_promo_code_input);//优惠码输入框
		iv_promo_code_clear = (ImageView) findViewById(R.id.iv_promo_code_clear);//优惠码输入框清空
		tv_promo_code_submit = (TextView) findViewById(R.id.tv_promo_code_submit);//优惠码提交
		rl_promo_group = (RelativeLayout) findViewById(R.id.rl_promo_group);
		rl_promo_group1 = (RelativeLayout) findViewById(R.id.rl_promo_group1);
		tv_promo_code = (TextView) findViewById(R.id.tv_promo_code);
		tv_promo_cancel = (TextView) findViewById(R.id.tv_promo_cancel);
		tv_promo_date = (TextView) findViewById(R.id.tv_promo_date);
		tv_price_subtotal_promo = (TextView) findViewById(R.id.tv_price_subtotal_promo);//价格小计
		tv_price_total_promo = (TextView) findViewById(R.id.tv_price_total_promo);//合计
		tv_price_check = (TextView) findViewById(R.id.tv_price_check);
		rl_house_generate_group1 = (RelativeLayout) findViewById(R.id.rl_house_generate_group1);
		rl_house_generate_group2 = (LinearLayout) findViewById(R.id.rl_house_generate_group2);
		pay_tip =(TextView) findViewById(R.id.pay_tip);

		// The notice always has two numbered items; flash booking replaces item 1 with a red line
		// and also sets pay_tip, and ishui turns item 2 red.
		String note = "请确认内容无误后提交订单。注意：<br/>";
		if (isShanding) {
			note = "请确认内容无误后提交订单。注意："
					+ "<br/><font color='#ff0000'>1.该订单是闪订订单，提交后无需房东确认，支付即保证有房。</font><br/>";
			pay_tip.setText("预定成功，即可支付"); 
			
		} else {
			note = note
					+ "1. 如果房东在24小时内接受或拒绝您的订房请求，我们将会用短信和邮件的方式通知您。<br/>";
		}
		if (ishui) {
			note = note
					+ "<font color='#ff0000'>2. 此房源正在参加活动，支付之后不能退订。</font>";

		} else {
			note = note
					+ "2. 如果您想取消预订，请在“账户-我是租客-计划行程”页面中进入“行程详情”进行取消。";
		}
		// Html.fromHtml is needed so the br and font tags become line breaks and colour spans
		// instead of literal text.
		tv_prompt.setText(Html.fromHtml(note));
		// mianTips is bound here because fillResult and CheckPromoCodeTask both show or hide it.
		mianTips = (TextView) findViewById(R.id.mianTips);
	}

	/*
	 * 注册监听
	 */
	private void registerListener() {
		rl_terms.setOnClickListener(onClicker);
		rl_rule.setOnClickListener(onClicker);
		btn_sub.setOnClickListener(onClicker);
		tv_help_answer.setOnClickListener(onClicker);
		iv_promo_code_clear.setOnClickListener(onClicker);
		et_promo_code_input.setOnClickListener(onClicker);
		tv_promo_code_submit.setOnClickListener(onClicker);
		tv_promo_cancel.setOnClickListener(onClicker);
		// Gaining focus slides in the submit link; losing focus calls checkInput to hide it when
		// the box is empty, then closes the keyboard.
		et_promo_code_input
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (tv_promo_code_submit.getVisibility() == View.GONE) {
								tv_promo_code_submit
										.setVisibility(View.VISIBLE);
								Animation ani = AnimationUtils.loadAnimation(
										getApplicationContext(),
										R.anim.left_in);
								tv_promo_code_submit.startAnimation(ani);
							}
						} else {
							checkInput();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});

	}
	
	/**
	 * Collapses the promo entry when the submit link is visible but the box is empty, hiding the
	 * link and the date line. Clicks and onResume call it so an abandoned empty entry does not
	 * stay expanded.
	 */
	private void checkInput(){
		if(tv_promo_code_submit.getVisibility() == View.VISIBLE){
			String str = et_promo_code_input.getText().toString();
			if(Common.isNullOrEmpty(str)){
				tv_promo_code_submit.setVisibility(View.GONE);
				tv_promo_date.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点击回退键后的弹出对话框的事件处理
	 */
	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; the activity finishes only if the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认放弃生成订单？").setTitle("提示信息");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/*
	 * 判读用户是否是登录状态
	 */
	private boolean isLogin() {
		// Reads application state on each call rather than the member field, so it sees a login
		// recorded by HouseGenerateTask after a guest order.
		return TravelApplication.getSelf().getUserInfo() != null;
	}

	/*
	 * 填充数据
	 */
	private void fillResult() {
		// toppic is the cover image reference, requested as a 128 by 128 thumbnail.
		LoaderImageExpandUtil.displayImage(
				Common.getImgPath(toppic, 128, 128), iv_house_img);
		tv_title.setText(title);
		tv_address.setText(address);
		// The dates shown come from the schedule response, while the intime and outtime extras are
		// what is sent to the server.
		tv_intime.setText(houseScheduled.intime);
		tv_outtime.setText(houseScheduled.outtime);
		tv_mannum.setText(manNum);
		tv_num_house.setText(HOUSENUM);
		tv_date.setText(dateNum + "天");
		// The promo section is shown only when IsPromoCode is "1", both dates are present and now
		// falls within begin (inclusive) and end (exclusive). Both dates parse to midnight, so on
		// the end day itself the section is hidden. If parsing fails, the layout's default
		// visibility stays.
		if(!Common.isNullOrEmpty(isPromoCode)&&"1".equals(isPromoCode)&&!Common.isNullOrEmpty(promoCodeBeginTime)&&!Common.isNullOrEmpty(promoCodeEndTime)){
			//判断是否在优惠期内
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date=new Date();
			try {
				if(date.compareTo(sdf.parse(promoCodeBeginTime))>=0&&date.compareTo(sdf.parse(promoCodeEndTime))<0){
					rl_house_generate_group1.setVisibility(View.VISIBLE);
					rl_promo_group.setVisibility(View.VISIBLE);
				}else{
					rl_house_generate_group1.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}else{
			//没有优惠码活动则隐藏优惠码区域
			rl_house_generate_group1.setVisibility(View.GONE);
		}
	
		tv_price_subtotal.setText("￥" + houseScheduled.cost);
		tv_price_total.setText("￥" + houseScheduled.orderfee);
		tv_price_deposit.setText("￥" + houseScheduled.cashpledge);
		tv_increase.setText("￥" + houseScheduled.increase);
		tv_cleanprice.setText("￥" + houseScheduled.cleanprice);
		tv_name.setText(CHECKINNAME);
		tv_phone.setText(CHECKINTEL);
		// Guests see the email row only for a domestic number, filled with their verification
		// email; logged-in users see it only when mailcheck is "1".
		if (!isLogin()) {
			if (ISFOREIGN.equals("1")) {
					rl_mail_gen.setVisibility(View.GONE);
			} else {
					rl_mail_gen.setVisibility(View.VISIBLE);
					tv_mail_gen.setText(yanzhengemail);
				}
		} else {
			if (Common.isNullOrEmpty(member.mailcheck)
					|| !"1".equals(member.mailcheck)) {
				rl_mail_gen.setVisibility(View.GONE);
			} else {
				rl_mail_gen.setVisibility(View.VISIBLE);
				tv_mail_gen.setText(member.mail);
			}
		}
		// A margin of "-" or an empty margin shows a bare dash instead of a price.
		if("-".equals(houseScheduled.margin)||Common.isNullOrEmpty(houseScheduled.margin)){
			tv_price.setText("-");
		}else{
			tv_price.setText("￥" + houseScheduled.margin);
		}
		//命中免单免单价信息
		if(!Common.isNullOrEmpty(houseScheduled.promotiontypeid)&&houseScheduled.promotiontypeid.equals("9")){
			StringBuilder mianTip=new StringBuilder();
			mianTip.append("1.免订单促销期内价格最低一晚房费￥"+houseScheduled.fanpromotionprice);
			mianTip.append("\n2.需在线全款支付￥"+houseScheduled.orderfee);
			mianTip.append("\n3.入住后成功评价，免单金额￥"+houseScheduled.fanpromotionprice+"会自动返还到返现账户，可提现");
			// Integer division decides the note. For example, with dayprice 100 and a 35-day stay,
			// monthprice 2700 gives 90 < 100, so the month note appears. Otherwise, for a stay of
			// at least 7 days, weekprice 630 gives 90 < 100, so the week note appears. The month
			// check runs first, so only one of the notes can appear.
			if(Integer.parseInt(dateNum)>=30&&!Common.isNullOrEmpty(housedetail.monthprice)&&Integer.parseInt(housedetail.monthprice)/30<Integer.parseInt(housedetail.dayprice)){
				mianTip.append("\n4.订单满"+dateNum+"天，单日价格已按月价计算");
			}else if(Integer.parseInt(dateNum)>=7&&!Common.isNullOrEmpty(housedetail.weekprice)&&Integer.parseInt(housedetail.weekprice)/7<Integer.parseInt(housedetail.dayprice)){
				mianTip.append("\n4.订单满"+dateNum+"天，单日价格已按周价计算");
			}
			mianTips.setText(mianTip.toString());
			mianTips.setVisibility(View.VISIBLE);
			tv_price_deposit.setText("￥" + houseScheduled.orderfee);
		}
	}

	/**
	 * Shared handler for all clickable views, chosen by view id; every branch first passes the
	 * isClickable gate.
	 */
	View.OnClickListener onClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isClickable) {
				isClickable = false;
				switch (v.getId()) {
				case R.id.rl_terms:				//预定条款
					checkInput();
					startActivity(new Intent(mContext, PolicyActivity.class)
							.putExtra("type", 0).putExtra("pid",
									houseScheduled.punishment).putExtra(
									"punishmentdaynum",
									housedetail.punishmentdaynum));
					break;
				case R.id.rl_rule:	//入住限制
					checkInput();
					Common.dialog(mContext, null, guide,false);
					break;
				case R.id.btn_sub:	//确认
					checkInput();
					Analytics
							.trackEvent(AnalyticsConstant.GENERATE, "点击", "确认,90");
					// An unchecked terms box restores isClickable and returns early, so no order
					// is sent.
					if (!cb_accept.isChecked()) {
						Common.createCustomToast(mContext, "需要接受条款才能预订");
						isClickable = true;
						return;
					}
					// The order request runs off the UI thread; isClickable is restored at the end
					// of onClick, so repeat submissions are blocked by isSubClickable instead.
					new HouseGenerateTask().execute((Void) null);
					break;
				case R.id.tv_help_answer: //帮助
					checkInput();
					startActivity(new Intent(mContext, HelpAnswerActivity.class));
					break;
				case R.id.iv_promo_code_clear: //清空优惠码
					et_promo_code_input.setText("");
					break;
					
				case R.id.et_promo_code_input://输入优惠码
					if (tv_promo_code_submit.getVisibility() == View.GONE) {
						tv_promo_code_submit.setVisibility(View.VISIBLE);
						Animation ani = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.left_in);
						tv_promo_code_submit.startAnimation(ani);
					}
					break;
				case R.id.tv_promo_code_submit://提交优惠码
					// Stored in the field so HouseGenerateTask can send it, but only while the
					// applied-code view is showing.
					promoCode=et_promo_code_input.getText().toString();
					if(Common.isNullOrEmpty(promoCode)){
						Common.createCustomToast(
								getApplicationContext(), "请输入优惠码！");
						isClickable = true;
						return;
					}
					// Anonymous subclass supplies showPrices, which puts the discounted values in
					// the _promo views and strikes through the base prices.
					new CheckPromoCodeTask(HouseGenerateActivity.this, promoCode, intime, outtime, houseid, CHECKINTEL, manNum) {
						@Override
						void showPrices(CheckPromoCode result) {
							tv_price_subtotal_promo.setVisibility(View.VISIBLE);
							tv_price_subtotal_promo.setText("￥"+result.cost);
							tv_price_subtotal.setText("￥" + houseScheduled.cost);
							// setFlags replaces all paint flags, so the strike-through is the only
							// flag left until cancel resets it.
							tv_price_subtotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tv_price_total_promo.setVisibility(View.VISIBLE);
							tv_price_total_promo.setText("￥"+result.orderfee);
							tv_price_total.setText("￥" + houseScheduled.orderfee);
							tv_price_total.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tv_price_deposit.setText("￥"+result.cashpledge);
						}
					}.execute((Void) null);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					break;
				// Undoing a code restores the entry view and base prices. Because rl_promo_group1
				// is hidden again, HouseGenerateTask skips promoCode even though the field still
				// holds it.
				case R.id.tv_promo_cancel: //取消优惠码
					rl_promo_group1.setVisibility(View.GONE);
					rl_promo_group.setVisibility(View.VISIBLE);
					checkInput();
					et_promo_code_input.setText("");
					tv_price_subtotal_promo.setVisibility(View.GONE);
					tv_price_total_promo.setVisibility(View.GONE);
					tv_promo_date.setVisibility(View.GONE);
					tv_price_subtotal.setText("￥" + houseScheduled.cost);
					tv_price_total.setText("￥" + houseScheduled.orderfee);
					// Setting DEV_KERN_TEXT_FLAG overwrites the strike-through flag set in
					// showPrices, so the base prices are drawn normally again.
					tv_price_subtotal.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
					tv_price_total.getPaint().setFlags(Paint.DEV_KERN_TEXT_FLAG);
					tv_price_deposit.setText("￥" + houseScheduled.cashpledge);
					// A successful code hides mianTips, so the free-order tips and its orderfee
					// deposit value are restored here.
					if(!Common.isNullOrEmpty(houseScheduled.promotiontypeid)&&houseScheduled.promotiontypeid.equals("9")){
						mianTips.setVisibility(View.VISIBLE);
						tv_price_deposit.setText("￥" + houseScheduled.orderfee);
					}
					break;
				default:
					break;
				}
				isClickable = true;
			}
		}
	};

	/**
	 * Cover image reference, set in InitData and used by fillResult.
	 */
	String toppic;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 10 and 12 both reload the member from application state; code 10 also
		// shows the check-in phone again.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			this.member = TravelApplication.getSelf().getUserInfo();
			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText(CHECKINTEL);
		}else if(requestCode == 12 && resultCode == Activity.RESULT_OK){

			this.member = TravelApplication.getSelf().getUserInfo();
		}
	}

	// 预定
		private final class HouseGenerateTask extends AsyncTask<Void, Void, Member> {
			/**
			 * isCancel is set in onCancelled and checked in doInBackground and onPostExecute so a
			 * cancelled task does not send a request or touch the UI.
			 */
			private boolean isCancel;
			private Exception mException;

			@Override
			protected Member doInBackground(Void... params) {
				Member member = null;
				if (!isCancel&&isSubClickable) {
					isSubClickable = false;
					try {
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("houseid", houseid);
						maps.put("intime", intime);
						maps.put("outtime", outtime);
						maps.put("mannum", manNum);
						// A guest order sends uid "-1"; otherwise the logged-in member's result
						// field serves as the uid.
						maps.put("uid",
								isLogin() ? TravelApplication.getSelf()
										.getUserInfo().result : "-1");
						maps.put("rooms", HOUSENUM);
						// The code is sent only when the entry group is hidden and the applied
						// group is visible, which is the state a successful CheckPromoCodeTask
						// leaves.
						if (!Common.isNullOrEmpty(promoCode)
								&& rl_promo_group.getVisibility() == View.GONE
								&& rl_promo_group1.getVisibility() == View.VISIBLE) {
							maps.put("promocode", promoCode);
						}
						// Orders started from a push task carry flag "2" and the task id.
						if (!Common.isNullOrEmpty(pushTaskId)) {
							maps.put("flag", "2");
							maps.put("tsid", pushTaskId);
						}
						// The guest path uses message "abnew" and sends registration details; a
						// foreign number sends the verification code, a domestic one sends the
						// email.
						if (!isLogin()) {
							// 用户未登录
							maps.put("username", CHECKINNAME);
							maps.put("isforeign", ISFOREIGN);
							maps.put("telcode", TELCODE);
							maps.put("cellphonenumber", CHECKINTEL);
							if (ISFOREIGN.equals("1")) {
								maps.put("yanzhengma", YANZHENGMA);
							} else {
								maps.put("useremail", yanzhengemail);
							}
							maps.put("messagename", "abnew");
							member = HttpApi.getBeanByPullXml(maps,
									Member.class);
						} else {
							// The logged-in path uses message "ab"; self check-in sends both the
							// check-in phone and the login phone, otherwise only the check-in
							// phone.
							maps.put("isselfcheckin", ISSELFCHECKIN);
							if (ISSELFCHECKIN.equals("1")) {
								maps.put("checkinname", CHECKINNAME);
								maps.put("checkintel", CHECKINTEL);
								maps.put("cellphonenumber", LOGINCELLPHONE);
								maps.put("yanzhengma", YANZHENGMALOGIN);
							} else {
								maps.put("cellphonenumber", CHECKINTEL);
								maps.put("yanzhengma", YANZHENGMALOGIN);
							}
							maps.put("messagename", "ab");
							member = HttpApi.getBeanByPullXml(maps,
									Member.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mException = e;
					}
				}
				return member;
			}

			@Override
			protected void onPreExecute() {
				// Cancelling the loading dialog cancels the task and also closes the activity.
				Common.showLoading(mContext, "数据加载中,请稍候...",
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								Common.cancelLoading();
								onCancelled();
								finish();
							}
						});
			}

			@Override
			protected void onPostExecute(final Member result) {
				// Skips all UI work if the task was cancelled or the activity is closing.
				if (!isCancel && !HouseGenerateActivity.this.isFinishing()) {
					Common.cancelLoading();
					isSubClickable = true;
					if (result != null) {
						if ("1".equals(result.result)) {
							// A successful order disables the submit button so the same booking
							// cannot be sent twice.
							btn_sub.setClickable(false);
							if (!isLogin()) {
								//注册成功后处理
								result.result = result.uid;
								result.telephonecheck = "1";
								result.tel = CHECKINTEL;
								TravelApplication.getSelf().setUserInfo(result);
								ShareUtils shareUtils = new ShareUtils(mContext);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("user_name", result.tel);
								// The phone number is saved as the user name, and the chat service
								// is restarted when it is not connected so it picks up the new
								// login.
								shareUtils.setShareForMap("user_name", map);
								if(!ChatService.isConnect){
									stopService(new Intent(mContext, ChatService.class));
									startService(new Intent(mContext, ChatService.class));
								}
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							// Flash bookings must be paid within timelimit minutes; confirming
							// opens the order flow with state "2". Other bookings open the trip
							// list with type 3 and close this screen.
							if(isShanding){
								builder.setTitle("预订已提交，请立即支付");
								builder.setMessage("请在"+result.timelimit+ "分钟内完成支付，否则订单将过期\r如有疑问，请拨打客服电话：“400-000-0000”");
							}else{
								builder.setTitle("预订已提交");
								builder.setMessage("如有疑问，请拨打客服电话：“400-000-0000”");
							}
							builder.setPositiveButton(
									"确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if(isShanding){
												new OrderTransfer(HouseGenerateActivity.this, result.orderid,"2").DealState();
											}else{
												Intent intent = new Intent("com.solvivo.travel.intent.action.travelist");
												intent.putExtra("type", 3);
												startActivity(intent);
												finish();
											}
										}
									});
							builder.create().show();
						} else {
							// A non-"1" result shows the server's message; a null result goes
							// through the failure toast using mException.
							Common.createCustomToast(mContext, result.message);
						}
					} else {
						NotificationUtils.ToastReasonForFailure(mContext,
								mException);
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				cancel(true);
				this.isCancel = true;
				isSubClickable = true;
			}

		}
		
		/*
		 * 提交优惠码（预订页HouseScheduledActivity也用：两页的优惠码视图同id，优惠后的价格由showPrices写在各自页上）
		 */
		static abstract class CheckPromoCodeTask extends
				AsyncTask<Void, Void, CheckPromoCode> {

			/**
			 * The constructor looks up the promo views by id on the host, so any host layout must
			 * contain all five ids.
			 */
			private final Activity host;
			private final Context mContext;
			private final String promoCode, intime, outtime, houseid, CHECKINTEL, manNum;
			private final View rl_promo_group, rl_promo_group1, mianTips;
			private final TextView tv_promo_code, tv_promo_date;
			String promoStart, promoEnd;
			private boolean isCancel;
			private Exception mException;

			CheckPromoCodeTask(Activity host, String promoCode, String intime, String outtime, String houseid,
					String telephone, String manNum) {
				this.host = host;
				mContext = host;
				this.promoCode = promoCode;
				this.intime = intime;
				this.outtime = outtime;
				this.houseid = houseid;
				CHECKINTEL = telephone;
				this.manNum = manNum;
				rl_promo_group = host.findViewById(R.id.rl_promo_group);
				rl_promo_group1 = host.findViewById(R.id.rl_promo_group1);
				mianTips = host.findViewById(R.id.mianTips);
				tv_promo_code = (TextView) host.findViewById(R.id.tv_promo_code);
				tv_promo_date = (TextView) host.findViewById(R.id.tv_promo_date);
			}

			/** 优惠码有效时，在调用页上写优惠后的价格 */
			abstract void showPrices(CheckPromoCode result);

			@Override
			protected CheckPromoCode doInBackground(Void... params) {
				CheckPromoCode checkPromoCode = null;
				if (!isCancel) {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("promocode", promoCode);// 优惠码
					maps.put("intime", intime);
					maps.put("outtime", outtime);
					maps.put("houseid", houseid);
					maps.put("telephone", CHECKINTEL);
					maps.put("mannum", manNum);
					maps.put("messagename", "checkpromocode");
					try {
						checkPromoCode = HttpApi.getBeanByPullXml(maps,
								CheckPromoCode.class);
					} catch (Exception e) {
						e.printStackTrace();
						mException = e;
					}
				}
				return checkPromoCode;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Common.showLoading(mContext, "数据加载中,请稍候...",
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Common.cancelLoading();
								onCancelled();
							}
						});
			}

			@Override
			protected void onPostExecute(CheckPromoCode result) {
				super.onPostExecute(result);
				if (!isCancel && !host.isFinishing()) {
					Common.cancelLoading();
					if (result != null) {
						// On "1" the section switches to applied, hides mianTips and shows the
						// date range only when both ends are given, then calls showPrices.
						if("1".equals(result.result)){
							rl_promo_group.setVisibility(View.GONE);
							rl_promo_group1.setVisibility(View.VISIBLE);
							tv_promo_code.setText(promoCode);
							mianTips.setVisibility(View.GONE);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							if(!Common.isNullOrEmpty(result.codepricestart) && !Common.isNullOrEmpty(result.codepriceend)){
								promoStart = result.codepricestart;
								promoEnd=result.codepriceend;
								tv_promo_date.setVisibility(View.VISIBLE);
								tv_promo_date.setText("优惠日期："+promoStart+"至"+promoEnd);
							}
							showPrices(result);
						}else if("0".equals(result.result)){
							tv_promo_date.setVisibility(View.VISIBLE);
							Common.createCustomToast(mContext.getApplicationContext(), result.message);
							tv_promo_date.setText("输入已错误5次，请明天再试");
							if("优惠码已被使用".equals(result.message)){
								tv_promo_date.setText(result.message);
							}
			
						}else if("-1".equals(result.result)){
								Common.createCustomToast(mContext.getApplicationContext(), result.message);
								if(!Common.isNullOrEmpty(result.count)){
									tv_promo_date.setVisibility(View.VISIBLE);
									tv_promo_date.setText("输入错误，您还可以尝试"+result.count+"次");
									if("0".equals(result.count)){
										Common.createCustomToast(mContext.getApplicationContext(), result.message);
										tv_promo_date.setText("输入已错误5次，请明天再试");
									}
								}
						    }
					    } else {
						NotificationUtils.ToastReasonForFailure(mContext.getApplicationContext(), mException);
				      }
				  }
			  }

			@Override
			protected void onCancelled() {
				super.onCancelled();
				cancel(true);
				isCancel = true;
			}
	
	}

	/**
	 * Re-checks the promo entry when the screen returns, then records the page view; onPause ends
	 * the analytics session that onResume starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkInput();
		Analytics.showPageView(AnalyticsConstant.GENERATE);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
