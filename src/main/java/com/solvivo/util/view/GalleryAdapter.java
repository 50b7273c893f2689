/*
 * Feeds a list of HouseList entries into an AdapterView. Each row is inflated from the layout
 * passed as resId, and its child views are cached in a ViewHolder tag. getView binds each house
 * through setData. setData loads the picture at the placeholder's size and cuts the title and info
 * text to a length chosen by layout. When from is "near", setData shows the distance from the Sift
 * point instead of the area. Tapping a row's bottom area opens HouseDetailActivity for that house
 * through ItemListener. The list can be appended to or replaced, and both are followed by
 * notifyDataSetChanged.
 */
package com.solvivo.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.activity.HouseDetailActivity;
import com.solvivo.travel.R;
import com.solvivo.util.common.ActivityAnimaUtils;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.Distance;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.Sift;

import java.math.BigDecimal;
import java.util.List;

/**
 * 图集列表adpater
 */
public class GalleryAdapter extends BaseAdapter {
	private List<HouseList> list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Also picks the text limits in setData: 17 for the search gallery layout and 10 for any other
	 * layout.
	 */
	private int resItemId; // 资源id（区分不同的list）
	/**
	 * Measured once from the first bound placeholder's background and then reused for every image
	 * URL.
	 */
	private int width = 0; // 切图宽度
	private int height = 0; // 切图高度
	private int strSize;
	private Activity activity;
	private String from;
	private Sift mSift;

	/**
	 * Leaves activity, from and mSift null. With this constructor the distance branch is skipped,
	 * and clicks pass a null activity to ActivityAnimaUtils.
	 */
	public GalleryAdapter(List<HouseList> list, Context context, int resId) {
		this.list = list;
		mContext = context;
		resItemId = resId;
		mInflater = LayoutInflater.from(context);
	}

	public GalleryAdapter(List<HouseList> list, Context context, int resId, Activity activity,
			String from, Sift sift) {
		this.list = list;
		this.mContext = context;
		resItemId = resId;
		this.activity = activity;
		this.from = from;
		mSift = sift;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to the current list object in place, so that list must be non-null and mutable.
	 */
	public void addDataAndRefresh(List<HouseList> newlist) {
		this.list.addAll(newlist);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the given reference without copying it, so later changes to newlist show up in the
	 * adapter.
	 */
	public void setDataAndRefresh(List<HouseList> newlist) {
		this.list = newlist;
		notifyDataSetChanged();
	}

	public int getCount() {
		int count = 0;
		if (list != null) {
			count = list.size();
		}
		return count;
	}

	/**
	 * Clamps position to the ends of the list. For example, -3 gives index 0, and 99 on a 5-item
	 * list gives index 4.
	 */
	public Object getItem(int position) {
		Object obj = null;
		if (position <= 0) {
			obj = list.get(0);
		} else if (position >= list.size() - 1) {
			obj = list.get(list.size() - 1);
		} else {
			obj = list.get(position);
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With a null list this returns null, matching getCount's 0.
		if (list != null) {
			HouseList house = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(resItemId, null);
				holder = new ViewHolder();
				holder.iv_picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_picture_title = (TextView) convertView
						.findViewById(R.id.tv_picture_title);
				holder.tv_picture_info = (TextView) convertView
						.findViewById(R.id.tv_picture_info);
				holder.picture_bottom_layout = convertView
						.findViewById(R.id.picture_bottom_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so a recycled row opens the house it now shows rather than the
			// one it was first inflated for.
			holder.picture_bottom_layout
					.setOnClickListener(new ItemListener(house.houseid));
			setData(holder, house);
			view = convertView;
		}
		return view;
	}

	private void setData(final ViewHolder holder, HouseList house) {
		// Both are zero only before the first bind. After that, every image URL uses the same
		// size.
		if (width == 0 && height == 0) {
			width = holder.iv_picture.getBackground().getIntrinsicWidth();
			height = holder.iv_picture.getBackground().getIntrinsicHeight();
		}
		// Set before the picture check so that rows without pics still get their layout's limit.
		strSize = resItemId == R.layout.search_pricture_gallery_item ? 17 : 10;
		if (house.pics != null && !"".equals(house.pics)) {
			if(resItemId ==R.layout.search_pricture_gallery_item){
				strSize =17;	
				LoaderImageExpandUtil.displayImage(Common.getImgPath(house.pics, width,
					    height), holder.iv_picture);
			}else {
				strSize=10;
				LoaderImageExpandUtil.displayImage(Common.getImgPath(house.pics, width,
					    height), holder.iv_picture);
			}
			
			
		}
		if (house.lastprice != null && !"".equals(house.lastprice)) {
			holder.tv_price.setText(house.lastprice);
		}
		if (house.housetitle != null && !"".equals(house.housetitle)) {
			// A title at or over the limit becomes its first strSize chars plus "...". For
			// example, a 20-char title in the search layout shows 17 chars and "...".
			if (house.housetitle.length() >= strSize) {
				holder.tv_picture_title
						.setText(house.housetitle.substring(0,strSize)
								+ "...");
			} else {
				holder.tv_picture_title.setText(house.housetitle);
			}
		}
		
		// Both points are "lat,lng" strings split on the comma. The distance is rounded half-up to
		// two decimals, so 1.23456 shows as "1.23km".
		if ("near".equals(from)
				&& !Common.isNullOrEmpty(mSift.point)
				&& !Common.isNullOrEmpty(house.point)) {
			String lat1 = mSift.point.split(",")[0];
			String lng1 = mSift.point.split(",")[1];
			String lat2 = house.point.split(",")[0];
			String lng2 = house.point.split(",")[1];
			double distance = Distance.distance(lat1, lng1, lat2, lng2);
			BigDecimal dis = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP);
			double dist = dis.doubleValue();
			holder.tv_picture_info.setText(dist + "km");
		} else {
			if (house.area != null && !"".equals(house.area)) {
				// The info limit is strSize+10: 27 in the search layout, which shows the area
				// alone, and 20 elsewhere, which shows "city,area".
				if(resItemId ==R.layout.search_pricture_gallery_item){
					if (house.area.length() >= strSize+10) {
						holder.tv_picture_info
								.setText(house.area.substring(0,strSize+10)
										+ "...");
					} else {
						holder.tv_picture_info
						.setText(house.area);
					}
				}else {
					String str=house.city+","+house.area;
					if (str.length() >= strSize+10) {
						holder.tv_picture_info
								.setText(str.substring(0,strSize+10)
										+ "...");
					} else {
						holder.tv_picture_info
						.setText(str);
					}
				}
			}
		}
	}

	class ViewHolder {
		ImageView iv_picture;
		TextView tv_price;
		TextView tv_picture_title;
		TextView tv_picture_info;
		View picture_bottom_layout;
	}

	/**
	 * Captures the house id at bind time. mContext builds the Intent, and activity is passed to
	 * ActivityAnimaUtils to start it.
	 */
	private final class ItemListener implements View.OnClickListener {
		private String houseid;

		public ItemListener(String houseid) {
			this.houseid = houseid;
		}

		public void onClick(View v) {
			Intent intent = null;
			intent = new Intent(mContext, HouseDetailActivity.class);
			intent.putExtra("houseid", houseid);
			ActivityAnimaUtils.startActivity(intent,activity);
		}
	}
}
