/*
 * Chains the step-test sounds: when the up/down cue finishes playing, the bell player of the same
 * activity starts.
 */
package com.gallarex.camera;

import android.media.MediaPlayer;

/**
 * 上下台阶语音播放完成监听器
 */
class UpDownVoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final StepTestVoiceActivity activity;

    UpDownVoiceCompletionListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached only after the timer has turned looping off.
        activity.bellPlayer.start();
    }
}
