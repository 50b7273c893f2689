/*
 * Shows a bottom dialog with one or two scrolling wheels of strings and reports the chosen items
 * to a PrioListenerca callback. The constructor stores the data and the start indexes; onCreate
 * then finds the views, attaches the wheel listeners and fills the wheels. When list is present,
 * each entry of list is the item set for the second wheel under the matching index of the first
 * wheel, so moving the first wheel reloads the second. Some tip templates are rewritten into a
 * concrete tip line from the first wheel's selected item. Confirm passes the two strings and their
 * indexes to the callback and closes the dialog.
 */
package com.solvivo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

import java.util.List;

public class BottomChooseDialog extends Dialog implements View.OnClickListener {
	/**
	 * A static field is used so it can be passed to super() before any instance field is assigned.
	 */
	private static int theme = R.style.myDialog;
	private Button btn_sure;
	private Button btn_cancel;
	private PrioListenerca listener;
	private BottomWheelView wheel1;
	private BottomWheelView wheel2;
	private int width;
	private int height;
	private boolean scrolling = false;// 是否在滚动
	private TextView title_tv;
	private String[] strDates1 = null;
	private String[] strDates2 = null;
	private int position;// 代表滚动的item
	/**
	 * Start index of the first wheel, compared in setDatas to decide whether the second wheel's
	 * start index still applies.
	 */
	private int posution_still;// 刚开始的时候的滚动item
	private int position_after;// 第二个的滚动
	private int position_sfterstill;// 刚开始的时候的滚动条目
	private List<String[]> list;
	private Context mContext;
	private LinearLayout selelct_layout;
	private String title;
	private String tips;
	private TextView tv_tips;

	/**
	 * This form leaves mContext and title null, so initViews shows an empty title and never
	 * reaches the colored-title branch.
	 */
	public BottomChooseDialog(Context context, PrioListenerca listener,
			int width, int height, int postion, int position_after,
			String[] strDates1, List<String[]> list, String tips) {
		super(context, theme);
		this.listener = listener;
		this.width = width;
		this.height = height;
		this.position = postion;
		this.posution_still = postion;
		this.position_after = position_after;
		this.position_sfterstill = position_after;
		this.strDates1 = strDates1;
		this.list = list;
		this.tips = tips;
	}

