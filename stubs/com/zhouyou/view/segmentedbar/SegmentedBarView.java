// Stand-in for com.zhouyou.view.segmentedbar.SegmentedBarView (a segmented bar library): that package is not
// served on Maven Central, so this plain view, written from the app's callers, takes its place.
package com.zhouyou.view.segmentedbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the segments side by side, each as wide as its range, with its description under it, and a marker
 * (a triangle with its text above) at the marker's value.
 */
public class SegmentedBarView extends View {
    private static final int[] DEFAULT_COLORS = {0xFFE53935, 0xFFFFA000, 0xFF43A047, 0xFF1E88E5};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private List<Segment> segments = new ArrayList<>();
    private boolean showDescriptionText;
    private float markerValue;
    private String markerText;

    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setSegments(List<Segment> segments) {
        this.segments = new ArrayList<>(segments);
        invalidate();
    }

    public void setShowDescriptionText(boolean show) {
        showDescriptionText = show;
        invalidate();
    }

    /** Puts the marker at value, labelled with valueText. */
    public void setValue(float value, String valueText) {
        markerValue = value;
        markerText = valueText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (90 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (segments.isEmpty()) {
            return;
        }
        float start = segments.get(0).min;
        float range = segments.get(segments.size() - 1).max - start;
        if (range <= 0) {
            return;
        }
        float width = getWidth();
        float barTop = 36 * density;
        float barBottom = barTop + 16 * density;
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            float left = (segment.min - start) / range * width;
            float right = (segment.max - start) / range * width;
            paint.setColor(segment.color != 0 ? segment.color : DEFAULT_COLORS[i % DEFAULT_COLORS.length]);
            canvas.drawRect(left, barTop, right, barBottom, paint);
            if (showDescriptionText && segment.text != null) {
                paint.setColor(0xFF333333);
                canvas.drawText(segment.text, (left + right) / 2, barBottom + 20 * density, paint);
            }
        }
        if (markerText != null) {
            float x = Math.max(0, Math.min(width, (markerValue - start) / range * width));
            paint.setColor(0xFF333333);
            path.reset();
            path.moveTo(x, barTop);
            path.lineTo(x - 6 * density, barTop - 8 * density);
            path.lineTo(x + 6 * density, barTop - 8 * density);
            path.close();
            canvas.drawPath(path, paint);
            float half = paint.measureText(markerText) / 2;
            canvas.drawText(markerText, Math.max(half, Math.min(width - half, x)), barTop - 14 * density, paint);
        }
    }
}
