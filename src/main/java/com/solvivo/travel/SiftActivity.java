/*
 * Edits a listing search filter. The activity receives a Sift in the "SIFT" extra, shows its
 * values in rows, toggles and two price seek bars, and on confirm writes the edited values back
 * into that same Sift and returns it as the result. onCreate loads the incoming Sift into views
 * and fields. onClick flips toggles and opens pickers. The seek bar listeners keep minNum no
 * larger than maxNum. The confirm button copies view text back into the Sift, but only where it
 * passes a format check. The room type flags and the two price numbers are state shared across all
 * of these.
 */
package com.solvivo.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvivo.travel.base.BaseActivity;
import com.solvivo.util.common.Common;
import com.solvivo.util.common.analytics.Analytics;
import com.solvivo.util.entity.Sift;
import com.solvivo.util.view.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SiftActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_intime, tv_outtime, tv_mannum, tv_single, tv_bed,
			tv_wholerent, tv_bednum, tv_roomnum, tv_bathnum,
			tv_max_price, tv_min_price, tv_promote, tv_shanding;
	View rl_inttime, rl_outtime, rl_mannum, rl_bednum, rl_roomnum, rl_bathnum;
	Button btn_sift;
	SeekBar sb_min, sb_max;
	Sift sift;
	DialogView dialogView;
	/**
	 * Each room type flag holds its own code (1, 2 or 3) while selected and 0 while cleared;
	 * confirm joins the nonzero codes into sift.roomType.
	 */
	int single = 1, bed = 2, wholerent = 3;
	int minNum = 10, maxNum = 510; // 价格 = 进度条值 + 10
	/**
	 * These sizes must equal the list lengths built in onCreate (16 numbers; unlimit plus 16;
	 * unlimit plus 10), because toArray fills a given array in place only when it is large enough.
	 */
	String manItems[] = new String[16];
	String bedItems[] = new String[17];
	String roomBathItems[] = new String[11];
	Context mContext;
	RelativeLayout orderContentLayout;
	private TextView siftOrderContent;
	/**
	 * Shown for an empty count and used as the first picker entry; it fails the digit pattern on
	 * confirm, so picking it clears that count to "".
	 */
	private String unlimit = "不限";
	/**
	 * Loaded from R.array.sort_type; sift.sort stores an index into this array as a string.
	 */
	private String[] siftOrder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.sift);
		setTitleBar(1, "返回", "筛选", "false");
		mContext = this;
		// May be null here; each read of sift in onCreate checks for that first.
		sift = (Sift) getIntent().getSerializableExtra("SIFT");
		dialogView = new DialogView(this);
		siftOrder = getResources().getStringArray(R.array.sort_type);

		rl_inttime = findViewById(R.id.rl_inttime);
		tv_intime = (TextView) findViewById(R.id.tv_intime);
		rl_inttime.setOnClickListener(this);
		if (sift != null && sift.inTime != null) {
			tv_intime.setText(sift.inTime);
		}
		rl_outtime = findViewById(R.id.rl_outtime);
		tv_outtime = (TextView) findViewById(R.id.tv_outtime);
		rl_outtime.setOnClickListener(this);
		if (sift != null && sift.outTime != null) {
			tv_outtime.setText(sift.outTime);
		}
		rl_mannum = findViewById(R.id.rl_mannum);
		tv_mannum = (TextView) findViewById(R.id.tv_mannum);
		rl_mannum.setOnClickListener(this);
		if (sift != null && sift.manNum != null) {
			tv_mannum.setText(sift.manNum);
		}
		rl_bednum = findViewById(R.id.rl_bednum);
		tv_bednum = (TextView) findViewById(R.id.tv_bednum);
		rl_bednum.setOnClickListener(this);
		if (sift != null && sift.bedNum != null) {
			// A count that is present but empty means no limit, so unlimit is shown rather than a
			// blank row.
			if (Common.isNullOrEmpty(sift.bedNum)) {
				tv_bednum.setText(unlimit);
			} else {
				tv_bednum.setText(sift.bedNum);
			}

		}
		rl_roomnum = findViewById(R.id.rl_roomnum);
		tv_roomnum = (TextView) findViewById(R.id.tv_roomnum);
		rl_roomnum.setOnClickListener(this);
		if (sift != null && sift.roomNum != null) {
			if (Common.isNullOrEmpty(sift.roomNum)) {
				tv_roomnum.setText(unlimit);
			} else {
				tv_roomnum.setText(sift.roomNum);
			}
		}

		rl_bathnum = findViewById(R.id.rl_bathnum);
		tv_bathnum = (TextView) findViewById(R.id.tv_bathnum);
		rl_bathnum.setOnClickListener(this);
		if (sift != null && sift.bathNum != null) {
			if (Common.isNullOrEmpty(sift.bathNum)) {
				tv_bathnum.setText(unlimit);
			} else {
				tv_bathnum.setText(sift.bathNum);
			}
		}

		tv_single = (TextView) findViewById(R.id.tv_single);
		tv_single.setOnClickListener(this);
		// roomType is a comma list of codes, e.g. "2" clears single and wholerent while bed stays
		// 2; a null roomType leaves all three selected.
		if (sift != null && null!=sift.roomType && sift.roomType.indexOf("1")==-1) {
			tv_single.setBackgroundResource(R.drawable.sift_type_bg);
			single = 0;
		}
		tv_bed = (TextView) findViewById(R.id.tv_bed);
		tv_bed.setOnClickListener(this);
		if (sift != null && null!=sift.roomType && sift.roomType.indexOf("2")==-1) {
			tv_bed.setBackgroundResource(R.drawable.sift_type_bg);
			bed = 0;
		}

		tv_wholerent = (TextView) findViewById(R.id.tv_wholerent);
		tv_wholerent.setOnClickListener(this);
		if (sift != null && null!=sift.roomType && sift.roomType.indexOf("3")==-1) {
			tv_wholerent.setBackgroundResource(R.drawable.sift_type_bg);
			wholerent = 0;
		}

		tv_promote = (TextView) findViewById(R.id.tv_promote);
		tv_promote.setOnClickListener(this);
		if (sift != null && sift.promotetype!=null && sift.promotetype.equals("1")) {
			tv_promote.setBackgroundResource(R.drawable.sift_type_select_bg);
		}
		tv_shanding = (TextView) findViewById(R.id.tv_shanding);
		tv_shanding.setOnClickListener(this);
		if (sift != null && sift.IsShanding!=null && sift.IsShanding.equals("1")) {
			tv_shanding.setBackgroundResource(R.drawable.sift_type_select_bg);
		}
		btn_sift = (Button) findViewById(R.id.btn_sift);
		btn_sift.setOnClickListener(this);

		tv_min_price = (TextView) findViewById(R.id.tv_min_price);
		sb_min = (SeekBar) findViewById(R.id.sb_min);
		sb_min.setOnSeekBarChangeListener(new MinPrice());
		tv_max_price = (TextView) findViewById(R.id.tv_max_price);
		sb_max = (SeekBar) findViewById(R.id.sb_max);
		sb_max.setOnSeekBarChangeListener(new MaxPrice());
		// Price is stored as "min-max" or "min-". For "500-", split drops the trailing empty
		// string, leaving one part, so max becomes "500+". Example: "100-300" gives progress 90
		// and 290.
		String min = null, max = null;
		if (sift != null && sift.price != null) {
			String prices[] = sift.price.split("-");
			if (prices.length == 2) {
				min = prices[0];
				max = prices[1];
			} else if (prices.length == 1) {
				min = prices[0];
				max = "500+";
			}
			// The labels are set from the raw text before the 500 and 500+ values are turned into
			// 510.
			tv_min_price.setText("最低价格：￥" + min);
			tv_max_price.setText("最高价格：￥" + max);
			minNum = Integer.parseInt(min);
			// 510 is the top of the range; any minimum of 500 or more maps to it, and confirm
			// writes it back as "500-".
			if (minNum >= 500) {
				minNum = 510;
			}
			if("500+".equals(max)){
				max = "510";
			}
			maxNum = Integer.parseInt(max);
			sb_min.setProgress(minNum - 10);
			sb_max.setProgress(maxNum - 10);
		}

		List<String> manList = new ArrayList<String>();
		for (int i = 1; i <= 16; i++) {
			manList.add(String.valueOf(i));
		}
		manList.toArray(manItems);

		List<String> bedList = new ArrayList<String>();
		bedList.add(unlimit);
		for (int i = 1; i <= 16; i++) {
			bedList.add(String.valueOf(i));
		}
		bedList.toArray(bedItems);

		List<String> roomBathList = new ArrayList<String>();
		roomBathList.add(unlimit);
		for (int i = 1; i <= 10; i++) {
			roomBathList.add(String.valueOf(i));
		}
		roomBathList.toArray(roomBathItems);

		orderContentLayout = (RelativeLayout) findViewById(R.id.rl_sift_order);
		orderContentLayout.setOnClickListener(this);
		siftOrderContent = (TextView) findViewById(R.id.tv_siftorder_content);
		// A missing or empty sort shows item 0, the default order.
		if (null != sift && !Common.isNullOrEmpty(sift.sort)) {
			siftOrderContent.setText(siftOrder[Integer.parseInt(sift.sort)]);
		} else {
			siftOrderContent.setText(siftOrder[0]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shanding:
			// A toggle is selected as "1" when empty or "0" and cleared to "" otherwise, and its
			// background follows.
			if (Common.isNullOrEmpty(sift.IsShanding) || "0".equals(sift.IsShanding)) {
				sift.IsShanding = "1";
				tv_shanding.setBackgroundResource(R.drawable.sift_type_select_bg);
			} else {
				sift.IsShanding = "";
				tv_shanding.setBackgroundResource(R.drawable.sift_type_bg);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "闪订,1");
			break;
		case R.id.tv_promote:
			if (Common.isNullOrEmpty(sift.promotetype) || "0".equals(sift.promotetype)) {
				sift.promotetype = "1";
				tv_promote.setBackgroundResource(R.drawable.sift_type_select_bg);
			} else {
				sift.promotetype = "";
				tv_promote.setBackgroundResource(R.drawable.sift_type_bg);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "优惠,1");
			break;
		case R.id.rl_inttime:
			// The picker is handed tv_intime; a date only reaches sift when confirm reads that
			// text back and it matches the date pattern.
			dialogView.dialogPicker(tv_intime, "入住时间");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "入住时间确定,1");
			break;
		case R.id.rl_outtime:
			dialogView.dialogPicker(tv_outtime, "退房时间");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "退房时间确定,1");
			break;
		case R.id.rl_mannum:
			dialogView.dialogRadio(manItems, tv_mannum, "人数");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "人数,1");
			break;
		case R.id.tv_single:
			// Flips between 0 and this type's code 1; the code itself, not a boolean, is what
			// confirm appends.
			if (single == 0) {
				single = 1;
				tv_single.setBackgroundResource(R.drawable.sift_type_select_bg);
			} else {
				tv_single.setBackgroundResource(R.drawable.sift_type_bg);
				single = 0;
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "单间,1");
			break;
		case R.id.tv_bed:
			if (bed == 0) {
				bed = 2;
				tv_bed.setBackgroundResource(R.drawable.sift_type_select_bg);
			} else {
				bed = 0;
				tv_bed.setBackgroundResource(R.drawable.sift_type_bg);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "床位,1");
			break;
		case R.id.tv_wholerent:
			if (wholerent == 0) {
				wholerent = 3;
				tv_wholerent.setBackgroundResource(R.drawable.sift_type_select_bg);
			} else {
				wholerent = 0;
				tv_wholerent.setBackgroundResource(R.drawable.sift_type_bg);
			}
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "整租,1");
			break;
		case R.id.rl_bednum:
			dialogView.dialogRadio(bedItems, tv_bednum, "床位数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "床位数量,1");
			break;
		case R.id.rl_roomnum:
			dialogView.dialogRadio(roomBathItems, tv_roomnum, "卧室数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "卧室数量,1");
			break;
		case R.id.rl_bathnum:
			dialogView.dialogRadio(roomBathItems, tv_bathnum, "浴室数量");
			Analytics.trackEvent("游天下-2.0-筛选页", "点击", "浴室数量,1");
			break;
		case R.id.rl_sift_order:
			new AlertDialog.Builder(mContext)
					.setItems(siftOrder, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							siftOrderContent.setText(siftOrder[which]);
							// The picked item's index is stored in sift.sort; the default item 0
							// clears it, as the list's own sort does.
							sift.sort = which > 0 ? String.valueOf(which) : null;
							Analytics.trackEvent("游天下-2.0-筛选页", "点击", "排序,1");
						}
					}).show();
			break;
		case R.id.btn_sift:
			// Dates must look like yyyy-M-d; text that does not match leaves the previous sift
			// value untouched.
			Pattern p1 = Pattern
					.compile("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}");
			String intime = tv_intime.getText().toString();
			if (p1.matcher(intime).matches()) {
				sift.inTime = intime;
			}

			String outtime = tv_outtime.getText().toString();
			if (p1.matcher(outtime).matches()) {
				sift.outTime = outtime;
			}

			// One or two digits. Unlike the bed, room and bath counts, a non-matching person count
			// keeps its old value rather than being cleared.
			Pattern p2 = Pattern
					.compile("[0-9]{1,2}");
			String manNum = tv_mannum.getText().toString();
			if (p2.matcher(manNum).matches()) {
				sift.manNum = manNum;
			}
			
			// Example: single and bed selected gives "1,2,", and the trailing comma is trimmed to
			// "1,2"; nothing selected gives "".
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
			if(sBuilder.toString().endsWith(",")){
				sBuilder.deleteCharAt(sBuilder.length()-1);
			}

			sift.roomType = sBuilder.toString();
			
			// Values above 500 can only be 510. Example: min 100 and max 510 give "100-500+",
			// which onCreate parses back to 100 and 510. A min of 510 gives "500-" whatever the
			// max.
			String minPrice, maxPrice;
			if (minNum > 500) {
				minPrice = "500";
			} else {
				minPrice = minNum + "";
			}
			
			if (maxNum > 500) {
				maxPrice = "500+";
			} else {
				maxPrice = maxNum + "";
			}
			if("500".equals(minPrice)){
				sift.price = "500-";
			}else {
				sift.price = minPrice + "-" + maxPrice;
			}
			
			String bedNum = tv_bednum.getText().toString();
			if (p2.matcher(bedNum).matches()) {
				sift.bedNum = bedNum;
			}else {
				sift.bedNum = "";
			}
			
			String roomNum = tv_roomnum.getText().toString();
			if (p2.matcher(roomNum).matches()) {
				sift.roomNum = roomNum;
			}else {
				sift.roomNum = "";
			}
			
			String bathNum = tv_bathnum.getText().toString();
			if (p2.matcher(bathNum).matches()) {
				sift.bathNum = bathNum;
			}else {
				sift.bathNum = "";
			}
			
			// With either date still null the result is returned unchecked. Otherwise
			// Common.getIntervalTime must return non-empty text for the screen to close; if not, a
			// toast is shown and the user stays here. The analytics event fires in both cases.
			try {
				Intent intent = new Intent();
				intent.putExtra("SIFT", sift);
				if(sift.inTime == null || sift.outTime == null){
					setResult(RESULT_OK, intent);
					finish();
				}else if (!Common.isNullOrEmpty(Common.getIntervalTime(sift.inTime,sift.outTime))) {
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Common.createCustomToast(this, "请您选择退房时间大于入住时间");
				}
				Analytics.trackEvent("游天下-2.0-筛选页", "点击", "确定,1");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The title bar back button leaves through handlerTitleBarEvent without calling setResult,
		// so the edited Sift is not returned.
		case R.id.titleBack:
			handlerTitleBarEvent(1);
			break;
		}
	}

	@Override
	protected void handlerTitleBarEvent(int whichEvent) {
		finish();
		super.onBackPressed();
	}

	/**
	 * Acts only when a drag ends. Example: with max 200, dragging min to progress 290 gives minNum
	 * 300; max is pushed to 300 and sb_max to progress 290. At 510 both labels read 500 and 500+.
	 */
	class MinPrice implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			minNum = sb_min.getProgress() + 10;
			if (minNum > maxNum) {
				maxNum = minNum;
				sb_max.setProgress(maxNum - 10);
				tv_max_price.setText("最高价格：￥" + minNum);
			}
			if (minNum > 500) {
				tv_min_price.setText("最低价格：￥500");
				tv_max_price.setText("最高价格：￥500+");
			} else {
				tv_min_price.setText("最低价格：￥" + minNum);
			}
		}
	}

	/**
	 * Mirror of MinPrice. Example: with min 300, dragging max to progress 90 gives maxNum 100; min
	 * is pulled down to 100 and sb_min to progress 90.
	 */
	class MaxPrice implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			maxNum = sb_max.getProgress() + 10;
			if (maxNum < minNum) {
				minNum = maxNum;
				sb_min.setProgress(minNum - 10);
				tv_min_price.setText("最低价格：￥" + maxNum);
			}
			if (maxNum > 500) {
				tv_max_price.setText("最高价格：￥500+");
			} else {
				tv_max_price.setText("最高价格：￥" + maxNum);
			}
		}
	}

	/**
	 * Umeng session tracking; each onPause call is paired with the onResume call below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
