/*
 * Shows one rental listing fetched by its id and sends the user on to booking, chat, map, photos,
 * comments, host profile and the description tabs. onCreate binds the views, then registerListener
 * wires the clicks and starts HouseDetailTask; on a result of "1" that task hands the parsed
 * HouseDetail to fillResult and then starts OnlineTasteTask, which needs the host id that
 * fillResult stored. The houseDetail field is shared by every click handler and by the favourite
 * task, so those only work once the load has finished. The static isfav and position fields carry
 * favourite state for screens opened with type 7.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.calendar.CalendarActivity;
import com.solvivo.travel.base.BaseActivity;
import com.solvivo.travel.base.Constant;
import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.HttpResult;
import com.solvivo.util.common.IntentUtil;
import com.solvivo.util.common.NetManager;
import com.solvivo.util.common.NotificationUtils;
import com.solvivo.util.common.ShareUtils;
import com.solvivo.util.common.TongJiTask;
import com.solvivo.util.common.UtilLog;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.CzDate;
import com.solvivo.util.entity.HouseDetail;
import com.solvivo.util.entity.Prompt;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HouseDetailActivity extends BaseActivity {
	private String houseid;
	private String title;
	/**
	 * Optional push task id from the "tsid" extra; it is forwarded to the booking screen only when
	 * non-empty.
	 */
	String pushTaskId;
	/**
	 * Launch mode from the "type" extra: 1 disables the host row, and 7 records position and
	 * updates the static isfav.
	 */
	int type = 0;
	public int width;
	/**
	 * Guards onClicker against a second tap while it builds and starts an intent; every exit path
	 * of the handler sets it back to true.
	 */
	private boolean isClickable = true;
	HouseStoreTask houseStoreTask;
	HouseDetailTask houseDetailTask;
	OnlineTasteTask onlineTasteTask;
	Context mContext;
	HouseDetail houseDetail;
	TextView tv_mianji, tv_number, tv_min_days, tv_check, tv_remain1, tv_remain2, tv_remain3, tv_final_price1,
			tv_final_price2, tv_final_price3;
	RelativeLayout rl_info, rl_lessor, rl_desc, rl_facility, rl_rules, rl_detail, rl_address, ll_promotion,
			rl_comment, rl_myinfo, rl_hdetail, rl_tel_guide, rl_schedule;
	LinearLayout ll_approve, ll_real_shot, ll_pic_list, ll_schedule, ll_address, ll_comment1, ll_comment, ll_lessor,
			ll_title_img, ll_shanding;
	ImageView iv_title_img, iv_address, iv_comment_img, iv_lessor_img, iv_address_triangle, iv_lessor_triangle,
			iv_isOnline;
	TextView tv_date1, tv_date2, tv_date3;
	TextView tv_desc, tv_register_time, tv_price, tv_title, tv_house_type, tv_rent_type, tv_time, tv_telnumber,
			tv_no, tv_comment_name, tv_comment_count, tv_comment_content, tv_lessor_content, tv_lessor_name,
			tv_preferential_date, tv_preferential_content, tv_sale_price, tv_ordercount, tv_commentnum;
	TextView tv_address;
	RelativeLayout rl_phone;
	/**
	 * Static, so its value outlives this screen; HouseStoreTask sets it only when the screen was
	 * opened with type 7.
	 */
	public static boolean isfav = true;
	ImageView iv_call, iv_call_service;
	Button btn_scheduled, btn_contact_lessor;
	private int currentTag = -1;
	LayoutInflater layoutInflater;
	PopupWindow mPopView;
	ScrollView scrollView;
	View v_bg;
	public View pop;
	// indexed by housetype - 1
	String[] houseType = { "公寓", "独栋别墅", "便捷酒店", "林间小屋", "豪宅", "城堡", "集体宿舍", "树屋", "船舱", "房车", "冰屋",
			"阁楼", "普通住宅", "四合院", "海边小屋", "家庭旅馆", "星级酒店", "青年旅舍", "其它" };

	/**
	 * Static list position taken from the "pid" extra when type is 7, with -1 meaning none.
	 */
	public static int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout must be set before ensureUI, because every findViewById below depends on it.
		setView(R.layout.house_detail);
		Intent intent = getIntent();
		houseid = intent.getStringExtra("houseid");
		type = intent.getIntExtra("type", 0);
		pushTaskId = this.getIntent().getStringExtra("tsid");
		if (type == 7) {
			position = intent.getIntExtra("pid", -1);
		}
		setTitleBar(1, "返回", "房源详情", "false");
		// ensureUI has to run before registerListener: the listeners attach to the views it finds,
		// and registerListener also starts the load whose result fills them.
		ensureUI();
		registerListener();
		width = TravelApplication.WIDTH;
	}

	/**
	 * Mode 0 toggles the favourite state and asks for login first if needed; mode 1 closes the
	 * screen. HouseStoreTask reads houseDetail.isfav, so mode 0 relies on the load having
	 * finished.
	 */
	@Override
	protected void handlerTitleBarEvent(int mode) {
		switch (mode) {
		case 0:
			if (isLogin()) {
				houseStoreTask = new HouseStoreTask();
				houseStoreTask.execute((Void) null);
			} else {
				dialog();
			}
			break;
		case 1:
			finish();
			break;
		}
	}

	/**
	 * A user counts as logged in when the global UID is non-empty and not the value "-1".
	 */
	private boolean isLogin() {
		return !Common.isNullOrEmpty(TravelApplication.UID) && !"-1".equals(TravelApplication.UID);
	}

	protected void ensureUI() {
		rl_schedule = (RelativeLayout) findViewById(R.id.rl_schedule);
		ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
		tv_date1 = (TextView) findViewById(R.id.tv_date1);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		tv_date3 = (TextView) findViewById(R.id.tv_date3);
		tv_remain1 = (TextView) findViewById(R.id.tv_remain1);
		tv_remain2 = (TextView) findViewById(R.id.tv_remain2);
		tv_remain3 = (TextView) findViewById(R.id.tv_remain3);
		tv_final_price1 = (TextView) findViewById(R.id.tv_final_price1);
		tv_final_price2 = (TextView) findViewById(R.id.tv_final_price2);
		tv_final_price3 = (TextView) findViewById(R.id.tv_final_price3);
		v_bg = findViewById(R.id.v_bg);
		// The dimming overlay stays hidden until fillResult shows the call guide popup.
		v_bg.setVisibility(View.GONE);
		ll_title_img = (LinearLayout) findViewById(R.id.ll_title_img);
		iv_title_img = (ImageView) findViewById(R.id.iv_title_img);
		tv_sale_price = (TextView) findViewById(R.id.tv_sale_price);
		btn_scheduled = (Button) findViewById(R.id.btn_scheduled);
		btn_contact_lessor = (Button) findViewById(R.id.btn_contact_lessor);
		rl_myinfo = (RelativeLayout) findViewById(R.id.rl_myinfo);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		rl_desc = (RelativeLayout) findViewById(R.id.rl_desc);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
		rl_facility = (RelativeLayout) findViewById(R.id.rl_facility);
		rl_rules = (RelativeLayout) findViewById(R.id.rl_rules);
		ll_promotion = (RelativeLayout) findViewById(R.id.ll_promotion);
		ll_approve = (LinearLayout) findViewById(R.id.ll_approve);
		ll_real_shot = (LinearLayout) findViewById(R.id.ll_real_shot);
		tv_preferential_date = (TextView) findViewById(R.id.tv_preferential_date);
		tv_preferential_content = (TextView) findViewById(R.id.tv_preferential_content);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		iv_address_triangle = (ImageView) findViewById(R.id.iv_address_triangle);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_no = (TextView) findViewById(R.id.tv_no);
		iv_isOnline = (ImageView) findViewById(R.id.iv_isOnline);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment1 = (LinearLayout) findViewById(R.id.ll_comment1);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		iv_comment_img = (ImageView) findViewById(R.id.iv_comment_img);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_comment_name = (TextView) findViewById(R.id.tv_comment_name);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
		rl_lessor = (RelativeLayout) findViewById(R.id.rl_lessor);
		ll_lessor = (LinearLayout) findViewById(R.id.ll_lessor);
		iv_lessor_triangle = (ImageView) findViewById(R.id.iv_lessor_triangle);
		iv_lessor_img = (ImageView) findViewById(R.id.iv_lessor_img);
		tv_lessor_name = (TextView) findViewById(R.id.tv_lessor_name);
		tv_lessor_content = (TextView) findViewById(R.id.tv_lessor_content);
		tv_register_time = (TextView) findViewById(R.id.tv_register_time);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_rent_type = (TextView) findViewById(R.id.tv_rent_type);
		tv_house_type = (TextView) findViewById(R.id.tv_house_type);
		tv_mianji = (TextView) findViewById(R.id.tv_mianji);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_min_days = (TextView) findViewById(R.id.tv_min_days);
		tv_check = (TextView) findViewById(R.id.tv_check);
		ll_pic_list = (LinearLayout) findViewById(R.id.ll_pic_list);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The info section stays hidden until fillResult knows whether the viewer owns the
		// listing.
		rl_info.setVisibility(View.GONE);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_telnumber = (TextView) findViewById(R.id.tv_telnumber);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		iv_call_service = (ImageView) findViewById(R.id.iv_call_service);
		rl_phone.setVisibility(View.VISIBLE);

		rl_hdetail = (RelativeLayout) findViewById(R.id.rl_hdetail);
		// The popup content is inflated without a parent, so its views are found on pop rather
		// than on the activity layout.
		pop = LayoutInflater.from(mContext).inflate(R.layout.pop, null);
		rl_tel_guide = (RelativeLayout) pop.findViewById(R.id.rl_tel_guide);
		rl_tel_guide.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_ordercount = (TextView) findViewById(R.id.tv_ordercount);
		tv_commentnum = (TextView) findViewById(R.id.tv_commentnum);
		ll_shanding = (LinearLayout) findViewById(R.id.ll_shanding);
	}

	protected void registerListener() {
		rl_schedule.setOnClickListener(onClicker);
		ll_schedule.setOnClickListener(onClicker);
		ll_title_img.setOnClickListener(onClicker);
		btn_scheduled.setOnClickListener(onClicker);
		btn_contact_lessor.setOnClickListener(onClicker);
		rl_desc.setOnClickListener(onClicker);
		rl_detail.setOnClickListener(onClicker);
		rl_facility.setOnClickListener(onClicker);
		rl_rules.setOnClickListener(onClicker);
		rl_address.setOnClickListener(onClicker);
		ll_address.setOnClickListener(onClicker);
		rl_comment.setOnClickListener(onClicker);
		ll_comment1.setOnClickListener(onClicker);
		rl_lessor.setOnClickListener(onClicker);
		ll_lessor.setOnClickListener(onClicker);
		// With type 1 the host row keeps the look of a plain row, cannot be tapped, and loses its
		// arrow.
		if (type == 1) {
			rl_lessor.setBackgroundResource(R.drawable.a_menu_item_top_normal);
			ll_lessor.setBackgroundResource(R.drawable.a_menu_bottom_text_normal);
			rl_lessor.setClickable(false);
			ll_lessor.setClickable(false);
			iv_lessor_triangle.setVisibility(View.GONE);
		}
		// The detail request starts here, after all listeners are in place.
		houseDetailTask = new HouseDetailTask();
		houseDetailTask.execute((Void) null);

		// Listing hotline: asks for confirmation, logs the call through TongJiTask with the user's
		// and listing's details, then dials. Nothing happens when the listing has no call number.
		iv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent("房源详情", "点击", "400电话,1");
				if (!Common.isNullOrEmpty(houseDetail.callnum)) {
					Builder builder = new AlertDialog.Builder(HouseDetailActivity.this).setTitle("提示").setMessage(
							"确认拨打电话" + houseDetail.callnum);
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
							HashMap<String, String> pairs = new HashMap<String, String>();
							pairs.put("uid", TravelApplication.UID);
							pairs.put("houseid", houseDetail.houseid);
							pairs.put("housetitle", houseDetail.title);
							pairs.put("email", TravelApplication.member.mail);
							pairs.put("mobile", TravelApplication.member.tel);
							pairs.put("callnum", houseDetail.callnum);
							pairs.put("calltime", houseDetail.calltime);
							new TongJiTask().sendCallLog(pairs);
							// Spaces are removed and the extension marker becomes a comma, so "400
							// 123 4567转89" dials "4001234567,89"; a comma in a dial string is a
							// pause before the extension digits.
							String number = (houseDetail.callnum).replace(" ", "").replace("转", ",");
							IntentUtil.dialPhone(HouseDetailActivity.this, number, false);
						}
					});
					// The dialog is shown only while the activity is still alive, since showing
					// one for a finishing activity can fail.
					if (!isFinishing()) {
						builder.create().show();
					}
				}
			}
		});

		// Service hotline: same flow as above, but the number comes from the servicetelephone
		// string resource and dashes are removed as well as spaces.
		iv_call_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent("房源详情", "点击", "400电话,1");
				final String telephone_num = HouseDetailActivity.this.getResources().getString(
						R.string.servicetelephone);
				Builder builder = new AlertDialog.Builder(HouseDetailActivity.this).setTitle("提示").setMessage(
						"确认拨打电话" + telephone_num);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						dlg.dismiss();
						HashMap<String, String> pairs = new HashMap<String, String>();
						pairs.put("uid", TravelApplication.UID);
						pairs.put("houseid", houseDetail.houseid);
						pairs.put("housetitle", houseDetail.title);
						pairs.put("email", TravelApplication.member.mail);
						pairs.put("mobile", TravelApplication.member.tel);
						pairs.put("callnum", telephone_num);
						pairs.put("calltime", houseDetail.calltime);
						new TongJiTask().sendCallLog(pairs);
						String number = telephone_num.replace("-", "").replace(" ", "");
						IntentUtil.dialPhone(HouseDetailActivity.this, number, false);
					}
				});
				if (!isFinishing()) {
					builder.create().show();
				}
			}
		});
	}

	/**
	 * Copies the loaded listing into the views: call guide, owner check, promotion and price,
	 * counts, types, title image, description, address map, comment preview, host card, up to four
	 * thumbnails and the next three days of availability.
	 */
	private void fillResult(HouseDetail result) {
		houseDetail = result;
		if ("0".equals(houseDetail.result)) {
			Common.createCustomToast(mContext, houseDetail.message);
			finish();
		} else if (houseDetail == null) {
			Common.createCustomToast(mContext, "网络连接超时，请稍后重试！");
			finish();
		} else {
			// Constant.FLAG is global; "true" shows the call guide popup once and switches the
			// flag to "false", so later detail screens take the plain branch below.
			if ("true".equals(Constant.FLAG)) {
				if (!Common.isNullOrEmpty(houseDetail.callnum) && !Common.isNullOrEmpty(houseDetail.calltime)) {
					new ShareUtils(mContext).setStringForShare("num", "num", "1");
					Constant.FLAG = "false";
					rl_tel_guide.setVisibility(View.VISIBLE);
					rl_phone.setVisibility(View.VISIBLE);
					tv_time.setText(houseDetail.calltime);
					tv_telnumber.setText(houseDetail.callnum);
					// These touch listeners close the guide on the first touch on the page, the
					// phone bar or the guide itself.
					scrollView.setOnTouchListener(new OnTouch());
					rl_phone.setOnTouchListener(new OnTouch());
					rl_tel_guide.setOnTouchListener(new OnTouch());
					v_bg.setVisibility(View.VISIBLE);
					// An alpha of 150 out of 255 leaves the dimming overlay partly see-through.
					v_bg.getBackground().setAlpha(150);
					mPopView = new PopupWindow(pop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
					// The popup sits at the bottom right, lifted by the phone bar's height so that
					// it appears above the bar.
					mPopView.showAtLocation(rl_phone, Gravity.BOTTOM | Gravity.RIGHT, 0, rl_phone.getHeight());
					mPopView.update();
				} else {
					rl_phone.setVisibility(View.GONE);
				}
			} else if ("false".equals(Constant.FLAG)) {
				rl_tel_guide.setVisibility(View.GONE);
				rl_phone.setVisibility(View.GONE);
				if (!Common.isNullOrEmpty(houseDetail.callnum) && !Common.isNullOrEmpty(houseDetail.calltime)) {
					rl_phone.setVisibility(View.VISIBLE);
					tv_time.setText(houseDetail.calltime);
					tv_telnumber.setText(houseDetail.callnum);
				} else {
					rl_phone.setVisibility(View.GONE);
				}
			}
			// A logged-in user who is the listing's host (UID equal to fdid) does not see the info
			// section.
			if (isLogin() && TravelApplication.UID.equals(houseDetail.fdid)) {
				rl_info.setVisibility(View.GONE);
			} else {
				rl_info.setVisibility(View.VISIBLE);
			}
			// The badge area appears when at least one of these holds: an active promotion, an
			// approved listing or a real photo set; the approval and photo badges inside it are
			// then hidden one by one.
			if ((houseDetail.promotiontype != null && !"0".equals(houseDetail.promotiontype))
					|| "1".equals(houseDetail.isapprove) || "1".equals(houseDetail.isphoto)) {
				ll_promotion.setVisibility(View.VISIBLE);
				if (Common.isNullOrEmpty(houseDetail.isapprove) || "0".equals(houseDetail.isapprove)) {
					ll_approve.setVisibility(View.GONE);
				}
				if (Common.isNullOrEmpty(houseDetail.isphoto) || "0".equals(houseDetail.isphoto)) {
					ll_real_shot.setVisibility(View.GONE);
				}
				if (houseDetail.promotiontype != null && !"0".equals(houseDetail.promotiontype)) {
					if (houseDetail.promotionbegintime != null && houseDetail.promotionendtime != null
							&& !"0".equals(houseDetail.promotionbegintime) && !"0".equals(houseDetail.promotionendtime)) {
						try {
							// Keeps the date part before the first space, drops its first five
							// characters (the year and its dash for a yyyy-MM-dd value) and turns
							// the remaining dashes into dots, so the range reads "MM.dd-MM.dd". A
							// badly formed time leaves the date text unset.
							String date = houseDetail.promotionbegintime.split(" ")[0].substring(5)
									.replaceAll("-", ".")
									+ "-"
									+ houseDetail.promotionendtime.split(" ")[0].substring(5).replaceAll("-", ".");
							tv_preferential_date.setText(date);
						} catch (Exception e) {
						}
					}
					tv_preferential_content.setText(houseDetail.promotiontext);
					// Promotion type "4" shows the normal day price. Any other promotion shows
					// lastprice and, when it differs, the day price struck through as the original
					// price.
					if ("4".equals(houseDetail.promotiontype)) {
						tv_sale_price.setText(houseDetail.dayprice);
					} else {
						if (!houseDetail.lastprice.equals(houseDetail.dayprice)) {
							tv_price.setText("原价￥" + houseDetail.dayprice);
							tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						}
						tv_sale_price.setText(houseDetail.lastprice);
					}
				} else {
					tv_sale_price.setText(houseDetail.dayprice);
				}
			} else {
				tv_sale_price.setText(houseDetail.dayprice);
			}
			tv_title.setText(houseDetail.title);
			// Missing or zero counts show "--" instead of a number.
			if (!Common.isNullOrEmpty(houseDetail.ordercount) && !houseDetail.ordercount.equals("0")) {
				tv_ordercount.setText("房间预订:" + houseDetail.ordercount + "天");
			} else {
				tv_ordercount.setText("房间预订:--");
			}
			if (!Common.isNullOrEmpty(houseDetail.pingcount) && !houseDetail.pingcount.equals("0")) {
				tv_commentnum.setText("房间评价:" + houseDetail.pingcount + "条");
			} else {
				tv_commentnum.setText("房间评价:--");
			}
			if (houseDetail.isshan.equals("1")) {
				ll_shanding.setVisibility(View.VISIBLE);
			}
			if ("1".equals(houseDetail.roomtype)) {
				tv_rent_type.setText("出租类型:单间出租");
			} else if ("2".equals(houseDetail.roomtype)) {
				tv_rent_type.setText("出租类型:床位出租");
			} else if ("3".equals(houseDetail.roomtype)) {
				tv_rent_type.setText("出租类型:整套出租");
			}
			if (!Common.isNullOrEmpty(houseDetail.housetype)) {
				// housetype is trimmed and parsed, then shifted down by one to index houseType.
				tv_house_type.setText("房屋类型:" + houseType[Integer.parseInt(houseDetail.housetype.trim()) - 1]);
			}
			if (!Common.isNullOrEmpty(houseDetail.housearea)) {
				tv_mianji.setText("房屋面积:" + houseDetail.housearea);
			}

			tv_number.setText("可住人数:" + houseDetail.mannum + "人");
			// A minimum stay of "0" is shown as unlimited, and any other value as a day count.
			tv_min_days.setText("最少天数:" + ("0".equals(houseDetail.minday) ? "无限制" : houseDetail.minday + "天"));
			tv_check.setText("提供发票:" + ("0".equals(houseDetail.haveinvoice) ? "不提供" : "可提供"));
			// The id from the intent overwrites the parsed one, so every later intent and the
			// favourite request use the id this screen was opened with.
			houseDetail.houseid = houseid;
			title = houseDetail.title;
			// The title bar's right label mirrors the favourite state, and HouseStoreTask updates
			// it after each toggle.
			if ("0".equals(houseDetail.isfav)) {
				setTitleBar(1, "返回", "房源详情", "未收藏");
			} else {
				setTitleBar(1, "返回", "房源详情", "已收藏");
			}
			TravelApplication.dcm.setImageViewDrawable(iv_title_img, Common.getImgPath(houseDetail.toppic, 400, 400),
					R.drawable.house_home_bg);
			if (Common.isNullOrEmpty(houseDetail.description)) {
				tv_desc.setText("暂无信息");
			} else {
				tv_desc.setText(houseDetail.description);
			}
			tv_address.setText(getString(R.string.address) + "：" + houseDetail.area);
			if (Common.isNullOrEmpty(houseDetail.point)) {
				tv_no.setVisibility(View.VISIBLE);
				iv_address.setVisibility(View.GONE);
			}
			// The newest comment is previewed only when commentcount is present and not "0";
			// otherwise the whole preview block is hidden.
			if (!Common.isNullOrEmpty(houseDetail.commentcount) && !"0".equals(houseDetail.commentcount)) {
				tv_comment_count
						.setText(getString(R.string.comment) + "（" + houseDetail.commentcount + "）");
				tv_comment_name.setText(houseDetail.commentfirstname + houseDetail.commentlastname);
				tv_comment_content.setText(houseDetail.commentcontent);
				TravelApplication.dcm.setImageViewDrawable(iv_comment_img,
						Common.getImgPath(houseDetail.commenticon, 128, 128), R.drawable.a_avatar);

			} else {
				ll_comment.setVisibility(View.GONE);
			}
			tv_lessor_name.setText(houseDetail.fdfirstname + houseDetail.fdlastname);
			tv_lessor_content.setText(houseDetail.replyrate);
			TravelApplication.dcm.setImageViewDrawable(iv_lessor_img, Common.getImgPath(houseDetail.fdicon, 128, 128),
					R.drawable.a_avatar);
			if (!Common.isNullOrEmpty(houseDetail.fdctime)) {
				// Only the date part before the first space of the host's registration time is
				// shown.
				tv_register_time.setText(houseDetail.fdctime.split(" ")[0]);
			}
			// point holds "latitude,longitude": the static map takes xs from the second part and
			// ys from the first, and is sized to the screen width less 20 by a quarter of the
			// screen height, for example width=700&height=320 on a 720x1280 screen.
			if (!Common.isNullOrEmpty(houseDetail.point)) {
				iv_address.setVisibility(View.VISIBLE);
				tv_no.setVisibility(View.GONE);
				String size = "&width=" + (TravelApplication.WIDTH - 20) + "&height=" + TravelApplication.HEIGHT / 4;
				try {
					String path = "http://search3.mapabc.com/sisserver?config=WMAP&xs="
							+ (houseDetail.point).split(",")[1].trim() + "&ys="
							+ (houseDetail.point).split(",")[0].trim() + "&names="
							+ URLEncoder.encode("", "gbk")
							+ "&maplevel=1&showLogo=false&content=map&icons=sf04&a_k=" + NetManager.MAPAPC_INTERFACE_URL_KEY
							+ size;
					TravelApplication.dcm.setImageViewBgDrawable(iv_address, path, R.drawable.house_home_bg);
				} catch (Exception e) {

				}
			} else {
				// Without coordinates the address row cannot be tapped and shows the no-data text
				// instead of a map.
				rl_address.setClickable(false);
				ll_address.setClickable(false);
				iv_address_triangle.setVisibility(View.GONE);
				iv_address.setVisibility(View.GONE);
				tv_no.setVisibility(View.VISIBLE);
			}
			// At most four thumbnails are added; "a,b,c,d,e,f" gives four. Tapping any of them
			// opens the gallery with the full list, not only the shown ones.
			if (!Common.isNullOrEmpty(houseDetail.allpic) && (houseDetail.allpic).split(",").length > 0) {
				String[] pics = (houseDetail.allpic).split(",");
				int size = pics.length;
				if (size > 4) {
					size = 4;
				}
				for (int i = 0; i < size; i++) {
					LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.house_detail_item, null);
					ImageView iv_pic = (ImageView) layout.findViewById(R.id.iv_pic);
					TravelApplication.dcm.setImageViewDrawable(iv_pic, Common.getImgPath(pics[i], 128, 128),
							R.drawable.a_image_loding);
					iv_pic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(mContext, HouseDetailPicActivity.class);
							intent.putExtra("allpic", houseDetail.allpic);
							startActivity(intent);
						}
					});
					ll_pic_list.addView(layout);
				}
			}
			UtilLog.i("url", houseDetail.tolietcount);
			// At least three dated entries are needed. Each day shows the number of rooms left, or
			// no rooms with the price hidden; its price is the day's pqprice when a discount type
			// is set, otherwise lastprice.
			ArrayList<CzDate> czlist = houseDetail.getList();
			if (czlist != null && czlist.size() > 2) {
				CzDate czDate1 = czlist.get(0);
				CzDate czDate2 = czlist.get(1);
				CzDate czDate3 = czlist.get(2);
				tv_date1.setText(czDate1.riqi);
				tv_date2.setText(czDate2.riqi);
				tv_date3.setText(czDate3.riqi);
				if (Common.isNullOrEmpty(czDate1.taoshu) || "0".equals(czDate1.taoshu)) {
					tv_remain1.setText("无房");
					tv_final_price1.setVisibility(View.INVISIBLE);
				} else {
					tv_remain1.setText("剩余" + czDate1.taoshu + "套");
					if (!Common.isNullOrEmpty(czDate1.youhuitype)) {
						tv_final_price1.setText("¥" + czDate1.pqprice);
					} else {
						tv_final_price1.setText("¥" + houseDetail.lastprice);
					}
				}
				if (Common.isNullOrEmpty(czDate2.taoshu) || "0".equals(czDate2.taoshu)) {
					tv_remain2.setText("无房");
					tv_final_price2.setVisibility(View.INVISIBLE);
				} else {
					tv_remain2.setText("剩余" + czDate2.taoshu + "套");
					if (!Common.isNullOrEmpty(czDate2.youhuitype)) {
						tv_final_price2.setText("¥" + czDate2.pqprice);
					} else {
						tv_final_price2.setText("¥" + houseDetail.lastprice);
					}
				}
				if (Common.isNullOrEmpty(czDate3.taoshu) || "0".equals(czDate3.taoshu)) {
					tv_remain3.setText("无房");
					tv_final_price3.setVisibility(View.INVISIBLE);
				} else {
					tv_remain3.setText("剩余" + czDate3.taoshu + "套");
					if (!Common.isNullOrEmpty(czDate3.youhuitype)) {
						tv_final_price3.setText("¥" + czDate3.pqprice);
					} else {
						tv_final_price3.setText("¥" + houseDetail.lastprice);
					}
				}
			}
		}
	}

	/**
	 * Loads the listing detail in the background behind a cancelable loading dialog; cancelling
	 * the dialog also closes the screen.
	 */
	private final class HouseDetailTask extends AsyncTask<Void, Void, HouseDetail> {
		private boolean isCancel;
		private Exception mException;

		@Override
		protected void onPreExecute() {
			Common.showLoading(mContext, "数据加载中,请稍候...", new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Common.cancelLoading();
					// Marks the task cancelled, so a later doInBackground or onPostExecute does
					// nothing.
					onCancelled();
					finish();
				}
			});
		}

		@Override
		protected HouseDetail doInBackground(Void... params) {
			HouseDetail result = null;
			// Skips the request when cancelled before it starts; the uid is sent only for
			// logged-in users, so favourite state can be returned for them.
			if (!isCancel) {
				try {
					HashMap<String, String> pairs = new HashMap<String, String>();
					pairs.put("houseid", houseid);
					if (isLogin()) {
						pairs.put("uid", TravelApplication.UID);
					}
					result = HttpResult.getHouseDetailByPullXml("hd.ashx", pairs, "threedays");
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(HouseDetail result) {
			// Results are dropped when the task was cancelled or the activity is finishing, so no
			// views are touched after close.
			if (!isCancel && !isFinishing()) {
				Common.cancelLoading();
				if (result != null) {
					// "1" fills the screen and then checks the host's online state. "-1" or an
					// empty message means the listing is gone; any other result shows the server
					// message. Each failure closes the screen.
					if ("1".equals(result.result)) {
						fillResult(result);
						onlineTasteTask = new OnlineTasteTask();
						onlineTasteTask.execute((Void) null);
					} else if ("-1".equals(result.result) || Common.isNullOrEmpty(result.message)) {
						Common.createCustomToast(mContext, "房源已下架");
						finish();
					} else {
						Common.createCustomToast(mContext, result.message);
						finish();
					}
				} else {
					// A null result means the request threw, and the saved exception picks the
					// failure message.
					NotificationUtils.ToastReasonForFailure(mContext, mException);
					finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancels the running work as well and sets the flag checked in doInBackground and
			// onPostExecute.
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * Adds or removes the favourite for this listing, depending on the current houseDetail.isfav,
	 * and updates the title bar label to match.
	 */
	private final class HouseStoreTask extends AsyncTask<Void, Void, Prompt> {
		private Exception exception;

		@Override
		protected Prompt doInBackground(Void... params) {
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("houseid", houseid);
				// The request is sent only when logged in; otherwise null is returned with no
				// exception, and onPostExecute shows a failure message built from that null.
				if (isLogin()) {
					pairs.put("uid", TravelApplication.UID);
					// Type "1" asks to add the favourite and type "0" asks to remove it, chosen
					// from the current state.
					if ("0".equals(houseDetail.isfav)) {
						pairs.put("type", "1");
					} else {
						pairs.put("type", "0");
					}
					return HttpResult.getBeanByPullXml("fv.ashx", pairs, Prompt.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			// For type 7, isfav starts as true and is switched to false only when adding fails or
			// removing succeeds.
			if (type == 7) {
				isfav = true;
			}
			if (result != null) {
				// A result of "-1" sends the user to log in again.
				if ("-1".equals(result.result)) {
					Common.login(mContext);
				} else if ("0".equals(houseDetail.isfav)) {
					if ("1".equals(result.result)) {
						houseDetail.isfav = "1";
						setTitleBar(1, "返回", "房源详情", "已收藏");
						Common.createCustomToast(mContext, "房源收藏成功");
					} else {
						Common.createCustomToast(mContext, "房源收藏失败");
						if (type == 7) {
							isfav = false;
						}
					}
				} else {
					if ("1".equals(result.result)) {
						houseDetail.isfav = "0";
						setTitleBar(1, "返回", "房源详情", "未收藏");
						Common.createCustomToast(mContext, "房源取消收藏成功");
						if (type == 7) {
							isfav = false;
						}
					} else {
						Common.createCustomToast(mContext, "房源取消收藏失败");
					}
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, exception);
			}
		}
	}

	/**
	 * Asks the chat service whether the host, sent as "y:" plus fdid, is online, and shows the
	 * online or offline mark.
	 */
	private final class OnlineTasteTask extends AsyncTask<Void, Void, Prompt> {
		private Exception mException;

		@Override
		protected Prompt doInBackground(Void... params) {
			Prompt result = null;
			try {
				HashMap<String, String> pairs = new HashMap<String, String>();
				pairs.put("username", "y:" + houseDetail.fdid);
				result = HttpResult.getBeanByPullXml("OnLine", pairs, Prompt.class,
						"http://chat.travel.example/");
			} catch (Exception e) {
				e.printStackTrace();
				mException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Prompt result) {
			if (result != null) {
				// The mark is hidden when the host is the viewer, and also when the result is
				// neither "1" nor "0".
				if (isLogin() && TravelApplication.UID.equals(houseDetail.fdid)) {
					iv_isOnline.setVisibility(ImageView.GONE);
				} else {
					if ("1".equals(result.result)) {
						iv_isOnline.setBackgroundResource(R.drawable.chat_houselist_online_n);
						iv_isOnline.setVisibility(ImageView.VISIBLE);
					} else if ("0".equals(result.result)) {
						iv_isOnline.setBackgroundResource(R.drawable.chat_houselist_offline_h);
						iv_isOnline.setVisibility(ImageView.VISIBLE);
					} else {
						iv_isOnline.setVisibility(ImageView.GONE);
					}
				}
			} else {
				NotificationUtils.ToastReasonForFailure(mContext, mException);
			}
		}
	}

	/**
	 * Shared click handler: each case fills the intent for its target screen and one animated
	 * start at the end launches it. The cases that need a login show the login dialog and return
	 * early.
	 */
	OnClickListener onClicker = new OnClickListener() {
		public void onClick(View v) {
			if (isClickable) {
				isClickable = false;
				Intent intent = new Intent();

				switch (v.getId()) {
				case R.id.rl_schedule:
				case R.id.ll_schedule:
					CalendarActivity.isTouch = false;
					intent.setClass(mContext, CalendarActivity.class);
					// The calendar starts on the first availability date, which relies on the
					// loaded list having at least one entry.
					intent.putExtra("currentTime",
							houseDetail.getList().get(0).riqi);
					intent.putExtra("houseid", houseDetail.houseid);
					break;

				case R.id.ll_title_img:
					intent.setClass(mContext, HouseDetailPicActivity.class);
					intent.putExtra("allpic", houseDetail.allpic);
					break;

				case R.id.btn_scheduled:
					Analytics.trackEvent("详情", "点击", "预订,90");
					if (!isLogin()) {
						isClickable = true;
						dialog();
						return;
					}
					// Only the date part before the first space of the promotion times is
					// forwarded; a missing time is sent as an empty string.
					String begintime = "";
					String endtime = "";
					if (!Common.isNullOrEmpty(houseDetail.promotionbegintime)) {
						begintime = houseDetail.promotionbegintime.split(" ")[0];
					}
					if (!Common.isNullOrEmpty(houseDetail.promotionendtime)) {
						endtime = houseDetail.promotionendtime.split(" ")[0];
					}
					intent.setClass(mContext, HouseScheduledActivity.class);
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
					intent.putExtra("promotionprice", houseDetail.promotionprice);
					if (!Common.isNullOrEmpty(pushTaskId)) {
						intent.putExtra("tsid", pushTaskId);
					}
					break;

				case R.id.btn_contact_lessor:
					Analytics.trackEvent("详情", "点击", "联系房东,80");
					if (!isLogin()) {
						isClickable = true;
						dialog();
						return;
					}
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("houseid", houseDetail.houseid);
					intent.putExtra("houseToppic", houseDetail.toppic);
					intent.putExtra("houseTitle", houseDetail.title);
					intent.putExtra("houseAddress", houseDetail.area);
					intent.putExtra("Id", houseDetail.fdid);
					intent.putExtra("lessor_name",
							houseDetail.fdfirstname + houseDetail.fdlastname);
					intent.putExtra("lessor_icon", houseDetail.fdicon);
					break;
				// the description sections fall through so each one selects its own tab
				case R.id.rl_desc:
					currentTag = 0;
				case R.id.rl_detail:
					if (currentTag == -1) {
						currentTag = 1;
					}
				case R.id.rl_facility:
					if (currentTag == -1) {
						currentTag = 2;
					}
				case R.id.rl_rules:
					if (currentTag == -1) {
						currentTag = 3;
					}
					intent.setClass(mContext, HouseDescribeActivity.class);
					intent.putExtra("houseDetail", houseDetail);
					intent.putExtra("currentTag", currentTag);
					currentTag = -1;
					break;

				case R.id.rl_address:
				case R.id.ll_address:
					intent.setClass(mContext, LocationMapActivity.class);
					// A null point or one without a comma throws here; the handler then shows no
					// data, reopens clicks and skips the start.
					try {
						intent.putExtra("lat", houseDetail.point.split(",")[0]);
						intent.putExtra("lng", houseDetail.point.split(",")[1]);
					} catch (Exception e) {
						Common.createCustomToast(mContext, "暂无数据");
						isClickable = true;
						return;
					}
					intent.putExtra("title", houseDetail.title);
					break;
				case R.id.rl_comment:
				case R.id.ll_comment1:
					intent.setClass(mContext, CommentActivity.class);
					intent.putExtra("Id", houseDetail.fdid);
					intent.putExtra("houseid", houseDetail.houseid);
					intent.putExtra("commenttype", 1);
					break;
				case R.id.rl_lessor:
				case R.id.ll_lessor:
					intent.setClass(mContext, MemberInfoActivity.class);
					intent.putExtra("Id", houseDetail.fdid);
					intent.putExtra("lessor_name",
							houseDetail.fdfirstname + houseDetail.fdlastname);
					break;
				}
				ActivityAnimaUtils.startActivity(intent, HouseDetailActivity.this);
				isClickable = true;
			}
		}
	};

	/**
	 * Login prompt: the positive button opens the login screen, while the other button or a back
	 * press only closes the dialog.
	 */
	private void dialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("当前操作需要登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ActivityAnimaUtils.startActivity(new Intent(mContext, LoginActivity.class),
								HouseDetailActivity.this);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.showPageView("详情-房源详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Closes the call guide popup and the dimming overlay on the first touch. Returning false lets
	 * the touch still reach the view, so scrolling keeps working.
	 */
	private class OnTouch implements android.view.View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mPopView.isShowing()) {
				mPopView.setOutsideTouchable(true);
				mPopView.dismiss();
				v_bg.setVisibility(View.GONE);
			}
			return false;
		}
	}
}
