/*
 * Countdown for a send-code button. While ticking, the button is disabled and shows the remaining
 * seconds; on finish it is enabled again with its send label.
 */
package com.example.eric.oscar.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时
 */
public class TimeCount extends CountDownTimer {

    private Button button;

    private TimeCount(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    public static TimeCount getInstance(long millisInFuture, long countDownInterval, Button button, Context context) {
        // Each call returns a new timer, which the caller must start() and keep in order to cancel
        // it.
        return new TimeCount(millisInFuture, countDownInterval, button, context);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division floors the seconds, e.g. 59900 ms left gives 59900 / 1000 = 59.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
