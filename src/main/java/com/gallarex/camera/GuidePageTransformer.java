/*
 * Animates guide pages during a swipe, based on each page's offset from the centre. The three
 * pictures shrink, but never below 85%. The title and description shrink and fade together,
 * reaching zero a full page away. Pages more than one page off have their text made fully
 * transparent.
 */
package com.gallarex.camera;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页面切换动画转换器
 */
class GuidePageTransformer implements ViewPager.PageTransformer {
    private final GuideActivity activity;

    GuidePageTransformer(GuideActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View page, float position) {
        View tvPic = page.findViewById(R.id.tv_pic);
        View tvPic1 = page.findViewById(R.id.tv_pic1);
        View tvPic2 = page.findViewById(R.id.tv_pic2);
        View tvTitle = page.findViewById(R.id.tv_title);
        View tvDesc = page.findViewById(R.id.tv_desc);
        int pageWidth = tvDesc.getWidth();
        
        // An offset below -1 means the page is more than one page off to the left, so only its
        // text is hidden.
        if (position < -1) {
            tvTitle.setAlpha(0);
            tvDesc.setAlpha(0);
        } else if (position <= 1) {
            float MIN_SCALE = 0.85f;
            float MIN_ALPHA = 0.0f;
            // Example: at position 0.1 both factors are 0.9. At -0.5 the scale is held at the 0.85
            // floor while alpha is 0.5.
            float scale_factor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float alpha_factor = Math.max(MIN_ALPHA, 1 - Math.abs(position));
            tvPic.setScaleX(scale_factor);
            tvPic.setScaleY(scale_factor);
            tvPic1.setScaleX(scale_factor);
            tvPic1.setScaleY(scale_factor);
            tvPic2.setScaleX(scale_factor);
            tvPic2.setScaleY(scale_factor);
            
            tvTitle.setScaleX(alpha_factor);
            tvTitle.setScaleY(alpha_factor);
            // With MIN_ALPHA at 0, this expression reduces to alpha_factor itself.
            tvTitle.setAlpha(MIN_ALPHA + (alpha_factor - MIN_ALPHA) / (1 - MIN_ALPHA) * (1.0f - MIN_ALPHA));
            
            // Reuses the title's alpha so both texts fade in step.
            tvDesc.setAlpha(tvTitle.getAlpha());
            tvDesc.setScaleX(alpha_factor);
            tvDesc.setScaleY(alpha_factor);
        } else {
            tvTitle.setAlpha(0);
            tvDesc.setAlpha(0);
        }
    }
}
