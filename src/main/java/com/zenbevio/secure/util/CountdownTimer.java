/*
 * Keeps countdown objects in a static registry by integer id, so a page opened later can find a
 * countdown started earlier and check isFinished. create always gives a fresh, stopped timer for
 * the id, while getInstance reuses the one already stored. start wraps an Android CountDownTimer
 * and forwards its events to the current listener.
 */
package com.zenbevio.secure.util;

import android.os.CountDownTimer;
import android.util.SparseArray;

/**
 * 短信验证码倒计时（60秒，每秒一次），按编号共享：
 * 1 为绑卡面板的获取按钮，3 为支付后进入短信验证时开始的倒计时
 */
public class CountdownTimer {

    private static final long MILLIS = 60 * 1000L;
    private static final SparseArray<CountdownTimer> timers = new SparseArray<CountdownTimer>();

    private CountDownTimer timer;
    private CountdownListener listener;
    /**
     * True until start is called, and true again after the countdown ends or is cancelled.
     */
    private boolean finished = true;

    /**
     * 新建编号为 id 的倒计时，替换原有的
     */
    public static synchronized CountdownTimer create(int id) {
        CountdownTimer old = timers.get(id);
        if (old != null) {
            // Stops the replaced countdown so that its callbacks no longer reach its listener.
            old.cancel();
        }
        CountdownTimer t = new CountdownTimer();
        timers.put(id, t);
        return t;
    }

    /**
     * 取编号为 id 的倒计时，没有时新建
     */
    public static synchronized CountdownTimer getInstance(int id) {
        CountdownTimer t = timers.get(id);
        if (t == null) {
            t = new CountdownTimer();
            timers.put(id, t);
        }
        return t;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Restarting drops the running countdown, so calling start twice gives one 60-second run,
        // not two.
        cancel();
        finished = false;
        timer = new CountDownTimer(MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Reads the field on every tick, so a listener set after start still receives the
                // remaining ticks.
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                finished = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
