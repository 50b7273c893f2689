/*
 * Sets or checks a per-user gesture password drawn on a LockPatternView. The presence of the
 * user's key in shared preferences picks the mode. In check mode the drawing's MD5 is compared
 * with the stored hash. A match returns RESULT_OK with auth_state "true" and the PAY_CARD_REQ
 * card, and five misses bring up a find-password dialog. In set mode a drawing of four or more
 * cells is taken, echoed on the small indicator view, and must be drawn again identically before
 * its hash is saved. A request code 3 result with auth_state "true" deletes the stored hash and
 * restarts in set mode.
 */
package com.zenbevio.secure.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;
import com.zenbevio.secure.domain.BankCard;
import com.zenbevio.secure.util.JsonUtil;
import com.zenbevio.secure.util.Md5Signer;
import com.zenbevio.secure.widget.LockPatternView;
import com.zenbevio.secure.widget.LockPatternView.DisplayMode;

import java.util.List;

/**
 * 手势密码：没有手势密码时设置（绘制两次），已设置时验证；连续画错5次后提示找回
 */
public class PatternLock extends BaseActivity implements LockPatternView.OnPatternListener {

    private static final int MAX_ATTEMPTS = 5;

    Dialog forgotDialog;
    BankCard payCardReq;
    TextView actionText;
    TextView tipText;
    /**
     * 0 while waiting for the first drawing in set mode, 1 while waiting for the confirming
     * drawing.
     */
    int drawStep;
    LockPatternView lockPatternView;
    LockPatternView confirmPatternView;
    private String firstPattern;
    /**
     * Wrong drawings in check mode. It is only reset by showMode.
     */
    private int attempts;

    /**
     * 保存手势密码的键（按用户）
     */
    static String gestureKey(BaseActivity activity) {
        // Keyed by oid_userno so that each user has a separate hash. PayBankList reads the same
        // key to decide whether a gesture exists.
        return "gesture_" + JsonUtil.getString(activity.getInitData(), "oid_userno");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_zenbevio_pattern);
        payCardReq = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
        tipText = (TextView) findViewById(R.id.ll_stand_patternTopDescription);
        actionText = (TextView) findViewById(R.id.ll_stand_patternBottomDescription);
        lockPatternView = (LockPatternView) findViewById(R.id.ll_stand_lockView);
        confirmPatternView = (LockPatternView) findViewById(R.id.ll_stand_lockIndicator);
        // The indicator only displays the first drawing during setup and does not take touches.
        confirmPatternView.setInputEnabled(false);
        lockPatternView.setOnPatternListener(this);
        actionText.setOnClickListener(new PatternResetClick(this));
        findViewById(R.id.ll_stand_check_pattern_backbtn).setOnClickListener(new PatternLockCloseClick(this));
        findViewById(R.id.ll_stand_check_pattern_introbtn).setOnClickListener(new PatternLockIntroClick(this));
        showMode();
    }

    BankCard getPayCardReq() {
        return payCardReq;
    }

    private boolean isChecking() {
        // Mode comes only from whether the key exists. Removing the key turns the next showMode
        // into set mode.
        return getSharedPrefs().contains(gestureKey(this));
    }

    private void showMode() {
        // Every mode change starts from a clean state: step 0, no misses, and both views cleared.
        drawStep = 0;
        attempts = 0;
        lockPatternView.clearPattern();
        confirmPatternView.clearPattern();
        if (isChecking()) {
            ((TextView) findViewById(R.id.ll_stand_title_text)).setText(R.string.ll_stand_patternlock_title);
            tipText.setText(R.string.ll_stand_pattern_authPattern);
            actionText.setText(R.string.ll_stand_pattern_forgetPattern);
            confirmPatternView.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.ll_stand_title_text)).setText(R.string.ll_stand_gesture_dialog_title);
            tipText.setText(R.string.ll_stand_pattern_setPattern);
            actionText.setText(R.string.ll_stand_pattern_resetPattern);
            confirmPatternView.setVisibility(View.VISIBLE);
        }
    }

    private static String toKey(List<Integer> pattern) {
        // Cell numbers are joined in drawing order and then hashed, so only hashes are compared or
        // stored. For example, cells 0,1,2,5 give "0125" before signing, and the same cells in
        // another order give a different key.
        StringBuilder sb = new StringBuilder();
        for (Integer cell : pattern) {
            sb.append(cell);
        }
        return new Md5Signer().sign(sb.toString());
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        if (isChecking()) {
            if (toKey(pattern).equals(getSharedPrefs().getString(gestureKey(this), ""))) {
                finishAuthed();
                return;
            }
            // The remaining count is shown after each miss. For example, the third miss shows 5 −
            // 3 = 2.
            attempts++;
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            tipText.setText(getString(R.string.ll_stand_pattern_authPattern_incorrect, MAX_ATTEMPTS - attempts));
            // The fifth wrong drawing opens the find-password dialog.
            if (attempts >= MAX_ATTEMPTS) {
                showForgotDialog();
            }
        } else if (pattern.size() < 4) {
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            tipText.setText(R.string.ll_stand_patternlock_short_desc);
        } else if (drawStep == 0) {
            // Keeps only the hash of the first drawing and shows its cells on the indicator for
            // the user to copy.
            firstPattern = toKey(pattern);
            confirmPatternView.setPattern(DisplayMode.Correct, pattern);
            lockPatternView.clearPattern();
            tipText.setText(R.string.ll_stand_pattern_confirmPattern);
            drawStep = 1;
        } else if (toKey(pattern).equals(firstPattern)) {
            // The confirmed hash is saved under the user's key, which makes isChecking true from
            // now on.
            getSharedPrefs().edit().putString(gestureKey(this), firstPattern).commit();
            Toast.makeText(this, R.string.ll_stand_pattern_set_success, Toast.LENGTH_SHORT).show();
            finishAuthed();
        } else {
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            tipText.setText(R.string.ll_stand_pattern_confirmPattern_incorrect);
        }
    }

    private void finishAuthed() {
        // The result has the same shape that FindPwdSendSMS and PayAuthIdCard return, with the
        // card passed through unchanged.
        Intent intent = new Intent();
        intent.putExtra("auth_state", "true");
        intent.putExtra("PAY_CARD_REQ", payCardReq);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showForgotDialog() {
        // Every call builds a new dialog and stores it in forgotDialog.
        forgotDialog = new Dialog(this, R.style.ll_stand_default_alertDialog);
        forgotDialog.setContentView(R.layout.ll_stand_alert_view);
        ((TextView) forgotDialog.findViewById(R.id.ll_stand_message)).setText(R.string.ll_stand_findpwd_dialog_title);
        Button find = (Button) forgotDialog.findViewById(R.id.ll_stand_button1);
        Button cancel = (Button) forgotDialog.findViewById(R.id.ll_stand_button2);
        find.setText(R.string.ll_stand_btn_find_gesture_pwd);
        cancel.setText(R.string.ll_stand_btn_cancel);
        find.setOnClickListener(new PatternForgotClick(this));
        cancel.setOnClickListener(new PatternDismissClick(this));
        forgotDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 身份验证通过后重新设置手势密码
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && "true".equals(data.getStringExtra("auth_state"))) {
            getSharedPrefs().edit().remove(gestureKey(this)).commit();
            showMode();
        }
    }
}
