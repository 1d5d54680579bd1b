/*
 * Drives the step test's countdown text, showing the remaining time as minutes and seconds on each
 * tick. At the end it shows "0:0" and turns off looping on the activity's updownPlayer.
 */
package com.gallarex.camera;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时计时器
 */
class StepTestCountDownTimer extends CountDownTimer {
    private final StepTestVoiceActivity activity;

    StepTestCountDownTimer(StepTestVoiceActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int m = (int)millisUntilFinished;
        // Example: 125000 ms gives minute 2 and s = 125 - 120 = 5, shown as "2:5". Seconds are not
        // zero-padded.
        int minute = m / 60 / 1000;
        int s = (int) (millisUntilFinished / 1000 - minute * 60);
        TextView textViewCountDown = (TextView) activity.findViewById(R.id.textViewCountDown);
        textViewCountDown.setText(minute + ":" + s);
    }

    @Override
    public void onFinish() {
        TextView textViewCountDown = (TextView) activity.findViewById(R.id.textViewCountDown);
        textViewCountDown.setText("0:0");
        // With looping off, the player stops repeating once the countdown ends.
        activity.updownPlayer.setLooping(false);
    }
}
