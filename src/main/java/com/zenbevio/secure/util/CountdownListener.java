/*
 * CountdownTimer forwards each tick with the remaining milliseconds, then calls onFinish when the
 * countdown ends; a cancelled countdown does not reach onFinish.
 */
package com.zenbevio.secure.util;

/**
 * 倒计时回调
 */
public interface CountdownListener {

    void onFinish();

    void onTick(long millisUntilFinished);
}
