/*
 * A payment-choice dialog with a first wheel filled from strDates1 and an optional second wheel
 * whose rows come from the list entry at the first wheel's index. Two confirm areas each report
 * their own fixed label together with both indices, and cancel only closes the dialog. position
 * and postion_after hold the live selection. posution_still and position_sfterstill keep the
 * constructor's values so setDatas can restore the second index when the first wheel is at its
 * starting index. Changing wheel1 resets wheel2 to index 0 and reloads its rows.
 */
package com.solvivo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

import java.util.List;

public class BottomZhifuDialog extends Dialog implements View.OnClickListener{
	private int width;
	private int height;
	private boolean scrolling = false;
	/**
	 * Current index of wheel1; it also chooses which list entry fills wheel2.
	 */
	private int position;
	private int postion_after;
	/**
	 * Copies of the constructor's two indices, never changed afterwards.
	 */
	private int posution_still;
	private int position_sfterstill;
	private String[] strDates1;
	private String[] strDates2;
	private PrioListenerca lis;
	private LinearLayout selelct_layout;
	private static int theme = R.style.myDialog;
	private TextView title_tv;
	private BottomWheelView wheel1;
	private BottomWheelView wheel2;
	private Button btn_cancel;
	private LinearLayout confirm_btn;
	private LinearLayout confirm_btn1;
	private List<String[]> list;
	private TextView tv_zhifubao;
	private TextView tv_bank;
	
	/**
	 * Entry i of list holds the second-wheel rows for first-wheel row i; a null list hides wheel2.
	 */
	public BottomZhifuDialog(Context context,PrioListenerca lis,int width,int height,int postion,int postion_after,String[] strDates1,List<String[]> list) {//prio优先级
		super(context,theme);
		this.lis = lis;
		this.width = width;
		this.height = height;
        this.position = postion;
        this.posution_still = postion;
        this.postion_after = postion_after;
        this.position_sfterstill = postion_after;
        this.strDates1 = strDates1;
        this.list = list;
	}
	public interface PrioListenerca{
		public void refreshTimeUI(String zhifufangshi,String zhifuweizhi,int positionone,int positiontwo);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bottom_zhifu_dialog);
		initViews();
		registListeners();
		setDatas();
	}
	private void initViews() {
		confirm_btn = (LinearLayout) findViewById(R.id.confirm_btn);
		confirm_btn1 = (LinearLayout) findViewById(R.id.confirm_btn1);
		tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		btn_cancel = (Button) findViewById(R.id.cancel_btn);
		selelct_layout = (LinearLayout) findViewById(R.id.selelct_layout);
		// The selector area is one fifth of the supplied height, e.g. 1000 gives 200.
		android.widget.LinearLayout.LayoutParams lparams_hours = new LinearLayout.LayoutParams(width, height / 5);
		selelct_layout.setLayoutParams(lparams_hours);
		title_tv = (TextView) findViewById(R.id.diaolog_title_tv);
		wheel1 = (BottomWheelView) findViewById(R.id.wheel1);
		wheel2 = (BottomWheelView) findViewById(R.id.wheel2);
		// wheel1 is shown in both branches; only wheel2 depends on list.
		if(list!=null){
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.VISIBLE);
		}else{
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.GONE);
		}
	}
	private void registListeners() {
		confirm_btn.setOnClickListener(this);
		confirm_btn1.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			public void onChanged(View wheelview, int oldValue, int newValue) {
				if (!scrolling) {
					position = newValue;
					wheel1.setCurrentItem(position,false);
					// The second index drops to 0 before the reload so it fits the new array, e.g.
					// moving from an entry with 5 rows at index 4 to one with 2 rows.
					if(list!=null&&list.size()>0){
						postion_after = 0;
						getWheel2Data(position);
					}
				}
			}
		};
		OnWheelChangedListener listener2 = new OnWheelChangedListener() {
			public void onChanged(View wheelview, int oldValue, int newValue) {
				if (!scrolling) {
					postion_after = newValue;
					wheel2.setCurrentItem(postion_after,false);
				}
			}
		};
		wheel1.addChangingListener(listener1);
		wheel2.addChangingListener(listener2);
		
	}
	
	
	/**
	 * Needs position < list.size(); it stores the entry in strDates2, installs a new adapter and
	 * applies postion_after.
	 */
	private void getWheel2Data(int position) {
		strDates2 = list.get(position);
		updatewheel2(wheel2, strDates2);
		wheel2.setVisibleItems(5);
		wheel2.setCurrentItem(postion_after,false);
	}
	
	private void setDatas() {
		updatewheel1(wheel1, strDates1);
		wheel1.setVisibleItems(5);
		wheel1.setCurrentItem(position,false);
		if(list!=null&&list.size()>0){
			// The saved second index is kept only when the first index still equals its starting
			// value; otherwise the second wheel starts at 0.
			if(position==posution_still){
				postion_after = position_sfterstill;
			}else{
				postion_after = 0;
			}
			getWheel2Data(position);
		}
	}
	/**
	 * 时间 wheel2 对应日期数据
	 * 
	 * @param wheelview
	 * @param items
	 */
	private void updatewheel2(BottomWheelView wheelview, String[] items) {
		BottomWheelAdapter<String> timeAdapter = new BottomWheelAdapter<String>(
				items);
		wheel2.setAdapter(timeAdapter);
		wheel2.setCyclic(false);
	}
	/**
	 * 日期 wheel1  所有日期
	 * 
	 * @param wheelview
	 * @param items
	 */
	private void updatewheel1(BottomWheelView wheelview, String[] items) {
		BottomWheelAdapter<String> dateAdapter = new BottomWheelAdapter<String>(
				items);
		wheel1.setAdapter(dateAdapter);
		wheel1.setCyclic(false);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Both confirm areas send the same two indices and an empty second string; only the first
		// label differs. When list is null, postion_after is whatever the constructor set.
		case R.id.confirm_btn:// 回调
			lis.refreshTimeUI("支付宝", "",position,postion_after);// 刷新界面
			BottomZhifuDialog.this.dismiss();
			break;
		case R.id.confirm_btn1:// 回调
			lis.refreshTimeUI("银行卡", "",position,postion_after);// 刷新界面
			BottomZhifuDialog.this.dismiss();
			break;
		case R.id.cancel_btn:
			BottomZhifuDialog.this.dismiss();
			break;
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
