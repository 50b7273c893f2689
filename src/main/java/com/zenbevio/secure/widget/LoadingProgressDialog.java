/*
 * A wait dialog with its own style and the toast layout that can only be built through
 * createDialog. setMessage writes into that layout's message text view, which exists because the
 * constructor sets the content view.
 */
package com.zenbevio.secure.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenbevio.secure.R;

/**
 * 请求进行中的等待框
 */
public class LoadingProgressDialog extends Dialog {

    private LoadingProgressDialog(Context context) {
        super(context, R.style.LoadingProgressDialog);
        setContentView(R.layout.ll_stand_toast_view);
        // Back presses and outside taps cannot close it, so whoever shows it must also dismiss it.
        setCancelable(false);
    }

    public static LoadingProgressDialog createDialog(Context context) {
        return new LoadingProgressDialog(context);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.ll_stand_id_tv_loadingmsg)).setText(message);
    }
}
