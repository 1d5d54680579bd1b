/*
 * Shows a three-page intro in a ViewPager. Each page's title and text come from two parallel
 * string-resource arrays, and page views are inflated on demand and removed when the pager drops
 * them. Three dot buttons jump to pages, and a start button leads to the heart-rate screen. The
 * page animation and page-change handling are given to GuidePageTransformer and
 * GuidePageChangeListener. The test expects the start button hidden on pages 0 and 1 and shown on
 * page 2.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * 引导页：三页介绍，最后一页显示开始按钮
 */
public class GuideActivity extends Activity {
    /**
     * TITLES and DESCS must have the same length: the page count comes from TITLES alone, so a
     * shorter DESCS would throw in instantiateItem.
     */
    private static final int[] TITLES = {R.string.guide_title_0, R.string.guide_title_1, R.string.guide_title_2};
    private static final int[] DESCS = {R.string.guide_desc_0, R.string.guide_desc_1, R.string.guide_desc_2};

    /**
     * Package-visible; GuideActivityTest reads both fields directly.
     */
    ViewPager viewPager;
    Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        startButton = (Button) findViewById(R.id.guide_start);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object returned by instantiateItem is the view itself, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.guide_page, container, false);
                ((TextView) page.findViewById(R.id.tv_title)).setText(TITLES[position]);
                ((TextView) page.findViewById(R.id.tv_desc)).setText(DESCS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setPageTransformer(false, new GuidePageTransformer(this));
        viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));
        findViewById(R.id.guide_dot0).setOnClickListener(new GuidePageZeroListener(this));
        findViewById(R.id.guide_dot1).setOnClickListener(new GuidePageOneListener(this));
        findViewById(R.id.guide_dot2).setOnClickListener(new GuidePageTwoListener(this));
        startButton.setOnClickListener(new GuideToHeartRateListener(this));
    }
}
