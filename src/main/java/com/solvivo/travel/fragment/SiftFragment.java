/*
 * Filter screen shown over the host activity: it restores a passed-in Sift into its labels, lets
 * the user toggle six feature flags and pick values from a SiftListFragment, then turns the labels
 * back into codes and hands the Sift to the activity. Labels are the shared state: codes become
 * names with "、" between them when the view is built, the list-picker writes names back through
 * setCheckedNum, and the confirm tap parses the names back into codes. The option tables use
 * "name|code" entries, and the same tables drive both directions of that mapping.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 筛选页面Fragment
 */
public class SiftFragment extends BaseFragment {
	/**
	 * Each entry of every array listed here is shown, parsed or flagged as text.
	 */
	private String[] bedItems;
	/**
	 * Set in onAttach and used only on the confirm tap to deliver the finished Sift.
	 */
	private OnSiftListener listener;
	private View rl_mannum;
	private TextView tv_mannum;
	private View rl_bednum;
	private TextView tv_bednum;
	private View rl_roomnum;
	private TextView tv_roomnum;
	private View rl_bathnum;
	private TextView tv_bathnum;
	private TextView tv_single;
	private TextView tv_bed;
	private TextView tv_wholerent;
	private TextView tv_promote;
	private TextView tv_miandan;
	private TextView tv_shanding;
	private TextView tv_positive;
	private TextView tv_cancel;
	/**
	 * single, bed and wholerent are compared with 1, 2 and 3 when roomType is built on confirm;
	 * they start at 0.
	 */
	private int single=0;
	private int bed=0;
	private int wholerent=0;
	private String[] housetype;
	/**
	 * The Sift from the SIFT argument; the toggle cases write its flags in place, and confirm
	 * writes the rest before passing the same object on.
	 */
	private Sift sift;
	private String[] tagname;
	/**
	 * Sized 17 so that toArray in onViewCreated fills this array itself: index 0 is the unlimit
	 * text, and indexes 1 to 16 hold "1" to "16".
	 */
	private String[] manItems = new String[17];
	/**
	 * Entries are "name|code". The first entry has no code, so it maps to no rctype code.
	 */
	String[] bedroomOptions = { "不限", "一居|1", "二居|2", "三居|3", "四居|4", "四居以上|5" };
	/**
	 * Codes are not in array order: entry 0 carries 3 and entry 1 carries 1. Lookups must always
	 * go through the part after "|", never through the index.
	 */
	String[] rentOptions = {  "整套出租|3", "单间出租|1", "床位出租|2", "沙发出租|4" };
	/**
	 * The displayed text for "no choice". Each label is compared with it to tell an empty choice
	 * from a real one.
	 */
	private String unlimit = "不限";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time, so that the cast below and the later listener.onSift call
		// cannot hit a missing listener.
		if (!(activity instanceof OnSiftListener)) {
			throw new RuntimeException("Activity必须实现OnSiftListener接口");
		}

		listener = (OnSiftListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sift, null);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every label and row found here shares the one clickListener, which dispatches on view
		// id.
		rl_mannum = view.findViewById(R.id.rl_mannum);
		tv_mannum = (TextView) view.findViewById(R.id.tv_mannum);
		rl_bednum = view.findViewById(R.id.rl_bednum);
		tv_bednum = (TextView) view.findViewById(R.id.tv_bednum);
		rl_roomnum = view.findViewById(R.id.rl_roomnum);
		tv_roomnum = (TextView) view.findViewById(R.id.tv_roomnum);
		rl_bathnum = view.findViewById(R.id.rl_bathnum);
		tv_bathnum = (TextView) view.findViewById(R.id.tv_bathnum);
		tv_single = (TextView) view.findViewById(R.id.tv_single);
		tv_bed = (TextView) view.findViewById(R.id.tv_bed);
		tv_wholerent = (TextView) view.findViewById(R.id.tv_wholerent);
		tv_promote = (TextView) view.findViewById(R.id.tv_promote);
		tv_miandan = (TextView) view.findViewById(R.id.tv_miandan);
		tv_shanding = (TextView) view.findViewById(R.id.tv_shanding);
		tv_positive = (TextView) view.findViewById(R.id.tv_positive);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		// The root views have no case in clickListener, so a tap on them falls to default and does
		// nothing. Because they are clickable, they consume that tap.
		ll_root.setOnClickListener(clickListener);
		view.setOnClickListener(clickListener);
		rl_mannum.setOnClickListener(clickListener);
		rl_bednum.setOnClickListener(clickListener);
		rl_roomnum.setOnClickListener(clickListener);
		rl_bathnum.setOnClickListener(clickListener);
		tv_single.setOnClickListener(clickListener);
		tv_bed.setOnClickListener(clickListener);
		tv_wholerent.setOnClickListener(clickListener);
		tv_promote.setOnClickListener(clickListener);
		tv_miandan.setOnClickListener(clickListener);
		tv_shanding.setOnClickListener(clickListener);
		tv_positive.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		

