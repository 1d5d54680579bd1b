/*
 * Runs when the ready prompt finishes on the voice-guided step-test screen, and hands off to that
 * activity's up/down player and test timer.
 */
package com.gallarex.camera;

import android.media.MediaPlayer;

/**
 * 准备语音播放完成监听器
 */
class ReadyVoiceCompletionListener implements MediaPlayer.OnCompletionListener {
    private final StepTestVoiceActivity activity;

    ReadyVoiceCompletionListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The up/down cue and the 3-minute countdown start together.
        activity.updownPlayer.start();
        activity.testTimer.start();
    }
}
