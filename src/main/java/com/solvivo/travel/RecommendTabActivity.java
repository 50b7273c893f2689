package com.solvivo.travel;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.travel.base.TravelApplication;
import com.solvivo.util.entity.HouseList;
import com.solvivo.util.entity.QueryResult;
import com.solvivo.util.view.Rotate3d;
import com.solvivo.util.view.Rotate3dAnimation;
import com.umeng.analytics.MobclickAgent;

/**推荐结果的两个模块：图集，地图*/
public class RecommendTabActivity extends TabActivity implements View.OnClickListener
{
	/**
	 * Hosts the picture and map tabs and holds the query result the map tab reads. Each tag is
	 * also used as its tab's indicator.
	 */
	public static final String TAB_SET_PIC = "set_pic";
	
	public static final String TAB_SET_MAP = "set_map";
	
	private TabHost host;
	
	private Button set,back;
	
	private ViewGroup mContainer;
	
	private QueryResult<HouseList> qr;
	
	/**
	 * mCenterY is never assigned here, so the Rotate3d animations get y = 0.
	 */
	private float mCenterX= TravelApplication.WIDTH/2, mCenterY;
	
	private View rl_title_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_tab);
		
		
		String title = getIntent().getStringExtra("title");
		
		mContainer = (ViewGroup) findViewById(android.R.id.tabcontent);
		rl_title_tab = findViewById(R.id.rl_title_tab);
		set = (Button) findViewById(R.id.btn_setting);
		back = (Button) findViewById(R.id.btn_back);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		host=this.getTabHost();
		
		String tsid = getIntent().getStringExtra("tsid");
		
		Intent intent = new Intent(this, PictureActivity.class);
		intent.putExtra("tsid", tsid);
		host.addTab(host.newTabSpec(TAB_SET_PIC).setIndicator(TAB_SET_PIC).setContent(intent));
		host.addTab(host.newTabSpec(TAB_SET_MAP).setIndicator(TAB_SET_MAP).setContent(new Intent(this, RecommendMapActivity.class)));
		
		set.setOnClickListener(this);
		set.setText(R.string.map);
		
		back.setOnClickListener(this);
		// Selecting the map tab first makes TabHost start RecommendMapActivity now. The picture
		// tab is then the one shown.
		host.setCurrentTabByTag(TAB_SET_MAP);
		host.setCurrentTabByTag(TAB_SET_PIC);
	}
	
	@Override
	public void onClick(View v) 
	{
		
		switch (v.getId()) 
		{
		case R.id.btn_back:
			
			finish();
			
			break;
			
		case R.id.btn_setting://切换按钮点击事件
			
			Activity activity = getCurrentActivity();
			
			if(activity instanceof PictureActivity)
			{
				// The toggle is ignored while the picture tab's progress background is showing.
				if(((PictureActivity) activity).progressbg.isShown())
				{
					break;
				}
			}
			
			if (host.getCurrentTabTag().equals(TAB_SET_PIC)) 
			{
				((PictureActivity) getCurrentActivity()).setStopAnim(true);
				host.setCurrentTabByTag(TAB_SET_MAP);
				set.setText(R.string.pictrue);
				
				// setTabHide may have hidden the title bar, so the map tab always brings it back.
				if (!rl_title_tab.isShown()) {
					rl_title_tab.setVisibility(View.VISIBLE);
				}
				
			}else 
			{
				// From the map, the button toggles back to pictures and relabels itself to "map".
				host.setCurrentTabByTag(TAB_SET_PIC);
				set.setText(R.string.map);
				
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 * @param position the item that was clicked to show a picture, or -1 to show the
	 * list
	 * @param currentView the view rotated in during the second half
	 * @param oldView the view rotated out during the first half
	 */
	private void applyRotation(float start, float end, int position, View currentView, View oldView) {
		
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// First half of a two-step flip. oldView turns from start to end with an accelerating
		// curve, and when it ends, SwapViews turns currentView in from 90 degrees.
		final float centerY = mContainer.getHeight() / 2.0f;
		
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
			new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, currentView));
		
		oldView.startAnimation(rotation);
	}

	/**切换标题栏的显示与隐藏*/
	public void setTabHide() 
	{	
		if (rl_title_tab.isShown()) 
		{
			// Hiding starts the out animation and then goes INVISIBLE, which keeps the bar's
			// space. Showing goes VISIBLE before the in animation so the bar is visible while it
			// runs.
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.recommend_tab_out);
			rl_title_tab.startAnimation(animation);
			rl_title_tab.setVisibility(View.INVISIBLE);
			
		}else {
			rl_title_tab.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.recommend_tab_in);
			rl_title_tab.startAnimation(animation);
		}
		
	}
	
	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int position;
		private final View currentView;

		private DisplayNextView(int position,View currentView) {
			this.currentView = currentView;
			this.position = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted so the second half starts after this callback has returned.
			mContainer.post(new SwapViews(position, currentView));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int position;
		private final View currentView;
		
		private SwapViews(int position,View currentView) {
			this.currentView = currentView;
			this.position = position;
		}

		public void run() {

			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// A position above -1 ends the second half at 180, otherwise it ends at 0.
			if (position > -1) {
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			} else {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentView.startAnimation(rotation);
		}
	}
	
	/**
	 * Null until setQr is called. RecommendMapActivity reads it in onCreate and again in onResume
	 * if it was null.
	 */
	public QueryResult<HouseList> getQr() {
		return qr;
	}

	public void setQr(QueryResult<HouseList> qr) {
		this.qr = qr;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/** 定义旋转角度，相对于xy */
	public Animation leftOut()
	{
		// All four flips last 800 ms. Only the incoming ones keep their end state.
		Animation leftAnimation = new Rotate3d(0.0f, -90.0f, 0.0f, 0.0f, mCenterX, mCenterY);
		leftAnimation.setDuration(800);
		return leftAnimation;
	}
	
	/** 向左移入 */
	public Animation leftIn()
	{
		Animation leftAnimation = new Rotate3d(90.0f, 0.0f, 0.0f, 0.0f, mCenterX, mCenterY);
		leftAnimation.setFillAfter(true);
		leftAnimation.setDuration(800);
		return leftAnimation;
	}
	
	/** 向右移入 */
	public Animation rightIn()
	{
		Animation initialRightAnimation = new Rotate3d(-90.0f, 0.0f, 0.0f, 0.0f, mCenterX, mCenterY);
		initialRightAnimation.setFillAfter(true);
		initialRightAnimation.setDuration(800);
		return initialRightAnimation;
	}
	
	/** 向右移出 */
	public Animation rightOut()
	{
		Animation rightAnimation = new Rotate3d(0.0f, 90.0f, 0.0f, 0.0f, mCenterX, mCenterY);
		rightAnimation.setDuration(800);
		return rightAnimation;
	}
}
