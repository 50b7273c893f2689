/*
 * Edits a Sift filter that arrives in the launching intent under "SIFT" and returns it to the
 * caller. onCreate reflects the filter's room-type codes, promotion flags and count fields onto
 * toggle backgrounds and text views, and builds the pick lists for the count dialogs. Room-type
 * toggles live in three int fields, while promotion toggles write straight into sift. Counts live
 * only in their TextViews until confirm. The confirm button rebuilds roomType, copies numeric
 * counts back into sift, and sends sift plus an isChecked flag through setResult before finishing.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.analytics.Analytics;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SiftActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_right1;
	private TextView tv_single,tv_bed,tv_wholerent,tv_promote,tv_miandan,tv_shanding, tv_mannum, tv_bednum, tv_roomnum, tv_bathnum;
	private View rl_bathnum,rl_bednum,rl_roomnum,rl_mannum;
	/**
	 * Each room-type field is either 0 (off) or its own code 1, 2 or 3, so confirm can append the
	 * value itself into the comma list.
	 */
	private int single = 1; // 判断单间是否选中
	private int bed = 2; // 判断床位是否选中
	private int wholerent = 3; // 判断整租是否选中
	/**
	 * Sizes match the lists built in onCreate: 17 is the "不限" entry plus 1 to 16, and 11 is that
	 * entry plus 1 to 10.
	 */
	private String[] manItems = new String[17], bedItems = new String[17], roomBathItems = new String[11];
	private Sift sift;
	private String unlimit = "不限";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.sift, LAYOUT_TYPE_HEADER);
		
		setHeaderBar("筛选", "确定");
		sift = (Sift)getIntent().getSerializableExtra("SIFT");
		
		rl_mannum = findViewById(R.id.rl_mannum);
		tv_mannum = (TextView)findViewById(R.id.tv_mannum);
		rl_mannum.setOnClickListener(this);
		// A null field leaves the layout's own text, and an empty field shows unlimit. Any other
		// value is shown as is.
		if (sift != null && sift.manNum != null) {
			if (Common.isNullOrEmpty(sift.manNum)) {
				tv_mannum.setText(unlimit);
			}else{
				tv_mannum.setText(sift.manNum);
			}
		}
		
		rl_bednum = findViewById(R.id.rl_bednum);
		tv_bednum = (TextView)findViewById(R.id.tv_bednum);
		rl_bednum.setOnClickListener(this);
		if (sift != null && sift.bedNum != null) {
			if (Common.isNullOrEmpty(sift.bedNum)) {
				tv_bednum.setText(unlimit);
			}else{
				tv_bednum.setText(sift.bedNum);
			}
		}
		
		rl_roomnum = findViewById(R.id.rl_roomnum);
		tv_roomnum = (TextView)findViewById(R.id.tv_roomnum);
		rl_roomnum.setOnClickListener(this);
		if (sift != null && sift.roomNum != null) {
			if (Common.isNullOrEmpty(sift.roomNum)) {
				tv_roomnum.setText(unlimit);
			}else{
				tv_roomnum.setText(sift.roomNum);
			}
		}
		
		rl_bathnum = findViewById(R.id.rl_bathnum);
		tv_bathnum = (TextView)findViewById(R.id.tv_bathnum);
		rl_bathnum.setOnClickListener(this);
		if (sift != null && sift.bathNum != null) {
			if (Common.isNullOrEmpty(sift.bathNum)) {
				tv_bathnum.setText(unlimit);
			}else{
				tv_bathnum.setText(sift.bathNum);
			}
		}
		
		tv_single = (TextView)findViewById(R.id.tv_single);
		tv_single.setOnClickListener(this);
		// A type stays selected unless roomType is non-null and lacks its digit. For example,
		// "1,3" turns off only bed, while a null roomType keeps all three on.
		if (sift != null && sift.roomType != null && sift.roomType.indexOf("1") == -1) {
			tv_single.setBackgroundResource(R.drawable.bg_sift_room_n);
			single = 0;
		}
		
		tv_bed = (TextView)findViewById(R.id.tv_bed);
		tv_bed.setOnClickListener(this);
		if (sift != null && sift.roomType != null && sift.roomType.indexOf("2") == -1) {
			tv_bed.setBackgroundResource(R.drawable.bg_sift_bed_n);
			bed = 0;
		}
		
		tv_wholerent = (TextView)findViewById(R.id.tv_wholerent);
		tv_wholerent.setOnClickListener(this);
		if (sift != null && sift.roomType != null && sift.roomType.indexOf("3") == -1) {
			tv_wholerent.setBackgroundResource(R.drawable.bg_sift_toatal_n);
			wholerent = 0;
		}
		
		tv_promote = (TextView)findViewById(R.id.tv_promote);
		tv_promote.setOnClickListener(this);
		// Only promotetype "1", promotype "9" and IsShanding "1" start selected. Other values keep
		// the layout's default background.
		if (sift != null && sift.promotetype != null && sift.promotetype.equals("1")) {
			tv_promote.setBackgroundResource(R.drawable.bg_sift_discount_s);
		}
		
		tv_miandan = (TextView)findViewById(R.id.tv_miandan);
		tv_miandan.setOnClickListener(this);
		if (sift != null && sift.promotype != null && sift.promotype.equals("9")) {
			tv_miandan.setBackgroundResource(R.drawable.bg_sift_miandan_s);
		}
		
		tv_shanding = (TextView)findViewById(R.id.tv_shanding);
		tv_shanding.setOnClickListener(this);
		if (sift != null && sift.IsShanding != null && sift.IsShanding.equals("1")) {
			tv_shanding.setBackgroundResource(R.drawable.bg_sift_shanding_s);
		}
		btn_right1 = (Button)findViewById(R.id.btn_right1);
		btn_right1.setOnClickListener(this);
		//入住人数 items
		List<String> manList = new ArrayList<String>();
		manList.add("不限");
		for (int i = 1; i <= 16; i++) {
			manList.add(String.valueOf(i));
		}
		// The list size equals the array length, so toArray fills manItems in place with "不限", "1"
		// … "16".
		manList.toArray(manItems);
		//床位数量 items
		List<String> bedList = new ArrayList<String>();
		bedList.add("不限");
		for (int i = 1; i <= 16; i++) {
			bedList.add(String.valueOf(i));
		}
		bedList.toArray(bedItems);
		//房间和浴室数量items
		List<String> roomBathList = new ArrayList<String>();
		roomBathList.add("不限");
		for (int i = 1; i <= 10; i++) {
			roomBathList.add(String.valueOf(i));
		}
		roomBathList.toArray(roomBathItems);
	}

	private void dialogRadio(final String[] items, final TextView tv_radio, String nameTitle){
		// If the current text matches no item, the dialog preselects index 0, the "不限" entry.
		int checkedItem = 0;//when shows ,default value.
		tv_radio.getId();
		String radioValue = tv_radio.getText().toString();
		for(int i = 0 ;i < items.length; i++){
			if(radioValue.equals(items[i])){
				checkedItem = i;
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setTitle(nameTitle)
			.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					tv_radio.getId();
					tv_radio.setText(items[item]);
					dialog.cancel();
				}
			}).show();
		// 选项多于 6 个时，列表高度限制为 6 行
		ListView lv = dialog.getListView();
		if(lv.getAdapter().getCount() > 6){
			View item = lv.getAdapter().getView(0, null, lv);
			item.measure(0, 0);
			lv.getLayoutParams().height = item.getMeasuredHeight() * 6;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_right1://确定 
			// Builds roomType from the three ints. single=1, bed=2, wholerent=0 gives "1,2," then
			// "1,2" after the trailing comma is dropped. All off gives "".
			StringBuilder sBuilder = new StringBuilder();
			if (single == 1) {
				sBuilder.append(single + ",");
			}
			if (bed == 2) {
				sBuilder.append(bed + ",");
			}
			if (wholerent == 3) {
				sBuilder.append(wholerent);
			}
			if (sBuilder.toString().endsWith(",")) {
				sBuilder.deleteCharAt(sBuilder.length()-1);
			}
			sift.roomType = sBuilder.toString();
			
			boolean isChecked = false;
			// isChecked marks a filter that differs from the default: not all three room types, or
			// any promotion flag set. Any numeric count also sets it below.
			if(!"1,2,3".equals(sift.roomType) ||  "1".equals(sift.promotetype) 
					|| "9".equals(sift.promotype)|| "1".equals(sift.IsShanding)){
				isChecked = true;
			}
			
			// One or two digits match, so "16" is stored, while "不限" fails and clears the field to
			// "".
			Pattern p2 = Pattern.compile("[0-9]{1,2}"); 
			String manNum = tv_mannum.getText().toString();
			if(p2.matcher(manNum).matches()){
				sift.manNum = manNum;
				isChecked = true;
			}else{
				sift.manNum = "";
			}
			
			String bedNum = tv_bednum.getText().toString();
			if(p2.matcher(bedNum).matches()){
				sift.bedNum = bedNum;
				isChecked = true;
			}else{
				sift.bedNum = "";
			}
			
			String roomNum = tv_roomnum.getText().toString();
			if(p2.matcher(roomNum).matches()){
				sift.roomNum = roomNum;
				isChecked = true;
			}else{
				sift.roomNum = "";
			}
			
			String bathNum = tv_bathnum.getText().toString();
			if(p2.matcher(bathNum).matches()){
				sift.bathNum = bathNum;
				isChecked = true;
			}else{
				sift.bathNum = "";
			}
			
			// The same Sift instance goes back under the key it was read from, with isChecked
			// alongside.
			Intent intent = new Intent();
			intent.putExtra("SIFT", sift);
			intent.putExtra("isChecked", isChecked);
			setResult(RESULT_OK, intent);
			finish();
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "确定,1");
			break;

		case R.id.tv_promote://优惠
			// Null, empty or "0" switches to "1", and any other value switches to "". The flag
			// lives in sift immediately, unlike counts.
			if(Common.isNullOrEmpty(sift.promotetype) || "0".equals(sift.promotetype)){
				sift.promotetype = "1";
				tv_promote.setBackgroundResource(R.drawable.bg_sift_discount_s);
			}else{
				sift.promotetype = "";
				tv_promote.setBackgroundResource(R.drawable.bg_sift_discount_n);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "优惠,1");
			break;
		case R.id.rl_mannum://入住人数
			dialogRadio(manItems,tv_mannum, "入住人数");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "人数,1");
			break;
		case R.id.tv_single://单间
			// Toggles between 0 and the type's own code, keeping the invariant that confirm relies
			// on.
			if(single == 0){
				single = 1;
				tv_single.setBackgroundResource(R.drawable.bg_sift_room_s);
			}else{
				tv_single.setBackgroundResource(R.drawable.bg_sift_room_n);
				single = 0;
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "单间,1");
			break;

		case R.id.tv_bed://床位
			if(bed == 0){
				bed = 2;
				tv_bed.setBackgroundResource(R.drawable.bg_sift_bed_s);
			}else{
				bed = 0;
				tv_bed.setBackgroundResource(R.drawable.bg_sift_bed_n);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "床位,1");
			break;
		case R.id.tv_wholerent://整租
			if(wholerent == 0){
				wholerent = 3;
				tv_wholerent.setBackgroundResource(R.drawable.bg_sift_toatal_s);
			}else{
				wholerent = 0;
				tv_wholerent.setBackgroundResource(R.drawable.bg_sift_toatal_n);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "整租,1");
			break;
		case R.id.tv_miandan://一晚免单
			// Same toggle as the discount, but the selected value is "9".
			if(Common.isNullOrEmpty(sift.promotype) || "0".equals(sift.promotype)){
				sift.promotype = "9";
				tv_miandan.setBackgroundResource(R.drawable.bg_sift_miandan_s);
			}else{
				sift.promotype = "";
				tv_miandan.setBackgroundResource(R.drawable.bg_sift_miandan_n);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "一晚免单,1");
			break;
		case R.id.tv_shanding://闪订
			// Null, empty or "0" becomes "1", and otherwise "".
			if(Common.isNullOrEmpty(sift.IsShanding) || "0".equals(sift.IsShanding)){
				sift.IsShanding = "1";
				tv_shanding.setBackgroundResource(R.drawable.bg_sift_shanding_s);
			}else{
				sift.IsShanding = "";
				tv_shanding.setBackgroundResource(R.drawable.bg_sift_shanding_n);
			}
			
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "闪订,1");
			break;
		case R.id.rl_bednum://床位数量
			dialogRadio(bedItems,tv_bednum,"床位数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "床位数量,1");
			break;
		case R.id.rl_roomnum://卧室数量
			// Rooms and baths share the same 11-entry list, so both offer "不限" or 1 to 10.
			dialogRadio(roomBathItems,tv_roomnum,"卧室数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "卧室数量,1");
			break;
		case R.id.rl_bathnum://浴室数量
			dialogRadio(roomBathItems,tv_bathnum,"浴室数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "浴室数量,1");
			break;
		}
	}
	
}
