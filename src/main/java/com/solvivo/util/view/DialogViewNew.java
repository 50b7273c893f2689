/*
 * Wraps a Dialog that shows the dialog_view layout in the mask_dialog style. A tap on its
 * ll_dialog_view area dismisses it. Each construction also passes ISZHEGAI for all three arguments
 * of ShareUtils.setStringForShare.
 */
package com.solvivo.util.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.solvivo.travel.R;
import com.solvivo.travel.util.ShareUtils;

public class DialogViewNew {
	private Context mContext;
	private Dialog dialog;
	private LinearLayout ll_dialog_view;
	public final String ISZHEGAI = "ISZHEGAI";
	public DialogViewNew(Activity mActivity) {
		dialog = new Dialog(mActivity, R.style.mask_dialog);
		this.mContext = mActivity;
		new ShareUtils(mContext).setStringForShare(ISZHEGAI, ISZHEGAI, ISZHEGAI);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.dialog_view, null);
		ll_dialog_view = (LinearLayout) popView
				.findViewById(R.id.ll_dialog_view);
		ll_dialog_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		dialog.setContentView(popView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Sets the alpha for the options panel feature drawable to 100 out of 255.
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 100);
	}
	public void show() {
		dialog.show();
	}
	/**
	 * Dismisses rather than hides the dialog; show can display it again afterwards.
	 */
	public void hide() {
		dialog.dismiss();
	}
}
