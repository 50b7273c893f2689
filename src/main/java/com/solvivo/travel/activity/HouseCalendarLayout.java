/*
 * Shows one calendar day of a house as a date with a price below, inflated from the house_calendar
 * layout into this LinearLayout.
 */
package com.solvivo.travel.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

public class HouseCalendarLayout extends LinearLayout{

	TextView tv_date;
	TextView tv_price;
	public HouseCalendarLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.house_calendar,this);
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_price = (TextView)findViewById(R.id.tv_price);
	}
	/**
	 * With rooms available both texts use l_black and show the given price; otherwise the price is
	 * replaced by a fixed no-room label and both texts use ll_black.
	 */
	public void SetContent(String date, boolean HaveRoom,String price){
		if(HaveRoom){
			tv_date.setText(date);
			tv_price.setText(price);
			tv_date.setTextColor(getResources().getColor(R.color.l_black));
			tv_price.setTextColor(getResources().getColor(R.color.l_black));
		} else{
			tv_date.setText(date);
			tv_price.setText("无房");
			tv_date.setTextColor(getResources().getColor(R.color.ll_black));
			tv_price.setTextColor(getResources().getColor(R.color.ll_black));
		}
	}
}