		// Precondition: the arguments must hold the housetype and tagname strings and the SIFT
		// object. Each housetype item is expected in "name|code" form, such as "B|2".
		housetype = getArguments().getString("housetype").split(",");
		tagname = getArguments().getString("tagname").split(",");
		sift = (Sift) getArguments().getSerializable("SIFT");
		// A null manNum leaves the label as the layout has it. An empty manNum shows the unlimit
		// text in the default colour, and any other value is shown highlighted.
		if(sift!=null&&sift.manNum!=null){
			if (Common.isNullOrEmpty(sift.manNum)) {
				tv_mannum.setText(unlimit);
			} else {
				tv_mannum.setText(sift.manNum);
				tv_mannum.setTextColor(getResources().getColor(R.color.bg_header));}
		}
		if(sift!=null&&sift.tese!=null){
			if (Common.isNullOrEmpty(sift.tese)) {
				tv_bathnum.setText(unlimit);
			} else {
				tv_bathnum.setText(sift.tese);
				tv_bathnum.setTextColor(getResources().getColor(R.color.bg_header));}
		}
		// Turns comma-separated codes into names. For the code 2 the regex ".+\|2$" matches only
		// items ending in "|2", so with housetype ["A|1","B|2"] and leixing "2" the result is
		// "B、". The substring call then drops the final "、" and leaves "B".
		if (sift != null&&!TextUtils.isEmpty(sift.leixing)) {
			String leixing = "";
			for (String s : sift.leixing.split(",")) {
				Pattern p = Pattern.compile(".+\\|" + s + "$");
				for (String tag : housetype) {
					if (p.matcher(tag).matches()) {
						leixing += tag.split("\\|")[0] + "、";
					}
				}
				
			}
			leixing=leixing.substring(0, leixing.length()-1);
			tv_roomnum.setText(leixing);
			tv_roomnum.setTextColor(getResources().getColor(R.color.bg_header));
		}
		// rctype and rtype both add to this one string, so the bedroom names and the rent names
		// end up together in tv_bednum.
		String rctype = "";
		// 如果请求到的房型编号记录不为null且不为空
		if (sift != null && !TextUtils.isEmpty(sift.rctype)) {
			// 按逗号分割
			for (String typename : sift.rctype.split(",")) {
				for (String s : bedroomOptions) {
					// The match is on a substring, not on the code field. A code of 2 matches any
					// option whose text contains "2", here the bedroom option ending in "|2".
					if (s.indexOf(typename) > -1) {
						// 将房间名称按、隔开
						rctype += s.split("\\|")[0] + "、";
					}
				}
			}
		}
		if (sift != null && !TextUtils.isEmpty(sift.rtype)) {
			// 按逗号分割
			for (String typename : sift.rtype.split(",")) {
				for (String s : rentOptions) {
					// The rent codes are matched the same way against rentOptions, so a code of 1
					// picks the entry ending in "|1".
					if (s.indexOf(typename) > -1) {
						// 将房间名称按、隔开
						rctype += s.split("\\|")[0] + "、";
					}
				}
			}
		}
		// Only when some name matched: the label is set with the trailing "、" removed, and
		// otherwise it keeps its layout text.
		if (!TextUtils.isEmpty(rctype)) {
			tv_bednum.setText(rctype.substring(0, rctype.length() - 1));
			tv_bednum.setTextColor(getResources().getColor(R.color.bg_header));
		}

