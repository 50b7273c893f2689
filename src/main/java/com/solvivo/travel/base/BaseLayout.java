/*
 * Builds the frame behind BaseActivity screens: a RelativeLayout with the inflated title bar
 * pinned to the top and the caller's layout placed below it. The title bar's buttons, text and
 * progress area are exposed as public fields. setButtonTypeAndInfo configures them from strings,
 * where "false" hides a button and a few fixed labels pick an icon instead of text.
 */
package com.solvivo.travel.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

public class BaseLayout extends RelativeLayout {
	
	public static final int TYPE_BUTTON_GROUP = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_OTHER = 2;

	public Button titleBack, titleSave,btn_other;
	public TextView titleText;
	public RelativeLayout rlProgressBar;

	public BaseLayout(Context context, int mainLayoutID) {
		super(context);

		LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseLayout = linflater.inflate(R.layout.titlebar, null);

		RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		baseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		this.addView(baseLayout, baseLayoutParams);

		View mainLayout = linflater.inflate(mainLayoutID, null);

		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// BELOW refers to the sibling id lyTitleBar, so the title bar layout's root must carry
		// that id or the content will overlap it.
		mainLayoutParams.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);

		this.addView(mainLayout, mainLayoutParams);

		// These lookups search only the title bar, so these views must live in R.layout.titlebar.
		this.titleBack = (Button) baseLayout.findViewById(R.id.titleBack);
		this.titleText = (TextView) baseLayout.findViewById(R.id.titleText);
		this.rlProgressBar = (RelativeLayout) baseLayout.findViewById(R.id.rlProgressBar);
		this.titleSave = (Button) baseLayout.findViewById(R.id.titleSave);
		this.btn_other = (Button) baseLayout.findViewById(R.id.btn_other);
	}
	
	/**
	 * Only the title is applied, and only for non-empty text; an empty or null text keeps the
	 * previous title.
	 */
	public void setButtonTypeAndInfo(String left, String text){
		TextUtils.isEmpty(left);
		
		if (!TextUtils.isEmpty(text)) {
			setTitleText(text);
		}
	}
	
	public void setTitleText(String text) {
		titleText.setText(text);
	}

	/**
	 * Only TYPE_NORMAL (1) changes anything; TYPE_BUTTON_GROUP, TYPE_OTHER and any other value
	 * fall to default.
	 */
	public void setButtonTypeAndInfo(int buttonType, String left_text, String center_text, String right_text) {
		switch (buttonType) {
		case TYPE_NORMAL:
			// 中间文字处理
			setTitleText(center_text);
			
			// 左边按钮处理
			if("false".equals(left_text)){
				// INVISIBLE rather than GONE keeps the button's space in the bar.
				titleBack.setVisibility(View.INVISIBLE);
			}else{
				titleBack.setVisibility(View.VISIBLE);
				titleBack.setText(left_text);
				titleBack.setBackgroundResource(R.drawable.btn_back);
				titleBack.setMaxWidth(Integer.MAX_VALUE);
				titleBack.setMaxHeight(Integer.MAX_VALUE);
			}
			// 右边按钮处理
			titleSave.setVisibility(View.VISIBLE);
			// The button was just made visible, so every branch except "false" leaves it shown.
			// The three fixed labels ("未收藏", "已收藏", "刷新") set an icon background and leave the
			// text unchanged. Any other string becomes the button's text on the plain background.
			if("false".equals(right_text)){
				titleSave.setVisibility(View.INVISIBLE);
			}else if ("未收藏".equals(right_text)) {
				titleSave.setBackgroundResource(R.drawable.a_store_cancle);
				titleSave.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				titleSave.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			} else if ("已收藏".equals(right_text)) {
				titleSave.setBackgroundResource(R.drawable.a_store);
				titleSave.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				titleSave.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}else if ("刷新".equals(right_text)) {
				titleSave.setBackgroundResource(R.drawable.refresh);
				titleSave.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				titleSave.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else {
				titleSave.setText(right_text);
				titleSave.setBackgroundResource(R.drawable.btn_bg);
				titleSave.setMaxWidth(Integer.MAX_VALUE);
				titleSave.setMaxHeight(Integer.MAX_VALUE);
			}
			break;
		default:
			break;
		}
	}
}