	public BottomChooseDialog(Context context, PrioListenerca listener,
			int width, int height, int postion, int position_after,
			String[] strDates1, List<String[]> list, String tips, String title) {
		super(context, theme);
		this.mContext = context;
		this.listener = listener;
		this.width = width;
		this.height = height;
		this.position = postion;
		this.posution_still = postion;
		this.position_after = position_after;
		this.position_sfterstill = position_after;
		this.strDates1 = strDates1;
		this.list = list;
		this.tips = tips;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_choose_dialog);
		// The views must be found first, because the listener registration and the wheel filling
		// both dereference the wheel fields.
		initViews();
		registListeners();
		setDatas();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		btn_sure = (Button) findViewById(R.id.confirm_btn);
		btn_cancel = (Button) findViewById(R.id.cancel_btn);
		selelct_layout = (LinearLayout) findViewById(R.id.selelct_layout);
		// The wheel area is a third of the given height plus 10, e.g. height 900 gives 310.
		LinearLayout.LayoutParams lparams_hours = new LinearLayout.LayoutParams(
				width, (height / 3) + 10);
		selelct_layout.setLayoutParams(lparams_hours);
		title_tv = (TextView) findViewById(R.id.diaolog_title_tv);
		if (!TextUtils.isEmpty(title)) {
			title_tv.setText(title);
			// mContext is set only by the ten-argument constructor, which is also the only one
			// that sets title.
			title_tv.setTextColor(mContext.getResources().getColor(
					R.color.text_color_n));
		} else {
			title_tv.setText("");
		}
		wheel1 = (BottomWheelView) findViewById(R.id.wheel1);
		wheel2 = (BottomWheelView) findViewById(R.id.wheel2);
		// With no list only the first wheel is shown, and confirm then reports an empty second
		// value.
		if (list != null) {
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.VISIBLE);
		} else {
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.GONE);
		}
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// The "x" template works as a marker: the shown text is chosen from the selected item, so
		// strDates1 must not be empty here.
		if (tips != null
				&& tips.equals("tip：订房天数小于x时，订金为x天房款")) {
			// position must be a valid index into strDates1; an item matching none of the three
			// texts leaves the template itself as the shown tip.
			if (strDates1[position].equals("房款总额的20%+清洁费")) {
				tips = "tip：订房天数小于5时，订金为1天房款";
			} else if (strDates1[position].equals("房款总额的50%+清洁费")) {
				tips = "tip：订房天数小于2时，订金为1天房款";
			} else if (strDates1[position].equals("房款总额的100%+清洁费")) {
				tips = null;
			}
			if (TextUtils.isEmpty(tips)) {
				tv_tips.setVisibility(View.VISIBLE);
				tv_tips.setText("");
			} else {
				tv_tips.setVisibility(View.VISIBLE);
				tv_tips.setText(tips);
			}
			// The template is put back so that the wheel listener's equals check still recognizes
			// it on later changes; keeping the concrete text would freeze the tip.
			tips = "tip：订房天数小于x时，订金为x天房款";
		}
		// The first cancellation tip follows the selected item, as the wheel listener does.
		if (tips != null
				&& tips.equals("tip：免违约金：入住前x天，取消交易，租客免违约金")) {
			tv_tips.setVisibility(View.VISIBLE);
			// The pattern accepts 1 to 15 days, e.g. "入住前3天，取消交易" gives
			// "tip：免违约金：入住前3天，取消交易，租客免违约金"; any other item shows the template unchanged.
			tv_tips.setText(strDates1[position].matches("入住前([1-9]|1[0-5])天，取消交易")
					? "tip：免违约金：" + strDates1[position] + "，租客免违约金" : tips);
		}
	}

	/**
	 * 设置监听
	 */
	private void registListeners() {
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 设置listener
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(View wheel, int oldValue,
					int newValue) {
				// Changes are taken only while scrolling is false.
				if (!scrolling) {
					position = newValue;
					wheel1.setCurrentItem(position, false);
					if (tips != null
							&& tips.equals("tip：订房天数小于x时，订金为x天房款")) {
						if (strDates1[position].equals("房款总额的20%+清洁费")) {
							tips = "tip：订房天数小于5时，订金为1天房款";
						} else if (strDates1[position].equals("房款总额的50%+清洁费")) {
							tips = "tip：订房天数小于2时，订金为1天房款";
						} else if (strDates1[position].equals("房款总额的100%+清洁费")) {
							tips = null;
						}
						if (TextUtils.isEmpty(tips)) {
							tv_tips.setVisibility(View.VISIBLE);
							tv_tips.setText("");
						} else {
							tv_tips.setVisibility(View.VISIBLE);
							tv_tips.setText(tips);
						}
						tips = "tip：订房天数小于x时，订金为x天房款";
					}
					if (tips != null
							&& tips.equals("tip：免违约金：入住前x天，取消交易，租客免违约金")) {
						tv_tips.setVisibility(View.VISIBLE);
						// Fifteen day values, 1 to 15, each map to their own tip; an item outside
						// them leaves tips as the template, which is then shown as is.
						if (strDates1[position].equals("入住前1天，取消交易")) {
							tips = "tip：免违约金：入住前1天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前2天，取消交易")) {
							tips = "tip：免违约金：入住前2天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前3天，取消交易")) {
							tips = "tip：免违约金：入住前3天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前4天，取消交易")) {
							tips = "tip：免违约金：入住前4天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前5天，取消交易")) {
							tips = "tip：免违约金：入住前5天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前6天，取消交易")) {
							tips = "tip：免违约金：入住前6天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前7天，取消交易")) {
							tips = "tip：免违约金：入住前7天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前8天，取消交易")) {
							tips = "tip：免违约金：入住前8天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前9天，取消交易")) {
							tips = "tip：免违约金：入住前9天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前10天，取消交易")) {
							tips = "tip：免违约金：入住前10天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前11天，取消交易")) {
							tips = "tip：免违约金：入住前11天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前12天，取消交易")) {
							tips = "tip：免违约金：入住前12天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前13天，取消交易")) {
							tips = "tip：免违约金：入住前13天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前14天，取消交易")) {
							tips = "tip：免违约金：入住前14天，取消交易，租客免违约金";
						} else if (strDates1[position].equals("入住前15天，取消交易")) {
							tips = "tip：免违约金：入住前15天，取消交易，租客免违约金";
						}
						tv_tips.setText(tips);
						tips = "tip：免违约金：入住前x天，取消交易，租客免违约金";
					}
					if (list != null && list.size() > 0) {
						// A new first-wheel item gets a fresh item set on the second wheel, so its
						// index restarts at 0 to stay within that set.
						position_after = 0;
						getWheel2Data(position);
					}

				}
			}
		};
		// 设置listener
		OnWheelChangedListener listener2 = new OnWheelChangedListener() {
			@Override
			public void onChanged(View wheel, int oldValue,
					int newValue) {
				if (!scrolling) {
					position_after = newValue;
					wheel2.setCurrentItem(position_after, false);
				}
			}
		};
		wheel1.addChangingListener(listener);
		wheel2.addChangingListener(listener2);
	}

	private void getWheel2Data(int position) {
		// list must hold an entry for every index of the first wheel, or this get fails.
		strDates2 = list.get(position);
		updatewheel2(wheel2, strDates2);
		wheel2.setVisibleItems(5);
		wheel2.setCurrentItem(position_after, false);
	}

	private void setDatas() {
		updatewheel1(wheel1, strDates1);
		wheel1.setVisibleItems(5);
		wheel1.setCurrentItem(position, false);
		if (list != null && list.size() > 0) {
			// The caller's second index is kept only while the first index is still the one given
			// to the constructor; otherwise the second wheel starts at its top item.
			if (position == posution_still) {
				position_after = position_sfterstill;
			} else {
				position_after = 0;
			}
			getWheel2Data(position);
			
		}

	}

	/**
	 * 设置Wheel2里面显示的数据
	 */
	private void updatewheel2(BottomWheelView wheel, String[] strDates) {
		// Built with the one-argument constructor, so getMaximumLength returns the int default 0,
		// not DEFAULT_LENGTH.
		BottomWheelViewAdpter dateAdapter = new BottomWheelAdapter<String>(
				strDates);
		wheel2.setAdapter(dateAdapter);
		wheel2.setCyclic(false);

	}

	/**
	 * 设置Wheel1里面显示的数据
	 */
	private void updatewheel1(BottomWheelView wheel, String[] strDates) {
		BottomWheelViewAdpter dateAdapter = new BottomWheelAdapter<String>(
				strDates);
		wheel1.setAdapter(dateAdapter);
		wheel1.setCyclic(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dismiss();
			break;
		case R.id.confirm_btn:
			// strDates2 is filled only by getWheel2Data; e.g. strDates1 {"A","B"}, list
			// [{"a1"},{"b1","b2"}], first wheel on B and second on b2 reports ("B","b2",1,1).
			if (strDates2 != null && strDates2.length > 0) {

				listener.refreshTimeUI(strDates1[position],
						strDates2[position_after], position, position_after);
			} else {
				listener.refreshTimeUI(strDates1[position], "", position,
						position_after);
			}
			dismiss();
			break;

		default:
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

	/**
	 * Receives the first wheel's text, the second wheel's text or "", and their two indexes.
	 */
	public interface PrioListenerca {
		// 第一个是第一滚动条的值，第二个是第二滚动的值
		void refreshTimeUI(String s1, String s2, int i1, int i2);
	}

}
