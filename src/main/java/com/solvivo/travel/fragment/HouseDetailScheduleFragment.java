/*
 * Fills one section of a house detail page from a house record, chosen by a type number: 1 builds
 * a row of dated price cells from a list of rental dates, 2 builds four icon-over-text tiles for
 * the room type and sizes, and 3 builds up to five facility tiles whose icons are looked up by
 * name. onCreateView must run first, because it finds the container and the two text views that
 * fillInstance writes to. Every tile is appended to the same container with weight 1, and the link
 * text opens a further screen that receives the house record or its id.
 */
package com.solvivo.travel.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvivo.calendar.extend.CalendarScheduleActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.activity.HouseCalendarLayout;
import com.solvivo.travel.activity.HouseDescribeActivity;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.util.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HouseDetailScheduleFragment extends Fragment {

	/**
	 * Container that fillInstance appends its tiles to; it is never cleared here, so each call
	 * adds to whatever an earlier call left.
	 */
	LinearLayout house_calendar;

	TextView title;
	/**
	 * Link text whose click listener is set per section type; a later fillInstance call replaces
	 * the earlier listener.
	 */
	TextView more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root the layout root's own layout attributes are not turned into layout
		// parameters, and the view is not attached here; the fragment machinery attaches the
		// returned view.
		View view = inflater.inflate(R.layout.house_detail_schedule, null);
		this.house_calendar = (LinearLayout) view
				.findViewById(R.id.house_calendar);
		this.title = (TextView) view.findViewById(R.id.title);
		this.more = (TextView) view.findViewById(R.id.more);
		return view;
	}

	/**
	 * Changes the entries of query's list in place and reads houseDetail inside the click
	 * listeners, which is why it is final. A typeid other than 1, 2 or 3 changes nothing.
	 */
	public void fillInstance(Query<HouseDetail, CzDate> query,
			final HouseDetail houseDetail, int typeid) {
		switch (typeid) {
		case 1:
			this.title.setText("出租排期");
			this.more.setText("更多日期");
			List<CzDate> czlist = query.getList();
			if (czlist != null && czlist.size() > 0) {
				// The first date is relabelled before the reformat loop, which starts at index 1
				// so it never tries to parse this label.
				czlist.get(0).riqi = "今天";
				// Both formats use the device's default locale, so the input text must use digits
				// that locale's parser accepts.
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat df2 = new SimpleDateFormat("MM.dd");
				try {
					// Shorter lists have fewer entries to change. Entries 1 to 4 change from yyyy-MM-dd to
					// MM.dd, so month 03 day 07 becomes 03.07. If one parse fails, it and the
					// later entries keep their raw text.
					for (int i = 1; i < Math.min(5, czlist.size()); i++) {
						czlist.get(i).riqi = df2.format(df1.parse(czlist.get(i).riqi));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Rewrites pqprice in place: an entry with a discount type keeps its own price, so
				// 128 becomes ¥128, while every other entry shows the house's lastprice, so 150
				// becomes ¥150 whatever its own pqprice held.
				for (CzDate c : czlist) {
					if (!Common.isNullOrEmpty(c.youhuitype)) {
						c.pqprice = "¥" + c.pqprice;
					} else {
						c.pqprice = "¥" + houseDetail.lastprice;
					}

				}
				for (CzDate c : czlist) {
					HouseCalendarLayout h = new HouseCalendarLayout(getActivity());
					// The middle flag is true only when taoshu holds text other than "0"; null,
					// empty and "0" all give false.
					h.SetContent(c.riqi, !Common.isNullOrEmpty(c.taoshu)
							&& !"0".equals(c.taoshu), c.pqprice);
					// Weight 1 on every cell shares the spare width evenly on top of each cell's
					// content width.
					h.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					this.house_calendar.addView(h);
				}
			}
			this.more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailScheduleFragment.this
							.getActivity(), CalendarScheduleActivity.class);
					// The calendar screen gets only the house id and the rooms value, not the
					// whole record.
					intent.putExtra("houseid", houseDetail.houseid);
					intent.putExtra("housecount", houseDetail.rooms);
					startActivity(intent);
				}
			});
			break;
		case 2:
			this.title.setText("房源信息");
			this.more.setText("更多信息");
			List<BaseInfo> list = new ArrayList<BaseInfo>();
			BaseInfo baseinfo = new BaseInfo();
			// roomtype must hold a decimal integer or parseInt throws NumberFormatException; any
			// number other than 1, 2 or 3 falls to the default label, which reuses the icon of
			// case 2.
			switch (Integer.parseInt(houseDetail.roomtype)) {
			case 1:
				baseinfo.info = "单间出租";
				baseinfo.image = R.drawable.hd_danjian;
				break;
			case 2:
				baseinfo.info = "床位出租";
				baseinfo.image = R.drawable.hd_chuangwei;
				break;
			case 3:
				baseinfo.info = "整套出租";
				baseinfo.image = R.drawable.hd_zhengtao;
				break;
			default:
				baseinfo.info = "客厅沙发";
				baseinfo.image = R.drawable.hd_chuangwei;
				break;
			}
			list.add(baseinfo);
			// Four tiles in all, always in this order: room type, room count, guest count, then
			// rooms.
			list.add(new BaseInfo(houseDetail.roomnum + "居", R.drawable.hd_jiju));
			list.add(new BaseInfo("宜住" + houseDetail.livemannum + "人",
					R.drawable.hd_jiren));
			list.add(new BaseInfo(houseDetail.rooms + "套", R.drawable.hd_jitao));

			for (BaseInfo info : list) {
				TextView tv = new TextView(this.getActivity());
				tv.setText(info.info);
				tv.setTextColor(getResources().getColor(R.color.l_black));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				Drawable d = getResources().getDrawable(info.image);
				// Both bounds use the minimum height, so the icon is a square that tall;
				// setCompoundDrawables draws nothing unless bounds are set first.
				d.setBounds(0, 0, d.getMinimumHeight(), d.getMinimumHeight());
				tv.setCompoundDrawables(null, d, null, null);
				tv.setCompoundDrawablePadding(20);
				// Width 0 with weight 1 gives each tile an equal share of the row whatever its
				// text length.
				tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,
						1));
				house_calendar.addView(tv);
			}
			this.more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailScheduleFragment.this
							.getActivity(), HouseDescribeActivity.class);
					intent.putExtra("houseDetail", houseDetail);
					// Same target screen as section 3, told apart only by currentTag 1 here and 2
					// there.
					intent.putExtra("currentTag", 1);
					startActivity(intent);
				}
			});
			break;
		case 3:
			this.title.setText("便利设施");
			this.more.setText("更多设施");
			List<BaseInfo> list3 = new ArrayList<BaseInfo>();
			// bianli is a comma-separated list and must not be null; each item is cut at its first
			// space, so an item "A B" gives label A, and an item that starts with a space gives an
			// empty label with no icon.
			String[] bianli = houseDetail.bianli.split(",");
			if (bianli != null) {
				for (int i = 0; i < Math.min(5, bianli.length); i++) {
					list3.add(new BaseInfo(bianli[i].split(" ")[0], Bianli(bianli[i]
							.split(" ")[0])));
				}
			}
			for (BaseInfo info : list3) {
				TextView tv = new TextView(this.getActivity());
				tv.setText(info.info);
				tv.setTextColor(getResources().getColor(R.color.l_black));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// A single line with an end ellipsis keeps long facility names inside their
				// equal-width tile.
				tv.setSingleLine();
				tv.setEllipsize(TruncateAt.END);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				// facilities without a known icon are shown as text only
				if (info.image != 0) {
					Drawable d = getResources().getDrawable(info.image);
					d.setBounds(0, 0, d.getMinimumHeight(), d.getMinimumHeight());
					tv.setCompoundDrawables(null, d, null, null);
					tv.setCompoundDrawablePadding(20);
				}
				tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,
						1));
				house_calendar.addView(tv);
			}
			this.more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailScheduleFragment.this
							.getActivity(), HouseDescribeActivity.class);
					intent.putExtra("houseDetail", houseDetail);
					// Unlike section 2's link, this one opens the screen with currentTag 2.
					intent.putExtra("currentTag", 2);
					startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Compares the name against each known facility name in turn and returns the matching icon
	 * resource; the match must be exact, any other string returns 0, and a null name throws
	 * NullPointerException.
	 */
	public static int Bianli(String name) {
		return name.equals("24小时热水") ? R.drawable.bianli_24xsrs : name
				.equals("热水浴缸") ? R.drawable.bianli_rsyg : name.equals("淋浴") ? R.drawable.bianli_ly
				: name.equals("电视") ? R.drawable.bianli_ds
						: name.equals("电冰箱") ? R.drawable.bianli_dbx
								: name.equals("洗衣机") ? R.drawable.bianli_xyj
										: name.equals("空调") ? R.drawable.bianli_kt
												: name.equals("暖气") ? R.drawable.bianli_nq
														: name.equals("有线网络") ? R.drawable.bianli_yxwl
																: name
																		.equals("无线网络") ? R.drawable.bianli_wxwl
																		: name
																				.equals("电梯") ? R.drawable.bianli_dt
																				: name
																						.equals("无障碍设施") ? R.drawable.bianli_wzass
																						: name
																								.equals("保安") ? R.drawable.bianli_ba
																								: name
																										.equals("停车位") ? R.drawable.bianli_tcw
																										: name
																												.equals("对讲门禁系统") ? R.drawable.bianli_djmjxt
																												: name
																														.equals("免费健身房") ? R.drawable.bianli_mfjsf
																														: name
																																.equals("免费游泳池") ? R.drawable.bianli_mfyyc
																																: name
																																		.equals("免费早餐") ? R.drawable.bianli_mfzc
																																		: name
																																				.equals("适合举办活动") ? R.drawable.bianli_shjbhd
																																				: name
																																						.equals("可用厨房") ? R.drawable.bianli_kycf
																																						: name
																																								.equals("可以携带宠物") ? R.drawable.bianli_kyxdcw
																																								: name
																																										.equals("可以吸烟") ? R.drawable.bianli_kyxy
																																										: name
																																												.equals("洗浴用品") ? R.drawable.bianli_xyyp
																																												: name
																																														.equals("拖鞋") ? R.drawable.bianli_tx
																																														: name
																																																.equals("电脑") ? R.drawable.bianli_dn
																																																: name
																																																		.equals("饮水机") ? R.drawable.bianli_ysj
																																																		: name
																																																				.equals("自动麻将桌") ? R.drawable.bianli_zdmjz
																																																				: name
																																																						.equals("可以接送") ? R.drawable.bianli_kyjs
																																																						: name
																																																								.equals("可以接待孩子/家庭") ? R.drawable.bianli_kyjdhzjt
																																																								: name
																																																										.equals("行李寄存") ? R.drawable.bianli_xljc
																																																										: name
																																																												.equals("加床服务") ? R.drawable.bianli_jcfw
																																																												: name
																																																														.equals("票务代理") ? R.drawable.bianli_pwdl
																																																														: 0;
	}

	/**
	 * Label and icon resource for one tile; as a non-static inner class each instance holds a
	 * reference to the fragment. The no-argument constructor leaves image null, so callers must
	 * set it before it is unboxed, as the room-type switch always does.
	 */
	class BaseInfo {
		public BaseInfo() {
		}

		public BaseInfo(String info, Integer image) {
			this.info = info;
			this.image = image;
		}

		String info;
		Integer image;
	}

}
