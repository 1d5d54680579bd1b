/*
 * Shows a step-test score against grade bands that depend on age group and sex, and saves that
 * choice in preferences. The score arrives in the "myPoint" extra. updateProfileState stores the
 * two flags, marks the matching toggle views and picks the three limits, then rebuilds the bar and
 * the result text, so the limits are current before both are drawn. Leaving the screen records the
 * result and returns to HeartRateActivity's record list.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zhouyou.view.segmentedbar.Segment;
import com.zhouyou.view.segmentedbar.SegmentedBarView;

import java.util.ArrayList;

import common.data.local.HeartRecordStore;
import common.data.local.PrefsUtil;

public class StepReslutActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * -1 means no valid score; it is also the extra's default.
     */
    private int score = -1;
    /**
     * Every branch of updateProfileState overwrites these, and onCreate calls it before anything
     * is drawn, so these starting values never show.
     */
    private int failLimit = 40, passLimit = 50, goodLimit = 60;
    private String constitutionType = "";

    boolean isAdult, isMan;

    private void setupSegmentedBar() {
        SegmentedBarView segmentedBarView = findViewById(R.id.bg_colors_bar_view);
        ArrayList<Segment> segments = new ArrayList<>();
        segments.add(new Segment(0, failLimit, "不及格", 0));
        segments.add(new Segment(failLimit, passLimit, "及格", 0));
        segments.add(new Segment(passLimit, goodLimit, "良好", 0));
        // The top band reaches 30 past goodLimit, for example 67 to 97 for adult men.
        segments.add(new Segment(goodLimit, goodLimit + 30, "优秀", 0));
        segmentedBarView.setSegments(segments);
        segmentedBarView.setShowDescriptionText(true);
    }

    private void showResult() {
        if (score == -1) {
            TextView textView = findViewById(R.id.textView_result);
            textView.setText("无效");
            // An invalid score shows a text label and hides the bar instead of placing a marker.
            findViewById(R.id.bg_colors_bar_view).setVisibility(View.GONE);
        } else {
            TextView textView = findViewById(R.id.textView_result);
            textView.setText( "" + score);

            SegmentedBarView segmentedBarView = findViewById(R.id.bg_colors_bar_view);
            // Checked from the highest limit down; for an adult woman with score 55, 55 is not at
            // least 60 but is at least 49, so she gets the second-best grade.
            if(score >= goodLimit) {
                constitutionType = "优秀";
            } else if(score >= passLimit) {
                constitutionType = "良好";
            } else if(score >= failLimit) {
                constitutionType = "及格";
            } else {
                constitutionType = "不及格";
            }
            segmentedBarView.setValue(score, "" + score + " " + constitutionType);
        }
    }

    final void updateProfileState() {
        PrefsUtil.putBoolean(this, "isAdult", isAdult);
        PrefsUtil.putBoolean(this, "isMan", isMan);

        if (!isAdult) {
            findViewById(R.id.type_not_adult).setSelected(true);
            findViewById(R.id.type_adult).setSelected(false);
        } else {
            findViewById(R.id.type_not_adult).setSelected(false);
            findViewById(R.id.type_adult).setSelected(true);
        }

        if (isMan) {
            findViewById(R.id.type_man).setSelected(true);
            findViewById(R.id.type_woman).setSelected(false);
        } else {
            findViewById(R.id.type_man).setSelected(false);
            findViewById(R.id.type_woman).setSelected(true);
        }

        // Women get 42/49/60 in both age groups; men differ only in goodLimit, 67 for adults and
        // 62 otherwise.
        if(isAdult) {
            if (isMan) {
                failLimit = 46;
                passLimit = 53;
                goodLimit = 67;
            } else {
                failLimit = 42;
                passLimit = 49;
                goodLimit = 60;
            }
        } else {
            if (isMan) {
                failLimit = 46;
                passLimit = 53;
                goodLimit = 62;
            } else {
                failLimit = 42;
                passLimit = 49;
                goodLimit = 60;
            }
        }
        setupSegmentedBar();
        showResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_test_result);

        score = getIntent().getIntExtra("myPoint", -1);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new StepResultBackListener(this));
        toolbar.getBackground().setAlpha(255);

        // The guide appears on the first visit only, since the flag is written true right after,
        // whatever this branch did.
        if (!PrefsUtil.getBoolean(this, "hasShowResultGuide", false)) {
            findViewById(R.id.result_type_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.result_type_guide).setOnClickListener(new StepResultGuideHideListener(this));
        }
        PrefsUtil.putBoolean(this, "hasShowResultGuide", true);

        isAdult = PrefsUtil.getBoolean(this, "isAdult", false);
        // Without saved values the profile starts as non-adult and male.
        isMan = PrefsUtil.getBoolean(this, "isMan", true);

        updateProfileState();

        findViewById(R.id.type_not_adult).setOnClickListener(new StepResultAdultFalseListener(this));
        findViewById(R.id.type_adult).setOnClickListener(new StepResultAdultTrueListener(this));
        findViewById(R.id.type_man).setOnClickListener(new StepResultManTrueListener(this));
        findViewById(R.id.type_woman).setOnClickListener(new StepResultManFalseListener(this));
    }

    /**
     * Runs on every pause, so any way of leaving saves a record, including score -1 with an empty
     * grade, then finishes and reopens HeartRateActivity on its record list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // add record
        HeartRecordStore.getInstance(this).addRecord(this, score, 100, "体质：" + constitutionType, System.currentTimeMillis(),
                "自《国家学生体质健康标准》-台阶测试，3分钟轻松测体质");

        Intent intent = new Intent(this, HeartRateActivity.class);
        intent.putExtra("showRecordList", true);
        startActivity(intent);
        finish();
    }
}
