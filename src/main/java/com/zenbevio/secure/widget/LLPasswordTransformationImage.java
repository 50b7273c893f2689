/*
 * Toggles whether the first EditText among this image's siblings shows its text or masks it, and
 * swaps the eye icon to match. Each click flips the hidden flag through hidePassword or
 * showPassword, and both look the field up again through target instead of keeping a reference to
 * it.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenbevio.secure.R;

/**
 * 小眼睛：点击切换同一行输入框的明文/密文显示
 */
public class LLPasswordTransformationImage extends ImageView implements View.OnClickListener {

    /**
     * Starts false, so the first tap always masks the field, even if the field already masks its
     * text.
     */
    private boolean hidden;

    public LLPasswordTransformationImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Returns the parent's first EditText child, or null when the view is not attached or no
     * sibling is an EditText; the parent must be a ViewGroup, or the cast throws.
     */
    private EditText target() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof EditText) {
                return (EditText) parent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Being public, it can mask the field before any tap, and it sets the flag so that the next
     * tap reveals the text.
     */
    public void hidePassword() {
        hidden = true;
        setImageResource(R.drawable.ll_stand_ic_eye_gray);
        EditText edit = target();
        if (edit != null) {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void showPassword() {
        hidden = false;
        setImageResource(R.drawable.ll_stand_ic_eye);
        EditText edit = target();
        if (edit != null) {
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        if (hidden) {
            showPassword();
        } else {
            hidePassword();
        }
    }
}
