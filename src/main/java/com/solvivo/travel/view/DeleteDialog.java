/*
 * A two-option dialog built through the nested Builder. Callers set the text and listener for one
 * or two options and whether it can be cancelled. create() then inflates the layout, sizes it to
 * the screen width minus 20dp, and connects the option text views to the listeners. The Builder
 * only holds settings until create(); the dialog class itself just passes its constructors through
 * to Dialog.
 */
package com.solvivo.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.travel.R;

public class DeleteDialog extends Dialog {

	public DeleteDialog(Context context) {
		super(context);
	}
	
	public DeleteDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DeleteDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters for the options return the builder for chaining; setCancelable returns nothing, so
	 * it cannot be chained.
	 */
	public static class Builder{

		private String mStr1;
		private String mStr2;
		private DialogInterface.OnClickListener mPositiveButtonListener;
		private DialogInterface.OnClickListener mNegativeButtonListener;
		/**
		 * Dialogs are cancelable unless setCancelable(false) is called before create().
		 */
		private boolean mCancelable = true;
		private Context mContext;

		public Builder(Context content) {
			mContext = content;
		}

		public void setCancelable(boolean cancel) {
			this.mCancelable = cancel;
		}
		
		public Builder setPositiveButton(String str1,
				 DialogInterface.OnClickListener listener) {
			this.mStr1 = str1;
			this.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton( String str2,
				 DialogInterface.OnClickListener listener) {
			this.mStr2 = str2;
			this.mNegativeButtonListener = listener;
			return this;
		}
		
		public DeleteDialog create() {
			// density turns the 20dp margin into pixels, e.g. a width of 1080 at density 3 gives
			// 1080 - 60 = 1020 pixels.
			final float density = mContext.getResources().getDisplayMetrics().density;
			final int width = mContext.getResources().getDisplayMetrics().widthPixels;
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DeleteDialog dialog = new DeleteDialog(mContext, R.style.ytxDialog);
			View layout = inflater.inflate(R.layout.delete_dialog_style, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = (int) (width - 20 * density);
			dialog.setContentView(layout,params);
			TextView textview1 = (TextView) layout
					.findViewById(R.id.textview1);
			textview1.setText(mStr1);
			// The first option is always shown; its click passes the dialog and BUTTON_POSITIVE,
			// and nothing here closes the dialog, so the listener decides that.
			textview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPositiveButtonListener.onClick(
							dialog, Dialog.BUTTON_POSITIVE);
				}
			});
			TextView textview2 = (TextView) layout
					.findViewById(R.id.textview2);
			// A null or empty second text hides the second option, so no negative listener is
			// needed in that case.
			if(TextUtils.isEmpty(mStr2)){
				textview2.setVisibility(View.GONE);
			}else{
				textview2.setText(mStr2);
				textview2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNegativeButtonListener.onClick(
								dialog, Dialog.BUTTON_NEGATIVE);
					}
				});
			}
			
			// Sets the content a second time, with the same params, after the child views are
			// configured.
			dialog.setContentView(layout, params);
			dialog.setCancelable(mCancelable);
			// In the platform Dialog, turning on cancel-on-touch-outside also makes the dialog
			// cancelable again if mCancelable was false.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
