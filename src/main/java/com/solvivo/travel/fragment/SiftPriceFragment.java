/*
 * Shows a two-thumb price slider, preloads it from the Sift passed under argument "SIFT", and
 * keeps a query string and a label in step with the thumbs. Confirming pops the back stack and
 * hands both strings to the hosting activity's OnPriceChangeListener; cancelling only pops.
 */
package com.solvivo.travel.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.Sift;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.view.SeekBarPressure;

/**
 * 筛选——价格筛选
 */
public class SiftPriceFragment extends BaseFragment {
	private String price;
	private String title;
	private int minNum;
	private int maxNum;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time means the click handler can rely on listener being set.
		if(activity instanceof OnPriceChangeListener){
			listener = (OnPriceChangeListener) activity;
		}else{
			throw new RuntimeException("Activity必须实现OnPriceChangeListener接口");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sift_price, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View tv_cancel = view.findViewById(R.id.tv_cancel);
		View tv_positive = view.findViewById(R.id.tv_positive);
		View ll_content = view.findViewById(R.id.ll_content);
		view.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		tv_positive.setOnClickListener(clickListener);
		// Taps on ll_content land in the default branch of clickListener and do nothing.
		ll_content.setOnClickListener(clickListener);
		
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		SeekBarPressure sb_price = (SeekBarPressure) view.findViewById(R.id.seek);
		sb_price.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow,
					double progressHigh, double max,double min) {
		        // Thumbs report fractional steps, so adding .5 rounds to the nearest step, and
		        // each step is 10 units. For example, low 2.6 and high 12.4 give 30 and 120, price
		        // "30-120".
		        minNum = (int) (progressLow + .5);
				maxNum = (int) (progressHigh + .5);
				// Step 50 is the top and means no upper bound. The price keeps a trailing dash
				// ("30-") and the label says "￥30以上". With both thumbs at the ends, the label
				// becomes "价格不限".
				if (maxNum >= 50) {
					price = minNum * 10 + "-";
					title = "￥" + minNum * 10 + "以上";
					if (minNum == 0) {
						title = "价格不限";
					}
					tv_price.setText(title);
				} else {
					price = minNum * 10 + "-" + maxNum * 10;
					title = "￥" + minNum * 10 + " - " + "￥" + maxNum * 10;
					tv_price.setText(title);
				}
			}
		});
		
		Sift sift= (Sift) getArguments().getSerializable("SIFT");
		if(sift!=null && !Common.isNullOrEmpty(sift.price)){
			String[] min_max = sift.price.split("-");
			// Reverses the encoding above: "30-120" splits into steps 3 and 12, while "30-" splits
			// to one element and puts the high thumb on the top step 50.
			minNum = Integer.parseInt(min_max[0]) / 10;
			if (min_max.length == 2 && !"500+".equals(min_max[0])) {
				maxNum= Integer.parseInt(min_max[1])/10;
			}else{
				maxNum= 50;
			}
			sb_price.setProgressLow(minNum);
			sb_price.setProgressHigh(maxNum);
		}
	}
	
	private OnPriceChangeListener listener;
	public interface  OnPriceChangeListener{
		void onPriceChange(String price,String prices);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
			case R.id.rl_bg:
				getActivity().getFragmentManager().popBackStack();
				break;

			case R.id.tv_positive:
               getActivity().getFragmentManager().popBackStack();
               listener.onPriceChange(price, title);
				break;

			default:
				break;
			}
		}
	};

}
