/*
 * Voice-guided screen for a three-minute step test. A ready prompt plays on creation, while a
 * looping up-down cue, a bell and a countdown timer are prepared for later callbacks to drive. A
 * full wake lock is held between onResume and onPause so the screen stays on. stopTest halts every
 * player and the timer, and onDestroy cancels the timer and releases the players.
 */
package com.gallarex.camera;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.io.IOException;

public class StepTestVoiceActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private MediaPlayer readyPlayer;
    MediaPlayer updownPlayer, bellPlayer;
    private final int testDurationMs = 3 * 60 * 1000; // 3 min test
    /**
     * Runs 180000 + 100 = 180100 ms with a tick each second; it is created here but not started in
     * onCreate.
     */
    CountDownTimer testTimer = new StepTestCountDownTimer(this, testDurationMs + 100, 1000);
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_test_voice);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness; acquiring it needs the WAKE_LOCK
        // permission.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new StepTestBackListener(this));
        findViewById(R.id.buttonCancelStep).setOnClickListener(new StepTestExitListener(this));
        findViewById(R.id.textViewShow).setOnClickListener(new StepTestShowListener(this));

        readyPlayer = createPlayer("voice_step_ready.mp3");
        readyPlayer.setOnCompletionListener(new ReadyVoiceCompletionListener(this));
        updownPlayer = createPlayer("voice_updown.mp3");
        updownPlayer.setLooping(true);
        updownPlayer.setOnCompletionListener(new UpDownVoiceCompletionListener(this));
        bellPlayer = createPlayer("bell.mp3");
        bellPlayer.setOnCompletionListener(new BellCompletionListener(this));

        // Only the ready prompt starts here; the other players wait for later callbacks.
        readyPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // The timer's onFinish touches updownPlayer, so it must not outlive the players.
        testTimer.cancel();
        readyPlayer.release();
        updownPlayer.release();
        bellPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume.
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wake locks count references by default, so each acquire here is balanced by the release
        // in onPause.
        wakeLock.acquire();
    }

    private MediaPlayer createPlayer(String name) {
        try {
            // Each asset must exist: on IOException null is returned, and onCreate's next call on
            // that player then throws NullPointerException.
            AssetFileDescriptor fd = getAssets().openFd(name);
            MediaPlayer player = new MediaPlayer();
            if(player.isPlaying()) {
                player.reset();
            }
            // The offset and length select the asset's bytes inside the package; prepare then
            // loads synchronously.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.prepare();
            return player;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    final void stopTest() {
        readyPlayer.stop();
        updownPlayer.stop();
        bellPlayer.stop();
        // The players are stopped but kept; they are released only in onDestroy.
        testTimer.cancel();
    }
}
