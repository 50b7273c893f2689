/*
 * Shows up to three scroll wheels in a themed dialog, each filled from its own string array, and
 * reports the chosen strings and indices through a callback when the user confirms. onCreate sets
 * the layout and then runs three steps in order: initViews picks which wheels are visible from
 * which arrays are non-null, registListeners wires the buttons and wheel-change listeners, and
 * setDatas installs adapters and starting positions. The three position fields are shared state:
 * the constructor seeds them, each wheel's change listener updates its own, and onClick reads them
 * to index the arrays. Visibility cascades, so wheel2 needs array1 and wheel3 needs both array1
 * and array2.
 */
package com.solvivo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.travel.R;

public class BottomWheelViewDialog extends Dialog implements View.OnClickListener{
	private int width;
	private int height;
	/**
	 * Only read in the change listeners; while it is false every wheel change is recorded.
	 */
	private boolean scrolling = false;
	private String[] array1;
	private String[] array2;
	private String[] array3;
	private PrioListenerca lis;
	private LinearLayout selelct_layout;
	private Context context;
	private static int theme = R.style.myDialog;
	private TextView title_tv;
	private BottomWheelView wheel1;
	private BottomWheelView wheel2;
	private BottomWheelView wheel3;
	/**
	 * Each position is an index into the array of the same number, and onClick indexes the arrays
	 * with it directly, so it must be within that array's length when confirm is pressed.
	 */
	private int position1;
	private int position2;
	private int position3;
	private Button btn_sure;
	private Button btn_cancel;
	
	/**
	 * The three positions are the starting selections and the arrays supply the wheel rows; a null
	 * array hides its own wheel and every wheel after it.
	 */
	public BottomWheelViewDialog(Context context,PrioListenerca lis,int width,int height,int postion1,int postion2,int postion3,String[] array1,String[] array2,String[] array3) {//prio优先级
		super(context,theme);
		this.context = context;
		this.lis = lis;
		this.width = width;
		this.height = height;
        this.position1 = postion1;
        this.position2 = postion2;
        this.position3 = postion3;
        this.array1 = array1;
        this.array2 = array2;
        this.array3 = array3;
	}
	/**
	 * Gets the selected strings, with an empty string for each wheel that was not shown, plus all
	 * three indices.
	 */
	public interface PrioListenerca{
		public void refreshTimeUI(String time1,String time2,String time3,int position_time1,int postion_time2,int position_time3);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bottom_wheelview_dialog);
		initViews();
		registListeners();
		setDatas();
	}
	private void initViews() {
		btn_sure = (Button) findViewById(R.id.confirm_btn);
		btn_cancel = (Button) findViewById(R.id.cancel_btn);
		selelct_layout = (LinearLayout) findViewById(R.id.selelct_layout);
		// The selector area is one third of the supplied height plus 10 pixels, e.g. a height of
		// 1200 gives 410.
		android.widget.LinearLayout.LayoutParams lparams_hours = new LinearLayout.LayoutParams(width, height / 3+10);
		selelct_layout.setLayoutParams(lparams_hours);
		title_tv = (TextView) findViewById(R.id.diaolog_title_tv);
		title_tv.setText("");
		wheel1 = (BottomWheelView) findViewById(R.id.wheel1);
		wheel2 = (BottomWheelView) findViewById(R.id.wheel2);
		wheel3 = (BottomWheelView) findViewById(R.id.wheel3);
		// Example of the cascade: array1 and array3 non-null with array2 null hides both wheel2
		// and wheel3.
		if(array1!=null){
			wheel1.setVisibility(View.VISIBLE);
			if(array2!=null){
				wheel2.setVisibility(View.VISIBLE);
			}else{
				wheel2.setVisibility(View.GONE);
				wheel3.setVisibility(View.GONE);
			}
			if((array2!=null)&&(array3!=null)){
				wheel3.setVisibility(View.VISIBLE);
			}else{
				wheel3.setVisibility(View.GONE);
			}
		}else{
			// With no first array, no wheel visibility is changed and only a short toast appears;
			// confirm then calls no callback.
			Toast.makeText(context, "数据异常！", Toast.LENGTH_SHORT).show();
		}
	}
	private void registListeners() {
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		OnWheelChangedListener listener1 = new OnWheelChangedListener() {
			public void onChanged(View wheelview, int oldValue, int newValue) {
				// Stores the new index and sets the wheel to it again without animation.
				if (!scrolling) {
					position1 = newValue;
					wheel1.setCurrentItem(position1,false);
				}
			}
		};
		OnWheelChangedListener listener2 = new OnWheelChangedListener() {
			public void onChanged(View wheelview, int oldValue, int newValue) {
				if (!scrolling) {
					position2 = newValue;
					wheel2.setCurrentItem(position2,false);
				}
			}
		};
		OnWheelChangedListener listener3 = new OnWheelChangedListener() {
			public void onChanged(View wheelview, int oldValue, int newValue) {
				if (!scrolling) {
					position3 = newValue;
					wheel3.setCurrentItem(position3,false);
				}
			}
		};
		wheel1.addChangingListener(listener1);
		wheel2.addChangingListener(listener2);
		wheel3.addChangingListener(listener3);
	}
	private void setDatas() {
		// Each wheel that has data shows 5 rows and starts at the position given to the
		// constructor.
		if(array1!=null){
			updatewheel1(wheel1, array1);
			wheel1.setVisibleItems(5);
			wheel1.setCurrentItem(position1,false);
		}
		if(array2!=null){
			updatewheel2(wheel2, array2);
			wheel2.setVisibleItems(5);
			wheel2.setCurrentItem(position2,false);
		}
		if(array3!=null){
			updatewheel3(wheel3, array3);
			wheel3.setVisibleItems(5);
			wheel3.setCurrentItem(position3,false);
		}
	}
	
	/**
	 * 时间 wheel3
	 * 
	 * @param wheelview
	 * @param items
	 */
	private void updatewheel3(BottomWheelView wheelview, String[] items) {
		// A non-cyclic adapter stops scrolling at the first and last item instead of wrapping
		// around.
		BottomWheelAdapter<String> dateAdapter = new BottomWheelAdapter<String>(
				items);
		wheel3.setAdapter(dateAdapter);
		wheel3.setCyclic(false);
	}

	/**
	 * 时间 wheel2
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
	 * 日期 wheel1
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
		case R.id.confirm_btn:// 回调
			// The branch depends on which arrays exist, e.g. with array3 null the third string is
			// "" but position3 still goes out as the constructor gave it; with array1 null no
			// branch matches and the dialog only closes.
			if((array1!=null)&&(array2!=null)&&(array3!=null)){
				lis.refreshTimeUI(array1[position1], array2[position2], array3[position3],position1,position2,position3);// 刷新界面
			}else if((array1!=null)&&(array2!=null)&&(array3==null)){
				lis.refreshTimeUI(array1[position1], array2[position2], "",position1,position2,position3);// 刷新界面
			}else if((array1!=null)&&(array2==null)&&(array3==null)){
				lis.refreshTimeUI(array1[position1], "","",position1,position2,position3);// 刷新界面
			}
			// The dialog closes after the callback returns, whichever branch ran.
			BottomWheelViewDialog.this.dismiss();
			break;
		case R.id.cancel_btn:
			BottomWheelViewDialog.this.dismiss();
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
