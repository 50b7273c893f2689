/*
 * Shows a share sheet anchored to the bottom of the screen for one ShareInfo. It passes the chosen
 * target's package string and the info's title, text, image url and link to IntentUtils.shareUtil.
 * show builds the dialog, then initView looks up the views in its layout, and registListener
 * routes their clicks to onClick. onClick dismisses the dialog after sharing or on cancel.
 */
package com.solvivo.travel.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvivo.travel.R;
import com.solvivo.travel.entity.ShareInfo;
import com.solvivo.travel.util.IntentUtils;

public class ShareDialog implements OnClickListener{
	private Context mContext;
	private ShareInfo mShareInfo;
	private TextView tv_share_weibo,tv_share_qzone,tv_share_wechat,tv_share_wxpyq;
	private Button btn_share_cancel;
	private Dialog mDialog;
	
	/**
	 * The order matches the onClick cases. The last two entries are the same package.
	 */
	String[] packageNames = new String[]{
		"com.sina.weibo",//新浪微博
		"com.tencent.qq",//qq空间
		"com.tencent.mm",//微信好友
		"com.tencent.mm"//微信朋友圈
	};
	
	public ShareDialog(Context context,ShareInfo shareInfo){
		mContext =  context;
		mShareInfo = shareInfo;
	}
	
	/**
	 * Builds a new Dialog on each call; initView and registListener need it to have its content
	 * view set first.
	 */
	public void show(){
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_share);
		
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		// Zero decor padding plus FILL_PARENT width makes the sheet span the screen edge to edge.
		window.getDecorView().setPadding(0, 0, 0, 0);
		
		WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = FrameLayout.LayoutParams.FILL_PARENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT; 
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp); 
        
        initView();
        registListener();
        mDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share_weibo:
			IntentUtils.shareUtil(mContext, packageNames[0], mShareInfo.title, mShareInfo.text, mShareInfo.imgurl, mShareInfo.url);
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case R.id.tv_share_qq:
			IntentUtils.shareUtil(mContext, packageNames[1], mShareInfo.title, mShareInfo.text, mShareInfo.imgurl, mShareInfo.url);
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case R.id.tv_share_wechat:
			//微信好友
			IntentUtils.shareUtil(mContext, packageNames[2]+";0", mShareInfo.title, mShareInfo.text, mShareInfo.imgurl, mShareInfo.url);
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case R.id.tv_share_wxpyq:
			//微信朋友圈
			IntentUtils.shareUtil(mContext, packageNames[3]+";1", mShareInfo.title, mShareInfo.text, mShareInfo.imgurl, mShareInfo.url);
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		case R.id.btn_share_cancel:
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	private void registListener(){
		tv_share_weibo.setOnClickListener(this);
		tv_share_qzone.setOnClickListener(this);
		tv_share_wechat.setOnClickListener(this);
		tv_share_wxpyq.setOnClickListener(this);
		btn_share_cancel.setOnClickListener(this);
	}
	
	private void initView(){
		tv_share_weibo = (TextView) mDialog.findViewById(R.id.tv_share_weibo);
		// The qzone field is bound to the tv_share_qq id, which is the id that onClick handles.
		tv_share_qzone = (TextView) mDialog.findViewById(R.id.tv_share_qq);
		tv_share_wechat = (TextView) mDialog.findViewById(R.id.tv_share_wechat);
		tv_share_wxpyq = (TextView) mDialog.findViewById(R.id.tv_share_wxpyq);
		btn_share_cancel = (Button) mDialog.findViewById(R.id.btn_share_cancel);
	}
}
