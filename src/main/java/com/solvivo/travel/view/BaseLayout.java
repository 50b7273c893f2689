/*
 * Builds a screen container holding an optional header bar, an optional progress area and an
 * inflated content layout. The headerV mode picks which parts the constructor inflates. The public
 * view fields are filled only for the parts that were built and stay null otherwise. The title and
 * icon setters write into the header views, so they need a mode that includes the header.
 */
package com.solvivo.travel.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

/**
 * 顶部bar
 */
public class BaseLayout extends RelativeLayout {

	/**
	 * Values accepted for headerV; 3 builds both parts.
	 */
	private static final  int HEADER = 1;
	private static final int PROGRESS = 2;
	private static final int HEADERANDPROGRESS = 3;

	private Context mContext;
	public RelativeLayout header_barrl;
	public TextView tv_header,tv_back;
	public Button btn_right2, btn_right1;
	public ImageView img_left, img_right2, img_right1;
	public View ll_header_left, ll_header_right, header_bar;
	public ProgressBar pb_progress;
	public TextView tv_progress;
	public View progress_page;
	public BaseLayout(Context context, int id_content_view, int headerV) {
		super(context);

		mContext = context;
		// 顶部布局
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// Any other headerV value builds neither part, and the content is then placed below an id
		// that this container does not hold.
		switch (headerV) {
		case HEADER:
			setHeaderBar(mLayoutInflater);
			break;

		case PROGRESS:
			setProgressBg(mLayoutInflater);
			break;
			
		case HEADERANDPROGRESS:
			// The header must be added first, because setProgressBg checks header_bar to decide
			// whether to sit below it.
			setHeaderBar(mLayoutInflater);
			setProgressBg(mLayoutInflater);
			break;
		}

		// 基础布局
		
		View mContent = mLayoutInflater.inflate(id_content_view, null);
		LayoutParams lp_content = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The content goes below the progress area when one exists and below the header otherwise.
		if(progress_page!=null)
			lp_content.addRule(RelativeLayout.BELOW, R.id.progress);
		else
			lp_content.addRule(RelativeLayout.BELOW, R.id.header_bar);
		addView(mContent, lp_content);

	
	}

	protected void setHeaderBar(LayoutInflater mLayoutInflater) {
		header_bar = mLayoutInflater.inflate(R.layout.header_bar, null);
		header_barrl = (RelativeLayout) header_bar.findViewById(R.id.header_bar);
		tv_header = (TextView) header_bar.findViewById(R.id.tv_header);
		tv_back = (TextView) header_bar.findViewById(R.id.tv_back);
		btn_right2 = (Button) header_bar.findViewById(R.id.btn_right2);
		btn_right1 = (Button) header_bar.findViewById(R.id.btn_right1);
		// 图片按钮
		img_left = (ImageView) header_bar.findViewById(R.id.img_left);
		img_right2 = (ImageView) header_bar.findViewById(R.id.img_right2);
		img_right1 = (ImageView) header_bar.findViewById(R.id.img_right1);
		// 按钮的父容器
		ll_header_left = (View) header_bar
				.findViewById(R.id.ll_header_left);
		ll_header_right = (View) header_bar
				.findViewById(R.id.ll_header_right);
		
		// The inflated header is added without parent params, so these fix it full width at the
		// top.
		LayoutParams lp_header = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_header.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(header_bar, lp_header);
	}

	protected void setProgressBg(LayoutInflater mLayoutInflater) {
		progress_page = mLayoutInflater.inflate(R.layout.progress, null);
		pb_progress = (ProgressBar) progress_page.findViewById(R.id.pb_progress);
		tv_progress = (TextView) progress_page.findViewById(R.id.tv_progress);
		LayoutParams lp_progress = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Placing the progress area below the header relies on the inflated header's root view
		// having the id header_bar.
		if(header_bar!=null)
			lp_progress.addRule(RelativeLayout.BELOW,R.id.header_bar);
		else
			lp_progress.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(progress_page, lp_progress);
	}




	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitleAndButton(String title) {
		setTitleAndButton(title, "", "");
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @param btn_text
	 */
	public void setTitleAndButton(String title, String btn_text) {
		setTitleAndButton(title, btn_text, "");
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @param btn_text
	 * @param btn_text1
	 */
	public void setTitleAndButton(String title, String btn_text,
			String btn_text1) {

		if (!TextUtils.isEmpty(title)) {
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(title);
		} else {
			tv_header.setVisibility(View.GONE);
		}
		// With no button text the right container turns INVISIBLE rather than GONE, so its space
		// in the bar stays taken.
		if (TextUtils.isEmpty(btn_text) && TextUtils.isEmpty(btn_text1)) {
			ll_header_right.setVisibility(View.INVISIBLE);
			btn_right1.setVisibility(View.VISIBLE);
		} else {
			
			ll_header_right.setVisibility(View.VISIBLE);
			// Giving the first text hides btn_right2 until a second text shows it again. For
			// example, ("T", "A", "") shows only A on btn_right1, while ("T", "", "B") shows B on
			// btn_right2 and leaves btn_right1 as it was.
			if (!TextUtils.isEmpty(btn_text)) {
				btn_right1.setVisibility(View.VISIBLE);
				btn_right2.setVisibility(View.GONE);

				btn_right1.setText(btn_text);
			}

			if (!TextUtils.isEmpty(btn_text1)) {
				btn_right2.setVisibility(View.VISIBLE);
				btn_right2.setText(btn_text1);
			}
		}
	}

	/**
	 * 设置标题以及图片
	 * 
	 * @param title
	 * @param topRight1 右边按钮1
	 * @param topRight2 右边按钮2
	 */
	public void setHeaderBarStyle(String title, int topRight1, int topRight2) {
		// A zero resource id means "no icon". If the title is empty and both ids are zero, nothing
		// changes.
		if ((!TextUtils.isEmpty(title)) || topRight1 != 0 || topRight2 != 0) {

			// 至少要显示一项
			ll_header_right.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(title)) {
				tv_header.setVisibility(View.VISIBLE);
				tv_header.setText(title);
			} else {
				tv_header.setVisibility(View.GONE);
			}

			// Icons are only ever shown here, never hidden, so an icon set by an earlier call
			// stays visible.
			if (topRight1 != 0) {
				img_right1.setImageResource(topRight1);
				img_right1.setVisibility(View.VISIBLE);
			}

			if (topRight2 != 0) {
				img_right2.setImageResource(topRight2);
				img_right2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the back text with the icon, and setHeaderLeftText reverses this.
	 */
	public void setHeaderLeftIcon(int imgID) {
		img_left.setImageResource(imgID);
		img_left.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.GONE);
	}

	public void setHeaderLeftText(String text) {
		// A null text shows the back label but keeps whatever text it already had.
		if (text == null) {
			img_left.setVisibility(View.GONE);
			tv_back.setVisibility(View.VISIBLE);
		} else {
			img_left.setVisibility(View.GONE);
			tv_back.setVisibility(View.VISIBLE);
			tv_back.setText(text);
		}

	}
}
