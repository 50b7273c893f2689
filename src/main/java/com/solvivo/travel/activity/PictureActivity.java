/*
 * Pages through house pictures for a keyword and tsid taken from the Intent. DataAsyncTask loads
 * the list in the background, using the base class's loading and error states; a retry from the
 * error state reruns the task. After a successful load, the result is kept in qr, the header map
 * icon appears, and PictureAdapter renders one page per house. Tapping the icon opens
 * MainMapActivity with the original extras plus qr; tapping a page opens HouseDetailActivity for
 * that house.
 */
package com.solvivo.travel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.net.HttpApi;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 图片列表
 */
public class PictureActivity extends BaseActivity{
	private int width;
	private ViewPager gallery;
	private QueryResult<HouseList> qr;
	private ArrayList<HouseList> houseList;
	private String tag,tsid;
	private ImageView iv_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_picture,LAYOUT_TYPE_HEADER_PROGRESS);
		String title=getIntent().getStringExtra("title");
		tsid=getIntent().getStringExtra("tsid");
		tag=getIntent().getStringExtra("keyword");
		width=getResources().getDisplayMetrics().widthPixels;
		setHeaderBarIcon(title,R.drawable.house_list_map,0);
		gallery=(ViewPager)findViewById(R.id.vp_pics);
		iv_map=(ImageView)findViewById(R.id.img_right1);
		// Hidden until data arrives, because the map screen is handed qr, which is null before a
		// successful load.
		iv_map.setVisibility(View.INVISIBLE);
		houseList=new ArrayList<HouseList>();
		new DataAsyncTask().execute();
	}
	
	@Override
	protected void onClickLoadError() {
		super.onClickLoadError();
		new DataAsyncTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_right1://切换到地图界面
			Intent intent = new Intent(mContext,MainMapActivity.class);
			// Copies every extra of this screen's Intent, including title, keyword and tsid,
			// before adding the loaded result under "houseList".
			intent.putExtras(getIntent().getExtras());
			intent.putExtra("houseList", qr);
			startActivityForAnima(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	private final class DataAsyncTask extends AsyncTask<Void, Void, QueryResult<HouseList>>{
		@Override
		protected void onPreExecute() {
			onPreLoading();
		}
		@Override
		protected QueryResult<HouseList> doInBackground(Void... params) {
			// This local shadows the houseList field; it holds the whole query result and stays
			// null if the request throws.
			QueryResult<HouseList> houseList=null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "so");
				map.put("tag", tag);
				map.put("type", "8");
				map.put("page", "0");
				// Asks for page 0 with size 100 in a single request; no further pages are loaded.
				map.put("pagesize", "100");
				map.put("flag", "1");
				map.put("tsid", tsid);
				houseList = HttpApi.getQueryResultByPullXml(map,
						"houseinfo", HouseList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return houseList;
		}
		@Override
		protected void onPostExecute(QueryResult<HouseList> result) {
			if(result != null){
				if(("1").equals(result.result)){
					qr=result;
					onLoadSuccess();
					iv_map.setVisibility(View.VISIBLE);
					// The list is filled before the adapter is set, so getCount sees the full size
					// from the start.
					houseList.addAll(result.getList());
					gallery.setAdapter(new PictureAdapter());
				}else{
					onLoadError();
					Common.createCustomToast(mContext, result.message);
				}
			}else{
				onLoadError();
				Common.createCustomToast(mContext, R.string.load_error);
			}
		}
	}
	private class PictureAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return houseList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own root view, as returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view=(View)object;
			container.removeView(view);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view=LayoutInflater.from(mContext).inflate(R.layout.subject_picture_item, null);
			ImageView iv_picture=(ImageView)view.findViewById(R.id.iv_picture);
			TextView tv_number=(TextView)view.findViewById(R.id.tv_number);
			TextView tv_price=(TextView)view.findViewById(R.id.tv_price);
			TextView tv_picture_title=(TextView)view.findViewById(R.id.tv_picture_title);
			TextView tv_picture_info=(TextView)view.findViewById(R.id.tv_picture_info);
			// Height is two-thirds of the screen width, divided first in integers: width 1080
			// gives 360*2 = 720; width 1000 gives 333*2 = 666.
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width/3*2);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			iv_picture.setLayoutParams(params);
			final HouseList house=houseList.get(position);
			LoaderImageExpandUtil.displayImage(
					Common.getImgPath(house.pics, width, width/3*2),iv_picture, R.drawable.a_image_big);
			// Evaluated left to right, so position+1 is added as a number before joining: position
			// 0 of 5 shows "1/5".
			tv_number.setText(position+1+"/"+houseList.size());
			tv_picture_title.setText(house.housetitle);
			tv_picture_info.setText(house.city+house.area);
			tv_price.setText(house.lastprice+"元");
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final HouseList house=houseList.get(position);
					if(house!=null){
						Intent intent=new Intent(mContext, HouseDetailActivity.class);
						intent.putExtra("houseid", house.houseid);
						startActivity(intent);
					}
				}
			});
			// ViewPager expects instantiateItem to attach the page itself, matching the removeView
			// in destroyItem.
			container.addView(view);
			return view;
		}
		
	}
}
