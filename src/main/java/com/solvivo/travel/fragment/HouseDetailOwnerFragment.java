/*
 * Fills the landlord panel of a house detail screen from the HouseDetail held by the host
 * HouseDetailActivity: review summary and star rating, landlord name, avatar and verification
 * badge, reply and booking stats, and a brand-shop link. All binding happens in onCreateView, so
 * the host's houseDetail must be set before this view is created. Taps open the comment list, the
 * landlord profile or the brand shop.
 */
package com.solvivo.travel.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.activity.BrandShopActivity;
import com.solvivo.travel.activity.CommentActivity;
import com.solvivo.travel.activity.HouseDetailActivity;
import com.solvivo.travel.activity.MyInfoActivity;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class HouseDetailOwnerFragment extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.house_detail_owner, null);
		final LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		RelativeLayout ll_ownerhead_pic = (RelativeLayout) view.findViewById(R.id.ll_ownerhead_pic);
		TextView wupingjia = (TextView) view.findViewById(R.id.wupingjia);
		TextView evalution_num = (TextView) view.findViewById(R.id.evalution_num);
		TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
		TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
		ImageView iv_starlevel = (ImageView) view.findViewById(R.id.iv_starlevel);
		TextView tv_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
		TextView tv_lessor_name = (TextView) view.findViewById(R.id.tv_lessor_name);
		TextView tv_huifu_level = (TextView) view.findViewById(R.id.tv_huifu_level);
		TextView tv_order_manage = (TextView) view.findViewById(R.id.tv_order_manage);
		TextView tv_order_manage_time = (TextView) view.findViewById(R.id.tv_order_manage_time);
		TextView tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		ImageView shiming = (ImageView) view.findViewById(R.id.shiming);
		ImageView iv_ownerhead_pic = (ImageView) view.findViewById(R.id.iv_ownerhead_pic);
		
		// The host must be a HouseDetailActivity whose houseDetail is non-null, or this line
		// throws.
		final HouseDetail houseDetail = ((HouseDetailActivity)getActivity()).houseDetail;
		// Eleven images in half-star steps, indexed by rating times two.
		int[] array ={R.drawable.star_0,R.drawable.star_1,R.drawable.star_2,R.drawable.star_3,R.drawable.star_4,
				R.drawable.star_5,R.drawable.star_6,R.drawable.star_7,R.drawable.star_8,R.drawable.star_9,R.drawable.star_10};
		// The review block is shown only when commentcount is present and not "0".
		if (!Common.isNullOrEmpty(houseDetail.commentcount)&&!"0".equals(houseDetail.commentcount)) {
			evalution_num.setText(houseDetail.commentcount+"条评价");
			tv_comment_content.setText(houseDetail.commentcontent);
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat df2 = new SimpleDateFormat("MM.dd");
			float fdstar = Float.parseFloat(houseDetail.xingji);
			// xingji "4.5" gives index 9 and "5" gives 10. The cast truncates, so 4.3 gives 8.6
			// and then 8.
			iv_starlevel.setImageResource(array[(int)(fdstar * 2)]);
			// "#.0" keeps one decimal and an optional integer part: 4.5 shows "4.5", 5 shows "5.0"
			// and 0.5 shows ".5".
			DecimalFormat decimalFormat= new DecimalFormat("#.0");
			tv_comment_count.setText(decimalFormat.format(Float.parseFloat(houseDetail.xingji))+"分");
			try {
				// The field is overwritten with the short "MM.dd" form. If the view is rebuilt,
				// parsing the short value fails and the printed exception leaves it unchanged.
				houseDetail.commenttime = df2.format(df1.parse(houseDetail.commenttime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_comment_name.setText(houseDetail.commentfirstname+houseDetail.commentlastname+"  "+houseDetail.commenttime);
			ll_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CommentActivity.class);
					intent.putExtra("Id", houseDetail.fdid);
					intent.putExtra("houseid", houseDetail.houseid);
					intent.putExtra("commenttype", 1);
					startActivity(intent);
				}
			});
		}else{
			// With no reviews the panel shows the full-star image and "5分", and the block takes no
			// taps.
			tv_comment_content.setVisibility(View.GONE);
			tv_comment_name.setVisibility(View.GONE);
			evalution_num.setVisibility(View.GONE);
			wupingjia.setVisibility(View.VISIBLE);
			iv_starlevel.setImageResource(array[10]);
			tv_comment_count.setText("5分");
			ll_comment.setClickable(false);
		}

		tv_lessor_name.setText(houseDetail.fdfirstname+houseDetail.fdlastname);
		// The badge appears only for a non-empty papercheck other than "0"; otherwise it keeps its
		// visibility from the layout.
		if (!Common.isNullOrEmpty(houseDetail.papercheck)&&!houseDetail.papercheck.equals("0")) {
			shiming.setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		// Converts 50 dp to pixels for the requested avatar size. At density 2.0 that is 100 by
		// 100, with a bundled avatar as the fallback drawable.
		int hepW = (int)(50*density);
		LoaderImageExpandUtil.displayImage(Common.getImgPathC(houseDetail.fdicon, hepW, hepW), iv_ownerhead_pic,R.drawable.a_avatar1);
		tv_huifu_level.setText(houseDetail.replyrate);
		tv_order_manage.setText(houseDetail.bookingrate);
		// "--" stands in when no booking time is given.
		if (Common.isNullOrEmpty(houseDetail.bookingtime)) {
			tv_order_manage_time.setText("--");
		}else{
			tv_order_manage_time.setText(houseDetail.bookingtime);
		}
		// The shop link is hidden when the code is "0" or empty, or when the name is empty. Its
		// tap listener is still attached below.
		if("0".equals(houseDetail.shopcode)||Common.isNullOrEmpty(houseDetail.shopcode)||Common.isNullOrEmpty(houseDetail.shopname)){
			tv_shop_name.setVisibility(View.GONE);
		}else{
			tv_shop_name.setVisibility(View.VISIBLE);
			tv_shop_name.setText("品牌店铺："+houseDetail.shopname);
		}
		
		ll_ownerhead_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyInfoActivity.class);
				intent.putExtra("Id", houseDetail.fdid);
				intent.putExtra("lessor_name", houseDetail.fdfirstname+houseDetail.fdlastname);
				startActivity(intent);
			}
		});
		
		tv_shop_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BrandShopActivity.class);
				intent.putExtra("mallid", houseDetail.shopcode);
				startActivity(intent);
			}
		});
		
		return view;
		
	}
}
