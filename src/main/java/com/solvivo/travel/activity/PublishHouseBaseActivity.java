/*
 * Makes the back button on publishing screens ask for confirmation while isChanged is true, and
 * otherwise falls back to the normal back behaviour.
 */
package com.solvivo.travel.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvivo.travel.BaseActivity;
import com.solvivo.travel.R;

public abstract class PublishHouseBaseActivity extends BaseActivity {
	/**
	 * Read only on back press; while false, back leaves the screen at once.
	 */
	Boolean isChanged = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if (isChanged) {
			// show() comes first so the custom layout set next replaces the dialog's own content,
			// and the views are then looked up in that window.
			AlertDialog dialog = new AlertDialog.Builder(PublishHouseBaseActivity.this).create();
			dialog.show();
			dialog.getWindow().setContentView(R.layout.dialog_publish_house);
			Window window = dialog.getWindow();
			TextView dialog_tv = (TextView) window.findViewById(R.id.tv);
			dialog_tv.setText("您填写的信息还未保存，确定要返回吗？");
			TextView dialog_tv_submit = (TextView) window.findViewById(R.id.tv_submit);
			TextView dialog_tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
			dialog_tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming finishes the activity directly, without going through
					// super.onBackPressed().
					finish();
				}
			});
			dialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}