		// Each of single, bed and wholerent is reset to 0 when sift.roomType lacks its digit.
		if(sift!=null&&sift.roomType!=null&&sift.roomType.indexOf("1")==-1){
			single=0;
		}
		if(sift!=null&&sift.roomType!=null&&sift.roomType.indexOf("2")==-1){
			bed=0;
		}
		if(sift!=null&&sift.roomType!=null&&sift.roomType.indexOf("3")==-1){
			wholerent=0;
		}
		// Only flags equal to "1" get the selected look here. Any other value keeps the layout's
		// default look, which matches what the toggle cases treat as off.
		if(sift!=null&&sift.IsYanzhen!=null&&sift.IsYanzhen.equals("1")){
			tv_single.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_yanzhen_yes);
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size first. The same pattern is repeated wherever an icon is set.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_single.setCompoundDrawables(drawable, null, null, null);
			tv_single.setTextColor(Color.WHITE);
		}
		if(sift!=null&&sift.IsShipai!=null&&sift.IsShipai.equals("1")){
			tv_bed.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_shipai_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_bed.setCompoundDrawables(drawable, null, null, null);
			tv_bed.setTextColor(Color.WHITE);
		}
		if(sift!=null&&sift.IsShanding!=null&&sift.IsShanding.equals("1")){
			tv_shanding.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_shanding_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_shanding.setCompoundDrawables(drawable, null, null, null);
			tv_shanding.setTextColor(Color.WHITE);
		}
		
		if(sift!=null&&sift.IsWifi!=null&&sift.IsWifi.equals("1")){
			tv_promote.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_wifi_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_promote.setCompoundDrawables(drawable, null, null, null);
			tv_promote.setTextColor(Color.WHITE);
		}
		if(sift!=null&&sift.IsLinyu!=null&&sift.IsLinyu.equals("1")){
			tv_miandan.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_linyu_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_miandan.setCompoundDrawables(drawable, null, null, null);
			tv_miandan.setTextColor(Color.WHITE);
		}
		if(sift!=null&&sift.IsKongtiao!=null&&sift.IsKongtiao.equals("1")){
			tv_wholerent.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
			Drawable drawable = getResources().getDrawable(R.drawable.houselist_kongtiao_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_wholerent.setCompoundDrawables(drawable, null, null, null);
			tv_wholerent.setTextColor(Color.WHITE);
		}

		List<String> manList = new ArrayList<String>();
		manList.add(unlimit);
		for (int i = 1; i <= 16; i++) {
			manList.add(String.valueOf(i));
		}
		manList.toArray(manItems);

	};

	/**
	 * Handles every tap on the screen. The four row cases push a SiftListFragment, the six label
	 * cases toggle a Sift flag in place, and the cancel and confirm cases pop the back stack.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SiftListFragment siftFragment;
			Bundle bundle;
			switch (v.getId()) {
			// The picker gets the list, a title and this row's id as viewId. The same viewId
			// values are the cases in setCheckedNum, which updates the matching label.
			case R.id.rl_mannum:
				siftFragment = new SiftListFragment();
				bundle = new Bundle();
				bundle.putStringArray("list", manItems);
				bundle.putString("title", "人数");
				bundle.putInt("viewId", R.id.rl_mannum);
				siftFragment.setArguments(bundle);
				// The picker is added over fl_container and put on the back stack under "SIFT", so
				// a back press removes it again.
				getFragmentManager().beginTransaction()
						.add(R.id.fl_container, siftFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("SIFT").commit();
				Analytics.trackEvent("游天下-2.0-筛选页", "点击", "人数,1");
				break;
			case R.id.rl_bednum:
				siftFragment = new SiftListFragment();
				bundle = new Bundle();
				// The first six slots mirror bedroomOptions and slots 6 to 9 mirror rentOptions.
				// Each slot holds the name plus "|1" if tv_bednum currently shows that name, or
				// "|0" if it does not.
				String[] rct = new String[10];
				for (int i = 0; i < bedroomOptions.length; i++) {
					String s = bedroomOptions[i].indexOf("|") > -1 ? bedroomOptions[i]
							.split("\\|")[0] : bedroomOptions[i];
					// Example: with the label "二居、单间出租", rct[2] becomes "二居|1" and rct[7], from
					// rentOptions[1], becomes "单间出租|1". Every other slot ends in "|0".
					for (String tag : tv_bednum.getText().toString().split("、")) {
						if (s.equals(tag)) {
							s += "|1";
						}
					}
					// Only a name that matched none of the shown tags still lacks "|", so only
					// those names get "|0".
					if(s.indexOf("|")<=-1){
						s += "|0";
					}
					rct[i] = s;
				}
				for (int i = 0; i < rentOptions.length; i++) {
					String s = rentOptions[i].indexOf("|") > -1 ? rentOptions[i]
							.split("\\|")[0] : rentOptions[i];
					for (String tag : tv_bednum.getText().toString().split("、")) {
						if (s.equals(tag)) {
							s += "|1";
						}
					}
					if(s.indexOf("|")<=-1){
						s += "|0";
					}
					// The offset of 6 places the rent names after all six bedroom entries.
					rct[i + 6] = s;

				}
				bundle.putStringArray("list", rct);
				bundle.putString("title", "户型");
				bundle.putInt("viewId", R.id.rl_bednum);
				siftFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.add(R.id.fl_container, siftFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("SIFT").commit();
				break;
			case R.id.rl_roomnum:
				siftFragment = new SiftListFragment();
				bundle = new Bundle();
				// Same flagging as above for housetype names. Here an item is marked when its
				// whole "name|code" text contains a shown tag, not by an exact name match.
				String[] ht = new String[housetype.length];
				for (int i = 0; i < housetype.length; i++) {
					String s = housetype[i].indexOf("|") > -1 ? housetype[i]
							.split("\\|")[0] : housetype[i];
					for (String tag : tv_roomnum.getText().toString()
							.split("、")) {
						if (housetype[i].indexOf(tag) > -1) {
							s += "|1";
						}
					}
					if(s.indexOf("|")<=-1){
						s += "|0";
					}
					ht[i] = s;
				}
				bundle.putStringArray("list", ht);
				bundle.putString("title", "类型");
				bundle.putInt("viewId", R.id.rl_roomnum);
				siftFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.add(R.id.fl_container, siftFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("SIFT").commit();
				break;

			case R.id.rl_bathnum:
				siftFragment = new SiftListFragment();
				bundle = new Bundle();
				// tagname goes to the picker unchanged. setCheckedNum later reads the chosen
				// position back from this same array.
				bundle.putStringArray("list", tagname);
				bundle.putString("title", "特色");
				bundle.putInt("viewId", R.id.rl_bathnum);
				siftFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.add(R.id.fl_container, siftFragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.addToBackStack("SIFT").commit();
				break;

			// Precondition for the six toggle cases: sift must be non-null. A null or empty flag
			// counts as off; off becomes "1" with the blue look, and on becomes "0" with the gray
			// look.
			case R.id.tv_single:
				if (Common.isNullOrEmpty(sift.IsYanzhen) || "0".equals(sift.IsYanzhen)) {
					sift.IsYanzhen = "1";
					tv_single
							.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_yanzhen_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_single.setCompoundDrawables(drawable, null, null, null);
					tv_single.setTextColor(Color.WHITE);
				} else {
					sift.IsYanzhen = "0";
					tv_single.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_yanzhen_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_single.setCompoundDrawables(drawable, null, null, null);
					// -0x7b7b7c is the int 0xFF848484, an opaque gray. Color.WHITE, opaque
					// white, is used for the selected state.
					tv_single.setTextColor(-0x7b7b7c);
				}
				break;
				
			case R.id.tv_bed:
				if (Common.isNullOrEmpty(sift.IsShipai) || "0".equals(sift.IsShipai)) {
					sift.IsShipai = "1";
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_shipai_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_bed.setCompoundDrawables(drawable, null, null, null);
					tv_bed.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					tv_bed.setTextColor(Color.WHITE);
				} else {
					sift.IsShipai = "0";
					tv_bed.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_shipai_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_bed.setCompoundDrawables(drawable, null, null, null);
					tv_bed.setTextColor(-0x7b7b7c);
				}
				break;
				
			case R.id.tv_wholerent:
				if (Common.isNullOrEmpty(sift.IsKongtiao) || "0".equals(sift.IsKongtiao)) {
					sift.IsKongtiao = "1";
					tv_wholerent.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_kongtiao_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_wholerent.setCompoundDrawables(drawable, null, null, null);
					tv_wholerent.setTextColor(Color.WHITE);
				} else {
					sift.IsKongtiao = "0";
					tv_wholerent.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_kongtiao_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_wholerent.setCompoundDrawables(drawable, null, null, null);
					tv_wholerent.setTextColor(-0x7b7b7c);
				}
				break;
				
			case R.id.tv_promote:
				if (Common.isNullOrEmpty(sift.IsWifi) || "0".equals(sift.IsWifi)) {
					sift.IsWifi = "1";
					tv_promote.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_wifi_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_promote.setCompoundDrawables(drawable, null, null, null);
					tv_promote.setTextColor(Color.WHITE);
				} else {
					sift.IsWifi = "0";
					tv_promote.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_wifi_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_promote.setCompoundDrawables(drawable, null, null, null);
					tv_promote.setTextColor(-0x7b7b7c);
				}
				break;
				
			case R.id.tv_miandan:
				if (Common.isNullOrEmpty(sift.IsLinyu) || "0".equals(sift.IsLinyu)) {
					sift.IsLinyu = "1";
					tv_miandan.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_linyu_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_miandan.setCompoundDrawables(drawable, null, null, null);
					tv_miandan.setTextColor(Color.WHITE);
				} else {
					sift.IsLinyu = "0";
					tv_miandan.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_linyu_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_miandan.setCompoundDrawables(drawable, null, null, null);
					tv_miandan.setTextColor(-0x7b7b7c);
				}
				break;
				
			case R.id.tv_shanding:
				if (Common.isNullOrEmpty(sift.IsShanding) || "0".equals(sift.IsShanding)) {
					sift.IsShanding = "1";
					tv_shanding.setBackgroundResource(R.drawable.bg_blue_rectangle_rounded);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_shanding_yes);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_shanding.setCompoundDrawables(drawable, null, null, null);
					tv_shanding.setTextColor(Color.WHITE);
				} else {
					// Turning this flag off stores an empty string rather than "0", which the
					// check above still reads as off.
					sift.IsShanding = "";
					tv_shanding.setBackgroundResource(R.drawable.bg_round_gray);
					Drawable drawable = getResources().getDrawable(R.drawable.houselist_shanding_no);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_shanding.setCompoundDrawables(drawable, null, null, null);
					tv_shanding.setTextColor(-0x7b7b7c);
				}
				break;
			case R.id.tv_cancel:
			case R.id.rl_bg:
				// 关闭本Fragment
				getActivity().getFragmentManager().popBackStack();
				break;
			case R.id.tv_positive:
				// 关闭本Fragment
				getActivity().getFragmentManager().popBackStack();
				StringBuilder sBuilder = new StringBuilder();
				// Example: single=1, bed=2 and wholerent=0 give "1,2,". The trailing comma is then
				// cut, leaving "1,2".
				if(single==1){
					sBuilder.append(single+",");
				}
				if(bed==2){
					sBuilder.append(bed+",");
				}
				if(wholerent==3){
					sBuilder.append(wholerent);
				}
				if (sBuilder.toString().endsWith(",")) {
					sBuilder.deleteCharAt(sBuilder.length() - 1);
				}
				// 返回房型编号序列
				sift.roomType = sBuilder.toString();
				// Starts false. It stays false only when roomType is exactly "1,2,3" and
				// promotetype, promotype and IsShanding are not the listed values; every other
				// case sets it true.
				boolean hasSiftCondition = false;
				// 用户是否已点击全部
				if ("1,2,3".equals(sift.roomType)&&!"1".equals(sift.promotetype) && !"9".equals(sift.promotype) && !"1".equals(sift.IsShanding)) {
					hasSiftCondition = false;
				} else {
					hasSiftCondition = true;
				}
				// 改变了人数
				Pattern p = Pattern.compile("[0-9]{1,2}");
				// The whole text must be one or two digits. "16" is kept, while the unlimit text,
				// or any other text, is stored as "".
				String manNum = tv_mannum.getText().toString();
				sift.manNum = p.matcher(manNum).matches() ? manNum : "";
				// 改变了户型
				String rctype = "";
				String rtype = "";
				// Names are turned back into codes. Bedroom names are matched with "|" appended,
				// so that "二居" only hits "二居|2". Rent names are matched as plain substrings. For
				// example, "三居、整套出租" gives rctype "3" and rtype "3".
				if (!unlimit.equals(tv_bednum.getText().toString())) {
					for (String typename : tv_bednum.getText().toString().split("、")) {
						for (String s : bedroomOptions) {
							if (s.indexOf(typename + "|") > -1) {
								rctype += s.split("\\|")[1] + ",";
							}
						}
						for (String s : rentOptions) {
							if (s.indexOf(typename) > -1) {
								rtype += s.split("\\|")[1] + ",";
							}
						}
					}
				}
				// Each code list ends in ","; it is trimmed only when non-empty, since trimming an
				// empty string would fail.
				if (!TextUtils.isEmpty(rctype)) {
					rctype = rctype.substring(0, rctype.length() - 1);
				}
				if (!TextUtils.isEmpty(rtype)) {
					rtype = rtype.substring(0, rtype.length() - 1);
				}
				// 户型加到筛选条件中
				sift.rctype = rctype;
				sift.rtype = rtype;
				// 改变了类型
				String leixing = "";
				if (!unlimit.equals(tv_roomnum.getText().toString())) {
					// 由已选的类型名称得到类型编号
					for (String tag : tv_roomnum.getText().toString().split("、")) {
						
						// Each shown name is looked up by substring in housetype, and the code
						// after "|" is collected. For example, "B" in ["A|1","B|2"] gives "2".
						for (String s : housetype) {
							if (s.indexOf(tag) > -1) {
								leixing += s.split("\\|")[1] + ",";
							}
						}
					}
					leixing = leixing.substring(0, leixing.length() - 1);
				}
				sift.leixing = leixing;
				// 改变了特色
				sift.tese = unlimit.equals(tv_bathnum.getText().toString()) ? ""
						: tv_bathnum.getText().toString();
				// 将SIFT传入筛选条件
				if (!Common.isNullOrEmpty(sift.manNum) || !Common.isNullOrEmpty(sift.manNum) || !Common.isNullOrEmpty(sift.manNum) || !Common.isNullOrEmpty(sift.manNum))
					hasSiftCondition = true;
				// The activity receives the same Sift object that this fragment received and
				// edited.
				listener.onSift(sift, hasSiftCondition);
				Analytics.trackEvent("游天下-2.0-筛选页", "点击", "确定,1");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 修改TextView的值
	 */
	public void setCheckedNum(final int viewId, final int position, final String contents) {
		// A negative position changes nothing. Otherwise the update is queued on the calling
		// thread's Looper queue and runs once that queue goes idle; returning false removes the
		// handler after its single run.
		if (position >= 0) {
			// 在消息队列空闲时再修改TextView
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					switch (viewId) {
					// For these two rows the label takes contents as given. For the bathnum and
					// mannum rows, position indexes tagname and manItems, so it must be within the
					// bounds of those arrays.
					case R.id.rl_bednum:
						tv_bednum.setText(contents);
						if (!unlimit.equals(tv_bednum.getText())) {
							tv_bednum.setTextColor(getResources().getColor(R.color.bg_header));
						} else {
							// 0xffbfbfbf is an ARGB int with full alpha, used when the label shows
							// the unlimit text.
							tv_bednum.setTextColor(0xffbfbfbf);
						}
						break;
					case R.id.rl_roomnum:
						tv_roomnum.setText(contents);
						if (!unlimit.equals(tv_roomnum.getText())) {
							tv_roomnum.setTextColor(getResources().getColor(R.color.bg_header));
						} else {
							tv_roomnum.setTextColor(0xffbfbfbf);
						}
						break;
					case R.id.rl_bathnum:
						tv_bathnum.setText(tagname[position]);
						if (!unlimit.equals(tv_bathnum.getText())) {
							tv_bathnum.setTextColor(getResources().getColor(R.color.bg_header));
						} else {
							tv_bathnum.setTextColor(0xffbfbfbf);
						}
						break;
					case R.id.rl_mannum:
						// manItems position 0 shows the unlimit text, and position n shows "n" for
						// n from 1 to 16.
						tv_mannum.setText(manItems[position]);
						if (!unlimit.equals(tv_mannum.getText())) {
							tv_mannum.setTextColor(getResources().getColor(R.color.bg_header));
						} else {
							tv_mannum.setTextColor(0xffbfbfbf);
						}
						break;

					default:
						break;
					}
					return false;
				}

			});
		}
	}

	/**
	 * Implemented by the host activity, which onAttach requires. It is called once for each
	 * confirm tap, with the rebuilt Sift and whether any filter condition is set.
	 */
	public interface OnSiftListener {
		void onSift(Sift sift, boolean hasSiftCondition);
	}

}
