/*
 * Introduces the step test with animated instructions. On the first run, or when the static
 * showDemo flag is set, playDemo hides the second step and plays three frame animations, followed
 * by a delayed StepStartRunnable. Otherwise the phone and figure views slide up with
 * StepStartAnimationListener attached. showStartState reveals the second step, shrinks both step
 * numbers and relabels the button for starting.
 */
package com.gallarex.camera;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import common.data.local.PrefsUtil;

public class StepStartActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Animation stepNumAnim, phoneMoveUpAnim;
    private Button startButton;
    /**
     * One-shot flag shared across instances; onCreate clears it before playing, so the demo
     * replays only if the flag is set again.
     */
    public static boolean showDemo;

    void setStepTwoVisibility(int v) {
        findViewById(R.id.imageViewStepNum2).setVisibility(v);
        findViewById(R.id.textViewStep2Title).setVisibility(v);
        findViewById(R.id.imageViewPhoneHandShow).setVisibility(v);
        findViewById(R.id.imageViewPhoneTesting).setVisibility(v);
        findViewById(R.id.imageViewTestCurve).setVisibility(v);
    }

    void showStartState() {
        setStepTwoVisibility(View.VISIBLE);
        // Loaded once and reused; both step numbers share this instance, so they shrink together,
        // and fillAfter keeps them shrunk.
        if(stepNumAnim == null) {
            stepNumAnim = AnimationUtils.loadAnimation(this, R.anim.smaller_60p);
        }
        stepNumAnim.setFillAfter(true);
        stepNumAnim.setFillBefore(false);
        findViewById(R.id.imageViewStepNum1).startAnimation(stepNumAnim);
        findViewById(R.id.imageViewStepNum2).startAnimation(stepNumAnim);

        findViewById(R.id.textViewShow).setVisibility(View.VISIBLE);
        startButton.setText("  开始  ");
    }

    void playDemo() {
        startButton.setText(" 请先观看以上10秒演示 ");
        findViewById(R.id.textViewShow).setVisibility(View.GONE);
        setStepTwoVisibility(View.GONE);
        // Earlier animations are cleared so the demo views start from their laid-out positions.
        findViewById(R.id.imageViewStepNum1).clearAnimation();
        findViewById(R.id.imageViewPhone).clearAnimation();
        findViewById(R.id.imageViewVoice).clearAnimation();
        findViewById(R.id.imageViewVoiceText).clearAnimation();
        findViewById(R.id.imageViewPerson).clearAnimation();
        ((ImageView)findViewById(R.id.imageViewVoice)).setImageResource(R.drawable.voice_anims);
        ((Animatable) ((ImageView)findViewById(R.id.imageViewVoice)).getDrawable()).start();
        ((ImageView)findViewById(R.id.imageViewVoiceText)).setImageResource(R.drawable.voice_text_anims);
        ((Animatable) ((ImageView)findViewById(R.id.imageViewVoiceText)).getDrawable()).start();
        ((ImageView)findViewById(R.id.imageViewPerson)).setImageResource(R.drawable.step_test_anims);
        ((Animatable) ((ImageView)findViewById(R.id.imageViewPerson)).getDrawable()).start();

        // new Handler() binds to the calling thread's looper, which is the main thread when this
        // is reached from onCreate.
        new Handler().postDelayed(new StepStartRunnable(this), 8500L); // show animation delay 10-1.5 seconds
    }

    void startMoveUpAnimation() {
        if(phoneMoveUpAnim == null) {
            phoneMoveUpAnim = AnimationUtils.loadAnimation(this, R.anim.step_test_move_up);
        }
        phoneMoveUpAnim.setFillAfter(true);
        phoneMoveUpAnim.setFillBefore(false);
        // A fresh listener is attached on each call; all four views share one animation, so they
        // move together.
        phoneMoveUpAnim.setAnimationListener(new StepStartAnimationListener(this));
        findViewById(R.id.imageViewPhone).startAnimation(phoneMoveUpAnim);
        findViewById(R.id.imageViewVoice).startAnimation(phoneMoveUpAnim);
        findViewById(R.id.imageViewVoiceText).startAnimation(phoneMoveUpAnim);
        findViewById(R.id.imageViewPerson).startAnimation(phoneMoveUpAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_test_start);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new StepStartBackListener(this));
        toolbar.getBackground().setAlpha(255);

        findViewById(R.id.textViewShow).setOnClickListener(new StepStartButtonListener(this));
        startButton = findViewById(R.id.buttonStartStep);
        startButton.setOnClickListener(new StepStartTestListener(this));

        // The preference defaults to true and is written false at once, so the demo plays
        // automatically only on the first launch.
        if (PrefsUtil.getBoolean(this, "startStepOneGuide", true)) {
            showDemo = true;
            PrefsUtil.putBoolean(this, "startStepOneGuide", false);
        }
        if(showDemo) {
            showDemo = false;
            playDemo();
        } else {
            startMoveUpAnimation();
        }
    }
}
