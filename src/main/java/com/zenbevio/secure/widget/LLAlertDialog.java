/*
 * A Dialog with a fixed style that inflates its layout in onCreate and hands the views to
 * LLAlertController, to which every setter forwards. Setters may be called before show, because
 * the controller keeps the values until the views exist.
 */
package com.zenbevio.secure.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zenbevio.secure.R;

/**
 * 插件的提示对话框（标题、图标、内容、确定/取消按钮）
 */
public class LLAlertDialog extends Dialog {

    private final LLAlertController controller;

    public LLAlertDialog(Context context) {
        super(context, R.style.ll_stand_default_alertDialog);
        controller = new LLAlertController(this);
    }

    /**
     * Subclasses can return another layout, which must contain the ids that installContent looks
     * up.
     */
    protected int getLayoutId() {
        return R.layout.ll_stand_alert_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(root);
        controller.installContent(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also sets the Dialog's own title, not just the title view.
        super.setTitle(title);
        controller.setTitle(title);
    }

    public void setIcon(int resId) {
        controller.setIcon(resId);
    }

    public void setMessageIcon(int resId) {
        controller.setMessageIcon(resId);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        controller.setButton(whichButton, text, listener);
    }
}
