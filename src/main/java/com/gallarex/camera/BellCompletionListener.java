/*
 * When the bell sound finishes on the voice-guided step-test screen, this listener opens the
 * step-test heart-rate screen and finishes the voice screen, so Back does not return to it.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.media.MediaPlayer;

/**
 * 铃声播放完成监听器
 */
class BellCompletionListener implements MediaPlayer.OnCompletionListener {
    private final StepTestVoiceActivity activity;

    BellCompletionListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The heart-rate measurement replaces this screen.
        activity.startActivity(new Intent(activity, HRStepTestActivity.class));
        activity.finish();
    }
}
