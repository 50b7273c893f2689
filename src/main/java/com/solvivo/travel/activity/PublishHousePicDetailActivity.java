/*
 * Shows the house pictures passed in the launching intent as swipeable pages, lets the user mark
 * one as the cover and delete pictures, and returns the edited list as the activity result. The
 * intent's list is the one shared state: the pager adapter builds pages from it, and the page
 * listener, cover button and delete handlers read or change it. After a deletion the adapter, page
 * counter and cover icon are refreshed from the list. Deleting the cover passes the flag to the
 * new first picture. On back, the cover picture is moved to the front before the list is returned.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.entity.HousePicDetail;
import com.solvivo.travel.util.Common;
import com.solvivo.travel.util.LoaderImageExpandUtil;
import com.solvivo.travel.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class PublishHousePicDetailActivity extends BaseActivity {
	
	ViewPager vp;
	TextView page;
	TextView cover;
	/**
	 * Read from the intent extra "list" and edited in place; the same object is sent back under
	 * the "list" result extra.
	 */
	List<HousePicDetail> list;
	ViewpagerAdapter viewpagerAdapter;
	/**
	 * Set by a cover change or a deletion; onBackPressed moves the cover to index 0 only when it
	 * is true.
	 */
	Boolean isChanged = false;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.activity_publish_house_pic_detail, LAYOUT_TYPE_HEADER);
		setHeaderBar("图片详情","删除");
		vp = (ViewPager)findViewById(R.id.vp);
		page = (TextView)findViewById(R.id.page);
		cover = (TextView)findViewById(R.id.cover);
		Button btn = (Button)findViewById(R.id.btn_right1);
		
		from=getIntent().getStringExtra("from");
		// When "from" is "ensure" the cover control is hidden, so pictures can only be viewed and
		// deleted there.
		if(!StringUtils.isNullOrEmpty(from)&&"ensure".equals(from)){
			cover.setVisibility(View.GONE);//房东确认页设为首图不显示
		}else{
			cover.setVisibility(View.VISIBLE);
		}
		// The list is used without a null check, so the caller must always pass it.
		list = (List<HousePicDetail>)getIntent().getSerializableExtra("list");
		int index = getIntent().getIntExtra("index", 0);
		
		viewpagerAdapter = new ViewpagerAdapter();
		vp.setAdapter(viewpagerAdapter);
		
		Drawable drawable = getResources().getDrawable(!list.isEmpty() && "1".equals(list.get(0).isCover)
				? R.drawable.icon_publish_house_pic_blue : R.drawable.icon_publish_house_pic_gray);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// The starting icon follows the first picture's flag; onPageSelected sets it
		// per page afterwards.
		cover.setCompoundDrawables(drawable,null,null,null);//设置cover初始背景
		
		// For a non-zero index, setCurrentItem below fires onPageSelected, which rewrites this
		// counter and the cover icon.
		page.setText("1/" + list.size());//设置页面进度
		
		vp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int index) {
				// Positions are zero-based, so index 2 of 5 pictures shows "3/5".
				page.setText((index + 1) + "/" + list.size());//viewpager滑动到下一页时修改页面进度
				
				// On the current cover the icon is blue and unclickable, so it cannot be set
				// again; other pictures get the gray, clickable icon.
				if("1".equals(list.get(index).isCover)){//更新cover状态
					Drawable drawable = getResources().getDrawable(R.drawable.icon_publish_house_pic_blue);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					cover.setCompoundDrawables(drawable,null,null,null);
					cover.setClickable(false);
				}else{
					Drawable drawable = getResources().getDrawable(R.drawable.icon_publish_house_pic_gray);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					cover.setCompoundDrawables(drawable,null,null,null);
					cover.setClickable(true);
				}
			}
		});
		// The listener is registered first so that this jump updates the counter and icon.
		vp.setCurrentItem(index);//设置默认图片
		
		cover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isChanged = true;
				
				// All flags are cleared before the current one is set, so at most one picture
				// keeps isCover "1".
				for (HousePicDetail h:list) {
					h.isCover = "0";
				}
				
				list.get(vp.getCurrentItem()).isCover = "1";
				
				Drawable drawable = getResources().getDrawable(R.drawable.icon_publish_house_pic_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cover.setCompoundDrawables(drawable,null,null,null);
			}
		});
		
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picture with no url, such as one only on local storage, is deleted at once;
				// one with a url asks for confirmation first.
				if(TextUtils.isEmpty(list.get(vp.getCurrentItem()).url)){
					isChanged = true;
					DeleteCurrentPic();
				}else{
					createAlertDialog();
				}
			}
		});
	}
	
	protected void createAlertDialog() { 
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced with the custom layout, and
		// the views are then looked up on that window.
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.dialog_publish_house);
		Window window = alertDialog.getWindow();
		TextView dialog_tv = (TextView) window.findViewById(R.id.tv);
		dialog_tv.setText("是否确定删除图片");
		TextView dialog_tv_submit = (TextView) window.findViewById(R.id.tv_submit);
		TextView dialog_tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		dialog_tv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				DeleteCurrentPic();
				isChanged = true;
			}
		});
		
		dialog_tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	//删除当前显示图片
	protected void DeleteCurrentPic() {
		Boolean delcover=false;//是否删除首图
		
		// The cover flag must be read before removal, because afterwards the current index points
		// at another picture.
		if("1".equals(list.get(vp.getCurrentItem()).isCover)){//删除封面则自动将第一张设为封面
			delcover=true;
		}
		list.remove(vp.getCurrentItem());
		
		// Example: deleting the cover at index 2 of 4 pictures leaves 3, and index 0 becomes the
		// cover.
		if(delcover&&(list!=null&&list.size()>0)){//删除首图
			list.get(0).isCover="1";
		}
		
		// Removing the last picture returns the empty list and closes the screen.
		if(list==null||list.size()==0){
			setResult(RESULT_OK, getIntent().putExtra("list", (Serializable)list));
			finish();
		}
		
		int i = vp.getCurrentItem();
		// getItemPosition returns POSITION_NONE, so this rebuilds every page; the current index is
		// unchanged and now shows the following picture.
		viewpagerAdapter.notifyDataSetChanged();
		// Example: deleting index 1 of 3 leaves 2 pictures, and "2/2" is shown for the picture
		// that moved into index 1.
		if(i<list.size()){
			page.setText((i + 1) + "/" + list.size());//修改页面进度
			
			if("1".equals(list.get(i).isCover)){//更新cover状态
				Drawable drawable = getResources().getDrawable(R.drawable.icon_publish_house_pic_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cover.setCompoundDrawables(drawable,null,null,null);
				cover.setClickable(false);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.icon_publish_house_pic_gray);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cover.setCompoundDrawables(drawable,null,null,null);
				cover.setClickable(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isChanged){//修改首图
			// Only the cover moves; the others keep their order, so [A,B,C,D] with C as cover
			// becomes [C,A,B,D].
			for(int i=0;i<list.size();i++){
				if("1".equals(list.get(i).isCover)){
					HousePicDetail h=list.get(i);
					list.remove(i);
					list.add(0, h);
					break;
				}
			}
		}
		// A result is returned even when nothing changed.
		setResult(RESULT_OK, getIntent().putExtra("list", (Serializable)list));
		super.onBackPressed();
	}
	
	//图片容器适配器
	class ViewpagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view ==  obj;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without a parent and is attached to the container by hand
			// below.
			View view = getLayoutInflater().inflate(R.layout.publish_house_pic_detail_item, null);
			ImageView iv = (ImageView)view.findViewById(R.id.iv);
			
			HousePicDetail h = list.get(position);
			
			// A remote url is loaded through Common.getImgPath with 360 and 510, using a
			// placeholder. Otherwise the local path in sd is decoded as a subsampled bitmap. If
			// both are empty, the page stays blank.
			if (!TextUtils.isEmpty(h.url)) {
				LoaderImageExpandUtil.displayImage(Common.getImgPath(
						h.url, 360, 510), iv, R.drawable.a_image_big);
			} else if (!TextUtils.isEmpty(h.sd)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 5;
				Bitmap bi = BitmapFactory.decodeFile(h.sd, options);
				iv.setImageBitmap(bi);
			}
			
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged recreate all pages, so
			// deletions appear.
			return POSITION_NONE;//强制刷新
		}
	}
}
