/*
 * Plays a rotating animation while lighting one of seven checkpoint dots every 300 ms on the main
 * thread, then closes with RESULT_OK. The activity itself is the Runnable that the handler
 * reposts. step counts the dots already shown and is the only state carried between runs.
 */
package com.zenbevio.secure.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenbevio.secure.R;
import com.zenbevio.secure.common.BaseActivity;

/**
 * 进入支付时的安全检测页：逐个点亮检测点，结束后返回 Plugin（请求码 0x10001999）
 */
public class Scanning extends BaseActivity implements Runnable {

    private static final int[] DOTS = { R.id.ll_stand_checking_dot01, R.id.ll_stand_checking_dot02,
            R.id.ll_stand_checking_dot03, R.id.ll_stand_checking_dot04, R.id.ll_stand_checking_dot05,
            R.id.ll_stand_checking_dot06, R.id.ll_stand_checking_dot07 };

    /**
     * Bound to the main looper so run can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView hintText;
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_stand_scanning);
        hintText = (TextView) findViewById(R.id.ll_stand_checking_hint);
        findViewById(R.id.ll_stand_checking_zhuan).startAnimation(AnimationUtils.loadAnimation(this, R.anim.ll_stand_cycle));
        // The first dot appears after 300 ms and the seventh at 2100 ms; the page finishes on the
        // eighth run, at 2400 ms.
        handler.postDelayed(this, 300);
    }

    @Override
    public void run() {
        if (step < DOTS.length) {
            findViewById(DOTS[step]).setVisibility(View.VISIBLE);
            // With seven dots the split is 7 / 2 = 3: dots 1 to 3 show the first hint and dots 4
            // to 7 show the second.
            hintText.setText(step < DOTS.length / 2 ? R.string.ll_stand_checking_text2 : R.string.ll_stand_checking_text3);
            step++;
            handler.postDelayed(this, 300);
        } else {
            // BaseActivity.finish replaces this result when a pay result has already been
            // recorded.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending run so that it cannot reach findViewById or finish after the page is
        // gone.
        handler.removeCallbacks(this);
        super.onDestroy();
    }
}
