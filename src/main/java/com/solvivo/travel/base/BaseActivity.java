/*
 * Base for screens shown under a shared title bar. setView wraps the screen's layout in a
 * BaseLayout and routes both title buttons to onClick, which reports them to the subclass's
 * handlerTitleBarEvent as LEFT_BUTTON or RIGHT_BUTTON. setView must run before setTitleBar, which
 * does nothing while baseLayout is still null. Leaving a screen plays a zoom transition on every
 * screen except RegisterActivity.
 */
package com.solvivo.travel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.solvivo.travel.HouseListActivity;
import com.solvivo.travel.R;
import com.solvivo.travel.RegisterActivity;
import com.solvivo.travel.TravelMainTabActivity;

public abstract class BaseActivity extends Activity implements View.OnClickListener{

	protected Activity activity;
	public static final int RIGHT_BUTTON = 0;
	public static final int LEFT_BUTTON = 1;
	public BaseLayout baseLayout;
	protected Context mContext = this;
	protected TravelApplication mApp = TravelApplication.getSelf();

	protected void setView(int id) {
		baseLayout = new BaseLayout(this, id);
		setContentView(baseLayout);
		baseLayout.titleBack.setOnClickListener(this);
		baseLayout.titleSave.setOnClickListener(this);
		// Resize keeps focused fields above the keyboard, and the hidden state stops the keyboard
		// from opening when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 让键盘不挡住界面
	}

	protected void setView(Activity activity, int id, int... elementId) {
		setView(id);
	}
	
	public void setTitleBar(int buttonType, String btnText, String titleText, String btnImg){
		if (baseLayout != null) {
			baseLayout.setButtonTypeAndInfo(buttonType, btnText, titleText, btnImg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleSave:
			handlerTitleBarEvent(RIGHT_BUTTON);
			break;
		case R.id.titleBack:
			handlerTitleBarEvent(LEFT_BUTTON);
			// The transition override comes after the handler, which may call finish, so it
			// applies to that exit.
			if(!(this instanceof RegisterActivity))
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(!(this instanceof RegisterActivity))
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		// A house list opened from a push has no top-level page beneath it, so backing out also
		// launches the main tab screen, flagged with extra "is" = "is_frompush".
		if(this instanceof HouseListActivity){
			if(HouseListActivity.is_frompush){
				//进入一级页面
				startActivity(new Intent(mContext,TravelMainTabActivity.class).putExtra("is", "is_frompush"));
			}
		}
	}
	
	protected abstract void handlerTitleBarEvent(int type);

}
